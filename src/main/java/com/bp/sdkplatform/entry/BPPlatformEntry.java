/*
 * Exposes the SDK's public API to a game through a lazily created singleton whose state lives
 * entirely in static fields. BPSDKInit reads the launch intent and decrypts any credentials it
 * carries into BPUserInfo. It then records the game version, starts the alarm service, resolves
 * the channel id and fetches system config. It runs the update check only when the network is up,
 * and finally registers chat and statistics work. Most other methods either start an SDK activity
 * with FLAG_ACTIVITY_NEW_TASK and an "id" extra that picks the view inside BPPlatformActivity, or
 * hand off to helper singletons. BPUserInfo is the shared store: init and login write to it, and
 * the getters, BPIsLogined and getHuoDongUrl read from it.
 */
package com.bp.sdkplatform.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPDynActivity;
import com.bp.sdkplatform.activity.BPPayActivity;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.chat.BPChatActivity;
import com.bp.sdkplatform.chat.BPChatParams;
import com.bp.sdkplatform.chat.BPChatUtil;
import com.bp.sdkplatform.chat.BPMusicController;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.download.BPAppUpdataAsyncTask;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.bp.sdkplatform.listener.BPPlatformExitListener;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.share.BPShareUtil;
import com.bp.sdkplatform.share.BPShotUtil;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPFile;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPMemoryUtil;
import com.bp.sdkplatform.util.BPRoleHelper;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPTongJi;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.BPViewHelper;
import com.bp.sdkplatform.view.BpBindPhoneDialog;
import com.bp.sdkplatform.view.BpPhoneVerifyListener;
import com.sdk.util.DES;

import java.util.Locale;

/**
 * SDK入口类
 *
 */
public class BPPlatformEntry {
    /**
     * 游戏的屏幕方向：横向
     */
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 0;
    /**
     * 游戏的屏幕方向：纵向
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT = 1;
    /**
     * 游戏的屏幕方向：自动
     */
    public final static int SCREEN_ORIENTATION_AUTO = 2;

    
    /**
     * 注销标记-游戏自调用
     */
    public final static int LOGOUT_BY_DEFAULT = 0;
    /**
     * 注销标记-SDK调用
     */
    public final static int LOGOUT_BY_BP = 1;
    
    /**
     * 自动登录状态-登录成功
     */
    public final static int LOGIN_SUCCESSED = 0;
    /**
     * 自动登录状态-登录失败
     */
    public final static int LOGIN_FAIL = 1;
    
    /**
     * SDK的语言类型：中文
     */
    public final static int BP_LANG_CHINESE = 1;
    /**
     * SDK的语言类型：英文
     */
    public final static int BP_LANG_ENGLISH = 2;
    
    /**
     * Shared by every caller because it is static. initScreenOrientation maps 0 to landscape, 1 to
     * portrait and any other value to sensor-driven rotation.
     */
    private static int mScreenOrientation = SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * Only stored and handed back through BPGetLogoutListener. This class never invokes it itself.
     */
    private static BPLogoutListener mLogoutListener;
    /**
     * Invoked only by BPDoExit, and only when it is non-null.
     */
    private static BPPlatformExitListener mExitListener;

    /**
     * Holds no state of its own; it just gives callers an object on which to call the instance
     * methods.
     */
    private static BPPlatformEntry mBPEnterPlatform = null;

    /**
     * Stays false until BPFlagInitInLaunchActivity sees openType "bpsdk" on the launch intent.
     */
    private static boolean mIsAutoStart = false;
    /**
     * 获取SDK运行入口类的单例
     *
     * @return BPPlatformEntry
     */
    public static BPPlatformEntry getInstance() {
        // Created on the first call and reused afterwards. Because every field is static, even a
        // second instance would see the same state.
        if (mBPEnterPlatform == null)
            mBPEnterPlatform = new BPPlatformEntry();

        return mBPEnterPlatform;
    }
    
