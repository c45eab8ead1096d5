/*
 * Keeps the in-memory list of TKAppInfo tiles that the hall shows, built from the database.
 * AppInfo rows are filtered by the first AppSet's game-id list, marked installed and checked for
 * updates, and then recommend rows are merged in as image overrides or as extra tiles. The
 * singleton loads this list once on construction. It loads it again on the main looper whenever a
 * message of type 500 reports success and changed data, and then posts a message of type 2000
 * through MsgCenter. Callers read the tiles through getTKAppInfoList and single AppInfo fields by
 * name through fetchFieldValueByTvGameId, both of which use the lists that a reload replaces or
 * clears.
 */
package com.tencent.custom.selnolix;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.aidl.TKAppInfo;
import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppSet;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SelnolixAppManager
{
    private static final String TAG = "SelnolixAppManager";
    private Context mCtx = null;
    /**
     * Raw AppInfo rows from the last load; loadTKAppInfos replaces this reference with the query
     * result, so it can become null, which getAppInfo and fetchFieldValueByTvGameId check for.
     */
    private List<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
    /**
     * Ordered tiles handed out by getTKAppInfoList; this list is never reassigned, only cleared
     * and refilled in place, so anyone holding the returned reference sees each reload's contents.
     */
    private List<TKAppInfo> mTKAppInfos = new ArrayList<TKAppInfo>();
    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile SelnolixAppManager instance = null;
    /**
     * Bound to the application's main looper, so reloads triggered from the message callback run
     * on the main thread.
     */
    private Handler mHandler = new Handler(HallApplication.getApplication().getMainLooper());
    private SelnolixAppManager(Context ctx)
    {
        mCtx = ctx;
        // mMsgListener is a field initializer, so it is already set here even though it is
        // declared further down; the listener is registered before the first load runs.
        MsgCenter.getInstance().addListener((short) 500,
                TAG, mMsgListener);
        
     // 从数据库中读取数据
        loadAppDataInDB();
    }

    public static SelnolixAppManager getInstance()
    {
        TvLog.log(TAG, "createInstance instan=" + instance, true);
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two managers.
        if (instance == null)
        {
            synchronized (SelnolixAppManager.class)
            {
                if (instance == null)
                {
                    // Always built with the application context, whatever thread or component
                    // first asks.
                    instance = new SelnolixAppManager(HallApplication.getApplication());
                }
            }
        }
        return instance;
    }
    
    /**
     * Linear search returning the first row whose tv game id matches, or null (logged) when there
     * is none or the list itself is null.
     */
    private AppInfo getAppInfo(int tvgameId){
        AppInfo app = null;
        if (mAppInfoList != null)
        {
            for (AppInfo appInfo : mAppInfoList)
            {
                if (tvgameId == appInfo.getTvGameId())
                {
                    app = appInfo;
                    break;
                }
            }
        }else{
            TvLog.log(TAG, "mAppInfoList == null", true);
        }
        
        if(app == null){
            TvLog.log(TAG, "app == null:" + tvgameId, true);
        }
        return app;
    }
    /**
     * Same first-match search over the tiles; it also serves as the duplicate check in
     * loadTKAppInfos and the existence check for GAME recommendations, so it only sees tiles added
     * so far.
     */
    private TKAppInfo getTKAppInfo(int tvgameId){
        TKAppInfo tkapp = null;
        if (mTKAppInfos != null) {
            for (TKAppInfo appInfo : mTKAppInfos) {
                if (tvgameId == appInfo.getTvGameId()) {
                    tkapp = appInfo;
                    break;
                }
            }
        }
        return tkapp;
    }
    
    /**
     * Returns null when the recommend query returns null, otherwise a possibly empty list in query
     * order. A row is dropped when it is null, has posIndex 0 or below, or has no image URL, and a
     * GAME row is also dropped when no tile has its elementId, which is why this must run after
     * loadTKAppInfos.
     */
    private List<SelnolixRecommendInfo> filterRecommendList() {
        List<SelnolixRecommendInfo> validRecmdList = null;

        List<SelnolixRecommendInfo> recmdList = DbManager.getInstance().queryAll(
                SelnolixRecommendInfo.class);
        if (recmdList == null) {
            TvLog.log(TAG, "insertRecommendInfoToTKAppInfos, The recmdList is null",
                    false);
        } else {
            validRecmdList = new ArrayList<SelnolixRecommendInfo>();
            for (SelnolixRecommendInfo recommendInfo : recmdList) {
                if (recommendInfo == null
                        || recommendInfo.posIndex <= 0
                        || recommendInfo.imgUrl == null
                        || recommendInfo.imgUrl.length() <= 0) {
                    continue;
                }
                if (recommendInfo.elementType == SelnolixRecommendInfo.ElementType.GAME
                        && getTKAppInfo(recommendInfo.elementId) == null) {
                    continue;
                }
                TvLog.log(TAG, "filterRecommendList item=" + recommendInfo.toString(),
                        false);
                validRecmdList.add(recommendInfo);
            }
        }
        return validRecmdList;
    }
    
    /**
     * GAME rows only replace the image of the matching existing tile; every other element type
     * becomes a new tile inserted at posIndex - 1, so posIndex is 1-based.
     */
    private void insertRecommendInfoToTKAppInfos() {
      List<SelnolixRecommendInfo> recmdList = filterRecommendList();

      if (recmdList == null || recmdList.size() == 0) {
          TvLog.log(TAG, "insertRecommendInfoToTKAppInfos, The recmdList is null",
                  false);
      } else {
          for (SelnolixRecommendInfo recommendInfo : recmdList) {
              if (recommendInfo.elementType == SelnolixRecommendInfo.ElementType.GAME) {
                  TKAppInfo tkAppInfo = getTKAppInfo(recommendInfo.elementId);
                  if (tkAppInfo != null) {
                      tkAppInfo.setImgUrl(recommendInfo.imgUrl);
                  }
              } else {
                  // An insert index equal to the size appends: with 3 tiles, posIndex 4 goes to
                  // index 3, while posIndex 5 gives 4 > 3 and is skipped. Inserts apply in row
                  // order, so each shifts the tiles after it, including earlier inserts.
                  if (recommendInfo.posIndex - 1 > mTKAppInfos.size()) {
                      TvLog.log(TAG, "insertRecommendInfoToTKAppInfos, posIndex out of range: "
                              + recommendInfo.posIndex, false);
                      continue;
                  }
                  TKAppInfo tkAppInfo = new TKAppInfo(recommendInfo.elementType,
                          recommendInfo.imgUrl, recommendInfo.action,
                          recommendInfo.params);
                  mTKAppInfos.add(recommendInfo.posIndex - 1, tkAppInfo);
              }
          }
      }
  }

    /**
     * Installed 5 with minimum 6 forces an update; installed 7 with minimum 6 and latest 9 offers
     * an optional one; installed 9 or above gives None. The ordinal of the result is later passed
     * into the TKAppInfo.
     */
    private void checkAppNeedUpdate(AppInfo app){
        if (AppHelper.getVersionCode(mCtx, app.getPackageName()) < app.getMinVersion()){
            // 强制更新
            app.mUpdateType = AppInfo.UpdateType.ForceUpdate;
        }else if (AppHelper.getVersionCode(mCtx, app.getPackageName()) < app.getVersionCode()){
            // 可选更新
            app.mUpdateType = AppInfo.UpdateType.OptionalUpdate;
        }else{
            app.mUpdateType = AppInfo.UpdateType.None;
        }
    }
    
    /**
     * A null id list matches nothing, so no AppInfo becomes a tile.
     */
    private boolean findInTvGameIdList(List<Integer> tvGameIdList, int tvGameId) {
        boolean findedIt = false;

        if (tvGameIdList != null) {
            for (int id : tvGameIdList) {
                if (id == tvGameId) {
                    findedIt = true;
                    break;
                }
            }
        }

        return findedIt;
    }
    
    private void loadTKAppInfos() {
        mAppInfoList = DbManager.getInstance(HallApplication.getApplication()).queryAll(
                AppInfo.class);
        List<AppSet> setList = DbManager.getInstance().queryAll(AppSet.class);

        if (mAppInfoList == null || setList == null) {
            TvLog.log(TAG, "loadTKAppInfos, The data is null setList=" + setList, false);
        } else {
            TvLog.log(TAG, "loadTKAppInfos, The tempAppInfos length is " + mAppInfoList.size(),
                    false);

            AppInfo tempInfo;

            // Clearing happens only when both queries returned data, so a failed query keeps the
            // previous tiles; on success it also drops the previous load's recommend tiles, which
            // insertRecommendInfoToTKAppInfos adds again.
            mTKAppInfos.clear();

            // Only the first AppSet row's id list decides which apps become tiles; tile order
            // follows the AppInfo query order, not this list.
            List<Integer> tvGameIdList = setList.get(0).getTvGameIdList();
            for (int i = 0; i < mAppInfoList.size(); i++) {
                tempInfo = mAppInfoList.get(i);
                // Installed state is refreshed through AppHelper on every load and written onto
                // the AppInfo; the update check runs only for installed apps, so an uninstalled
                // app keeps whatever mUpdateType it already had.
                tempInfo.isInstalled = AppHelper.isPackageInstalledByPackageName(mCtx,
                        tempInfo.getPackageName());
                if (tempInfo.isInstalled) {
                    checkAppNeedUpdate(tempInfo);
                }
                boolean find = findInTvGameIdList(tvGameIdList, tempInfo.getTvGameId());
                // The getTKAppInfo test keeps one tile per tv game id when AppInfo holds
                // duplicates.
                if (find && getTKAppInfo(tempInfo.getTvGameId()) == null ) {
                    // The tile gets the download URL with every occurrence of 200000031 replaced
                    // by 200000033, while the AppInfo keeps its own URL unchanged.
                    String url = tempInfo.getApkFileUrl().replace(
                            String.valueOf(200000031),
                            "200000033");
                    mTKAppInfos.add(new TKAppInfo(tempInfo.getTvGameId(), tempInfo.getPackageName(),
                            tempInfo.getAppName(), tempInfo.getIconImgUrl(), tempInfo
                                    .getHomepageImgUrl(), tempInfo.getPostCount(), tempInfo
                                    .getPostImgUrl(), tempInfo.getApkFileSize(), url, tempInfo
                                    .getDownloadCount(), tempInfo.getStarLevel(), tempInfo.getDesc(),
                            tempInfo.getDeveloper(), tempInfo.getMaintenanceTips(),
                            tempInfo.mUpdateType.ordinal(), tempInfo.getControllerType()
                                    .byteValue(), tempInfo.isInstalled, tempInfo
                                    .getIsDrawTouchPoint().booleanValue()));
                }
            }
        }
    }
    
    /**
     * The order matters because the recommend merge looks up tiles built by loadTKAppInfos; the
     * constructor's load and each callback reload share this instance lock.
     */
    private synchronized void loadAppDataInDB()
    {
        TvLog.log(TAG, "loadAppDataInDB", false);
        loadTKAppInfos();
        insertRecommendInfoToTKAppInfos();
        TvLog.log(TAG, "loadAppDataInDB applist.size=" + mTKAppInfos.size(), false);
    }
    
    private IGameHallServiceMsgCallbackListener.Stub mMsgListener = new IGameHallServiceMsgCallbackListener.Stub()
    {
        @Override
        public void onGetMsg(int connectionId, int msgType, byte encodeType, byte[] msg, int sequenceID, long systemtime) throws RemoteException
        {
            // Only type 500, the type registered in the constructor, is handled.
            if (msgType == 500)
            {
                boolean result; 
                boolean dataChanged; 
                // A null payload counts as failed, so nothing reloads; otherwise byte 0 equal to 1
                // means success and byte 1 equal to 2 means unchanged. For example {1, 0} reloads,
                // while {1, 2} and {0, 0} do not.
                if (msg == null) {
                    result = false;
                    dataChanged = true;
                } else {
                    result = msg[0] == 1;
                    dataChanged = msg[1] != 2;
                }
                TvLog.log(TAG, "onGetMsg result=" + result + " dataChanged=" + dataChanged, false);
                final boolean success = result;
                final boolean finalDataChanged = dataChanged;
                // The decision is made on the calling thread, but the reload is posted to the main
                // looper, so onGetMsg returns without touching the database.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(success && finalDataChanged){
                            loadAppDataInDB();
                            // Sent only after the reload on this thread has rebuilt both lists.
                            MsgCenter.getInstance().handleMessage(0, (short) 2000, (byte)0, null, 0, 0);
                        }
                    }
                });
            }
        }
    };

    /**
     * Only logs; the data was already loaded when getInstance built the manager.
     */
    public void initialize()
    {
        TvLog.log(TAG, "initialize", false);
    }

    /**
     * Returns the internal list itself, not a copy, so its contents change in place on each
     * reload.
     */
    public List<TKAppInfo> getTKAppInfoList()
    {

        TvLog.log(TAG, "getTKAppInfoList applist.size=" + mTKAppInfos.size(), false);

        return mTKAppInfos;
    }
    
    /**
     * Reads a field declared directly on the AppInfo's runtime class and returns it as text.
     * String and the int, float, long, boolean, byte and short types, boxed or primitive, are
     * converted with String.valueOf; any other type yields null. An unknown field name or game id
     * ends in the catch and also yields null. For example, an int field holding 3 returns "3".
     */
    public String fetchFieldValueByTvGameId(int tvGameId, String fieldName){
        String value = null;
        if(mAppInfoList == null){
            return value;
        }
        TvLog.log(TAG, "fetchFieldValueByTvGameId tvGameId=" + tvGameId + " fieldName=" + fieldName, false);
        AppInfo app = getAppInfo(tvGameId);
        try
        {
            Field f = app.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            // For primitive fields Field.get returns the boxed wrapper, which is why each
            // primitive name can share its wrapper's cast below.
            Object obj = f.get(app);
            String strTypeName = f.getType().getName();
            TvLog.log(TAG, "fetchFieldValueByTvGameId type=" + strTypeName + " value=" + obj, false);
            // 如果属性是基本类型或者String类型
            if ("java.lang.String".equals(strTypeName)) {
                return (String) obj;
            } else if ("java.lang.Integer".equals(strTypeName)
                    || "int".equals(strTypeName)) {
                Integer s = (Integer) obj;
                return String.valueOf(s);
            } else if ("java.lang.Float".equals(strTypeName)
                    || "float".equals(strTypeName)) {
                Float s = (Float) obj;
                return String.valueOf(s);
            } else if ("java.lang.Long".equals(strTypeName)
                    || "long".equals(strTypeName)) {
                Long s = (Long) obj;
                return String.valueOf(s);
            } else if ("java.lang.Boolean".equals(strTypeName)
                    || "boolean".equals(strTypeName)) {
                Boolean s = (Boolean) obj;
                return String.valueOf(s);
            } else if ("java.lang.Byte".equals(strTypeName)
                    || "byte".equals(strTypeName)) {
                Byte s = (Byte) obj;
                return String.valueOf(s);
            } else if ("java.lang.Short".equals(strTypeName)
                    || "short".equals(strTypeName)) {
                Short s = (Short) obj;
                return String.valueOf(s);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }
}
