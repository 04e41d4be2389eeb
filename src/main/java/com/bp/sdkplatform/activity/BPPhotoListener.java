/*
 * Callback that receives the full image list and the tapped index when BPDynImageAdapter reports a
 * click.
 */
package com.bp.sdkplatform.activity;

import java.util.ArrayList;

public interface BPPhotoListener {
	
	public void onPhotoClickListener(ArrayList<String> list , int position);
	
}
