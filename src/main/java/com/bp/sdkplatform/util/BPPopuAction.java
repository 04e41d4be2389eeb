/*
 * Abstract callback pair: one action for confirming, one for cancelling.
 */
package com.bp.sdkplatform.util;

public abstract class BPPopuAction {
		
	public abstract void actionSure();
	public abstract void actionCancle();

}
