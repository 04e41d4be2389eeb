/*
 * Integer codes for messages and results, covering chat, voice, image, location, login and account
 * outcomes. Every value from 1 to 38 is used once, so a new code should take 39 or higher to stay
 * distinct.
 */
package com.bp.sdkplatform.chat;

public class BPWhats {
    /** 有消息收到过来并且已经刷新列表完毕 */
    public static final int LOAD_DATA_OVER = 12;
    /** 刷新普通滚动的状态 */
    public static final int REFRESH_NOMAL_SCOLL_STATE = 11;
    /** 关闭下拉加载 */
    public static final int CLOSE_PULL_FRESH = 10;
    /** 操作sd卡失败 */
    public static final int SDCARD_NOT_EXIST = 9;
    /** 网络不好或者网络断开 */
    public static final int NETWORK_BAD = 8;
    /**
     * Values 7 down to 1 continue the descending run begun at LOAD_DATA_OVER.
     */
    public static final int RESULT_FOR_LOCATION = 7;
    public static final int RESULT_FOR_TAKE_PICTURE = 6;
    public static final int REFRESH_CHAT_ADPAPTER = 5;
    public static final int CHG_RECORD_BG = 4;
    public static final int LOAD_HISTORY_CHAT_MSG = 3;
    public static final int IMAGE_PREVIEW_RESULT_CODE = 2;
    public static final int CHOOSE_IMAGE = 1;
    /**
     * Numbering resumes at 13 here, after the block listed from 12 down to 1.
     */
    public static final int FAILED_TO_GET_GPS = 13;
    /** 移动光标到取消发送的，根据上滑的举例change background */
    public static final int MOVE_UP_TO_CANCEL_SEND = 14;
    /** 用户说的语音的时间太短 */
    public static final int TOO_SHORT_VOICE_LENGTH = 15;
    public static final int RESEND_CHAT_MSG = 16;
    public static final int DEL_FAILED_MSG = 17;
    /** 用户是黑名单，不能给对方发言 */
    public static final int NOT_SEND_MSG_FOR_BLACK = 18;
    /** 删除来自服务器的在线聊天记录的消息 */
    public static final int CLEAR_ONLINE_CHAT_MSG = 19;
    public static final int SINA_LOGIN_RESULT = 20;
    public static final int QQ_LOGIN_RESULT = 21;
    public static final int NORMAL_LOGIN_RESULT = 22;
    /** 登录失败 */
    public static final int LOGIN_FAILED = 23;
    /** 更新用户昵称接口 */
    public static final int UPDATE_USER_NAME_RESULT = 24;
    /** 服务器连接失败 */
    public static final int SERVER_CONNECT_ERROR = 25;
    /** 修改密码接口 */
    public static final int UPDATE_USER_PASSWD_RESULT = 26;
    /** 急速登录接口 */
    public static final int AUTO_REGISTER_LOGIN = 27;
    /** 手动登录接口 */
    public static final int MANUAL_LOGIN = 28;
    /**
     * Codes 29 to 38 follow on in order with no gaps.
     */
    public static final int UPDATE_CONTENT = 29;
    public static final int UPDATE_USERINFO = 30;
    public static final int GET_SYS_CONFIG = 31;
    public static final int LOGOUT = 32;
    public static final int THIRD_ACCOUNT_AUTO_LOGIN = 33;
    public static final int GET_DYNAMIC = 34;
    public static final int RELATION = 35;
    public static final int ADD_ATTENTION = 36;
    public static final int PRAISE_DYNAMIC = 37;
    /** 广告登录接口 */
    public static final int LOGIN_AD = 38;

}
