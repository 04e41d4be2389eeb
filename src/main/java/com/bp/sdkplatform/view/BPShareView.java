/*
 * Share-compose screen hosted by an Activity: the app name as a hashtag title, a text field with a
 * character counter, and a grid of images that starts with an "add" placeholder of type "0".
 * Tapping the placeholder launches a content picker with request code 1, and the host must forward
 * onActivityResult here so the picked image is inserted before the placeholder, up to three
 * entries in all. Send joins the title and trimmed text, collects the non-placeholder image paths,
 * hands them to BPShareUtil.submitShareInbackground, and finishes the Activity 500 ms later
 * through a main-looper Handler. The context must be an Activity because finish and
 * startActivityForResult are called on it.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.activity.BPShareImageAdapter;
import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.dao.BPPicDto;
import com.bp.sdkplatform.share.BPShareUtil;
import com.bp.sdkplatform.util.BPBitmapHelper;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;

/**
 * 分享页面
 *
 */
public class BPShareView extends RelativeLayout {
	private Context context = null;
	
	private BPCommonTitleView commonTitleView = null;
	private GridView gridview = null;
	private TextView gameNameTextView = null;
	private EditText editText = null;
	private TextView numTextView = null;
	

	/**
	 * Backs imageAdapter and is shared by the item click, onActivityResult and shareContent; type
	 * "0" marks the add placeholder and "1" a picked image path.
	 */
	private ArrayList<BPPicDto> shareImageList = new ArrayList<BPPicDto>();
	private BPShareImageAdapter imageAdapter = null;
	
	public BPShareView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public BPShareView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public BPShareView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		// Listeners are set second because they use the gridview assigned in initViews.
		initViews();
		initListeners();
	}
	
	/**
	 * 初始化子view
	 */
	private void initViews(){
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_share_acivity_view"), this);
		gridview = (GridView) findViewById(MResource.findViewId(context, "bp_share_gridview"));
		commonTitleView = (BPCommonTitleView) findViewById(MResource.findViewId(context, "bp_common_title_view"));
		commonTitleView.setLeftBtnText("取消");
		commonTitleView.setCenterTitle("分享");
		commonTitleView.setRightBtnText("发送");
		commonTitleView.setLeftBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		commonTitleView.setRightBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送分享请求
				boolean share = shareContent();
				if(share){
					// Delays the finish by 500 ms through the handler's message 0; nothing is
					// posted if shareContent rejected the input.
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}
		});
		
		gameNameTextView = (TextView) findViewById(MResource.findViewId(context, "bp_game_name_textview"));
		String appName = BPAppUtil.getCurrentAppName(context);
		// The same hashtag text becomes the prefix of the shared content in shareContent.
		gameNameTextView.setText("#" + appName + "#");
		
		editText = (EditText) findViewById(MResource.findViewId(context, "bp_input_edittext"));
		numTextView = (TextView) findViewById(MResource.findViewId(context, "bp_num_textview"));
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole current text; 15 characters shows "15/120". The 120 is display
				// text only and this listener does not limit input.
				int lenght = editText.getText().length();
				numTextView.setText(lenght + "/" + "120");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		BPPicDto picDto = new BPPicDto("drawable://" + MResource.findDrawable(context, "bp_add_picture_unsel"),
				"0");
		shareImageList.add(picDto);
		imageAdapter = new BPShareImageAdapter(context, shareImageList);
		gridview.setAdapter(imageAdapter);
	}
	
	/**
	 * Bound to the main looper so the finish runs on the UI thread; only message 0 is handled.
	 */
	Handler handler = new  Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//返回到游戏
				((Activity)context).finish();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 初始化监听事件
	 */
	private void initListeners(){
		gridview.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * 列表点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the placeholder opens the picker; taps on picked images do nothing.
			BPPicDto picDto = shareImageList.get(position);
			String type = picDto.getType();
			if("0".equals(type)){
				choosePicture();
			}
		}
	};
	
	/**
	 * Not called by Android on a view; the host Activity must pass its result through, with the
	 * request code used by choosePicture.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0x00000001:
			boolean sdExist =  BPChatHelper.sdCrardExist();
			// With no external storage or no result data, the list is left unchanged.
			if(sdExist && data != null){
				Uri uri = data.getData();

				String path = BPBitmapHelper.getSuitableBmpPath(context, uri);

				if(path != null){
					BPPicDto picDto = new BPPicDto(path, "1");
					int size = shareImageList.size();
					// Trace: [+] gives index 0 → [a,+]; [a,+] gives index 1 → [a,b,+]; [a,b,+]
					// drops the placeholder and inserts at 2 → [a,b,c], so no add tile remains; at
					// size 3 without a placeholder last, the break leaves the list unchanged.
					if(size > 3){
						// do nothing
					}else{
						if(size == 3){
							BPPicDto lstPicDto = shareImageList.get(size - 1);
							String type = lstPicDto.getType();
							if("0".equals(type)){
								shareImageList.remove(size - 1);
							}else{
								// do nothing
								break;
							}
						}
						int index = size - 1;
						// Clamps the index so an empty list still inserts at position 0.
						index = index < 0 ? 0 : index;
						shareImageList.add(index, picDto);
						imageAdapter.notifyDataSetChanged();
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 *  分享文字或图片
	 */
	private boolean shareContent(){
		boolean returnValue = false;
		// Concatenating with "" turns the displayed CharSequence into a String.
		String title = "" + gameNameTextView.getText();
		String inputText = editText.getText().toString().trim();
		String content = title + inputText;
		ArrayList<String> imageUrlList = new ArrayList<String>();
		int size = shareImageList.size();
		for (int i = 0; i < size; i++) {
			BPPicDto picDto = shareImageList.get(i);
			String imageUrl = picDto.getImageUrl();
			String type = picDto.getType();
			// Skips the placeholder so only picked image paths are shared.
			if(!"0".equals(type)){
				imageUrlList.add(imageUrl);
			}
		}
		
		boolean isContentEmpty = "".equals(inputText.trim());
		// Rejects only when both the text and the images are empty; an image-only share still
		// carries the hashtag title as content.
		if(isContentEmpty && imageUrlList.isEmpty()){
			BPToast.makeText(context, "请输入要发布的内容");
			return returnValue;
			
		}else{
			// Returns true once the request is handed off; the outcome of the background submit is
			// not awaited.
			BPShareUtil.submitShareInbackground(context, content, imageUrlList);
			returnValue = true;
		}
		return returnValue;
	}
	
	/**
	 * 选择图片 0x00000001
	 */
	private void choosePicture(){
		Intent intent = new Intent();
		// The request code below must match the case in onActivityResult.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) context).startActivityForResult(intent, 0x00000001);
	}
}
