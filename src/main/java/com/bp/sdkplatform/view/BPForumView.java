/*
 * Shows one of three web pages (forum, strategy or trends) inside a WebView, with a title bar and
 * back, forward and refresh buttons. init reads the game and channel ids from BPUserInfo, builds
 * the start URL for mType, and then loads it. Files the page offers for download go to BPDownload.
 * Its progress callbacks post messages to a main-looper Handler, which updates a custom
 * RemoteViews notification, installs the file when done, and later removes the notification. The
 * notification fields are filled once by initNoti and then shared by the handler and showNoti.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPDownload;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 
 * 论坛界面
 */
@SuppressLint("NewApi")
public class BPForumView extends LinearLayout {
    /**
     * Page selectors with values 1, 2 and 3, passed to the int constructor. init switches on them
     * to pick the title and start URL, and any other value gives an empty title and an empty URL.
     */
    public static final int TYPE_FORUM = 0x01;// 论坛
    public static final int TYPE_STRATEGY = 0x01 << 1;// 攻略
    public static final int TYPE_TRENDS = 0x03;// 动态

    /**
     * Base for the strategy and trends pages. The forum page is built on its own host instead.
     */
    private static final String URL = "http://files.sdkportal.example/";

    private WebView mWebview;
    private TextView mToolBack;
    private TextView mToolNext;
    private TextView mToolRefresh;
    private Context mContext;
    private DialogUtil mDialogUtil;
    /**
     * The three ids are read from BPUserInfo in init and sent as query parameters on every start
     * URL.
     */
    private String mGameid;
    private String mCmsmid;
    private String mChannelid;
    private String mUrl;
    /**
     * Chosen page type. Only the int constructor sets it, so it stays 0 (no case) for views built
     * from attributes.
     */
    private int mType;
    private BPCommonTitleView commonTitleView = null;

    /**
     * Neither attribute constructor inflates the layout or calls init. A caller using them must
     * call init itself, and with mType still 0 it gets an empty title and URL.
     */
    public BPForumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * The only constructor that sets mType before init, which the switch in init needs.
     */
    public BPForumView(Context context, int type) {
        super(context);
        this.mContext = context;
        this.mType = type;
        init();
    }

