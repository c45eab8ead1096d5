/*
 * Drives a category screen that shows a title and a grid of games, binding a list of AppInfo to a
 * CustomOrderGridView through an inner adapter and passing item clicks to GameItemClickHelper
 * after reporting them. Each game bound by the adapter registers one shared download observer with
 * TvGameHallDownloadNewManager and records its tvGameId-to-position mapping in mDownloadObservers.
 * Observer callbacks use that map to find the visible cell and post progress or redraws onto the
 * activity's UI thread. The owning activity must forward resume, pause and destroy, and destroy
 * nulls the map, which every observer callback checks before acting. Focus restoration writes
 * private AbsListView and AdapterView fields through reflection.
 */
package com.tencent.tvgamehall.hall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.widget.CategoryGameItemView;
import com.tencent.tvgamehall.hall.widget.CustomOrderGridView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.CheckGameSignatureHelper;
import com.tencent.tvgamehall.helper.GameItemClickHelper;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GameCategoryListUI implements AdapterView.OnItemClickListener {

	private static final String TAG = GameCategoryListUI.class.getSimpleName();
	
	private GameCategoryListActivity mContext;
	private TextView mTitleView;
	private CustomOrderGridView mGameGridView;
	private GameListAdapter mAdapter;
	private List<AppInfo> mGameList;	
	private LayoutInflater mInflater;
	/**
	 * AppInfo entries handed to installGameApk, held weakly so this list does not keep them
	 * reachable; onActivityResume clears their isInstalling flag and onActivityDestroy empties the
	 * list.
	 */
	private List<WeakReference<AppInfo>>mInstallingList=new ArrayList<WeakReference<AppInfo>>();
	/**
	 * Maps tvGameId to the adapter position most recently bound for it; a present key means the
	 * shared observer is already registered for that id. It is set to null in onActivityDestroy,
	 * so callbacks copy it to a local and check null first.
	 */
	private ConcurrentHashMap<Integer, Integer> mDownloadObservers=new ConcurrentHashMap<Integer, Integer>();
	/**
	 * A single observer instance serves every game id; which cell to update is resolved per
	 * callback through mDownloadObservers.
	 */
	private GameDownloadTaskObserver mGameDownloadTaskObserver=new GameDownloadTaskObserver();
	
	/**
	 * Looks views up by id on the activity, so the activity's content view must already be set
	 * when this runs.
	 */
	public GameCategoryListUI(GameCategoryListActivity context) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
		mTitleView = (TextView)context.findViewById(R.id.category_name);
		mGameGridView = (CustomOrderGridView)context.findViewById(R.id.category_game_gird);	
		mGameGridView.setOnItemClickListener(this);
	
		GameHallUtil.setNetworkBackground(context.findViewById(R.id.game_list_layout),context);
	}

	/**
	 * Clears isInstalling on every AppInfo still reachable through the weak list and redraws so
	 * cells drop that state; the list itself is not emptied here. Touch mode disabled in
	 * onActivityPause is turned back on.
	 */
	public void onActivityResume(){	
		TvLog.log(TAG, "onActivityResume", false);
		
		if(mInstallingList!=null&&mInstallingList.size()>0)
		{
			for (WeakReference<AppInfo> item : mInstallingList) {
				AppInfo info=item.get();
				if(info!=null){
					info.isInstalling=false;
				}
			}
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}
		mGameGridView.disableTouchMode(false);
	}
	
	public void onActivityPause(){
		TvLog.log(TAG, "onActivityPause", false);
		mGameGridView.disableTouchMode(true);
	}
	
	/**
	 * Calls AbsListView's hidden resurrectSelection by reflection; any lookup or invocation
	 * failure is logged and reported as false.
	 */
	public boolean resurrectSelection(){
		boolean ret = false;
		try {
			Method m = AbsListView.class.getDeclaredMethod("resurrectSelection");
			m.setAccessible(true);
			ret = (Boolean)m.invoke(mGameGridView);
			TvLog.log(TAG,"resurrectSelectionIfNeeded ret="+ret,false);
		} catch (Exception e) {
			TvLog.log(TAG,"resurrectSelectionIfNeeded failed, err="+e.getMessage(),false);
		}
		return ret;
	}
	
	/**
	 * Writes AdapterView's private mFirstPosition; a failure is only logged and the grid keeps its
	 * own value.
	 */
	private void setFirstPosition(int pos){
		try {
			Field f = AdapterView.class.getDeclaredField("mFirstPosition");
			f.setAccessible(true);
			f.setInt(mGameGridView,pos);
		} catch (Exception e) {
			TvLog.logV(TAG, "getFirstSelection error e="+e.getMessage());
		}
	}
	
	/**
	 * Writes AbsListView's private mResurrectToPosition, the target resurrectSelection reads.
	 */
	private void setResurrectToPosition(int pos){
		try {
			Field f = AbsListView.class.getDeclaredField("mResurrectToPosition");
			f.setAccessible(true);
			f.setInt(mGameGridView, pos);
		} catch (Exception e) {
			TvLog.logV(TAG, "getResurrectToPosition error e="+e.getMessage());
		}
	}
	
	/**
	 * The listener stays attached across layouts until the restored selection holds. On each
	 * layout it reseeds both private fields and calls resurrectSelection; it removes itself only
	 * when that returns true and the child at the selected position is actually selected.
	 */
	public void restoreFocusPosition(final int firstPos,final int selectedPos){
		TvLog.log(TAG, "restoreFocusPosition firstPos="+firstPos+" selectedPos="+selectedPos,false);
		
		mGameGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {				
			@Override
			public void onLayoutChange(View v, int left, int top, int right,int bottom, int oldLeft, int oldTop, int oldRight,int oldBottom) {
				setFirstPosition(firstPos);
				setResurrectToPosition(selectedPos);
				boolean ret = resurrectSelection();
				if(ret)
				{
					// Converts the adapter position to a child index, e.g. selected 10 with first
					// visible 8 gives child 2.
					int childIndex = (mGameGridView.getSelectedItemPosition() - mGameGridView.getFirstVisiblePosition());
					View selectedItem = mGameGridView.getChildAt(childIndex);				
					if(selectedItem.isSelected()){
						TvLog.log(TAG, "restoreFocusPosition removeOnLayoutChangeListener",false);
						mGameGridView.removeOnLayoutChangeListener(this);
					}
				}
				TvLog.log(TAG, "restoreFocusPosition onLayoutChange ret="+ret+" Selected="+mGameGridView.getSelectedItemPosition(),false);
			}
		});
	}
	
	/**
	 * Unregisters the shared observer for each id recorded by getView; returns early if no list
	 * was ever set.
	 */
	private void removeAllDownloadObservers(){
		if(mGameList==null) return;
		
		for (Integer tvGameId : mDownloadObservers.keySet()) {
			TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(tvGameId, mGameDownloadTaskObserver);
		}
	}
	
	/**
	 * Observers are removed before the map is cleared because the map's keys drive the removal;
	 * nulling the map afterwards makes late callbacks return early.
	 */
	public void onActivityDestroy(){
		TvLog.log(TAG, "onActivityDestroy", false);
		
		removeAllDownloadObservers();
			
		mInstallingList.clear();
		mDownloadObservers.clear();
		mDownloadObservers=null;
		mGameDownloadTaskObserver=null;
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
	}
	
	/**
	 * Keeps the caller's list as the adapter's backing data. The first call creates and attaches
	 * the adapter and selects position 0; later calls only notify so the grid rebinds from the
	 * list.
	 */
	public void setGameList(List<AppInfo> list){
		mGameList = list;
		
		if(null != list && !list.isEmpty()) {
			for(AppInfo appInfo : list) {
				TvLog.log(TAG, "setGameList tvgameId = " + appInfo.getTvGameId() + "    appName = " + appInfo.getAppName(), false);
			}
		}

		if(mAdapter==null){
			mAdapter = new GameListAdapter();
			mGameGridView.setAdapter(mAdapter);
			setGirdViewDefaultSelection(0);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns -1 when there is no grid.
	 */
	public int getFirstVisiblePosition(){
		return mGameGridView!=null?mGameGridView.getFirstVisiblePosition():-1;
	}
	
	public int getCurrentSelectedPosition(){
		return mGameGridView!=null?mGameGridView.getSelectedItemPosition():-1;
	}
	
	/**
	 * Redraws the whole grid; every visible cell rebinds from its AppInfo in getView.
	 */
	public void updateGameItemUI(String packageName){		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		AppInfo appInfo = mAdapter.getItem(position);	
		TvLog.logV(TAG, "onItemClick appName="+appInfo.getAppName());
		TvLog.log(TAG,"onItemClick mTitleView.getText() = " + mTitleView.getText() + 
						"   position = " + position,false);
		TLogReporter.reportTvAdert(appInfo.getAppName(),("" + appInfo.getTvGameId()),("" + mTitleView.getText()), (""+position), "NULL","NULL");
		
		if(view instanceof CategoryGameItemView){							
			TvHallDownloadInfo tvHallDownloadInfo=TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(appInfo.getTvGameId());
			
			if(tvHallDownloadInfo!=null){
				switch (tvHallDownloadInfo.getmStatus()) {
				case DownloadManager.STATUS_SUCCESSFUL:
					if(null != tvHallDownloadInfo.getmFileName() && 
							!AppHelper.containsSilentInstallApk(appInfo.getPackageName())){
						if(AppHelper.isSelnolixTvDevice()||AppHelper.isTCLChaneel()){
							((CategoryGameItemView)view).showInstallingProgressBar();
						}
					}						
					break;

				default:
					break;
				}
			}
		}
		
		GameItemClickHelper.getInstance().processGameItemClickEvent(mContext,appInfo);		
	}
	
	/**
	 * For position 0 the private mOldSelectedPosition is reset to INVALID_POSITION first, so the
	 * old and new selected positions differ when the grid selects its first item.
	 */
	private void setGirdViewDefaultSelection(int position) {
		if(position==0){
			try {
	        	Field mOldSelPos=AdapterView.class.getDeclaredField("mOldSelectedPosition");
	        	mOldSelPos.setAccessible(true);
	        	mOldSelPos.setInt(mGameGridView,AdapterView.INVALID_POSITION);
	        	mOldSelPos.setAccessible(false);
	        } catch (Exception e) {
	        	TvLog.logV(TAG, "setGirdViewDefaultSelection error e="+e.getMessage());
	        }
		}
		mGameGridView.setSelection(position);	
	}
	
	/**
	 * Returns the on-screen cell for an adapter position, or null if it is scrolled off. Example:
	 * visible 12..23, position 15 gives child 3; position 30 gives null.
	 */
	private CategoryGameItemView findChildView(int position){
		int firstPos = mGameGridView.getFirstVisiblePosition();
    	int lastPos = mGameGridView.getLastVisiblePosition();
    	if(position < firstPos || position > lastPos) {
    		return null;
    	}
    	int index = position - firstPos;
    	CategoryGameItemView itemview = (CategoryGameItemView)mGameGridView.getChildAt(index);  
    	return itemview;
	}
	
	/**
	 * Registers a signature-check listener keyed by package and an install listener keyed by
	 * tvGameId, both carrying the position, and records the AppInfo weakly so resume can clear its
	 * flag.
	 */
	private void installGameApk(AppInfo appInfo, int position, String filePath){
		if(null != appInfo) {
			// 添加校验签名监听器
			CheckGameSignatureHelper.getInstance().addCheckSignatureListener(appInfo.getPackageName(), new CheckSignatureUIListener(position));
			AppInstallHelper.getInstance().addInstallListener(appInfo.getTvGameId(), new SilentInstallListener(position));
			mInstallingList.add(new WeakReference<AppInfo>(appInfo));
		}
	}
	
	/**
	 * Reads mGameList directly on every call, and item ids are simply positions.
	 */
	private final class GameListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGameList.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return mGameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryGameItemView view;
			if(convertView == null){
				view = (CategoryGameItemView)mInflater.inflate(R.layout.category_game_grid_item,null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);
			}
			else{
				view = (CategoryGameItemView)convertView;
			}
			AppInfo appInfo = getItem(position);
			view.setContent(appInfo);
			
			if(!mDownloadObservers.containsKey(appInfo.getTvGameId())){
				// The progress bar is hidden only on the first bind of an id; later binds leave it
				// to setContent and observer callbacks.
				view.showDownloadProgressBar(false);
				TvGameHallDownloadNewManager.getInstance().addDownloadObserver(appInfo.getTvGameId(),mGameDownloadTaskObserver);
			}
			
			mDownloadObservers.put(appInfo.getTvGameId(),position);
			
			//判断静默安装
			if(AppHelper.containsSilentInstallApk(appInfo.getPackageName())){
				//显示安装进度条
				view.showInstallingProgressBar();
			}
			return view;
		}
	}

