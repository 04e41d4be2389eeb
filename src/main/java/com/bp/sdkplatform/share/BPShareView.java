/*
 * Shows a share page with a screenshot preview, a text box and a location label in a one-row list,
 * and submits them to the platform's share service. Only the (Context, String) constructor
 * inflates the layout; the other two leave every view field null. The adapter's getView looks up
 * the row's views and stores them in fields of the outer class, and setView, the click listener,
 * submitShare and showBigImage all use those fields. Submission goes through BPShareUtil, which
 * reports back to mHanlder to close the loading dialog and toast the result.
 */
package com.bp.sdkplatform.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.util.BPPullListView;
import com.bp.sdkplatform.util.BPTradeUtils;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 分享主页面
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class BPShareView extends LinearLayout {

	private Context mContext;
	private BPPullListView mListView;
	private ImageView mImage; 
	private TextView mLocation,mTitle;
	private EditText mEdit;
	private Bitmap mShotBmap;
	// Path of the screenshot file; also the key into the BPShotUtil image cache.
	private String mImagePath;
    private int mScreenWidth;
    private int mScreenHeight;
	private ImageView mBack;
	private ImageView mSubmitShare;
	private DialogUtil mDialogUtil;
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions mOptions = null;

	public BPShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public BPShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public BPShareView(Context context,String imagePath) {
		super(context);
		this.mContext = context;
		this.mImagePath = imagePath;
		init();
	}

	private void init() {
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_share_view"), this);
		// The title-bar views come from the inflated layout, so this must follow inflate;
		// mOnClickListener is already set because field initializers run before the constructor
		// body.
		changeTitle();
		mListView = (BPPullListView) findViewById(MResource.findViewId(mContext, "bp_share_listView"));
		mImageLoader = ImageLoader.getInstance();
		mOptions = BPImageOptions.initImageOptions(MResource.findDrawable(mContext, "bp_head_icon_default"));
		mScreenWidth = ScreenUtil.getScreenWidth(mContext); 
		mScreenHeight =  ScreenUtil.getScreenHeight(mContext);
		// The screen sizes set above are read in the adapter's getView to size the preview.
		mListView.setAdapter(new BPShareAdapter());
		mListView.setScrollbarFadingEnabled(false); 
		mListView.setDivider(null); 
		mDialogUtil = new DialogUtil();
	}

	/**
	 * 页面标题改变
	 */
	private void changeTitle() {
		mTitle = (TextView) findViewById(MResource.findViewId(mContext, "tv_title"));
		mBack = (ImageView) findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		mSubmitShare = (ImageView) findViewById(MResource.findViewId(mContext, "iv_right_btn"));
		mTitle.setText(mContext.getString(MResource.findString(mContext, "bp_share_title")));
		mSubmitShare.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(mOnClickListener);
		mSubmitShare.setOnClickListener(mOnClickListener);
	}
	
	class BPShareAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Always one row, which holds the whole share form.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row views are looked up only when the row is first inflated; a recycled
			// convertView reuses the fields set then.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_share_item"), null);					
				mImage = (ImageView) convertView.findViewById(MResource.findViewId(mContext, "bp_share_image"));
				// The preview takes 1/6.4 of each screen dimension; for example, 1280 x 720 gives
				// 200 x 112, with 112.5 truncated.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(mScreenWidth/6.4),(int)(mScreenHeight/6.4));
				// Landscape pins the preview to the top right of the row; portrait puts it under
				// the edit area, left-aligned with it.
				if(ScreenUtil.isOrientationLandscape(mContext)){
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					param.topMargin = 15;
					param.rightMargin = 20;
				}else{
					param.addRule(RelativeLayout.ALIGN_LEFT,MResource.findViewId(mContext, "bp_share_edit_lay"));
					param.addRule(RelativeLayout.BELOW, MResource.findViewId(mContext, "bp_share_edit_lay"));
					param.topMargin = 10;
				}
				mImage.setLayoutParams(param);
				mLocation = (TextView) convertView.findViewById(MResource.findViewId(mContext, "bp_share_location"));
				mEdit = (EditText) convertView.findViewById(MResource.findViewId(mContext, "bp_share_edit"));
			}
			// Runs on every getView call, so the preview and click listeners are refreshed each
			// time the row is drawn.
			setView();
			return convertView;
		}
	}
	
	private void setView(){
		SoftReference<Bitmap> sr = BPShotUtil.getImageCache().get(mImagePath);
		if(sr != null){
			mShotBmap = sr.get();
		}
		if(mShotBmap == null){
			mImageLoader.displayImage("file://" + mImagePath, mImage, mOptions);
		}else{
			mImage.setImageBitmap(mShotBmap);
		}
		mLocation.setOnClickListener(mOnClickListener); //有待添加的事件
		mImage.setOnClickListener(mOnClickListener);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are matched by identity against the stored fields; clicks on any other view,
			// mLocation included, do nothing.
			if(v == mImage ){
				showBigImage("file://" + mImagePath);
			}else if (v == mBack){
				BPViewHelper.showPrevious(mContext);
			}else if (v == mSubmitShare){
				submitShare();
			}
		}
	};
	
    private void submitShare(){
		BPShareInfo info = new BPShareInfo();
		ArrayList<String> pictures = new ArrayList<String>();
		// The share always carries exactly one picture, the screenshot path.
		pictures.add(mImagePath);
		info.setPictures(pictures); 
		info.setContent(mEdit.getText().toString());
		info.setCity(mLocation.getText().toString()); //若不填写默认为空
		info.setLatitude("0");
		info.setLongitude("0");
		// The result arrives later through mHanlder, which closes the loading dialog shown on the
		// next line.
		BPShareUtil.submitShare(info,mHanlder);
		mDialogUtil.showLoading(mContext,mContext.getString(MResource.findString(mContext, "bp_share_submiting")));	
    }
    
    // A no-argument Handler binds to the looper of the thread that creates this view.
    Handler mHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 101:
					mDialogUtil.hideLoading();
					String shareResult = (String) msg.obj;
					// A message with what 101 carries the result string in obj; only "1" counts as
					// success.
					if("1".equals(shareResult)){
						Toast.makeText(mContext, mContext.getString(MResource.findString(mContext, "bp_share_success")), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, mContext.getString(MResource.findString(mContext, "bp_share_fail")), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	
	private void showBigImage(String imagePath) {
		PopupWindow pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_public_big_image"), null);
		ImageView image = (ImageView) view.findViewById(MResource.findViewId(mContext, "bp_big_image"));
		// The enlarged view reuses the bitmap setView found, else loads imagePath through the
		// loader.
		if(mShotBmap == null){
			mImageLoader.displayImage(imagePath, image, mOptions);
		}else{
			image.setImageBitmap(mShotBmap);
		}
		BPTradeUtils.getInstance().showPop(mContext, view, pop, null, false);
	}
	
}
