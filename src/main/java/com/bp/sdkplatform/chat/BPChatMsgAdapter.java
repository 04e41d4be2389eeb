/*
 * Builds chat message rows for a list, from a list of string maps with one map per message. Each
 * row inflates one layout that holds both an own-message half and a friend half, and the holder
 * only toggles which half shows. On every getView the adapter looks up the shown half's child
 * views into shared fields, and the status, time and per-type helpers then write through those
 * fields. So the lookup must come first, and the fields only refer to the current row during that
 * call. Message type "1" is text, "2" a picture, "3" audio and "4" a location. Click handlers come
 * from the setters and are attached during binding.
 */
package com.bp.sdkplatform.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BPChatMsgAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Holds the caller's list itself, not a copy, so changes made through that list show once the
	 * adapter is told to refresh.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * The row being bound, replaced at the start of each getView.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	
	/**
	 * The view fields below belong to no single row. On each getView, initMyViews or
	 * initFriendViews points them at the current row's children.
	 */
	private RelativeLayout timeLayout = null;
	private LinearLayout myMsgLayout = null;
	private ImageView headImageView = null;
	private ImageView myImageView = null;
	private TextView sendTimeTextView = null;
	private TextView msgStatusMark = null;
	private TextView chatMsgTextView = null;

	private RelativeLayout picLayout = null;
	private TextView positionTextView = null;

	private LinearLayout audioLayout = null;
	private TextView soundLenthTextView = null;
	private ImageButton audioButton = null;

	private LinearLayout friendChatMsgLayout = null;
	private LinearLayout guanZhuLayout = null;
	private LinearLayout enterCrowLayout = null;

	/**
	 * The listeners stay null until their setters run. Rows bound before that get no listener
	 * until they are bound again.
	 */
	private View.OnClickListener headImageOnClickListener = null;
	private View.OnClickListener reSendOnClickListener = null;
	private View.OnClickListener msgLayoutClickListener = null;
	private View.OnLongClickListener onLongClickListener = null;

	/**
	 * The shared loader must be configured before the first row is drawn, since every row calls
	 * displayImage.
	 */
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions headOptions = null;
	private DisplayImageOptions imageOptions = null;
	private DisplayImageOptions locationOptions = null;

	public BPChatMsgAdapter(Context context,ArrayList<HashMap<String, String>> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		imageLoader = ImageLoader.getInstance();
		headOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_head_icon_default"), 6);
		imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"));
		locationOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_location_pic_landscap"));
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map. Row data is reached through the list or the view
		// tags.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BPChatHolder bpChatHolder = null;
		if (convertView == null) {
			bpChatHolder = new BPChatHolder();
			// Inflated once per recycled view. Later calls reuse it, and only the two halves are
			// cached in the holder.
			convertView = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_chat_msg_adapter"),null);

			bpChatHolder.myChatLayout = (LinearLayout) convertView.findViewById(MResource.findViewId(context,"personal_my_chat_layout"));
			bpChatHolder.friendChatLayout = (LinearLayout) convertView.findViewById(MResource.findViewId(context,"personal_friend_chat_layout"));
			
			convertView.setTag(bpChatHolder);
		} else {
			bpChatHolder = (BPChatHolder) convertView.getTag();
		}

		map = dataList.get(position);
		// Each map must carry "ismyMsg" and "msgtype". "Y" selects the own-message half, and
		// anything else selects the friend half.
		String isMyMsg = map.get("ismyMsg");
		if (isMyMsg.equals("Y")) {
			bpChatHolder.myChatLayout.setVisibility(View.VISIBLE);
			bpChatHolder.friendChatLayout.setVisibility(View.GONE);
			initMyViews(convertView);
			// Status is shown only on own messages, and msgStatusMark is looked up only by
			// initMyViews.
			String msgStatus = map.get("msgstatus");
			showMsgStatus(msgStatus, map);
			// Tagging the bubble with its map lets the click and long-click listeners find which
			// message was touched.
			myMsgLayout.setTag(map);
			myMsgLayout.setOnClickListener(msgLayoutClickListener);
			myMsgLayout.setOnLongClickListener(onLongClickListener);
		} else {
			bpChatHolder.friendChatLayout.setVisibility(View.VISIBLE);
			bpChatHolder.myChatLayout.setVisibility(View.GONE);
			initFriendViews(convertView);
			friendChatMsgLayout.setTag(map);
			friendChatMsgLayout.setOnClickListener(msgLayoutClickListener);
			friendChatMsgLayout.setOnLongClickListener(onLongClickListener);
		}
		// headImageView is whichever half was just looked up, so the same listener serves both
		// sides.
		headImageView.setOnClickListener(headImageOnClickListener);
		switchView();
		String headImageName = map.get("image");
		imageLoader.displayImage(headImageName, headImageView,headOptions);

		String msgTime = map.get("time");

		String showTime = map.get("showTime");

		showMsgTime(msgTime, showTime);

		String msgType = map.get("msgtype");
		// A type outside 1 to 4 sets no content views and leaves what the recycled view last
		// showed.
		if (msgType.equals("4")) {
			// 表示位置
			setMsgTextViewVisible(false);
			setAudioViewVisible(false);
			setPicViewVisible(true);
			String detailPosition = map.get("position");
			if (detailPosition != null) {
				positionTextView.setVisibility(View.VISIBLE);
				positionTextView.setText(detailPosition);
			}
			String gps = map.get("gps");
			// Orientation picks the static map image variant: landscape passes true and portrait
			// passes false.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				String bauduStaticGpsImagePath = BPChatHelper.getBaiduStaticeGpsImagePath(gps,true);
				imageLoader.displayImage(bauduStaticGpsImagePath, myImageView,locationOptions);
			}else {
				String bauduStaticGpsImagePath = BPChatHelper.getBaiduStaticeGpsImagePath(gps,false);
				imageLoader.displayImage(bauduStaticGpsImagePath, myImageView,locationOptions);
			}
		} else if (msgType.equals("2")) {
			// 表示图片
			setMsgTextViewVisible(false);
			setAudioViewVisible(false);
			setPicViewVisible(true);
			positionTextView.setVisibility(View.GONE);
			// Resets the size to wrap content so each picture takes its own image's size.
			myImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			if (isMyMsg.equals("Y")) {
				String picLocalPath = map.get("picLocalPath");
				String path = "file://"+picLocalPath;
				imageLoader.displayImage(path, myImageView,imageOptions);
			} else {
				String picName = map.get("picname");
				if (picName != null) {
					// A name containing neither "http:" nor "https:" anywhere is treated as
					// relative and prefixed with the fixed media host, so "a.jpg" becomes that
					// host plus "a.jpg". Full URLs pass unchanged.
					if (!picName.contains("http:") && !picName.contains("https:")) {
						picName = "http://files.chat-media.example/" + picName;
					}
					imageLoader.displayImage(picName,myImageView,imageOptions);
				}
			}
		} else if(msgType.equals("3")){
			setMsgTextViewVisible(false);
			setPicViewVisible(false);
			setAudioViewVisible(true);
			String soundLength = map.get("soundlength");
			if(soundLength != null){
				soundLenthTextView.setVisibility(View.VISIBLE);
				// Appends a double quote as a seconds mark, so "5" shows as 5".
				soundLenthTextView.setText(soundLength+"\"");
			}
		}else if(msgType.equals("1")){
			setPicViewVisible(false);
			setAudioViewVisible(false);
			chatMsgTextView.setVisibility(View.VISIBLE);
			String msgContent = map.get("content");
			chatMsgTextView.setText(msgContent);
		}
		return convertView;
	}

	private void showMsgTime(String msgTime, String showTime) {
		// Only an exact "Y" shows the time line; null or any other value hides it.
		if (showTime != null && showTime.equals("Y")) {
			timeLayout.setVisibility(View.VISIBLE);
			if (BPChatHelper.isNotNull(msgTime)) {
				int timeLength = msgTime.length();
				// The length is measured before trimming, then the trimmed text is cut to 10
				// characters: "1234567890123" becomes "1234567890".
				if(timeLength > 10){
					msgTime = msgTime.trim().substring(0,10);
				}
					String time = DateUtil.strToDateFormat(msgTime.trim());
					sendTimeTextView.setText(time);
			}
		}else{
			// INVISIBLE keeps the time line's space in the row, unlike GONE.
			timeLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void showMsgStatus(String msgStatus, HashMap<String, String> map) {
		// The status must be an integer string; parseInt throws NumberFormatException on null or
		// other text.
		int msgStatu = Integer.parseInt(msgStatus);
		if (msgStatu == 0) {
			msgStatusMark.setText("正在发送");
			msgStatusMark.setBackgroundResource(MResource.findDrawable(context,"bp_send_ok"));
			msgStatusMark.setClickable(false);
		} else if (msgStatu == 1) {
			msgStatusMark.setText("已读");
			msgStatusMark.setBackgroundResource(MResource.findDrawable(context,"bp_send_ok"));
			msgStatusMark.setClickable(false);
		} else if (msgStatu == 2) {
			// Status 2 shows an alert icon with no text and becomes clickable. It is tagged with
			// the row map so the resend listener knows which message to send again.
			msgStatusMark.setText("");
			msgStatusMark.setBackgroundResource(MResource.findDrawable(context,"bp_alert"));
			msgStatusMark.setClickable(true);
			msgStatusMark.setTag(map);
			msgStatusMark.setOnClickListener(reSendOnClickListener);
		}else if(msgStatu == 3){
			msgStatusMark.setText("已读");
			msgStatusMark.setBackgroundResource(MResource.findDrawable(context,"bp_send_ok"));
			msgStatusMark.setClickable(false);
		}
	}

	public void setHeadImageOnClickListener(View.OnClickListener clickListener) {
		this.headImageOnClickListener = clickListener;
	}
	
	public void setReSendOnClickListener(View.OnClickListener reSendOnClickListener){
		this.reSendOnClickListener = reSendOnClickListener;
	}

	public void setMsgLayoutOnClickListener(View.OnClickListener msgLayoutClickListener){
		this.msgLayoutClickListener = msgLayoutClickListener;
	}
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener){
		this.onLongClickListener = onLongClickListener;
	}

	private void switchView() {
		// The null checks let this run before these layouts have been looked up;
		// friendChatMsgLayout is only set once a friend row has been bound.
		if (guanZhuLayout != null && guanZhuLayout.getVisibility() == View.VISIBLE) {
			guanZhuLayout.setVisibility(View.GONE);
		}
		if (enterCrowLayout != null && enterCrowLayout.getVisibility() == View.VISIBLE) {
			enterCrowLayout.setVisibility(View.GONE);
		}
		if (friendChatMsgLayout != null && friendChatMsgLayout.getVisibility() == View.GONE) {
			friendChatMsgLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The three visibility helpers each switch a container together with its main child view.
	 */
	private void setAudioViewVisible(boolean isVisible){
		if(isVisible){
			audioLayout.setVisibility(View.VISIBLE);
			audioButton.setVisibility(View.VISIBLE);
		}else{
			audioLayout.setVisibility(View.GONE);
			audioButton.setVisibility(View.GONE);
		}
	}
	
	private void setPicViewVisible(boolean isVisible){
		if(isVisible){
			picLayout.setVisibility(View.VISIBLE);
			myImageView.setVisibility(View.VISIBLE);
		}else{
			picLayout.setVisibility(View.GONE);
			myImageView.setVisibility(View.GONE);
		}
	}
	
	private void setMsgTextViewVisible(boolean isVisible){
		if(isVisible){
			chatMsgTextView.setVisibility(View.VISIBLE);
		}else{
			chatMsgTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the own-message half's views. Unlike initFriendViews, it also sets myMsgLayout and
	 * msgStatusMark.
	 */
	private void initMyViews(View convertView) {
		myMsgLayout = (LinearLayout) convertView.findViewById(MResource.findViewId(context, "hy_chat_msg_show"));
		timeLayout = (RelativeLayout) convertView.findViewById(MResource.findViewId(context, "my_time_line_layout"));
		sendTimeTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "hy_chat_msg_time_textView"));
		chatMsgTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "hy_chat_msg_textView"));
		headImageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "hy_chat_headImage_btn"));
		myImageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "my_image"));

		picLayout = (RelativeLayout) convertView.findViewById(MResource.findViewId(context, "my_pic_layout"));
		audioLayout = (LinearLayout) convertView.findViewById(MResource.findViewId(context, "audioLayout"));
		soundLenthTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "audio_play_time"));
		audioButton = (ImageButton) convertView.findViewById(MResource.findViewId(context, "audioShow"));

		positionTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "my_detail_adr"));
		msgStatusMark = (TextView) convertView.findViewById(MResource.findViewId(context, "msg_mark"));
	}

	/**
	 * Sets friendChatMsgLayout, but leaves msgStatusMark and myMsgLayout pointing at whatever they
	 * last held.
	 */
	private void initFriendViews(View convertView) {
		friendChatMsgLayout = (LinearLayout) convertView.findViewById(MResource.findViewId(context, "friend_chat_msg_layout"));
		timeLayout = (RelativeLayout) convertView.findViewById(MResource.findViewId(context, "friend_time_line_layout"));
		sendTimeTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "friend_chat_msg_time_textView"));
		chatMsgTextView = (TextView) convertView.findViewById(MResource.findViewId(context, "friend_chat_msg_textView"));
		headImageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "hy_chat_friend_headImage_btn"));
		picLayout = (RelativeLayout) convertView.findViewById(MResource.findViewId(context, "friend_pic_layout"));
		audioLayout = (LinearLayout) convertView.findViewById(MResource.findViewId(context, "chat_frient_audioLayout"));
		audioButton = (ImageButton) convertView.findViewById(MResource.findViewId(context, "chat_friend_audioShow"));
		soundLenthTextView = (TextView)convertView.findViewById(MResource.findViewId(context, "friend_audio_play_time"));
		positionTextView = (TextView)convertView.findViewById(MResource.findViewId(context, "friend_detail_adr"));
		myImageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "friend_image_view"));
	}

	/**
	 * Caches only the two halves; their child views are looked up again on every bind.
	 */
	public class BPChatHolder {
		public LinearLayout myChatLayout = null;
		public LinearLayout friendChatLayout = null;
	}
}
