/*
 * Central table of constants shared across the SDK: integer codes for messages, view tags, order
 * types, payment channels and login sources, plus fixed server addresses, broadcast action
 * strings, database and table names, and a storage path. Most members are compile-time constants,
 * but a few fields (phone, subject, body, ratio, serviePhone) are mutable statics that act as
 * process-wide state, so a value written by one component is seen by every later reader.
 */
package com.bp.sdkplatform.constant;

import android.os.Environment;

public class BPConstant {

		/**
		 * Message codes are plain ints with no enum behind them, so any two codes handled in the
		 * same place must keep distinct values; the set skips some numbers, so they are not
		 * contiguous.
		 */
		public static final int MSG_GET_BP_INFO = 2;
		public static final int MSG_GET_CHECK_PAY = 3;
		public static final int MSG_GET_ENSURE_PAY = 4;
		public static final int MSG_GET_PAY_RATIO = 5;
		public static final int MSG_GET_PAY_INFO =  6;
		public static final int MSG_GET_PERSON_GIFT = 7;
		
		public static final int MSG_GET_GIFT_DETAIL = 10;
		
		public static final int MSG_GET_BUG_LIST = 13;
		public static final int MSG_GET_BUG_DETAIL = 14;
		
		public static final int MSG_GET_NEARBY_PERSON = 15;
		
		public static final int MSG_GET_UER_BALANCE = 16;
		
		public static final int MSG_GET_PAY_LIST = 17;
		
		public static final int MSG_GET_NEW_PAY = 18;
		public static final int MSG_GET_DETAIL_INFO = 19;
		
		public static final int MSG_GET_ANNOUNCEMENT = 20;
		public static final int MSG_BUG_SUBMIT = 21;
		public static final int MSG_BUG_SUBMIT_ERROR = 22;
		public static final int MSG_BUG_SUBMITE_SUCCESS = 23;
		/**
		 * Negative, so it can never coincide with the positive message codes above.
		 */
		public static final int MSG_NETWORK_UNAVAILABLE = -1;
		
		public static final String BP_KEY_ORDER_INFO = "orderInfo";
		
		public static final String BP_APPEAL_PATH = "http://files.vendor.example/html/appeal/index.html?";
		public static final String GREAT_GAME_BROAD_ACTION = "com.greatgame.com";
		/**
		 * View tags range from 11 to 17; BP_TAG_FAQ takes 16 although it is declared after 17, so
		 * check the numbers and not the order when adding a tag.
		 */
		public static final int BP_TAG_ANNO = 11;
		public static final int BP_TAG_DIALOG = 12;
		public static final int BP_TAG_IMAGE_PREVIEW = 13;
		public static final int BP_TAG_SHARE = 14;
		public static final int BP_TAG_WEBVIEW = 15;
		public static final int BP_TAG_SINGLE_IMAGE_PREVIEW = 17;
		public static final int BP_TAG_FAQ = 16;
		
		public static final int BP_ORDER_TYPE_RECHARGE = 1;
		public static final int BP_ORDER_TYPE_EXCHANGE = 2;
		public static final int BP_ORDER_TYPE_PRESENT = 3;
		
		/**
		 * Payment channel codes 1 to 6, one per supported way of paying.
		 */
		public static final int BP_BANK_ALIYPAY = 1;
		public static final int BP_BANK_ALIYPAY_WEB = 2;
		public static final int BP_BANK_UNIONPAY = 3;
		public static final int BP_BANK_TENPAY = 4;
		public static final int BP_BANK_NOTEPAY = 5;
		public static final int BP_BANK_CARDEPAY = 6;
		
		/**
		 * Named flags that make boolean arguments readable at the call site.
		 */
		public static final boolean BP_INPUT_NEEDED = true;
		public static final boolean BP_INPUT_UN_NEED = false;
		
		/**
		 * Zero means no third-party login source; the other values pick one.
		 */
		public static final int LOGIN_BY_NONE = 0;
		public static final int LOGIN_BY_SINA_WEIBO = 1;
		public static final int LOGIN_BY_TENCENT_WEIBO = 2;
		public static final int LOGIN_BY_TENCENT_QQ = 3;
		
		public static final String BP_PERSONAL_GIFT_TABLE = "personalgift";
		
//		alipay error code
		public static final int BP_ALIPAY_CODE_NO_MSP = 1;
		/*
		 * 订单参数错误
		 */
		public static final int BP_ALIPAY_CODE_ORDER_INFO_ERROR = 2;
		/*
		 * 未知错误
		 */
		public static final int BP_ALIPAY_CODE_UNKNOW_ERROR = 3;
		
		/**
		 * Negative duration, kept apart from any real time span.
		 */
		public static final long BP_AUTO_DISSMISS_TIME = -1L;
		
//		find path
		public static final String BP_PATH_LOGIN = "http://account20.vendor.example/sdk/index.php?";
		/**
		 * The login, pay and app addresses end in "?" so query parameters can be appended
		 * directly; the domain ends in "/" for appending relative paths.
		 */
		public static final String BP_PATH_DOMAIN = "http://files.vendor.example/";
		public static final String BP_PATH_PAY = "http://paygw.vendor.example/gateway/index.php?";
		public static final String BP_PATH_APP = "http://sdk10.gamehub.example/index.php?";
		public static final String BP_PATH_APP_CONTENT = "http://sdk10.gamehub.example/index.php?";

		/**
		 * Unlike BP_PATH_LOGIN, this has no trailing "?", so callers must add the separator
		 * themselves.
		 */
		public static final String THIRD_LOGIN_PATH = "http://account20.vendor.example/sdk/index.php";
		public static final String ONLINE_BROAD_CAST_ACTION = "greatgame.online.service";
		public static final String SYSTEM_BROAD_CAST_ACTION = "systemBroad";
		/**
		 * Not final: this and the game-dependent fields below hold state that can be reassigned at
		 * run time and is shared by every reader.
		 */
		public static String phone = "00-000-000";
		
//		depend on game
		public static String subject = "大玩家币";
		public static String body = "购买大玩家币";
		/**
		 * Stays null until something assigns it, so readers must handle null.
		 */
		public static String ratio = null;
		public static String serviePhone = null;
		public static final String SDK_SERVER_URL = "http://sdk10.gamehub.example/index.php";
		public static final String MSG_SERVER_URL = "http://msg10.gamehub.example/index.php";
		public static final String SDK_VERSION = "2.5.0";
		/**
		 * No trailing slash; BPDBUtil appends "/sensitiveWord/sensitiveWords" to build the request
		 * address.
		 */
		public static final String SENTIVE_WORDS_ROOT_URL = "http://service.gamehub.example/index.php";
		
		public static final String DATABASE_NAME = "GreatGreatHub";
		/**
		 * Evaluated once, when the class is first loaded, and ends in "/" so a file name can be
		 * appended.
		 */
		public static final String TRENDS_FILE_PATH = Environment.getExternalStorageDirectory()+"/bpsdk/tempimg/"; 
		
//		Social platform
		
//		weixin
		public static final String WX_APP_ID = "YOUR_WX_APP_ID";
		
//		sina
		public static final String SINA_CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
		public static final String SINA_REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";
//		tencent
		public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
		
		/**
		 * A second database name alongside DATABASE_NAME; the two are separate constants.
		 */
		public static final String DATA_BASE = "bpdatabase";
		
}
