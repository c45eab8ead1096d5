/*
 * Builds and runs the settings page as a fragment. onCreateView inflates the layout and fills
 * setInfos through initList, then createSettingView adds one SettingItem per entry to the
 * CustomOrderLinearLayout container. All items share one MoveListen callback, which keeps the
 * container's selected view in step with the moved item. Callers move focus in through
 * requestFocus, which picks the first, last or remembered item; the static focusIndex goes back to
 * 0 whenever the page is hidden. dispatchKeyEvent sends D-pad left on the first item to the
 * previous page and D-pad up to the page's tab view, and passes every other key to the base class.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.widget.CustomOrderLinearLayout;
import com.tencent.tvgamehall.helper.AppManager;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends PageBaseFragment {
    protected static final String TAG = "SettingActivity";

    private List<SetInfo> setInfos = new ArrayList<SetInfo>();
    private LinearLayout setLayout;

    /**
     * Static, so every instance shares it; requestFocus reads it for position 0, and hiding the
     * page resets it to 0.
     */
    public static int focusIndex = 0;

    private CustomOrderLinearLayout settingAddLLayout;
    /**
     * Found in onCreateView when the activity is attached, otherwise looked up later the first
     * time D-pad up is handled.
     */
    private View currentTabView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        setLayout = (LinearLayout) inflater.inflate(R.layout.activity_setting, container, false);

        // Must run before createSettingView, which builds one item for each entry in setInfos.
        initList();
        Activity thisAct = getActivity();
        TvLog.log(TAG, "onCreateView thisAct = " + thisAct, false);

        if (thisAct != null) {
            currentTabView = thisAct.findViewById(getCurrentPageTabId());
        }

        settingAddLLayout = (CustomOrderLinearLayout) setLayout.findViewById(R.id.set_list_container);

        createSettingView();
        return  setLayout;
    }

    public static interface MoveListen {
        void onMove(View v);
    }

    private void createSettingView() {
        if (settingAddLLayout != null) {
            // Clearing first keeps a rebuilt view from holding the items twice.
            settingAddLLayout.removeAllViews();

            int index = 0;
            SettingItem item;
            // One listener serves every item; it selects the parent of the view it receives, not
            // that view itself, and invalidates the container so it redraws.
            MoveListen moveListen = new MoveListen() {

                public void onMove(View v) {
                    TvLog.log(TAG, "settingAddLLayout.invalidate() ", false);
                    settingAddLLayout.invalidate();
                    settingAddLLayout.setCurrentSelectedView((View) v.getParent());
                }
            };
            for (SetInfo setInfo : setInfos) {
                item = new SettingItem(getActivity(), setInfo, null, moveListen);
                // The index matches the item's 0-based position in the container.
                item.setIndex(index);
                settingAddLLayout.addView(item);
                index++;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TvLog.log(TAG, "onResume()", false);
        // Called again when the page is shown (see onHiddenChanged); the returned value is not
        // used here.
        AppManager.getInstance().getNeedUpdateAppCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TvLog.log(TAG, "onHiddenChanged() hidden = " + hidden, false);
        if (hidden) {
            focusIndex = 0;
        } else {
            AppManager.getInstance().getNeedUpdateAppCount();
        }
    }

    @Override
    public void requestFocus(int focusPosition) {
        TvLog.log(TAG, "requestFocus focusPosition=" + focusPosition
                + "   focusIndex = " + focusIndex, false);
        if (settingAddLLayout != null) {
            int requestPos = 0;
            // Maps the caller's position to a child index: 0 uses the remembered focusIndex, 1 the
            // first item, 2 the last; any other value keeps 0. With 7 items, position 2 gives
            // index 6.
            switch (focusPosition) {
                case 0:
                    requestPos = focusIndex;
                    break;
                case 1:
                    requestPos = 0;
                    break;
                case 2:
                    requestPos = settingAddLLayout.getChildCount() - 1;
                    break;
                default:
                    break;
            }
            TvLog.log(TAG, "requestFocus requestPos = " + requestPos, false);
            // Out-of-range indexes fall back to 0: an empty container gives -1 for position 2, and
            // a stale focusIndex may be too large. With no children getChildAt returns null, so
            // nothing takes focus.
            if (requestPos < 0 || requestPos >= settingAddLLayout.getChildCount()) {
                requestPos = 0;
            }

            View view = settingAddLLayout.getChildAt(requestPos);
            if (view != null) {
                view.requestFocus();
            }
        } else {
            // Before the view exists, the base class handles the request.
            super.requestFocus(focusPosition);
        }
    }

    /**
     * One settings entry: id tells the entries apart, and image and imageBg hold drawable resource
     * ids for the item.
     */
    public class SetInfo {
        public int id;
        public String title;
        public int image;
        public int imageBg;

        public SetInfo(int id,String title, int image, int imageBg) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.imageBg = imageBg;
        }
    }

    public void initList() {
        // Clearing makes repeated calls rebuild the list instead of growing it.
        setInfos.clear();

        // Entries appear in the order they are added, not in order of id.
        SetInfo setInfo = new SetInfo(8, "游戏管理",R.drawable.set_manage, R.drawable.set_manage_bg);
        setInfos.add(setInfo);
        setInfo = new SetInfo(6, "游戏手柄",R.drawable.game_control, R.drawable.game_control_bg);
        setInfos.add(setInfo);
        // these channels hide the memory cleanup entry
        if (Util.getChannelId() == Constant.SELNOLIX_CHANNEL_ID || Util.getChannelId() == 200000148) {
            TvLog.log(TAG, "is selnolix_channel dispaly clear", false);
        } else {
            setInfo = new SetInfo(2, "清理内存",R.drawable.set_clear, R.drawable.set_clear_bg);
            setInfos.add(setInfo);
        }

        setInfo = new SetInfo(1, "大厅升级", R.drawable.set_update, R.drawable.set_update_bg);
        setInfos.add(setInfo);
        setInfo = new SetInfo(5, "联系我们", R.drawable.set_contact, R.drawable.set_contact_bg);
        setInfos.add(setInfo);
        setInfo = new SetInfo(7, "关于本机", R.drawable.set_aboutus, R.drawable.set_aboutus_bg);
        setInfos.add(setInfo);
        setInfo = new SetInfo(4, "版权声明", R.drawable.set_copyright, R.drawable.set_copyright_bg);
        setInfos.add(setInfo);
    }

    @Override
    public void updateContent() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as true so the early returns below mark the key as consumed.
        boolean ret = true;

        if (event == null) {
            ret = super.dispatchKeyEvent(event);
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int count = 0;
                if (setLayout != null) {
                    // The outer layout's child count is only checked for being above zero.
                    count = setLayout.getChildCount();
                }

                View focusView = null;
                if (settingAddLLayout != null) {
                    focusView = settingAddLLayout.getFocusedChild();
                }

                if (focusView != null && count > 0) {
                    if (setLayout != null && setLayout.hasFocus()) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                                && focusView == settingAddLLayout.getChildAt(0)) {
                            TvLog.log(TAG, "dispatchKeyEvent  toPrevFragment()", false);
                            toPrevFragment();
                            return ret;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            TvLog.log(TAG, "dispatchKeyEvent currentTabView = "
                                    + currentTabView, false);
                            // Repeats the lookup from onCreateView in case the activity was null
                            // then.
                            if (currentTabView == null) {
                                Activity thisAct = getActivity();
                                TvLog.log(TAG, "dispatchKeyEvent thisAct = "
                                        + thisAct, false);
                                if (thisAct != null) {
                                    currentTabView = thisAct
                                            .findViewById(getCurrentPageTabId());
                                }
                            }

                            if (currentTabView != null
                                    && currentTabView.isFocusable()) {
                                currentTabView.requestFocus();
                            }
                            // D-pad up is consumed even if no focusable tab view was found.
                            return ret;
                        }
                    }
                }
            }

            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }
}
