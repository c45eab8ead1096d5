/*
 * Converts logging settings between JSON text and two records, TvClientData and
 * ControllerClientData, which hold the same eight fields under the same JSON keys. Each record can
 * be built from JSON text, from JSON bytes or from explicit values, and it keeps a JSONObject it
 * can turn back into text or bytes. The static resolvers that take a String first save the raw
 * text to clientData.txt under a directory from FilePathHelper, then parse it. The no-argument
 * resolvers read that file back and parse it the same way. Parse failures are printed and returned
 * as null, not thrown.
 */
package com.tencent.common.clientdata;

import com.tencent.common.util.FilePathHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.CharBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDataResolver {
	
	/**
	 * JSON keys shared by both record types and all four resolvers; renaming one changes both the
	 * written and the expected format everywhere.
	 */
	private static final String sPrintLogToLogCat     = "IsLogToLogCat";
	private static final String sPrintLocalLogToFile  = "IsLogToLocalFile";
	private static final String sActiveLogReport      = "IsActiveUpload";
	private static final String sPassiveLogReport	  = "IsPassiveUpload";
	private static final String sReportDataSize       = "UploadDataSizeLimit";
	private static final String sStartTime			  = "LogBeginTime";
	private static final String sEndTime			  = "LogEndTime";
	private static final String sLogLevel			  = "LogLevel";
	
	/**
	 * TV-side settings record; its public fields start at false, 0 and null and keep those values
	 * for any key never parsed.
	 */
	public static class TvClientData
	{
	    public boolean printLogToLogCat = false;
	    public boolean printLocalLogToFile = false;
	    public boolean activeLogReport = false;
	    public boolean passiveLogReport = false;
	    public int reportDataSize = 0;
	    public String startTime = null;
	    public String endTime = null;
	    public String logLevel = null;
	    
	    /**
	     * Backing JSON for getJsonString and getBytes; it stays null only when a parsing
	     * constructor is given text that is not a JSON object.
	     */
	    private JSONObject mJsonClientDataObject = null;
	    
	    public TvClientData(String jsonObject)
	    {
	    	// The four flags and the size are required: a missing or unconvertible one throws
	    	// JSONException, caught here, leaving that field and every later one at its default.
	    	// For example, JSON lacking IsActiveUpload still sets the first two flags but leaves
	    	// activeLogReport, passiveLogReport and reportDataSize at false or 0, and the three
	    	// strings at null.
	    	try{
		    	mJsonClientDataObject = new JSONObject(jsonObject);		    	
		    	// getBoolean also accepts the strings "true" and "false", so these constructors
		    	// are looser than the casts used by the static resolvers.
		    	printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
		    	printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
		    	activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
		    	passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);
		    	// getInt converts other numeric forms, so 5.0 becomes 5.
		    	reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);
		    	// optString does not throw; a missing key gives an empty string, not null.
		    	startTime = mJsonClientDataObject.optString(sStartTime);
		    	endTime = mJsonClientDataObject.optString(sEndTime);
		    	logLevel = mJsonClientDataObject.optString(sLogLevel);
	    	}catch(JSONException e){
	    		e.printStackTrace();
	    	}
	    }    
	    
	    public TvClientData(byte[] jsonObject)
	    {
	    	try{
		    	// Bytes are decoded with the platform default charset, the same one getBytes uses
		    	// to encode, so a round trip on one device gives back the same text.
		    	mJsonClientDataObject = new JSONObject(new String(jsonObject));		    	
		    	printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
		    	printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
		    	activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
		    	passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);
		    	reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);
		    	startTime = mJsonClientDataObject.optString(sStartTime);
		    	endTime = mJsonClientDataObject.optString(sEndTime);
		    	logLevel = mJsonClientDataObject.optString(sLogLevel);		    	
	    	}catch(JSONException e){
	    		e.printStackTrace();
	    	}
	    }	    
	    
	    /**
	     * Builds the JSON from the given values. In org.json, put with a null value removes the
	     * key, so a null startTime, endTime or logLevel is left out of the JSON text.
	     */
	    public TvClientData(boolean printLogToLogCat, boolean printLocalLogToFile
	    		          , boolean activeLogReport, boolean passiveLogReport
	    		          , int reportDataSize, String startTime
	    		          , String endTime, String logLevel){
	    	this.printLogToLogCat = printLogToLogCat;
	    	this.printLocalLogToFile = printLocalLogToFile;
	    	this.activeLogReport = activeLogReport;
	    	this.passiveLogReport = passiveLogReport;
	    	this.reportDataSize = reportDataSize;
	    	this.startTime = startTime;
	    	this.endTime = endTime;
	    	this.logLevel = logLevel;
	    	mJsonClientDataObject = new JSONObject();
	    	try{
	    		mJsonClientDataObject.put(sPrintLogToLogCat, this.printLogToLogCat);
	    		mJsonClientDataObject.put(sPrintLocalLogToFile, this.printLocalLogToFile);
	    		mJsonClientDataObject.put(sActiveLogReport, this.activeLogReport);
	    		mJsonClientDataObject.put(sPassiveLogReport, this.passiveLogReport);
	    		mJsonClientDataObject.put(sReportDataSize, this.reportDataSize);
	    		mJsonClientDataObject.put(sStartTime, this.startTime);
	    		mJsonClientDataObject.put(sEndTime, this.endTime);
	    		mJsonClientDataObject.put(sLogLevel, this.logLevel);
	    	}catch(JSONException e){
	    	    e.printStackTrace();	    	
	    	}	    	
	    }

		/**
		 * Serializes the JSONObject built at construction; the public fields are not copied back,
		 * so changing them later does not change this text.
		 */
		public String getJsonString(){
			if(mJsonClientDataObject != null){
				return mJsonClientDataObject.toString();
			}else{
				return null;
			}
		}
		
		public byte[] getBytes(){
			if(mJsonClientDataObject != null){
				return mJsonClientDataObject.toString().getBytes();
			}else{
				return null;
			}			
		}
	}
	
	/**
	 * Matches TvClientData field for field and constructor for constructor; any change to keys or
	 * parsing rules has to be made in both.
	 */
	public static class ControllerClientData
	{
	    public boolean printLogToLogCat = false;
	    public boolean printLocalLogToFile = false;
	    public boolean activeLogReport = false;
	    public boolean passiveLogReport = false;
	    public int reportDataSize = 0;
	    public String startTime = null;
	    public String endTime = null;
	    public String logLevel = null;
	    
	    private JSONObject mJsonClientDataObject = null;
	    
	    public ControllerClientData(String jsonObject)
	    {
	    	try{
		    	mJsonClientDataObject = new JSONObject(jsonObject);		    	
		    	printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
		    	printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
		    	activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
		    	passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);
		    	reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);
		    	startTime = mJsonClientDataObject.optString(sStartTime);
		    	endTime = mJsonClientDataObject.optString(sEndTime);
		    	logLevel = mJsonClientDataObject.optString(sLogLevel);
	    	}catch(JSONException e){
	    		e.printStackTrace();
	    	}
	    }    
	    
	    public ControllerClientData(byte[] jsonObject)
	    {
	    	try{
		    	mJsonClientDataObject = new JSONObject(new String(jsonObject));		    	
		    	printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
		    	printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
		    	activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
		    	passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);
		    	reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);
		    	startTime = mJsonClientDataObject.optString(sStartTime);
		    	endTime = mJsonClientDataObject.optString(sEndTime);
		    	logLevel = mJsonClientDataObject.optString(sLogLevel);		    	
	    	}catch(JSONException e){
	    		e.printStackTrace();
	    	}
	    }	    
	    
	    public ControllerClientData(boolean printLogToLogCat, boolean printLocalLogToFile
	    		          , boolean activeLogReport, boolean passiveLogReport
	    		          , int reportDataSize, String startTime
	    		          , String endTime, String logLevel){
	    	this.printLogToLogCat = printLogToLogCat;
	    	this.printLocalLogToFile = printLocalLogToFile;
	    	this.activeLogReport = activeLogReport;
	    	this.passiveLogReport = passiveLogReport;
	    	this.reportDataSize = reportDataSize;
	    	this.startTime = startTime;
	    	this.endTime = endTime;
	    	this.logLevel = logLevel;
	    	mJsonClientDataObject = new JSONObject();
	    	try{
	    		mJsonClientDataObject.put(sPrintLogToLogCat, this.printLogToLogCat);
	    		mJsonClientDataObject.put(sPrintLocalLogToFile, this.printLocalLogToFile);
	    		mJsonClientDataObject.put(sActiveLogReport, this.activeLogReport);
	    		mJsonClientDataObject.put(sPassiveLogReport, this.passiveLogReport);
	    		mJsonClientDataObject.put(sReportDataSize, this.reportDataSize);
	    		mJsonClientDataObject.put(sStartTime, this.startTime);
	    		mJsonClientDataObject.put(sEndTime, this.endTime);
	    		mJsonClientDataObject.put(sLogLevel, this.logLevel);
	    	}catch(JSONException e){
	    	    e.printStackTrace();	    	
	    	}	    	
	    }

		public String getJsonString(){
			if(mJsonClientDataObject != null){
				return mJsonClientDataObject.toString();
			}else{
				return null;
			}
		}
		
		public byte[] getBytes(){
			if(mJsonClientDataObject != null){
				return mJsonClientDataObject.toString().getBytes();
			}else{
				return null;
			}			
		}
	}	
	

	/**
	 * Returns null for null input without touching the file. Otherwise the raw text is saved
	 * before parsing, so even text that fails to parse replaces the stored copy.
	 */
	public static TvClientData TvClientDataResolver(String rspContent){
		if(rspContent == null)
			return null;
		
		// The directory comes from FilePathHelper, called with the content length; the file name
		// is fixed.
		String filePath = FilePathHelper.getInstance().getDownloadFilePath(rspContent.length()) + 
				"clientData.txt";
		File file = new File(filePath);
    	try{
    		if(!file.exists())
		    	file.createNewFile();
    		
    		// FileWriter truncates the file, so it holds only the latest response.
    		BufferedWriter mOutput = new BufferedWriter(new FileWriter(file));
    		try{
    			mOutput.write(rspContent);
    			mOutput.flush();
    		}finally{
    			mOutput.close();
    		}
    	}catch(IOException e){
    		// A failed write is only printed; parsing below still runs on rspContent itself.
    		e.printStackTrace();
    	}		
				
		JSONObject clientDataJsonObject = null;
		TvClientData clientData = null;
		try{
			clientDataJsonObject = new JSONObject(rspContent);
			
			// Stricter than the record constructors: get throws JSONException for any missing key,
			// including the three strings, and each cast throws ClassCastException when the stored
			// type differs. Examples are "true" given as a string, 5.0 stored as a Double, or a
			// JSON null for LogLevel. Either exception leaves clientData null.
			boolean 	printLogToLogCat 	= (Boolean)clientDataJsonObject.get(sPrintLogToLogCat);
			boolean 	printLocalLogToFile = (Boolean)clientDataJsonObject.get(sPrintLocalLogToFile);
			boolean 	activeLogReport 	= (Boolean)clientDataJsonObject.get(sActiveLogReport);
			boolean 	passiveLogReport 	= (Boolean)clientDataJsonObject.get(sPassiveLogReport);
			int			reportDataSize 		= (Integer)clientDataJsonObject.get(sReportDataSize);
			String 		startTime  			= (String)clientDataJsonObject.get(sStartTime);
			String 		endTime  			= (String)clientDataJsonObject.get(sEndTime);	
			String		logLevel  			= (String)clientDataJsonObject.get(sLogLevel);
			// Rebuilding through the value constructor re-serializes the fields, so the record's
			// JSON holds only the eight known keys, not any extra keys found in rspContent.
			clientData = new TvClientData(printLogToLogCat, printLocalLogToFile, activeLogReport, 
					passiveLogReport, reportDataSize, 	startTime, endTime, logLevel);
			
	    }catch(JSONException e){
	    	e.printStackTrace();
	    }catch(ClassCastException e){
	    	e.printStackTrace();
	    }		
		
		return clientData;
	}
	
	/**
	 * Reads back the saved copy. A missing file is first created empty, so the first call reads ""
	 * and returns null once JSONObject rejects the empty text.
	 */
	public static TvClientData TvClientDataResolver(){
		String filePath = FilePathHelper.getInstance().getDownloadFilePath(0L) + 
				"clientData.txt";
		File file = new File(filePath);
		
		String fileContent = null;
    	try{
    		if(!file.exists())
		    	file.createNewFile();

    		BufferedReader mInput = new BufferedReader(new FileReader(file));
    		// Buffer capacity is the file length in bytes cast to int; a zero-length file gives an
    		// empty buffer and so an empty string.
    		final CharBuffer buf = CharBuffer.allocate((int)file.length());
    		try{
    	    	((Buffer) buf).position(0);
    	    	mInput.read(buf);
    		}finally{
    			mInput.close();
    		}
    		
    		fileContent = new String(buf.array());
    	}catch(IOException e){
    		e.printStackTrace();
    	}		
				
		JSONObject clientDataJsonObject = null;
		TvClientData clientData = null;

		// fileContent stays null only when file access threw an IOException; in that case no parse
		// is attempted and null is returned.
		if(fileContent != null){
			try{
	    		clientDataJsonObject = new JSONObject(fileContent);
	    		
	    		boolean 	printLogToLogCat 	= (Boolean)clientDataJsonObject.get(sPrintLogToLogCat);
	    		boolean 	printLocalLogToFile = (Boolean)clientDataJsonObject.get(sPrintLocalLogToFile);
	    		boolean 	activeLogReport 	= (Boolean)clientDataJsonObject.get(sActiveLogReport);
	    		boolean 	passiveLogReport 	= (Boolean)clientDataJsonObject.get(sPassiveLogReport);
	    		int			reportDataSize 		= (Integer)clientDataJsonObject.get(sReportDataSize);
	    		String 		startTime  			= (String)clientDataJsonObject.get(sStartTime);
	    		String 		endTime  			= (String)clientDataJsonObject.get(sEndTime);	
	    		String		logLevel  			= (String)clientDataJsonObject.get(sLogLevel);
	    		clientData = new TvClientData(printLogToLogCat, printLocalLogToFile, activeLogReport, 
	    				passiveLogReport, reportDataSize, 	startTime, endTime, logLevel);
	    				
	    	}catch(JSONException e){
	    		e.printStackTrace();
	    	}catch(ClassCastException e){
	    		e.printStackTrace();
	    	}
		}
		
		return clientData;
	}	
	
	
	/**
	 * Same steps as TvClientDataResolver(String), but it builds a ControllerClientData. It uses
	 * the same clientData.txt name, so when FilePathHelper returns the same directory, the latest
	 * response of either kind replaces the other.
	 */
	public static ControllerClientData ControllerClientDataResolver(String rspContent){
		if(rspContent == null)
			return null;
		
		String filePath = FilePathHelper.getInstance().getDownloadFilePath(rspContent.length()) + 
				"clientData.txt";
		File file = new File(filePath);
    	try{
    		if(!file.exists())
		    	file.createNewFile();
    		
    		BufferedWriter mOutput = new BufferedWriter(new FileWriter(file));
    		try{
    			mOutput.write(rspContent);
    			mOutput.flush();
    		}finally{
    			mOutput.close();
    		}
    	}catch(IOException e){
    		e.printStackTrace();
    	}		
				
		JSONObject clientDataJsonObject = null;
		ControllerClientData clientData = null;
		try{
			clientDataJsonObject = new JSONObject(rspContent);
			
			boolean 	printLogToLogCat 	= (Boolean)clientDataJsonObject.get(sPrintLogToLogCat);
			boolean 	printLocalLogToFile = (Boolean)clientDataJsonObject.get(sPrintLocalLogToFile);
			boolean 	activeLogReport 	= (Boolean)clientDataJsonObject.get(sActiveLogReport);
			boolean 	passiveLogReport 	= (Boolean)clientDataJsonObject.get(sPassiveLogReport);
			int			reportDataSize 		= (Integer)clientDataJsonObject.get(sReportDataSize);
			String 		startTime  			= (String)clientDataJsonObject.get(sStartTime);
			String 		endTime  			= (String)clientDataJsonObject.get(sEndTime);	
			String		logLevel  			= (String)clientDataJsonObject.get(sLogLevel);
			clientData = new ControllerClientData(printLogToLogCat, printLocalLogToFile, activeLogReport, 
					passiveLogReport, reportDataSize, 	startTime, endTime, logLevel);
			
	    }catch(JSONException e){
	    	e.printStackTrace();
	    }catch(ClassCastException e){
	    	e.printStackTrace();
	    }		
		
		return clientData;
	}
	
	/**
	 * Reads a clientData.txt that either String resolver may have written; both write the same
	 * JSON shape, so either parses here.
	 */
	public static ControllerClientData ControllerClientDataResolver(){
		String filePath = FilePathHelper.getInstance().getDownloadFilePath(0L) + 
				"clientData.txt";
		File file = new File(filePath);
		
		String fileContent = null;
    	try{
    		if(!file.exists())
		    	file.createNewFile();

    		BufferedReader mInput = new BufferedReader(new FileReader(file));
    		final CharBuffer buf = CharBuffer.allocate((int)file.length());
    		try{
    	    	((Buffer) buf).position(0);
    	    	mInput.read(buf);
    		}finally{
    			mInput.close();
    		}
    		
    		fileContent = new String(buf.array());
    	}catch(IOException e){
    		e.printStackTrace();
    	}		
				
		JSONObject clientDataJsonObject = null;
		ControllerClientData clientData = null;

		if(fileContent != null){
			try{
	    		clientDataJsonObject = new JSONObject(fileContent);
	    		
	    		boolean 	printLogToLogCat 	= (Boolean)clientDataJsonObject.get(sPrintLogToLogCat);
	    		boolean 	printLocalLogToFile = (Boolean)clientDataJsonObject.get(sPrintLocalLogToFile);
	    		boolean 	activeLogReport 	= (Boolean)clientDataJsonObject.get(sActiveLogReport);
	    		boolean 	passiveLogReport 	= (Boolean)clientDataJsonObject.get(sPassiveLogReport);
	    		int			reportDataSize 		= (Integer)clientDataJsonObject.get(sReportDataSize);
	    		String 		startTime  			= (String)clientDataJsonObject.get(sStartTime);
	    		String 		endTime  			= (String)clientDataJsonObject.get(sEndTime);	
	    		String		logLevel  			= (String)clientDataJsonObject.get(sLogLevel);
	    		clientData = new ControllerClientData(printLogToLogCat, printLocalLogToFile, activeLogReport, 
	    				passiveLogReport, reportDataSize, 	startTime, endTime, logLevel);
	    				
	    	}catch(JSONException e){
	    		e.printStackTrace();
	    	}catch(ClassCastException e){
	    		e.printStackTrace();
	    	}
		}
		return clientData;
	}	
}
