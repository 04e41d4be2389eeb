/*
 * Holds the preference key that records whether the welcome prompt is shown.
 */
package com.bp.sdkplatform.util;

public class PrefKey {
	/**
	 * 是否显示弹出提示
	 */
	public static final String WHETHER_SHOW = "whetherShowWelcomeInfo";
}
