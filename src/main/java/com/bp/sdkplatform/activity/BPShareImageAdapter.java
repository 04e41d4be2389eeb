/*
 * Adapts a list of BPPicDto items to recycled cells, each showing its item's image URL through
 * BPImageLoader. Unlike BPDynImageAdapter, it attaches no click handling, so its cells are
 * display-only.
 */
package com.bp.sdkplatform.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.dao.BPPicDto;
import com.bp.sdkplatform.util.BPImageLoader;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class BPShareImageAdapter extends BaseAdapter {

	private Context context = null ;
	
	/**
	 * Read live by getCount and getView. A null list makes getCount throw, so callers must pass a
	 * list, which may be empty.
	 */
	private ArrayList<BPPicDto> imageList = null ; 
	
	private DisplayImageOptions imageOptions = null;
	
	public BPShareImageAdapter(Context context , ArrayList<BPPicDto> imageList){
		this.context = context ;
		this.imageList = imageList ;
		// Built once and shared by every cell instead of being created per bind.
		imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"), 6);
	}
	
	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder imageHolder = null ; 
		// A cell is inflated only when none is recycled, and its ImageView is cached in the tag so
		// later binds skip findViewById.
		if(convertView == null){
			imageHolder = new ImageHolder();
			convertView = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_share_image_adapter_view"), null);
			imageHolder.imageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "bp_share_iamgeview"));
			convertView.setTag(imageHolder);
		}else{
			imageHolder = (ImageHolder) convertView.getTag();
		}
		// The image is rebound on every call, recycled cells included, so each cell shows the
		// picture for its current position.
		BPPicDto picDto = imageList.get(position);
		String imageUrl = picDto.getImageUrl();
		BPImageLoader.displayImage(imageUrl, imageHolder.imageView, imageOptions);
		return convertView;
	}

	class ImageHolder{
		public ImageView imageView = null ;
	}
}