    @SuppressLint("NewApi")
    public BPForumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * The layout must be inflated first, because every findViewById below and in changeTitle looks
     * inside it.
     */
    public void init() {
        LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "bp_forum_view"), this);
        mWebview = (WebView) findViewById(MResource.findViewId(mContext,
                "bp_forum_webview"));
        mToolBack = (TextView) findViewById(MResource.findViewId(mContext,
                "bp_forum_tool_back"));
        mToolNext = (TextView) findViewById(MResource.findViewId(mContext,
                "bp_forum_tool_next"));
        mToolRefresh = (TextView) findViewById(MResource.findViewId(mContext,
                "bp_forum_tool_refresh"));

        // Builds the notification before any download can start, so the progress handler always
        // finds it.
        initNoti();

        // On press it shows the highlighted drawable. On release it goes back if the history
        // allows, otherwise it shows the disabled drawable.
        mToolBack.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mToolBack.setBackgroundResource(MResource.findDrawable(
                            mContext, "bp_web_back_sel"));
                    break;

                case MotionEvent.ACTION_UP:
                    if (mWebview.canGoBack()) {
                        mToolBack.setBackgroundResource(MResource
                                .findDrawable(mContext, "bp_web_back"));
                        mWebview.goBack();
                    } else {
                        mToolBack.setBackgroundResource(MResource
                                .findDrawable(mContext,
                                        "bp_web_back_unavailable"));
                    }
                    break;

                default:
                    break;
                }
                // Returning true consumes the whole gesture, so no click event is raised for this
                // view.
                return true;
            }
        });

        // Same press-and-release handling as the back button, applied to forward history.
        mToolNext.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mToolNext.setBackgroundResource(MResource.findDrawable(
                            mContext, "bp_web_forward_sel"));
                    break;

                case MotionEvent.ACTION_UP:
                    if (mWebview.canGoForward()) {
                        mToolNext.setBackgroundResource(MResource
                                .findDrawable(mContext, "bp_web_forward"));
                        mWebview.goForward();
                    } else {
                        mToolNext.setBackgroundResource(MResource
                                .findDrawable(mContext,
                                        "bp_web_forward_unavailable"));
                    }
                    break;

                default:
                    break;
                }
                return true;
            }
        });

        // Refresh is the only button that uses mOnClickListener, and it reloads the current page.
        mToolRefresh.setOnClickListener(mOnClickListener);

        // gameid
        BPUserInfo info = BPUserInfo.getInstance();
        mGameid = info.getGameId();
        mChannelid = info.getChannelId();
        mCmsmid = info.getClientId();
        // A missing client id or channel id falls back to "10000". The game id is used as it is,
        // even when null.
        if (mCmsmid == null) {
            mCmsmid = "10000";
        }
        if (mChannelid == null) {
            mChannelid = "10000";
        }
        String title;
        switch (mType) {
        case TYPE_FORUM:
            title = mContext.getString(MResource.findString(mContext,
                    "bp_title_forum"));
            String tusername = BPUserInfo.getInstance().getUserName();
            String tpwd = BPPrivateFile.getDefaultPassword(mContext);
            try {
                // The password is encrypted before the user name. If either call throws, the stack
                // trace is printed and the values not yet replaced stay in plain form.
                tpwd = DES.encryptDES(tpwd);
                tusername = DES.encryptDES(tusername);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logs in through the query string, carrying the encrypted user name and password
            // along with the three ids.
            mUrl = "http://bbs.sdkportal.example/auto.php?action=login" + "&gameId="
                    + mGameid + "&channelId=" + mChannelid + "&cmsmid="
                    + mCmsmid + "&username=" + tusername + "&password="
                    + tpwd;
            break;

        case TYPE_STRATEGY:
            title = mContext.getString(MResource.findString(mContext,
                    "bp_title_strategy"));
            mUrl = URL + "html/game/raiders/index.html?" + "gameId=" + mGameid
                    + "&channelId=" + mChannelid + "&cmsmid=" + mCmsmid;
            break;

        case TYPE_TRENDS:
            title = mContext.getString(MResource.findString(mContext,
                    "bp_title_trends"));
            mUrl = URL + "html/game/share/index.html?" + "gameId=" + mGameid
                    + "&channelId=" + mChannelid + "&cmsmid=" + mCmsmid;
            break;

        // Reached for mType 0 or any unknown value. The WebView is then asked to load an empty
        // URL.
        default:
            title = "";
            mUrl = "";
            break;
        }
        // The title is set before loading so the bar is filled even if the page fails.
        changeTitle(title);
        loadWebview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebview() {
        // Created here, before loadUrl, because onPageStarted and onPageFinished call it as soon
        // as loading begins.
        mDialogUtil = new DialogUtil();
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, so login state in the URL is never served
        // from an old copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存：
        mWebview.requestFocus();
        // Any download the page triggers goes to BPDownload instead of the browser.
        mWebview.setDownloadListener(downloadListener);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Keeps all navigation inside this WebView and drives the loading dialog and button
        // states.
        mWebview.setWebViewClient(new BPForumWebViewClient());

        mWebview.setWebChromeClient(new WebChromeClient());

        mWebview.loadUrl(mUrl);
    }

    // 下载监听
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // Forwards the URL and the reported length. All progress comes back through
            // bpDownLoadListener.
            BPDownload.getInstance().download(url, contentLength, bpDownLoadListener);
        }
    };

    // 下载的回调
    BPDownload.BPDownLoadListener bpDownLoadListener = new BPDownload.BPDownLoadListener() {

        @Override
        public void onStart(String url) {
            // Resets the throttle counter, so the first progress message of a new download always
            // updates the notification.
            indexNum = 0;
        }

        @Override
        public void onLoading(int avilableSize, int loadedSize) {
            // For example, 512 of 2048 bytes gives "25.00%". Note the argument order: loaded
            // first, then total.
            String percent = getPercent(loadedSize, avilableSize);
            Log.e("onLoading", "百分比:  " + percent + "   avilableSize: "
                    + avilableSize + " loadedSize: " + loadedSize);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = percent;
            // Each progress report reaches the handler about one second later, as a what=1 message
            // carrying the percent string.
            handler.sendMessageDelayed(msg, 1000);
        }

        @Override
        public void onFailed() {
            indexNum = 0;
        }

        @Override
        public void onComplete(String path) {
            // what=0 carries the saved file path to the handler for installation.
            handler.obtainMessage(0, path).sendToTarget();
        }
    };
    /**
     * Counts progress messages since the last start or failure. The handler uses it to redraw only
     * every 76th update.
     */
    int indexNum = 0;

    /**
     * Bound to the main looper, so notification updates and installation run on the UI thread
     * whichever thread BPDownload reports from.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // 完成down
            case 0:
                // The path comes from onComplete, and installation starts as soon as that message
                // arrives.
                String appPath = String.valueOf(msg.obj);
                BPAppUtil.installApp(mContext, appPath);// 安装下载完成的应用
                break;

            case 1:
                String percent = String.valueOf(msg.obj);

                // 筛选出整形进度
                int progress = 100;
                // Takes the whole-number part of the percent, so "25.00%" becomes 25. A string
                // without a dot counts as complete.
                if (percent.contains(".")) {
                    String count = percent
                            .substring(0, percent.indexOf("."));
                    progress = Integer.valueOf(count);
                }
                // Redraws on messages 0, 76, 152 and so on, and always at 100 so the final state
                // is shown.
                if (indexNum % 76 == 0 || progress == 100) {
                    String progresMsg = "当前进度: " + percent;// 百分比
                    if (progress == 100) {
                        progresMsg = "App已下载完成";
                        // Removes the notification 10 seconds after completion through what=2.
                        this.sendEmptyMessageDelayed(2, 10000);
                    }
                    // Changes the shared RemoteViews in place. showNoti then reposts the same
                    // notification id so the system redraws it.
                    notification.contentView.setTextViewText(
                            MResource.findViewId(mContext, "pregress_textview"),
                            progresMsg);
                    notification.contentView.setProgressBar(
                            MResource.findViewId(mContext, "bp_progress_bar"),
                            100, progress, false);
                    showNoti();
                }
                indexNum++;
                break;
            // Cancels by the same fixed id used in showNoti.
            case 2:
                if (nm != null) {
                    nm.cancel(notification_id);
                }
                break;
            }
        };
    };

    // ================ 显示通知 ====================
    private int notification_id = 19172439; // notification的id
    /**
     * Created by initNoti and reused for every update. The handler and showNoti assume initNoti
     * has already filled them.
     */
    private NotificationManager nm = null;
    private Notification notification = null;
    private RemoteViews remoteViews = null;

    /**
     * 返回app的当前进度百分比
     * 
     * @param downloadCent
     *            当前下载数
     * @param total
     *            当前总数
     * @return
     */
    public String getPercent(int downloadCent, int total) {

        // Multiplying by 1.0 forces floating-point division, so 1 of 4 gives 0.25 and not 0.
        double downloaded = downloadCent * 1.0;

        double tempresult = downloaded / total;

        // Locale.US makes the decimal separator a dot, which the handler's parsing depends on. The
        // minimum of two fraction digits yields strings like "25.00%" and "100.00%".
        NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
        nf.setMinimumFractionDigits(2); // 保留到小数点后两位
        // 百分比格式，后面不足2位的用0补齐 ##.00%
        return nf.format(tempresult);
    }

    /**
     * 初始化notification
     */
    private void initNoti() {
        // Any exception here is swallowed, which can leave nm or notification unset.
        try {
            if (nm == null) {
                nm = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // A single notification object is built once. Later progress only changes its
            // contentView.
            notification = new Notification(); // 实例化一个通知，指定图标、概要、时间
            notification.icon = MResource.findDrawable(mContext,
                    "bp_gameicon_64");
            notification.when = System.currentTimeMillis();
            notification.tickerText = "APP下载中";
            // A fresh Notification has no contentView, so the custom layout is attached here and
            // kept in remoteViews for reuse.
            if (notification.contentView == null) {

                if (remoteViews == null) {
                    remoteViews = new RemoteViews(mContext.getPackageName(),
                            MResource
                                    .findLayout(mContext, "bp_noti_remote_view"));
                }
                notification.contentView = remoteViews;
            }
            RemoteViews contentView = notification.contentView;
            // Starts with empty text and a 0 of 100 progress bar.
            contentView.setTextViewText(
                    MResource.findViewId(mContext, "pregress_textview"), "");
            contentView.setProgressBar(
                    MResource.findViewId(mContext, "bp_progress_bar"), 100, 0,
                    false);

            // The pending intent wraps an Intent with no target, carrying only these flags.
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                    0, i, 0);
            notification.contentIntent = contentIntent;
        } catch (Exception e) {
        }
    }

    /**
     * Uses the fixed id, so each call replaces the previous notification instead of adding
     * another.
     */
    private void showNoti() {
        nm.notify(notification_id, notification); // 传入Notification对象
    }

    /**
     * Shows and hides the loading dialog around each page and syncs the back and forward drawables
     * with the history.
     */
    class BPForumWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // On a load error the page is replaced with the HTML from a string resource.
            String errorHtml = mContext.getString(MResource
                    .findString(mContext, "bp_cy_toast_intro_net_error"));
            mWebview.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8",
                    null);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, including the error page, so the dialog never stays
            // open.
            mDialogUtil.hideLoading();
            if (mWebview.canGoBack()) {
                mToolBack.setBackgroundResource(MResource.findDrawable(mContext,
                        "bp_web_back"));
            } else {
                mToolBack.setBackgroundResource(MResource.findDrawable(mContext,
                        "bp_web_back_unavailable"));
            }

            if (mWebview.canGoForward()) {
                mToolNext.setBackgroundResource(MResource.findDrawable(
                        mContext, "bp_web_forward"));
            } else {
                mToolNext.setBackgroundResource(MResource.findDrawable(
                        mContext, "bp_web_forward_unavailable"));
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            try {
                mDialogUtil.showLoading(mContext, mContext.getString(MResource
                        .findString(mContext, "bp_cy_loading")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("111", "shouldOverrideUrlLoading url=" + url);
            // Loads the link in this same WebView. Returning true stops the system from handing it
            // to another app.
            view.loadUrl(url);

            // 强制使网页在本地webview里打开
            return true;
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only refresh registers this listener.
            if (v == mToolBack) {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                }
            } else if (v == mToolNext) {
                if (mWebview.canGoForward()) {
                    mWebview.goForward();
                }
            } else if (v == mToolRefresh) {
                mWebview.reload();
            }
        }
    };

    private void changeTitle(String title) {
        commonTitleView = (BPCommonTitleView) findViewById(MResource
                .findViewId(mContext, "bp_common_title_view"));
        // The left button text is fixed, while the center text comes from the page type.
        commonTitleView.setCenterTitle(title);
        commonTitleView.setLeftBtnText("回游戏");
        commonTitleView.setLeftBtnOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the previous view and then runs the platform exit routine.
                BPViewHelper.showPrevious(mContext);
                BPPlatformEntry.getInstance().BPDoExit();
            }
        });
    }
}
