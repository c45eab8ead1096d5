/*
 * Static helpers shared by the game hall screens. They resolve a package's entry activity, check
 * that app data has loaded, choose the page background, start web and upgrade activities, classify
 * confirm keys and test a login requirement. Most of them read state held elsewhere, such as
 * AppManager, HallOPTUiUtil, the login helper and stored preferences, so their results depend on
 * what those hold at call time. The class also defines the preference keys, intent extras and
 * alpha values those screens use.
 */
package com.tencent.tvgamehall.hall.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppSet;
import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import java.io.Closeable;
import java.util.List;

public class GameHallUtil {

    public static final String SP_FIRST_START_GAME_HALL = "isfirststartgamehall";
    private static final String TAG = "GameHallUtil";
    public static final String KEY_AWARD_SCORE = "key_award_score";
    public static final String KEY_CUR_LEVEL = "key_cur_level";
    public static final String KEY_FROM_ACTIVITY = "fromActivity";
    public static final String KEY_SHOW_UPGRADE = "key_show_upgrade";
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static final long REPORT_TIME_INTERVAL = 1000 * 60 * 60 * 24;
    public static final String KEY_FOCUS_POS = "FOCUS_POS";
    // 登录结果广播的action
    public static final String LOGIN_RESULT_ACTION = "com.tencent.hall.login.result";
    public static final String KEY_CATEGORY_NAME = "key_category_name";
    public static final String KEY_PACKAGE_NAME = "key_pkg_name";

    /**
     * 关闭流的方法
     */
    public static void closeSilently(Closeable obj) {
        // Swallows every Throwable from close, so callers can use it in finally blocks without an
        // exception escaping.
        try {
            if (obj != null)
                obj.close();
        } catch (Throwable t) {
        }

    }

    /**
     * 断言测试
     */
    public static void Assert(boolean cond) {
        // Unlike the assert keyword, this check always runs, whether or not assertions are
        // enabled.
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Returns the class name of the activity to start for packageName. It prefers an activity
     * filtered for CATEGORY_INFO and falls back to CATEGORY_LAUNCHER, returning null when neither
     * query finds anything. When several activities match, the first one in the query result wins.
     */
    public static String getLaunchIntentForPackage(Context context, String packageName) {

        TvLog.log(TAG, "getLaunchIntentForPackage packageName:" + packageName,
                false);
        // 优先查询info类型的Activity
        Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
        intentToResolve.addCategory(Intent.CATEGORY_INFO);
        intentToResolve.setPackage(packageName);
        List<ResolveInfo> ris = context.getPackageManager()
                .queryIntentActivities(intentToResolve, 0);
        if (ris == null || ris.size() <= 0) {// 如果INFO类型的没找到，则查询launcher
            // 类型的Activity
            intentToResolve.removeCategory(Intent.CATEGORY_INFO);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(packageName);
            ris = context.getPackageManager().queryIntentActivities(
                    intentToResolve, 0);
        }
        if (ris == null || ris.size() <= 0) {// 如果info和launcher都没找到，返回null
            return null;
        }
        // 否则返回查找到的Activity
        return ris.get(0).activityInfo.name;
    }

    /**
     * 判断数据库中应用数据数目（总应用数，应用专区信息，推荐位置信息）是否大于0，大于0返回true，否则,返回false
     * 
     * @return
     */
    public static boolean isAppDataLoadSuccess() {
        // True only when all three are present: at least one app, one recommendation entry and one
        // app set. A null list counts as not loaded.
        boolean loadDataSuccess = false;
        int appCount = AppManager.getInstance().getAppCount();
        List<RecommendInfo> recommendInfoList = AppManager.getInstance()
                .getRecommendInfos();
        List<AppSet> appSetList = AppManager.getInstance().getAppSets();
        if (appSetList != null && appSetList.size() > 0
                && recommendInfoList != null && recommendInfoList.size() > 0
                && appCount > 0) {
            loadDataSuccess = true;

            TvLog.log(TAG, "isAppDataLoadSuccess true", false);
        } else {
            TvLog.log(TAG, "isAppDataLoadSuccess false", false);
        }
        return loadDataSuccess;
    }

    public static void setNetworkBackground(View backgroundView, Context ctx) {
        TvLog.log(TAG, "setNetworkBackground", false);
        if (backgroundView == null) {
            TvLog.log(TAG, "setNetworkBackground backgroundView==null", false);
            return;
        }

        // A background image supplied by HallOPTUiUtil takes priority. Otherwise the bundled
        // default drawable is used.
        if (HallOPTUiUtil.showBackground != null) {
            //设置运营位背景
            TvLog.log(TAG, "setNetworkBackground network background", false);
            Drawable d = new BitmapDrawable(ctx.getResources(), HallOPTUiUtil.showBackground);
            backgroundView.setBackgroundDrawable(d);
        } else {
            //运营位背景为空，使用默认背景
            TvLog.log(TAG, "setNetworkBackground default", false);
            backgroundView.setBackgroundResource(R.drawable.bg_gamemanager);
        }
    }

    /**
     * Alpha values for views: 40% opacity when disabled and full opacity when enabled.
     */
    public static final float DISABLED_ALPHA = 0.4f;
    public final static float ENABLED_ALPHA = 1.0f;

    public static void jumpToWebActivity(Context ctx, String url){
        // A null or empty url starts nothing. Otherwise the web view is opened by implicit action,
        // with the url passed as an extra.
        if(!TextUtils.isEmpty(url)){
            Intent i = new Intent("com.tencent.tvgamehall.hall.WebViewActivity");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("url", url);
            ctx.startActivity(i);
        }
    }

    /**
     * 升级
     * @param ctx
     */
    public static void startLevelUpgradeActivity(Context ctx) {
        // Shows the upgrade screen at most once per flag. It runs only for a logged-in user whose
        // KEY_SHOW_UPGRADE flag is set, and the flag is removed before the screen starts. Level
        // and score default to 0 if they were never stored.
        if (TvLoginFgHelper.getInstance().isLogined()) {
            boolean isShowUpgrade = (Boolean) SharedPreferencesUtil.getData(ctx, KEY_SHOW_UPGRADE, false);
            if (isShowUpgrade) {
                int level = (Integer) SharedPreferencesUtil.getData(ctx, KEY_CUR_LEVEL, 0);
                int score = (Integer) SharedPreferencesUtil.getData(ctx, KEY_AWARD_SCORE, 0);
                SharedPreferencesUtil.removeData(ctx, KEY_SHOW_UPGRADE);

                Intent i = new Intent("com.tencent.tvgamehall.upgrade");
                i.putExtra("curr_level", level);
                i.putExtra("award_score", score);
                ctx.startActivity(i);
            }
        }
    }

    /**
     * 判断当前按键是否确认键
     * @param keyCode
     * @return
     */
    public static boolean isEnterKeyCode(int keyCode){
        // D-pad center, Enter and gamepad buttons A and 3 count as confirm. Every other key
        // returns false.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_3:
                result = true;
                break;
        }
        return result;
    }

    /**
     * 判断app是否强制登录，如果强制登录，却未登录，则返回true
     * @param appinfo
     * @return
     */
    public static boolean isForceLoginHall(AppInfo appinfo) {
        // True only when the user is not logged in, appinfo is non-null and that app requires
        // login. A null appinfo gives false.
        return !TvLoginFgHelper.getInstance().isLogined() && appinfo != null && appinfo.isMustLoginHall();
    }

}
