/*
 * Loads and applies the hall's time-limited themed artwork and colours. A lazily created singleton
 * restores the last saved configuration row from the database. requestOPTBg fetches fresh data,
 * and the MD5 of the response body decides whether the saved row is replaced. The stored dates
 * gate whether the artwork applies. Images come from the thumbnail cache or are fetched
 * asynchronously, and listeners fill static fields later. UI code then reads those static bitmaps
 * and colour strings, or calls setOPTBackground.
 */
package com.tencent.tvgamehall.hall.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.util.StringMD5;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HallOPTUiUtil {
	
	private static final String TAG = "HallOPTUiUtil";
	/**
	 * Instance state: hallbGurlInfo is shared between the constructor, the response listener and
	 * the getters, while the public static fields hold what was last applied.
	 */
	private static HallOPTUiUtil hallOPTUiUtil;
	private HallbGurlInfo hallbGurlInfo = null;
	public static final String HALLOPTMD5 = "halloptmd5";
	public static Bitmap showTabSelectImg = null;
	public static String setBackgroundColor = null;
	public static String selectedSolidColor = null;
	public static String selectedStrokeColor = null;
	/**
	 * Default background URL, overwritten by setHallOPTVaile whenever a configuration inside its
	 * date range is applied.
	 */
	public static String backgroundUrl = "http://cdn.example/minigamefile/tvgame/operation_picture/bg_gamemanager.jpg";
	public static Bitmap showBackground = null;
	public static Bitmap startImgBackground = null;

	public static synchronized HallOPTUiUtil getInstance(){
		if(null == hallOPTUiUtil){
			hallOPTUiUtil = new HallOPTUiUtil();
		}
		return hallOPTUiUtil;
	}
	
	
	/**
	 * Only the first stored row is kept; onResponse deletes all rows before inserting, so normally
	 * at most one exists.
	 */
	private HallOPTUiUtil(){
		TvLog.log(TAG, "HallOPTUiUtil()", false);
		List<HallbGurlInfo> hallbGurlList = DbManager.getInstance(HallApplication.getApplication()).queryAll(HallbGurlInfo.class);
		if(hallbGurlList != null && !hallbGurlList.isEmpty()){
			hallbGurlInfo = hallbGurlList.get(0);
		}
	}
	
	/** 执行网络请求，获取大厅运营数据. */
    public void requestOPTBg(){
        NetHelper.HttpRequestType optBgRequestType = NetHelper.HttpRequestType.Get_OptbgReport;
        String url = NetHelper.getURLByRequestType(optBgRequestType);
        
        TvGameHallHttpClient tvGameHallHttpClient = TvGameHallHttpClient.getInstance();
        TvLog.log(TAG, "The requestOPTBg url is: "+url, false);
        // The response is handled on whatever thread the HTTP client uses to invoke
        // OPTBgResponseListener.
        tvGameHallHttpClient.executeGet(new OPTBgResponseListener(), url, "http://www.portal.example");
    
    }

    public class OPTBgResponseListener implements TvGameHallHttpClient.OnResponseListener{

		@Override
		
		public void onResponse(String arg0) {
            
            TvLog.log(TAG, "requestOPTBg arg0 = "+arg0,false);
            if(!TextUtils.isEmpty(arg0)){
                String newMD5 = StringMD5.MD5(arg0);
                String oldMD5 = TencentSharePrefence.getInstance(HallApplication.getApplication()).getString(HALLOPTMD5, "");
                TvLog.log(TAG, "requestOPTBg newMD5 = " + newMD5 + "  oldMD5 = "+oldMD5 + "  hallbGurlInfo = "+hallbGurlInfo,false);
                // The stored data is rebuilt when the body's hash differs from the saved one, or
                // when nothing was loaded yet. The new hash is saved before parsing, so a later
                // identical body skips the rebuild even if this parse yields nothing.
                if(!TextUtils.equals(newMD5, oldMD5) || hallbGurlInfo == null){
                    DbManager.getInstance(HallApplication.getApplication()).deleteAll(HallbGurlInfo.class);   
                    TencentSharePrefence.getInstance(HallApplication.getApplication()).putString(HALLOPTMD5, newMD5);
                    ResolveHallUiInfo resolveInfo = null;
                    try {
                        resolveInfo = (ResolveHallUiInfo)JsonUtils.parseJson2Obj(arg0, ResolveHallUiInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Parse errors are swallowed and leave resolveInfo null, so the old in-memory
                    // hallbGurlInfo is kept although its database rows were already deleted.
                    if(resolveInfo != null  && resolveInfo.config != null){
                        hallbGurlInfo = resolveInfo.config;
                        DbManager.getInstance(HallApplication.getApplication()).insert(hallbGurlInfo);
                    }
                }
                // Runs for every non-empty body, changed or not, so the date window is re-checked
                // on each response.
                setHallOPTVaile();
                TvLog.log(TAG,"OPTBgResponseListener onResponse hallbGurlInfo = "+hallbGurlInfo ,false);
            }

		}
        
    }
    
    public void setHallOPTVaile(){
        TvLog.log(TAG,"setHallOPTVaile hallbGurlInfo = "+hallbGurlInfo ,false);
        // Applies only when timeCompare returns 1, meaning today is inside the configured range;
        // outside it the static fields keep their earlier values.
        if(hallbGurlInfo != null && timeCompare(hallbGurlInfo.beginTime,hallbGurlInfo.endTime) == 1){
            String imgpath = ThumbnailManager.getInstance().getImagePath(hallbGurlInfo.hallstationImg);
            if (TextUtils.isEmpty(imgpath)){
                // When the image is not cached, the download finishes later and
                // GetOptBgImgListener sets showBackground; until then the previous bitmap (or
                // null) stays in place.
                ThumbnailManager.getThumbnail(hallbGurlInfo.hallstationImg, new GetOptBgImgListener());
            }else{
                showBackground = BitmapFactory.decodeFile(imgpath);
            }
            backgroundUrl = hallbGurlInfo.hallstationImg;
            
          String tabselectImgPath = ThumbnailManager.getInstance().getImagePath(hallbGurlInfo.tabSelectImg);
          if (TextUtils.isEmpty(tabselectImgPath)){
          	  ThumbnailManager.getThumbnail(hallbGurlInfo.tabSelectImg, new GetTabSelectImgListener());
          }else{
        	  showTabSelectImg = BitmapFactory.decodeFile(tabselectImgPath); 
          }
          
          // The colour strings are copied as-is; setOPTBackground parses them later.
          setBackgroundColor = hallbGurlInfo.setBackgroundColor;
          selectedStrokeColor = hallbGurlInfo.selectedStrokeColor;
          selectedSolidColor = hallbGurlInfo.selectedSolidColor;
        }
    }
    
    public class GetOptBgImgListener implements OnGetBitmapListener{

        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
            // A failed fetch passes a null bitmap and leaves the current image untouched; the same
            // holds for the two listeners below.
            if(bmp != null){
                showBackground = bmp;
            }
        }
            
    }
    
    public class GetTabSelectImgListener implements OnGetBitmapListener{

        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
            if(bmp != null){
            	showTabSelectImg = bmp;
            }
        }
            
    }
    
    /**
     * Returns whatever start-up bitmap is known now. On the first call with an uncached image it
     * starts a download and returns the previous value, which may be null; GetStartUpImgListener
     * fills it for later calls.
     */
    public Bitmap getStartUpBitMap(){
        TvLog.log(TAG,"getStartUpBitMap hallbGurlInfo = "+hallbGurlInfo ,false);
        try{
            if(hallbGurlInfo != null && timeCompare(hallbGurlInfo.beginTime,hallbGurlInfo.endTime) == 1){
                String imgpath = ThumbnailManager.getInstance().getImagePath(hallbGurlInfo.startImg);
                TvLog.log(TAG,"getStartUpBitMap imgPath = "+imgpath ,false);
                if(!TextUtils.isEmpty(imgpath)){
                    startImgBackground = BitmapFactory.decodeFile(imgpath);
                }else{
                    ThumbnailManager.getThumbnail(hallbGurlInfo.startImg, new GetStartUpImgListener());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        TvLog.log(TAG,"getStartUpBitMap startImgBackground = "+startImgBackground ,false);
        return startImgBackground;
    }
    
    public class GetStartUpImgListener implements OnGetBitmapListener{

        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
            if(bmp != null){
                startImgBackground = bmp;
            }
        }
            
    }
    
	/**
	 * Returns 1 when today falls within the range, including both end days, -1 after the end day,
	 * and 0 before the start day. It also returns 0 when either string is empty or any date fails
	 * to parse. All three values are read with the day-only pattern yyyy-MM-dd, so time of day
	 * never matters.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int timeCompare(String startTime, String endTime) { 
		if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
			return 0;
		}
		// The current date from Util.getDate must also match yyyy-MM-dd, or the parse fails and 0
		// is returned.
		String nowTime = Util.getDate();
		int isReturnValue = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar startTimeCal = Calendar.getInstance();
		Calendar nowTimeCal = Calendar.getInstance();
		Calendar endTimeCal = Calendar.getInstance();
		try {
		startTimeCal.setTime(df.parse(startTime));
		nowTimeCal.setTime(df.parse(nowTime));
		endTimeCal.setTime(df.parse(endTime));
		} catch (ParseException e) {
		e.printStackTrace();
		return isReturnValue;
		}
		if(nowTimeCal.after(startTimeCal) && nowTimeCal.before(endTimeCal)) {
			isReturnValue = 1;
		}
		// Equality on either boundary day also counts as inside, because the strict after/before
		// test above excludes it.
		if(startTimeCal.compareTo(nowTimeCal) == 0 || endTimeCal.compareTo(nowTimeCal) == 0){
			isReturnValue = 1;
		}
		// Checked last, so it overrides the earlier results; with an end day set before the start
		// day, a current day that is past the end still gives -1.
		if(nowTimeCal.after(endTimeCal)){
			isReturnValue = -1;
		}
		TvLog.log(TAG, "timeCompare isReturnValue = "+isReturnValue,false);
		return isReturnValue;
	}   
    
	/**
	 * Precondition: the view's background must be a GradientDrawable, or the cast throws. A colour
	 * string that fails to parse is only logged and still counts as present. If either string is
	 * empty, the default drawable replaces the background, even if the other colour was just
	 * applied.
	 */
	public void setOPTBackground(View v){
		boolean isColorValue = true;
		GradientDrawable shape = (GradientDrawable)v.getBackground();
	    if(!TextUtils.isEmpty(selectedSolidColor)){
	    	try{
	    		shape.setColor(Color.parseColor(selectedSolidColor));
	    	}catch (Exception e) {
				e.printStackTrace();
			}
	    }else{
	    	isColorValue = false;
	    }
	    
	    if(!TextUtils.isEmpty(selectedStrokeColor)){
	    	try{
	    		// The stroke width of 6 is in pixels, as GradientDrawable.setStroke takes it.
	    		shape.setStroke(6, Color.parseColor(selectedStrokeColor));
	    	}catch (Exception e) {
				e.printStackTrace();
			}
	    }else{
	    	isColorValue = false;
	    }
		
	    if(!isColorValue){
	    	v.setBackgroundResource(R.drawable.pushmsg_more_background);
	    }
	}
	
}
