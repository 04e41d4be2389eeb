/*
 * Values of the push payload's systype field that BPHandlePushMsg dispatches on.
 */
package com.bp.sdkplatform.push;

public final class BPPushType {
	
	/**系统消息**/
	public static final String SYSTEM_MSG = "systemMsg"; 
	
	/**在线客服**/
	public static final String ONLINE_SERVICE = "service";

}