/**
 * Created, started and progress events all show the bar and set the percentage on the visible
 * cell; completion triggers a full redraw and failure hides the bar. Ids never bound by getView
 * are ignored, and all view work is posted through runOnUiThread.
 */
private class GameDownloadTaskObserver implements  TvGameHallDownloadNewManager.TvGameDownloadObserver {
	
	@Override
	public void onTaskCreated(TvHallDownloadInfo task) { 	
		ConcurrentHashMap<Integer, Integer> observers=mDownloadObservers;
		if(observers==null) return;
		// Progress and position are read on the callback's thread and captured as finals for the
		// posted Runnable.
		final int progress=task.getProgress();
		int tvGameId=(int)task.getmId();
		final Integer position=observers.get(tvGameId);
		
		TvLog.logV(TAG, "GameDownloadTaskObserver onTaskProgress progress="+progress);
		if(position!=null){		
			mContext.runOnUiThread(new Runnable(){			
				@Override
				public void run()
				{		
					// The cell is resolved when the Runnable runs; if it has scrolled off by then,
					// the update is dropped and the next bind redraws it.
					CategoryGameItemView itemView=findChildView(position);
					
					if(itemView!=null){
						itemView.showDownloadProgressBar(true);
						itemView.updateDownloadProgress(progress);
					}					
				}
			});
			
		}
	}
	
