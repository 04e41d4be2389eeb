/*
 * Lets the user edit their profile: nickname, signature, sex, birthday, region and head picture,
 * starting from the values held in the BPUserInfo singleton. Birthday and region are chosen in
 * bottom wheel popups. The head picture comes from an album pick or a camera capture started on
 * the host Activity, which gets the result and passes it back through getPictureSelect and
 * dealPhoto. On confirm, updataUserInfo sends only the fields that differ from the singleton, as a
 * multipart upload when a new picture was saved or through BPUserHttpUtil otherwise. Both paths
 * report to mHandler, which on success copies the sent fields into the singleton and returns to
 * the previous view.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.share.BPFormFile;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserHttpUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.wheelview.WheelCity;
import com.bp.sdkplatform.wheelview.WheelMain;
import com.bp.sdkplatform.widget.BPSlipButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner mHandler keeps a reference to this view, which is the lint warning suppressed here;
 * the context must be an Activity because several handlers cast mContext to one.
 */
@SuppressLint("HandlerLeak")
public class BPUserInfoView extends RelativeLayout {

	private static final String TAG = "BPUserInfoView";

	/**
	 * The only message the handler acts on; it is sent for both success and failure, and the JSON
	 * "result" value decides which.
	 */
	private final static int UPDATE_OK = 0;
	private final static int BTN_BACK = 1;
	/**
	 * Public so the host Activity can match results: the album pick uses PHOTOZOOM and the camera
	 * capture uses MAKEPHOTO.
	 */
	public final static int MAKEPHOTO = 100;// 标识调用照相机
	public final static int PHOTOZOOM = 101; // 缩放
	public final static int PHOTOZOOM_RESULT = 103; // 缩放后结果

	private DisplayImageOptions options;

	private RelativeLayout mView;
	private ImageView mHeadImageView;
	private PopupWindowView mPopupWindowView;
	private TextView mTitle;
	private TextView mAge;
	private EditText mNickNameEditText;
	private EditText mRegionEditText;
	private EditText mSignature;
	private BPSlipButton mSexSlipButton;

	private RelativeLayout mAge_layout;
	private RelativeLayout mRegion_layout;

	/**
	 * Working copies of the profile. The pickers and the slip button update them as the user
	 * edits; nickname and signature are read from their fields only when updataUserInfo runs.
	 */
	private String nickname = "";
	private String sex = "";
	private String birthday = "";
	private String province = "";
	private String city = "";
	private String signature = "";

	/**
	 * Holds the fields sent in the last submit until the response comes back; the handler checks
	 * its keys to know which values to commit.
	 */
	private Map<String, String> mParams = new HashMap<String, String>();

	/**
	 * Shared by the date and region pickers; each confirm or cancel dismisses it and sets it back
	 * to null.
	 */
	private PopupWindow popupWindow;

	private Context mContext;

	public BPUserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BPUserInfoView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ImageView getHeadImageView() {
		return mHeadImageView;
	}

