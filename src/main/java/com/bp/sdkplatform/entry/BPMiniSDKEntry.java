/*
 * Entry point the host game calls into, reached through a lazily created singleton. Setup stores
 * the channel id, game version and MAC address in the shared BPUserInfo singleton, opens the
 * data-upload interface and starts the alarm service. Account setup then runs the common chat and
 * stats steps before handing the third-party uid to the login helper. Most screen methods start
 * BPPlatformActivity with NEW_TASK and an "id" extra taken from BPViewHelper to pick the view.
 * Pay, chat and dynamic screens use their own activities. The auto-start flag and screen
 * orientation live in static fields, and the user getters read straight from BPUserInfo.
 */
package com.bp.sdkplatform.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bp.sdkplatform.activity.BPDynActivity;
import com.bp.sdkplatform.activity.BPPayActivity;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.chat.BPChatActivity;
import com.bp.sdkplatform.chat.BPChatUtil;
import com.bp.sdkplatform.download.BPAppMiniUpdateAsyncTask;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.share.BPShareUtil;
import com.bp.sdkplatform.share.BPShotUtil;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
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
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.BPViewHelper;
import com.bp.sdkplatform.view.BpBindPhoneDialog;
import com.bp.sdkplatform.view.BpPhoneVerifyListener;

import java.util.Locale;

public class BPMiniSDKEntry {
    /**
     * Created on the first getInstance call; the flag and orientation below are static, so they
     * hold the same values whichever instance reads them.
     */
    private static BPMiniSDKEntry mBPEnterPlatform = null;
    /**
     * Set only by BPFlagInitInLaunchActivity and read back by BPIsAutoStart.
     */
    private static boolean mIsAutoStart = false;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;// 横屏
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;// 竖屏
    public static final int SCREEN_ORIENTATION_AUTO = 2; // 自动

    public static final int LOGIN_FAIL = 1, // 初始化不成功
            LOGIN_SUCCESSED = 0; //初始化成功
    public static final int LOGOUT_BY_BP = 1,  //通过BP的登出按钮
            LOGOUT_BY_DEFAULT = 0; //默认登出按钮
    public static final int BP_LANG_CHINESE = 1,  //中文
            BP_LANG_ENGLISH = 2; //英文

    /**
     * Holds the last value given to BPSetScreenOrientation, starting at landscape (0).
     */
    private static int mScreenOrientation = SCREEN_ORIENTATION_LANDSCAPE;// 默认是横屏幕

    public static BPMiniSDKEntry getInstance() {
        if (null == mBPEnterPlatform) {
            mBPEnterPlatform = new BPMiniSDKEntry();
        }

        return mBPEnterPlatform;
    }

    /**
     * 是否自启动
     *
     * @param act
     */
    public void BPFlagInitInLaunchActivity(Activity act) {
        String name = act.getIntent().getStringExtra("openType");
        Log.e("bpsdk", "openType = " + name);
        // A launch intent without the "openType" extra yields null, and "bpsdk".equals(null) is
        // false, so a missing extra counts as not auto-started.
        mIsAutoStart = "bpsdk".equals(name);
    }

    /**
     * 判断是不是启动SDK
     *
     * @return
     */

    public boolean BPIsAutoStart() {
        return mIsAutoStart;
    }

    /**
     * 初始化
     *
     * @param context
     * @param channcelId
     */
    public void initMiniSDK(Context context, String channcelId) {
        // A null or empty channel id falls back to initChannelId with the default "10002"; any
        // other value, for example "20001", is stored directly in BPUserInfo.
        if (BPCheck.isNullOrEmpty(channcelId)) {
            BPCommonUtil.initChannelId(context, "10002");
        } else {
            BPUserInfo.getInstance().setChannelId(channcelId);
        }

        // If the package lookup throws, the error is only printed and the game version keeps its
        // previous value, so the remaining setup still runs.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            BPUserInfo.getInstance().setGameVersion(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取设备的mac地址
        String macAddress = HttpUtil.getLocalMacAddress(context);
        // The MAC address is stored before the upload interface is opened and the alarm service
        // started, so both steps run after BPUserInfo already holds it.
        BPUserInfo.getInstance().setMacAddress(macAddress);
        // 打开大数据上传接口
        BPCommonUtil.openBigCommit(BPUserInfo.getInstance().getChannelId());

        //启动定时任务，上传数据
        BPActionService.startAlarmService(context);
    }

