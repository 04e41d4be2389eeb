/*
 * Delivers payment results to a subclass through a Handler. getHandler builds a new handler on
 * each call, which binds to the calling thread's Looper, and each message it handles is passed to
 * bpGetPayResult on that thread.
 */
package com.bp.sdkplatform.callPackBeans;

import android.os.Handler;
import android.os.Message;

public abstract class BPRechargeCallBack {

	public BPRechargeCallBackUtil getHandler() {
		return new BPRechargeCallBackUtil();
	}

	public class BPRechargeCallBackUtil extends Handler {
		BPRechargeCallBackUtil() {
		}

		@Override
		public void handleMessage(Message msg) {
			// what carries the code and obj the message text. obj must be a String or null, or the
			// cast throws.
			bpGetPayResult(msg.what, (String) msg.obj);
		}
	}
	/**
	 * 充值回调函数
	 * @param code 查看BPErrorCode类
	 * @param message 充值成功 业务系统唯一的订单号
	 */
	abstract public void bpGetPayResult(int code, String message);
}
