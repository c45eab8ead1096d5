/*
 * Holds one pad's pid, vid, name and a map from keycode to button index, built either through
 * setters or from a JSON array of objects with keyCode and buttonIndex fields. Equality and
 * hashing use only pid and vid, so two entries for the same device compare equal whatever their
 * key maps hold.
 */
package com.tencent.joypadSet.entity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class JoypadFromJson {
	public String pid;
	public String vid ;
	public static final String pidstr = "pid";
	public static final String vidstr = "vid";
	public static final String hmstr = "keyMap";
	public String deviceName;
	public HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();// key:keycode value:buttonindex
	
	public  JoypadFromJson( ){
		
	}
	public static String KEYCODE = "keyCode";
	public static String  BUTTONINDEX = "buttonIndex";
	/**
	 * A malformed element is logged and skipped, so [{keyCode:96,buttonIndex:0},{keyCode:97}]
	 * yields one mapping, and a repeated keyCode keeps the later button index.
	 */
	public  JoypadFromJson(String pid,String vid,JSONArray arr){
		this.pid=pid;
		this.vid=vid;
		for (int i=0;i<arr.length();i++){
			try {
				int buttonIndex=arr.getJSONObject(i).getInt(BUTTONINDEX);
				int keyCode = arr.getJSONObject(i).getInt(KEYCODE);
				hm.put(keyCode,buttonIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public HashMap<Integer, Integer> getHm() {
		return hm;
	}
	public void setHm(HashMap<Integer, Integer> hm) {
		this.hm = hm;
	}
	@Override
	public boolean equals(Object o) {
	       JoypadFromJson tf = (JoypadFromJson) o;
	        return pid.equals(tf. pid) && vid.equals(tf. vid);
	    }
	    @Override
	    public int hashCode() {
	        // Mixes vid and then pid using the usual 17/31 scheme, so it agrees with equals.
	        int result = 17; 
	        result = 31 * result + vid.hashCode(); 
	        result = 31 * result + pid.hashCode();
	        return result;
	    }
	    
}
