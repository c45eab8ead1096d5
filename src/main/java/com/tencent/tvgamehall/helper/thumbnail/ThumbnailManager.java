/*
 * Caches thumbnails by URL in two memory tiers and on disk, and fetches missing ones in the
 * background. A lookup checks a hard LRU cache bounded in bytes and keyed by the trimmed URL, then
 * a 40-entry soft-reference cache that receives bitmaps removed from the hard one. On a miss, only
 * the first caller for a URL posts a decode request to a low-priority worker thread; later callers
 * for that URL just join its listener list. The worker decodes the file named by the URL's MD5 if
 * it exists, and otherwise hands the request to the main thread to start a download. Either result
 * reaches the listeners through notifyListeners, which then drops them. The singleton comes from
 * getInstance, whose constructor runs init to size the cache and start the worker.
 */
package com.tencent.tvgamehall.helper.thumbnail;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.util.LruCache;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ThumbnailManager {
    private final static String TAG = "ThumbnailManager";
    /**
     * Double-checked singleton, volatile so a thread that sees a non-null value sees a fully built
     * manager; release sets it back to null.
     */
    private static volatile ThumbnailManager mInstance = null;
    private final static int MSG_DECODE_BMP = 4096;
    private final static int MSG_DECODE_COMPLETE = 4100;
    private final static int MSG_GET_REMOTE_IMG = 4101;
    /**
     * Decodes files off the main thread; started in init and quit in release, so a released
     * manager cannot process requests again.
     */
    private HandlerThread mHandlerThread = new HandlerThread("ThumbnailManager-Thread");

    /**
     * Bound to the main looper: delivers decode results to listeners and starts downloads.
     */
    private Handler mUIThreadHandler;
    private Handler mSubHandler;
    /**
     * Pending listeners per trimmed URL, static and shared across instances. A key present here
     * means a request for that URL is in flight, which is how duplicate requests are merged.
     */
    private static HashMap<String, List<OnGetBitmapListener>> sMapListener = new HashMap<String, List<OnGetBitmapListener>>();

    //硬缓存bitmap,核心
    private LruCache<String, Bitmap> mHardBitmapCache;
    private long mMaxMemery;
    /**
     * Hard cache capacity in bytes, computed once in init from mMaxMemery and the system's
     * available memory.
     */
    private int mMaxSize;
    /**
     * Bounds in bytes for mMaxSize: 2 MB below, 8 MB above.
     */
    private final int M_MIN_SIZE = 2048 * 1024;//硬缓存最小值
    private final int M_MAX_SIZE = 8192 * 1024;//硬缓存最大值


    /**
     * Entry limit of the soft cache, also used as its map's initial capacity.
     */
    private static int SOFT_CACHE_CAPACITY = 40;
    /**
     * Read only in entryRemoved; when false, bitmaps removed from the hard cache are dropped
     * instead of kept as soft references.
     */
    private boolean mUseSoftCache = true;

    /**
     * The same directory clearCacheFile empties; getSavePath appends the hash file name to it.
     */
    private static String getSaveDir() {
        return FilePathHelper.getInstance().getDownloadFilePath(0);
    }

    //软引用缓存
    private final LinkedHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache =
            new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
                private static final long serialVersionUID = 4256086969964818921L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                    if (size() > SOFT_CACHE_CAPACITY) {
                        return true;
                    }
                    return false;
                }
            };


    /**
     * 低内存时调用evictAll(),释放Bitmap,并且
     * 手动触发垃圾回收。手动触发gc要在所有资源释放后进行
     */
    public void onLowMemory() {
        TvLog.log(TAG, "onLowMemory", false);
        if (mHardBitmapCache != null) {
            synchronized (mHardBitmapCache) {
                mHardBitmapCache.evictAll();
            }
        }
        System.gc();
    }

    /**
     * The constructor calls this once, before any cache or handler is used. It sizes the hard
     * cache, defines how bitmaps are weighed and demoted, then starts the worker and builds both
     * handlers.
     */
    private void init() {
        //计算可分配的最大内存
        Runtime rt = Runtime.getRuntime();
        long freeMemory = rt.freeMemory(); //in bytes
        mMaxMemery = rt.maxMemory(); //maxMemery,堆内存最大值;in bytes

        ActivityManager am = ((ActivityManager) HallApplication.getApplication().getSystemService(
                Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        //分配存储器空间:可用内存的1/3或堆内存最大值的1/6,并限制在最小值和最大值之间
        if (mMaxMemery > mi.availMem) {
            mMaxSize = (int) (mi.availMem / 3);
            mMaxSize = mMaxSize < M_MIN_SIZE ? M_MIN_SIZE : mMaxSize;
        } else {
            mMaxSize = (int) (mMaxMemery / 6);
        }
        mMaxSize = mMaxSize > M_MAX_SIZE ? M_MAX_SIZE : mMaxSize;

        if (TvLog.bPrintLog) {
            TvLog.log(TAG, "freeMemory:" + freeMemory / 1024 / 1024.0 + "MB", false);
            TvLog.log(TAG, "maxMemory:" + mMaxMemery / 1024 / 1024.0 + "MB", false);
            TvLog.log(TAG, "availMem:" + mi.availMem / 1024 / 1024.0 + "MB", false);
            TvLog.log(TAG, "mMaxSize:" + mMaxSize / 1024 / 1024.0 + "MB", false);
        }

        //根据每个bitmap的占用内存大小来控制缓存空间
        mHardBitmapCache = new LruCache<String, Bitmap>(mMaxSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Weight is the bitmap's pixel bytes, so mMaxSize is a byte budget; e.g. 800 row
                // bytes and height 100 count 80,000 bytes toward it.
                int size = value.getRowBytes() * value.getHeight();
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                                        Bitmap newValue) {
                //当硬缓存满了的时候就把清理出来的数据存入软缓存

                //低端机系统时不使用soft缓存
                if (android.os.Build.VERSION.SDK_INT < 9/* Build.VERSION_CODES.GINGERBREAD */) {
                    ;
                } else if (mUseSoftCache) {
                    TvLog.log(TAG, "hard cache is full , push to soft cache", false);
                    // Locked because getImageFromCache reads and removes soft entries from caller
                    // threads.
                    synchronized (mSoftBitmapCache) {
                        mSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }

            }
        };

        // Minimum priority keeps decoding from competing with the main thread.
        mHandlerThread.setPriority(Thread.MIN_PRIORITY);
        mHandlerThread.start();
        mUIThreadHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MsgData data = (MsgData) msg.obj;
                // A null bitmap means decoding failed (the worker already deleted the file);
                // listeners get transID -1 and isSuccess false.
                if (msg.what == MSG_DECODE_COMPLETE) {
                    if (data.bitmap == null) {
                        notifyListeners(data.url.trim(), data.bitmap, -1, false);
                    } else {
                        notifyListeners(data.url.trim(), data.bitmap, 0, true);
                    }
                } else if (msg.what == MSG_GET_REMOTE_IMG) {
                    // Handled on the main thread, so downloads are always started from there.
                    getRemoteImg(data.url, data.savePath, data.listener, data.mWidth, data.mHeight);
                }
            }
        };

        mSubHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Runs on the worker. An existing file is decoded, scaled when both sizes are
                    // non-zero, cached, and reported to the main thread; a missing file is passed
                    // on so the main thread downloads it.
                    case MSG_DECODE_BMP: {
                        MsgData data = (MsgData) msg.obj;
                        String savePath = getSavePath(data.url);
                        if (savePath == null) {
                            TvLog.log(TAG, "getThumbnail, failed to getSavePath!",
                                    false);
                        } else {
                            File file = new File(savePath);
                            Bitmap bmp;
                            if (file.exists()) {
                                if (data.mWidth != 0 && data.mHeight != 0) {
                                    bmp = Util.creatBitmapWithSize(savePath, data.mWidth, data.mHeight);
                                } else {
                                    bmp = Util.creatBitmap(HallApplication.getApplication(), savePath);
                                }
                                if (bmp == null) {
                                    // Deleting an undecodable file makes a later request download
                                    // it afresh instead of failing on the same file.
                                    file.delete();
                                } else {
                                    putImageToCache(data.url, bmp);
                                }

                                data.bitmap = bmp;
                                /*
                                第一个参数为消息的code,这个可以自己定义,主要用来区分是哪个消息,
                                然后switch进行各自对应的处理.第2 ,3个参数则是传递一些简单的数据用的
                                这样就可一个handler来对多类消息进行处理,当然也可以每个消息创建一个
                                handler对象来处理,只要obj的类型进行强制类型转换即可
                                */
                                mUIThreadHandler.obtainMessage(MSG_DECODE_COMPLETE, data)
                                        .sendToTarget();
                            } else {
                                // Kept so getRemoteImg writes to the same hash-named path the
                                // worker looked for.
                                data.savePath = savePath;
                                mUIThreadHandler.obtainMessage(MSG_GET_REMOTE_IMG, data)
                                        .sendToTarget();
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    public static ThumbnailManager getInstance() {
        // This unlocked check skips synchronization once the instance exists.
        if (mInstance == null) {
            synchronized (ThumbnailManager.class) {
                if (mInstance == null) {
                    mInstance = new ThumbnailManager();
                }
            }
        }
        return mInstance;
    }

    private ThumbnailManager() {
        init();
    }

    /**
     * Keys are trimmed so URLs differing only in surrounding whitespace share one entry; the lock
     * is needed because the worker, the main thread and callers all touch the hard cache.
     */
    private void putImageToCache(String url, Bitmap bmp) {
        if (bmp != null) {
            String tmpUrl = url.trim();
            synchronized (mHardBitmapCache) {
                mHardBitmapCache.put(tmpUrl, bmp);
            }
        }
    }

    /**
     * Checks the disk only: returns the hash-named path if that file exists, otherwise null,
     * without decoding or downloading.
     */
    public String getImagePath(String url) {
        if (url != null) {
            String tmpUrl = url.trim();
            String savePath = getSavePath(tmpUrl);
            if (savePath == null) {
                TvLog.log(TAG, "getThumbnail, failed to getSavePath!", false);
            } else {
                File file = new File(savePath);
                if (file != null && file.exists()) {
                    return savePath;
                }
            }
        }
        return null;
    }

    public Bitmap getImageBitMapByUrl(String url) {
        TvLog.log(TAG, "getImageBitMapByUrl url  = " + url, false);
        return getImageFromCache(url);
    }

    /**
     * Tries the hard cache, then the soft cache; a recycled bitmap found in either is removed
     * rather than returned. A soft hit is not copied back into the hard cache. A null or empty url
     * returns null.
     */
    private Bitmap getImageFromCache(String url) {
        TvLog.log(TAG, "getImageFromCache  url = " + url, false);
        Bitmap bmp = null;
        //尝试从硬缓存中读取图片
        if (TextUtils.isEmpty(url)) {
            return bmp;
        }
        String tmpUrl = url.trim();
        synchronized (mHardBitmapCache) {
            //访问hardcache，必须将该缓存对象锁上，这是为了安全起见防止访问失效的缓存
            bmp = mHardBitmapCache.get(tmpUrl);
            if (bmp != null) {
                if (bmp.isRecycled() == false) {
                    return bmp;
                } else {
                    mHardBitmapCache.remove(url);
                }
            }
        }
        //如果硬缓存中没找到，则去软缓存中读取图片
        synchronized (mSoftBitmapCache) {
            //从一个key从缓存中取出对应的引用，再通过引用取出bitmap
            SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(tmpUrl);
            if (bitmapReference != null) {
                // get returns null once the collector cleared the reference, which counts as a
                // miss.
                bmp = bitmapReference.get();
                if (bmp != null && bmp.isRecycled() == true) {
                    mSoftBitmapCache.remove(tmpUrl);
                    bmp = null;
                }

            }
        }
        return bmp;
    }

    /**
     * Register Listener , when a duplicated url registered ,
     * we don't need to repeate the process.
     *
     * @param url
     * @param listener
     * @return boolean
     */
    private static boolean registerListener(String url, OnGetBitmapListener listener) {
        boolean ret = true;
        if ((listener != null) && (!TextUtils.isEmpty(url))) {
            String tmpUrl = "";
            if (!TextUtils.isEmpty(url)) {
                tmpUrl = url.trim();
            }
            List<OnGetBitmapListener> listlistener = null;
            if (!TextUtils.isEmpty(tmpUrl)) {
                listlistener =  sMapListener.get(tmpUrl);
            }
            if (listlistener != null) {
                if (!listlistener.contains(listener)) {
                    listlistener.add(listener);
                }
                ret = false;
            } else {
                listlistener = new ArrayList<OnGetBitmapListener>();
                listlistener.add(listener);
                sMapListener.put(tmpUrl, listlistener);
            }
        }
        return ret;
    }

    /**
     * Removes one listener; the URL's list stays in the map even when emptied. A null url throws
     * NullPointerException at trim.
     */
    public static void unregisterListener(String url, OnGetBitmapListener listener) {
        String tmpUrl = url.trim();
        if (sMapListener.containsKey(tmpUrl)) {
            List<OnGetBitmapListener> listlistener = sMapListener.get(tmpUrl);
            if (listlistener != null) {
                listlistener.remove(listener);
            }
        }
    }

    /**
     * Removes the URL's whole list, ending its pending state so the next request starts new work.
     */
    private static void unregisterAllListener(String url) {
        String tmpUrl = url.trim();
        sMapListener.remove(tmpUrl);
    }

    /**
     * directly get the image if it has been cached, else adding listener and request
     *
     * @param url
     * @param listener
     * @return Bitmap
     */
    public static Bitmap getThumbnail(String url, OnGetBitmapListener listener) {
        return getThumbnail(url, listener, 0, 0);
    }

    public static Bitmap getThumbnail(String url, boolean useLocal, OnGetBitmapListener listener) {
        return getThumbnail(url, listener, 0, 0);
    }


    /**
     * directly get the image if it has been cached, else adding listener
     * and request
     *
     * @param url
     * @param listener
     * @return Bitmap
     */
    public static Bitmap getThumbnail(String url, OnGetBitmapListener listener, int width,
                                      int height) {
        // Creates the singleton on first use, so static callers need not call getInstance first.
        if (mInstance == null) {
            getInstance();
        }
        return mInstance.getThumbnailWithSize(url, listener, width, height);
    }

    /**
     * Returns a cached bitmap at once, or null with the result arriving later through the
     * listener. Only the first requester for a URL posts the decode message.
     */
    private Bitmap getThumbnailWithSize(String url, OnGetBitmapListener listener, int width, int height) {
        Bitmap cacheBmp = getImageFromCache(url);
        if (cacheBmp == null) {
            if (registerListener(url, listener)) {
                MsgData data = new MsgData();
                data.listener = listener;
                data.url = url;
                data.mWidth = width;
                data.mHeight = height;
                mSubHandler.obtainMessage(MSG_DECODE_BMP, data).sendToTarget();
            }
        }
        return cacheBmp;
    }

    public Bitmap getThumbnail2(String url, OnGetBitmapListener listener) {
        return getThumbnailInUIWithSize(url, listener, 0, 0);
    }

    /**
     * get the image in UIThread,
     * the decoding job will be done in UI Thread
     *
     * @param url
     * @param listener
     * @return Bitmap
     */
    public static Bitmap getThumbnailInUI(String url, OnGetBitmapListener listener) {
        return getThumbnailInUIWithSize(url, listener, 0, 0);
    }


    public static Bitmap getThumbnailInUIWithSize(String url, OnGetBitmapListener listener,
                                                  int width, int height) {
        if (mInstance == null) {
            getInstance();
        }
        return mInstance.getThumbnailInUIThreadWithSize(url, listener, width, height);
    }


    /**
     * When the file exists it is decoded synchronously on the calling thread, and on success the
     * bitmap is returned and no listener is registered. If decoding fails the file is deleted and
     * the asynchronous path follows, where the worker finds no file and moves on to a download;
     * null is returned then.
     */
    private Bitmap getThumbnailInUIThreadWithSize(String url, OnGetBitmapListener listener,
                                                  int width, int height) {
        Bitmap cacheBmp = getImageFromCache(url);
        if (cacheBmp == null) {
            String savePath = getSavePath(url);
            if (savePath == null) {
                TvLog.log(TAG, "getThumbnail, failed to getSavePath!", false);
                return cacheBmp;
            }
            File file = new File(savePath);
            Bitmap bmp;
            if (file.exists()) {
                if (width != 0 && height != 0) {
                    bmp = Util.creatBitmapWithSize(savePath, width, height);
                } else {
                    bmp = Util.creatBitmap(HallApplication.getApplication(), savePath);
                }
                if (bmp != null) {
                    putImageToCache(url, bmp);
                    return bmp;
                } else {
                    file.delete();
                }
            }

            if (registerListener(url, listener)) {
                MsgData data = new MsgData();
                data.listener = listener;
                data.url = url;
                data.mHeight = height;
                data.mWidth = width;
                mSubHandler.obtainMessage(MSG_DECODE_BMP, data).sendToTarget();
            }
        }
        return cacheBmp;
    }

    /**
     * Runs on the main thread. The callback caches a successful bitmap under the trimmed URL and
     * notifies every pending listener.
     */
    private void getRemoteImg(String url, String savePath, OnGetBitmapListener listener,
                              int width, int height) {
        int transID = -1;

        //先进行内存缓存，然后去sd缓存查看
        //没有的话再去服务器查询。
        DownloadBitmapThread.OnGetHttpFileBmpListener bmpListener = new DownloadBitmapThread.OnGetHttpFileBmpListener() {
            @Override
            public void onGetHttpFileBmp(int transID, boolean isSuccess, String url,
                                         String savePath, Bitmap bmp) {
                String tmpUrl = url.trim();
                if ((isSuccess) && (bmp != null)) {
                    putImageToCache(url, bmp);
                }
                // Also reached on failure, with isSuccess false or a null bitmap, so listeners
                // hear back either way once the callback fires.
                notifyListeners(tmpUrl, bmp, transID, isSuccess);
            }
        };

        transID = (new DownloadBitmapThread(url, savePath, bmpListener, width, height)).execute();
        // A negative transID means the download could not start; the URL's listeners are dropped
        // so a later request can register and retry.
        if (transID < 0) {
            TvLog.log(TAG, "getThumbnail, failed to execute DownloadBitmapThread!",
                    true);
            unregisterAllListener(url);
        }
    }


    /**
     * Calls each listener for the URL in registration order, then removes the whole list so the
     * URL can be requested again. The url must already be trimmed, since that is the map key.
     */
    private void notifyListeners(String url, Bitmap bmp, int transID, boolean isSuccess) {
        if (sMapListener.containsKey(url)) {
            List<OnGetBitmapListener> listlistener = sMapListener.get(url);
            if (listlistener != null) {
                for (int i = 0; i < listlistener.size(); i++) {
                    OnGetBitmapListener l = listlistener.get(i);
                    if (l != null) {
                        l.onGetThumbnail(transID, isSuccess, url, bmp);
                    }
                }
            }
        }
        unregisterAllListener(url);
    }

    /**
     * Maps a URL to the save directory plus the 32-character uppercase hex MD5 of its trimmed
     * UTF-8 bytes, so one URL always maps to one file. Returns null for a null url or a digest or
     * encoding failure, and an empty string when the directory is empty.
     */
    public static String getSavePath(String url) {
        String savePath = null;
        if (url != null) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                TvLog.log(TAG, "MD5 NoSuchAlgorithmException", false);
                e.printStackTrace();
                return savePath;
            }
            byte[] md5hash;
            byte[] urlBytes;
            try {
                urlBytes = url.trim().toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                TvLog.log(TAG, "MD5 UnsupportedEncodingException", false);
                return savePath;
            }
            md.update(urlBytes);
            md5hash = md.digest();
            String sign = byte2hex(md5hash);
            savePath = getSaveDir();

            if (TextUtils.isEmpty(savePath)) {
                return "";
            }

            // Adds the separator only when missing, so a directory given with or without a
            // trailing slash yields the same path.
            if (!savePath.endsWith("/")) {
                savePath += "/";
            }
            savePath += sign;
        }
        return savePath;
    }

    @SuppressLint("DefaultLocale")
    private static String byte2hex(byte[] b) {
        String stmp;
        StringBuffer hs = new StringBuffer();
        for (int n = 0; n < b.length; n++) {
            // 整数转成十六进制表示
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1) {
                hs.append("0").append(stmp);
            } else {
                hs.append(stmp);
            }
        }
        return hs.toString().toUpperCase();// 转成大写
    }


    /**
     * Makes sure at least trim bytes are free in the hard cache. Example: maxSize 8 MB and size 7
     * MB leave 1 MB free; trim 3 MB exceeds that, so the cache is trimmed to 8 − 3 = 5 MB. Trim is
     * clamped to maxSize so the target never drops below zero.
     */
    public void trimCache(int trim) {

        if (trim > mHardBitmapCache.maxSize()) {
            trim = mHardBitmapCache.maxSize();
        }
        //从硬缓存中清理出多余的空间
        synchronized (mHardBitmapCache) {
            int release = mHardBitmapCache.maxSize() - mHardBitmapCache.size();
            if (trim > release) {
                int trimToSize = mHardBitmapCache.maxSize() - trim;
                TvLog.log(TAG, "need Size：" + (trim / 1024 / 1024.0) + " release:" + (release / 1024
                        / 1024.0) + "  doTrimToSize:" + (trimToSize / 1024 / 1024.0), true);
                mHardBitmapCache.trimToSize(trimToSize);
                System.gc();
                TvLog.log(TAG, "release Size:" + ((mHardBitmapCache.maxSize()
                                - mHardBitmapCache.size()) / 1024 / 1024.0),
                        true);
            }
        }

    }

    /**
     * Stops pending decode work and the worker, empties both caches and clears the singleton; the
     * next getInstance builds a new manager with a fresh thread and recomputed size. The static
     * listener map is left as is.
     */
    public void release() {

        if (mUIThreadHandler != null) {
            mUIThreadHandler.removeMessages(MSG_DECODE_COMPLETE);
        }

        if (mSubHandler != null) {
            mSubHandler.removeMessages(MSG_DECODE_BMP);

        }

        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }


        if (mSoftBitmapCache != null) {
            mSoftBitmapCache.clear();
        }

        if (mHardBitmapCache != null) {
            mHardBitmapCache.evictAll();
        }
        mInstance = null;
    }


    /**
     * Empties the hard cache; the soft cache is not cleared here.
     */
    public void clear() {
        mHardBitmapCache.trimToSize(0);
    }

    /**
     * Deletes downloaded files on disk only; bitmaps already in the memory caches are still
     * returned.
     */
    public static void clearCacheFile() {
        File dir = new File(FilePathHelper.getInstance().getDownloadFilePath(0));
        if (dir.isDirectory()) {
            Util.clearDir(dir);
        }
    }

    /**
     * Carries one request across threads: the caller sets url, listener and sizes; the worker
     * fills bitmap or savePath; the main thread reads them to notify or download.
     */
    class MsgData {
        public OnGetBitmapListener listener;
        public String url;
        public String savePath;
        public Bitmap bitmap;
        public int mWidth;
        public int mHeight;
    }

}
