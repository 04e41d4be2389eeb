/*
 * Holder that pairs the server's answer to a follow request with the followed user's id, both as
 * strings.
 */
package com.bp.sdkplatform.dao;

/**
 * 关注请求的结果: 服务器的回答和被关注用户的id。
 */
public class BPResult {

	private String result;
	private String rid;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}
}
