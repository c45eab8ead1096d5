/*
 * Downloads an image over HTTP on a shared pool of five threads, saves it to a local path and
 * decodes it into a Bitmap. A caller builds an instance and calls execute, which submits the
 * object as a Runnable. run clears old files, streams the response into a temp file, renames it
 * into place, decodes it and posts a message. The Handler then passes the transfer id, outcome,
 * url, path and bitmap to the listener. Static lock objects serialize deletes and renames across
 * all instances.
 */
package com.tencent.tvgamehall.helper;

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
import java.util.concurrent.Future;

/**
 * 异步线程 - 利用http下载图片  并返回Bitmap
 */
public class DownloadBitmapThread extends Thread {
    private static final String TAG = "DownloadImageThread";
    
    /** 临时文件后缀*/
	private final static String TEMP_SUBFIX = ".tmp";

    /** 线程数量 */
	private static final int THREAD_CNT = 5;
	
	private static final Object sDeleteLocker = new Object();
	private static final Object sRenameLocker = new Object();

	/**
	 * Every instance shares this pool, so at most five downloads run at once and further
	 * submissions queue.
	 */
	private static ExecutorService sExecutorService = Executors.newFixedThreadPool(THREAD_CNT);

	private static int sTransID = 0;
	
	// 外部接口需要的参数
	private int mTransID = 0;
	private String mUrl;
	private String mSavePath;// 保存在本地
	private OnGetHttpFileBmpListener mBmpListener;
	private Bitmap mBmp;

	private boolean mIsSuccess = false;
	// 下载文件的大小
	private long mTotalSize = 0;
	private long mLoadedSize = 0;

	private int mWith;
	private int mHeight;
	private String mSavePathTmp;
	private Future<?> mFuture;

	/**
	 * The Handler binds to the looper of the thread that constructs the object, so the listener
	 * callback runs there rather than on the download thread.
	 */
	Handler mReportHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (mBmpListener != null) {
						mBmpListener.onGetHttpFileBmp(mTransID, mIsSuccess, mUrl, mSavePath, mBmp);
					}
				}
			};

	public DownloadBitmapThread(String url, String savePath, OnGetHttpFileBmpListener bmpListener) {
		mTransID = getTransID();
		mUrl = url;
		mSavePath = savePath;// 保存在本地
		mBmpListener = bmpListener;
		mSavePathTmp = savePath + TEMP_SUBFIX;
	}

	public DownloadBitmapThread(String url, String savePath, OnGetHttpFileBmpListener bmpListener, int mWith, int mHeight) {
		mTransID = getTransID();
		mUrl = url;
		mSavePath = savePath;// 保存在本地
		mBmpListener = bmpListener;
		mSavePathTmp = savePath + TEMP_SUBFIX;
		this.mWith = mWith;
		this.mHeight = mHeight;
	}

	public static int getTransID() {
	    sTransID++;
		return sTransID;
	}

	/**
	 * Returns -1 for a blank url, -2 while a previous submission of this object is still running,
	 * otherwise this object's transfer id.
	 */
	public synchronized int execute() {
		// 如果网址为空，不接受下载请求
		if (mUrl.trim().equals("")) {
			return -1;
		}

		// 线程已在运行，不重复提交
		if (mFuture != null && !mFuture.isDone()) {
			return -2;
		}

		// 启动下载线程
		mFuture = sExecutorService.submit(this);

		return mTransID;
	}
	
	public void cancel(){
        mBmpListener = null;;
	    if(!this.isInterrupted()){
	        this.interrupt();
	    }
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public long getLoadedSize() {
		return mLoadedSize;
	}

	@Override
	public void run() {
		mIsSuccess = false;
		mTotalSize = 0;
		mLoadedSize = 0;

		// The target directory is the part of the save path before its last '/'.
		File fileDir = new File(mSavePath.substring(0, mSavePath.lastIndexOf('/')));
		if (!fileDir.exists()) {
			boolean bCreate = fileDir.mkdirs();
			if (!bCreate) {
				// Reports failure with mIsSuccess false and no bitmap, since nothing has been
				// downloaded.
				Message msg = mReportHandler.obtainMessage();
				msg.sendToTarget();
				return;
			}
		}

		// 删除老的文件
		synchronized (sDeleteLocker) {
            File saveFile = new File(mSavePath);
            File saveFileTmp = new File(mSavePathTmp);

			if (saveFile.exists()){
				saveFile.delete();
			}
			
			if (saveFileTmp.exists()){
			    saveFileTmp.delete();
			}
		}

		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		HttpURLConnection con = null;
		byte buf[] = new byte[1024];
		
		try {
			URL url = new URL(mUrl.trim());
			con = (HttpURLConnection)url.openConnection();
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(15 * 1000);
			con.connect();
			// getContentLength returns -1 when the server sends no length, so mTotalSize may be -1
			// during and after the download.
			mTotalSize = con.getContentLength();

			bis = new BufferedInputStream(con.getInputStream());
			// Writing to the temp path keeps a partial download from appearing at mSavePath.
			fos = new FileOutputStream(mSavePathTmp);

			int size = 0;
			while ((size = bis.read(buf)) != -1) {
				fos.write(buf, 0, size);
				mLoadedSize += size;
			}

			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Setting the streams to null stops the finally block from closing them a second time.
			fos = null;

			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bis = null;

			boolean bRenameOK = false;
			// 把临时文件换名
			synchronized (sRenameLocker) {
                File saveFile = new File(mSavePath);
                File saveFileTmp = new File(mSavePathTmp);
				// Only a finished download reaches here, so the rename makes the complete file
				// visible under its final name in one step.
				bRenameOK = saveFileTmp.renameTo(saveFile);
			}
			// 判断临时文件换名失败
			if (bRenameOK) {
				mIsSuccess = true;
				TvLog.log(TAG, "Success in get " + mUrl, true);
			} else {
				mIsSuccess = false;
				TvLog.log(TAG, "faile in get " + mUrl + ", as failed to rename tmp file", true);
			}

            if (mIsSuccess) {
                // Scaled decoding is used only when both width and height are non-zero; otherwise
                // the full image is decoded.
                if (mWith != 0 && mHeight != 0) {
                    mBmp = Util.creatBitmapWithSize(mSavePath, mWith, mHeight);
                } else {
                    mBmp = Util.creatBitmap(HallApplication.getApplication(), mSavePath);
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
			mIsSuccess = false;
			TvLog.log(TAG, "Exception in get " + mUrl, true);
		} finally {
			// 出错时关闭仍打开的流
			if (null != fos) {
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

			if (con != null) {
				con.disconnect();
			}
		}

		// 通知界面
		Message msg = mReportHandler.obtainMessage();
        msg.sendToTarget();

	}

	/**
	 * 获取文件网络请求监听器
	 */
	public interface OnGetHttpFileBmpListener {
		/**
		 * filePath is the final save path, and bmp is null unless the download, rename and decode
		 * all succeeded.
		 */
		void onGetHttpFileBmp(int transID, boolean isSuccess, String url, String filePath, Bitmap bmp);
	}
}
