/*
 * Keeps date-windowed hall background images and start images in step with a JSON configuration.
 * resolveTimeJson and resolveStartImgJson parse the array on mHandler's thread, then the set
 * methods request each image through ThumbnailManager and save the list as JSON in
 * TencentSharePrefence under CHANGERUIJSON or STARTIMGJSON. Later, getBackgroundBitmap and
 * getStartImgBitmap reload that JSON and shift the current date by the stored TimeBetweed day
 * count. For each entry they decode the cached file into a static ClientDataRequester bitmap,
 * request the image, or delete an expired file. getServiceTimeBackground applies the background
 * that is active at a given time straight to a view, and the static lists are shared by every
 * instance.
 */
package com.tencent.tvgamehall.hall.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.clientdata.RequestClientData;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.clearcache.ClearCacheWhiteListHelper;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class HallChangerUiUtil {

    public Context context;
    private final String TAG = "HallChangerUiUtil";
    /**
     * setBackgroundBitmap replaces its contents, while getBackgroundBitmap and
     * getServiceTimeBackground append entries read from preferences, the latter only when the list
     * is empty.
     */
    public static ArrayList<RequestClientData> timeDataList = new ArrayList<RequestClientData>();
    /**
     * Filled only by getStartImgBitmap, which appends to it; resolveStartImgJson parses into a
     * local list of the same name instead.
     */
    public static ArrayList<RequestClientData> startImgList = new ArrayList<RequestClientData>();
    /**
     * Preference keys under which the background and start-image lists are saved as JSON; an empty
     * string stands for no saved list.
     */
    public final static String CHANGERUIJSON = "changerUiJson"; 
    public final static String STARTIMGJSON ="startImgJson";
    /**
     * Created only by the Context constructor; the no-argument constructor leaves it and context
     * null, so anything reading preferences or resources needs the other constructor.
     */
    public TencentSharePrefence tencentSP;

    /**
     * Bound to the Looper of the thread that creates the instance; parsing and the posted
     * background updates run as messages on that thread.
     */
    public Handler mHandler = new Handler();

    public HallChangerUiUtil() {
    }

    public HallChangerUiUtil(Context context) {
        this.context = context;
        tencentSP = new TencentSharePrefence(context);
    }
    
    /**
     * 解析背景图时间配置 downloadImg
     * @param jsonObjs
     */
    public void resolveTimeJson(final JSONArray jsonObjs) {
        if (jsonObjs != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<RequestClientData> timeList = null;
                    // A non-string value under any key makes the cast throw, and the catch then
                    // drops the whole batch, so setBackgroundBitmap is not called and the saved
                    // list stays as it was; a missing key just gives null.
                    try {
                        timeList = new ArrayList<RequestClientData>();
                        for (int i = 0; i < jsonObjs.length(); i++) {
                            JSONObject jsonObj = jsonObjs.getJSONObject(i);
                            RequestClientData clientData = new RequestClientData();
                            clientData.downloadImg = (String) jsonObj.opt("downloadImg");
                            clientData.showTime = (String) jsonObj.opt("showTime");
                            clientData.endTime = (String) jsonObj.opt("endTime");
                            timeList.add(clientData);
                        }
                        setBackgroundBitmap(timeList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * 下载 downloadImg 图片并把配置保存到 Share
     * @param clientDataList
     */
    public void setBackgroundBitmap(final ArrayList<RequestClientData> clientDataList) {
        // The list is cleared even when the new list is empty. In that case the JSON saved earlier
        // is cleared from preferences too.
        timeDataList.clear();
        TvLog.log(TAG, "setBackgroundBitmap  clientDataList " + clientDataList.size(),false);
        // Each downloadImg is requested with a listener that has no view, so the callback ignores
        // the result and the call only starts the fetch.
        if (!clientDataList.isEmpty()) {
            timeDataList.addAll(clientDataList);
            for (RequestClientData clinetData : clientDataList) {
                ThumbnailManager.getThumbnail(clinetData.downloadImg, new GetDetailListener());
            }
            // Stored as Gson JSON that getBackgroundBitmap and getServiceTimeBackground later
            // parse back with org.json.
            String clientDataJson = parseTObj2Json(clientDataList);
            tencentSP.putString(CHANGERUIJSON, clientDataJson);
        } else {
            tencentSP.putString(CHANGERUIJSON, "");
        }
    }
    
    
    
    /**
     * 解析启动图时间配置 backgroundImg
     * @param startImgJsons
     */
    public void resolveStartImgJson(final JSONArray startImgJsons) {
    	TvLog.log(TAG, "resolveStartImgJson  startImgJsons=" + startImgJsons, false);
        if (startImgJsons != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This local list shadows the static startImgList, so parsing here leaves the
                    // static field untouched; as in resolveTimeJson, a non-string value drops the
                    // whole batch.
                    ArrayList<RequestClientData> startImgList = null;
                    try {
                        startImgList = new ArrayList<RequestClientData>();
                        for (int i = 0; i < startImgJsons.length(); i++) {
                            JSONObject jsonObj = startImgJsons.getJSONObject(i);
                            RequestClientData clientData = new RequestClientData();
                            clientData.backgroundImg = (String) jsonObj.opt("backgroundImg");
                            clientData.showTime = (String) jsonObj.opt("showTime");
                            clientData.endTime = (String) jsonObj.opt("endTime");
                            startImgList.add(clientData);
                        }
                        setStartImgBitmap(startImgList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * 下载 backgroundImg 图片并把配置保存到 Share
     * @param clientDataStartImgList
     */
    public void setStartImgBitmap(final ArrayList<RequestClientData> clientDataStartImgList) {
        TvLog.log(TAG, "setStartImgBitmap  clientDataList " + clientDataStartImgList.size(),false);
        // Unlike setBackgroundBitmap, this never touches the static list, and an empty list leaves
        // the saved STARTIMGJSON value unchanged.
        if (!clientDataStartImgList.isEmpty()) {
            for (RequestClientData clinetData : clientDataStartImgList) {
                ThumbnailManager.getThumbnail(clinetData.backgroundImg, new GetDetailListener());
            }
            String clientDataJson = parseTObj2Json(clientDataStartImgList);
            tencentSP.putString(STARTIMGJSON, clientDataJson);
        }
    }
    
    /**
     * 从Share拿到json转成List<Object>  之后再进行时间判断 最后得到图片URL 转成bitmap
     */
    public void getStartImgBitmap(){
    	String changerUiJson = tencentSP.getString(STARTIMGJSON, "");
    	TvLog.log(TAG, "getStartImgBitmap  changerUiJson=" + changerUiJson, false);
        // Saved entries are appended without clearing the list first; an unparsable string adds
        // nothing, while a bad element stops parsing there and keeps the entries already added.
        if (!TextUtils.isEmpty(changerUiJson)) {
            try {
                JSONArray ja = new JSONArray(changerUiJson);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObj = ja.getJSONObject(i);
                    RequestClientData clientData = new RequestClientData();
                    clientData.backgroundImg = (String) jsonObj.opt("backgroundImg");
                    clientData.showTime = (String) jsonObj.opt("showTime");
                    clientData.endTime = (String) jsonObj.opt("endTime");
                    startImgList.add(clientData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!startImgList.isEmpty()) { 
            // The reference date is Util.getDate() moved by the stored TimeBetweed number of days;
            // if addDay fails it returns an empty string, timeCompare then gives 0 for every
            // entry, and nothing is shown or deleted.
            String nowTimeData = Util.getDate();
            long betweed = tencentSP.getLong("TimeBetweed",0); 
            TvLog.log(TAG, "getStartImgBitmap  betweed=" + betweed, false);
            if(betweed !=0){
                int i = (int) betweed;
                try {
                    nowTimeData = addDay(nowTimeData, i);
                    TvLog.log(TAG, "getStartImgBitmap betweed after nowTimeData= " + nowTimeData, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each active entry overwrites startImgBackground, so when several are active the last
            // cached one in list order is the one left set; an active image with no cached path is
            // requested instead.
            for (RequestClientData requestClientData : startImgList) {
            	int showTime = timeCompare(requestClientData.showTime, requestClientData.endTime, nowTimeData);
                TvLog.log(TAG, " getStartImgBitmap showTime=" + showTime, false);
                if (showTime == 1) {
                    String imgPath = ThumbnailManager.getInstance().getImagePath(requestClientData.backgroundImg);
                    TvLog.log("hallTrace", "HallChangerUiUtil imgPath=" + imgPath, false);
                    TvLog.log(TAG, "getStartImgBitmap for  imgPath=" + imgPath,false);
                    if (TextUtils.isEmpty(imgPath)) {
                        if (!TextUtils.isEmpty(requestClientData.backgroundImg)) {
                            ThumbnailManager.getThumbnail(requestClientData.backgroundImg, new GetDetailListener());
                        }
                    } else {
                    	ClientDataRequester.startImgBackground = BitmapFactory.decodeFile(imgPath);
                        TvLog.log(TAG, "getStartImgBitmap()  ClientDataRequester.startImgBackground =" + ClientDataRequester.startImgBackground,false);
                        TvLog.log("hallTrace", "getStartImgBitmap()  ClientDataRequester.startImgBackground =" + ClientDataRequester.startImgBackground,false);
                    }
                } else if(showTime == -1){
                	String imgPath = ThumbnailManager.getInstance().getImagePath(requestClientData.backgroundImg);
                	if(!TextUtils.isEmpty(imgPath)){
                		File f = new File(imgPath);
                		f.delete();
                		ClearCacheWhiteListHelper.delWhiteFile(imgPath);
                	}
                }
            }
        }
    }
    
    /**
     * Records the last view passed to getServiceTimeBackground.
     */
    public View view;
    
    /**
     * 显示时间轮换的背景图
     * @param serviceTime
     * @param view
     */
    public void getServiceTimeBackground(String serviceTime, View view) {
        TvLog.log(TAG, "serviceTime=" + serviceTime + "   view=" + view, false);
        String changerUiJson = tencentSP.getString(CHANGERUIJSON, "");
        this.view = view;
        TvLog.log(TAG, "getServiceTimeBackground  requestClientDataList=" + timeDataList.size(), false);
        // Preferences are read only when the static list is empty, so a list set in memory by
        // setBackgroundBitmap takes priority over the saved JSON.
        if (timeDataList.isEmpty()) {
            if (!TextUtils.isEmpty(changerUiJson)) {
                try {
                    JSONArray ja = new JSONArray(changerUiJson);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObj = ja.getJSONObject(i);
                        String downloadImg = (String) jsonObj.opt("downloadImg");
                        String showTime = (String) jsonObj.opt("showTime");
                        String endTime = (String) jsonObj.opt("endTime");
                        RequestClientData clientData = new RequestClientData(downloadImg, showTime, endTime);
                        timeDataList.add(clientData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        if (!timeDataList.isEmpty()) {
        	int showTime = 0;
            // Scanning from the end and stopping at the first active entry makes the later entry
            // win when windows overlap: with entries A then B both active, B's image is used.
            for (int i = timeDataList.size() - 1; i >= 0; i--) {
                RequestClientData requestClientData = timeDataList.get(i);
                if (requestClientData != null) {
                	showTime = timeCompare(requestClientData.showTime, requestClientData.endTime, serviceTime);
                    TvLog.log(TAG, "getServiceTimeBackground  showTime=" + showTime, false);
                    if (showTime == 1) {
                        String imgPath = ThumbnailManager.getInstance().getImagePath(requestClientData.downloadImg);
                        TvLog.log(TAG, "getServiceTimeBackground  imgPath=" + imgPath, false);
                        TvLog.log(TAG, "getServiceTimeBackground  startTime=" + requestClientData.showTime + "   endtime:" + requestClientData.endTime, false);
                        if (TextUtils.isEmpty(imgPath)) {
                            // Not cached yet: this listener carries the view, so the downloaded
                            // bitmap is set on it later, on mHandler's thread.
                            ThumbnailManager.getThumbnail(requestClientData.downloadImg, new GetDetailListener(view));
                        } else {
                            // decodeFile gives null for a file it cannot decode, and that null is
                            // still stored and passed on to setViewBackground.
                            ClientDataRequester.showBackground = BitmapFactory.decodeFile(imgPath); 
                            setViewBackground(view);
                        }
                        break;
                    }
                }
            }
            // The loop breaks only on 1, so reaching here with 0 or -1 means no entry was active
            // and the default drawable is used; null entries leave showTime as it was, and an
            // empty list leaves the view unchanged.
            if(showTime==0||showTime==-1){
                view.setBackgroundResource(R.drawable.bg_gamemanager);
              }
        }
    }
    
    /**
     * 设置引导主界面背景
     * @param view
     */
    public void setViewBackground(final View view){
        TvLog.log(TAG, "setViewBackground view="+view, false);
    	// A null view is ignored, and the bitmap is read from ClientDataRequester.showBackground
    	// when the posted task runs, not when it is posted.
    	if(view!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	Drawable imagebakground = new BitmapDrawable(context.getResources(), ClientDataRequester.showBackground);
        			view.setBackgroundDrawable(imagebakground);
                }
            });
        }
    }
    

    /**
     * Thumbnail callback that, when built with a view, applies a successful bitmap as that view's
     * background; built without one, it ignores every result.
     */
    public class GetDetailListener implements OnGetBitmapListener{
    	private View view;
    	
    	public GetDetailListener(View view){
    		this.view = view;
    	}
    	
    	public GetDetailListener() {
		}
    	
    	@Override
		public void onGetThumbnail(int transID, final boolean isSuccess, final String url,
				final Bitmap bmp) {
            TvLog.log(TAG, "onGetThumbnail  isSuccess=" + isSuccess + "   bmp=" + bmp+"   url="+url+"   view="+view, false);
    		if(isSuccess && bmp != null){
    			if(view!=null){
                    TvLog.log(TAG, "mOnGetDetailIconListener  onGetThumbnail view !=null", false);
                    // Posting moves the work to mHandler's thread whatever thread delivers the
                    // callback; it adds the saved file to ClearCacheWhiteListHelper's list, sets
                    // the background and keeps the bitmap in showBackground for setViewBackground.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        	String savaPath = ThumbnailManager.getInstance().getImagePath(url);
                        	ClearCacheWhiteListHelper.addWhiteFile(savaPath);
        					Drawable imagebakground = new BitmapDrawable(context.getResources(), bmp);
                    		view.setBackgroundDrawable(imagebakground);
                    		ClientDataRequester.showBackground = bmp;
                        }
                    });
                }
    		}	
    	}
    }
    
    /***
     * 从Share拿到json转成List<Object>  之后再进行时间判断 最后得到图片URL 转成bitmap
     */
    public void getBackgroundBitmap(){
    	String changerUiJson = tencentSP.getString(CHANGERUIJSON, "");
    	TvLog.log(TAG, "getBackgroundBitmap  changerUiJson=" + changerUiJson, false);
        // Same flow as getStartImgBitmap but for downloadImg: saved entries are appended to the
        // static timeDataList, and each active cached image is decoded into showBackground, the
        // last one in list order winning.
        if (!TextUtils.isEmpty(changerUiJson)) {
            try {
                JSONArray ja = new JSONArray(changerUiJson);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObj = ja.getJSONObject(i);
                    String downloadImg = (String) jsonObj.opt("downloadImg");
                    String startTime = (String) jsonObj.opt("showTime");
                    String endTime = (String) jsonObj.opt("endTime");
                    RequestClientData clientData = new RequestClientData(downloadImg, startTime, endTime);
                    timeDataList.add(clientData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!timeDataList.isEmpty()) { 
            String nowTimeData = Util.getDate();
            long betweed = tencentSP.getLong("TimeBetweed",0); 
            TvLog.log(TAG, "getBackgroundBitmap  betweed=" + betweed, false);
            if(betweed !=0){
                int i = (int) betweed;
                try {
                    nowTimeData = addDay(nowTimeData, i);
                    TvLog.log(TAG, "getBackgroundBitmap betweed after nowTimeData= " + nowTimeData, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (RequestClientData requestClientData : timeDataList) {
                int showTime = timeCompare(requestClientData.showTime, requestClientData.endTime, nowTimeData);
                TvLog.log(TAG, " getBackgroundBitmap showTime=" + showTime, false);
                if (showTime == 1) {
                    String imgPath = ThumbnailManager.getInstance().getImagePath(requestClientData.downloadImg);
                    TvLog.log(TAG, "for  imgPath=" + imgPath,false);
                    if (TextUtils.isEmpty(imgPath)) {
                        ThumbnailManager.getThumbnail(requestClientData.downloadImg, new GetDetailListener());
                    } else {
                        ClientDataRequester.showBackground = BitmapFactory.decodeFile(imgPath);
                        TvLog.log(TAG, "getBackgroundBitmap()  ClientDataRequester.showBackground =" + ClientDataRequester.showBackground,false);
                    }
                } else if(showTime == -1){
                	String imgPath = ThumbnailManager.getInstance().getImagePath(requestClientData.downloadImg);
                	if(!TextUtils.isEmpty(imgPath)){
                		File f = new File(imgPath);
                		f.delete();
                	}
                }
            }
        }
    }
 
    
	/**
	 * Reads the date by fixed positions as yyyy-MM-dd, taking one off the month because Calendar
	 * months start at zero, and adds i days through GregorianCalendar so month and year ends roll
	 * over and a negative i moves back. A short, non-numeric or null string is caught and gives an
	 * empty string.
	 */
	public static String addDay(String date, int i) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			GregorianCalendar gCal = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
			gCal.add(GregorianCalendar.DAY_OF_MONTH, i);
			s = sdf.format(gCal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

    /**
     * Returns null for null input; otherwise Gson maps the JSON onto a new instance of c, which
     * the caller has to cast from Object.
     */
    public static <T> Object parseJson2Obj(String jsonData, Class<T> c) {
        if (jsonData == null) {
            return null;
        }
        Gson gson = new Gson();
        Object t = gson.fromJson(jsonData, c);
        return t;
    }

    /**
     * Returns null for null input, and the JSON is logged only while a debugger is attached.
     */
    public static String parseObj2Json(Object obj) {
        if (obj == null) {
            return null;
        }
        Gson gson = new Gson();
        String objstr = gson.toJson(obj);
        if (Debug.isDebuggerConnected()) {
            Log.i("parseObj2Json", objstr);
        }
        return objstr;
    }

    /**
     * Null gives an empty string, which the readers' isEmpty checks treat as no saved list.
     */
    public static String parseTObj2Json(ArrayList<?> c) {
        if (c == null) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(c);
    }

    /**
     * Compares whole days in yyyy-MM-dd form: the result is 1 when nowTine falls on or between
     * startTime and endTime and -1 when it is after endTime. Otherwise it is 0, which also covers
     * any empty or null argument and any parse failure.
     */
    public int timeCompare(String startTime, String endTime, String nowTine) {
    	int flag = 0;
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(nowTine) && !TextUtils.isEmpty(endTime)) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar startCalendar = Calendar.getInstance();
            Calendar nowCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            try {
            	startCalendar.setTime(df.parse(startTime));
                nowCalendar.setTime(df.parse(nowTine));
                endCalendar.setTime(df.parse(endTime));
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            if (nowCalendar.after(startCalendar) && nowCalendar.before(endCalendar)) {
            	flag = 1;
            }
            // Equality with either end counts as active, so the window is inclusive: a nowTine
            // equal to endTime gives 1, and one day later gives -1.
            if(startCalendar.compareTo(nowCalendar) ==0 || endCalendar.compareTo(nowCalendar)==0){
            	flag = 1;
            }
            // Checked last so it overrides both earlier results; with startTime after endTime, a
            // nowTine equal to startTime is still past endTime and gives -1.
            if(nowCalendar.after(endCalendar)){
            	flag = -1;
            }
        }
        return flag;
    }
}
