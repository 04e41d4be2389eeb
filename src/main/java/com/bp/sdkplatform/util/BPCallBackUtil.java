/*
 * Lazily created single holder for one recharge callback. The game sets it and the recharge screen
 * reads it. It stays null until set, and each later set replaces it.
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;

/**
 * 保存游戏传入的充值回调, 充值界面(BPCyRechargeView)从这里取。
 */
public class BPCallBackUtil {

	private static BPCallBackUtil instance = null;

	private BPRechargeCallBack rechargeCallBack = null;

	private BPCallBackUtil() {
	}

	public static BPCallBackUtil getInstance() {
		if (instance == null) {
			instance = new BPCallBackUtil();
		}
		return instance;
	}

	public void setRechargeCallBack(BPRechargeCallBack rechargeCallBack) {
		this.rechargeCallBack = rechargeCallBack;
	}

	public BPRechargeCallBack getRechargeCallBack() {
		return rechargeCallBack;
	}
}
