/*
 * Keeps a static map from the screen ids below to child positions in the ViewFlipper held by
 * BPLoginDialog. Each screen is created the first time it is shown and appended to the flipper.
 * setDisplayedChild records where it was appended, picks the slide direction and flips to it.
 * showPrevious decides which screen a back action returns to. init must run before use and
 * whenever a new flipper is in place, because the stored positions only hold for the flipper they
 * were recorded in.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.activity.BPLoginDialog;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.MResource;

public class BPLoginViewsHelper {
	public static final int VIEW_ID_login = 0;// 登录
	public static final int VIEW_ID_register = 1;// 注册
	public static final int VIEW_ID_find_password = 2;// 找回密码
	public static final int VIEW_ID_protocol = 3;// 用户协议
	public static final int VIEW_ID_login_by_other = 4;// 第三方登录
	public static final int VIEW_ID_find_pwd_by_appeal = 5;// 申诉密码找回步骤
	public static final int VIEW_ID_fast_enter = 6;// 快速登录
	public static final int VIEW_ID_version_check = 7;// 版本检验
	public static final int VIEW_ID_reg_choose = 8;// 注册选择方式
	public static final int max_lenght = 9;
	/**
	 * mCurrId is -1 while no screen is shown. arrayID holds -1 for a screen not yet created,
	 * otherwise its child index in the flipper.
	 */
	private static int mCurrId = -1;
	private static Context mContext = null;
	private static int[] arrayID = new int[max_lenght];

	/**
	 * 获取上下文
	 */
	public static Context getContext() {
		return mContext;
	}
	
	/**
	 * The viewflipper argument is not stored; every method fetches the flipper from BPLoginDialog.
	 */
	public static void init(ViewFlipper viewflipper, Context context) {
		mContext = context;
		for (int i = 0; i < arrayID.length; i++) {
			arrayID[i] = -1;
		}
		mCurrId = -1;// 初始化当前id
	}

	/**
	 * 获取当前的id
	 */
	public static int getCurrentId() {
		return mCurrId;
	}

	/**
	 * 获取指定ID的view为null的时候返回null
	 */
	public static View getView(int id) {
		View view = null;
		// Returns null for a screen never displayed, which is why callers show a screen before
		// fetching it.
		if (arrayID[id] == -1) {

		} else {
			ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
			view = mViewFlipper.getChildAt(arrayID[id]);
		}
		return view;
	}

	/**
	 * 设置当前展示的View isIn是否为进入
	 */
	public static void setDisplayedChild(int id, boolean isIn) {
		// Asking for the screen already shown does nothing, not even an animation.
		if (id == mCurrId) {
			return;
		}
		ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
		mCurrId = id;
		if (arrayID[id] == -1) {
			// The child count before appending is the new view's index: with two screens already
			// added, the next one gets index 2.
			int count = mViewFlipper.getChildCount();
			switch (id) {
			case VIEW_ID_login:
				BPLoginView loginview = new BPLoginView(mContext);
				mViewFlipper.addView(loginview);
				break;
			case VIEW_ID_register:
				BPRegByHandView regbyhand = new BPRegByHandView(mContext);
				mViewFlipper.addView(regbyhand);
				break;
			case VIEW_ID_find_password:
				BPFindPasswordView findview = new BPFindPasswordView(mContext,true);
				mViewFlipper.addView(findview);
				break;
			case VIEW_ID_fast_enter:
				BPFastEnterView feview = new BPFastEnterView(mContext);
				mViewFlipper.addView(feview);
				break;
			case VIEW_ID_reg_choose:
				BPRegChooseView rcView = new BPRegChooseView(mContext);
				mViewFlipper.addView(rcView);
				break;
			default:
				break;
			}
			// 添加viewlist的尾部
			arrayID[id] = count;
		}

		// The animations are set before the flip so that setDisplayedChild uses them: isIn true
		// slides left, false slides right.
		if (id > -1) {
			if (isIn) // 进入
				setLeftAnim();
			else
				setRightAnim();
			mViewFlipper.setDisplayedChild(arrayID[id]);
		}
	}

	/**
	 * 显示上一个View
	 */
	public static void showPrevious() {
		// Both registration screens return to the registration-choice screen, and every screen not
		// listed returns to login.
		if (VIEW_ID_register == mCurrId) {
			// 注册多个界面返回
			setDisplayedChild(VIEW_ID_reg_choose, false);
		} else if(VIEW_ID_fast_enter==mCurrId){
			setDisplayedChild(VIEW_ID_reg_choose, false);
		} else if (mCurrId == VIEW_ID_login) {
			// 登陆界面取消返回
			BPLoginUtil.dismissDiagListen();
			// Closing from the login screen resets every recorded position and the current id, so
			// a later dialog starts with an empty map.
			init(null, null);
		} else if (VIEW_ID_find_password == mCurrId) {
			// 找回页面点击取消,判断PopupWindow是否可见
			ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
			BPFindPasswordView findview = (BPFindPasswordView) mViewFlipper
					.getChildAt(arrayID[mCurrId]);
			// While the find-password popup is showing, back does nothing and the screen stays.
			if (findview.checkPopupWindow()) {
				// PopupWindow处于显示状态时不返回
			} else {
				setDisplayedChild(VIEW_ID_login, false);
			}
		} else {
			setDisplayedChild(VIEW_ID_login, false);
		}
	}

	/**
	 * 伸展动画
	 */
	private static void setLeftAnim() {
		ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
		mViewFlipper.setInAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_left_in"));
		mViewFlipper.setOutAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_left_out"));
	}

	/**
	 * 收回动画
	 */
	private static void setRightAnim() {
		ViewFlipper mViewFlipper = BPLoginDialog.getViewFlipper();
		mViewFlipper.setInAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_right_in"));
		mViewFlipper.setOutAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_right_out"));
	}

}
