/*
 * Turns each BPDyn in the list it is given into a row with the author's picture, name, formatted
 * time, Base64-decoded text, a three-column photo grid, a follow button and an optional
 * voice-length label. It keeps the caller's list by reference, so changes to that list show after
 * notifyDataSetChanged. The follow and photo listeners come from the caller and are attached while
 * each row is bound.
 */
package com.bp.sdkplatform.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.dao.BPDyn;
import com.bp.sdkplatform.util.BPImageLoader;
import com.bp.sdkplatform.util.Base64;
import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.OptimizeGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class BPDynAdapter extends BaseAdapter {
	
	private Context context = null;
	
	private ArrayList<BPDyn> dynList = null;
	
	private DisplayImageOptions imageOptions = null;
	
	private BPPhotoListener photoListener = null;
	
	private View.OnClickListener addAttentionListener = null;
	
	
	public BPDynAdapter(Context context, ArrayList<BPDyn> dynList) {
		this.context = context;
		this.dynList = dynList;
		// Default head icon is used in the image options for the author picture.
		imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_head_icon_default"), 360);
	}

	@Override
	public int getCount() {
		return dynList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		DynHolder holder = null;
		
		// Inflates a new row only when there is no recycled view; otherwise the holder stored in
		// the view's tag saves the findViewById calls.
		if(convertView == null) {
			holder = new DynHolder();
			
			convertView = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_dyn_adapter_view"), null);
			holder.headImageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "head_imageview"));
			holder.nickNameTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "nickname_textview"));
			holder.timeTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "time_textview"));
			holder.concernTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "concern_textview"));
			holder.contentTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "content_textview"));
			holder.gridView = (OptimizeGridView) convertView.findViewById(MResource.findViewId(context, "dynamic_gridview"));
			holder.gridView.setNumColumns(3);
			holder.gridView.setIntercept(false);
			holder.dynVoiceTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "f_dyn_voice_textview"));
			convertView.setTag(holder);
		}
		else {
			holder = (DynHolder) convertView.getTag();
		}
		
		BPDyn dyn = dynList.get(position);
		String uid = dyn.getUid();
		String userImage = dyn.getUserImage();
		String nickName = dyn.getNickName();
		String createTime = dyn.getCreateTime();
		String relation = dyn.getRelation();
		String conetnt = dyn.getContent();
		// Content is stored Base64-encoded and is decoded for each bind.
		conetnt = Base64.decode2Str(conetnt);
		ArrayList<String> photoList = dyn.getPhotos();
		
		BPImageLoader.displayImage(userImage, holder.headImageView, imageOptions);
		holder.nickNameTextView.setText(nickName);
		String time = DateUtil.strToDateLongHour(createTime);
		holder.timeTextView.setText(time);
		holder.contentTextView.setText(conetnt);
		// A new photo adapter is built on each bind, and it gets the current photoListener, so
		// setPhotoListener must be called before rows are drawn.
		BPDynImageAdapter imageAdapter = new BPDynImageAdapter(context, photoList);
		imageAdapter.setPhotoListener(photoListener);
		holder.gridView.setAdapter(imageAdapter);
		
		// "0" means the user is already followed
		if("0".equals(relation)) {
			holder.concernTextView.setBackgroundResource(MResource.findDrawable(context, "bp_coner_y"));
			// When disabled, the button gets no new tag or listener; a recycled view can keep an
			// old one, but it is disabled.
			holder.concernTextView.setEnabled(false);
		}
		else {
			holder.concernTextView.setBackgroundResource(MResource.findDrawable(context, "bp_concer_selector"));
			holder.concernTextView.setEnabled(true);
			// The attention listener reads this tag as the uid to follow.
			holder.concernTextView.setTag(uid);
			holder.concernTextView.setOnClickListener(addAttentionListener);
		}
		
		String sound = dyn.getSound();
		if(BPChatHelper.isNotNull(sound)) {
			holder.dynVoiceTextView.setVisibility(View.VISIBLE);
			String length = dyn.getSoundLength();
			// Length is shown with a trailing double quote, e.g. "12" becomes 12".
			holder.dynVoiceTextView.setText(new StringBuilder().append(length).append("\"").toString());
			// Stores the sound value on the label for whatever handles voice playback.
			holder.dynVoiceTextView.setTag(sound);
		}
		else {
			holder.dynVoiceTextView.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	class DynHolder {
		
		public ImageView headImageView = null;
		
		public TextView nickNameTextView = null;
		
		public TextView timeTextView = null;
		
		public TextView concernTextView = null;
		
		public TextView contentTextView = null;
		
		public OptimizeGridView gridView = null;
		
		public TextView dynVoiceTextView = null;
	}
	
	public void setPhotoListener(BPPhotoListener photoListener) {
		this.photoListener = photoListener;
	}
	
	
	public void setAddAttentionListener(
			View.OnClickListener addAttentionListener) {
		this.addAttentionListener = addAttentionListener;
	}

}
