/*
 * Shows a TV screen whose items sit on a grid of countW by countH cells, with D-pad focus moving
 * between items by neighbour ids that each item carries. onCreate parses the "OPTConfigId" string
 * extra, initData rejects negative ids, and getRequestOPTEData sends an HTTP GET.
 * OPTEDataHttpListener then fills reZipUrl, countW, countH and optConfigInfos, either from the
 * parsed response (saving them to preferences and replacing this id's database rows) or from those
 * stored copies. downloadUpResourcesZip builds the UI at once when the stored zip URL matches and
 * Resources/ is non-empty; otherwise it downloads Resources.zip, which LoadZipListener unzips
 * before building the UI. initUI fills optConfigItemViews, which dispatchKeyEvent uses to resolve
 * neighbours, and each failure path stops the loading animation and shows an error text.
 */
package com.tencent.tvgamehall.hall.ui.optpages.configpages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.OPTConfigInfo;
import com.tencent.common.data.OPTResolveInfo;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.DownloadFileHelper;
import com.tencent.tvgamehall.hall.util.JsonUtils;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.loaddata.LoadFileListener;
import com.tencent.tvgamehall.loaddata.RequestItilReport;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a screen laid out on a server-defined grid. It requests the config for optConfigId and
 * falls back to saved preferences and database rows when the response is empty or cannot be parsed. It then
 * makes sure the resources zip is unpacked under Resources/ and builds one view per config item.
 */
public class OPTConfigActivity extends ActivityBase{
	/**
	 * Pixel size of one grid cell, set in initUI by integer division of the screen size by countW
	 * and countH; for example, a 1920 px wide screen with countW 12 gives 160.
	 */
	private int blockSizeX, blockSizeY;// 每个网格的尺寸X,Y
	private final String TAG = OPTConfigActivity.class.getSimpleName();
	
	/**
	 * Container for the item views; initUI empties it before adding views, so building twice does
	 * not stack duplicates.
	 */
	private FrameLayout optConfigItemParent = null;
	/**
	 * Items from the parsed response or from the database query; may be null when the response has
	 * no data.
	 */
	private List<OPTConfigInfo> optConfigInfos = null;
	/**
	 * Maps OPTConfigInfo.id to its view for neighbour lookup; with duplicate ids the later item
	 * replaces the earlier in the map, though both views are still added to the parent.
	 */
	private HashMap<Integer, OPTConfigItemBase> optConfigItemViews = null;
	private Handler myHandler = new Handler();
	/**
	 * Each preference key except OPTEOLDZIPURLSP gets optConfigId appended, so different configs keep
	 * separate values. For example, "opteWidthSP" with id 7 becomes "opteWidthSP7". OPTEOLDZIPURLSP
	 * is shared because every config unpacks into the same Resources/ directory.
	 */
	private final String OPTEPICURLSP = "optePicurlSP";
	private final String OPTEOLDZIPURLSP = "opteOldUrlSP";
	private final String OPTEWIDTHSP = "opteWidthSP";
	private final String OPTEHEIGHTSP = "opteHeightSP";
	/**
	 * Grid column and row counts; 0 means unknown and blocks initUI, which divides by them.
	 */
	private int countW = 0;// activity配置网格总数
	private int countH = 0;
	
	private View loadingLayout;
	private View loadingProgress;
	private AnimationDrawable loadingAnima;
	private TextView loadingText;
	/**
	 * Zip URL chosen for this run; LoadZipListener stores it as the unpacked URL after a
	 * successful unzip.
	 */
	private String reZipUrl = "";
	
	/**
	 * Item that D-pad moves start from; it is set only by initUI and by successful moves in
	 * dispatchKeyEvent, not by the focus listener.
	 */
	private OPTConfigItemBase currentFocusView = null;
	
