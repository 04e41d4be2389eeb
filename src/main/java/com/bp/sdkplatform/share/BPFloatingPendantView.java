/*
 * Shows a floating pendant button as overlay windows that the user can drag around the screen, and
 * that opens a ring of five shortcut menus when tapped. Three windows are added through the
 * WindowManager. A small top window holds the draggable switcher. A full-screen middle window
 * holds the ring of menus around a central switcher. A full-screen bottom backdrop carries a copy
 * of the switcher that is animated between the edge and the centre. The code treats window x/y as
 * offsets from the screen centre. The open position is saved in oldParamX/oldParamY and restored
 * when the menu collapses. mIsMenuShowing, mWillHide and the enabled flags keep touches blocked
 * until each animation chain finishes.
 */
package com.bp.sdkplatform.share;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

/**
 * Builds and drives the overlay windows itself; the LinearLayout instance is only the owner of
 * that state and is not added to any window in this code.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ViewConstructor" })
public class BPFloatingPendantView extends LinearLayout {

	// Preference keys for a stored position; when present, the stored values override the x/y
	// passed to the constructor.
	public static final String BP_PENDANT_X = "pendant_x";
	public static final String BP_PENDANT_Y = "pendant_y";
	// Sent once per child menu when its spread animation ends; the handler enables the menu after
	// it has counted all of them.
	private static final int MSG_SPREAD_DOWN = 1;
	private static final int MSG_SHRINK_DOWN = 2; 

	// One layout params object per overlay window: top switcher, full-screen menu layer and
	// full-screen backdrop.
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mTopSwitcherParams, mMiddleMenuParams,
			mBottomWholeParams;

	// mTopMenuLay wraps mTopSwitcher in the top window, mMiddleMenuLay holds the circle plus
	// mMiddleMenuWrapper (switcher and ring), and mBottomWholeLay holds mBottomSwitcher.
	private RelativeLayout mTopSwitcher, mMiddleMenuLay, mMiddleSwitcher,
			mMiddleMenuWrapper, mTopMenuLay, mBottomSwitcher, mBottomWholeLay;
	private ImageView mMiddlecircle;

	// radius of the circle the child menus are placed on
	private int radius = 100;
	/* the count of menus */
	private int menuCount = 5;

	// These start in dp and are converted to pixels once in initCoord; anything that reads them
	// before that conversion sees dp values.
	private int menuWidth = 64, menuHeight = 64;
	private int switcherWidth = 60, switcherHeight = 60;
	// The switcher grows to 1.2 times its size when the menu opens; the top window is sized at
	// spreadScale + 0.2, i.e. 1.4 times, so the scaled switcher fits inside it.
	private float spreadScale = 1.2f;// 展开后尺寸与原始尺寸的比例
	// After initCoord both equal the usable screen size, so the middle layer spans the whole
	// screen.
	private int floatWidth, floatHeight;
	// Angle between neighbouring menus on the ring: 2π / 5, which is 72 degrees.
	private double angle;

	// control the shown or hidden state of menu
	private boolean mIsMenuShowing = false;
    private boolean mHasNewMsg=false;   //是否有新消息
    private ImageView mNewsImage;   //新消息相框
    // Side of the new-message badge, 10 dp before conversion to pixels.
    private int mNewsSize=10;
    private ImageView mTopImage,mMiddleImage,mBottomImage;
	// Set by hideWindow so that an animated collapse already in progress ends with the top window
	// hidden instead of shown.
	private boolean mWillHide = false; // hide or show the window

	// View‘s id used in relative Layout
	private int mSwitcherId = 1001;

	// 处理快速双击产生的多次点击事件
	private long time = 0;

	// last coordinators of top para
	private int oldParamX = 0, oldParamY = 0;

	// dimension of screen
	private int mScrWidth, mScrHeight;
	// coordinators of the last down action
	private float mStartX, mStartY;
	// the realtime coordinators on touch screen
	private float mCurX, mCurY;
	// the last abs coordinators of parameters before move the window
	private int mOldX, mOldY;
	// Set by onScroll and read and reset on ACTION_UP; it separates a drag, which snaps to an
	// edge, from a tap, which opens the menu.
	private boolean mHasScrolled = false;
	private HomeKeyEventBroadCastReceiver mHomeKayReceiver;

	private Context mContext;
	private GestureDetector mGestureDetector;

	// drawables of the child menus, in the order they are placed around the circle
	private int[] mChildMenuRes = {
			MResource.findDrawable( BPApplication.getInstance() , "bp_pendant_01_selector"),
			MResource.findDrawable( BPApplication.getInstance() , "bp_pendant_05_selector"),
			MResource.findDrawable( BPApplication.getInstance() , "bp_pendant_02_selector"),
			MResource.findDrawable( BPApplication.getInstance() , "bp_pendant_04_selector"),
			MResource.findDrawable( BPApplication.getInstance() , "bp_pendant_03_selector") };
	// Background of the middle switcher, reapplied after a collapse because shrinkSwitcher clears
	// it to transparent.
	private int mSwitcherRes = MResource.findDrawable( BPApplication.getInstance() , "bp_pendant_switcher_selector");

	/**
	 * Create the float window
	 * 
	 * @param context
	 *            the context of maybe activity or service
	 * @param x
	 *            the default left coordinate value of float window in relation to the
	 *            screen
	 * @param y
	 *            the default top coordinate value of float window in relation to the
	 *            screen
	 */
	public BPFloatingPendantView(Context context, int x, int y) {
		// The x and y arguments are only defaults in absolute screen pixels; the stored
		// pendant_x/pendant_y values take precedence.
		super(context);
		mContext = context;
		x = BPPendantPrefUtil.getInstance(context).getIntPref(
				BP_PENDANT_X, x);
		y = BPPendantPrefUtil.getInstance(context).getIntPref(
				BP_PENDANT_Y, y);
       // The key is per user id. Any stored value other than "no_msg", including the empty
       // default, turns the new-message badge on.
       String msg=BPPendantPrefUtil.getInstance(context).getStringPref("new_msg"+BPUserInfo.getInstance().getUid(), "");
       if("no_msg".equals(msg)){
    	   mHasNewMsg=false;
       }else{
    	   mHasNewMsg=true;
       }
		// Must run after mHasNewMsg is set, because init ends with showNewMsg.
		init(x, y);
		Log.i("111","getGameId="+BPUserInfo.getInstance().getGameId());
	}

	// Order matters: sizes and screen metrics must be in pixels before the window params use them,
	// and the views must exist before showNewMsg touches their badge images.
	private void init(int x, int y) {
		initCoord();
		initWindowManager(x, y);
		initView();
		registReceivers();
	    showNewMsg();
	}

	private void initCoord() {
		// Phones get a 44 dp switcher instead of 60 dp; this must happen before the dp-to-px
		// conversion below so 44 is treated as dp.
		if (!ScreenUtil.isTabletDevice(mContext)) {
			switcherWidth=44;
			switcherHeight=44;
			Log.i("111", "not pad");
		}
		angle = Math.PI * 2 / menuCount;
		// Provisional ring-based size in dp; it is replaced by the screen size further down.
		floatWidth = radius * 2 + menuWidth * 2;
		floatHeight = radius * 2 + menuHeight * 2;
		mScrWidth = ScreenUtil.getScreenWidth(mContext);
		mScrHeight = ScreenUtil.getScreenHeight(mContext);
		// Without full screen the status bar is subtracted so vertical centring and clamping use
		// only the visible height.
		if (!ScreenUtil.isFullScreen(mContext)) {
			mScrHeight -= ScreenUtil.getStatusBarHeight(mContext);
			Log.i("111", "not full screen getStatusBarHeight="
					+ ScreenUtil.getStatusBarHeight(mContext));
		}
		// Converting in place means this method must run exactly once, or the sizes would be
		// scaled again.
		menuWidth = BPCommonUtil.dip2px(mContext, menuWidth);
		menuHeight = BPCommonUtil.dip2px(mContext, menuHeight);
		switcherWidth = BPCommonUtil.dip2px(mContext, switcherWidth);
		switcherHeight = BPCommonUtil.dip2px(mContext, switcherHeight);

		floatWidth = mScrWidth;
		floatHeight = mScrHeight;
		radius = BPCommonUtil.dip2px(mContext, radius);
		
		mNewsSize=BPCommonUtil.dip2px(mContext, mNewsSize);
		Log.i("111", "mScrWidth=" + mScrWidth + " mScrHeight=" + mScrHeight);
	}

	// Converts the starting absolute position into a centre-relative one, snapped to the nearest
	// screen edge and clamped inside the screen.
	private void initWindowManager(int x, int y) {
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		/* init top switcher para */
		mTopSwitcherParams = new WindowManager.LayoutParams();
		// The same type, RGBA format and not-focusable, not-touch-modal flags are used for all
		// three windows, so touches outside them reach the app below.
		mTopSwitcherParams.type = 131072;
		mTopSwitcherParams.format = PixelFormat.RGBA_8888;
		mTopSwitcherParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mTopSwitcherParams.width = switcherWidth;
		mTopSwitcherParams.height = switcherHeight;

		int absX = x;
		int absY = y;

		// Distances from the start point to each edge. Example on a 1080x1920 screen with a 132 px
		// switcher, x=100, y=900: left 100, right 914, up 900, down 954, so the left edge wins.
		int disLeft = absX;
		int disRight = mScrWidth - absX - switcherWidth / 2;
		int disUp = absY;
		int disDown = mScrHeight - absY - switcherHeight / 2;

		int minHor = Math.min(disLeft, disRight);
		int minVer = Math.min(disUp, disDown);
		int minDis = Math.min(minHor, minVer);

		// Converts absolute coordinates to centre-relative ones; in the example x becomes -440 and
		// y becomes -60 before snapping.
		mTopSwitcherParams.x = absX - mScrWidth / 2;
		mTopSwitcherParams.y = absY - mScrHeight / 2;

		// Ties go to left, then right, then up, then down. In the example x snaps to -540 + 66 =
		// -474 while y stays -60.
		if (minDis == disLeft) {
			mTopSwitcherParams.x = -mScrWidth / 2 + switcherWidth / 2;
		} else if (minDis == disRight) {
			mTopSwitcherParams.x = mScrWidth / 2 - switcherWidth / 2;
		} else if (minDis == disUp) {
			mTopSwitcherParams.y = -mScrHeight / 2 + switcherHeight / 2;
		} else if (minDis == disDown) {
			mTopSwitcherParams.y = mScrHeight / 2 - switcherHeight / 2;
		}
		// Clamp so the centre-relative offset keeps the whole switcher on screen, whatever the
		// input coordinates were.
		if (mTopSwitcherParams.x < -mScrWidth / 2 + switcherWidth / 2) {
			mTopSwitcherParams.x = -mScrWidth / 2 + switcherWidth / 2;
		}
		if (mTopSwitcherParams.x > mScrWidth / 2 - switcherWidth / 2) {
			mTopSwitcherParams.x = mScrWidth / 2 - switcherWidth / 2;
		}
		if (mTopSwitcherParams.y < -mScrHeight / 2 + switcherHeight / 2) {
			mTopSwitcherParams.y = -mScrHeight / 2 + switcherHeight / 2;
		}
		if (mTopSwitcherParams.y > mScrHeight / 2 - switcherHeight / 2) {
			mTopSwitcherParams.y = mScrHeight / 2 - switcherHeight / 2;
		}

		Log.i("111", "mTopSwitcherParams.x=" + mTopSwitcherParams.x
				+ " mTopSwitcherParams.y=" + mTopSwitcherParams.y);

		/* init middle menu para */
		mMiddleMenuParams = new WindowManager.LayoutParams();
		mMiddleMenuParams.type = 131072;
		mMiddleMenuParams.format = PixelFormat.RGBA_8888;
		mMiddleMenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// The menu layer and the backdrop both cover the full usable screen, centred, so their
		// content can be laid out in screen terms.
		mMiddleMenuParams.width = floatWidth;
		mMiddleMenuParams.height = floatHeight;
		mMiddleMenuParams.x = 0;
		mMiddleMenuParams.y = 0;

		/* init whole bottom switcher ,add a whole area responsing for touch */
		mBottomWholeParams = new WindowManager.LayoutParams();
		mBottomWholeParams.type = 131072;
		mBottomWholeParams.format = PixelFormat.RGBA_8888;
		mBottomWholeParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mBottomWholeParams.width = mScrWidth;
		mBottomWholeParams.height = mScrHeight;
		mBottomWholeParams.x = 0;
		mBottomWholeParams.y = 0;
	}

	// Horizontal offset of menu index on the ring, starting at the top. With a 300 px radius,
	// index 1 gives cos(162°)·300 → -285 after int truncation.
	private int getX(int index) {
		return (int) (Math.cos(Math.PI / 2 + index * angle) * radius);
	}

	// Vertical offset of menu index on the ring; index 0 gives +radius, and index 1 gives
	// sin(162°)·300 → 92.
	private int getY(int index) {
		return (int) (Math.sin(Math.PI / 2 + index * angle) * radius);
	}

	// Windows are added backdrop first and top switcher last, so the draggable switcher stays
	// above the menu layer and the backdrop. The two large layers start hidden.
	private void initView() {
		initTopSwitcher();
		initMenuWrapper();
		initBottomWholeLay();
		mWindowManager.addView(mBottomWholeLay, mBottomWholeParams);
		mWindowManager.addView(mMiddleMenuLay, mMiddleMenuParams);
		mWindowManager.addView(mTopMenuLay, mTopSwitcherParams);
		mBottomWholeLay.setVisibility(View.GONE);
		mMiddleMenuLay.setVisibility(View.GONE);
	}

	// The top switcher carries a badge image in its top-right corner and sits centred in
	// mTopMenuLay, which fills the top window.
	private void initTopSwitcher() {
		mTopSwitcher = new RelativeLayout(mContext);
		mTopSwitcher.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_switcher_unsel"));
		mTopImage = new ImageView(mContext);
		RelativeLayout.LayoutParams topParam = new RelativeLayout.LayoutParams(
				mNewsSize, mNewsSize);
		topParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTopSwitcher.addView(mTopImage, topParam);

		mTopMenuLay = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams mTopMenuParam = new RelativeLayout.LayoutParams(
				switcherWidth, switcherHeight);
		mTopMenuParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTopMenuLay.addView(mTopSwitcher, mTopMenuParam);

		mGestureDetector = new GestureDetector(mContext,
				new FloatingGestureListener());
		// With long press disabled, a held finger that never moves still ends as a tap and opens
		// the menu.
		mGestureDetector.setIsLongpressEnabled(false);// disable long click
		mTopMenuLay.setLongClickable(true);
		// ACTION_UP is handled here rather than by the detector: after a drag it snaps to an edge,
		// otherwise it opens the menu. Every other event goes to the gesture detector.
		mTopMenuLay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = true;
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					mTopSwitcher
							.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_switcher_unsel"));
					if (mHasScrolled) {
						Log.i("111", "拖动后up");
						moveToBoundary();
					} else {
						Log.i("111", "单击事件");
						showMenus();
					}
					// Reset on every release so the next tap is not taken for a drag.
					mHasScrolled = false;
				} else {
					consumed = mGestureDetector.onTouchEvent(event);
				}
				return consumed;
			}
		});
	}

	// Builds the menu layer: a circle image sized to the radius plus 10 dp on each side, and a
	// wrapper whose child 0 is the switcher and whose children 1 to 5 are the menus.
	private void initMenuWrapper() {
		mMiddleSwitcher = new RelativeLayout(mContext);
		mMiddleSwitcher.setBackgroundResource(mSwitcherRes);
		mMiddleSwitcher.setId(mSwitcherId);

		mMiddleImage = new ImageView(mContext);
		RelativeLayout.LayoutParams middleParam = new RelativeLayout.LayoutParams(
				mNewsSize, mNewsSize);
		middleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		middleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mMiddleSwitcher.addView(mMiddleImage, middleParam);
		
		RelativeLayout.LayoutParams mSwitcherParam = new RelativeLayout.LayoutParams(
				switcherWidth, switcherHeight);
		mSwitcherParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Tapping the central switcher, or any empty part of the menu layer, collapses the ring
		// with animation.
		mMiddleSwitcher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("111", "onclick mMiddleSwitcher 隐藏菜单");
				sprinkMenus();
			}
		});

		mMiddleMenuWrapper = new RelativeLayout(mContext);
		mMiddleMenuWrapper.addView(mMiddleSwitcher, mSwitcherParam);

		initChildMenu();

		mMiddleMenuLay = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams mRootParam = new RelativeLayout.LayoutParams(
				floatWidth, floatHeight);
		mRootParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		/* add the circle under the menus */
		mMiddlecircle = new ImageView(mContext);
		mMiddlecircle.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_circle"));
		RelativeLayout.LayoutParams mCircleParam = new RelativeLayout.LayoutParams(
				(radius + BPCommonUtil.dip2px(mContext, 10.0f)) * 2,
				(radius + BPCommonUtil.dip2px(mContext, 10.0f)) * 2);
		mCircleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMiddleMenuLay.addView(mMiddlecircle, mCircleParam);

		mMiddleMenuLay.addView(mMiddleMenuWrapper, mRootParam);

		mMiddleMenuLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("111", "onclick mMiddleMenuLay 隐藏菜单");
				sprinkMenus();
			}
		});
	}

	/* child menu when the float window comes to status "middle" */
	private void initChildMenu() {
		// Only the entry whose drawable matches the 04 selector becomes a RelativeLayout with
		// mNewsImage as its badge; the others are plain ImageViews.
		for (int i = 0; i < menuCount; i++) {
			View childMenu = null;
			if (mChildMenuRes[i] != MResource.findDrawable( mContext , "bp_pendant_04_selector")) {
				childMenu = new ImageView(mContext);
			}else {
				childMenu =new RelativeLayout(mContext);
				mNewsImage=new ImageView(mContext);
				RelativeLayout.LayoutParams mNewsParams = new RelativeLayout.LayoutParams(
						mNewsSize, mNewsSize);
				mNewsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mNewsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				((RelativeLayout)childMenu).addView(mNewsImage, mNewsParams);
			}
			childMenu.setBackgroundResource(mChildMenuRes[i]);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					menuWidth, menuHeight);
			// Anchored above and left of the switcher, then the negative margins put the menu's
			// centre on the switcher's centre. getY adds to the bottom margin, moving the menu up,
			// and getX adds to the right margin, moving it left. Index 0 sits straight above, and
			// the following ones go clockwise in 72° steps.
			param.addRule(RelativeLayout.ABOVE, mSwitcherId);
			param.addRule(RelativeLayout.LEFT_OF, mSwitcherId);
			param.bottomMargin = -switcherHeight / 2 - menuHeight / 2
					+ getY(i);
			param.rightMargin = -switcherWidth / 2 - menuWidth / 2
					+ getX(i);
			mMiddleMenuWrapper.addView(childMenu, param);
			// Copied to a final local so each listener keeps its own index.
			final int index = i;
			childMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					childMenuOnclick(v, index);
				}
			});
		}
	}

	// The bottom switcher has no layout rules, so it sits at the top-left of the full-screen
	// backdrop. ABSOLUTE translate values on it are therefore screen left/top pixels.
	private void initBottomWholeLay() {
		mBottomSwitcher = new RelativeLayout(mContext);
		mBottomSwitcher.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_switcher_unsel"));
		mBottomImage = new ImageView(mContext);
		RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(
				mNewsSize, mNewsSize);
		bottomParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bottomParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBottomSwitcher.addView(mBottomImage, bottomParam);

		mBottomWholeLay = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams mWholeSwitcherParam = new RelativeLayout.LayoutParams(
				switcherWidth, switcherHeight);
		mBottomWholeLay.addView(mBottomSwitcher, mWholeSwitcherParam);
		// The listener only logs, but having one makes the backdrop clickable, so taps on it are
		// consumed while it is visible and enabled.
		mBottomWholeLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("111", "mBottomWholeLay 隐藏菜单");
			}
		});
	}

	// Delegates to childMenuClickEvent; the clicked view is not used.
	private void childMenuOnclick(View view, int index) {
		childMenuClickEvent(index);
	}

	/**
	 * 点击子菜单后的响应事件
	 * 
	 * @param index
	 *            当前点击的子菜单在mChildMenuRes中的索引
	 */
	private void childMenuClickEvent(int index) {
		// 快速双击不触发点击事件
		long curTime = System.currentTimeMillis();
		// Clicks within 500 ms of the last accepted one are dropped. Example: clicks at 1000, 1300
		// and 1600 ms accept the first and third.
		if (curTime - time < 500) {
			return;
		} else {
			time = curTime;
		}
		// The action is chosen by comparing drawable ids rather than array positions, so
		// reordering mChildMenuRes moves icons without changing what they open.
		int src = mChildMenuRes[index];
		if (src == MResource.findDrawable(mContext ,  "bp_pendant_01_selector")) {
			// 我
			if (checkNav("nav_me")) {
				BPPlatformEntry.getInstance().BPAccessAccountManager(mContext);
			}
		} else if (src == MResource.findDrawable(mContext ,  "bp_pendant_02_selector")) {
			// 攻略社区
			if (checkNav("nav_raiders")) {
				BPPlatformEntry.getInstance().BPAccessStrategy(mContext);
			}
		} else if (src == MResource.findDrawable(mContext , "bp_pendant_03_selector")) {
			// 活动论坛
			if (checkNav("nav_bbs")) {
				BPPlatformEntry.getInstance().BPAccessHuoDong(mContext);
			}
		} else if (src == MResource.findDrawable(mContext , "bp_pendant_04_selector")) {
			// 消息中心
			if (checkNav("nav_msg")) {
				BPPlatformEntry.getInstance().BPAccessDynamic(mContext);
			}
		} else if (src ==MResource.findDrawable(mContext , "bp_pendant_05_selector")) {
			// 客服中心
			if (checkNav("nav_customer_service")) {
				BPPlatformEntry.getInstance().BPAccessMsg(mContext);
			}
		}
		// 收起菜单
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickToSprink();

			}
		}, 0);
	}

	// Collapses with no animation: hides the backdrop and menu layer, restores the top window's
	// normal size and its saved position.
	private void clickToSprink() {
		mIsMenuShowing = false;
		mBottomWholeLay.setBackgroundColor(Color.TRANSPARENT);
		mBottomWholeLay.setVisibility(View.GONE);
		mBottomSwitcher
				.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_switcher_unsel"));
		mMiddleMenuLay.setVisibility(View.GONE);
		mTopMenuLay.setVisibility(View.VISIBLE);
		mTopSwitcherParams.width = switcherWidth;
		mTopSwitcherParams.height = switcherHeight;
		updatePosition(mTopMenuLay, mTopSwitcherParams, oldParamX, oldParamY);
	}

	// Returns whether the navigation entry for this key is open; when it is closed, a "not open"
	// toast is shown and false is returned.
	private boolean checkNav(String key) {
		boolean bOpen = false;
		if (!PrefUtil.getNavIsOpen(mContext,key)) {
			Toast.makeText(mContext, MResource.findString( mContext , "bp_public_not_open"),
					Toast.LENGTH_SHORT).show();
		} else {
			bOpen = true;
		}
		return bOpen;
	}

	/** 展示浮标各个子菜单 */
	private void showMenus() {
		// Set before showNewMsg so the badge moves from the switchers onto the message menu. The
		// children stay disabled until all spread animations report back.
		mIsMenuShowing = true;
		showNewMsg();
		setMenusUnclick();
		moveToCenter();
	}

	/** 将浮标移动到屏幕中央，并展开子菜单 */
	private void moveToCenter() {
		// make the top menu disapper
		int fromX = mTopSwitcherParams.x;
		int fromY = mTopSwitcherParams.y;
		// Saves the pre-open position so both collapse paths can restore it.
		oldParamX = fromX;
		oldParamY = fromY;
		// Converts the centre-relative offset into the bottom switcher's left/top. Example: x=-474
		// on a 1080 px screen with a 132 px switcher gives 540 - 474 - 66 = 0.
		int originLeft = mScrWidth / 2 + fromX - switcherWidth / 2;
		int originTop = mScrHeight / 2 + fromY - switcherHeight / 2;

		TranslateAnimation mTranToCenter = new TranslateAnimation(
				Animation.ABSOLUTE, originLeft, Animation.ABSOLUTE, mScrWidth
						/ 2 - switcherWidth / 2, Animation.ABSOLUTE,
				originTop, Animation.ABSOLUTE, mScrHeight / 2 - switcherHeight
						/ 2);
		mTranToCenter
				.setInterpolator(new AnticipateOvershootInterpolator(0.9f));
		mTranToCenter.setDuration(400);
		mTranToCenter.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The top window is hidden, enlarged to 1.4 times and parked at the centre, ready
				// for shrinkSwitcher to show it there during collapse.
				mTopMenuLay.setVisibility(View.GONE);
				mTopSwitcherParams.width = (int) (switcherWidth * (spreadScale + 0.2));
				mTopSwitcherParams.height = (int) (switcherHeight * (spreadScale + 0.2));

				updatePosition(mTopMenuLay, mTopSwitcherParams, 0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The circle is cleared while the menus fly out; the handler restores it once
				// every child has finished.
				mMiddlecircle.setBackgroundColor(Color.TRANSPARENT);
				mMiddleMenuLay.setVisibility(View.VISIBLE);
				mMiddleMenuLay.setEnabled(false);
				mBottomSwitcher.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBottomSwitcher.setBackgroundColor(Color.TRANSPARENT);
					}
				}, 50);
				spreadChildMenus();
				enlargeSwitcher();
			}
		});
		// The backdrop is shown but disabled so taps during the animation do nothing.
		mBottomWholeLay.setVisibility(View.VISIBLE);
		mBottomWholeLay.setEnabled(false);

		// fillAfter keeps the bottom switcher drawn at the centre after the translate ends.
		mTranToCenter.setFillAfter(true);
		mBottomSwitcher.setVisibility(View.VISIBLE);
		mBottomSwitcher.startAnimation(mTranToCenter);
	}

	/** 子菜单从小到大弹出显示 */
	private void spreadChildMenus() {
		// Starts at 1 to skip the switcher, which is child 0.
		for (int i = 1; i < mMiddleMenuWrapper.getChildCount(); i++) {
			View menu = mMiddleMenuWrapper.getChildAt(i);
			AnimationSet mAnimSet = new AnimationSet(false);

			// Each menu starts offset by (getX, getY) from its final spot. Because its final spot
			// is the opposite offset from the centre, every menu starts on the switcher and flies
			// outward.
			TranslateAnimation mTran = new TranslateAnimation(
					Animation.ABSOLUTE, getX(i - 1), Animation.RELATIVE_TO_SELF,
					0, Animation.ABSOLUTE, getY(i - 1),
					Animation.RELATIVE_TO_SELF, 0);
			// Staggers the starts over 100 ms. With 6 children the divisor is 4, giving 0, 25, 50,
			// 75 and 100 ms.
			mTran.setStartOffset((i - 1) * 100 / (mMiddleMenuWrapper.getChildCount() - 2));
			mTran.setInterpolator(new OvershootInterpolator(4));
			mTran.setDuration(400);

			ScaleAnimation mScale = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mScale.setDuration(400);

			mAnimSet.addAnimation(mTran);
			mAnimSet.addAnimation(mScale);
			mAnimSet.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.sendEmptyMessage(MSG_SPREAD_DOWN);
				}
			});
			menu.startAnimation(mAnimSet);
		}

	}

	/** 设置子菜单不可点击 */
	private void setMenusUnclick() {
		for (int i = 0; i < mMiddleMenuWrapper.getChildCount(); i++) {
			mMiddleMenuWrapper.getChildAt(i).setEnabled(false);
		}
	}

	/** 设置子菜单可点击 */
	private void setMenusClick() {
		for (int i = 0; i < mMiddleMenuWrapper.getChildCount(); i++) {
			mMiddleMenuWrapper.getChildAt(i).setEnabled(true);
		}

	}

	/** 放大浮标 */
	private void enlargeSwitcher() {
		// fillAfter leaves the middle switcher at 1.2 times its size while the menu is open.
		ScaleAnimation scaleAnim = new ScaleAnimation(1, spreadScale, 1,
				spreadScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);
		scaleAnim.setFillAfter(true);
		mMiddleSwitcher.startAnimation(scaleAnim);
	}

	/** 缩小浮标 */
	private void shrinkSwitcher() {
		// Plays on the top switcher, now visible at the centre in its 1.4x window. The middle
		// switcher's background is cleared at the start so only one switcher is seen.
		ScaleAnimation scaleAnim = new ScaleAnimation(spreadScale, 1,
				spreadScale, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(150);
		scaleAnim.setFillAfter(true);
		scaleAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mMiddleSwitcher.setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
			}
		});
		mTopMenuLay.setVisibility(View.VISIBLE);
		mTopMenuLay.setEnabled(false);
		mTopSwitcher.startAnimation(scaleAnim);
	}

	/** 收起子菜单 */
	private void sprinkMenus() {
		mIsMenuShowing = false;
		showNewMsg();
		setMenusUnclick();
		mBottomWholeLay.setEnabled(false);
		mMiddleMenuLay.setEnabled(false);

		shrinkSwitcher();
		hideChildMenus();
	}

	// Runs on the main looper because the messages change views.
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		private int spreadNum = 0;
		private int shrinkNum = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Counts finished spread animations; once it reaches the number of menus (child count
			// minus the switcher), the ring becomes clickable and the backdrop darkens. Resetting
			// the count lets the next open start from zero.
			case MSG_SPREAD_DOWN:
				spreadNum++;
				if (spreadNum == mMiddleMenuWrapper.getChildCount() - 1) {
					mMiddlecircle.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_circle"));
					setMenusClick();
					mMiddleMenuLay.setEnabled(true);
					mBottomWholeLay.setEnabled(true);
					mBottomSwitcher.setVisibility(View.GONE);
					mBottomWholeLay.setBackgroundColor(Color.argb(122, 0, 0, 0));
					spreadNum = 0;
				}
				break;
			// Only counts and resets; no state changes on this message.
			case MSG_SHRINK_DOWN:
				shrinkNum++;
				if (shrinkNum == mMiddleMenuWrapper.getChildCount() - 1) {
					shrinkNum = 0;
				}
				break;
			}
		}
	};

	private void hideChildMenus() {
		// Rotates the whole wrapper by -270° over 400 ms while scaling it to zero over 600 ms. The
		// set's end listener fires after the longer of the two.
		AnimationSet mAnimSet = new AnimationSet(false);

		RotateAnimation mRotateAnim = new RotateAnimation(0, -270,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnim.setInterpolator(new AnticipateOvershootInterpolator(1));
		mRotateAnim.setDuration(400);

		ScaleAnimation mScale = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mScale.setDuration(600);
		mAnimSet.addAnimation(mRotateAnim);
		mAnimSet.addAnimation(mScale);
		mAnimSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The menu layer is hidden and the switcher background restored. The centred top
				// window is hidden 50 ms later and moved back to its saved size and position.
				mMiddleMenuLay.setVisibility(View.GONE);
				mMiddleSwitcher.setBackgroundResource(mSwitcherRes);
				mTopMenuLay.postDelayed(new Runnable() {
					@Override
					public void run() {
						mTopMenuLay.setVisibility(View.GONE);
						mTopSwitcherParams.width = switcherWidth;
						mTopSwitcherParams.height = switcherHeight;
						updatePosition(mTopMenuLay, mTopSwitcherParams,
								oldParamX, oldParamY);
					}
				}, 50);

				// Starts the flight of the bottom switcher from the centre back to the saved
				// position.
				hideToLastBoundary();
			}
		});

		mMiddlecircle.setBackgroundColor(Color.TRANSPARENT);
		mBottomWholeLay.setBackgroundColor(Color.TRANSPARENT);
		mMiddleMenuWrapper.startAnimation(mAnimSet);
	}

	/** 平移动画，从中间移动到上次的相对屏幕的坐标上 */
	private void hideToLastBoundary() {
		int fromX = oldParamX;
		int fromY = oldParamY;
		int originLeft = mScrWidth / 2 + fromX - switcherWidth / 2;
		int originTop = mScrHeight / 2 + fromY - switcherHeight / 2;

		TranslateAnimation mTranToLast = new TranslateAnimation(
				Animation.ABSOLUTE, mScrWidth / 2 - switcherWidth / 2,
				Animation.ABSOLUTE, originLeft, Animation.ABSOLUTE,
				mScrHeight / 2 - switcherHeight / 2, Animation.ABSOLUTE,
				originTop);
		mTranToLast
				.setInterpolator(new AnticipateOvershootInterpolator(0.9f));
		mTranToLast.setDuration(500);
		mTranToLast.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Shows the top window at its restored position. The backdrop is hidden and
				// everything re-enabled 50 ms later, and the top window is hidden again after 150
				// ms if hideWindow asked for it.
				mTopMenuLay.setVisibility(View.VISIBLE);
				mBottomWholeLay.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBottomWholeLay.setVisibility(View.GONE);
						mBottomWholeLay.setEnabled(true);
						mTopMenuLay.setEnabled(true);
					}
				}, 50);
				if (mWillHide) {
					mTopMenuLay.postDelayed(new Runnable() {
						@Override
						public void run() {
							mTopMenuLay.setVisibility(View.GONE);
						}
					}, 150);
				}
			}
		});
		mTranToLast.setFillAfter(true);
		mBottomSwitcher.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_switcher_unsel"));
		mBottomSwitcher.setVisibility(View.VISIBLE);
		mBottomSwitcher.startAnimation(mTranToLast);
	}

	/** 平移动画：回弹到整个屏幕的可视范围内 */
	private void moveToBoundary() {
		int left, top;
		int absX = mTopSwitcherParams.x;
		int absY = mTopSwitcherParams.y;
		if (absX < -mScrWidth / 2 + switcherWidth / 2) {// left out
			absX = -mScrWidth / 2 + switcherWidth / 2;
		} else if (absX > mScrWidth / 2 - switcherWidth / 2) {// right out
			absX = mScrWidth / 2 - switcherWidth / 2;
		}
		if (absY < -mScrHeight / 2 + switcherWidth / 2) {// top out
			absY = -mScrHeight / 2 + switcherWidth / 2;
		} else if (absY > mScrHeight / 2 - switcherWidth / 2) {// bottom out
			absY = mScrHeight / 2 - switcherWidth / 2;
		}
		// Pixel gaps between the switcher and each edge. Example: x=300 on a 1080 px screen with a
		// 132 px switcher gives left 774 and right 174, so it moves right.
		left = mScrWidth / 2 + absX - switcherWidth / 2;
		int right = mScrWidth / 2 - absX - switcherWidth / 2;
		top = mScrHeight / 2 + absY - switcherHeight / 2;
		int bottom = mScrHeight / 2 - absY - switcherHeight / 2;

		int minDis = Math.min(Math.min(left, right), Math.min(top, bottom));
		Log.i("111", "x=" + absX + " y=" + absY + " left=" + left
				+ " right=" + right + " top=" + top + " bottom=" + bottom);
		// Ties go to left, then right, then top, then bottom. Each call passes the bottom
		// switcher's start and end left/top plus the top window's final centre-relative position.
		if (minDis == left) {
			Log.i("111", "move left");
			BoundaryBackAnimation(left, 0, top, top,
					-mScrWidth / 2 + switcherWidth / 2, absY);
		} else if (minDis == right) {
			Log.i("111", "move right");
			BoundaryBackAnimation(left, mScrWidth - switcherWidth, top, top,
					mScrWidth / 2 - switcherWidth / 2, absY);
		} else if (minDis == top) {
			Log.i("111", "move top");
			BoundaryBackAnimation(left, left, top, 0, absX, -mScrHeight / 2
					+ switcherHeight / 2);
		} else if (minDis == bottom) {
			Log.i("111", "move bottom");
			// The start value mScrHeight - bottom - switcherHeight equals top, so this also starts
			// from the current spot.
			BoundaryBackAnimation(left, left, mScrHeight - bottom
					- switcherHeight, mScrHeight - switcherHeight, absX,
					mScrHeight / 2 - switcherHeight / 2);
		}
	}

	// fromX/toX/fromY/toY are screen left/top pixels for the bottom switcher; paramX/paramY are
	// the top window's final centre-relative position.
	private void BoundaryBackAnimation(int fromX, int toX, int fromY, int toY,
			final int paramX, final int paramY) {
		TranslateAnimation mTranBoundary = new TranslateAnimation(
				Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX,
				Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
		mTranBoundary
				.setInterpolator(new AnticipateOvershootInterpolator(0.9f));
		mTranBoundary.setDuration(500);
		mTranBoundary.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The real window jumps to its final place at the start but stays hidden; it is
				// shown only when the animated copy arrives.
				mTopMenuLay.setVisibility(View.GONE);
				updatePosition(mTopMenuLay, mTopSwitcherParams, paramX, paramY);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("111", "onAnimationEnd");
				mTopMenuLay.setVisibility(View.VISIBLE);
				// The backdrop is removed 50 ms after the animation ends and re-enabled for the
				// next use.
				mBottomWholeLay.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBottomWholeLay.setVisibility(View.GONE);
						mBottomWholeLay.setEnabled(true);
					}
				}, 50);
			}
		});
		mTranBoundary.setFillAfter(true);
		// The backdrop is shown and disabled during the snap so taps are swallowed until it ends.
		mBottomWholeLay.setVisibility(View.VISIBLE);
		mBottomWholeLay.setEnabled(false);
		mBottomSwitcher.setVisibility(View.VISIBLE);
		mBottomSwitcher.startAnimation(mTranBoundary);
	}

	/** 更新浮标位置 */
	private void updatePosition(View v, WindowManager.LayoutParams para, int x,
			int y) {
		// Writes x/y into the shared params and pushes them to the window; the view must already
		// be added, as initView does.
		para.x = x;
		para.y = y;
		mWindowManager.updateViewLayout(v, para);
	}

	public void hideWindow() {
		// When the menu is open it collapses with animation, and mWillHide makes that sequence end
		// hidden. Otherwise the top window is hidden at once.
		mWillHide = true;
		if (mIsMenuShowing) {
			sprinkMenus();
		} else {
			mTopMenuLay.setVisibility(View.GONE);
		}
	}

	public void showWindow() {
		// Clears the flag so later collapses end with the switcher shown.
		mWillHide = false;
		mTopMenuLay.setVisibility(View.VISIBLE);
	}

	public void removeWindow() {
		// Unregisters the screen receiver and detaches all three overlay windows.
		unRegistReceivers();
		mWindowManager.removeView(mTopMenuLay);
		mWindowManager.removeView(mMiddleMenuLay);
		mWindowManager.removeView(mBottomWholeLay);
	}

	
	public void showNewMsg() {
         Log.i("111", "showNewMsg");
		// Does nothing when there is no new message; destroyNewMsg is what clears the badges.
		// While the menu is open the badge is shown only on the message menu. While it is closed,
		// the three switcher badges are shown.
		if (mHasNewMsg) {
			if (mIsMenuShowing) {
				mNewsImage.setBackgroundResource(MResource.findDrawable(mContext, "bp_pendant_news"));// 显示到菜单
				mTopImage.setBackgroundColor(Color.TRANSPARENT);
				mMiddleImage.setBackgroundColor(Color.TRANSPARENT);
				mBottomImage.setBackgroundColor(Color.TRANSPARENT);
			} else {
				mTopImage.setBackgroundResource(MResource.findDrawable(mContext, "bp_pendant_news"));
				mMiddleImage.setBackgroundResource(MResource.findDrawable(mContext, "bp_pendant_news"));
				mBottomImage.setBackgroundResource(MResource.findDrawable(mContext, "bp_pendant_news"));
			}
		}
	}
	
	public void destroyNewMsg(){
		// Clears the flag and all four badge images at once.
		mHasNewMsg=false;
		mTopImage.setBackgroundColor(Color.TRANSPARENT);
		mMiddleImage.setBackgroundColor(Color.TRANSPARENT);
		mBottomImage.setBackgroundColor(Color.TRANSPARENT);
		mNewsImage.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * 是否有新消息
	 * @param hasNewMsg
	 */
	public void setHasNewMsg(boolean hasNewMsg) {
		Log.i("111", "setHasNewMsg");
		// Only stores the flag; the badges change on the next showNewMsg call, either direct or
		// through opening or collapsing the menu.
		this.mHasNewMsg = hasNewMsg;
	}

	
	// Turns drag gestures on the top switcher into window moves; the remaining overrides only log
	// or defer to the base class.
	class FloatingGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Records the raw start point and the window position at touch-down, and highlights
			// the switcher until ACTION_UP resets it.
			mStartX = e.getRawX();
			mStartY = e.getRawY();
			mOldX = mTopSwitcherParams.x;
			mOldY = mTopSwitcherParams.y;
			mTopSwitcher
					.setBackgroundResource(MResource.findDrawable( mContext , "bp_pendant_switcher_sel"));
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("111", "MyGesture onSingleTapUp");
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i("111", "MyGesture onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The new position is the start position plus the total raw movement since down, not a
			// sum of step distances. Example: down at raw x 200 with x -474, then a move to 260,
			// gives x -414.
			mCurX = e2.getRawX();
			mCurY = e2.getRawY();
			int newX = mOldX + (int) (mCurX - mStartX);
			int newY = mOldY + (int) (mCurY - mStartY);

			updatePosition(mTopMenuLay, mTopSwitcherParams, newX, newY);

			mHasScrolled = true;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.i("111", "MyGesture onFling");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i("111", "MyGesture onLongPress");
			super.onLongPress(e);
		}

	}

	
	// Collapses an open menu when the screen turns off; the screen-on action is registered but not
	// acted on.
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// collapse the menus when the screen turns off
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (mIsMenuShowing) {
					sprinkMenus();
				}
			}
		}
	};

	// Single hook for receivers registered in init; removeWindow calls the matching unregister.
	private void registReceivers() {
		registScreenBroad();
	}

	private void unRegistReceivers() {
		unregistScreenBroad();
	}

	// Screen on/off broadcasts are delivered only to receivers registered at run time, which is
	// why this is done in code against mContext.
	private void registScreenBroad() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	private void unregistScreenBroad() {
		mContext.unregisterReceiver(mScreenReceiver);
	}

	// Registers a receiver for the close-system-dialogs broadcast, whose reason extra tells home
	// from recent apps.
	private void registHomeBroad() {
		mHomeKayReceiver = new HomeKeyEventBroadCastReceiver();
		mContext.registerReceiver(mHomeKayReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	// The null check means unregistering is skipped when this receiver was never created.
	private void unregistHomeBroad() {
		if (mHomeKayReceiver != null) {
			mContext.unregisterReceiver(mHomeKayReceiver);
			Log.i("111", "unregistHomeBroad");
		}
	}

	// A "homekey" reason collapses an open menu; a "recentapps" reason is only logged.
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						if (mIsMenuShowing) {
							sprinkMenus();
						}
						Log.i("111", "press home...");
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						Log.i("111", "press long home...");
					}
				}
			}
		}
	}
}
