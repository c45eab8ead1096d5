/*
 * Preset width and height pairs for recommend tiles, one of which each tile constructor passes to
 * setViewRect; interface fields are implicitly public, static and final.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

public interface ViewModeInfo {
	public static class ViewRect{
    	public ViewRect(int width,int height){
    		this.width = width;
    		this.height = height;
    	}
    	
    	/**
    	 * Package-private, so only classes in this package can read the sizes.
    	 */
    	int width;
    	int height;
    }
	
	public static ViewRect VIEW_MODE_4_RECT = new ViewRect(210,230);//4格
	public static ViewRect VIEW_MODE_1_RECT = new ViewRect(230,230);//1格
	public static ViewRect VIEW_MODE_2_RECT = new ViewRect(480,230);//2格
	public static ViewRect VIEW_MODE_3_RECT = new ViewRect(320,480);//3格
}
