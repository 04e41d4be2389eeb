/*
 * Full-screen image viewer hosted by an Activity. After construction the host calls preImageView
 * with its starting intent; the extras decide the image URI, which Universal Image Loader
 * displays, and the loaded bitmap is kept in resultBitmap. A "preViewPath" extra also shows the
 * send/cancel bar, and send returns BPWhats.IMAGE_PREVIEW_RESULT_CODE to the caller. A long press
 * opens a bottom dialog that saves resultBitmap to the MediaStore. The host must forward key
 * events to onKeyDownListen so that back finishes with the slide-out animation.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 查看一张图片
 */
@SuppressLint("SdCardPath")
public class BPSingleImagePreView extends RelativeLayout{
    private Context context = null;
    private ImageView imageView;
    
    /** 发送图片 */
    RelativeLayout bottonLayout;
    private TextView cancelTextView;
    private TextView okTextView;
    /**
     * Set only when loading completes, so saving does nothing before that or after a failed load.
     */
    private Bitmap resultBitmap;
    
    /**
     * Built once in initViews and reused for every long press.
     */
    private Dialog saveDialog = null;
    private View saveView = null;
    private TextView saveToLocalTextView = null;
    private TextView cancelSaveTextView = null;
    
    protected ImageLoader imageLoader = null;
    private DisplayImageOptions imageOptions = null;
    private String imagePath = null;

    public BPSingleImagePreView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    public BPSingleImagePreView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    	init();
    }
    
    public BPSingleImagePreView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
    	init();
    }

    private void init(){
    	// The loader must exist before preImageView runs; listeners come last because they attach
    	// to views found in initViews.
    	initImageLoader();
    	initViews();
    	initListeners();
    }
    
    private void initViews(){
    	LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_image_preview"), this);
        imageView = (ImageView) findViewById(MResource.findViewId(context, "chat_big_pic"));
        bottonLayout =(RelativeLayout)findViewById(MResource.findViewId(context, "bottonLayout"));
        cancelTextView = (TextView)findViewById(MResource.findViewId(context, "cancelToSend"));
        okTextView = (TextView)findViewById(MResource.findViewId(context, "okToSend"));
        
        //初始化长按图片保存到相册
        saveView = ((Activity)context).getLayoutInflater().inflate(MResource.findLayout(context, "bp_save_big_image_to_local_view"), null);
        saveToLocalTextView = (TextView) saveView.findViewById(MResource.findViewId(context, "save_to_local_textview"));
        cancelSaveTextView = (TextView) saveView.findViewById(MResource.findViewId(context, "cancel_save_to_local_textview"));
        saveDialog = new Dialog(context, MResource.findStyle(context, "lable_del_dialog"));
        saveDialog.setContentView(saveView);
    }
    
    public void preImageView(Intent intent){
		String preViewPath = intent.getStringExtra("preViewPath");
		if(preViewPath != null){
			bottonLayout.setVisibility(View.VISIBLE);
			imagePath = "file://" + preViewPath;
		}else{
			String picName = intent.getStringExtra("picName");
			if(picName.contains("/mnt") || picName.contains("/sdcard") || picName.contains("/storage")) {
				imagePath = "file://" + picName;
			} else if(picName.contains("th_")){
				picName = picName.replace("th_", "");
				picName = picName.trim();
				imagePath = picName;
			} else{
				imagePath = picName;
			}
		}    	
		
    	//加载并显示图片
		imageLoader.displayImage(imagePath, imageView, imageOptions, new SimpleImageLoadingListener() {
    		@Override
    		public void onLoadingComplete(String imageUri, View view,
    				Bitmap loadedImage) {
    			super.onLoadingComplete(imageUri, view, loadedImage);
    			// Keeps the bitmap for a later save to the album.
    			resultBitmap = loadedImage;
    		}
    		
    		@Override
    		public void onLoadingFailed(String imageUri, View view,
    				FailReason failReason) {
    			super.onLoadingFailed(imageUri, view, failReason);
    			BPToast.makeText(context, "图片打开失败");
    		}
    	});
    }
    
    private void initListeners(){
    	cancelTextView.setOnClickListener(btnClickListener);
    	okTextView.setOnClickListener(btnClickListener);
    	imageView.setOnLongClickListener(longClickListener);
    	saveToLocalTextView.setOnClickListener(btnClickListener);
    	cancelSaveTextView.setOnClickListener(btnClickListener);
    }
    
    OnClickListener btnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves four views and dispatches by view identity.
			if(v == okTextView){
				//发送
				Intent intent = new Intent();
	            // The result intent carries no data, only this flag and the result code.
	            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            Activity activity = (Activity)context;
	            activity.setResult(BPWhats.IMAGE_PREVIEW_RESULT_CODE, intent);
	            activity.finish();
        		// Called right after finish so the exit uses the slide-out animation instead of
        		// the default.
        		activity.overridePendingTransition(0, MResource.findAnim(context, "bp_push_right_out"));
			}else if(v == cancelTextView){
				((Activity)context).finish();
			}else if(v == saveToLocalTextView){
				//保存到本地相册
				saveDialog.dismiss();
				saveImageToLocalAlbum();
			}else if(v == cancelSaveTextView){
				//取消
				saveDialog.dismiss();
			}
		}
	};
	
	//长按图片保存到本地
	OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(v == imageView){
				showSaveDialog();
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	private void showSaveDialog(){
		// The window is set up each time before showing: pinned to the bottom, full width, content
		// height, with the share_style animations.
		Window window = saveDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(MResource.findStyle(context, "share_style"));
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		saveDialog.show();
	}
	/**
	 * 保存到本地相册
	 */
	private void saveImageToLocalAlbum() {
		if(resultBitmap != null){
			ContentResolver cr = context.getContentResolver();
			// insertImage returns the new image's URI string, or null if the insert fails; that
			// choice drives the toast below.
			String url = MediaStore.Images.Media.insertImage(cr, resultBitmap, "AA", "save from phone");
			String tip = "";
			if(url != null){
				tip = "保存成功";
			}else{
				tip = "保存失败";
			}
			BPToast.makeText(context, tip);
		}
	}
	
	/**
     * 处理返回键
     */
    public void onKeyDownListen(int keyCode, KeyEvent event){
    	// Only the back key is handled; it finishes with the same slide-out animation as send.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		((Activity)context).finish();
    		((Activity)context).overridePendingTransition(0, MResource.findAnim(context, "bp_push_right_out"));
        } 
    }
    
    private void initImageLoader(){
    	imageLoader = ImageLoader.getInstance();
    	// Options are built from the default chat picture's drawable id; the loader is the
    	// library's shared singleton.
    	imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"));
    }
}
