/*
 * Callback contract that hands one integer return code to its implementer.
 */
package com.bp.sdkplatform.listener;

public interface BPLogoutListener {
	public void callback(int returnCode);
}
