/*
 * Runs a timed multi-threaded download test and broadcasts its progress to statically registered
 * DownloadCallBack1 listeners. The constructor probes each URL with DownloadFileCheck. The first
 * probe to report an existing file fixes the total size and block size in preStart, and start
 * launches one DownloadThread per block. Each thread feeds append, which counts bytes, derives a
 * speed about every 100 ms and starts the progress loop on its first call. That loop ticks for at
 * least 50 seconds, then cancels the threads and reports Finish. Cancel and the cancelled flag end
 * every stage early.
 */
package com.dalsaria.zhushouE.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class Downloader
{

	/**
	 * onError receives 0 when there is no network and 1 when a probed URL has no file. onProgress1
	 * gets the speed, onProgress2 the loop counter and onStop the average speed.
	 */
	public interface DownloadCallBack1 {
		public void onError(float code);
		public void onProgress1(float speed);
		public void  onProgress2(float pecent);
		public void onStart();
		public void onStop(float avaragSpeed);
		
	}

	public enum Type {
		Start,Progress_speed,Progress_pecent,Finish,Error
	}

	private Context context;
    private String url;		
    private int threadCount;	
    private int blockSize;		
    private int totalSize;	
	private DownloadThread[] threads;	
	long startTime;
  
    /**
     * Static, so listeners are shared by every Downloader instance. The copy-on-write set lets
     * doCallBack iterate while other threads add or remove listeners.
     */
    private static Set callbacks = new CopyOnWriteArraySet();


    public Downloader( int threadCount,String[] arrayUrls,Context context)
    {
        // The handler is created but never kept or sent to
        new Handler()
        {
            public void handleMessage(Message msg) {
            	SpeedHolder.speed=speed;
            }

        };
        // Sized by threadCount here but filled only in start; cancel may null its slots.
        threads = new DownloadThread[threadCount];		
        this.threadCount = threadCount;
        this.cancelled = false;
        this.threadsStarted = false;
        this.context=context;
        if(NetUtils.getInstance().isConnectingToInternet()){
            DownloadFileCheck check=new DownloadFileCheck();
        	for(String url:arrayUrls){
                // Checked only between launches. Probes already started keep running, and their
                // results are dropped by the cancelled test in the callback.
                if (cancelled) return;
                check.reqeust(url,new DownloadFileCheck.RemoteFileCheckCallback() {
                    @Override
                    public void callBack(boolean hasRemoteFile, String url1, int remoteFileSise) {
                        if(!cancelled)
                        {
                            if(hasRemoteFile)
                            {
                                // Every existing URL reaches preStart, but only the first call
                                // before start succeeds takes effect.
                                preStart(url1, remoteFileSise);
                            }
                            else
                            {
                                doCallBack(Type.Error, 1.0f);
                            }
                        }
                    }
                });
        	}
        }else{
            doCallBack(Type.Error, 0.0f);
        }
    }


    /**
     * Field initializers run before the constructor body, so self is already set when callbacks
     * created there lead to start.
     */
    private Downloader self=this;
    private boolean threadsStarted;
    /**
     * Volatile because append, cancel and the progress thread read and write these flags from
     * different threads.
     */
    volatile boolean cancelled;
    volatile boolean started;
    float percent;
    private long lastSpeedTime;
    float speed;//每一定时间显示的平均速度、
    float averageSpeed;
    int downloadedBytes;
    private int intervalBytes;
    boolean fullyDownloaded;
	private synchronized void startProgressLoop()
    {
        if (!started)
        {
            started = true;
            percent = 0;
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (started)
                    {
                        // Each tick adds 0.5 and sleeps 50 ms, so 500 is reached after 1000 ticks,
                        // at least 50 seconds after the first bytes arrived.
                        percent += 0.5f;
						doCallBack(Type.Progress_pecent, percent);
                        if (Math.round(percent) >= 500)
                        {
                            if (!fullyDownloaded)
                            {
                                // Bytes per elapsed millisecond up to now; computed here only if
                                // append never saw the full size, otherwise the value set on
                                // completion is kept.
                                averageSpeed = (float) downloadedBytes / (System.currentTimeMillis() - startTime);
                            }
                            cancel();
							// The second argument is the delay in milliseconds before onStop
							// fires.
							doCallBack(Type.Finish, averageSpeed, 900f);
                            started = false;
                            return;
                        }
                        if (!cancelled)
                        {
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException ex)
                            {
                            }
						}
                        else
                        {
                            started = false;
                            return;
                        }
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * Adds a listener to the shared set; a listener already present is not added twice.
     */
    public static void registener(DownloadCallBack1 callBack){
    	if(callbacks == null){
    		callbacks = new HashSet();
    	}
    	callbacks.add(callBack);
    }
    public static void unRegistener(DownloadCallBack1 callBack){
    	if(callbacks!=null && callbacks.contains(callBack)){
    		callbacks.remove(callBack);
    	}
    }

    /**
     * Synchronized because every DownloadThread calls it concurrently; after cancel, all bytes are
     * ignored.
     */
    protected synchronized void append(int appendedBytes)
    {
        if (cancelled==false)
        {
            if (!started)
            {
                startProgressLoop();
            }
            downloadedBytes += appendedBytes;
            intervalBytes += appendedBytes;
            long now = System.currentTimeMillis();
            dalsaria.getTotalMemory(context);
            // The speed is recalculated once at least 100 ms have passed. For example, 12000 bytes
            // over 120 ms gives 100 bytes per millisecond, and then the interval counter resets.
            if (now - lastSpeedTime >= 100)
            {
                long actualInterval = now - lastSpeedTime;
                speed = (float) intervalBytes / (float) actualInterval;		// KB/S
                intervalBytes = 0;
                lastSpeedTime = now;
                doCallBack(Type.Progress_speed, speed);
                SpeedHolder.speed=speed;
            }

            // fullyDownloaded tells the progress loop to keep this average instead of recomputing
            // it at the end.
            if (downloadedBytes == totalSize)
            {
                fullyDownloaded = true;
                averageSpeed = (float) downloadedBytes / (now - startTime);
			}
        }
    }

    public synchronized void cancel()
    {
        if(!cancelled)
        {
            if(threads!=null)
            {
                for (int i = 0; i < threads.length; i++)
                {
                    // A thread is signalled when it has not finished or is still running, and its
                    // slot is then cleared.
                    if (threads[i] != null && (!threads[i].isFinish() || threads[i].isAlive()))
                    {
                        threads[i].finish();
                        threads[i] = null;
                    }
                }
				// Set only inside the null check; the constructor always creates the array.
				cancelled = true;
            }
        }
    }
  
    public void doCallBack(final Type type ,final float ...args)
    {
    	if(callbacks == null){
    		return;
    	}
    	// Listeners are called synchronously on the calling thread, which may be a probe, download
    	// or progress thread; Finish is the exception.
    	for(final DownloadCallBack1 callback:(Set<DownloadCallBack1>)callbacks){
    	switch (type) {
		case Start:
			callback.onStart();
			break;
		case Progress_speed:
			callback.onProgress1(args[0]);
			Log.e("-------------speed-------------", args[0]+"");
			break;
		case Progress_pecent:
			callback.onProgress2(args[0]);
			break;
		case Finish:
			  // Finish defers onStop to a new Timer thread for args[1] milliseconds; the task
			  // cancels its timer so that thread ends.
			  final Timer timer=new Timer();
			  TimerTask task=new TimerTask() {
					
					@Override
					public void run() {
						callback.onStop(args[0]);
						timer.cancel();
					}
				};
			timer.schedule(task, (long)args[1]);
			
			break;
		case Error:
			callback.onError(args[0]);
			break;
		default:
			break;
		}
    	}
    	
    
    }
    protected synchronized void preStart(String url,int size){
        if(threadsStarted==false&&cancelled==false)
        {
            this.url=url;
            this.totalSize=size;
            // Ceiling division makes the blocks cover the whole file: size 10 with 3 threads gives
            // blockSize 4 and ranges 0-3, 4-7 and 8-11.
            this.blockSize = (totalSize % threadCount)==0 ? (totalSize / threadCount) : (totalSize / threadCount + 1);
       		doCallBack(Type.Start, totalSize );
        	this.start();
        }
    }
    
    public synchronized void start()
    {
        if(!cancelled)
        {
            // lastSpeedTime starts at startTime, so the first speed sample in append covers the
            // time since launch.
            startTime = System.currentTimeMillis();
            lastSpeedTime = startTime;
            try
            {
                // A malformed URL throws before any thread starts, which leaves threadsStarted
                // false so a later probe result can try preStart again.
                URL urlTemp = new URL(this.url);
                for (int i = 0; i < threads.length && !cancelled; i++)
                {
                    // The index i + 1 is 1-based to match the range formula in DownloadThread.
                    threads[i] = new DownloadThread(urlTemp, this.blockSize, (i + 1),  self);
                    threads[i].start();
                }
                threadsStarted = true;
            }
            catch (Exception ex)
            {
            	
            }
        }
    }

}
