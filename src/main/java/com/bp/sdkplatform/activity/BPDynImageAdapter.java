/*
 * Binds a list of image URL strings to adapter cells, each showing one image loaded through
 * BPImageLoader with shared display options. Cells are recycled through an ImageHolder kept in the
 * view tag, and a tap on any image reports the whole list and its index to an optional
 * BPPhotoListener.
 */
package com.bp.sdkplatform.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.util.BPImageLoader;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class BPDynImageAdapter extends BaseAdapter{

	private Context context = null;
	
	/**
	 * Held by reference, so getCount and getView always read the caller's current list.
	 */
	private ArrayList<String> imageList = null;
	
	private DisplayImageOptions imageOptions = null;
	
	private BPPhotoListener photoListener = null;
	
	public BPDynImageAdapter(Context context , ArrayList<String> list) {
		this.context = context;
		imageList = list ;
		// Options are built once here and shared by every cell, rather than rebuilt on each
		// getView call.
		imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"));
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the URL, so callers wanting the URL must read the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder imageHolder = null ;
		
		// A null convertView means no recycled cell is available, so a new one is inflated and its
		// ImageView cached in the tag. Otherwise the cached holder is reused and findViewById is
		// skipped.
		if(convertView == null){
			imageHolder = new ImageHolder();
			convertView = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_dyn_image_adapter_view"), null);
			imageHolder.imageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "dyn_imageview"));
			convertView.setTag(imageHolder);
		}else{
			imageHolder = (ImageHolder) convertView.getTag();
		}
		
		String image = imageList.get(position);
		BPImageLoader.displayImage(image, imageHolder.imageView, imageOptions);
		
		// The listener is set again on every bind because a recycled view may have served another
		// position. Position is final so the anonymous class can capture it.
		imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Checked at click time, so setPhotoListener may be called after cells are already
				// shown. With no listener set, clicks do nothing.
				if(photoListener != null){
					photoListener.onPhotoClickListener(imageList, position);
				}
			}
		});
		
		return convertView;
	}

	public void setPhotoListener(BPPhotoListener photoListener){
		this.photoListener = photoListener;
	}
	
	class ImageHolder{
		public ImageView imageView = null ;
	}
}