	@Override
	public void onTaskStarted(TvHallDownloadInfo task) {
		ConcurrentHashMap<Integer, Integer> observers=mDownloadObservers;
		if(observers==null) return;
		final int progress=task.getProgress();
		int tvGameId=(int)task.getmId();
		final Integer position=observers.get(tvGameId);
		
		TvLog.logV(TAG, "GameDownloadTaskObserver onTaskProgress progress="+progress);
		if(position!=null){		
			mContext.runOnUiThread(new Runnable(){			
				@Override
				public void run()
				{		
					CategoryGameItemView itemView=findChildView(position);
					
					if(itemView!=null){
						itemView.showDownloadProgressBar(true);
						itemView.updateDownloadProgress(progress);
					}					
				}
			});
			
		}
		
	}
	
	@Override
	public void onTaskProgress(TvHallDownloadInfo task) {
		ConcurrentHashMap<Integer, Integer> observers=mDownloadObservers;
		if(observers==null) return;
		final int progress=task.getProgress();
		int tvGameId=(int)task.getmId();
		final Integer position=observers.get(tvGameId);
		
		TvLog.logV(TAG, "GameDownloadTaskObserver onTaskProgress progress="+progress);	
		if(position!=null){		
			mContext.runOnUiThread(new Runnable(){			
				@Override
				public void run()
				{		
					CategoryGameItemView itemView=findChildView(position);
					
					if(itemView!=null){
						itemView.showDownloadProgressBar(true);
						itemView.updateDownloadProgress(progress);	
					}					
				}
			});		
		}
	}
	
