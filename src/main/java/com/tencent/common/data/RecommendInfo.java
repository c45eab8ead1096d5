/*
 * Stores one recommended slot as an @InTable row keyed by location, and can expand its params JSON
 * string into a key/value map. params2List must run before getOptImge or getOptTitle, because both
 * read paramInfos and return null while it is unset, for example when params was empty or could
 * not be parsed. The full constructor also logs the new object through DbUtils.d.
 */
package com.tencent.common.data;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.DbUtils;
import com.tencent.common.anndatabase.InTable;
import com.tencent.commonsdk.log.TvLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/*
 * 推荐图数据
 */
@InTable(version = 2)
public class RecommendInfo {

	private static final String TAG = "RecommendInfo";

	@Column(primaryKey = true)
	public int location;
	@Column
	public int elementId;
	@Column
	public int elementType;
	@Column
	public int backgroundColor;
	@Column
	public int viewMode;
	@Column
	public String imgUrl;
	@Column
	public String action;
	@Column
	public String params;
	
	
	Map<String,String> paramInfos;
	
	/**
	 * The key is spelled "imgeUrl", and getOptImge looks up exactly this spelling.
	 */
	private final String OPT_IMAGE_KEY = "imgeUrl";
	private final String OPT_TITLE_KEY = "title";
	public RecommendInfo() {
	}

	public RecommendInfo(int location, int elementType, int elementId,
			int backgroundColor, int viewMode, String imgUrl, String action,
			String params) {

		super();

		this.location = location;
		this.elementType = elementType;
		this.elementId = elementId;
		this.backgroundColor = backgroundColor;
		this.viewMode = viewMode;
		this.imgUrl = imgUrl;
		this.action = action;
		this.params = params;

		DbUtils.d(TAG, this.toString());
	}
	
	

	public interface ElementType {
		// 游戏
		int GAME = 3;
		// 游戏套餐
		int GAME_SET = 4;
		// 活动
		int OPT_ACT = 5;
	}

	@Override
	public String toString() {
		return "RecommendInfo location:" + location + " elementType:"
				+ elementType + " elementId:" + elementId + " backgroundColor:"
				+ backgroundColor + " viewMode:" + viewMode + " imgUrl:"
				+ imgUrl + " action:" + action + " params:" + params;
	}

	/**获取活动图*/
	public String getOptImge(){
		return (paramInfos==null)?null:paramInfos.get(OPT_IMAGE_KEY);
	}
	
	/**获取活动标题*/
	public String getOptTitle(){
		return (paramInfos==null)?null:paramInfos.get(OPT_TITLE_KEY);
	}
	
	
	//颜色转换
	public static int color2Int(String color) {
	    // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
	    // "#12", and the exception reaches the caller.
	    return Color.parseColor(color);  
	}
	
	
	
	/**params参数转换成map*/
	public void params2List(){
		
		TvLog.log(TAG,"params2List params:"+params, false);
		
		// A null or empty params leaves paramInfos as it was, so a map built by an earlier call
		// stays.
		if(!TextUtils.isEmpty(params)){
			
			try{
				JSONObject jsonObject = new JSONObject(params);
				if(jsonObject!=null && jsonObject.length()>0){
					Iterator<String> iter = jsonObject.keys();
					// A new map is made only when the object has at least one key, replacing any
					// earlier map; "{}" keeps the old one.
					paramInfos = new HashMap<String,String>();
					while (iter.hasNext()) {
						String k = iter.next();
						try{
							// optString turns non-string values into text, so the number 5 is
							// stored as "5".
							String v = jsonObject.optString(k);
							if(v!=null){
								paramInfos.put(k, v);
								TvLog.log(TAG, "params2List k:"+k+" v:"+v, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							TvLog.log(TAG, "params2List err", false);
						}					
					}
				}
			}catch(Throwable e){
				// A malformed params string is only logged, and paramInfos keeps what it held
				// before.
				TvLog.log(TAG, "params2List err", false);
				e.printStackTrace();
			}
			
		}
	}
	
	
	
	public class ParamInfo{
		String key;
		String value;
		public ParamInfo() {
		}
		public ParamInfo(String key,String value){
			this.key = key;
			this.value = value;
		}
		
		@Override
		public String toString() {
			return "ParamInfo key:"+key+" value:"+value;
		}
		
		
	}
	
}
