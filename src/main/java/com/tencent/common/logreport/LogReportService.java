/*
 * Runs as an Android bound service that collects log lines sent through the ILogReportService
 * binder, batches them in memory and appends them to a text file named by date, and sends earlier
 * log content to a server. Binder logging calls are posted to mHandler, so printLogToFile reopens
 * or rotates the file through openLogFile, then handleLog lets writeMemory decide when
 * writeLogFile flushes mLogList, with manageLogFile first trimming a file over 2,000,000 bytes.
 * setUserInfo must come before any upload, because both upload paths need mUin, mMac and
 * mDeviceType. setClientDataInfo starts an active upload of the file named in shared preferences
 * and a passive upload of every file whose name falls in a time window, and onCreate deletes
 * week-old files.
 */
package com.tencent.common.logreport;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tencent.common.aidl.ILogReportService;
import com.tencent.common.compress.Compressor;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.DateHelper;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.feedback.eup.CrashReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogReportService extends Service
{
	public static final String TAG = "LogReportService";
	private static final String LOG_PATH = "log/";
	/**
	 * Template for the relative file path: openLogFile replaces the substring "time" with the
	 * formatted date and then "version" with mVersionCode, so version 12 gives "log/log_D_12.txt"
	 * where D is the date text; composeLogFile relies on the part before the last underscore,
	 * "log_D", to pick files by time.
	 */
	private static final String LOG_FILE_NAME = "log/log_time_version.txt";
	private static final String VERSION_CODE = "version";
	private static final String TIME = "time";
	private static final String LOG_ = "log_";
	
	/**
	 * Shared-preferences key for the full path of the file openLogFile opened most recently; on
	 * the next hour change it still names the previous file, which is then actively uploaded.
	 */
	private static final String LAST_TIME_LOG_FILE_NAME = "lastTimeLogFileName";
	/** The max file size of log file is 2M.**/
	private static final int MAX_LOG_FILE_SIZE = 2000000;
	/** 
	 * If the file size is large than MAX_LOG_FILE_SIZE
	 * We reduce the size of it and keep it with 1M.
	 * **/
	private static final int REDUCE_FILE_SIZE = 1000000;
	/**
	 * The max log memory is 10k.
	 */
	private static final int MAX_MEMORY_LOG_SIZE = 10000;
	
	/**
	 * Max log iteration time.
	 */
	private static final int MAX_LOG_INTERATE_TIME = 30;
	
	/**
	 * The milliseconds of one week.
	 */
	private static final long MILLSECOND_OF_ONE_WEEK = 7*24*3600*1000;
	
	
	
	private static final String UIN = "uin";
	private static final String MAC = "MAC";
	private static final String DEVICE_TYPE = "Device";
	
    private static final String TV7_GAME_HALL_REFER = "http://www.qq.com";

	
	/**
	 * Created when the service object is built, on the main thread, so every posted runnable runs
	 * there one after another, giving file writes and uploads a single order.
	 */
	private Handler mHandler = new Handler();
	
	/** A log list for log in memory.**/
	private List<LogObject> mLogList = null;
	/**
	 * Starting at 0 makes the gap before the first log line far above MAX_LOG_INTERATE_TIME, so
	 * writeMemory flushes that first line at once.
	 */
	private Long mLastWriteLogTime = (long) 0;
	
	/**
	 * These four fields are set only through setUserInfo; uploads need mUin nonzero and mMac and
	 * mDeviceType non-null, and mSk is passed along with each upload request.
	 */
	private long mUin = 0;
	private String mMac = null;
	private String mDeviceType = null;
	private String mSk = null;
	
	private boolean mbActiveLogReport = false;
	private boolean mbPassiveLogReport = false;
	
	/**
	 * Character budget for a passive upload; with the default -1 no file passes the size test in
	 * composeLogFile, so only an empty string would be compressed and sent.
	 */
	private int mReportDataSize = -1;
	
	/**
	 * Window bounds compared as strings against log file names; composeLogFile returns null when
	 * either has fewer than 13 characters.
	 */
	private String mStartTime = null;
	private String mEndTime = null;
	private String mLevel = null;

	private int mVersionCode = 0;
	
	/**
	 * The log file.
	 */
	private File mLogFile = null;
	
	/**
	 * Append-mode writer on mLogFile, or null when closed; printLogToFile buffers a line only
	 * while it is non-null after openLogFile has tried to recreate it.
	 */
	private BufferedWriter mOut = null;
	private BufferedReader mIn = null;
	/**
	 * The pre hour.
	 */
	private int mPreHour = -1;
	
	private SharedPreferences sp = null;
	
	/**
	 * One buffered line; logSizeInMemory holds the running character total of mLogList up to and
	 * including this line, or -1 for a line that arrived after a gap of MAX_LOG_INTERATE_TIME
	 * seconds or more.
	 */
	private class LogObject {
		public int logSizeInMemory = 0;
		public String logContent = null;
		public LogObject(int size, String content){
			logSizeInMemory = size;
			logContent = content;
		}
		
		public LogObject(){}
	}
	
	/**
	 * Binder methods arrive on binder threads; the logging calls only post work to mHandler, while
	 * setUserInfo and onExit lock the service object, the same monitor the synchronized
	 * printLogToFile and handleLog hold, so they cannot run alongside a write in progress.
	 */
	private ILogReportService.Stub mBinder = new ILogReportService.Stub() {

		@Override
		public synchronized void logInfo(String tag, String content) throws RemoteException
		{
			// Posting keeps the binder call short and lets lines reach printLogToFile in the order
			// they were posted, with level "I" here and "E" in logErr.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					printLogToFile(tag, content, "I");
				}
			});

		}

		@Override
		public synchronized void logErr(String tag, String content) throws RemoteException
		{
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					printLogToFile(tag, content, "E");
				}
			});

		}

		@Override
		public synchronized void setUserInfo(long uin, String sk, String mac,
				String deviceType) throws RemoteException
		{
			mUin = uin;
			mMac = mac;
			mSk = sk;
			mDeviceType = deviceType;
			
			// Calling openLogFile here lets an hour change upload the previous file now that the
			// user fields are set, and reopens the writer if it was closed.
			synchronized (LogReportService.this) {
				openLogFile();
			}
		}

		@Override
		public void setClientDataInfo(boolean activeLogReport,
				boolean passiveLogReport, int reportDataSize, String startTime, String endTime, String level)
				throws RemoteException
		{
			mbActiveLogReport = activeLogReport;
			mbPassiveLogReport = passiveLogReport;
			
			mReportDataSize = reportDataSize;
			
			mStartTime = startTime;
			mEndTime = endTime;
			mLevel = level;

			// Nothing is posted when both flags are false; the active upload runs before the
			// passive one and each checks its own flag again.
			if(passiveLogReport || activeLogReport){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// This preference holds the path stored by the latest openLogFile, which
						// is normally the file currently being written.
						String lastFileName = sp.getString(LAST_TIME_LOG_FILE_NAME, null);
						activeUploadLocalLogFile(lastFileName);
						
						passiveUploadLocalLogFile();
					}
				});
			}
		}

		@Override
		public void onExit() throws RemoteException {

			// Flushes the buffered lines to the file without closing the writer, so logging can
			// continue afterwards.
			synchronized (LogReportService.this) {
				writeLogFile();
			}
		}

	};
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Util.log(TAG, "onCreate", false);
		
		Util.initialize(this, getPackageName());
		ComponentContext.setContext(this);
       
        CrashReport.initCrashReport(this, false);        
        StatisticsReporter.getInstance().initialize(this, false);
        
        // The version code must be known before openLogFile, which puts it in the file name.
        mVersionCode = Util.getVersionCode(this);
        
        mLogList = new ArrayList<LogObject>();
        
        // openLogFile reads and writes these preferences, so they are loaded first; at this point
        // mPreHour is -1, so openLogFile takes its hour-change branch, but the active upload it
        // starts returns at once because mUin is still 0.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        deleteOutOfDateLogFile();
        
        // A failure is only logged; each later printLogToFile call tries openLogFile again.
        if(!openLogFile()){
        	Util.log(TAG, "Fail to open log file!", false);
        }
	}
	
	/**
	 * Delete log files out of date.
	 */
	private void deleteOutOfDateLogFile(){
		
		String[] potentialLogFolder = FilePathHelper.getInstance().getPotentialLogFolder();
        
        if(potentialLogFolder == null){
        	return;
        }
        
        for(int index = 0; index < potentialLogFolder.length; index++){
        	
        	// Each candidate root is searched under the same "log/" subfolder that openLogFile and
        	// composeLogFile use.
        	String folder = potentialLogFolder[index] + LOG_PATH;
        	
        	File file = new File(folder);
            
            File[] fileList = null;
            if(!file.exists())
            {
            	continue;
            }
            else
            {
                if(file.isDirectory())
                {
                    fileList = file.listFiles();
                }
            }
            int deleteFileCount = 0;

            long currentTime = System.currentTimeMillis();
            for(int i = 0; i<fileList.length; i++)
            {
                File temp = fileList[i];
                long fileTime = temp.lastModified();
                // Files last modified more than 604,800,000 ms (seven days) ago are deleted; the
                // count only feeds the log message and counts delete calls, not confirmed
                // deletions.
                if(currentTime - fileTime > MILLSECOND_OF_ONE_WEEK)
                {
                	temp.delete();
                	deleteFileCount++;
                }
            }
            
            Util.log(TAG, "Delete out of date log files! The file number is "+deleteFileCount, false);
        }

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Util.log(TAG, "onStartCommand", false);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Util.log(TAG, "onBind", false);
		// Every client receives the same stub, so all of them share one memory buffer and one log
		// file.
		return mBinder;
	}
	
	/**
	 * Active to read out the local log file and send it to the server.
	 * @param fileName The last time log file name.
	 */
	private void activeUploadLocalLogFile(String fileName){
		Util.log(TAG, "activeUploadLocalLogFile", false);
		
        // Skips the upload unless user info is set, active reporting is on, a file path is stored
        // and NetHelper reports a usable connection.
        if(mUin == 0 || mMac == null || mDeviceType == null || !mbActiveLogReport || fileName == null || !NetHelper.isValidNetConnection(this)){
        	return;
        }  
		
		Util.log(TAG, "activeUploadLocalLogFile" + mUin + " " + mMac + " " + mDeviceType, false);
		
		byte [] dstBuffer = null;
		
		long beginLoadFile = System.currentTimeMillis();
		File uploadFile = new File(fileName);
        if(uploadFile.exists()){
        	
        	try {
    			BufferedReader reader = new BufferedReader(new FileReader(uploadFile));
    			
    			// The buffer is sized by the file length in bytes so one read can take the whole
    			// file as chars; the string is then built from the full backing array.
    			CharBuffer fileContentBuffer = CharBuffer.allocate((int) uploadFile.length());
        		fileContentBuffer.position(0);
        		reader.read(fileContentBuffer);
        		fileContentBuffer.position(0);
        		String fileContent = String.valueOf(fileContentBuffer.array());
        		reader.close();
    
        		//ZIP compress the file content and convert it to hex, then upload to the server.
            	dstBuffer = Compressor.zipTxt(fileContent, Compressor.CompressType.ZLIB);
            	
                
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    			
    		} catch (IOException e) {
    			e.printStackTrace();
    		}  
                
        	long afterLoadFile = System.currentTimeMillis();
			
			// The ZLIB bytes are turned into hex characters before sending; nothing is uploaded
			// when that conversion yields null.
			char[] charZipContent = Util.convertByteArrayToHexArray(dstBuffer);
			
			if(charZipContent != null){
				uploadLocalLogFile(new String(charZipContent));
			}
			
			long afterUploadFile = System.currentTimeMillis();
			
			Util.log(TAG, "Active upload: load file time:"+Long.toString(afterLoadFile-beginLoadFile)+"ms, upload file time "+Long.toString(afterUploadFile - afterLoadFile)+"ms.", false);
        
        }

	}
	
	/**
	 * Upload log file to the server.
	 * @param dstBuffer The compressed log content, hex encoded.
	 */
	private void uploadLocalLogFile( String dstBuffer){
		Log.d(TAG, "uploadLocalLogFile");

		UploadLocalLogListener rListener = new UploadLocalLogListener();
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		
		postParameters.add(new BasicNameValuePair(UIN, Long.toString(mUin)));
		
		postParameters.add(new BasicNameValuePair(MAC, mMac));
		
		// The content goes under a parameter named after the user, for example uin 42, device type
		// "box" and MAC "m1" give the name "42_box_m1".
		String fileName = Long.toString(mUin)+"_"+mDeviceType+"_"+mMac;
		
		postParameters.add(new BasicNameValuePair(DEVICE_TYPE, mDeviceType));
		postParameters.add(new BasicNameValuePair(fileName, dstBuffer));
		
		String rUploadUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Upload_Local_File);
		
		TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
		// mUin and mSk go with the post as separate arguments, and the reply is handed to
		// UploadLocalLogListener.
		httpClient.executePostWithUINCheck(rListener, rUploadUrl, TV7_GAME_HALL_REFER, postParameters, mUin, mSk);
	}
	
	private class UploadLocalLogListener implements TvGameHallHttpClient.OnResponseListener{

		/**
		 * The response body is not used.
		 */
		@Override
		public void onResponse(String responseContent) {
			
		}
		
	}

	@SuppressWarnings("deprecation")
	private String composeLogFile(){
		
		long beginComposeLogFile = System.currentTimeMillis();

		String fileContent = null;

		String startTime = mStartTime;
		String endTime = mEndTime;

		Util.log(TAG, "start time " + mStartTime + "  endTime " + mEndTime, false);
		// Bounds shorter than 13 characters end the passive upload by returning null, which
		// passiveUploadLocalLogFile treats as nothing to send.
		if(startTime.length()<13 || endTime.length()<13){
			return fileContent;
		}
		
		// Only the folder from getDownloadFilePath(0) is searched, not every candidate folder that
		// deleteOutOfDateLogFile cleans.
		String folder = FilePathHelper.getInstance().getDownloadFilePath(0) + LOG_PATH;
		
        File file = new File(folder);
        File[] fileList = null;
        if(!file.exists())
        {
        	return fileContent;
        }
        else
        {
            if(file.isDirectory())
            {
                fileList = file.listFiles();
            }
        }
        
        fileContent = new String();
        
        for(int i = 0; i < fileList.length; i++)
        {
			String startFileName = LOG_+startTime;
			String endFileName = LOG_+endTime;
            
            // The name is cut at its last underscore, so "log_D_12.txt" becomes "log_D" and the
            // version part plays no role in the range test.
            String currentFileName = (String) fileList[i].getName().subSequence(0, fileList[i].getName().lastIndexOf("_"));
            int r1 = currentFileName.compareTo(startFileName);
            int r2 = currentFileName.compareTo(endFileName);
            
            // Both bounds are inclusive and compared as plain strings, so a file matches when
            // "log_"+mStartTime <= its prefix <= "log_"+mEndTime in lexicographic order.
            if(r1>=0 && r2<=0){
            
    			File uploadFile = fileList[i];
    			Util.log(TAG, uploadFile.getName(), false);
    			
    			if(uploadFile.exists()){
    				
    	        	try {
    	    			BufferedReader reader = new BufferedReader(new FileReader(uploadFile));
    	    			
    	    			CharBuffer fileContentBuffer = CharBuffer.allocate((int) uploadFile.length());
    	        		fileContentBuffer.position(0);
    	        		reader.read(fileContentBuffer);
    	        		fileContentBuffer.position(0);
    	        		String oneFileContent = String.valueOf(fileContentBuffer.array());
    	        		reader.close();
    	        		// A file that would bring the total to mReportDataSize or more is skipped
    	        		// rather than ending the loop, so a later, smaller file may still fit:
    	        		// with a 5,000 budget and files of 3,000, 4,000 and 1,500 characters in
    	        		// listing order, the first and third are kept; listFiles gives no
    	        		// guaranteed order.
    	        		if(fileContent.length()+oneFileContent.length() < mReportDataSize){
    	        			fileContent += oneFileContent;
    	        		}
    				} catch (FileNotFoundException e) {
    					e.printStackTrace();
    					
    				} catch (IOException e) {
    					e.printStackTrace();
    				}  
    			}
                
            }  
        }
        long endComposeLogFile = System.currentTimeMillis();
        Util.log(TAG, "Passive upload : Compose file time: " + Long.toString(endComposeLogFile - beginComposeLogFile) + " ms", false);
        return fileContent;
	}
	
	/**
	 * Passive to read out the local log files between mStartTime and mEndTime and send them to the server.
	 */

	private void passiveUploadLocalLogFile(){
		
		// Runs only when passive reporting is on and there is a connection; unlike the active path
		// it does not check the user fields before uploading.
		if(mbPassiveLogReport && NetHelper.isValidNetConnection(this)){
			Util.log(TAG, "Passive upload local log file", false);
			String fileContent = composeLogFile();
        	
        	if(fileContent != null){
        		
        		long beginCompress = System.currentTimeMillis();
        		byte [] dstBuffer = Compressor.zipTxt(fileContent, Compressor.CompressType.ZLIB);
        		long endCompress = System.currentTimeMillis();
        		Util.log(TAG, "Passive upload local log file, ZLIB compress time: " + Long.toString(endCompress - beginCompress) + " ms", false);
        		long hexBeginTime = System.currentTimeMillis();
        		char[] charZipContent = Util.convertByteArrayToHexArray(dstBuffer);
        		long hexEndTime = System.currentTimeMillis();
        		Util.log(TAG, "Passive upload local log file, hex time: " + Long.toString(hexEndTime - hexBeginTime) + " ms, The content size is: "+fileContent.length()+ "Byte", false);
                if(charZipContent != null){
                	uploadLocalLogFile(new String(charZipContent));
                }
                long uploadTime = System.currentTimeMillis();
                Util.log(TAG, "Passive upload local log file, upload time: " + Long.toString(uploadTime - hexEndTime) + " ms", false);
        	}	
		}
		
	}
	
	private boolean openLogFile() {
		// open the log file
        boolean result = true;
        // A change in the hour reported by DateHelper closes the current writer and forgets
        // mLogFile, so a new file with the new date text is opened below.
        if(DateHelper.getHour() != mPreHour){
        	mPreHour = DateHelper.getHour();
        	closeLogFile();
        	mLogFile = null;
        	// Give out last upload log file.
        	String lastFileName = sp.getString(LAST_TIME_LOG_FILE_NAME, null);
        	
        	// The preference still holds the previous file's path at this point, because the new
        	// path is stored only further down.
        	activeUploadLocalLogFile(lastFileName);
        	
        }
        
        if(mLogFile == null){
        	
    		// MAX_LOG_FILE_SIZE is handed to FilePathHelper when choosing the root folder.
    		String logPath = FilePathHelper.getInstance().getDownloadFilePath(MAX_LOG_FILE_SIZE);
    		
            File folder =  new File(logPath+LOG_PATH);
            if(!folder.isDirectory())
            {
            	folder.mkdirs();
            }    
            String fileName = LOG_FILE_NAME.replace(TIME, DateHelper.getFormateDate());
            fileName = fileName.replace(VERSION_CODE, Integer.toString(mVersionCode));
            

            
            mLogFile = new File(logPath+ fileName);
            // Saved with commit, so the path is written before any later read of the preference.
            sp.edit().putString(LAST_TIME_LOG_FILE_NAME, logPath + fileName).commit();
            
            // A missing file is created first; an existing one, as when the same hour's file is
            // reopened, is opened for appending so earlier lines stay.
            if(mLogFile != null && !mLogFile.exists())
            {
                try
                {
                    mLogFile.createNewFile(); //First time use this.
                    Util.log(TAG, "create log File", false);
                    mOut = null;
                    mOut = new BufferedWriter(new FileWriter(mLogFile, true));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    result = false;
                }
            }
            else{
                try {
					mOut = new BufferedWriter(new FileWriter(mLogFile, true));
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
            }
        }
        else if(mOut == null){
            try {     	
				mOut = new BufferedWriter(new FileWriter(mLogFile, true));
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
        }

        return result;
	}
	/**
	 * Returns true only when a writer existed and closed without error; mOut is set to null either
	 * way so openLogFile builds a new one.
	 */
	private boolean closeLogFile() {
		// Close the file
        boolean result = false;
        if(mOut != null)
        {
            try
            {
                mOut.close();
                result = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            mOut = null;
        }
        return result;
	}
	
	/**
	 * Write log to memory.
	 * return true if should write to file.
	 * @param oneLine The log to be written to log file.
	 * @return Return true if need to write to log file.
	 */
	private boolean writeMemory(String oneLine){
		
		Long currentTime = System.currentTimeMillis();
		// Gap since the previous line in whole seconds; mLastWriteLogTime is updated on every
		// call, so the gap is between consecutive lines, not since the last flush.
		Long timeInterate = (currentTime - mLastWriteLogTime) / 1000;
		//Determine need to write to log file or not.
		boolean ret = false;
		mLastWriteLogTime = currentTime;
		
		if(timeInterate < MAX_LOG_INTERATE_TIME){
			LogObject lastLog = null;
			if(mLogList.size()>0){
				lastLog = mLogList.get(mLogList.size()-1);
			}
			
			// Each entry stores the previous entry's total plus its own length, so the last entry
			// holds the size of the whole batch.
			if(lastLog == null){
				// The current time interate is less than MAX_LOG_INTERATE_TIME.
				mLogList.add(new LogObject(oneLine.length(), oneLine));
			}
			else{
				// The current time interate is less than MAX_LOG_INTERATE_TIME.
				mLogList.add(new LogObject(lastLog.logSizeInMemory+oneLine.length(), oneLine));
			}
			
			// With 100-character lines arriving less than 30 seconds apart, the 101st line makes
			// the total 10,100, above 10,000, and triggers a flush; writeLogFile then clears the
			// list so the next total starts from one line.
			if(mLogList.get(mLogList.size() - 1).logSizeInMemory > MAX_MEMORY_LOG_SIZE)
    		{
				Util.log(TAG, "log to file", false);
				ret = true;
    		}
			
		}
		else{
			Util.log(TAG, "log to file", false);
			// A long pause flushes the new line together with everything still buffered; while a
			// writer is open that flush clears the list, so the -1 entry never serves as a running
			// total.
			mLogList.add(new LogObject(-1, oneLine));
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Manage log file.
	 */
	private void manageLogFile(){
		// If mLogFile is larger than 2M, reduce it and keep it with 1M.
        if(mLogFile != null && mLogFile.exists()){
        	// length() counts bytes while the buffer holds chars; flip below limits the buffer to
        	// the chars actually read.
        	if(mLogFile.length() > MAX_LOG_FILE_SIZE){
        		try {
        			long preTime = System.currentTimeMillis();
        			mIn = new BufferedReader(new FileReader(mLogFile));
        			long fileLength = mLogFile.length();
        			CharBuffer fileContent = CharBuffer.allocate((int) fileLength);
        			fileContent.position(0);
        			mIn.read(fileContent);
        			fileContent.flip();
        			
        			// Keeps everything after the first REDUCE_FILE_SIZE characters read (or none if
        			// fewer were read) and drops the oldest part. For example, 2,000,500 characters
        			// leave the newest 1,000,500.
        			int dropSize = Math.min(REDUCE_FILE_SIZE, fileContent.length());
        			char[] tempFileContent = new char[fileContent.length() - dropSize];
        			fileContent.position(dropSize);
        			fileContent.get(tempFileContent, 0, tempFileContent.length);
        			String newFileContent = String.valueOf(tempFileContent);
        			
        			// The append writer is closed before the file is reopened with append false,
        			// which truncates it, and the kept text is written back.
        			if(mOut != null){
        				mOut.close();
        			}
        			
        			mOut = new BufferedWriter(new FileWriter(mLogFile, false));
        			
        			mOut.write(newFileContent);
        			
        			Util.log(TAG, "Single log file is too large! We reduce it by half!", false);
        			
        			mOut.flush();
        			
        			mOut.close();
        			
    				mIn.close();
    				
    				// A fresh append writer replaces the closed one so writeLogFile can add the
    				// pending batch after the trimmed content.
    				mOut = new BufferedWriter(new FileWriter(mLogFile, true));
    				long latterTime = System.currentTimeMillis();
    				Log.d(TAG, Long.toString(latterTime - preTime));
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    				
    			} catch (IOException e) {
    				e.printStackTrace();
    			}  		
        	}
        }
	}
	
	
	/**
	 * Write log to log file.
	 */
	private void writeLogFile(){
		long beginWrite = System.currentTimeMillis();
		
		// Trimming runs before the batch is appended, so the file can exceed 2,000,000 bytes by
		// one batch until the next flush.
		manageLogFile();
		try
        {
            if(mOut != null)
            {
            	
            	// Lines already end in "\r\n", so they are appended as they are; the list is
            	// cleared only when a writer is open, otherwise the lines stay buffered for a
            	// later flush.
            	for(int i=0; i<mLogList.size(); i++){
            		mOut.append(mLogList.get(i).logContent);
            	}
            	mLogList.clear();
            	mOut.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		long endWrite = System.currentTimeMillis();
		Util.log(TAG, "Write log to log file time:"+ (endWrite - beginWrite), false);
	}
	/**
	 * The log should follow the following rules:
	 * 1. Store log in memory. 
	 * 2. If the current log time interate is less than MAX_LOG_INTERATE_TIME seconds, keep the logs in memory
	 *    until their size exceeds MAX_MEMORY_LOG_SIZE.
	 * 3. Otherwise write all the logs in memory to file.
	 * @param oneLine The single log line.
	 */
	private synchronized void handleLog(String oneLine){
		
		// Synchronized on the service, so the buffer decision and the flush finish before another
		// printLogToFile can add a line.
		boolean write = writeMemory(oneLine);
		
        if(write)
        {
			writeLogFile();
        }
    }
	
	/**
	 * The log should write to the log file.
	 * @param tag The log tag.
	 * @param content The log content.
	 * @param level I or E stands for level.
	 */
	private synchronized void printLogToFile(String tag , String content, String level){
		// For example tag "Net", content "ok" and level "E" give "D || E || Net || ok" followed by
		// CRLF, where D is the detailed date from DateHelper.
		String oneLine = DateHelper.getDetailFormatDate() + " || "+ level + " || " + tag + " || " + content +"\r\n";
		// Called for every line so an hour change rotates to a new file before the line is
		// buffered.
		if(!openLogFile()){
        	Util.log(TAG, "fail to open log file!", false);
        }

		// A line is buffered only when the file exists and a writer is open; otherwise it is lost.
		if(mLogFile != null && mLogFile.exists() && mOut != null){
			handleLog(oneLine);
		}	
		
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Util.log(TAG, "on Un bind!", false);
		// The last client leaving flushes the buffer and closes the writer; a later line reopens
		// it through openLogFile.
		writeLogFile();
		closeLogFile();
		// Returning false means the system will not call onRebind for later bindings.
		return false;
	}
}