	@Override
	public void onTaskCompleted(TvHallDownloadInfo task)
	{
		ConcurrentHashMap<Integer, Integer> observers=mDownloadObservers;
		if(observers==null) return;
		int tvGameId=(int)task.getmId();
		final Integer position=observers.get(tvGameId);
			
		if(position!=null){			
			// The item is fetched only for logging; the posted full redraw lets getView rebind the
			// cell with the finished state.
			AppInfo appInfo=mAdapter.getItem(position);
			TvLog.log(TAG, "GameDownloadTaskObserver onTaskFailed 1 appName="+appInfo.getAppName(),false);
			
			mContext.runOnUiThread(new Runnable(){			
				@Override
				public void run()
				{
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	public void onTaskFailed(TvHallDownloadInfo taskInfo) {
		ConcurrentHashMap<Integer, Integer> observers=mDownloadObservers;
		if(observers==null) return;
		int tvGameId=(int)taskInfo.getmId();
		final Integer position=observers.get(tvGameId);
		
		if(position!=null){			
			// The item is fetched for logging; only the bar on the still-visible cell is hidden.
			AppInfo appInfo=mAdapter.getItem(position);
			
			TvLog.log(TAG, "GameDownloadTaskObserver onTaskFailed 1 appName="+appInfo.getAppName(),false);
			
			if(position!=null){			
				mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {						
						CategoryGameItemView itemView=findChildView(position);
						
						if(itemView!=null){
							itemView.showDownloadProgressBar(false);
						}				
					}
				});
				
			}
		}
	}
	
	/**
	 * Pause and extension events leave the grid unchanged.
	 */
	@Override
	public void onTaskPause(TvHallDownloadInfo task) {

	}

	@Override
	public void onTaskExtEvent(TvHallDownloadInfo task) {

	}	
	
}
	
	/**
	 * Keeps the item position, but each callback has an empty body, so signature-check events
	 * cause no UI change here.
	 */
	private class CheckSignatureUIListener implements CheckGameSignatureHelper.ICheckSignatureUIListener{

		private int mPosition;
		
		public CheckSignatureUIListener(int position){
			mPosition = position;
		}
		
		@Override
		public void onIntoCheckProcess(final String packageName) {
		}

		@Override
		public void onSuccess(final String packageName) {
		}

		@Override
		public void onFail(final String packageName) {
		}

		@Override
		public void onCheckCancel(final String filePath) {
		}  
	}
	
	 /**
	  * Each install-state change logs the item at the stored position and posts a full redraw;
	  * getView then shows the installing bar while the package is in the silent-install set.
	  */
	 private class SilentInstallListener implements AppInstallHelper.IApkInstalledListener{
		 
		 private int mPosition;
		 
		 public SilentInstallListener(int position) {
			 mPosition = position;
		 }
		 
		@Override
		public void onApkInstalling(final AppInstallHelper.InstallingState installState,final String packageName) {
			final AppInfo appInfo = mAdapter.getItem(mPosition);
			TvLog.logV(TAG, "SilentInstallListener onApkInstalling installState="+installState+" appInfo="+appInfo+" packageName="+packageName);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});   
		}
	 }
}
