/*
 * Shows the installed games in a grid, with storage usage bars, and lets the user update one game
 * or all of them. onCreate wires the views and listeners, then registers an AppManager observer
 * and a login-result receiver. onResume loads the sorted install list into MyAdapter. Observer
 * callbacks and item callbacks run through notifyDataAdapter and updateNeedUpdateCount, which post
 * to mHandler to refresh the list, the update count and the empty-state views. Focus moves between
 * the update-all button and the grid through gridViewSelect and setGirdViewDefaultSelection, while
 * lastView tracks the one item that carries the shared zoom animation.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.zhushouE.util.dalsaria;
import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.prilalia.providers.TvGameHallDownloadNewManager;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;

public class GameManagerActivity extends ActivityBase implements
        GameManagerItemView.OnGameUpdateTaskCreatedListener {
	private static final String TAG = "GameManagerActivity";
	private GridViewEx appGridView;
	private MyAdapter myAdapter;
	private ProgressBar managerSystemProgressBar;
	private ProgressBar managerSDProgressBar;
	private TextView managerSystemTv;
	private TextView manager_SDTv;
	private TextView updateCountTextView;
	/**
	 * Count of games with a pending update, cached by updateNeedUpdateCount and read by onResume
	 * to decide where initial focus goes.
	 */
	private int needupdatecount;
	private ImageView managerBackBtn;
	private TextView managerBackTv;
	private Button tryloadButton;
	private TextView noupdatemstTv;
	private int totalRAM ;
	private long totalRom;
	private long totalSdCard;
	private int ramUse;
	private Float[] rom;
	private int romUse;    //Use Rom
	private Float[] sdCard;
	private int sdcardUse; //Use SDCard
	private long[] RAM;
	private RelativeLayout gamemanagerLayout;
	
	 /**
	  * The item that currently carries the zoom animation and border, so the next focused item can
	  * clear it first.
	  */
	 private GameManagerItemView lastView;
     private ScaleAnimation mItemAnimation;
     private final float ZOOM_FACTOR = 1.15f;
     private final int ZOOM_ANIMATION = 200;

    private List<AppInfo> mInstallAppList = null;
    private TextView noGameTv =  null ;
    private LinearLayout showSurplusram ;
    /**
     * Created on the activity's thread, so every Runnable posted here touches the views on that
     * thread, even when an AppManager callback arrives elsewhere.
     */
    private Handler mHandler = new Handler ();
	/**
	 * Last grid position selected while the grid had focus; -1 means nothing has been selected
	 * yet.
	 */
	private int gridViewSelect = -1;
	
    private AppManagerObserverInGameManager mAppManagerObserver = new AppManagerObserverInGameManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamemanager_main);
        
        gamemanagerLayout = (RelativeLayout)findViewById(R.id.gamemanager_layout);
        GameHallUtil.setNetworkBackground(gamemanagerLayout, GameManagerActivity.this);

        appGridView = (GridViewEx)findViewById(R.id.manager_gridView);
            appGridView.setOnItemClickListener(new GridItemListener());
            appGridView.setOnItemSelectedListener(new GridItemSelectedListener());
            appGridView.setOnFocusChangeListener(new GridOnFocusChangeListener());
            
        updateCountTextView = (TextView)findViewById(R.id.updatecount_tv);
        managerSystemTv = (TextView)findViewById(R.id.manager_system_tv);
        manager_SDTv = (TextView)findViewById(R.id.manager_sd_tv);
        managerSystemProgressBar = (ProgressBar)findViewById(R.id.manager_system_progressBar);
        managerSDProgressBar = (ProgressBar)findViewById(R.id.manager_sd_progressBar);
        showSurplusram = (LinearLayout)findViewById(R.id.showSurplusram);
        initRAM();
        noGameTv = (TextView)findViewById(R.id.noGameTv);
        noGameTv.setVisibility(View.INVISIBLE);
        noupdatemstTv = (TextView)findViewById(R.id.noupdatemst_tv);

        managerBackBtn = (ImageView)findViewById(R.id.manager_back_btn);
        managerBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        managerBackTv = (TextView)findViewById(R.id.manager_back_tv);
        managerBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tryloadButton = (Button)findViewById(R.id.allupdate_btn);
        // Offline clicks only show a toast. Otherwise focus moves to the first item right away,
        // and updateAllApp runs 200 ms later, after that focus change has been handled.
        tryloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetStateHelper.getInstance().isNetEnabled()) {
                    Util.ShowToast(GameManagerActivity.this, "无网络连接，请检查网络后重试！");
                    return;
                }
                if (View.VISIBLE == tryloadButton.getVisibility()) {
                    mHandler.post(new Runnable () {
                    	
                    	public void run () {
                    		setGridViewFocus (0);
                             appGridView.requestFocus();
                            appGridView.setSelection(0);
                    	}
                    });
                    
                    mHandler.postDelayed(new Runnable () {

                        public void run () {
                                updateAllApp();
                        }
                    }, 200);
                }
            }
        });
        // Both registrations are undone in onDestroy; the receiver may also unregister itself
        // after its first broadcast.
        AppManager.getInstance().addObserver(mAppManagerObserver);
        registerReceiver(mReceiver, new IntentFilter(GameHallUtil.LOGIN_RESULT_ACTION));

    }


    /**
     * 显示系统RAM和SDCard信息
     */
    public void initRAM() {


        // Runs one second later. Totals come from bytes divided by 1024*1024, giving MB, and the
        // used amounts are the first array element divided by 1024.
        mHandler.postDelayed(new Runnable () {

            @Override
            public void run() {
                totalRom = dalsaria.getTotalInternalMemorySize() / (1024*1024);
                rom = dalsaria.getRom(GameManagerActivity.this);
                romUse = (int) (rom[0] / 1024);
                totalSdCard = dalsaria.getTotalExternalMemorySize() / (1024*1024);
                sdCard = dalsaria.getSD(GameManagerActivity.this);
                sdcardUse = (int) (sdCard[0] / 1024);
                // Equal internal and external totals are taken to mean there is no separate SD
                // card, so only a text label is set and the SD bar is left unchanged.
                if (totalRom == totalSdCard) {
                    TvLog.log(TAG, "sdcard is null ", false);
                    manager_SDTv.setText("无SD卡");
                } else{
                    int sdSurplus = (int) (totalSdCard - sdcardUse);
                    managerSDProgressBar.setMax((int)totalSdCard);
                    managerSDProgressBar.setProgress(sdcardUse);
                    manager_SDTv.setText(sdSurplus+"MB可用");
                }
                // The system bar combines the internal storage total with totalRAM, and the used
                // figure with ramUse. The free figure is total minus used, so a total of 8000 with
                // 3000 used shows "5000MB可用".
                final int tatal = (int) (totalRom + totalRAM);
                final int use = ramUse+romUse;
                final int free = tatal - use;
                TvLog.log(TAG, "initRAM tatal = " + tatal + "  use = " + use + "   free = "+ free, false);

                managerSystemProgressBar.setMax(tatal);
                managerSystemProgressBar.setProgress(use);
                managerSystemTv.setText(free+"MB可用");
            }
        }, 1000);

    }

	/**
	 * 修改GameManagerItemView焦点时的缩放动画
	 */
    public void triggerItemAnim(GameManagerItemView view) {
    	TvLog.log(TAG, "triggerItemAnim view= "+view, false);
        if (view != null) {
            // One ScaleAnimation is built lazily and reused for every item. It scales from 1.0 to
            // 1.15 about the item's centre over 200 ms, and fillAfter keeps the item enlarged
            // after it ends.
            if (mItemAnimation == null) {
                mItemAnimation = new ScaleAnimation(1.0f, ZOOM_FACTOR,
                        1.0f, ZOOM_FACTOR, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                mItemAnimation.setFillAfter(true);
                mItemAnimation.setDuration(ZOOM_ANIMATION);
            }
            view.startAnimation(mItemAnimation);    
            // Only a different previous item is cleared. Refocusing the same item restarts its
            // animation without clearing it first.
            if (lastView != null && view != lastView) {
               viewClearAnimation(lastView);
               lastView = view;
            } else {
                lastView = view;
            }
         view.setShowBorder(true);
        }
    }

    /*
     * 清除缩放动画效果
     */
    public void viewClearAnimation(GameManagerItemView view) {	
            TvLog.log(TAG, "viewClearAnimation view = " + view, false);
    	if(view != null) {
            view.clearAnimation();
            // Clearing the animation also hides the item's download mask and border, undoing what
            // onItemSelected and triggerItemAnim turned on.
            view.showDownloadMaskAndNum(false);
            view.setShowBorder(false);
    	}

    }

    /**
     * 刷新GridView
     */
    public void notifyDataAdapter(final boolean isFocusReset) {
        TvLog.log(TAG, "notifyDataAdapter() isFocusReset = " + isFocusReset, false);
    	// Does nothing until onResume has created the adapter. After that, the work is posted so
    	// observer callbacks and the update-all flow can call this from any thread.
    	if (myAdapter != null) {
    		
		    mHandler.post(new Runnable() {
		        @Override
		        public void run() {
		        	initRAM ();
		        	// Reloads the install list through the same call onResume uses, so the
		        	// adapter's count and items always come from this field.
		        	mInstallAppList = AppManager.getInstance().sortInstllList();
		            if (mInstallAppList != null) {
		                updateNeedUpdateCount();
		                TvLog.log(TAG, "notifyDataAdapter mInstallAppList = " + mInstallAppList.size(), false);
		                // Focus is reset to position 0 only when the caller asks for it, the list
		                // is empty, and one of the two AppHelper device checks is true.
		                if(isFocusReset && (mInstallAppList != null && mInstallAppList.isEmpty()) && (AppHelper.isTCLChaneel() || AppHelper.isSelnolixTvDevice())){
		                    TvLog.log(TAG, "notifyDataAdapter setGridView selection", false);
		                    viewClearAnimation(lastView);
		                    appGridView.requestFocus();
		                    appGridView.setSelection(0);
		                    setGridViewFocus (0);
		                }
		                if(myAdapter == null) {
		                    myAdapter= new MyAdapter();
		                    appGridView.setAdapter(myAdapter);
		                } else{
		                    myAdapter.notifyDataSetChanged();
		                }
		                // An empty list hides the grid and the storage panel and shows the
		                // no-games text instead; otherwise the grid and panel are shown again.
		                if(mInstallAppList.isEmpty()){
		                    noGameTv.setVisibility(View.VISIBLE);
		                    appGridView.setVisibility(View.GONE);
		                    noupdatemstTv.setVisibility(View.GONE);
		                    showSurplusram.setVisibility(View.INVISIBLE);
		                } else{
		                    noGameTv.setVisibility(View.GONE);
		                    appGridView.setVisibility(View.VISIBLE);
		                    showSurplusram.setVisibility(View.VISIBLE);
		                }
		            }
		        }
		    });
    	}
    	
    }


        @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Pressing right on the update-all button sends focus back into the grid at the
                // last selected position, re-enabling focus that onResume may have turned off.
                if (tryloadButton.hasFocus()) {
                    if (!appGridView.isFocusable()) {
                        appGridView.setFocusable(true);
                    }
                    appGridView.requestFocus();
                    setGirdViewDefaultSelection(gridViewSelect);
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Turns on the grid's focusability if needed, focuses the grid, then selects the clamped
     * position so the selection listener runs.
     */
    public void setGridViewFocus (int gridSelect) {
        
        if (!appGridView.isFocusable()) {
            appGridView.setFocusable(true);
        }
        appGridView.requestFocus();
        setGirdViewDefaultSelection(gridSelect);
    }

    private void setGirdViewDefaultSelection(int position) {
        // Resetting AdapterView's private mOldSelectedPosition to -1 makes the grid treat the next
        // setSelection as a change, so onItemSelected runs even for the same position. A failing
        // lookup is only printed, and the selection still happens.
        try {
            Field FieldOldSelectedPosition = AdapterView.class
                    .getDeclaredField("mOldSelectedPosition");
            FieldOldSelectedPosition.setAccessible(true);
            FieldOldSelectedPosition.setInt(appGridView, -1);
            FieldOldSelectedPosition.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The position is clamped to the adapter's range; for example, 5 with three games becomes
        // 2, and -1 becomes 0.
        if (position < 0) {
            position = 0;
        } else if (position >= myAdapter.getCount()) {
            position = myAdapter.getCount() - 1;
        }
        appGridView.setSelection(position);
    }

    /**
     * 更新需要更新的游戏的个数
     */
    private void updateNeedUpdateCount() {
    	mHandler.post(new Runnable () {
            @Override
            public void run() {
                if (updateCountTextView != null) {
                		    // Read again on every call, so each item-created callback and refresh
                		    // shows the count as it is now.
                		    needupdatecount = AppManager.getInstance().getNeedUpdateAppCount() ;
                    if (needupdatecount > 0) {
                        noupdatemstTv.setVisibility(View.GONE);
                        updateCountTextView.setVisibility(View.VISIBLE);
                        tryloadButton.setVisibility(View.VISIBLE);
                        String showCount = "        "+needupdatecount+getResources().getString(R.string.updatecount);
                        SpannableString msp = new SpannableString(showCount);
                        // With eight leading spaces and a count of 3, the 1.8x size covers indices
                        // 7 and 8, where index 8 is the digit 3, and white runs from index 9 over
                        // the resource text to the end.
                        msp.setSpan(new RelativeSizeSpan(1.8f), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msp.setSpan(new ForegroundColorSpan(Color.WHITE), 9, showCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        updateCountTextView.setText(msp);
                    } else{
                        tryloadButton.setVisibility(View.INVISIBLE);
                        updateCountTextView.setVisibility(View.INVISIBLE);
                        // The no-updates message appears only when games are installed; with an
                        // empty list the no-games text is shown instead.
                        if ( mInstallAppList != null && !mInstallAppList.isEmpty()) {
                            noupdatemstTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        TvLog.log(TAG, "onResume()" , false);
        // A null list leaves the adapter and views untouched, and only a log line is written.
        mInstallAppList = AppManager.getInstance().sortInstllList();

        if(mInstallAppList == null) {
            TvLog.log(TAG, "onResume()  mInstallAppList==null", false);
        } else{
            updateNeedUpdateCount();
            TvLog.log(TAG, " mInstallAppList = " + mInstallAppList.size(), false);
            if(myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            } else{
                myAdapter= new MyAdapter();
                appGridView.setAdapter(myAdapter);
                // On first creation the grid selects position 0 through the reflection helper, so
                // the first item's selection handling runs.
                setGirdViewDefaultSelection(0);
            }
            if(mInstallAppList.isEmpty()){
                noGameTv.setVisibility(View.VISIBLE);
                noupdatemstTv.setVisibility(View.GONE);
                showSurplusram.setVisibility(View.INVISIBLE);
                noupdatemstTv.setVisibility(View.GONE);
            } else{
                noGameTv.setVisibility(View.GONE);
                showSurplusram.setVisibility(View.VISIBLE);
            }
            // A remembered position gets focus back. With nothing remembered and updates pending,
            // the grid is made non-focusable so initial focus goes to the update-all button.
            if( -1 != gridViewSelect ) {
                appGridView.requestFocus();
                setGirdViewDefaultSelection(gridViewSelect);
            } else if (needupdatecount > 0) {
                appGridView.setFocusable(false);
            }
        }
    }
    /**
     * 遍历GridView的每一项，更新每一项为最新版本
     */
    private void updateAllApp() {
        boolean isNeedUpdate = false;
    	int size = appGridView.getCount();
        int first = appGridView.getFirstVisiblePosition();
        TvLog.log(TAG, "updateAllApp appGridView size = " + size, false);
    	// Every game in the list is visited. One laid out on screen is updated through its view;
    	// one scrolled out of view gets a view from the adapter, whose listeners are dropped once
    	// the update has started, as they are when a view leaves the screen.
    	for(int i=0; i<size; i++) {
            // The grid's children cover only the positions from first onward. With first at 4 and
            // six children, positions 4 to 9 use a child, while position 10 gives i - first = 6,
            // which is not below 6, so it takes a new view from the adapter.
            boolean onScreen = i >= first && i - first < appGridView.getChildCount();
            GameManagerItemView child = (GameManagerItemView) (onScreen ? appGridView.getChildAt(i - first)
                    : myAdapter.getView(i, null, appGridView));
            TvLog.log(TAG, " item  child.isUpdate() = " + child.isUpdate(), false);
            if(child.getItemAppInfo() != null) {
                  TvLog.log(TAG, " item  getAppName =" + child.getItemAppInfo().getAppName(), false);
            }
            // Only items that report an available update start one. Marking the task as created by
            // the item lets that item handle the created callback, which leads back to
            // onGameUpdateTaskCreated.
            if(child.isUpdate()) {
        		isNeedUpdate = true;
    			child.updateAction();
        		child.update();
        		child.setIsDownloadTaskCreateOwn(true);
        	}
            if (!onScreen) {
                child.removeListener();
            }
        }
    	// When no item had an update a toast says so; otherwise the list is refreshed with a focus
    	// reset.
    	if(!isNeedUpdate) {
                Util.ShowToast(GameManagerActivity.this, "无可用更新！");
    	} else{
                notifyDataAdapter(true);
    	}
    }

    /**
     * class SortByTime 根据游戏的最后一次启动时间排列先后位置，
     * 最后一次启动时间距离当前时间越近的游戏优先排列
     */
    class SortByTime implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo o1, AppInfo o2) {
			// Compares instead of casting the long difference to int, so a large time gap cannot
			// overflow. Start times 100 and 200 give -100, which returns 1 and puts the
			// later-started game first.
			long timeDiff = o1.getLastStartTime() - o2.getLastStartTime();
			if (timeDiff < 0) {
				// 现在距离启动时间越短的，排列越靠前
				return 1;
			} else if (timeDiff > 0) {
				return -1;
			} else {
				return 0;
			}
        }
    }
    

    private class MyAdapter extends BaseAdapter {
        public MyAdapter() {

        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing before onResume has loaded
            // the list.
            int count = mInstallAppList == null ? 0 : mInstallAppList.size();
            TvLog.log(TAG, "getCount:"+count, false);
            return count;
        }

        @Override
        public AppInfo getItem(int pos) {
            return mInstallAppList == null ? null : mInstallAppList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {

            	// A new item view registers this activity for its update-task callback; recycled
            	// views already carry that listener.
            	GameManagerItemView view = new GameManagerItemView(GameManagerActivity.this, null);
            	view.setOnGameUpdateTaskCreatedListener(GameManagerActivity.this);
            	convertView = view;
            }
            TvLog.logErr(TAG, "position="+pos, false);
            TvLog.log(TAG, "getView updateUI:"+pos, false);
            // While GridViewEx reports a measure pass, the view is returned without binding, so
            // measuring does not reload item data.
            if(!appGridView.isOnMeasure){
            	((GameManagerItemView)convertView).initData(getItem(pos));
            	((GameManagerItemView)convertView).update();
            }
            
            return convertView;
        }
        
    }
    public class GridOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            TvLog.log(TAG, "GridItemSelectedListener hasFocus = " + hasFocus + "  view = " + v, false);
            // When the grid loses focus, the zoomed item is shrunk back and its mask and border
            // are hidden.
            if (!hasFocus) {
                viewClearAnimation(lastView);
            }
        }
    }
    public class GridItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
           
            TvLog.log(TAG, "GridItemSelectedListener position=" + position + " view = " + view , false);
            // The position is recorded and the item is zoomed only while the grid has focus; a
            // selection made without focus is cleared with -1.
            if (view != null && appGridView.hasFocus()) {
                gridViewSelect = position;
                GameManagerItemView setItem = (GameManagerItemView)view;
                triggerItemAnim(setItem);
                
                setItem.showDownloadMaskAndNum(true);
            } else {
                appGridView.setSelection(-1);
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        	
        }
    }
    
    public class GridItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(view != null)
			{
                GameManagerItemView setItem = (GameManagerItemView)view;
                // A click opens the item's own popup, anchored to the clicked view.
                setItem.showFormatPopupWindow(view);
			}
		}
    	
    }

    @Override
    public void onGameUpdateTaskCreated() {
        // Called by an item view after it creates an update task, so the pending-update count and
        // the update-all button are refreshed.
        updateNeedUpdateCount();
    }


    @Override
    protected void onDestroy() {
        TvLog.log(TAG, "onDestroy", false);
        super.onDestroy();
        // The receiver may already have unregistered itself in onReceive, so a failure here is
        // caught and ignored.
        AppManager.getInstance().removeObserver(mAppManagerObserver);
        try {
            unregisterReceiver(mReceiver);
        } catch (Throwable e) {
        }
        // Static cleanup on the item view class, run after this activity's own listeners are
        // detached.
        GameManagerItemView.onDestroy();
    }
    private class AppManagerObserverInGameManager implements AppManager.AppManagerObserver {

        @Override
        public void onAppRemoved(String packageName) {
            TvLog.log(TAG, "onAppRemoved packageName = " + packageName, false);
            // For games in the uninstall list, remove the download task and observer
            if(GameManagerItemView.uninstallList.contains(packageName)) {
                TvLog.log(TAG, "remove download observer ", false);
                AppInfo downloadInfo = AppManager.getInstance().getApp(packageName);
                TvGameHallDownloadNewManager.getInstance().delDownloadTask(downloadInfo.getTvGameId());
                TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(downloadInfo.getTvGameId(),
                        GameManagerItemView.getListener(downloadInfo.getTvGameId()));
                GameManagerItemView.uninstallList.remove(packageName);
            }
            // Every removal refreshes the list. On the two device types checked below, a later
            // post then moves focus to the first item and remembers 0.
            notifyDataAdapter(true);
            if(AppHelper.isTCLChaneel() || AppHelper.isSelnolixTvDevice()){
                mHandler.post(new Runnable () {
                    public void run () {
                        appGridView.requestFocus();
                        gridViewSelect = 0;
                        setGirdViewDefaultSelection(gridViewSelect);
                    }
                });
            }
            
        }

        @Override
        public void onAppAdded(String packageName) {
            TvLog.log(TAG, "onAppAdded packageName = " + packageName, false);
            notifyDataAdapter(true);
        }

        @Override
        public void onAppInstallFailed(String packageName) {
            TvLog.log(TAG, "onAppInstallFailed packageName = " + packageName, false);
            // Install failures and download state changes refresh the list without moving focus.
            notifyDataAdapter(false);
        }

        @Override
        public void onAppDataUpdated(boolean preLoadResponse, boolean hasData) {
            // Data updates are only logged and do not refresh the grid.
            TvLog.log(TAG, "onAppDataUpdated preLoadResponse = " + preLoadResponse, false);        
        }
 
        @Override
        public void onAppDownloadChange(String packageName, int downloadState) {
            TvLog.log(TAG, "onAppDownloadChange packageName = " + packageName, false);
		    notifyDataAdapter(false);
		}
    }
    
    /**
     * Registered in onCreate for the login-result action. When the user is logged in and the
     * "key_pkg_name" extra is "all", it runs the update-all flow, then unregisters itself, so it
     * handles at most one broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context contxt, Intent intent) {
            if (TvLoginFgHelper.getInstance().isLogined()) {
                String type = intent.getStringExtra("key_pkg_name");
                if(type.equals("all")){
                    updateAllApp();
                }
            }
            try {
                unregisterReceiver(mReceiver);
            } catch (Throwable e) {
            }
        }
        
    };
}
