/*
 * Singleton cache of the user's experience info and task list from the hall user-info endpoint.
 * forceRequestData posts a runnable to the main thread that builds the URL and issues one GET at a
 * time. mHttpListener parses the reply into mExpInfo and mTaskInfoList, then notifies every
 * UserInfoObserver. The getters return cached data or, when it is missing, start a fetch and
 * return null, so callers get the result later through the observer. mLock guards the loading flag
 * and observer set, while the getters and clearData synchronize on the instance.
 */
package com.tencent.tvgamehall.userinfo;

import android.text.TextUtils;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;
import com.tencent.tvgamehall.loaddata.RequestItilReport;
import com.tencent.tvgamehall.login.LoginUtil;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private static final String TAG = UserInfo.class.getSimpleName();


    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static UserInfo sInstance = null;
    private UserExpInfo mExpInfo;
    private ArrayList<UserTaskInfo> mTaskInfoList = new ArrayList<UserTaskInfo>();
    /**
     * Set only when executeGet reports the request started and cleared when a reply arrives; while
     * set, further requests are dropped, and a refused request leaves it false so the next call
     * tries again.
     */
    private boolean mLoadingData;
    private Object mLock = new Object();
    private HashSet<UserInfoObserver> mObservers = new HashSet<UserInfoObserver>();

    /**
     * One shared runnable, so removeCallbacks in forceRequestData can drop a pending post and
     * rapid calls collapse into a single request.
     */
    private Runnable mRequestDataRunnable = new Runnable() {
        @Override
        public void run() {
            String url = compositeUrl();
            requestUserInfo(url);
        }
    };

    private UserInfo() {

    }

    public static UserInfo getInstance(){
        if (sInstance == null){
            synchronized (UserInfo.class){
                if (sInstance == null){
                    sInstance = new UserInfo();
                }
            }
        }
        return sInstance;
    }


    private String compositeUrl(){
        String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_HallUserInfo);
        TvLoginFgHelper helper = TvLoginFgHelper.getInstance();
        //若已经登录
        if (helper.isLogined()) {
            String useraccount = helper.getUserAccount();
            String skey = helper.getSKey();
            int loginedType = helper.getLoginType();
            int account_type = LoginUtil.convertToServerAccountType(loginedType);

            StringBuilder sb = new StringBuilder();
            int Channel = Util.getChannelId();

            sb.append("Channel=").append(String.valueOf(Channel)).append("&account=").append(useraccount)
                    .append("&skey=").append(skey).append("&account_type=").append(String.valueOf(account_type));
            url += sb.toString();
        }
        return url;
    }

    private void requestUserInfo(String url) {
        synchronized (mLock){
            TvLog.log(TAG, "requestUserInfo mLoadingData="+mLoadingData, false);
            if (!mLoadingData){
                // 日志中不输出 skey
                TvLog.log(TAG, "requestUserInfo url="+(url == null ? null : url.replaceAll("skey=[^&]*", "skey=***")), false);
                TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
                mLoadingData = httpClient.executeGet(mHttpListener, url, "http://www.qq.com");
            }
        }
    }

    private TvGameHallHttpClient.OnResponseListener mHttpListener = new TvGameHallHttpClient.OnResponseListener(){

        @Override
        public void onResponse(String responseContent) {
            synchronized (mLock){
                // Cleared before parsing so any reply, good or bad, lets the next request go out.
                mLoadingData = false;
            }

            if (!TextUtils.isEmpty(responseContent)){
                try {
                    JSONObject jsonObj = new JSONObject(responseContent);
                    if (TvLoginFgHelper.getInstance().isLogined()) {
                        // Login is checked when the reply arrives; if "userinfo" is absent
                        // getJSONObject throws, the failure is reported and the task list below is
                        // left untouched.
                        JSONObject jsonUserInfo = jsonObj.getJSONObject(UserExpInfo.KEY_USERINFO);
                        mExpInfo = UserExpInfo.Resolver.resolve(jsonUserInfo);
                        TvLog.log(TAG, "mHttpListener mExpInfo=" + mExpInfo.toString(), false);
                    }
                    else {
                        // 没登录的时候，清除个人信息
                        mExpInfo = null;
                    }

                    // A missing "taskinfo" also throws, and clear runs only after the array is
                    // found, so a failed reply keeps the previous tasks; entries that fail to
                    // resolve are skipped.
                    JSONArray jsonTaskArray = jsonObj.getJSONArray(UserTaskInfo.KEY_TASKINFO);
                    if (jsonTaskArray != null){
                        mTaskInfoList.clear();
                        int len = jsonTaskArray.length();
                        for (int i = 0; i < len; i++){
                            JSONObject jsonTask = jsonTaskArray.getJSONObject(i);
                            UserTaskInfo task = UserTaskInfo.Resolver.resolve(jsonTask);
                            if (task != null) {
                                mTaskInfoList.add(task);
                                TvLog.log(TAG, "mHttpListener task=" + task.toString(), false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    TvLog.logErr(TAG, "mHttpListener TVHALL_CLIENT_GETUSERINFO_REQFAIL", false);
                    RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_GETUSERINFO_REQFAIL);
                }
            }
            else{
                TvLog.logErr(TAG, "mHttpListener TVHALL_CLIENT_GETUSERINFO_REQDELAY", false);
                RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_GETUSERINFO_REQDELAY);
            }

            // Observers are called after every reply, including empty and failed ones, with
            // whatever is cached.
            notifyDataChanged();
        }
    };


    /**
     * Runs under mLock and passes the live list, not a copy; since the lock is reentrant, a
     * callback that adds or removes an observer would change the set mid-iteration and make the
     * iterator throw.
     */
    private void notifyDataChanged(){
        synchronized (mLock){
            Iterator<UserInfoObserver> iter = mObservers.iterator();
            while (iter.hasNext()){
                UserInfoObserver o = iter.next();
                if (o != null){
                    o.onUserInfoUpdated(mExpInfo, mTaskInfoList);
                }
            }
        }
    }

    public void addUserInfoObserver(UserInfoObserver observer){
        synchronized (mLock){
            mObservers.add(observer);
        }
    }

    public void removeUserInfoObserver(UserInfoObserver observer){
        synchronized (mLock){
            mObservers.remove(observer);
        }
    }

    public synchronized void forceRequestData(){
        MainThreadHandler.getInstance().removeCallbacks(mRequestDataRunnable);
        MainThreadHandler.getInstance().post(mRequestDataRunnable);
    }

    /*
    返回null的时候，说明没有登录或数据尚未获取
     */
    public synchronized UserExpInfo getExpInfo(){
        // Null covers two cases: logged out (no fetch) and logged in with nothing cached yet (a
        // fetch is posted and the data arrives through observers).
        UserExpInfo ret = null;
        if (mExpInfo == null) {
            if (TvLoginFgHelper.getInstance().isLogined()){
                forceRequestData();
            }
        }
        else{
            ret = mExpInfo;
        }
        return ret;
    }

    /*
    返回null的时候，说明任务数据尚未获取
     */
    public synchronized ArrayList<UserTaskInfo> getTaskInfo(){
        // An empty list counts as not loaded, so when the server has no tasks every call posts
        // another fetch; otherwise the live cached list is returned.
        ArrayList<UserTaskInfo> ret = null;
        if (mTaskInfoList == null || mTaskInfoList.size() == 0) {
            forceRequestData();
        }
        else{
            ret = mTaskInfoList;
        }
        return ret;
    }

    public synchronized void clearData(){
        // Does not notify observers or reset the loading flag.
        mExpInfo = null;
        mTaskInfoList.clear();
    }


    /**
     * expInfo is null when the user was logged out at reply time or nothing has been cached;
     * taskInfoList is the cache itself.
     */
    public interface UserInfoObserver{
        void onUserInfoUpdated(
                UserExpInfo expInfo,
                ArrayList<UserTaskInfo> taskInfoList);
    }
}
