/*
 * Worker that fetches one byte range of a URL and reports the size of each chunk it reads to its
 * Downloader through append; the bytes are counted, not stored. Downloader creates one worker per
 * block with a 1-based index and stops them by calling finish, which the read loop checks between
 * reads.
 */
package com.dalsaria.zhushouE.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread
{
    private URL url;
    private int blockSize;
    private int index;
    private Downloader downloader;
    /**
     * Volatile because finish is called from another thread. It is also set when the stream ends,
     * so isFinish reports either a stop request or a completed read.
     */
    private volatile boolean finished = false;
    private int downLength;

    public DownloadThread(URL url, int blockSize,int index, Downloader downloader)
    {
        this.url = url;
        this.blockSize = blockSize;
        this.index = index;
        this.downloader = downloader;
        finished = false;
    }
    public void finish()
    {
        finished = true;
    }

    public int getDownLength(){
        return downLength;
    }

    public boolean isFinish(){
        return finished;
    }

    public void run()
    {
    	
        HttpURLConnection conn = null;
        InputStream inStream = null;
        if(url!=null&&!finished)
        {
            try
            {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(4 * 1000);
                conn.setRequestMethod("GET");		
                // Inclusive range for this 1-based block: with blockSize 1000 and index 2 it asks
                // for bytes=1000-1999.
                conn.setRequestProperty("Range", "bytes="+ (blockSize*(index-1))+"-"+ (blockSize*index-1));
                conn.setRequestProperty("Connection", "Keep-Alive");
                inStream = conn.getInputStream();
                byte[] buffer = new byte[1024*4];	
                int offset = 0;            
                while ((offset = inStream.read(buffer)) != -1 && !finished)
                {
                	downLength +=offset;
                    downloader.append(offset);
                    // The 10 ms pause after each read of up to 4096 bytes limits this thread to at
                    // most 4096 bytes per 10 ms.
                    Thread.sleep(10);
                }
                finished = true;
            }
            catch (Exception e)
            {
                // -1 marks a failed transfer and overwrites any count already gathered. finished
                // stays false on this path, and the finally block still closes the stream and the
                // connection.
                downLength = -1;
            }
            finally{
                if(inStream!=null)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch(IOException e)
                    {
                    }
                }
                if(conn!=null)
                {
                    conn.disconnect();
                }
            }
        }
    }
}
