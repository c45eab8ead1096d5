/*
 * Runs the personal task screen inside the activity's root view: it inflates the layout, fills the
 * user header from the login helper and experience info, shows one focusable item per task, and
 * fetches an advert. Task data is copied from the UserInfo singleton, decorated, sorted by status
 * and bound to reused or newly added child views. Every click handler first checks login and opens
 * the login screen when logged out. The advert request is sent only after initUI, so the advert
 * views exist when its response is posted to the UI thread. Task clicks either launch the task's
 * game or claim its points, and a toast shows the points on success.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.data.AppInfo;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.http.TvGameHallHttpClient.OnResponseListener;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.login.LoginActivity;
import com.tencent.tvgamehall.hall.ui.optpages.topicapp.TopicAppActivity;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.widget.CustomOrderLinearLayout;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.GameItemClickHelper;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.report.TvHallReportFgHelper;
import com.tencent.tvgamehall.userinfo.UserExpInfo;
import com.tencent.tvgamehall.userinfo.UserInfo;
import com.tencent.tvgamehall.userinfo.UserTaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class PerTaskUI{
    private static final String TAG = PerTaskUI.class.getSimpleName();
    /**
     * Parsed advert from the server; the click listener uses type to pick toAction, toGame or
     * toGameSet, and any other type does nothing on click.
     */
    private class AdvertInfo{
        public final static int OPT_ACT = 5; //  运营活动
        public final static int GAME = 3; // 游戏
        public final static int GAME_SET = 4; // 游戏集合
        int type;
        String imgUrl;
        String action;
        String params;
        private AdvertInfo(int type, String imgUrl, String action, String params){
            this.type = type;
            this.imgUrl = imgUrl;
            this.action = action;
            this.params = params;
        }
    }
    private PerTaskActivity mActivity;
    private View mRootView;
    private View mPointsRuleLayout;
    private View mCrashRecordLayout;
    private View mAdvertLayout;
    private ImageView mAdvertImgView;
    private View mUserInfoLayout;
    private ImageView mUserHeadView;
    private TextView mUserNickView;
    private UserLevelView mUserLevelView;
    private TextView mUserPointsView;
    private View mTaskScroolView;
    private CustomOrderLinearLayout mTasksLayout;

    private String mSource;

    /**
     * Receives the head image when it is not cached and loads later; a failed load leaves the
     * current image in place.
     */
    private OnGetBitmapListener mHeadListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
            TvLog.log(TAG, "onGetThumbnail isSuccess=" + isSuccess, false);
            if (isSuccess && bmp != null && mUserHeadView != null) {
                mUserHeadView.setImageBitmap(bmp);
            }
        }
    };

    /**
     * Called later for an uncached advert image, and also directly by setAdvertImage with a cached
     * bitmap, so both paths share one display step.
     */
    private OnGetBitmapListener mAdvertListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
            if (isSuccess && bmp != null && mAdvertImgView != null) {
                mAdvertImgView.setImageBitmap(bmp);
            }
        }
    };

    /**
     * Shared by every task item; bringing the scroll view to the front changes its drawing order
     * so the focused item draws above sibling panels, and the selected state follows focus, so it
     * is cleared again on focus loss.
     */
    private OnFocusChangeListener mTaskItemFocusChangeListener = new OnFocusChangeListener(){

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                mTaskScroolView.bringToFront();
                mTasksLayout.setCurrentSelectedView(v);
            }
            v.setSelected(hasFocus);
        }
    };

    public PerTaskUI(PerTaskActivity activity, View rootView){
        mActivity = activity;
        mRootView = rootView;
        Intent i = mActivity.getIntent();
        // Null when the extra is absent; the user-info click compares it to decide whether to
        // finish or start the center screen.
        mSource = i.getStringExtra("source");
        initUI();

        // Only the channel id is added to the query; the parsed reply lands in mHttpListener,
        // which was set up by the field initializers before this constructor body ran.
        String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_TaskAdvert);
        url = url + "?Channel=" + Util.getChannelId();
        TvGameHallHttpClient.getInstance().executeGet(mHttpListener, url,
                "http://www.qq.com");
    }

    public void onActivityResume(){

    }

    public void onActivityPause(){

    }

    public void onActivityDestroy(){
    }

    private void initUI(){
        // Attaching to the root is what lets the following findViewById calls on mRootView find
        // the inflated views.
        mActivity.getLayoutInflater().inflate(R.layout.pertask_task_layout, (ViewGroup)mRootView, true);
        mUserInfoLayout = mRootView.findViewById(R.id.pertask_user_info);
        mUserHeadView = (ImageView) mUserInfoLayout.findViewById(R.id.pertask_head_img);
        mUserNickView = (TextView) mUserInfoLayout.findViewById(R.id.pertask_user_nick);
        mUserLevelView = (UserLevelView) mUserInfoLayout.findViewById(R.id.user_level);
        mUserPointsView = (TextView) mUserInfoLayout.findViewById(R.id.pertask_user_points);

        mAdvertLayout = mRootView.findViewById(R.id.pertask_advert);
        mAdvertImgView = (ImageView) mRootView.findViewById(R.id.pertask_advert_img);

        mCrashRecordLayout = mRootView.findViewById(R.id.pertask_crash_record);
        mPointsRuleLayout = mRootView.findViewById(R.id.pertask_points_rule);

        mTaskScroolView = mRootView.findViewById(R.id.pertask_item_scroll_view);

        mTasksLayout = (CustomOrderLinearLayout) mRootView.findViewById(R.id.pertask_item_container);

        // The views must be looked up first, because these calls write into them.
        setUserInfo();
        UserExpInfo expInfo = UserInfo.getInstance().getExpInfo();
        setUserExpInfo(expInfo);
        refreshTaskItems();

        // Logged-in users start on the first task, but nothing is focused when there are no tasks;
        // logged-out users start on the user panel, whose click opens login.
        if(TvLoginFgHelper.getInstance().isLogined()) {
            if(mTasksLayout.getChildCount() > 0) {
                mTasksLayout.getChildAt(0).requestFocus();
            }
        } else {
            mUserInfoLayout.requestFocus();
        }

        setOnKeyListener();
        setClickListener();
    }

    /**
     * All four panels share one listener that switches on the view id.
     */
    private void setClickListener(){
        mUserInfoLayout.setOnClickListener(mNormalItemClickListener);
        mAdvertLayout.setOnClickListener(mNormalItemClickListener);
        mCrashRecordLayout.setOnClickListener(mNormalItemClickListener);
        mPointsRuleLayout.setOnClickListener(mNormalItemClickListener);
    }

    private void setOnKeyListener(){
        mUserInfoLayout.setOnKeyListener(mOnKeyEventListener);
        mAdvertLayout.setOnKeyListener(mOnKeyEventListener);
        mCrashRecordLayout.setOnKeyListener(mOnKeyEventListener);
        mPointsRuleLayout.setOnKeyListener(mOnKeyEventListener);
    }

    /**
     * Consumes D-pad moves that would leave the panel area at its outer edges, for example LEFT
     * and UP on the user panel; returning true swallows both the down and up events of those keys.
     */
    private OnKeyListener mOnKeyEventListener = new OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
            if(view == mUserInfoLayout){
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    return true;
                }
            }else if (view == mPointsRuleLayout) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    return true;
                }
            }else if (view == mCrashRecordLayout) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    return true;
                }
            }else if (view == mAdvertLayout) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return true;
                }
            }
            return false;
        }
    };

    private OnClickListener mNormalItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any panel click while logged out goes to the login screen instead.
            if (!TvLoginFgHelper.getInstance().isLogined()) {
                startLoginActivity();
            } else {
                int id = view.getId();
                switch (id) {
                case R.id.pertask_user_info:
                    // When this screen was opened from the center screen, finishing returns there
                    // instead of stacking a second copy.
                    if ("PerCenterActivity".equals(mSource)) {
                        mActivity.finish();
                    } else {
                        Intent i = new Intent(mActivity, PerCenterActivity.class);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        mActivity.startActivity(i);
                    }
                    break;
                case R.id.pertask_crash_record:
                    GameHallUtil.jumpToWebActivity(mActivity, NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_AwardRecord));
                    break;
                case R.id.pertask_points_rule:
                    GameHallUtil.jumpToWebActivity(mActivity, NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_PointsRule));
                    break;
                case R.id.pertask_advert:
                    // The tag is set only once the advert response has been parsed, so a click
                    // before then does nothing.
                    Object tag  = view.getTag();
                    TvLog.log(TAG, "mNormalItemClickListener tag=" + tag, false);
                    if(tag != null && tag instanceof AdvertInfo){
                        AdvertInfo info = (AdvertInfo)tag;
                        TvLog.log(TAG, "mNormalItemClickListener info.type=" + info.type, false);
                        if(info.type == AdvertInfo.OPT_ACT){
                            toAction(info);
                        }else if(info.type == AdvertInfo.GAME){
                            toGame(info);
                        }else if(info.type == AdvertInfo.GAME_SET){
                            toGameSet(info);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    private OnResponseListener mHttpListener = new OnResponseListener() {
        @Override
        public void onResponse(String string) {
            TvLog.log(TAG, "mHttpListener onResponse s=" + string, false);
            // An empty reply leaves the advert panel without a tag or image.
            if (TextUtils.isEmpty(string)) {
                TvLog.logErr(TAG, "onResponse s=null", false);
            } else {

                try {
                    JSONObject js = new JSONObject(string);
                    // A reply without this object throws JSONException, which is caught below, and
                    // the advert stays unset.
                    JSONObject mallJs = js.getJSONObject("task_advert");
                    // Missing fields fall back to the operation-activity type and empty strings.
                    int type = mallJs.optInt("elementType", 5);
                    String imgUrl = mallJs.optString("imgUrl", "");
                    String action = mallJs.optString("action", "");
                    String params = mallJs.optString("params", "");
                    final AdvertInfo info = new AdvertInfo(type, imgUrl, action, params);
                    // The views are only touched on the UI thread; the tag set here is what the
                    // advert click reads.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdvertLayout.setTag(info);
                            setAdvertImage(info.imgUrl);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Public so the caller can refresh the header again, for example after the login state
     * changes.
     */
    public void setUserInfo() {
        TvLoginFgHelper loginHelper = TvLoginFgHelper.getInstance();
        if (loginHelper.isLogined()) {
            setUserIcon(loginHelper.getImgUrl());
            mUserNickView.setText(loginHelper.getNick());
        } else {
            mUserHeadView.setImageResource(R.drawable.user_default_head);
            mUserNickView.setText("请登录");
        }
    }

    /**
     * With no info the level view is made INVISIBLE, so it keeps its layout space, and the points
     * read "0".
     */
    public void setUserExpInfo(UserExpInfo expInfo) {
        if (expInfo != null) {
            mUserLevelView.setLevel(expInfo.level);
            mUserLevelView.setVisibility(View.VISIBLE);
            mUserPointsView.setText(String.valueOf(expInfo.points));
        } else {
            mUserLevelView.setVisibility(View.INVISIBLE);
            mUserLevelView.setLevel(0);
            mUserPointsView.setText("0");
        }
    }

    /**
     * A cached bitmap is shown at once; otherwise mHeadListener shows it when loaded. An empty URL
     * leaves the current image.
     */
    private void setUserIcon(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            Bitmap bmp = ThumbnailManager.getThumbnail(imgUrl, mHeadListener);
            if (bmp != null) {
                mUserHeadView.setImageBitmap(bmp);
            }
        }
    }
    private void setAdvertImage(String imgUrl) {
        // Transaction id 0 marks the direct call with a cached bitmap; an uncached image arrives
        // through the same listener later.
        Bitmap bmp = ThumbnailManager.getThumbnail(imgUrl, mAdvertListener);
        if(bmp != null){
            mAdvertListener.onGetThumbnail(0, true, imgUrl, bmp);
        }
    }

    private PerTaskTaskItem createTaskItem(){
        // Inflated without a parent, so addNewTaskItem supplies the layout params.
        PerTaskTaskItem child = (PerTaskTaskItem)mActivity.getLayoutInflater().inflate(R.layout.pertask_task_item, null, false);
        child.setFocusable(true);
        child.setFocusableInTouchMode(true);
        child.setOnClickListener(mTaskItemClickListener);
        child.setOnFocusChangeListener(mTaskItemFocusChangeListener);
        child.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); //子 View 直接获取焦点
        return child;
    }

    private void addNewTaskItem(){
        Resources res = mActivity.getResources();
        // Each item grows by twice the border size so a selection border fits around it. The
        // spacing shrinks by the same amount, so the gap between item bodies stays the configured
        // space: with a 4px border, 8 is added to width and height, and the margin is space minus
        // 8, giving 4 + (space - 8) + 4 = space.
        int selectedBorderWidth = res.getDimensionPixelSize(R.dimen.category_grid_item_select_border_size) * 2;
        int itemWidth = res.getDimensionPixelSize(R.dimen.pertask_task_item_width) + selectedBorderWidth;
        int itemHeight = res.getDimensionPixelSize(R.dimen.pertask_task_item_height) + selectedBorderWidth;
        int space = res.getDimensionPixelSize(R.dimen.percenter_item_space) - selectedBorderWidth;
        PerTaskTaskItem view = createTaskItem();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        // Only the first item gets a left margin, set so its body, not its border, lines up with
        // the user panel's left margin.
        if(mTasksLayout.getChildCount() == 0){
            lp.leftMargin = res.getDimensionPixelSize(R.dimen.pertask_user_info_layout_margin_left) - res.getDimensionPixelSize(R.dimen.category_grid_item_select_border_size);
        }
        lp.rightMargin = space;
        mTasksLayout.addView(view, lp);
    }

    /**
     * Adds or removes views at the end so the child count equals taskCount. With 5 views and 3
     * tasks, delta -2 removes the views at index 3 and 4. With 2 views and 5 tasks, 3 are added.
     */
    private void prepareTaskItem(int existViewCount, int taskCount){
        int delta = taskCount - existViewCount;
        TvLog.log(TAG, "prepareTaskItem delta=" + delta, false);
        if(delta > 0){
            for(int i = 0;i < delta;i++){
                addNewTaskItem();
            }
        }else if(delta < 0){
            mTasksLayout.removeViews(existViewCount + delta, Math.abs(delta));
        }
    }

    /**
     * For statuses 1, 2 and 4 the order is 2 first, then 1, then 4. Collections.sort is stable, so
     * tasks of equal rank keep their source order.
     */
    private void sortTaskInfo(ArrayList<UserTaskInfo> taskList) {
        Collections.sort(taskList, new Comparator<UserTaskInfo>() {

            @Override
            public int compare(UserTaskInfo lhs, UserTaskInfo rhs) {
                if (lhs.status == 2) {
                    if (rhs.status == 2) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (lhs.status == 4) {
                    return rhs.status == 4 ? 0 : 1;
                } else {
                    if (lhs.status == 1) {
                        if (rhs.status == 2) {
                            return 1;
                        } else if (rhs.status == 4) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Returns null for a null or empty source list; refreshTaskItems then returns early, so
     * existing item views are left as they are.
     */
    private ArrayList<UserTaskInfo> buildTaskList() {
        ArrayList<UserTaskInfo> mainTaskList = UserInfo.getInstance().getTaskInfo();

        ArrayList<UserTaskInfo>tmpTaskList = null;
        if (mainTaskList == null || mainTaskList.size() == 0) {
            return tmpTaskList;
        }else{
            tmpTaskList  = new ArrayList<UserTaskInfo>();
        }

        UserTaskInfo info;
        StringBuilder str;
        int len;
        // The changes below are made on new objects filled by copyFrom, not on the objects
        // UserInfo holds. Because of this, repeated refreshes do not stack the progress suffix.
        for (UserTaskInfo task : mainTaskList) {
            info = new UserTaskInfo();
            info.copyFrom(task);
            tmpTaskList.add(info);
        }

        for (UserTaskInfo task : tmpTaskList) {

            if(!TextUtils.isEmpty(task.typeText)){
                len = task.typeText.length();
                str = new StringBuilder(task.typeText);
                // Inserts a line break between every character, working from the end so earlier
                // indexes stay valid. "ABC" becomes "AB\nC" at i=2, then "A\nB\nC" at i=1. A
                // single character is left unchanged.
                for(int i = len-1;i > 0;i--){
                    str.insert(i, "\n");
                }
                task.typeText = str.toString();
            }

            // Only a positive game id is looked up. The installed app's name replaces the task
            // name, and its image with the size placeholders filled in is used only when the task
            // has no image of its own.
            if (task.tvGameId > 0) {
                AppInfo app = AppManager.getInstance().getApp(task.tvGameId);
                if (app != null) {
                    task.name = app.getAppName();
                    if(TextUtils.isEmpty(task.imgUrl)){
                        task.imgUrl = app.getSettingImgUrl().replace("$W$", "522").replace("$H$", "294");
                    }
                }
            }
            // Multi-day tasks show their progress, for example progress 2 of totalDays 7 gives
            // "description(2/7)".
            if(task.totalDays > 1){
                task.description = task.description + "(" + task.progress + "/" + task.totalDays + ")";
            }
            // Statuses other than 1, 2 and 4 keep the text and colours they were copied with.
            if (task.status == 1) {
                task.statusText = mActivity.getString(R.string.uncomplete);
                task.statusTextColor = Color.parseColor("#004192");
                task.statusTextBgColor = Color.parseColor("#00b5ff");
            } else if (task.status == 2) {
                task.statusText = mActivity.getString(R.string.receipt);
                task.statusTextColor = Color.parseColor("#8a1dfd");
                task.statusTextBgColor = Color.parseColor("#fece50");
            } else if (task.status == 4) {
                task.statusText = mActivity.getString(R.string.completed);
                task.statusTextColor = Color.parseColor("#3799ff");
                task.statusTextBgColor = Color.parseColor("#fece50");
            }
        }
        return tmpTaskList;
    }
    /**
     * Public so the task row can be rebuilt from UserInfo again.
     */
    public void refreshTaskItems() {
        ArrayList<UserTaskInfo> mainTaskList = buildTaskList();
        if (mainTaskList == null || mTasksLayout == null) {
            TvLog.logErr(TAG, "updateContent mTaskList==null", false);
            return;
        }


        sortTaskInfo(mainTaskList);

        int taskCount = mainTaskList.size();
        int existViewCount = mTasksLayout.getChildCount();

        //移除或增加View，保证View数目和任务数目一致
        prepareTaskItem(existViewCount, taskCount);

        UserTaskInfo info;
        for (int i = 0; i < taskCount; i++) {
            info = mainTaskList.get(i);
            PerTaskTaskItem child = (PerTaskTaskItem)mTasksLayout.getChildAt(i);
            child.setTaskInfo(info);
            // The tag is the copy the task click listener reads, so it must match the info shown
            // on the item.
            child.setTag(info);
        }
    }

    private void startLoginActivity() {
        Intent i = new Intent(mActivity, LoginActivity.class);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        mActivity.startActivity(i);
    }

    /**
     * Status 1 starts the task's game, status 2 claims its points, and other statuses do nothing.
     */
    private OnClickListener mTaskItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TvLoginFgHelper.getInstance().isLogined()) {
                PerTaskTaskItem taskView = (PerTaskTaskItem)v;
                UserTaskInfo taskInfo = (UserTaskInfo)taskView.getTag();
                switch (taskInfo.status) {
                case 1:
                    doTask(taskInfo);
                    break;
                case 2:
                    receiptTaskPoints(taskInfo);
                    break;
                default:
                    break;
                }
            } else {
                startLoginActivity();
            }
        }
    };

    /**
     * The toast is posted to the UI thread from the callback; a failed claim shows nothing.
     */
    private TvHallReportFgHelper.PointReceiptListener mPointReceiptListener = new TvHallReportFgHelper.PointReceiptListener() {
        @Override
        public void onReceipted(boolean succ, final int point) {
            if (succ) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showReceiptToast(point);
                    }
                });
            }
        }
    };

    private void receiptTaskPoints(UserTaskInfo task) {
        TvHallReportFgHelper.getInstance().receiptPoints(task.taskId, task.progress, task.tvGameId,
            mPointReceiptListener);
    }

    /**
     * Uses the same game-click helper as the game lists; a game id with no known app is only
     * logged.
     */
    private void doTask(UserTaskInfo task) {
        if (task != null) {
            AppInfo app = AppManager.getInstance().getApp(task.tvGameId);
            if (app != null) {
                GameItemClickHelper.getInstance().processGameItemClickEvent(mActivity, app);
            }else{
                TvLog.logErr(TAG, "app==null task.tvGameId=" + task.tvGameId, false);
            }
        }
    }

    private void toGameSet(AdvertInfo info) {
        TvLog.log(TAG, "toGameSet", false);
        try {
            Intent intent = new Intent();
            intent.setClass(mActivity, TopicAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Each params entry becomes a string extra on the topic screen intent. If the params
            // cannot be parsed, the screen is still started without extras.
            HashMap<String, String> jsonMap = Util.toHashMap(info.params);
            if (jsonMap != null) {
                Iterator<Entry<String, String>> iter = jsonMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey().toString();
                    String value = entry.getValue().toString();
                    intent.putExtra(key, value);
                    TvLog.log(TAG, "toGameSet Params [" + key + ":" + value + "]", false);
                }
            } else {
                TvLog.logErr(TAG, "toGameSet err: params format error, params:" + info.params, false);
            }
            mActivity.startActivity(intent);
        } catch (Throwable e) {
            TvLog.logErr(TAG, "toGameSet ActivityNotFoundException e = " + Log.getStackTraceString(e), true);
        }
    }

    private void toGame(AdvertInfo info) {
        TvLog.log(TAG, "toGame", false);
        // "tvgameid":"2333334"
        HashMap<String, String> map = Util.toHashMap(info.params);
        try {
            // A null map or a missing or non-numeric id throws here; the catch below only logs it,
            // so nothing opens.
            String tvGameid = map.get("tvgameid");
            AppInfo game = AppManager.getInstance().getShowApp(Integer.valueOf(tvGameid));

            // An id not found among shown apps gets an unsupported-game toast.
            if (game == null) {
                TvLog.log(TAG, "toGame not found!", false);
                String text = mActivity.getString(R.string.no_surported_game);
                Util.ShowToast(mActivity, text);
            } else {
                GameItemClickHelper.getInstance().processGameItemClickEvent(mActivity, game);
            }
        } catch (Exception e) {
            TvLog.log(TAG, "toGame error=" + e.getMessage(), false);
        }
    }

    /**
     * The advert's action string becomes the intent action, so a null or empty one has nothing to
     * start.
     */
    private void toAction(AdvertInfo info) {
        if (info.action == null || info.action.equals("")) {
            TvLog.log(TAG, "toAction action is null", false);
            return;
        }

        try {
            Intent intent = new Intent(info.action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TvLog.log(TAG, "toAction action:" + info.action, false);
            // Params are passed as string extras, as in toGameSet; unparseable params only skip
            // the extras.
            HashMap<String, String> jsonMap = Util.toHashMap(info.params);
            if (jsonMap != null) {
                Iterator<Entry<String, String>> iter = jsonMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey().toString();
                    String value = entry.getValue().toString();
                    intent.putExtra(key, value);
                    TvLog.log(TAG, "toAction Params [" + key + ":" + value + "]", false);
                }
            } else {
                TvLog.logErr(TAG, "toAction err: params format error, params:" + info.params, false);
            }

            mActivity.startActivity(intent);
        } catch (Throwable e) {
            TvLog.logErr(TAG, "toAction ActivityNotFoundException e = " + Log.getStackTraceString(e), true);
        }
    }

    private void showReceiptToast(int point) {
        int imgWidth = mActivity.getResources().getDimensionPixelSize(
            R.dimen.pertask_task_coin_img_width);
        Drawable d = mActivity.getResources().getDrawable(R.drawable.user_points_large);// 获取Drawable
        // setCompoundDrawables needs explicit bounds, so the coin icon is drawn as an
        // imgWidth-sized square.
        d.setBounds(0, 0, imgWidth, imgWidth);
        // Starts from an empty default toast and gives it a TextView with the coin icon and styled
        // text. Points 30 reads "30 积分领取成功!" with "30" bold and coloured.
        Toast toast = Toast.makeText(mActivity, "", Toast.LENGTH_LONG);
        // Shown 50px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        // A text toast has no view to reuse (getView() is null), so the toast gets its own.
        TextView tv = new TextView(mActivity);
        toast.setView(tv);
        tv.setCompoundDrawables(d, null, null, null);
        tv.setCompoundDrawablePadding(10);
        tv.append(getSpannableString("" + point,
            mActivity.getResources().getColor(R.color.pertask_task_points_text_color)));
        tv.append(" 积分领取成功!");
        toast.show();
    }

    /**
     * Both spans cover the whole string, and the exclusive flags keep them from growing over text
     * inserted at either end.
     */
    private SpannableString getSpannableString(String src, int color) {
        SpannableString s = new SpannableString(src);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
