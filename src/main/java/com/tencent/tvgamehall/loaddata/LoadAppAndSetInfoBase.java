/*
 * Fetches the game app list and the app-set (topic) list over HTTP and caches them in the local
 * database, with a fallback to JSON bundled as raw resources. The two load methods only start
 * requests, and the caller hands the response text back to getAppInfo or getSetInfo. Each of those
 * first runs an update step that writes to the database only when the response's MD5 differs from
 * the one kept in shared preferences, then a local step that fills an empty result from the
 * database and then from the raw resource. Database inserts run on an AsyncTask, so the rows may
 * not be stored yet when these methods return.
 */
package com.tencent.tvgamehall.loaddata;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.StringMD5;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.http.TvGameHallHttpClient.OnResponseListener;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.NetHelper.HttpRequestType;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.database.AppInfoDao;
import com.tencent.tvgamehall.database.AppInfoResolver;
import com.tencent.tvgamehall.database.AppSet;
import com.tencent.tvgamehall.database.AppSetDao;
import com.tencent.tvgamehall.database.AppSetResolver;
import com.tencent.tvgamehall.database.DataBaseManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAppAndSetInfoBase {
	private static final String TAG = "LoadAppAndSetInfoBase";
	//用来记录从网络获取的应用信息的md5,用来与从网络重新读取到的应用信息的md5做对比,无变化就不更新了;
	public static final String APPINFOMD5 = "AppInfoMD5";   
	//用来记录从网络获取的专题信息的md5,用来与从网络重新读取到的专题信息的md5做对比,无变化就不更新了;
	public static final String APPSETMD5 = "AppSetMD5";//用来表示从网络获取的专题信息的md5值。
	/**
	 * Set to true only when the app-set result had to be built from the raw resource. Nothing in
	 * this class resets it.
	 */
	protected boolean isAppSetUserDefaultData = false;
	/**
	 * Same as above for the app list. Once true, it stays true for the life of this instance.
	 */
	protected boolean isAppInfoListUserDefaultData = false;
	public static final String SP_HASUPDATED_DATA = "SP_HASUPDATED_DATA";//表示是否有来自网络的数据
	/**
	 * Static and shared by every instance. It is set to true whenever either list's MD5 changes,
	 * and this class never sets it back to false.
	 */
	public static boolean isUpdataView = false;
	
	/**
	 * The response goes to rListListener, not to the return value. In the test environment a fixed
	 * JSON file name is appended to the test base URL. Otherwise the channel id is passed as a
	 * query parameter.
	 */
	public void loadAppInfoFromNetWork(OnResponseListener rListListener){
        String rListUrl = NetHelper.getURLByRequestType(HttpRequestType.Get_AppList);
        
        if (NetHelper.checkIsTestEnv()){
        	rListUrl = NetHelper.getURLByRequestType(HttpRequestType.Get_AppList_Test) + "TvHallGame_V_2_APPList_test.json";
        } else {
        	rListUrl = rListUrl + "tvgame_get_json?Channel=" + Util.getChannelId();
        }
        TvGameHallHttpClient httpClient1 = TvGameHallHttpClient.getInstance();
        
        
        StatisticsReporter.getInstance().reportEvent("BeginToRequestGameStore", true, -1, -1, null, true);
        TLogReporter.reportTvEvent(TLogReporter.TVEvent.BeginToRequestAppList.getValue(), "NULL", "NULL", "NULL");
        TvLog.log(TAG, "channelId = "+Util.getChannelId()+"loadAppInfoFromNetWork: appinfo url=" + rListUrl, true);
        httpClient1.executeGetStaticFile(rListListener, rListUrl, "http://www.qq.com");
	}
	
	/**
	 * Unlike the app-list request, the URL carries device parameters built by composeRequestURL,
	 * and it is sent with executeGet rather than executeGetStaticFile.
	 */
	public void loadAppSetFromNetWork(OnResponseListener rSetListener){
        
        TvGameHallHttpClient httpClient1 = TvGameHallHttpClient.getInstance();
        

        StatisticsReporter.getInstance().reportEvent("BeginToRequestGameStore", true, -1, -1, null, true);	
        TLogReporter.reportTvEvent(TLogReporter.TVEvent.BeginToRequestAppSet.getValue(), "NULL", "NULL", "NULL");
        
        String rSetUrl = composeRequestURL();
        
        TvLog.log(TAG, "loadAppSetFromNetWork: appset url=" + rSetUrl, true);
        httpClient1.executeGet(rSetListener, rSetUrl, "http://www.qq.com");  
	}

    /**
     * Works on the caller's list in place. An empty list gets every database row appended. A
     * non-empty one means network data arrived, so SP_HASUPDATED_DATA is set to true. If the list
     * is still empty and isloadFromraw is set, entries parsed from the raw resource appsetid are
     * appended.
     */
    public List<AppSet> getmAppSetFromLocal(List<AppSet> mAppSetListTemp, Context context, Boolean isloadFromraw, int appsetid) {
    	TvLog.log(TAG, "mAppSetListTemp="+mAppSetListTemp, false);
    	
		//如果mAppSetListTemp==null 获取不到数据 读取缓存里的
		if(mAppSetListTemp == null || mAppSetListTemp.size() == 0){
			AppSetDao appSetDao = DataBaseManager.getInstance().getAppSetDao();
			mAppSetListTemp.addAll(appSetDao.loadAll());
		}else{
			//如果获取到有来自网络的数据
			TencentSharePrefence.getInstance(context).putBoolean(SP_HASUPDATED_DATA, true);
		}
		
		TvLog.log(TAG, "mAppSetListTemp="+mAppSetListTemp, false);
		
		//如果缓存里的数据也为空,获取本地res/raw里的默认专题；
		if ((isloadFromraw) && (mAppSetListTemp == null || mAppSetListTemp.size() == 0)) {
			isAppSetUserDefaultData = true;
			String defaultAppinfoData = null;
			defaultAppinfoData = loadDataFromResource(appsetid, context);
			TvLog.log(TAG, "defaultAppinfoData=" + defaultAppinfoData, false);
			if (defaultAppinfoData != null) {
				JSONObject appsetJSONObject = null;
				JSONArray jsonArray = AppSetResolver
						.resolveAppSetArray(defaultAppinfoData);
				if (jsonArray != null) {
					try {
						// A JSONException ends the loop, and the entries added before the bad
						// element stay in the list.
						for (int i = 0; i < jsonArray.length(); i++) {
							appsetJSONObject = jsonArray.getJSONObject(i);
							AppSet appSet = AppSetResolver
									.resolveAppSetFromJSONObject(appsetJSONObject);
							mAppSetListTemp.add(appSet);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
    	return mAppSetListTemp;
    }

    /**
     * Unlike the app-set version, this replaces the list reference with the database result, and
     * it skips the database when appinfoDao is null. It never sets SP_HASUPDATED_DATA. When the
     * raw fallback runs, a new list is built and null entries from the resolver are dropped.
     */
    public List<AppInfo> getAppInfoFromLocal(AppInfoDao appinfoDao,List<AppInfo> mAppInfos,Context context,Boolean isloadFromraw,int applistid){
    	TvLog.log(TAG, "mAppInfos="+mAppInfos, false);

		if((mAppInfos==null||mAppInfos.size()==0)&&appinfoDao!=null){
		TvLog.log(TAG, "mAppInfos==null || mAppInfos.size()==0", false);
			mAppInfos = appinfoDao.loadAll();	
		}

		TvLog.log(TAG, "mAppInfos="+mAppInfos, false);

		if((isloadFromraw)&&(mAppInfos==null||mAppInfos.size()==0)){
			isAppInfoListUserDefaultData = true;
			String defaultAppinfoData = null;
			defaultAppinfoData = loadDataFromResource(applistid, context);
			TvLog.log(TAG, "defaultAppinfoData="+defaultAppinfoData, false);
			if(defaultAppinfoData!=null){
				JSONObject appInfoJSONObject = null;
				JSONArray jsonArray = AppInfoResolver
						.resolveAppInfoArray(defaultAppinfoData);
				if (jsonArray != null) {
					try {
						mAppInfos = new ArrayList<AppInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							appInfoJSONObject = jsonArray.getJSONObject(i);
							AppInfo appInfo = AppInfoResolver
									.resolveAppInfoFromJsonObject(appInfoJSONObject);						
							if (appInfo != null) {
								mAppInfos.add(appInfo);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
    	return mAppInfos;
    };
    /**
     *  更新专题信息，这里判断md5和是否有的数据来进行更新
     */
    public void updateLocalSet(String responseContent,List<AppSet> mAppSetListTemp,final Context context) {
		// A null response does nothing, so the caller's list stays as passed in.
		if (responseContent != null) {
			//这里是判断是否从网络请求的信息和数据库里现有的信息是否一致
			boolean isUpdata = false;
			//获取当前获取到的信息的MD5
			String result = StringMD5.MD5(responseContent);
			
			Log.i(TAG, APPSETMD5+result);
			AppSetDao appSetDao1 = DataBaseManager.getInstance()
					.getAppSetDao();
			// If the DAO is missing or the table is empty, the stored MD5 is cleared. This makes
			// any non-empty MD5 count as new. Example: the table has 0 rows, the stored value
			// equals this response's MD5, it is reset to "", the values now differ, and the table
			// is reloaded.
			boolean isUpSpSet = false;
			if(appSetDao1!=null){
				if(appSetDao1.loadAll()!=null){
					if(appSetDao1.loadAll().size()>0){
						isUpSpSet = false;	
						Log.i(TAG, "isUpSpSet = false1");
					}else{
						isUpSpSet = true;	
						Log.i(TAG, "isUpSpSet = true1");
					}
				}else{
					isUpSpSet = true;
					Log.i(TAG, "isUpSpSet = true2");
				}
			}else{
				isUpSpSet = true;
				Log.i(TAG, "isUpSpSet = true3");
			}
			
			if(isUpSpSet){
				TencentSharePrefence.getInstance(context).putString(APPSETMD5, "");
			}
			
			String appSetMD5 = TencentSharePrefence.getInstance(context).getString(APPSETMD5, "");
			Log.i(TAG, "result"+result);
			// The new MD5 is saved here, before the JSON is parsed or any rows are written.
			if (!TextUtils.isEmpty(result) && !result.equals(appSetMD5)) {
				Log.i(TAG, "!result.equals(appSetMD5)");
				TencentSharePrefence.getInstance(context).putString(APPSETMD5, result);
				isUpdata = true;
				isUpdataView = true;
			}

			JSONArray jsonArray = AppSetResolver
					.resolveAppSetArray(responseContent);

			// When the MD5 is unchanged, nothing is added to the list, so getSetInfo falls back to
			// the database.
			if (jsonArray != null && isUpdata == true ) {
				Log.i(TAG, "jsonArray != null && isUpdata");
				if(DataBaseManager.getInstance().getDB() == null){
					DataBaseManager.getInstance().initialize(context);
				}

				try {
					JSONObject appsetJSONObject = null;
					AppSetDao appSetDao = DataBaseManager.getInstance()
							.getAppSetDao();
					if(appSetDao!=null){
						// The old rows are removed only once the response has parsed into a JSON
						// array. An unparsable array leaves the table as it was.
						appSetDao.deleteAll();	//如果获取到新的数据清除数据库中的内容
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						appsetJSONObject = jsonArray.getJSONObject(i);
						

						// Elements are only kept when the resolver's appStoreVersion is 1 or 2.
						// With any other value the table is emptied and the list stays empty.
						if(AppSetResolver.appStoreVersion == AppStoreVersion.VERSION1.getValue() ||
								AppSetResolver.appStoreVersion == AppStoreVersion.VERSION2.getValue()){
							AppSet appSet = AppSetResolver.resolveAppSetFromJSONObject(appsetJSONObject);
							mAppSetListTemp.add(appSet);
						}
					}

					//通过线程插入数据库
					new UpdataDataBaseAsyncTask(appSetDao,mAppSetListTemp).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     *  更新应用信息，这里判断MD5和是否有的数据来进行更新
     */
    public synchronized List<AppInfo> updateLocalAppInfoDataBase(String responseContent,AppInfoDao appinfoDao,final Context context){
    	// Synchronized on this instance, so two app-list updates cannot interleave. The result is
    	// null unless the MD5 changed and the response parsed into a JSON array. Otherwise it is
    	// the new list.
    	List<AppInfo> mAppInfos = null;

		if (responseContent != null) {
			//这里是判断是否从网络请求的信息和数据库里现有的信息是否一致
			boolean isUpdata = false;
			String result = StringMD5.MD5(responseContent);
			
			TvLog.log(TAG, "updateLocalAppInfoDataBase APPINFOMD5" + "  result = "+result, false);
			boolean isUpSpApp =  false;
			
			if(appinfoDao!=null){
				if(appinfoDao.loadAll()!=null){
					if(appinfoDao.loadAll().size()>0){
						isUpSpApp = false;	
						Log.i(TAG, "isUpSpApp = false1");
					}else{
						isUpSpApp = true;	
						Log.i(TAG, "isUpSpApp = true1");
					}
				}else{
					isUpSpApp = true;
					Log.i(TAG, "isUpSpApp = true2");
				}
			}else{
				isUpSpApp = true;
				Log.i(TAG, "isUpSpApp = true3");
			}
			
			// Same rule as the app-set path: with no stored rows, the saved MD5 is cleared so the
			// response is always applied.
			if(isUpSpApp){
				TencentSharePrefence.getInstance(context).putString(APPINFOMD5, "");
			}
			String appinfoMD5 = TencentSharePrefence.getInstance(context).getString(APPINFOMD5, "");
			if (!TextUtils.isEmpty(result) && !result.equals(appinfoMD5)) {
				TvLog.log(TAG, "!result.equals(appinfoMD5)" + " delete db", false);
				isUpdataView = true;
				TencentSharePrefence.getInstance(context).putString(APPINFOMD5, result);
				isUpdata = true;
				if(appinfoDao!=null){
					// Here the table is emptied as soon as the MD5 differs, before parsing. If the
					// array then fails to resolve, the method returns null, getAppInfoFromLocal
					// reads the now empty table, and only the raw resource can fill the result.
					appinfoDao.deleteAll();	//如果获取到新的数据清除数据库中的内容
				}
			}

				JSONArray jsonArray = AppInfoResolver.resolveAppInfoArray(responseContent);
				
				// isUpdata is true only when the MD5 check above passed, so an unchanged response
				// returns null.
				if (jsonArray != null && isUpdata == true ) {
					TvLog.log(TAG, "jsonArray != null && isUpdata"+"  DataBaseManager.getInstance().getDB() = "+DataBaseManager.getInstance().getDB(), false);
					try {
						if(DataBaseManager.getInstance().getDB() == null){
								DataBaseManager.getInstance().initialize(context);
						}else{
							DataBaseManager.getInstance().reCreateTableOfAppSetDao();
						}
						JSONObject appInfoJSONObject = null;
	
						mAppInfos = new ArrayList<AppInfo>();
						// With a null DAO the loop is skipped, so the method returns an empty list
						// rather than null. The task then inserts nothing because its DAO is null.
						if(appinfoDao!=null){
							for (int i = 0; i < jsonArray.length(); i++) {
								appInfoJSONObject = jsonArray.getJSONObject(i);
								TvLog.log(TAG, "AmAppInfos=" + mAppInfos, false);
	
								if(AppInfoResolver.appStoreVersion == AppStoreVersion.VERSION1.getValue() ||
										AppInfoResolver.appStoreVersion == AppStoreVersion.VERSION2.getValue()){
									AppInfo appInfo = AppInfoResolver
											.resolveAppInfoFromJsonObject(appInfoJSONObject);
									if (appInfo != null) {
										TvLog.log(TAG, "appInfo.getApkFileUrl()=" + appInfo.getApkFileUrl(), false);
										TvLog.log(TAG, "appInfo==" + appInfo.getAppName(), false);
										mAppInfos.add(appInfo);
									}else{
										TvLog.log(TAG, "resolveAppInfoFromJsonObject appInfo = null", false);
									}
	
								}
							}
						}
						//通过线程插入数据库
						new UpdataDataBaseAsyncTask(appinfoDao, mAppInfos).execute();
					} catch (SQLiteConstraintException e) {
						TvLog.log(TAG, "Primary key is not unique!", true);
						TvLog.log(TAG, responseContent, true);
						e.printStackTrace();
					} catch (JSONException e) {
						TvLog.log(TAG, "JSONException" + e, false);
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
    	return mAppInfos;
    }

    /**
     * 读取raw目录下缺省资源
     */
	public String loadDataFromResource(int id, Context context) {
		// Reads the whole raw resource in 1024-byte chunks and decodes it with the platform
		// default charset. Any exception during reading is printed and null is returned.
		// openRawResource is outside the try block, so an unknown id throws to the caller.
		Resources r = context.getResources();
		InputStream fis = r.openRawResource(id);
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[1024]; // buff用于存放循环读取的临时数据
		int rc = 0;
		String mData = null;
		try {
			// read returns -1 at the end of the stream, which ends the loop.
			while ((rc = fis.read(buff, 0, 1024)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			byte[] getserverdata = swapStream.toByteArray();
			mData = new String(getserverdata);
			swapStream.flush();
			swapStream.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();

		}

		return mData;
	}
		
	/**
	 * Each instance carries only one DAO and list pair, set by whichever constructor was used.
	 * doInBackground inserts only the pair whose fields are non-null.
	 */
	class UpdataDataBaseAsyncTask extends AsyncTask<Void, Void, Void>{
		private AppInfoDao appInfoDao;
		private List<AppInfo> mAppInfos;
		private AppSetDao appSetDao;
		private List<AppSet> mAppSetListTemp;
		
		public UpdataDataBaseAsyncTask(AppSetDao appSetDao, List<AppSet> mAppSetListTemp) {
			
			this.appSetDao = appSetDao;
			this.mAppSetListTemp = mAppSetListTemp;
		}
		
		public UpdataDataBaseAsyncTask(AppInfoDao appInfoDao, List<AppInfo> mAppInfos) {
			this.appInfoDao = appInfoDao;
			this.mAppInfos = mAppInfos;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(appSetDao!=null&&mAppSetListTemp!=null){
				appSetDao.insertInTx(mAppSetListTemp);
				Log.i(TAG, "appSetDao.insertInTx");
			}
			
			if(appInfoDao!=null){
				Log.i(TAG, "appInfoDao != null");
				if(mAppInfos!=null){
					Log.i(TAG, "if (mAppInfos != null)");
					appInfoDao.insertInTx(mAppInfos);
					Log.i(TAG, "appInfoDao.insertInTx");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		
	};
    /**
     * The order matters. The network update runs first and returns null when nothing changed.
     * Example: with a null response the list stays null, the database rows are loaded, and if
     * those are empty and isloadFromraw is true, the raw resource applistid is parsed.
     */
    public List<AppInfo> getAppInfo(String responseContent,Context context,Boolean isloadFromraw,int applistid){
    	TvLog.log(TAG, "getAppInfo",true );
		AppInfoDao appinfoDao = DataBaseManager.getInstance().getAppInfoDao();
		List<AppInfo> mAppInfos;
		//然后判断是否有网络数据更新的数据，mAppInfos可能为null；
		mAppInfos = updateLocalAppInfoDataBase(responseContent, appinfoDao,context);
		
		//再通过getAppInfoFromLocal判断如果mAppInfos有值，不进行数据库数据加载；
		mAppInfos = getAppInfoFromLocal(appinfoDao, mAppInfos, context, isloadFromraw, applistid);
		
		TvLog.log(TAG, "mAppInfos=" + mAppInfos, false);
		return mAppInfos;
    
    
    }
    
    /**
     * The resolvers' appStoreVersion is compared against these values. Only versions 1 and 2 let
     * entries be parsed.
     */
    public enum AppStoreVersion
    {
      VERSION1(1),VERSION2(2);
      
        int VersionIndex = 0;
        AppStoreVersion (int index) { VersionIndex = index; }
        public int getValue() {return VersionIndex;}
    }
    
    /**
     * Brand and device type fields are URL-encoded. A missing field is sent as the literal text
     * "null".
     */
    private String composeRequestURL() {
    	String sourceUrl = NetHelper.getURLByRequestType(HttpRequestType.Get_AppSet); 
    	Hashtable<String, String> deviceInfo = Util.getDeviceInfo();
    	
    	String brand = deviceInfo.get("Brand");
		String device_type = deviceInfo.get("Device_type");
		String sub_type = deviceInfo.get("Sub_device_type");
    	
		TvLog.log(TAG, "device_type=" + device_type + ", sub_type=" + sub_type, false);	

		if (brand != null) {
			brand = Uri.encode(brand);
		} else {
			brand = "null";
		}
		
		if (device_type != null)
		    device_type = Uri.encode(device_type);
		else
		    device_type = "null";
		if (sub_type != null)
		    sub_type = Uri.encode(sub_type);
		else
		    sub_type = "null";
		
		String cpu_freqM = "0";
		String scpu_freq  = deviceInfo.get("CPU_preq");
	    // The last three characters are dropped. Example: "1500000" becomes "1500". A value with
	    // three or fewer characters, or a missing one, is sent as "0".
	    if (scpu_freq != null && scpu_freq.length() > 3)
		  	cpu_freqM = scpu_freq.substring(0, scpu_freq.length() - 3);
		
		
		String ram_sizeM = "0";
		String sram_size = deviceInfo.get("RAM_Size");
		if(sram_size != null && sram_size.length() > 3){
		       ram_sizeM = sram_size.substring(0, sram_size.length() - 3);
		}
		
		String channelid = Integer.toString(Util.getChannelId());
		
	    // gpu is always sent as 0. sourceUrl must already end where query parameters can be
	    // appended, because no separator is added here.
	    String dstUrl = sourceUrl + "device_type=" + device_type + "&device_sub_type=" + sub_type + "&cpu="
			 + cpu_freqM + "&gpu=0&mem=" + ram_sizeM + "&brand=" + brand
			 + "&channel=" + channelid;    //请求参数
	    
	    TvLog.log(TAG, "dstUrl=" + dstUrl, true);
		return dstUrl;
    }

    /**
     * A fresh list is made on each call. updateLocalSet fills it only when the response MD5
     * changed, and an empty list then triggers the database fallback and, if needed, the
     * raw-resource fallback in getmAppSetFromLocal.
     */
    public List<AppSet> getSetInfo(String responseContent,Context context,Boolean isloadFromraw,int appsetid){
    	List<AppSet> mAppSetListTemp =  new ArrayList<AppSet>(); 
    	
    	//然后判断是否有网络数据更新的数据，有则加入mAppSetListTemp；
    	updateLocalSet(responseContent,mAppSetListTemp,context);
    	
    	//再通过getmAppSetFromLocal判断如果mAppSetListTemp有值，不进行数据库数据加载；
    	mAppSetListTemp = getmAppSetFromLocal( mAppSetListTemp,context,isloadFromraw,appsetid);
	
		TvLog.log(TAG, "mAppSetListTemp=" + mAppSetListTemp, false);	
	
		return mAppSetListTemp;
    }
}
