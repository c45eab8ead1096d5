/*
 * Holds app-wide constants: default UIN and app ID, partner channel IDs, storage limits and paths,
 * file and device-type names, the platform and account enums, and whitelists of signatures,
 * channels and package names. Most fields are final. SCREEN_HEIGHT, SCREEN_WIDTH, DENSITY and
 * DownloadReservedSpace are mutable statics shared by whatever code assigns them.
 */
package com.tencent.common.util;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class Constant
{
	public static final long DEFAULT_UIN 		= 10000l;
	public static final long APPID 				= 615002046l;
	public static final int DEFAULT_CHANNEL_ID 	= 200000031;
	public static final int SELNOLIX_CHANNEL_ID 	= 200000033;
	public static final int SELNOLIX_PART_CHANNEL_ID = 200000034;
	public static final int LEVONO_CHANNEL_ID 	= 200000037;
	public static final int SKYWORTH_CHANNEL_ID = 200000035; 
	public static final int COSHIP_CHANNEL_ID = 200000041;
	public static final int HAIER_CHANNEL_ID 	=  200000039;
	public static final int TEST_CHANNEL_ID 	= 1001;
	public static final String LOGIN_PLATFORM = "loginPlatform";
	
	//800M 缓存空间上限
	public static final long DEFINE_LIMIT_CACHE_SPACE = (long) (200 << 22);
	//10M 最小空间
	public static final long MIN_STORAGE_SPACE 	=  100 * 100000l;
	//系统存储空间路径
	public static final String DEFAULT_STORAGE_PATH = "/data/";
	public static final String DEFAULT_STORAGE_DATA_PATH = "/data/data/";
	public static final String SDCARD_STORAGE_PATH = "/tencent/tvgame/";
	public static final String PACKAGE_NAME_PREFIX = "com.tencent.tvgame";
	public static final String PACKAGE_NAME_TVGAMEHALL = "com.tencent.tvgamehall";
	
	public static final float INSTALL_SIZE_SCALE = 2;
	public static final String CLIENT_DATA_FILE_NAME = "clientData.txt";
	public static final String CHANNEL_INI = "channel.ini";
	public static final String DEVICE_TYPE_TV = "TV";
	public static final String DEVICE_TYPE_CONTROL="Control";
	public static final String PAGENAME_KNKA_PART = "com.selnolix.livelauncher";
	/**
	 * These start at 0, 0 and 1.0 and are not final, so readers see these defaults until something
	 * assigns them.
	 */
	public static int SCREEN_HEIGHT = 0;
	public static int SCREEN_WIDTH = 0;
	public static float DENSITY = 1.0f;
	/* 平台定义 */
	public static enum PlatFormType {
		QQ(0),WeiXin(1);// 0：qq平台，1：微信平台
		private int value = -1;
		private PlatFormType(int value) {
		    this.value = value;
		}
		public int getValue() {
		    return value;
		}
	}
	
	/* 登录帐号类型：1 为 QQ，2 为微信，可按位组合表示游戏支持的帐号 */
	public static enum AccountType {
		/**
		 * The values are bit flags, but valueOf below matches exact values only, so a combined 3
		 * (QQ plus WeChat) maps to ACCOUNT_NONE.
		 */
		ACCOUNT_NONE(0),ACCOUNT_QQ(1),ACCOUNT_WX(2);
		private int value = 0;
		private AccountType(int value) {
		    this.value = value;
		}
		public int getValue() {
		    return value;
		}
		/* 未知的值都是 ACCOUNT_NONE */
		public static AccountType valueOf(int value) {
			for (AccountType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return ACCOUNT_NONE;
		}
	}
	
	//下载预留空间，默认 200M，clientData 的 ReservedSpace 到达后更新
	public static long DownloadReservedSpace = 200 << 20;
	
	public static final String MAC = "MAC";
	public static final String UIN = "UIN";

	/**
	 * These are the same strings as the three *_SIGNATURE constants below, written again as
	 * literals, so a change must be made in both places.
	 */
	public static final String[] HANDSHAKE_SIGNATURE_WHITE_LIST =
		{"4e7a6acf0d7788f06602622844284ea2"
		,"6488499277bf2356795aacb3c6d774d7"
		,"76ba252e1a0cc5a709df4a4c2a89bb0b"
		}; 
	
	/**
	 * Only these three channels are listed; the DEFAULT, LEVONO, COSHIP, HAIER and TEST channel
	 * IDs are not.
	 */
	public static final int[] CHANNEL_WHITE_LIST =
		{Constant.SELNOLIX_CHANNEL_ID
		,Constant.SKYWORTH_CHANNEL_ID
		,Constant.SELNOLIX_PART_CHANNEL_ID
		};
	
	/**
	 * Same string as PAGENAME_KNKA_PART, repeated as a literal.
	 */
	public static final String[] ISFOREGROUND_PAGENAME_WHITE_LIST =
		{"com.selnolix.livelauncher"
		};
	
	public static final String SKYWORTH_SIGNATURE = "4e7a6acf0d7788f06602622844284ea2";	
	public static final String SELNOLIX_SIGNATURE = "6488499277bf2356795aacb3c6d774d7";
	public static final String SELNOLIX_SIGNATURE_LV1 = "76ba252e1a0cc5a709df4a4c2a89bb0b";
	
	public static final String REFERER 	= "http://www.qq.com";
}