	private void init() {
		// Inflating with this as root attaches the layout and returns the root, so mView is this
		// view itself and every later findViewById searches the inflated layout.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_user_info"), this);
		mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_title"));
		mTitle.setText(MResource.findString(mContext, "user_info_layout_string_title"));

		mHeadImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "bp_ui_user_info_head_imageview"));
		options = BPImageOptions.initImageOptions(MResource.findDrawable(mContext, "bp_head_icon_default"));
		ImageLoader.getInstance().displayImage(BPUserInfo.getInstance().getUserPicUrl(), mHeadImageView, options);

		mPopupWindowView = (PopupWindowView) findViewById(MResource.findViewId(mContext, "bp_bottom_pop_win"));
		String xiangche = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_albums"));
		String paizhao = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_photograph"));
		String cancel = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_cancel"));
		// The order fixes the item positions used in the click handler below: 0 opens the album, 1
		// opens the camera, and 2 only closes the popup.
		String[] list = { xiangche, paizhao, cancel };
		mPopupWindowView.init(list);
		mPopupWindowView.setVisibility(View.GONE);

		mAge = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_age"));
		birthday = BPUserInfo.getInstance().getBirthday();

		String tage = mContext.getResources().getString(MResource.findString(mContext, "bp_user_info_age"));
		mAge.setText(DateUtil.string2Age(birthday) + tage + "/" + DateUtil.date2Constellation(birthday));

		mNickNameEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_nickname"));
		mNickNameEditText.setText(BPUserInfo.getInstance().getNickName());

		mRegionEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_region"));
		province = BPUserInfo.getInstance().getProvince();
		city = BPUserInfo.getInstance().getCity();

		mRegionEditText.setText(province + " " + city);

		mSignature = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_signature"));
		mSignature.setText(BPUserInfo.getInstance().getSignature());

		mSexSlipButton = (BPSlipButton) mView.findViewById(MResource.findViewId(mContext, "sex_btn"));
		BPSlipButton.OnChangedListener changeListener = new BPSlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) { // CheckState为当前状态
				// Checked maps to "0" and unchecked to "1"; the initial state below uses the same
				// mapping, so a stored sex of "0" starts checked.
				sex = CheckState ? "0" : "1";
			}
		};
		sex = BPUserInfo.getInstance().getSex();
		boolean checked = sex.equals("0");
		mSexSlipButton.setNowChoose(checked);
		mSexSlipButton.SetOnChangedListener(changeListener);

		ImageView mOkImagView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_right_btn"));
		mOkImagView.setVisibility(View.VISIBLE);
		mOkImagView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updataUserInfo();
			}
		});

		ImageView mBackImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		mBackImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyBorad();
				BPViewHelper.showPrevious(mContext);
			}
		});

		mAge_layout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_age"));
		mAge_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimePicker(v);
			}
		});

		mRegion_layout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_region"));
		mRegion_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityDialog(v);
			}
		});

		mRegionEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityDialog(v);
			}
		});

		mHeadImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindowView.showPopupWindow();
			}
		});

		mPopupWindowView.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any position other than 0 or 1 starts nothing and only hides the popup.
				if (position == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					((Activity) mContext).startActivityForResult(intent, PHOTOZOOM);
				} else if (1 == position) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to temp.jpg in the
					// external storage root rather than returning it in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp.jpg")));
					((Activity) mContext).startActivityForResult(intent, MAKEPHOTO);
				}
				mPopupWindowView.hidePopupWindow();
			}
		});
	}

	private void showDateTimePicker(View v) {
		View popupWindow_view = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_wheel_time"), null);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(MResource.findAnim(mContext, "bp_wheel_anim"));
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		final WheelMain main = new WheelMain(popupWindow, popupWindow_view, mContext);
		Calendar calendar = Calendar.getInstance();
		// The wheel covers the last 80 years: for a current year Y it runs from Y-80 to Y.
		int startYear = calendar.get(Calendar.YEAR) - 80;
		main.setSTART_YEAR(startYear);
		main.setEND_YEAR(calendar.get(Calendar.YEAR));
		// The fallback date is stored in the birthday field itself, not only passed to the wheel.
		birthday = "".equals(birthday) ? "1990-10-10" : birthday;
		main.setTime(birthday);
		main.showDateTimePicker(v);
		Button btn_sure = (Button) popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_sure"));
		Button btn_cancel = (Button) popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_cancel"));
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// 日期选择
				birthday = main.getTime();
				mAge.setText(DateUtil.string2Age(birthday) + "岁/" + DateUtil.date2Constellation(birthday));
				popupWindow = null;
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	private void showCityDialog(View v) {
		// Uses the Activity's inflater, so the host context must be an Activity.
		View popupWindow_view = ((Activity) mContext).getLayoutInflater().inflate(MResource.findLayout(mContext, "bp_wheel_city"), null, false);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(MResource.findAnim(mContext, "bp_wheel_anim"));
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		final WheelCity wheelCity = new WheelCity(popupWindow, popupWindow_view, mContext);
		// Preselects the wheel with the region currently shown, not the stored one, so an unsaved
		// choice is kept when the dialog opens again.
		wheelCity.setProvinceAndCity(province, city);
		wheelCity.showCityDialog(v);
		
		// The region layout reuses the same button ids as the date layout.
		Button btn_sure = (Button) popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_sure"));
		Button btn_cancel = (Button) popupWindow_view.findViewById(MResource.findViewId(mContext, "btn_datetime_cancel"));
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				province = wheelCity.getProvince();
				city = wheelCity.getCity();
				mRegionEditText.setText(province + " " + city);
				popupWindow = null;
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	/**
	 * 更新用户信息
	 */
	public void updataUserInfo() {
		// Builds a diff against the singleton. For example, if only the nickname changed from "a"
		// to "b", mParams ends up with nickname=b plus uid, action and operation.
		BPUserInfo user = BPUserInfo.getInstance();
		mParams.clear();
		nickname = mNickNameEditText.getText().toString().trim();
		signature = mSignature.getText().toString().trim();
		if (!nickname.equals(user.getNickName())) {
			mParams.put("nickname", nickname);
		}
		if (!signature.equals(user.getSignature())) {
			mParams.put("signature", signature);
		}
		if (!birthday.equals(user.getBirthday())) {
			mParams.put("birthday", birthday);
		}
		if (!province.equals(user.getProvince())) {
			mParams.put("province", province);
		}
		if (!city.equals(user.getCity())) {
			mParams.put("city", city);
		}
		if (!sex.equals(user.getSex())) {
			mParams.put("sex", sex);
		}

		// Nothing is sent only when no field changed and no new picture is saved; a new picture
		// alone is enough to trigger an upload.
		if (mParams.isEmpty() && "".equals(picName)) {
			Toast.makeText(mContext.getApplicationContext(), "没有什么要更新的", Toast.LENGTH_SHORT).show();
		} else {
			Log.d(TAG, "-----updata user info------");
			// These keys are added after the emptiness check, so they never count as changes.
			mParams.put("uid", BPUserInfo.getInstance().getUid());
			mParams.put("action", "user");
			mParams.put("operation", "setUserInfo");
			if (!"".equals(picName)) {
				// The upload runs off the main thread, and its result is posted to mHandler. Any
				// exception is turned into {"result":0}, which the handler treats as a failure.
				new Thread() {
					public void run() {
						// 封装文件
						File file = new File(picName);
						BPFormFile formFile = new BPFormFile(file.getName(), file, "image", "image/jpg");
						try {
							String rst = BPCommonUtil.uploadFile("http://sdk.example/index.php?", mParams, formFile);
							mHandler.obtainMessage(UPDATE_OK, rst).sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.obtainMessage(UPDATE_OK, "{\"result\":0}").sendToTarget();
						}
					};
				}.start();
			} else {
				// Without a picture, BPUserHttpUtil receives the handler and UPDATE_OK to report
				// its result.
				BPUserHttpUtil.updataUserInfo(mParams, mHandler, UPDATE_OK);
			}
		}
	}

	/**
	 * Created with the default constructor, so it runs on the thread that built this view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_OK: {

				try {
					String rst = msg.obj.toString();
					Log.d(TAG, "update user info callback : " + rst);
					JSONObject userJson = new JSONObject(rst);
					BPUserInfo user = BPUserInfo.getInstance();

					int ret = userJson.getInt("result");

					// A result above 0 means success, -30 shows its own error string, and any
					// other value shows the generic failure toast. A reply that cannot be parsed
					// only prints a stack trace, with no toast.
					if (ret > 0) {
						BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_user_info_fix_successed"));

						// Only the keys that were actually sent are committed, using the current
						// field values.
						if (mParams.containsKey("nickname")) {
							user.setNickName(nickname);
						}
						if (mParams.containsKey("signature")) {
							user.setSignature(signature);
						}
						if (mParams.containsKey("birthday")) {
							user.setBirthday(birthday);
						}
						if (mParams.containsKey("province")) {
							user.setProvince(province);
						}
						if (mParams.containsKey("city")) {
							user.setCity(city);
						}
						if (mParams.containsKey("sex")) {
							user.setSex(sex);
						}

						/** 刷新头像 */
						String image = userJson.getString("image");
						if (!image.equals(user.getUserPicUrl())) {
							user.setUserPicUrl(image);
						}
						// The account manager view may not exist; it is refreshed only when
						// BPViewHelper returns it.
						BPAccManagerView view = (BPAccManagerView) BPViewHelper.getView(BPViewHelper.view_acc_manager);
						if (view != null) {
							view.initHeadImage();
							view.initNIckName();
						}

						hideKeyBorad();
						BPViewHelper.showPrevious(mContext);

					} else if (ret == -30) {
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_ontent_sensitive_error"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_user_info_fix_failed"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Path of the locally saved, scaled head picture; "" means no new picture. dealPhoto sets it
	 * and updataUserInfo reads it.
	 */
	String picName = "";
	String path;

	/**
	 * Resolves the content Uri from an album pick to a file path through the MediaStore DATA
	 * column. It returns without change if the query gives no cursor, and leaves path as it was if
	 * the column is absent.
	 */
	public void getPictureSelect(Intent data) {

		Uri originalUri = data.getData(); // 获得图片的uri
		ContentResolver resolver = mContext.getContentResolver();
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(originalUri, column, null, null, null);
		if (cursor == null) {
			return;
		}

		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (columnIndex != -1) { // 如果获得了指定列
			// Only the first row is read.
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
		}
		cursor.close();

	}

	/**
	 * Shows the bitmap at full size, then saves a copy scaled to exactly 640x640 without keeping
	 * the aspect ratio, so a 1280x960 photo is stored stretched to 640x640. Any previously saved
	 * file is deleted first, so only the latest one is kept.
	 */
	public void dealPhoto(Bitmap photo) {
		mHeadImageView.setImageBitmap(photo);
		Bitmap nbmp = Bitmap.createScaledBitmap(photo, 640, 640, true);
		if (!"".equals(picName)) {
			File file = new File(picName);
			if (file.exists()) {
				file.delete();
			}
		}

		picName = BPCommonUtil.saveToLocal(nbmp);
	}

	private void hideKeyBorad() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so the call works only while the view is attached; it is
		// run before leaving the screen.
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
}