    /**
     * Runs the same steps as the two-argument overload does for an empty channel id, always using
     * the default "10002".
     */
    public void initMiniSDK(Context context) {
        BPCommonUtil.initChannelId(context, "10002");
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            BPUserInfo.getInstance().setGameVersion(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取设备的mac地址
        String macAddress = HttpUtil.getLocalMacAddress(context);
        BPUserInfo.getInstance().setMacAddress(macAddress);
        // 打开大数据上传接口
        BPCommonUtil.openBigCommit(BPUserInfo.getInstance().getChannelId());

        //启动定时任务，上传数据
        BPActionService.startAlarmService(context);
    }
    
    /**
     * 供上游渠道SDK使用，用于SDK登录使用
     *
     * @param context
     * @param thirdUid
     *            第三方账号id
     * @param listener 登录监听器
     */
    public void initAccount(Context context, String thirdUid, BPSDKInitListener listener) {

		// The common setup runs before login: it fetches sensitive words, registers the chat
		// broadcasts, downloads offline chat messages and updates the stats records. The listener
		// is then passed to miniSDKLogin together with the third-party uid.
		basicInit(context);
        BPLoginUtil.miniSDKLogin(context, thirdUid, listener);
    }

    
    /**
     * Holds the setup steps that initAccount needs before it hands off to login; nothing else in
     * this class calls it.
     */
    private void basicInit(Context context) {

		HttpUtil.getSentiveWordsFormServer();
		BPChatUtil.registerSystemBroadcast();
		BPChatUtil.getInstance().downLoadOfflineServiceChatMsg();

		BPTongJi.updateRecords();
	}

    // 渠道SDK中调用这个接口，来设置是否需要显示平台欢迎页面
    public void setWhetherShowWelcomeInfo(boolean showOrNot) {
        // Stored under the preference key "whetherShowWelcomeInfo", where other code can read it
        // later.
        PrefUtil.setPref("whetherShowWelcomeInfo", showOrNot);
    }


    /**
     * 设置BP SDK语言，当前总是设为中文。<br>
     */
    public void BPSetLanguage(Context context, int languageId){
        Resources resources = context.getResources(); // 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        // languageId is not read. The locale is always set to zh_CN, even when BP_LANG_ENGLISH (2)
        // is passed.
        config.locale = new Locale("zh","CN");  // 设置中文
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 进入BP平台
     */

    public void BPEnterPlatform(Context context) {
    }


    /**
     * 账号管理
     *
     * @param context
     */

    public void BPAccessAccountManager(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, BPPlatformActivity.class);
        // NEW_TASK is required when startActivity is called from a Context that is not an
        // Activity, which this public API can receive.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", BPViewHelper.view_acc_manager);
        context.startActivity(intent);

        // The transition animation is applied right after the activity is started.
        BPCommonUtil.setActivityAnim(context);

    }


    /**
     * 角色创建
     *
     * @param roleInfo
     */

    public void BPCreateRole(Context context, BPRoleInfo roleInfo) {
        // The context is not used; only roleInfo reaches BPRoleHelper.
        BPRoleHelper.createRole(roleInfo);
    }


    /**
     * 角色登录，根据游戏需要适时的调用
     *
     * @param roleInfo
     */

    public void BPRoleLogin(BPRoleInfo roleInfo) {
        BPRoleHelper.roleLogin(roleInfo);
    }


    /**
     * 角色登出，根据游戏需要适时的调用
     *
     * @param roleInfo
     */
    public void BPRoleLoginOut(BPRoleInfo roleInfo) {
        BPRoleHelper.roleLoginOut(roleInfo);
    }


    /**
     * 处理返回键
     */
    public void BPBackPressed() {
        BPHttpAction.backPressed();
    }


    /**
     * 支付接口
     *
     * @param context
     * @param orderInfo      订单信息
     * @param rechargeStatus 充值回调
     */
    public void BPAccessPay(Context context, BPOrderInfo orderInfo, BPRechargeCallBack rechargeStatus) {


        Intent intent = new Intent(context, BPPayActivity.class);
        // Putting orderInfo into an Intent extra means BPOrderInfo must be Serializable or
        // Parcelable.
        intent.putExtra("orderInfo", orderInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The callback is not placed in the intent; it is set on the BPCallBackUtil singleton
        // before the pay activity is started.
        BPCallBackUtil.getInstance().setRechargeCallBack(rechargeStatus);
        context.startActivity(intent);
        BPCommonUtil.setActivityAnim(context);

    }

    //1 论坛
    //2 攻略
    //3 最新资讯

    private void BPAccessFornum(Context context, int type) {

        Intent intent = new Intent();

        intent.setClass(context, BPPlatformActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Type 1 maps to the forum view and type 2 to the strategy view, with 3 mapping to trends.
        // Any other type leaves "id" unset while "forum_type" still carries the raw number. Only 1
        // and 2 are passed in this class.
        switch (type) {
            case 1:
                intent.putExtra("id", BPViewHelper.view_forum);
                break;
            case 2:
                intent.putExtra("id", BPViewHelper.view_strategy);
                break;
            case 3:
                intent.putExtra("id", BPViewHelper.view_trends);
                break;
        }
        intent.putExtra("forum_type", type);
        context.startActivity(intent);

    }

    /**
     * 访问论坛
     *
     * @param context
     */

    public void BPAccessForum(Context context) {
        BPAccessFornum(context, 1);
    }


    /**
     * 访问攻略
     *
     * @param context
     */
    public void BPAccessStrategy(Context context) {
        BPAccessFornum(context, 2);
    }


    /**
     * 访问最新资讯
     *
     * @param context
     */
    public void BPAccessDynamic(Context context) {
        // Goes to BPDynActivity directly rather than to the trends view of BPPlatformActivity, and
        // no transition animation is applied.
        Intent intent = new Intent(context, BPDynActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * <p>后台分享</p>
     *
     * @param context 上下文对象
     * @param isBackground  true 后台提交， false 前台提交
     * @param text    分享的文字
     * @param imagePath  截屏的图片路径，后缀名会被替换为png
     */
    public void BPShareToAPPInBackground(Context context, boolean isBackground, String text, String imagePath) {
        // 处理传入的文件名称
        if (imagePath != null) {
            // Example: "shots/a.jpg" has its last '.' after the last '/', so it becomes
            // "shots/a.png". For "shots.v1/a" the dot sits inside a folder name, so it becomes
            // "shots.v1/a.png". "a" has no dot and becomes "a.png". A null path skips this step
            // and is passed on as null.
            int index = imagePath.lastIndexOf(".");
            if (index == -1 || index < imagePath.lastIndexOf("/")) {
                imagePath = imagePath + ".png";
            } else {
                // 替换后缀名为png
                imagePath = imagePath.substring(0, index) + ".png";
            }
        }

        // In background mode the share is submitted directly; otherwise the share view is opened
        // with the rewritten path in the "imagepath" extra.
        if (isBackground) {
            BPShareUtil.submitShareInbackground(context, text, imagePath);
        } else {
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
     * 获取截屏
     *
     * @param context 上下文对象
     */

    public String BPGetScreenShot(Context context) {

        // Returns the path string produced by BPShotUtil, which callers can pass to
        // BPShareToAPPInBackground.
        return BPShotUtil.shotScreen(context);
    }


    /**
     * 消息访问
     *
     * @param context 上下文对象
     */
    public void BPAccessMsg(Context context) {
        Intent intent = new Intent();

        intent.setClass(context, BPPlatformActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the account manager and share screens, no transition animation follows this
        // start.
        intent.putExtra("id", BPViewHelper.view_message_center);
        context.startActivity(intent);
    }


    /**
     * 访问附近的人
     *
     * @param context 上下文对象
     */
    public void bpAccessNearbyPerson(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, BPPlatformActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", BPViewHelper.view_nearby_person);
        context.startActivity(intent);

    }


    /**
     * 启动聊天
     *
     * @param context 上下文对象
     */
    public void bpStartChat(Context context) {
        if (context == null) {
            BPToast.makeText(context, "参数不能为NULL");
        } else {
            Intent intentChatService = new Intent(context, BPChatActivity.class);
            intentChatService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // "enterFlag" is sent as an empty string for this entry path.
            intentChatService.putExtra("enterFlag", "");
            context.startActivity(intentChatService);
        }
    }

    /**
     * 验证手机号
     *
     * @param context        上下文对象
     * @param optionListener BpPhoneVerifyListener 监听器
     */
    public void bpVerifyPhone(Context context, BpPhoneVerifyListener optionListener) {


        // optionListener goes to the dialog's constructor; this method returns nothing itself.
        BpBindPhoneDialog dialog = new BpBindPhoneDialog(context, optionListener);
        dialog.show();

    }

    /**
     * 检查更新版本
     *
     * @param context  上下文对象
     * @param listener
     */
    public void bpCheckUpdate(final Context context, final BPInitDidFinishListener listener) {
        // A new task object is created on every call because an AsyncTask instance can be executed
        // only once.
        new BPAppMiniUpdateAsyncTask(context, listener).execute();
    }


    /**
     * 清理当前手机内存
     *
     * @param context 上下文对象
     */
    public void BPReleaseMemory(Context context) {
        BPMemoryUtil.clearSystemMemory(context);
    }

    /**
     * 获取当前用户的UID
     *
     * @return String  uid对象
     */
    public String BPGetUid() {
        // The uid, nickname and token getters read BPUserInfo on each call, so they reflect its
        // current state rather than a value cached here.
        return BPUserInfo.getInstance().getUid();
    }

    /**
     * 获取当前用户的NickName
     *
     * @return String  nickName对象
     */
    public String BPGetNickName() {
        return BPUserInfo.getInstance().getNickName();
    }

    /**
     * 获取当前用户的Token
     *
     * @return String  token对象
     */
    public String BPGetToken() {
        return BPUserInfo.getInstance().getToken();
    }


    /**
     * 获取userInfo对象
     *
     * @return BPUserInfo对象
     */
    public BPUserInfo BPGetUserInfo() {
        return BPUserInfo.getInstance();
    }


    /**
     * 设置屏幕的方向
     *
     * @param id 方向值
     */
    public void BPSetScreenOrientation(int id) {
        // The value is stored without any range check and also forwarded to BPPlatformEntry, which
        // keeps both entries in step.
        mScreenOrientation = id;
        BPPlatformEntry.getInstance().BPSetScreenOrientation(id);
    }


    /**
     * 获取屏幕的方向
     *
     * @return id 方向值
     */
    public int BPGetScreenOrientation() {
        return mScreenOrientation;
    }

    /**
    * 控制日志输出开关 <br/>
    * 
    * true  :接入方打开BP日志开关 <br/>
    * false  :接入方关闭BP日志开关 <br/>
    * 
    * @param logEnabled 是否显示日志标识
    */
    public void BPSetLog(boolean logEnabled) {
    	 // Log.DEBUG is a static flag, so this switch applies to all logging done through that Log
    	 // class.
    	 Log.DEBUG = logEnabled;
    }

}
