/*
 * Plain mutable holder with no validation; both fields stay null until their setters are called.
 */
package com.bp.sdkplatform.login;

/**
 * 第三方登录的结果: result 是服务器的 result 字段, 登录成功时 resultInfo 带用户信息, 否则为 null。
 */
public class BPLoginResult {

	private String result;
	private BPLoginResultInfo resultInfo;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public BPLoginResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(BPLoginResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
}
