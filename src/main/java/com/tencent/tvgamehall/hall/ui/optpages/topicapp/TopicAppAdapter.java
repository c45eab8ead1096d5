/*
 * Supplies item views for a horizontal list of AppInfo entries, each drawn by a
 * HorizontalListAppItemView. getView binds the data, sets edge padding, restores focus to the
 * inherited mSelectPosition and registers one download observer per TvGameId. It uses the map and
 * observer handed in by setDownloadObserver, so that call must come before any view is built.
 * Click listeners record the clicked index and pass the game to GameItemClickHelper. Focus
 * listeners zoom the focused item and clear the one kept in lastView, so only one item stays
 * enlarged.
 */
package com.tencent.tvgamehall.hall.ui.optpages.topicapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.HorizontalListAdapter;
import com.tencent.tvgamehall.hall.widget.HorizontalListAppItemView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.GameItemClickHelper;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TopicAppAdapter extends HorizontalListAdapter{
    private String TAG = TopicAppAdapter.class.getSimpleName();
    private List<AppInfo> topicAppList;
    private Context context;
    private int paddingCenter;
    private int paddingFirst;
    private int paddingLast;
    /**
     * Index of the most recently clicked item, read through getStartGameIndex; it stays 0 until
     * the first click.
     */
    private int startGameIndex = 0;
    /**
     * Built lazily on the first focus and shared by every item; fill-after keeps the zoomed size
     * once the animation ends.
     */
    private Animation mItemAnimation = null;
    private static final float ZOOM_FACTOR = 1.15f;
    private static final int ZOOM_ANIMATION = 200;
    /**
     * The item zoomed most recently, remembered so its zoom can be undone when focus moves on or
     * when viewClearAnimation gets null.
     */
    private View lastView = null;
    /**
     * Shared with the caller: keys are TvGameIds already registered with the download manager and
     * values are their package names, so rebinding a recycled view does not register twice.
     */
    private ConcurrentHashMap<Integer, String> mDownloadObservers = null;
    private TvGameHallDownloadNewManager.TvGameDownloadObserver mGameDownloadTaskObserver = null;
    public TopicAppAdapter(Context context, List<AppInfo> topicAppList)
    {
        this.context = context;
        this.topicAppList = topicAppList;
        // Horizontal padding for the left edge of the first item, the gaps between items and the
        // right edge of the last item; the cast truncates the pixel size.
        paddingCenter = (int) context.getResources().getDimension(R.dimen.mygame_list_item_padding);
        paddingFirst = (int) context.getResources().getDimension(R.dimen.mygame_list_item_paddingFirst);
        paddingLast = (int) context.getResources().getDimension(R.dimen.mygame_list_item_paddingLast);
    }

    @Override
    public int getCount() {
        int length = 0;
        // A null list and an empty list both count as zero items.
        if(topicAppList == null || topicAppList.size() <= 0)
        {
            length = 0;
        }
        else
        {
            length = topicAppList.size();
        }
        return length;
    }

    @Override
    public AppInfo getItem(int positon) {
        AppInfo appInfo = null;
        if(topicAppList == null)
        {
            appInfo = null;
        }
        else if(topicAppList.size() <= 0)
        {
            appInfo = null;
        }
        else if(positon < 0 || positon >= topicAppList.size())
        {
            appInfo = null;
        }
        else
        {
            appInfo = topicAppList.get(positon);
        }
        return appInfo;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an id follows the slot, not the app, when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View contentView = convertView;
        // Recycled views are reused; new ones are created with no attribute set.
        if(contentView == null)
        {
            contentView = new HorizontalListAppItemView(context, null);
        }
        AppInfo appDataItem = getItem(position);
        ((HorizontalListAppItemView)contentView).initData(appDataItem);
        ((HorizontalListAppItemView)contentView).updateUI(HorizontalListAppItemView.TAG_MODE.TAG_UPDATE_INSTALLED_MODE);
        // New listeners on every bind, so a recycled view acts on its current position and not on
        // the one it was first built for.
        MyOnClickListener onClickListener = new MyOnClickListener(position);
        MyOnFoucusChangeListener focusListener = new MyOnFoucusChangeListener(position);
        contentView.setOnClickListener(onClickListener);
        contentView.setOnFocusChangeListener(focusListener);
        // Position 0 is tested first, so in a one-item list that item gets paddingFirst and
        // paddingCenter and never paddingLast.
        if(position == 0)
        {
            contentView.setPadding(paddingFirst, 0, paddingCenter, 0);
        }
        else if(position == (getCount() -1))
        {
            contentView.setPadding(paddingCenter, 0, paddingLast, 0);
        }
        else
        {
            contentView.setPadding(paddingCenter, 0, paddingCenter, 0);
        }
        // A view that is not focusable cannot take focus, so it is made focusable before
        // requestFocus.
        if (position == mSelectPosition)
        {
            if (!contentView.isFocusable())
            {
                contentView.setFocusable(true);
            }
            contentView.requestFocus();
            TvLog.log(TAG, "requestFocus adapter getView()," + "position:" + position + " view:" + contentView
                    + " Focusable:" + contentView.isFocusable() + " IsShown:" + contentView.isShown()
                    + " hasFocus:" + contentView.hasFocus(), false);
        }
        // The download manager is told only the first time a TvGameId appears in the shared map;
        // the put below then records or refreshes its package name.
        if (!mDownloadObservers.containsKey(appDataItem.getTvGameId()))
        {
            TvGameHallDownloadNewManager.getInstance().addDownloadObserver(appDataItem.getTvGameId(),
                    mGameDownloadTaskObserver);
        }
        mDownloadObservers.put(appDataItem.getTvGameId(), appDataItem.getPackageName());
        // An app that AppHelper lists as silently installing shows the progress bar again on every
        // rebind.
        if (AppHelper.containsSilentInstallApk(appDataItem.getPackageName()))
        {
            ((HorizontalListAppItemView)contentView).showInstallingProgressBar();
        }
        return contentView;
    }

    private class MyOnClickListener implements View.OnClickListener{

        private int appIndex = -1;
        public MyOnClickListener(int index)
        {
            this.appIndex = index;
        }
        @Override
        public void onClick(View view) {

            // appIndex was fixed when the view was bound.
            AppInfo game = topicAppList.get(appIndex);
            if(game == null)
            {
                TvLog.log(TAG, "this game not found!", false);
            }
            else{
                // Recorded before the click is handled, so getStartGameIndex already reflects this
                // click.
                startGameIndex = appIndex;
                TvLog.log(TAG, "MyOnClickListener-onClick game = " + game, false);
                if (view instanceof HorizontalListAppItemView)
                {
                    TvHallDownloadInfo tvHallDownloadInfo = TvGameHallDownloadNewManager.getInstance()
                            .getTvGameHallInfo(game.getTvGameId());
                    // The installing bar appears only when a finished download with a file name
                    // exists and no install is flagged yet; setting isInstalling stops a second
                    // click from repeating it. The click is passed to GameItemClickHelper in
                    // either case.
                    if ((tvHallDownloadInfo != null)
                            && (tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_SUCCESSFUL)
                            && (tvHallDownloadInfo.getmFileName() != null) && (game.isInstalling == false))
                    {
                        game.isInstalling = true;
                        // 显示安装 Bar
                        ((HorizontalListAppItemView)view).showInstallingProgressBar();
                    }
                }
                GameItemClickHelper.getInstance().processGameItemClickEvent(context,game);
            }

        }
    }
    private class MyOnFoucusChangeListener implements View.OnFocusChangeListener{

        private int appIndex;
        public MyOnFoucusChangeListener(int index)
        {
            this.appIndex = index;
        }
        @Override
        public void onFocusChange(View view, boolean focus) {
            TvLog.log(TAG, "onFocusChange View is " + view, false);
            if (focus)
            {
                triggerItemAnim(view, appIndex, topicAppList.get(appIndex));
            }
            else
            {
                viewClearAnimation(view);
            }

        }
    }
    public void setDownloadObserver(ConcurrentHashMap<Integer, String> downloadObservers,
                                    TvGameHallDownloadNewManager.TvGameDownloadObserver observer){
        this.mDownloadObservers = downloadObservers;
        this.mGameDownloadTaskObserver = observer;
    }

    public int getStartGameIndex(){
        return startGameIndex;
    }
    /**
     * With a null view this falls back to lastView. Both paths cast to HorizontalListAppItemView,
     * so only such items may be passed.
     */
    public void viewClearAnimation(View view)
    {
        TvLog.log(TAG, "viewClearAnimation view = " + view, false);
        if (view != null)
        {
            view.clearAnimation();
            ((HorizontalListAppItemView)view).setSelection(false);
        }
        else
        {
            if (lastView != null)
            {
                lastView.clearAnimation();
                ((HorizontalListAppItemView)lastView).setSelection(false);
            }

        }
    }
    /**
     * Zooms the given item, un-zooms the previous lastView if it is a different item, retries the
     * icon download if it has not finished, and marks the item selected. For example, when focus
     * moves from item A to item B, B zooms, A is cleared and lastView becomes B.
     */
    public void triggerItemAnim(View view,int position, AppInfo mAppInfo)
    {
        TvLog.log(TAG, "triggerItemAnim view= " + view, false);
        if (view != null)
        {
            if (mItemAnimation == null)
            {
                // Scales from 1.0 to 1.15 about the item's own centre over 200 ms; a 200 px wide
                // item grows to 230 px.
                mItemAnimation = new ScaleAnimation(1.0f, ZOOM_FACTOR, 1.0f, ZOOM_FACTOR,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mItemAnimation.setFillAfter(true);
                mItemAnimation.setDuration(ZOOM_ANIMATION);
            }
            view.startAnimation(mItemAnimation);
            if (lastView != null && lastView != view)
            {
                // lastView is not null here, so the call clears it directly and does not fall back
                // to lastView.
                viewClearAnimation(lastView);
                lastView = view;
            }
            else
            {
                lastView = view;
            }
            // 当图标未下载时,重新下载更新一次
            if (!((HorizontalListAppItemView)view).getMyGameIconDownloadFlag())
            {
                TvLog.log(TAG, "triggerItemAnim updateIcon position = " + position + " mAppInfo=" + mAppInfo, false);
                ((HorizontalListAppItemView)view).updateIcon();
            }
            ((HorizontalListAppItemView)view).setSelection(true);
        }
    }
}
