/*
 * Login callback base: subclasses must handle finishLogin's integer code, while onCanceled does
 * nothing unless overridden.
 */
package com.bp.sdkplatform.listener;

public abstract class BPLoginListener {
	public void onCanceled() {

	}

	public abstract void finishLogin(int code);

}
