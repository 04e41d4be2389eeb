/*
 * Route entry holding a flipper child index and a screen id, used by BPViewHelper.
 */
package com.bp.sdkplatform.view;

public class ViewItem {
	int id; 
	int viewId;
}
