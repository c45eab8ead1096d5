/*
 * Tracks app downloads by an integer game id rather than by download row id, on top of a
 * DownloadManager subclass. Callers keep a set of TvGameDownloadObserver listeners per game id in
 * ht. addDownloadObserver also makes sure each id has one TvGameHallContentObserver in htOberver,
 * which holds a cursor over that id's download rows. When that cursor changes, the observer
 * requeries it, maps the row status to an interface method name and calls that method by
 * reflection on a snapshot of the listeners. startDownloadTask reads the existing row's status,
 * version and url to choose between resuming the download and deleting it and enqueuing a new one.
 */
package com.prilalia.providers;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class TvGameHallDownloadNewManager extends DownloadManager {
	
	public static int TVGAMEHALLTVGAMEID= 10000001;
	
	/**
	 * The string constants are passed to getDeclaredMethod in getAllPoints, so each must spell its
	 * method name exactly; onTaskCreate holds "onTaskCreated" to match that method.
	 */
	public interface TvGameDownloadObserver{
		public static final String onTaskPause = "onTaskPause";
		public static final String onTaskCreate = "onTaskCreated";
		public static final String onTaskStarted = "onTaskStarted";
		public static final String onTaskExtEvent = "onTaskExtEvent";
		public static final String onTaskFailed = "onTaskFailed";
		public static final String onTaskCompleted = "onTaskCompleted";
		public static final String onTaskProgress = "onTaskProgress"; 
		
		public void onTaskCompleted(TvHallDownloadInfo info);
		public void onTaskProgress(TvHallDownloadInfo info);
		public void onTaskPause(TvHallDownloadInfo info);
		public void onTaskCreated(TvHallDownloadInfo info);
		public void onTaskStarted(TvHallDownloadInfo info);
		public void onTaskExtEvent(TvHallDownloadInfo info);
		public void onTaskFailed(TvHallDownloadInfo info);
	}
	
	private static class TvGameHallDownloadManagerHolder{
		/**
		 * The holder class is initialised on the first getInstance call, so the application's
		 * content resolver is read then, not when the outer class loads.
		 */
		public static final TvGameHallDownloadNewManager instance = new TvGameHallDownloadNewManager(HallApplication.getApplication().getContentResolver(),HallApplication.getApplication().getPackageName());
	}
	
	public static String TAG = TvGameHallDownloadNewManager.class.getName();
	
	/**
	 * One content observer per game id; an absent entry makes the next addDownloadObserver call
	 * create one.
	 */
	Hashtable<Integer,TvGameHallContentObserver> htOberver = new Hashtable<Integer, TvGameHallContentObserver>(10);
	
	/**
	 * Listener sets per game id, each wrapped by Collections.synchronizedSet; getAllPoints copies
	 * a set before iterating it.
	 */
	Hashtable<Integer, Set<TvGameDownloadObserver>> ht = new Hashtable<Integer, Set<TvGameDownloadObserver>>(10);
	
	public TvGameHallDownloadNewManager(ContentResolver resolver,
			String packageName) {
		super(resolver, packageName);
		setAccessAllDownloads(true);
	}
	
	public static TvGameHallDownloadNewManager getInstance(){
		return TvGameHallDownloadManagerHolder.instance;
	}
	
	
	/**
	 * A null observer still creates an empty set and still ensures a content observer. When one
	 * already exists, the refresh and getAllPoints calls dispatch the current row state at once to
	 * every registered listener, including the one just added.
	 */
	public void addDownloadObserver(int tvgameId,TvGameDownloadObserver observer){
		if(ht.get(tvgameId) == null){
			Set<TvGameDownloadObserver> set = Collections.synchronizedSet(new HashSet<TvGameDownloadObserver>());
			if(observer != null){
				set.add(observer);
			}
			ht.put(tvgameId, set);
		}else{
			Set<TvGameDownloadObserver> set = ht.get(tvgameId);
			if(observer != null)
				set.add(observer);
		}
		
		TvGameHallContentObserver tvGameHallContentObserver = htOberver.get(tvgameId);
		if(tvGameHallContentObserver == null){
			addContentObserver(tvgameId);
		}else{
			tvGameHallContentObserver.refresh();
			tvGameHallContentObserver.getAllPoints();
		}
		
	}
	
	
	/**
	 * isSuccess is set true before the branches, so a row in any state other than those handled
	 * below (pending, running, or paused with another version) is left as it is and true is
	 * returned. Without a row, a new download is enqueued and the result follows whether the id is
	 * above 0.
	 */
	public  boolean startDownloadTask( AppInfo mAppInfo , String filePath , TvGameDownloadObserver tvGameDownloadObserver) {
		boolean isSuccess = false;
		if (mAppInfo == null) {
			return false;
		}
		// isInstalled only decides which event is reported; the download steps below are the same
		// for both.
		boolean isUpdate = mAppInfo.isInstalled;
		if (isUpdate) {
			TvLog.log(TAG, "isUpdate == true", false);
			TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UpdateGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()), 0, "NULL");
		}else{
			TvLog.log(TAG, "isUpdate == false", false);
			TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.DownloadGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()), 0, "NULL");
		}
		isSuccess = true;
		TvHallDownloadInfo tvHallDownloadInfo = getTvGameHallInfo(mAppInfo.getTvGameId());
		if (tvHallDownloadInfo != null) {
			// 4 = paused
			if (tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_PAUSED && tvHallDownloadInfo.getDownloadVersion() == (mAppInfo.getVersionCode())) {
				if (!tvHallDownloadInfo.getmUri().equals((mAppInfo.getApkFileUrl()))) {
					TvLog.log(TAG, "delDownloadTask(mAppInfo.getTvGameId())", false);
					delDownloadTask(mAppInfo.getTvGameId());
					long id = requestDownloadTask(mAppInfo, filePath, tvGameDownloadObserver);
					if (id > 0) {
						TvLog.log(TAG, "id > 0", false);
						isSuccess = true;
					}else{
						isSuccess = false;
					}
				}else {
					TvLog.log(TAG, "resumeDownload(mAppInfo.getTvGameId())", false);
					resumeDownload(mAppInfo.getTvGameId());
				}
				
			// 16 = failed, 8 = successful
			}else if(tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_FAILED || tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_SUCCESSFUL){
				delDownloadTask(mAppInfo.getTvGameId());
				TvLog.log(TAG, "tvHallDownloadInfo.getmStatus() == STATUS_FAILED || tvHallDownloadInfo.getmStatus() == STATUS_SUCCESSFUL", false);				
				long id = requestDownloadTask(mAppInfo, filePath, tvGameDownloadObserver);
				if(id > 0){
					TvLog.log(TAG, "id", false);
					isSuccess = true;
				}else{
					isSuccess = false;
				}
			}
		} else{
				long id = requestDownloadTask( mAppInfo, filePath, tvGameDownloadObserver);
				if(id > 0){
					TvLog.log(TAG, "id > 0 return true", false);
					isSuccess = true;
				}else{
					isSuccess = false;
				}
		}
		return isSuccess;
	}
	
	/**
	 * Registers the listener before enqueuing, so the content observer exists before the new row
	 * appears. The version goes in as a string, and getTvGameHallInfo and getAllPoints later read
	 * it back with Integer.parseInt. Returns the id from enqueue unchanged.
	 */
	public long requestDownloadTask(AppInfo mAppInfo , String filePath ,TvGameDownloadObserver tvGameDownloadObserver){
		addDownloadObserver(mAppInfo.getTvGameId(),tvGameDownloadObserver);
		String url = mAppInfo.getApkFileUrl();
		Uri srcUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		request.setDestinationFromBase(new File(filePath),"/");
		request.setDescription(mAppInfo.getPackageName()).setTvgameId(mAppInfo.getTvGameId()).setVersion(""+mAppInfo.getVersionCode());
		long id = enqueue(request);
		return id;
	}
	
	/**
	 * Looks the row up first only to learn its file path; with no row for the id nothing is
	 * deleted. The game id is what is passed to deleteDownload as its id.
	 */
	public void delDownloadTask(int tvgameid){
		 TvHallDownloadInfo tvHallDownloadInfo = getTvGameHallInfo(tvgameid);
		 TvLog.log(TAG, "delDownloadTask", false);
		 if(tvHallDownloadInfo != null){
			 deleteDownload(tvgameid, tvHallDownloadInfo.getmFileName());
		 }
	}
	
	 /**
	  * Always deletes any existing row and drops every earlier listener for the id before adding
	  * the given one. Any existing content observer is kept and refreshed. versionCode must be an
	  * integer string, because the readers parse the version column with Integer.parseInt.
	  */
	 public boolean startDownloadHallTask(int tvgamehallid, String versionCode, String downloadFolder, String url , TvGameDownloadObserver mTvGameDownloadObserver) {
	        TvLog.log(TAG, "tvgamehallid:" + tvgamehallid + "versionCode:" + versionCode + "url:" + url + "downloadFolder:" + downloadFolder, false);
	        boolean isSuccess = false ;
			 delDownloadTask(tvgamehallid);
			 removeAllDoByTvgameId(tvgamehallid);
			 addDownloadObserver(tvgamehallid, mTvGameDownloadObserver);
	        Uri srcUri = Uri.parse(url);
	        DownloadManager.Request request = new DownloadManager.Request(srcUri);
	        request.setDestinationFromBase(new File(downloadFolder), "/");
	        request.setDescription("tvgamehalldownload").setTvgameId(tvgamehallid).setVersion(versionCode);
	        if(enqueue(request) > 0)
	        {
	        	isSuccess = true;
	        }
			return isSuccess;
	    }

	 /**
	  * Drops only the listener set; the content observer and its cursor stay registered until
	  * removeContentObserver is called.
	  */
	 public void removeAllDoByTvgameId(int tvgameId){
		 ht.remove(tvgameId);
	 }
	 public void removeDownloadObserver(int tvgameId,TvGameDownloadObserver observer)
	 {
		 Set<TvGameDownloadObserver> set = ht.get(tvgameId);
		 if(set != null)
			{
				set.remove(observer);
			}
	 }
	 /**
	  * When the query returns null, nothing is stored, so a later addDownloadObserver tries again.
	  * Otherwise the observer is registered on the cursor and stored, and the refresh and
	  * getAllPoints calls dispatch the current state once.
	  */
	 public void addContentObserver(int tvgameId){
		 TvLog.log(TAG, "addContentObserver"+tvgameId, false);
		 Query baseQuery = new Query()
		 .setOnlyIncludeVisibleInDownloadsUi(true);
		 Cursor mSizeSortedCursor = queryId(baseQuery.orderBy("total_size", 2) , tvgameId);
		 if(mSizeSortedCursor != null){
			 TvLog.log(TAG, "mSizeSortedCursor != null"+tvgameId, false);
			 TvGameHallContentObserver mContentObserver = new TvGameHallContentObserver(mSizeSortedCursor, tvgameId);
			 mSizeSortedCursor.registerContentObserver(mContentObserver);
			 htOberver.put(tvgameId, mContentObserver);
			 mContentObserver.refresh();
			 mContentObserver.getAllPoints();
		 }
	 }
	 
	 /**
	  * Sums the bytes still to fetch over every visible download whose status is running. For
	  * example, a running row with 100 of 400 bytes done adds 300. Rows in other states add
	  * nothing. The cursor is closed before returning.
	  */
	 public long getRuningDownloadNeedSpace(){
		 Query baseQuery = new Query()
		 .setOnlyIncludeVisibleInDownloadsUi(true);
		 Cursor mSizeSortedCursor  = query(baseQuery.orderBy("total_size", 2));
		 int mTotalBytesColumnId = mSizeSortedCursor.getColumnIndexOrThrow("total_size");
		 int mCurrentBytesColumnId = mSizeSortedCursor.getColumnIndexOrThrow("bytes_so_far");
		 int mStatusColumnId = mSizeSortedCursor.getColumnIndexOrThrow("status");
		 long allneedSpace = 0 ;
		 while (mSizeSortedCursor.moveToNext()){
			 TvLog.log(TAG, "mSizeSortedCursor.moveToNext()", false);
			 long totalBytes = mSizeSortedCursor.getLong(mTotalBytesColumnId);
			 long currentBytes = mSizeSortedCursor.getLong(mCurrentBytesColumnId);
			 int status = mSizeSortedCursor.getInt(mStatusColumnId);
			 // 2 = running
			 if(status == 2){
				 TvLog.log(TAG, "status == STATUS_RUNNING", false);
				 allneedSpace += (totalBytes - currentBytes);
				 TvLog.log(TAG, "allneedSpace"+allneedSpace, false);
			 }
		 }
		 mSizeSortedCursor.close();
		 return allneedSpace;
	 }
	 
	 
		/**
		 * Returns a snapshot of only the first row for the id, in total_size order, and closes the
		 * cursor on both paths. Returns null when the query gives no cursor or no rows. mId is not
		 * set here, so it stays 0.
		 */
		public TvHallDownloadInfo getTvGameHallInfo( int id) {
			Query baseQuery = new Query()
					.setOnlyIncludeVisibleInDownloadsUi(true);
			Cursor mSizeSortedCursor = queryId(
					baseQuery.orderBy("total_size", 2), id);
			if (mSizeSortedCursor == null) {
				return null;
			}
			int mStatusColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow("status");

			int mTotalBytesColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow("total_size");
			int mCurrentBytesColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow("bytes_so_far");
			int dataId = mSizeSortedCursor.getColumnIndexOrThrow("_data");
			int versionId = mSizeSortedCursor
					.getColumnIndexOrThrow("version");

			int downloadUrl = mSizeSortedCursor
					.getColumnIndexOrThrow("uri");

			while (mSizeSortedCursor.moveToNext()) {
				long totalBytes = mSizeSortedCursor.getLong(mTotalBytesColumnId);
				long currentBytes = mSizeSortedCursor
						.getLong(mCurrentBytesColumnId);
				int mProgress = getProgressValue(totalBytes, currentBytes);

				TvHallDownloadInfo downloadInfo = new TvHallDownloadInfo();
				downloadInfo.setmTotalBytes(mSizeSortedCursor
						.getLong(mTotalBytesColumnId));
				downloadInfo.setmCurrentBytes(currentBytes);
				downloadInfo.setmFileName(mSizeSortedCursor.getString(dataId));
				// A version value that is not an integer string throws NumberFormatException here.
				downloadInfo.setDownloadVersion(Integer.parseInt(mSizeSortedCursor
						.getString(versionId)));
				downloadInfo.setmStatus(mSizeSortedCursor
						.getInt(mStatusColumnId));
				downloadInfo.setProgress(mProgress);
				downloadInfo.setmUri(mSizeSortedCursor.getString(downloadUrl));
				mSizeSortedCursor.close();
				return downloadInfo;
			}

			mSizeSortedCursor.close();
			return null;
		}
		
		/**
		 * Unregisters before closing the cursor. Removing the map entry lets the next
		 * addDownloadObserver build a fresh observer.
		 */
		public void removeContentObserver(int tvgameId){
			TvGameHallContentObserver removed = htOberver.remove(tvgameId);
			if(removed != null && removed.mSizeSortedCursor != null){
				removed.mSizeSortedCursor.unregisterContentObserver(removed);
				removed.mSizeSortedCursor.close();
			}
		}
		
		/**
		 * An inner class, so it shares the manager's listener map, deleteDownload and
		 * getProgressValue. new Handler() binds to the constructing thread's Looper, so onChange
		 * runs on that thread.
		 */
		public class TvGameHallContentObserver extends ContentObserver{
			  public String filename;
			  Cursor mSizeSortedCursor;
			  public int mStatusColumnId = 0;
			  public int errorReason;
			  public int mTotalBytesColumnId = 0;
			  public int mCurrentBytesColumnId = 0;
			  public int dataId =0 ;
			  public int versionId = 0 ;
			  public int downloadUrl = 0 ;
			  public int downloadVersion ;
			  public int installVersionCode;
			  int progress = 0 ;
			  public int mDateColumnId = 0;
			  public int mReasonColumnId = 0;
			  public int mIdColumnId = 0;
			  public int mTitleColumnId = 0;
			  public int mMediaTypeColumnId = 0;
			  int tvgameId  =0 ;
			public TvGameHallContentObserver(Cursor mSizeSortedCursor , int tvgameId) {
				super(new Handler());
				this.mSizeSortedCursor = mSizeSortedCursor;
				this.tvgameId = tvgameId ;
			}
			
			/**
			 * Requeries before dispatching so that getAllPoints reads fresh values.
			 */
			@Override
			public void onChange(boolean selfChange) {
				refresh();
				getAllPoints();
			}
			
			/**
			 * Reads just the row at the cursor's next position. Every caller shown calls refresh()
			 * first. Column indexes are looked up again on each call.
			 */
			public void getAllPoints(){
				 mStatusColumnId = mSizeSortedCursor
						.getColumnIndexOrThrow("status");

				 mTotalBytesColumnId = mSizeSortedCursor
						.getColumnIndexOrThrow("total_size");
				 mCurrentBytesColumnId = mSizeSortedCursor
						.getColumnIndexOrThrow("bytes_so_far");
				 dataId = mSizeSortedCursor.getColumnIndexOrThrow("_data");
				 versionId = mSizeSortedCursor
						.getColumnIndexOrThrow("version");

				 downloadUrl = mSizeSortedCursor
						.getColumnIndexOrThrow("uri");
				 errorReason = mSizeSortedCursor.getColumnIndexOrThrow("reason");
				 // This default stays when the status matches no case, when the file name is null,
				 // or when a successful row's file is missing.
				 String methodName = TvGameDownloadObserver.onTaskExtEvent; 
				if(mSizeSortedCursor.moveToNext()){
					long totalBytes = mSizeSortedCursor.getLong(mTotalBytesColumnId);
					long currentBytes = mSizeSortedCursor.getLong(mCurrentBytesColumnId);
					progress = getProgressValue(totalBytes , currentBytes);
					
					TvHallDownloadInfo task = new TvHallDownloadInfo();
					task.setmTotalBytes(mSizeSortedCursor.getLong(mTotalBytesColumnId));
					task.setmCurrentBytes(currentBytes);
					task.setmFileName(mSizeSortedCursor.getString(dataId));
					task.setDownloadVersion(Integer.parseInt(mSizeSortedCursor.getString(versionId)));
					task.setmStatus(mSizeSortedCursor.getInt(mStatusColumnId));
					task.setProgress(progress);
					task.setmUri(mSizeSortedCursor.getString(downloadUrl));
					task.setReason(mSizeSortedCursor.getLong(errorReason));
					// mId carries the game id here, not a download row id.
					task.setmId(tvgameId);
					TvLog.log(TAG, "task.getmStatus():" + task.getmStatus(), false);
					 // 1 = pending, 2 = running, 4 = paused, 8 = successful, 16 = failed
					 switch (task.getmStatus()) {
					 case DownloadManager.STATUS_PENDING:
						 methodName = TvGameDownloadObserver.onTaskStarted;
						 break;
					 case DownloadManager.STATUS_RUNNING:
						 methodName = TvGameDownloadObserver.onTaskProgress;
						 break;
					 case DownloadManager.STATUS_PAUSED:
						 methodName = TvGameDownloadObserver.onTaskPause;
						 break;
					 case DownloadManager.STATUS_SUCCESSFUL:
						 // A successful row is reported as completed only when its file exists on
						 // disk. If the file is missing, the row is removed and listeners get
						 // onTaskExtEvent instead.
						 if(task.getmFileName() == null){
							 break;
						 }
						 File file = new File(task.getmFileName());
						 if(file.exists()){
							 methodName = TvGameDownloadObserver.onTaskCompleted;
							 }else{
								 TvLog.log(TAG, "file not exists"+task.getmFileName(), false);
								 deleteDownload(tvgameId, null);
							 }
						 break;
					 case DownloadManager.STATUS_FAILED:
						 methodName = TvGameDownloadObserver.onTaskFailed;
						 break;
					 }
					 if(methodName != null && !methodName.trim().equals("")){
						 TvLog.log(TAG, "methodName:"+methodName, false);
							Method m2 = null;
							try {
								// The method is found by name at run time, so renaming an
								// interface method without its constant breaks dispatch.
								m2 = TvGameDownloadObserver.class.getDeclaredMethod(methodName, new Class[] {
										TvHallDownloadInfo.class});
							} catch (NoSuchMethodException e) {
							}
							Set<TvGameDownloadObserver> set = ht.get(tvgameId);
							if(set != null){
								// Iterating a copy lets listeners add or remove themselves during
								// a callback without a ConcurrentModificationException. The try
								// around each invoke keeps one failing listener from stopping the
								// rest.
								Iterator<TvGameDownloadObserver> iterator = new ArrayList<TvGameDownloadObserver>(set).iterator();
								while (iterator.hasNext()) {
									try {
										m2.invoke(iterator.next(), new Object[] {
												task });
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
					 }
				}else{
					 // With no row left to read, listeners get onTaskExtEvent with an empty info
					 // object whose status and id are 0.
					 TvHallDownloadInfo task = new TvHallDownloadInfo();
					 if(methodName != null && !methodName.trim().equals("")){
						 TvLog.log(TAG, "methodName:"+methodName, false);
							Method m2 = null;
							try {
								m2 = TvGameDownloadObserver.class.getDeclaredMethod(methodName, new Class[] {
										TvHallDownloadInfo.class});
							} catch (NoSuchMethodException e) {
							}
							Set<TvGameDownloadObserver> set = ht.get(tvgameId);
							if(set != null){
								Iterator<TvGameDownloadObserver> iterator = new ArrayList<TvGameDownloadObserver>(set).iterator();
								while (iterator.hasNext()) {
										try {
											m2.invoke(iterator.next(), new Object[] {
													task });
										} catch (Exception e) {
											e.printStackTrace();
										}
								}
							}
						}
				}
			}
			
			/**
			 * Does nothing for a null cursor.
			 */
			public void refresh() {
				if(mSizeSortedCursor != null){
					mSizeSortedCursor.requery();
				}
			}
	}
		
		/**
		 * Removes the file first, if there is one and it exists, and ignores the result of delete.
		 * The remove call is then made with the id even when filename is null.
		 */
		private void deleteDownload( long downloadId , String filename) {
			TvLog.log(TAG, "deleteDownload:"+downloadId, false);
			if(filename != null){
				File f = new File(filename);
				if(f.exists())
					f.delete();
			}
			remove(downloadId);
		}
		
		/**
		 * A total of -1 gives 0. Otherwise, multiplying before dividing keeps integer precision:
		 * 250 of 1000 bytes gives 25000 / 1000 = 25.
		 */
		public int getProgressValue(long totalBytes , long currentBytes){
			int progress = totalBytes == -1 ? 0 : (int) (currentBytes * 100 / totalBytes);
			return progress;
		}
}
