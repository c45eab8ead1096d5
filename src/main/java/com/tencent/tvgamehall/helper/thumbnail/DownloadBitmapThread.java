/*
 * Downloads an image from a URL into a ".tmp" file next to the target path, and renames it to the
 * target only when the byte count matches the reported length. It then decodes the file into a
 * bitmap and reports the result to a listener. Instances run on a shared five-worker pool. Static
 * locks serialize file deletion and renaming across instances. The outcome (transfer ID, success
 * flag, URL, path, bitmap) reaches the listener through a Handler message posted at the end of
 * run().
 */
package com.tencent.tvgamehall.helper.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载线程类：下载到临时文件，完成后重命名并生成位图
 * */
public class DownloadBitmapThread extends Thread {

	private final static String TAG = "DownloadImageThread";
	private final static String TEMP_SUBFIX = ".tmp";
	/**
	 * The bitmap argument is assigned only after a successful rename, so on a failed download it
	 * is not set by this run.
	 */
	public interface OnGetHttpFileBmpListener { // 拉取网络图片监听器
		public void onGetHttpFileBmp(int transID, boolean succ, String url, String filePath, Bitmap result);
	}
	
	// 最大线程数
	private final static int THREAD_CNT = 5;
	/**
	 * Counter shared by all instances; each constructor takes the next value as its transfer ID.
	 */
	private static int sTransID = 0;
	private static Object sDeleteLocker = new Object();
	private static Object sRenameLocker = new Object();
	/**
	 * Each instance is submitted here as a Runnable, so run() executes on a pool worker and at
	 * most five downloads proceed at once.
	 */
	private static ExecutorService sExecutorService = Executors.newFixedThreadPool(THREAD_CNT);
	
	private int mTransID = 0;
	private int mWith;
	private int mHeight;
	private String mUrl; // 下载图片 url
	private String mSavePath;
	private String mSavePathTmp;
	
	private boolean mIsSuccess = false;
	private OnGetHttpFileBmpListener mBmpListener;
	private Bitmap mBmp;
	private long mTotalSize = 0; // 文件总大小
	private long mLoadedSize = 0; // 已下载大小
	
	// 加载结果返回
	Handler mReportHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mBmpListener != null){			
				//加载结果有三种：加载失败，加载成功，图片为空
				mBmpListener.onGetHttpFileBmp(mTransID, mIsSuccess, mUrl, mSavePath, mBmp);
			}
		};
	};
	
	public DownloadBitmapThread(String url, String savePath, OnGetHttpFileBmpListener listener){
		mTransID = getTransID();
		this.mUrl = url;
		this.mSavePath = savePath;
		this.mBmpListener = listener;
		this.mSavePathTmp = savePath + TEMP_SUBFIX;
	}
	
	public DownloadBitmapThread(String url, String savePath, OnGetHttpFileBmpListener listener,
			int length, int heigth){
		mTransID = getTransID();
		this.mUrl = url;
		this.mSavePath = savePath;
		this.mBmpListener = listener;
		this.mSavePathTmp = savePath + TEMP_SUBFIX;
		// Leaving width or height at zero makes run() decode at full size instead of scaling.
		this.mWith = length;
		this.mHeight = heigth;
	}
	
	public static int getTransID() {
		// Pre-increment, so the first ID handed out is 1 and IDs start above the -1/-2 codes
		// returned by execute().
		return ++sTransID;
	}
	
	/**
	 * 开启线程<br>
	 * 若线程已在运行，则不开启。
	 * @return 传送ID, -1：url为空，-2:线程已经在运行 */
	public int execute(){
		if( this.mUrl.trim().equals("") ){
			return -1;
		}
		
		if( this.isAlive() ){
			return -2;
		}
		
		sExecutorService.submit(this);
		
		return mTransID;
	}
	
	/** 取消该线程 */
	public void cancel() {
		// Clearing the listener makes handleMessage skip the callback even if the download still
		// finishes.
		mBmpListener = null;
		if (!isInterrupted()) {
			interrupt();
		}
	}
	
	/** 获取文件总大小（字节） */
	public long getTotalSize() {
		return mTotalSize;
	}
	
	/** 获取文件已下载大小（字节） */
	public long getLoadedSize() {
		return mLoadedSize;
	}
	
	@Override
	public void run() {
		int size;
		
		// 初始化参数
		mIsSuccess = false;
		mTotalSize = 0;
		mLoadedSize = 0;
		
		// 检测文件夹是否存在
		File fileDir = new File(mSavePath.substring(0, mSavePath.lastIndexOf('/')));
		if ( !fileDir.exists() ){
			boolean bCreate = fileDir.mkdirs();
			if (!bCreate){
				// Failure report: mIsSuccess was reset to false above, so the listener receives a
				// failed result.
				Message msg = mReportHandler.obtainMessage();
				msg.sendToTarget();
				return ;
			}
		}
		
		// Removes stale copies first, so a leftover target or partial .tmp file cannot be mistaken
		// for this download's output.
		synchronized (sDeleteLocker) { // 同步删除已有文件
			// 清理目标文件及.tmp文件
			File fileTag = new File(mSavePath);
			File fileTagTemp = new File(mSavePathTmp);
			if ( fileTag.exists() ){
				fileTag.delete();
			}
			if (fileTagTemp.exists()){
				fileTagTemp.delete();
			}
		}
		
		// 开始拉取
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		try {
			byte[] buf = new byte[1024];
			URL url = new URL(mUrl.trim());
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(1000 * 15);
			con.setReadTimeout(1000 * 30);
			con.connect();
			// Returns -1 when the server sends no length, which makes the size check below fail.
			mTotalSize = con.getContentLength();
			bis = new BufferedInputStream(con.getInputStream());
			fos = new FileOutputStream(mSavePathTmp);
			while ((size = bis.read(buf)) != -1){
				fos.write(buf, 0, size);
				mLoadedSize += size;
			}
			// Streams are closed before the rename so that the .tmp file is fully flushed.
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Example: a header of 2048 bytes with only 1500 bytes read leaves the file as .tmp
			// and reports failure.
			if (mLoadedSize != mTotalSize){
				mIsSuccess = false;
			}
			else{
				synchronized (sRenameLocker) {
					mIsSuccess = new File(mSavePathTmp).renameTo(new File(mSavePath));
				}
				if (mIsSuccess){
					TvLog.log(TAG, "Success in get "+mUrl, true);
				}
				else{
					TvLog.log(TAG, "faile in get "+mUrl + ", as failed to rename tmp file", true);
				}
			}
			
			if (mIsSuccess){
				// Scaled decoding only when both dimensions are nonzero.
				if( 0 != mWith && 0 != mHeight )
					mBmp = Util.creatBitmapWithSize(mSavePath, mWith, mHeight);
				else
					mBmp = Util.creatBitmap(HallApplication.getApplication(), mSavePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIsSuccess = false;
			TvLog.log(TAG, "Exception in get "+mUrl, true);
		}finally{
			// Closes the streams again for paths where an exception skipped the earlier close.
			try {
				if (null != fos) {
					fos.close();
				}
				if (null != bis) {
					bis.close();
				}
			} catch (Exception e) {
				String sError = "Exception " + e.toString();
				TvLog.log(TAG, sError, false);
				e.printStackTrace();
			}
		}
		
		// Reached on success, failure and exception alike, so every run past directory creation
		// posts exactly one report.
		Message msg = mReportHandler.obtainMessage();
		msg.sendToTarget();
	}
}
