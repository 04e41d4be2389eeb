/*
 * Shows a dialog for posting text, optionally with a screenshot, to Sina Weibo and to the
 * BPShareToIWY target. onCreate inflates the layout, routes every button to one shared click
 * listener, and attaches a text watcher that keeps a remaining-character count against a 150
 * limit. Callers set the content, bitmap, visibility flag and listener after the views exist. On
 * send, the dialog reads the edited text back, hands it to BPShareToSinaWeibo and BPShareToIWY,
 * then dismisses itself.
 */
package com.bp.sdkplatform.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

/**
 * 适用于play&chat的新浪分享弹框
 */
public class BPSinaShareDialog extends Dialog {
	private Context context = null;
	private ImageView shareImageView = null;// 分享的图片
	private EditText editText = null;// 编辑框
	private ImageView closeImageView = null;
	private ImageView concerTopImageView = null;
	private ImageView keyBoradImageView = null;
	private TextView msgNumTextView = null;// 实时显示的文本
	private TextView sinaSendTextView = null;// 分享到新浪
	private TextView currentAccountTextView = null; // 显示当前的账号
	private TextView switchAccountTextView = null; // 转换新浪账户
	private String shareContent = null;
	private Bitmap shareBitmap = null;// 屏幕截图得到的bitmap
	//是否公开
	private boolean isPub = false;
	private BPShareListener bpShareListener = null;
	public BPSinaShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BPSinaShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view fields are only assigned here, which happens on show or create. setShareContent
		// and setShareBitmap must be called after that, or they dereference null fields.
		setContentView(MResource.findLayout(context, "bp_share_to_sina_tip_view"));
		initViews();
		initListener();
	}

	private void initViews() {
		// 分享的图片
		shareImageView = (ImageView) findViewById(MResource.findViewId(context, "share_imageview"));
		// 编辑框
		editText = (EditText) findViewById(MResource.findViewId(context, "share_msg_editText"));
		editText.addTextChangedListener(textWatcher);
		closeImageView = (ImageView) findViewById(MResource.findViewId(context, "close_iamgeview"));
		// 设置为隐形状态。
        concerTopImageView = (ImageView) findViewById(MResource.findViewId(context, "concer_top_imageview"));
        // The corner icon is hidden but still gets the shared click listener; tapping it only
        // shows a "not open yet" toast.
        concerTopImageView.setVisibility(View.INVISIBLE);
		// 软键盘切换
		keyBoradImageView = (ImageView) findViewById(MResource.findViewId(context,  "key_borad_imageview"));
		keyBoradImageView.setBackgroundResource(MResource.findDrawable(context, "bp_btn_key_broad_down_selector"));
		// 实时编辑的文本
		msgNumTextView = (TextView) findViewById(MResource.findViewId(context, "msg_num_textview"));
		// 分享到新浪
		sinaSendTextView = (TextView) findViewById(MResource.findViewId(context,  "send_to_sina_textview"));
		// 获得当前的帐号
		currentAccountTextView = (TextView) findViewById(MResource.findViewId(context, "current_count_textview"));
		// The account label shows the SDK user's name from BPUserInfo, not a Sina account.
		String currentAccount = BPUserInfo.getInstance().getUserName();
		currentAccountTextView.setText(currentAccount);
		// 转换新浪账号
		switchAccountTextView = (TextView) findViewById(MResource.findViewId(context, "switch_sina_acount_textview"));
		//暂时将此功能设计为不可见
		switchAccountTextView.setVisibility(View.GONE);
	}

	private void initListener() {
		closeImageView.setOnClickListener(onClickListener);
		concerTopImageView.setOnClickListener(onClickListener);
		keyBoradImageView.setOnClickListener(onClickListener);
		sinaSendTextView.setOnClickListener(onClickListener);
		switchAccountTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Calling setText also fires the text watcher, which computes the same count. For example, 20
	 * characters shows 130, and text longer than 150 shows a negative number. A null value empties
	 * the field, and the watcher then shows 150.
	 */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
		editText.setText(shareContent);
		if (null != shareContent) {
			int contentLength = shareContent.length();
			int leftlength = 150 - contentLength;
			msgNumTextView.setText(leftlength + "");
		}
	}

	/**
	 * Null hides the image view. The stored bitmap also decides which send branch runs: text only,
	 * or text plus image.
	 */
	public void setShareBitmap(Bitmap shareBitmap) {
		this.shareBitmap = shareBitmap;
		if (null == shareBitmap) {
			shareImageView.setVisibility(View.GONE);
		} else {
			shareImageView.setVisibility(View.VISIBLE);
			shareImageView.setImageBitmap(shareBitmap);
		}
	}
	/**
	 * @param isPub 是否公开，true:公开，false:不公开
	 */
	public void setIsPub(boolean isPub){
		// This flag is passed to both shareToSina overloads at send time.
		this.isPub = isPub;
	}
	
	public void setBPShareListener(BPShareListener bpShareListener) {
		this.bpShareListener = bpShareListener;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Counts keyboard-button taps over the dialog's life, and the icon follows the count's
		// parity: the first tap shows the up icon, the second the down icon, the third up again.
		int clickNum = 0;

		@Override
		public void onClick(View view) {
			if (view == closeImageView) {
				dismiss();
			} else if (view == concerTopImageView) {
			    //功能暂未开放
                BPToast.makeText(context, "暂未开放此功能");
			} else if (view == keyBoradImageView) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Shows the soft keyboard if it is hidden and hides it if it is showing.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
				clickNum++;
				if (clickNum % 2 == 1) {
					keyBoradImageView
							.setBackgroundResource(MResource
									.findDrawable(
											context, "bp_btn_key_broad_up_selector"));
				} else {
					keyBoradImageView
							.setBackgroundResource(MResource
									.findDrawable(
											context, "bp_btn_key_broad_down_selector"));
				}
			} else if (view == sinaSendTextView) {
				BPShareToSinaWeibo shareToSinaWeibo = new BPShareToSinaWeibo(context);
				shareToSinaWeibo.setShareListener(bpShareListener);
				// The text is read from the edit box at send time, so the user's edits replace
				// whatever setShareContent supplied.
				shareContent = editText.getText().toString();
				if (null == shareBitmap) {
					// Text-only sharing rejects empty or whitespace-only text and leaves the
					// dialog open. When an image is attached, empty text is allowed.
					if (shareContent.trim().isEmpty()) {
						BPToast.makeText(context, "分享内容不能为空");
						return;
					}
					shareToSinaWeibo.shareToSina(shareContent,isPub);
					//将分享的内容分享到爱玩游,分享文字即可
					BPShareToIWY.shareToAiWangYou(context, shareContent, null);
				} else {
					shareToSinaWeibo.shareToSina(shareBitmap, shareContent,isPub);
					//将分享的内容分享到爱玩游，文字+图片截屏
					//将此时分享到新浪的截屏的bitmap保存为png文件，然后用该文件路径进行分享
					String imageFilePath = BPChatHelper.saveScreenShotBitmapToFile(BPChatHelper.getPngFileName(), shareBitmap, 80);
					BPShareToIWY.shareToAiWangYou(context, shareContent, imageFilePath);
				}
				// The dialog closes right after both share calls return, whatever their outcome.
				dismiss();
			} else if (view == switchAccountTextView) {
                BPToast.makeText(context, "暂未开放此功能");
			}
		}
	};

	/**
	 * 编辑框的监听事件，实时更新剩余的字数。
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the whole field rather than s, using the same 150 limit as setShareContent.
			int conentLength = editText.getText().toString().length();
			int leftLength = 150 - conentLength;
			msgNumTextView.setText(leftLength + "");
		}
	};

}
