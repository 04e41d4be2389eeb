/*
 * Holds one optional enter flag string, which stays null until it is set.
 */
package com.bp.sdkplatform.chat;

public class BPChatParams {

	private String enterFlag = null;

	public String getEnterFlag() {
		return enterFlag;
	}

	public void setEnterFlag(String enterFlag) {
		this.enterFlag = enterFlag;
	}

	
}
