/*
 * Static ARGB colour values shared by hall screens; each is a public, mutable int that any code
 * can read or reassign at runtime.
 */
package com.tencent.tvgamehall.hall.util;

public class HallApplicationColorTheme {

	/**
	 * The top byte is alpha, so 0x4C gives a partly transparent blue while the 0xFF entries below
	 * are fully opaque.
	 */
	public static int SetupItemColor = 0x4C0086FF;// 设置item颜色

	public static int SetupItemSelectColor = 0X4CEEC900;// 设置item选中颜色

	public static int GameManagerPopwindowContentviewColor = 0xFF0086FF;// 游戏管理弹框内容的背景色

	public static int RecommendItemInfoColor = 0xFF0087FF; // 游戏推荐，游戏的info信息

	public static int CategoryGameInfoColor = 0XFF33B5E5; // 游戏分类

	public static int LoginUserBackgroudColor = 0XFF0093CA;  //登录面板用户信息的颜色

	public static int LoginOutBackgroudColor = 0XFF12A653;   //登录面板退出登录的颜色

	public static int LoginQQBackgroudColor = 0XFF0093CA;   //登录面板QQ登陆按钮的颜色

	public static int LoginWeChatBackgroudColor = 0XFF12A653;  //登录面板微信登陆按钮的颜色
	
}
