/*
 * Serves bitmaps by URL from a two-level memory cache, otherwise loading them in the background
 * from a disk file or a download. A strong LRU map keeps up to 6 bitmaps; its eldest spills into
 * an LRU map of up to 10 soft references, and a soft hit moves back to the strong map. On a miss
 * getThumbnail returns null and schedules a load on a private HandlerThread; listeners for the
 * same URL are grouped in sMapListener and all called on the main thread when that load ends.
 */
package com.tencent.tvgamehall.helper.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BigBitmapCacheManager {
	private final static String TAG = "BigBitmapCacheManager";
	
	HandlerThread workerThread;
	Handler mainHandler;
	Handler workerHandler;

	private final int DEFAULT_HARD_SIZE = 6;
	private final int DEFAULT_SOFT_SIZE = 10;
	/**
	 * The true argument orders entries by access, so the evicted eldest is the least recently
	 * used; even get reorders, which is why reads lock too.
	 */
	private final LinkedHashMap<String, Bitmap> hardList = new LinkedHashMap<String, Bitmap>(DEFAULT_HARD_SIZE, 0.75f, true){
		private static final long serialVersionUID = 4256086969964818921L;
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<String, Bitmap> eldest) {
				if (size() > DEFAULT_HARD_SIZE) {
					final java.util.Map.Entry<String, Bitmap> eldestEntry = eldest;
					// When a put grows the map to 7, the eldest is handed to the worker thread to
					// be kept softly instead of dropped.
					workerHandler.post(new Runnable() {
						public void run() {
							TvLog.log(TAG, "removeEldestEntry cache-change-tosoft url:"+eldestEntry.getKey(), false);
							cacheBitmapSoft(eldestEntry);
						}
					});
					return true;
				}else {
					return false;
				}
			}
	};
	/**
	 * Beyond 10 entries the least recently used soft reference is dropped for good.
	 */
	private final LinkedHashMap<String, SoftReference<Bitmap>> softList = new LinkedHashMap<String, SoftReference<Bitmap>>(DEFAULT_SOFT_SIZE, 0.75f, true){
		private static final long serialVersionUID = 4256086969964818921L;
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<String, SoftReference<Bitmap>> eldest) {
				if (size() > DEFAULT_SOFT_SIZE) {
					TvLog.log(TAG, "cacheBitmapSoft cache-change-remove url:"+eldest.getKey(), false);
					return true;
				}else {
					return false;
				}
			}
	};
	
	private void cacheBitmapSoft(java.util.Map.Entry<String, Bitmap> entry){
		if (entry != null) {
			TvLog.log(TAG, "cacheBitmapSoft url:"+entry.getKey(), false);
			synchronized (softList) {
				String key = entry.getKey();
				if(softList.get(key) == null){
					softList.put(key, new SoftReference<Bitmap>(entry.getValue()));
				}
			}
		}
	}
	
	/**
	 * Null input is ignored and an existing entry is kept; the put may spill the eldest to the
	 * soft list.
	 */
	private void cacheBitmapHard(String url, Bitmap bitmap){
		TvLog.log(TAG, "cacheBitmapHard cache-change-tohard url:"+url, false);
		if(url != null && bitmap != null){
			synchronized (hardList) {
				if(hardList.get(url) == null){
					hardList.put(url, bitmap);
				}
			}
		}
	}
	
	private Bitmap getHardBitmap(String url){
		TvLog.log(TAG, "getHardBitmap url:"+url, false);
		if (url != null) {
			// Locked even for reading because a get on an access-ordered map changes its order.
			synchronized(hardList){
				Bitmap bitmap = hardList.get(url);//可能为null
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		TvLog.log(TAG, "getHardBitmap null url:"+url, false);
		return null;
	}
	
	private Bitmap getSoftBitmap(String url){
		TvLog.log(TAG, "getSoftBitmap url:"+url, false);
		if (url != null) {
			synchronized(softList){
				// The entry is removed, not read: a cleared or recycled bitmap is discarded, and a
				// live one is moved back to the strong map on the worker thread.
				SoftReference<Bitmap> sm = softList.remove(url);
				if (sm != null) {
					Bitmap bitmap = sm.get();//可能为null
					if (bitmap != null && !bitmap.isRecycled()) {
						final String cacheUrl = url;
						final Bitmap cacheBitmap = bitmap;
						workerHandler.post(new Runnable() {
							public void run() {
								cacheBitmapHard(cacheUrl, cacheBitmap);
							}
						});
						return bitmap;
					}
				}
			}
		}
		TvLog.log(TAG, "getSoftBitmap null url:"+url, false);
		return null;
	}
	
	private HashMap<String, List<OnGetBitmapListener>> sMapListener = new HashMap<String, List<OnGetBitmapListener>>();

	private static volatile BigBitmapCacheManager instance;
    public static BigBitmapCacheManager getInstance(){
		if (instance == null){
			synchronized(BigBitmapCacheManager.class){
				if (instance == null){
					instance = new BigBitmapCacheManager();
				}
			}
		}
		return instance;
	}
	
    private BigBitmapCacheManager(){
    	TvLog.log(TAG, "BigBitmapCacheManager", true);
    	workerThread = new HandlerThread(TAG);
    	workerThread.start();
    	
    	mainHandler = new Handler(Looper.getMainLooper());
    	workerHandler = new Handler(workerThread.getLooper());
    }
    
    /**
     * A cache hit returns at once; a miss returns null and later calls listener.onGetThumbnail on
     * the main thread, unless the save path lookup or download start fails, which drops the
     * listeners silently.
     */
    public Bitmap getThumbnail(String url, OnGetBitmapListener listener) {
    	TvLog.log(TAG, "getThumbnail url:"+url, false);
    	if(url == null){
    		return null;
    	}
    	// Trimming makes " a.png " and "a.png" one cache key; blank input returns null with no
    	// callback.
    	String uri = url.trim();
    	if(uri == null || uri.length() == 0){
    		return null;
    	}

		Bitmap bitmap = getHardBitmap(uri);
		if(bitmap != null){
			return bitmap;
		}
		bitmap = getSoftBitmap(uri);
		if(bitmap != null){
			return bitmap;
		}
    	//load on the worker thread
		final String uUrl = uri;
		final OnGetBitmapListener uListener = listener;
    	workerHandler.post(new Runnable() {
			public void run() {
				async(uUrl, uListener);
			}
		});
    	return null;
    }
    
    /**
     * Runs on the worker thread; only the first request for a URL starts a load and later ones
     * join its list, so two requests before it ends give one load and two callbacks. A null
     * listener registers nothing, so each such request starts its own load.
     */
    private void async(String url, OnGetBitmapListener listener){
    	TvLog.log(TAG, "async url:"+url, false);
    	boolean pending;
    	synchronized (sMapListener) {
    		pending = sMapListener.containsKey(url);
    		registerListener(url, listener);
    	}
    	// A load already under way for this URL will notify the listener as well.
    	if (pending) {
    		return;
    	}
    	getBitmapFromDisk(url);
    }
    
    /**
     * A file at the save path that decodes is cached and delivered with transID 0 and success
     * true; a missing or undecodable file leads to a download into that path.
     */
    private void getBitmapFromDisk(String url){
    	TvLog.log(TAG, "getBitmapFromDisk url:"+url, false);
		String savePath = ThumbnailManager.getSavePath(url);
		if(savePath == null){
			TvLog.log(TAG, "getThumbnail, failed to getSavePath!", false);
			unregisterAllListener(url);
		} else {
			File file = new File(savePath);
			if (file.exists()) {
				TvLog.log(TAG, "getBitmapFromDisk file exists", false);
				final Bitmap bmp = Util.creatBitmap(HallApplication.getApplication(), savePath);
				if(bmp != null){
					TvLog.log(TAG, "getBitmapFromDisk creatBitmap succ", false);
					
					cacheBitmapHard(url, bmp);
					final String notifyUrl = url;
					mainHandler.post(new Runnable() {
						public void run() {
							notifyListeners(notifyUrl, bmp , 0, true);
						}
					});
					return;
				} else {
					TvLog.log(TAG, "getBitmapFromDisk creatBitmap err", false);
					// The broken file is deleted so the download can write a fresh copy.
					file.delete();
				}
			} else {
				TvLog.log(TAG, "getBitmapFromDisk file not exists", false);
			}

			//new down
			getRemoteImg(url, savePath);
			
		}
    }
    
    private void getRemoteImg(final String url, final String savePath) {
		TvLog.log(TAG, "getRemoteImg url:"+url, false);
		// Only a successful bitmap is cached, but listeners are notified either way, carrying the
		// download's transID and result.
		DownloadBitmapThread.OnGetHttpFileBmpListener bmpListener = new DownloadBitmapThread.OnGetHttpFileBmpListener(){
			public void onGetHttpFileBmp(final int transID, final boolean isSuccess, final String url, String savePath, final Bitmap bmp){
				TvLog.log(TAG, "onGetHttpFileBmp url:"+url, false);
				if(isSuccess && bmp != null){
					cacheBitmapHard(url, bmp);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						notifyListeners(url, bmp , transID, isSuccess);
					}
				});
			}
		};

		DownloadBitmapThread downloadThread = new DownloadBitmapThread(url, savePath, bmpListener);
		int transID = downloadThread.execute();
		// A negative transID means no download started; listeners are dropped uncalled and the
		// next request for the URL tries again.
		if(transID < 0){
			TvLog.log(TAG, "getThumbnail, failed to execute DownloadBitmapThread!", true);
			unregisterAllListener(url);
		}
	}
    
    /**
     * Removing the URL's list before calling out ends its pending state, so a later miss starts a
     * new load; listeners are called while sMapListener is locked.
     */
    private void notifyListeners(String url, Bitmap bmp, int transID, boolean isSuccess){
    	TvLog.log(TAG, "notifyListeners url:"+url, true);
    	synchronized (sMapListener) {
			if (sMapListener.containsKey(url)) {
				List<OnGetBitmapListener> listenerList = sMapListener.remove(url);
				if(listenerList != null){
					for (int i=0;i<listenerList.size();i++) {
						OnGetBitmapListener listener = listenerList.get(i);
						if (listener != null) {
							listener.onGetThumbnail(transID, isSuccess, url, bmp);
						}
					}
				}
			}
		}
    }
    
    /**
     * Null listeners are skipped and duplicates are not added, so each listener gets one callback
     * per load.
     */
    private void registerListener(String url, OnGetBitmapListener listener){
    	if (listener != null) {
    		synchronized (sMapListener) {
    			List<OnGetBitmapListener> listenerList = sMapListener.get(url);
    			if (listenerList != null) {
    				if (!listenerList.contains(listener)) {
    					listenerList.add(listener);
    				}
    			} else {
    				List<OnGetBitmapListener> newList = new ArrayList<OnGetBitmapListener>();
    				newList.add(listener);
    				sMapListener.put(url, newList);
    			}
    		}
    	}
    }
    
    private void unregisterAllListener(String url){
    	synchronized (sMapListener) {
			sMapListener.remove(url);
		}
    }
}