	/**
	 * Stays -1 when the extra is missing or not a number, which initData treats as invalid.
	 */
	private int optConfigId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opt_config);
		
		TvLog.log(TAG, " OPTConfigActivity onCreate", false);
		
		loadingLayout = findViewById(R.id.loading_layout);
		loadingProgress = findViewById(R.id.loading_progress);
		loadingText = (TextView) findViewById(R.id.loading_text);
		optConfigItemParent = (FrameLayout) findViewById(R.id.optconfig_item_parent);
		
		// The layout must give loading_progress an AnimationDrawable background, or this cast
		// throws.
		loadingAnima = (AnimationDrawable) loadingProgress.getBackground();
		loadingAnima.start();
		
		Intent intent = getIntent();
		if (intent != null){
			try {
				// The id is passed as a string extra, so a missing extra or a non-numeric value
				// such as "abc" falls through to the error text below.
				String optConfigIdStr = intent.getStringExtra("OPTConfigId");
				if (optConfigIdStr != null){
					optConfigId = Integer.parseInt(optConfigIdStr);
					TvLog.log(TAG, "onCreate, optConfigId = " + optConfigId, false);
					initData();
					// Returning here skips the error display; the animation keeps running until a
					// later callback stops it.
					return;
				} else {
					TvLog.log(TAG, "onCreate, optConfigId is null.", false);
				}
			} catch (NumberFormatException e) {
				TvLog.log(TAG, "NumberFormatException e = " + Log.getStackTraceString(e), false);
			}
		}
		loadingAnima.stop();
		loadingText.setText(R.string.ingress_download_err);
	}
	
	
	/**
	 * A negative id such as "-3" parses without error but is rejected here.
	 */
	private void initData() {
		if (optConfigId >= 0){
			getRequestOPTEData();
		} else {
			TvLog.log(TAG, "optConfigIndex < 0.", false);
			loadingAnima.stop();
			loadingText.setText(R.string.ingress_download_err);
		}
	}
	
	/**
	 * 下载更新列表资源ZIP
	 * @param zipUrl
	 */
	private void downloadUpResourcesZip(String zipUrl){
		// UI changes in this method are posted with runOnUiThread, so it can be called from the
		// HTTP callback thread.
		TvLog.log(TAG, "downloadUpResourcesZip", false);
		final Context mContext = HallApplication.getApplication();
		if(!TextUtils.isEmpty(zipUrl)){
			String oldZipUrl = (String) SharedPreferencesUtil.getData(mContext
					, OPTEOLDZIPURLSP, "");
			// Same Resources/ directory that LoadZipListener unzips into, under download path 0.
			File resourcesFile = new File(FilePathHelper.getInstance().getDownloadFilePath(0) + "Resources/");
			final String[] resourcesFileList;
			TvLog.log(TAG, "oldZipUrl = " + oldZipUrl + "; zipUrl = " + zipUrl, false);
			if (resourcesFile != null && zipUrl.equals(oldZipUrl) 
					&& resourcesFile.exists() && resourcesFile.isDirectory()){
				resourcesFileList = resourcesFile.list();
				// An empty directory, or list() returning null, falls through to a fresh download.
				if (resourcesFileList != null && resourcesFileList.length > 0){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TvLog.log(TAG, "Do not need download ResourcesZip", false);
							// The UI is built only with a non-empty item list and non-zero grid
							// counts, since initUI divides by countW and countH; an exception from
							// initUI is caught so the loading layer is still hidden.
							if (optConfigInfos != null && optConfigInfos.size() > 0
									&& countW != 0 && countH != 0){
								try {
									initUI();
								} catch (Exception e) {
									e.printStackTrace();
								}
								loadingAnima.stop();
								loadingLayout.setVisibility(View.GONE);
							} else {
								TvLog.log(TAG, "OPTEDataRequester.getInstance().getOPTConfigList() is null or width/height is 0.", false);
								loadingAnima.stop();
								loadingText.setText(R.string.ingress_download_err);
							}
						}
					});
					// Returning skips the download because the unpacked resources already match
					// this URL.
					return;
				}
			} else {
				// Reached whenever the URL differs from the stored one or the directory is
				// missing; the download below follows.
				TvLog.logErr(TAG, "downloadUpResourcesZip resourcesFileList = null", false);
			}
			// The saved URL is cleared when the download is started and set again after a
			// successful unzip. The skip check above looks only at this URL and a non-empty
			// Resources/ directory.
			final String fileName = "Resources.zip";
			// With the stored URL empty, a download or unzip that does not finish leaves a
			// mismatch, so the next launch downloads again.
			SharedPreferencesUtil.saveData(mContext, OPTEOLDZIPURLSP, "");
			TvLog.log(TAG, "downloadUpResourcesZip  zipUrl = " + zipUrl + "    fileName = " + fileName, false);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// LoadZipListener keeps fileName so that, once the download completes, it can
					// find the file in the download path.
					new DownloadFileHelper(zipUrl,fileName,ComponentContext.getContext(),new LoadZipListener(fileName));
				}
			});
		} else {
			// An empty URL, for example when no picurl was ever received or saved, ends with the
			// error text.
			TvLog.log(TAG, "JSON the value of picurl is null or empty.", false);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingAnima.stop();
					loadingText.setText(R.string.ingress_download_err);
				}
			});
		}
	}
	
	/**
	 * Places each item at xIndex*blockSizeX, yIndex*blockSizeY with size xSize*blockSizeX by
	 * ySize*blockSizeY. For 1920x1080 with countW 16 and countH 9, cells are 120x120, and an item
	 * at (2,1) spanning 4x3 gets 480x360 with margins 240,120. Pixels lost to integer division
	 * stay empty at the right and bottom.
	 */
	private void initUI() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		blockSizeX = size.x / countW;
		blockSizeY = size.y / countH;
		
		optConfigItemParent.removeAllViews();
		optConfigItemViews = new HashMap<Integer, OPTConfigItemBase>();
		for (OPTConfigInfo info : optConfigInfos) {
			// Unknown element types return null and are skipped, so they get no map entry and
			// neighbour ids pointing at them resolve to null in dispatchKeyEvent.
			OPTConfigItemBase itemView = OPTConfigItemFactory.getOPTConfigItem(info.elementType);
			if( itemView == null){
				TvLog.log(TAG, "OPTConfigItemFactory.getOPTConfigItem return null, OPTConfigInfo : " + info, false);
				continue;
			}
			// Data is set before updateUI so the first draw uses this info.
			itemView.initData(info);//UI用此处的info
			itemView.updateUI();
			
			int itemMargingLeft = info.xIndex * blockSizeX;
			int itemMargingTop = info.yIndex * blockSizeY;
			FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(info.xSize * blockSizeX, info.ySize * blockSizeY);
			itemParams.setMargins(itemMargingLeft, itemMargingTop, 0, 0);
			itemView.setLayoutParams(itemParams);
			itemView.setFocusable(info.isFocusable);
			
			if (info.isFocusable){
				itemView.setFocusable(true);
				// Only focusable items get the listener that switches between the selected and
				// normal look.
				itemView.setOnFocusChangeListener(new MyOnFoucusChangeListener());
			} else {
				itemView.setFocusable(false);
			}
			
			// The first hasFocus item whose requestFocus succeeds becomes the starting item; once
			// one is set, later hasFocus items are ignored.
			if (currentFocusView == null && info.hasFocus){
				if(itemView.requestFocus()){
					currentFocusView = itemView;
				} else {
					TvLog.log(TAG, "OPTConfigActivity has more item with hasFocus or the item hasFocus is not focusable!",false);
				}
			}
			
			optConfigItemViews.put(info.id, itemView);
			
			// Views are added in list order, so where items overlap, later ones are drawn on top.
			optConfigItemParent.addView(itemView);
		}
	}
	private class MyOnFoucusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			TvLog.log(TAG, "onFocusChange View is " + v, false);
			if (v instanceof OPTConfigItemBase){
				if (hasFocus){
					((OPTConfigItemBase)v).setSelection();
				} else {
					((OPTConfigItemBase)v).updateUI();
				}
			} else {
				TvLog.log(TAG, "View " + v +" is not OPTConfigItemBase", false);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		TvLog.log(TAG, "dispatchKeyEvent event=" + event, false);
	
		// Before initUI, or when no item had hasFocus, this is null and every key goes to the
		// default handling.
		if (currentFocusView != null){
			OPTConfigInfo info = currentFocusView.getData();
			if (info != null){
				int action = event.getAction();
				if (action == KeyEvent.ACTION_DOWN){
					switch(event.getKeyCode()){
					case KeyEvent.KEYCODE_DPAD_UP:
						if (info.nextUpFocusId != -1){
							OPTConfigItemBase view = optConfigItemViews.get(info.nextUpFocusId);
							if(view != null){
								if(view.requestFocus()){
									currentFocusView = view;
									return true;
								} else {
									TvLog.log(TAG, "dispatchKeyEvent view: " + view + " can requestFocus " +
											"with info.nextUpFocusId:" + info.nextUpFocusId,false);
								}
							} else {
								TvLog.log(TAG, "dispatchKeyEvent currentFocusView's nextUpFocusId is error!",false);
							}
						} else {
							TvLog.log(TAG, "dispatchKeyEvent currentFocusView can not move up",false);
						}
						// The key is consumed even when the move failed, so focus stays where it
						// was.
						return true;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (info.nextDownFocusId != -1){
							OPTConfigItemBase view = optConfigItemViews.get(info.nextDownFocusId);
							if(view != null){
								if(view.requestFocus()){
									currentFocusView = view;
									return true;
								} else {
									TvLog.log(TAG, "dispatchKeyEvent view: " + view + " can requestFocus " +
											"with info.nextDownFocusId:" + info.nextDownFocusId,false);
								}
							} else {
								TvLog.log(TAG, "dispatchKeyEvent currentFocusView's nextDownFocusId is error!",false);
							}
						} else {
							TvLog.log(TAG, "dispatchKeyEvent currentFocusView can not move Down",false);
						}
						return true;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (info.nextLeftFocusId != -1){
							OPTConfigItemBase view = optConfigItemViews.get(info.nextLeftFocusId);
							if(view != null){
								if(view.requestFocus()){
									currentFocusView = view;
									return true;
								} else {
									TvLog.log(TAG, "dispatchKeyEvent view: " + view + " can requestFocus " +
											"with info.nextLeftFocusId:" + info.nextLeftFocusId,false);
								}
							} else {
								TvLog.log(TAG, "dispatchKeyEvent currentFocusView's nextLeftFocusId is error!",false);
							}
						} else {
							TvLog.log(TAG, "dispatchKeyEvent currentFocusView can not move Left",false);
						}
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (info.nextRightFocusId != -1){
							OPTConfigItemBase view = optConfigItemViews.get(info.nextRightFocusId);
							if(view != null){
								if(view.requestFocus()){
									currentFocusView = view;
									return true;
								} else {
									TvLog.log(TAG, "dispatchKeyEvent view: " + view + " can requestFocus " +
											"with info.nextRightFocusId:" + info.nextRightFocusId,false);
								}
							} else {
								TvLog.log(TAG, "dispatchKeyEvent currentFocusView's nextRightFocusId is error!",false);
							}
						} else {
							TvLog.log(TAG, "dispatchKeyEvent currentFocusView can not move Right",false);
						}
						return true;
					}
				}
			} else {
				TvLog.log(TAG, "dispatchKeyEvent currentFocusView.getData() is null",false);
			}
		} else {
			TvLog.log(TAG, "dispatchKeyEvent currentFocusView is null",false);
		}
		
		// ACTION_UP events, other keys and the null cases all reach the default handling.
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * The base URL for Get_OPTE_DATA must already end where a query parameter can follow, since
	 * "activeid=" is appended directly.
	 */
	public void getRequestOPTEData(){
		String getOPTEUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_OPTE_DATA);
		getOPTEUrl += "activeid=" + optConfigId + "&versionCode=" + Util.getMyVersionCode(HallApplication.getApplication()) 
				+ "&channel=" + Util.getChannelId() + "&osVersion=" + Util.getPhoneOS() 
				+ "&model=" + Util.getPhoneModel() + "&hallVersion=" + Util.getVersionCode(HallApplication.getApplication());
		TvLog.log(TAG, "getRequestOPTEData getOPTEUrl = " + getOPTEUrl, true);
		TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
		httpClient.executeGetStaticFile(new OPTEDataHttpListener(), getOPTEUrl, "http://www.qq.com");
	}

	private class OPTEDataHttpListener implements TvGameHallHttpClient.OnResponseListener {

		@Override
		public void onResponse(String strJson) {
			TvLog.log(TAG, "The response content is: " + strJson, false);
				// An empty body posts a report and falls back to the cached values.
				if (!TextUtils.isEmpty(strJson)) {
					OPTResolveInfo serverInfoData = null;
					final Context mContext = HallApplication.getApplication();
					try {
						// A parse failure leaves serverInfoData null, reports REQFAIL and takes
						// the cached-values branch below.
						serverInfoData = (OPTResolveInfo) JsonUtils.parseJson2Obj(strJson, OPTResolveInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
						RequestItilReport
								.postItilReport(RequestItilReport.TVGAME_CLIENT_GET_ACTIVE_REQFAIL);
					}
					TvLog.log(TAG, "OPTEDataHttpListener onResponse serverInfoData = " + serverInfoData, false);
					if (serverInfoData != null) {
						TvLog.log(TAG, "onResponse serverInfoData.picurl = " + serverInfoData.picurl, false);
						// An empty picurl is not saved and leaves reZipUrl as it was, "" on the
						// first request, which downloadUpResourcesZip then reports as an error.
						if (!TextUtils.isEmpty(serverInfoData.picurl)) {
							reZipUrl = serverInfoData.picurl;
							SharedPreferencesUtil.saveData(mContext, OPTEPICURLSP + optConfigId, reZipUrl);
						}
						TvLog.log(TAG, "onResponse serverInfoData.width = " + serverInfoData.width, false);
						// A zero width or height is not saved and the count keeps its current
						// value, 0 on the first request, which makes the UI check fail later.
						if (serverInfoData.width != 0) {
							countW = serverInfoData.width;
							SharedPreferencesUtil.saveData(mContext, OPTEWIDTHSP + optConfigId, countW);
						}
						TvLog.log(TAG, "onResponse serverInfoData.heigh = " + serverInfoData.heigh, false);
						if (serverInfoData.heigh != 0) {
							countH = serverInfoData.heigh;
							SharedPreferencesUtil.saveData(mContext, OPTEHEIGHTSP + optConfigId, countH);
						}
						// The list is replaced even when data is null.
						optConfigInfos = serverInfoData.data;
						TvLog.log(TAG, "onResponse optConfigInfos size = " + (optConfigInfos == null ? 0 : optConfigInfos.size()), true);
						
						// Old rows for this id are deleted first so stale items do not survive;
						// when data is null none are inserted, so a later fallback finds no items.
						DbManager.getInstance().delete(OPTConfigInfo.class, "optConfigId", optConfigId);
						if (optConfigInfos != null) {
							DbManager.getInstance().insert(optConfigInfos);
						}
					} else {
						TvLog.log(TAG, "onResponse serverInfoData is null.", false);
						// Fallback reads the per-id preferences with defaults "" and 0 and the
						// saved rows for this id.
						reZipUrl = (String) SharedPreferencesUtil.getData(mContext, OPTEPICURLSP + optConfigId, "");
						countW = (Integer) SharedPreferencesUtil.getData(mContext, OPTEWIDTHSP + optConfigId, 0);
						countH = (Integer) SharedPreferencesUtil.getData(mContext, OPTEHEIGHTSP + optConfigId, 0);
						
						optConfigInfos = DbManager.getInstance(OPTConfigActivity.this).query(OPTConfigInfo.class, "optConfigId", optConfigId);
					}
					
					downloadUpResourcesZip(reZipUrl);
				} else {
					// An empty body posts a REQDELAY report instead of the REQFAIL used for a
					// parse failure.
					RequestItilReport
							.postItilReport(RequestItilReport.TVGAME_CLIENT_GET_ACTIVE_REQDELAY);
					final Context mContext = HallApplication.getApplication();
					reZipUrl = (String) SharedPreferencesUtil.getData(mContext, OPTEPICURLSP + optConfigId, "");
					countW = (Integer) SharedPreferencesUtil.getData(mContext, OPTEWIDTHSP + optConfigId, 0);
					countH = (Integer) SharedPreferencesUtil.getData(mContext, OPTEHEIGHTSP + optConfigId, 0);
					optConfigInfos = DbManager.getInstance(OPTConfigActivity.this).query(OPTConfigInfo.class, "optConfigId", optConfigId);
					downloadUpResourcesZip(reZipUrl);
				}
		}
	}
	
	public class LoadZipListener implements LoadFileListener {

		public String fileName;

		public LoadZipListener(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public boolean onDownloadSuccess(boolean isSuccess) {
			if(isSuccess){
				TvLog.log(TAG, "Download ResourcesZip Success", false);
				final String downloadPath = FilePathHelper.getInstance().getDownloadFilePath(0);
				String downloadFile = downloadPath + fileName;
				File file = new File(downloadFile);
				if (file != null && file.exists()){
					// Unpacks into Resources/ beside the zip, the directory the skip check in
					// downloadUpResourcesZip inspects.
					boolean succeed = Util.upZip(downloadPath + fileName
							, downloadPath + "Resources/");
					if (succeed){
						// Only after a successful unzip is the zip deleted and reZipUrl recorded
						// as unpacked, so the next start can skip the download.
						file.delete();
						SharedPreferencesUtil.saveData(HallApplication.getApplication(), OPTEOLDZIPURLSP, reZipUrl);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (optConfigInfos != null && optConfigInfos.size() > 0
										&& countW != 0 && countH != 0){
									try {
										
										initUI();
									} catch (Exception e) {
										e.printStackTrace();
									}
									loadingAnima.stop();
									loadingLayout.setVisibility(View.GONE);
								} else {
									TvLog.log(TAG, "OPTEDataRequester.getInstance().getOPTConfigList() is null or width/height is 0.", false);
									loadingAnima.stop();
									loadingText.setText(R.string.ingress_download_err);
								}
							}
						});
						return false;
					} else {
						TvLog.log(TAG, "downloadUpResourcesZip UpZIP error.", false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingAnima.stop();
								// Unzip failure shows a fixed text rather than the string resource
								// used elsewhere.
								loadingText.setText("解压失败。");
							}
						});
					}
				} else {
					// The download reported success but the zip is absent from the download path.
					TvLog.log(TAG, "downloadUpResourcesZip Resources ZIP is not exists.", false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingAnima.stop();
							loadingText.setText(R.string.ingress_download_err);
						}
					});
				}
				
			} else {
				// Download failure leaves the stored URL empty, so the next start tries again.
				TvLog.log(TAG, "downloadUpResourcesZip Resources ZIP download failed.", false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingAnima.stop();
						loadingText.setText(R.string.ingress_download_err);
					}
				});
			}
			return false;
		}

	}

}
