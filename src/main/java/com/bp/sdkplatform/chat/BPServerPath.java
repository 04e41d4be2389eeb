/*
 * Holds fixed server endpoints as public compile-time string constants, so Java inlines them into
 * the code that reads them and a change needs those classes rebuilt. The entries split by host: an
 * SDK entry point, a third-party account login entry, a message host for sending chat text,
 * uploading voice and pictures and marking messages read, a service host for offline system
 * messages, offline chats, sensitive words and notification reports, and a file host for
 * downloading pictures.
 */
package com.bp.sdkplatform.chat;

public class BPServerPath {

    public static final String SDK_SERVER_URL = "http://sdk.gameplatform.example/index.php";

    public static final String THIRD_LOGIN_PATH = "http://account.gamesite.example/sdk/index.php";


    // chat
    /** 上传文字消息 */
    public static final String UPLOAD_TEXT_PATH = "http://msg.gameplatform.example/index.php/userchat/sendMsg";
    /** 上传语音文件 */
    public static final String UPLOAD_AUDIO_PATH = "http://msg.gameplatform.example/index.php/files/uploadChatSound";
    /** 上传图片文件 */
    public static final String UPLOAD_IMAGE_PATH = "http://msg.gameplatform.example/index.php/files/uploadChatPic";
    /** 拉取离线系统消息 */
    public static final String GET_OFFLINE_SYSTEM_MSG_PATH = "http://service.gameplatform.example/index.php/" +
            "systemMsg/getSDKOffLineSystemMsg";
    /** 已读状态服务器 */
    public static final String MAKE_READED_PATH = "http://msg.gameplatform.example/index.php/userchat/markReaded";
    /** 拉取离线聊天消息 */
    public static final String DOWNLOAD_OFFLINE_SERVICE_CHAT_MSG = "http://service.gameplatform.example/index.php/chat/getSDKOffLineChats";
    /**
     * Root of the message host, the prefix the upload and read-mark paths extend.
     */
    public static final String MSG_SERVER_URL = "http://msg.gameplatform.example/index.php";
    /** 图片下载服务器 */
    public static final String DOWNLOAD_PIC_PATH="http://files.gamesite.example/";

    /**敏感词路径*/
    public static final String SENTIVIE_WORD_PATH = "http://service.gameplatform.example/index.php/sensitiveWord/sensitiveWords";
    public static final String SENTIVE_WORDS_ROOT_URL = "http://service.gameplatform.example/index.php";

    public static final String SEND_NOTICE_TO_SERVER_FOR_CLICKING_NOTEFICATION = "http://service.gameplatform.example/index.php/systemMsg/clickServiceMessage";
    public static final String SEND_RECEIVE_NOTE_TO_SERVER_PATH = "http://service.gameplatform.example/index.php/systemMsg/receiveServiceMessage";
}
