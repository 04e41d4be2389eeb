/*
 * Callback contract with one argument-less method that signals an event and carries no result
 * data.
 */
package com.bp.sdkplatform.listener;

public interface BPPlatformExitListener {
	public void callback();
}