    /**
     * 启动activity后，游戏方必须调用的方法
     * 以完成游戏启动方式的判断
     * @param act
     */
    public void BPFlagInitInLaunchActivity(Activity act) {
        // A normal launch carries no such extra, so openType is null in that case.
        String openType = act.getIntent().getStringExtra("openType");
        Log.e("bpsdk", "openType = " + openType);
        // Putting the literal first makes a null openType compare false instead of throwing. Each
        // call overwrites the flag, so the most recently inspected intent decides it.
        if ("bpsdk".equals(openType)) {
            mIsAutoStart = true;
        } else {
            mIsAutoStart = false;
        }
    }

    /**
     * 返回游戏启动方式
     * 
     * @return boolean true或者false
     */
    public boolean BPIsAutoStart() {
        // Returns false if BPFlagInitInLaunchActivity was never called.
        return mIsAutoStart;
    }

    /**
     * 初始化SDK，使用默认渠道
     * 
     * @param context
     *            当前活动页面
     */
    public void BPSDKInit(Context context) {

        // The context must be an Activity, or this cast throws ClassCastException before any
        // initialisation happens.
        Intent intent = ((Activity) context).getIntent();
        String userStr = intent.getStringExtra("username");
        String pwdStr = intent.getStringExtra("password");

        // Credentials are decrypted and stored only when a non-empty username is present. If
        // decryption throws, the catch lets whatever values userStr and pwdStr hold at that point
        // still be written below.
        if (userStr != null && !"".equals(userStr)) {

            try {
                userStr = DES.decryptDES(userStr);
                pwdStr = DES.decryptDES(pwdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BPUserInfo.getInstance().setIWYAcc(userStr);
            BPUserInfo.getInstance().setIWYPwd(pwdStr);
        }
            // Runs whether or not credentials were found. If the lookup fails, the game version
            // simply stays unset.
            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = info.versionName;
                BPUserInfo.getInstance().setGameVersion(version);
            } catch (Exception e) {
                e.printStackTrace();
            }

        BPActionService.startAlarmService(context);
        // This overload always passes the fixed channel id through initChannelId. The two-argument
        // overload can take a caller-supplied id instead.
        String channelId = "10002";
        BPCommonUtil.initChannelId(context, channelId);
        BPLoginUtil.getSysConfig(context);
        String macAddress = HttpUtil.getLocalMacAddress(context);// 获取MAC地址
        BPUserInfo.getInstance().setMacAddress(macAddress);

        // When offline, a toast is shown and both the commit call and the update check are
        // skipped. The steps after this block still run.
        if (HttpUtil.checkNetWorkStatus(context)) {
            // The channel id is read back from BPUserInfo, so this uses whatever initChannelId
            // stored above.
            BPCommonUtil.openBigCommit(BPUserInfo.getInstance().getChannelId());
            new BPAppUpdataAsyncTask(context, null).execute();
        } else {
            Toast.makeText(context, MResource.findString(context, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
        }

        // This call and the chat and statistics steps below run whether or not the network check
        // passed.
        HttpUtil.getSentiveWordsFormServer();

        
        BPChatUtil.registerSystemBroadcast();
        BPChatUtil.getInstance().downLoadOfflineServiceChatMsg();
        
        BPTongJi.updateRecords();
    }
    
    /**
     * 初始化SDK
     * 
     * @param context
     *            当前活动页面
     * @param channelId
     *            渠道的id，为空时使用默认渠道
     */
    public void BPSDKInit(Context context, String channelId) {

        // Up to the channel step this mirrors the one-argument overload, including the Activity
        // cast and the credential decryption.
        Intent intent = ((Activity) context).getIntent();
        String userStr = intent.getStringExtra("username");
        String pwdStr = intent.getStringExtra("password");

        if (userStr != null && !"".equals(userStr)) {

            try {
                userStr = DES.decryptDES(userStr);
                pwdStr = DES.decryptDES(pwdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BPUserInfo.getInstance().setIWYAcc(userStr);
            BPUserInfo.getInstance().setIWYPwd(pwdStr);
        }
            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = info.versionName;
                BPUserInfo.getInstance().setGameVersion(version);
            } catch (Exception e) {
                e.printStackTrace();
            }

        BPActionService.startAlarmService(context);
        
        // A null or empty id falls back to the same default path as the one-argument overload. Any
        // other id is written straight to BPUserInfo and bypasses initChannelId.
        if (BPCheck.isNullOrEmpty(channelId)) {
            channelId = "10002";

            BPCommonUtil.initChannelId(context, channelId);

        } else {
            BPUserInfo.getInstance().setChannelId(channelId);
        }
        
        BPLoginUtil.getSysConfig(context);
        String macAddress = HttpUtil.getLocalMacAddress(context);// 获取MAC地址
        BPUserInfo.getInstance().setMacAddress(macAddress);

        if (HttpUtil.checkNetWorkStatus(context)) {
            BPCommonUtil.openBigCommit(BPUserInfo.getInstance().getChannelId());
            new BPAppUpdataAsyncTask(context, null).execute();
        } else {
            Toast.makeText(context, MResource.findString(context, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
        }

        HttpUtil.getSentiveWordsFormServer();
        
        
        BPChatUtil.registerSystemBroadcast();
        BPChatUtil.getInstance().downLoadOfflineServiceChatMsg();
        
        BPTongJi.updateRecords();
    }

    /**
     * SDK登录接口
     */
    public void BPLogin(Context context, BPLoginListener loginListener) {
        

        // The listener is registered before the auto-login check, so the check's outcome can reach
        // it.
        BPLoginUtil.setLoginListener(loginListener);
        
        BPLoginUtil.autoLoginCheck(context);

    }
    
    /**
     * 必须在游戏初始化的时候，调用此函数，也可以一直选择允许
     * 
     * @param isAllow
     */
    public void BPAllowLoginFormThirdApp(Context context, boolean isAllow) {

        // Third-party login is attempted only when the game allows it and the auto-login
        // preference is off. The "loginInfo" extra is passed on unchanged, and a missing or empty
        // one does nothing.
        if (isAllow && !PrefUtil.isAutoLogin(context)) {
            Activity act = (Activity) context;
            String msg = act.getIntent().getStringExtra("loginInfo");
            if (msg != null && !"".equals(msg)) {
                BPLoginUtil.LoginFormThirdApp(context, msg);
            }
        }

    }

    /**
     * 注销登录SDK
     */
    public void BPLogout(Context context) {
        
        // The pendant is removed and flag 1 recorded before the account logout. LOGOUT_BY_DEFAULT
        // marks the logout as started by the game rather than by the SDK.
        BPDestroyPendant(context);

        BPLoginUtil.accLogout(context,LOGOUT_BY_DEFAULT);

    }

    /**
     * 查询用户是否已登录SDK
     * 
     * @return true为已登录，false为未登录
     */
    public boolean BPIsLogined() {

        // Reflects the login state held in the shared BPUserInfo singleton.
        return BPUserInfo.getInstance().isLogin();
    }

    /**
     * 设置SDK语言，目前只支持中文
     * 
     * @param context
     *            当前环境
     * @param languageId
     *            语言类型id
     */
    public void BPSetLanguage(Context context, int languageId) {

        // Updates the app's resource configuration in place, so later resource lookups through
        // this Resources object use the zh_CN locale.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale("zh", "CN");// Chinese
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    public void BPEnterPlatform(Context context) {

    }

    /**
     * 访问账号管理页面
     * 
     * @param context
     *            当前环境值
     */
    public void BPAccessAccountManager(Context context) {

        // FLAG_ACTIVITY_NEW_TASK is needed because a non-Activity context cannot start an activity
        // without it. The "id" extra selects the account-management view inside
        // BPPlatformActivity.
        Intent in = new Intent();
        in.setClass(context, BPPlatformActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("id", BPViewHelper.view_acc_manager);
        context.startActivity(in);
        BPCommonUtil.setActivityAnim(context);

    }

    /**
     * 设置注销监听器接口,让游戏方定制注销动作等
     * 
     * @param listener
     *            监听器
     */
    public void BPSetOnLogoutListener(BPLogoutListener listener) {

        // Replaces any earlier listener; passing null clears it.
        mLogoutListener = listener;
    }

    /**
     * 设置退出监听器接口,让游戏方定制退出动作等
     * 
     * @param listener
     *            监听器
     */
    public void BPPlatformExit(BPPlatformExitListener listener) {

        // Only stores the listener. The exit callback actually fires when BPDoExit is called.
        mExitListener = listener;
    }

    /**
     * 获取注销监听器
     * 
     * @return 监听器
     */
    public BPLogoutListener BPGetLogoutListener() {
        return mLogoutListener;
    }

    public void BPDoExit() {
        // With no listener registered, this does nothing and logs nothing.
        if (mExitListener != null) {
            mExitListener.callback();
            Log.d("BPSDK", "----exit back to game ! ExitListener called !");
        }
    }

    /**
     * 创建角色
     */
    public void BPCreateRole(Context context, BPRoleInfo roleInfo) {
        // The role is recorded first, then the display content is updated. The server id gets a
        // "区" suffix, so server 3 becomes "3区".
        BPRoleHelper.createRole(roleInfo);
        BPLoginUtil.updateContent(context, BPUserInfo.getInstance().getGameName(), roleInfo.getRoleName(),
                String.valueOf(roleInfo.getServerId()) + "区");
    }

    /**
     * 角色登录
     */
    public void BPRoleLogin(BPRoleInfo roleInfo) {
        BPRoleHelper.roleLogin(roleInfo);
    }

    /**
     * 角色登出
     */
    public void BPRoleLoginOut(BPRoleInfo roleInfo) {
        BPRoleHelper.roleLoginOut(roleInfo);
    }

    public void BPBackPressed() {
        // Back-press handling is passed on entirely to BPHttpAction.
        BPHttpAction.backPressed();
    }

    /**
     * 设置屏幕方向
     * 
     * @param id
     *            竖屏传SCREEN_ORIENTATION_PORTRAIT，横屏传SCREEN_ORIENTATION_LANDSCAPE
     */
    public void BPSetScreenOrientation(int id) {
        // No validation is done here. Activities pick up the value only when they later call
        // initScreenOrientation.
        mScreenOrientation = id;
    }

    /**
     * 获取屏幕类型
     * 
     * @return 竖屏SCREEN_ORIENTATION_PORTRAIT，横屏SCREEN_ORIENTATION_LANDSCAPE
     */
    public int BPGetScreenOrientation() {
        return mScreenOrientation;
    }

    public void BPInitSinaWeibo(Context context, String appKey, String appSecret, String redirect_url) {

    }

    /**
     * 弹出支付窗口
     * 
     * @param context
     *            当前环境
     * @param orderInfo
     *            订单类信息
     * @param callBack
     *            回调监听器，客户端支付成功后调用其回调方法
     */
    public void BPAccessPay(Context context, BPOrderInfo orderInfo, BPRechargeCallBack callBack) {

        // Passing the order through putExtra requires BPOrderInfo to be Serializable or
        // Parcelable.
        Intent intent = new Intent(context, BPPayActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The callback goes into a shared singleton before the activity starts, because an object
        // like this cannot travel in the intent.
        BPCallBackUtil.getInstance().setRechargeCallBack(callBack);
        context.startActivity(intent);
        BPCommonUtil.setActivityAnim(context);

    }

    /**
     * Flags 1, 2 and 3 pick the forum, strategy or trends view. Any other flag leaves no "id"
     * extra but still launches the activity. "forum_type" always carries the raw flag, and this
     * class only ever passes 1 or 2.
     */
    private void BPAccessFornum(Context context, int flag) {

        Intent in = new Intent();
        in.setClass(context, BPPlatformActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (flag) {
        case 1:
            in.putExtra("id", BPViewHelper.view_forum);
            break;
        case 2:
            in.putExtra("id", BPViewHelper.view_strategy);
            break;
        case 3:
            in.putExtra("id", BPViewHelper.view_trends);
            break;
        }

        in.putExtra("forum_type", flag);
        context.startActivity(in);
    }

    /**
     * 访问论坛
     * 
     * @param context
     *            当前环境
     */
    public void BPAccessForum(Context context) {

        BPAccessFornum(context, 1);
    }

    /**
     * 访问攻略
     * 
     * @param context
     *            当前环境
     */
    public void BPAccessStrategy(Context context) {
        BPAccessFornum(context, 2);
    }

    /**
     * 访问动态
     * 
     * @param context
     *            当前环境
     */
    public void BPAccessDynamic(Context context) {
        // The dynamic-feed activity is started directly, with no extras.
        Intent in = new Intent(context, BPDynActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    /**
     * 访问活动
     * 
     * @param context
     *            当前环境
     */
    public void BPAccessHuoDong(Context context) {
        // Opens a generic web page view: the tag selects webview mode, and the URL comes from
        // getHuoDongUrl.
        Intent in = new Intent(context, BPPublicActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("tag", BPConstant.BP_TAG_WEBVIEW);
        in.putExtra("url", getHuoDongUrl());
        in.putExtra("title", "星云活动");
        context.startActivity(in);
    }

    /**
     * 获取活动的链接地址
     * 
     * @return 活动的链接地址
     */
    private String getHuoDongUrl() {
        // Empty or missing ids fall back to fixed literals. For example, gameId "" and channelId
        // "20001" produce game_id=10001&channel_id=20001.
        String gameId = BPUserInfo.getInstance().getGameId();
        if (gameId == null || "".equals(gameId)) {
            gameId = "10001";
        }

        String channelId = BPUserInfo.getInstance().getChannelId();
        if (channelId == null || "".equals(channelId)) {
            channelId = "50023";
        }
        return "http://sdk.platform.example/index.php?action=system&operation=sdkActivity&game_id=" + gameId
                + "&channel_id=" + channelId;
    }

    /**
     * 分享
     * 
     * @param context
     *            当前环境
     * @param isBackground
     *            是否后台分享
     * @param content
     *            分享的内容
     * @param imagePath
     *            分享的图片路径
     */
    public void BPShareToAPPInBackground(Context context, boolean isBackground, String content, String imagePath) {

        // Forces a ".png" name without converting the file. "/sd/a.jpg" becomes "/sd/a.png".
        // "/sd/d.x/shot" has its last '.' before the last '/', so it becomes "/sd/d.x/shot.png". A
        // null path is passed on as null.
        if (imagePath != null) {
            
            final int index = imagePath.lastIndexOf(".");
            if (index == -1 || index < imagePath.lastIndexOf("/")) {
                imagePath += ".png";
            } else {
                imagePath = imagePath.substring(0, index) + ".png";
            }

        }
        
        // Background mode submits directly through BPShareUtil. Otherwise the share view opens
        // with the adjusted image path.
        if (isBackground) {
            BPShareUtil.submitShareInbackground(context, content, imagePath);
        }

        else {
            Intent intent = new Intent();
            intent.setClass(context, BPPlatformActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", BPViewHelper.view_share);
            intent.putExtra("imagepath", imagePath);
            context.startActivity(intent);
            BPCommonUtil.setActivityAnim(context);
        }

    }

    /**
     * 游戏截屏，(游戏不用管，见文档)
     * 
     * @return 截图的路径
     */
    public String BPGetScreenShot(Context context) {

        return BPShotUtil.shotScreen(context);
    }

    /**
     * 在屏幕展示精灵
     * 
     * @param context
     *            (游戏不用管，见文档)
     * @param x
     *            左边距
     * @param y
     *            上边距
     */
    public void BPShowPendant(Context context, int x, int y) {

        // The pendant is shown only after login. Unlike the one-argument BPShowPendant, this does
        // not update the stored flag.
        if(BPIsLogined()){
            BPPendantUtil.getInstance().BPInitPendant(context, x, y);
        }
    }

    /**
     * 将精灵从屏幕移除(游戏不用管，见文档)
     * 
     */
    public void BPDestroyPendant(Context context) {

        // Flag 1 is recorded whenever the pendant is removed or hidden, and flag 0 when it is
        // shown.
        BPPendantUtil.getInstance().BPRemovePendant(context);
        BPFile.updateFlag(context, 1);
    }

    /**
     * 显示精灵悬浮框
     */
    public void BPShowPendant(Context context) {
        

        BPPendantUtil.getInstance().BPShowPendantWindow(context);
        // This shows an already initialised pendant window and records flag 0. It does not check
        // login state.
        BPFile.updateFlag(context, 0);
    }

    /**
     * 隐藏精灵悬浮框
     */
    public void BPHidePendant(Context context) {

        BPPendantUtil.getInstance().BPHidePendantWindow(context);
        BPFile.updateFlag(context, 1);
    }

    /**
     * 打开客服消息界面
     */
    public void BPAccessMsg(Context context) {

        Intent in = new Intent();
        in.setClass(context, BPPlatformActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("id", BPViewHelper.view_message_center);
        context.startActivity(in);
    }

    /**
     * 查看附近的人
     * 
     * @param context
     */
    public void bpAccessNearbyPerson(Context context) {
        Intent in = new Intent();
        in.setClass(context, BPPlatformActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("id", BPViewHelper.view_nearby_person);
        context.startActivity(in);
    }

    /**
     * 按设置的屏幕类型设置Activity的屏幕方向
     * 
     * @param context
     *            需要设置方向的Activity
     */
    public void initScreenOrientation(Context context) {
        // Reads the same static field that BPSetScreenOrientation writes. Values other than
        // landscape or portrait request sensor rotation, and the context must be an Activity.
        int orientation = BPPlatformEntry.getInstance().BPGetScreenOrientation();
        if (orientation == BPPlatformEntry.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (BPPlatformEntry.SCREEN_ORIENTATION_PORTRAIT == orientation) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * 进入聊天
     * 
     * @param context
     *            当前环境
     * @param chatParams
     *            聊天参数
     */
    public void startChat(Context context, BPChatParams chatParams) {
        // Null arguments show a toast and return without starting the chat. Of BPChatParams, only
        // the enter flag is forwarded to the activity.
        if (context == null || chatParams == null) {
            BPToast.makeText(context, "参数不能为NULL");
            return;
        }
        Intent chatIntent = new Intent(context, BPChatActivity.class);
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chatIntent.putExtra("enterFlag", chatParams.getEnterFlag());
        context.startActivity(chatIntent);
    }

    /**
     * 手机验证接口
     * 
     * @param context
     *            游戏的上下文对象
     */
    public void bpVerifyPhone(Context context, BpPhoneVerifyListener phoneVerifyListener) {
        // The listener goes to the dialog, which then controls when it is called. The context must
        // be able to host a dialog.
        BpBindPhoneDialog bpBindPhoneDialog = new BpBindPhoneDialog(context, phoneVerifyListener);
        bpBindPhoneDialog.show();
    }

    /**
     * 设置后台音乐 这里提供的是音乐播放器的控制接口，通过这里的接口，游戏可以暂停音乐，恢复音乐，继续音乐等。
     * 另外，必须在游戏初始化的时候，调用此函数。
     * 
     * @param bpMusicController
     *            音乐播放控制器
     */
    public void BPSetMusicController(BPMusicController bpMusicController) {
        // The controller is kept by BPLoginUtil, not by this class.
        BPLoginUtil.setBPMusicController(bpMusicController);
    }
    
    public void BPReleaseMemory(Context context) {
        BPMemoryUtil.clearSystemMemory(context);
    }

    public String BPGetUid() {
        return BPUserInfo.getInstance().getUid();
    }

    public String BPGetNickName() {
        return BPUserInfo.getInstance().getNickName();
    }

    public String BPGetToken() {
        return BPUserInfo.getInstance().getToken();
    }
    
    public BPUserInfo BPGetUserInfo(){
        return BPUserInfo.getInstance();
    }

    /**
     * 开关SDK日志输出
     */
    public void BPSetLog(boolean logEnabled) {
        // A global static switch, so it affects every Log call in the process from then on.
        Log.DEBUG = logEnabled;
    }
    
}
