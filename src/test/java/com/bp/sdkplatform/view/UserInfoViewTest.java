package com.bp.sdkplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.wheelview.WheelView;
import com.bp.standin.server.Account;
import com.bp.standin.server.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** Editing the profile (id 2) from the account centre. */
public class UserInfoViewTest extends ScreenTestBase {

	/**
	 * Re-read on each use: every picker tap opens a new popup window, and only the latest one is
	 * returned.
	 */
	private View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	@Test
	public void editProfileSavesTheChangedFields() {
		login();
		View v = openFromCentre("layout_my_info", BPViewHelper.view_user_info);
		type(v, id("et_nickname"), "新的昵称");
		type(v, id("et_signature"), "今天也要加油");

		v.findViewById(id("layout_age")).performClick();
		// The year wheel starts 80 years before the current year, so item 1995 - startYear is 1995
		// in any year; items are zero-based, so month 4 and day 9 pick the fifth month and tenth
		// day asserted below.
		int startYear = Calendar.getInstance().get(Calendar.YEAR) - 80;
		((WheelView) popup().findViewById(id("year"))).setCurrentItem(1995 - startYear);
		((WheelView) popup().findViewById(id("month"))).setCurrentItem(4);
		((WheelView) popup().findViewById(id("day"))).setCurrentItem(9);
		popup().findViewById(id("btn_datetime_sure")).performClick();
		// The chosen day lies in that sign's range, which the age label appends after a slash.
		assertTrue(text(v, id("tv_age")).endsWith("/金牛座"));

		v.findViewById(id("layout_region")).performClick();
		String[] provinces = app.getResources().getStringArray(MResource.findArray(app, "province"));
		// Entry 2 of the city array lists the cities of province 2, separated by commas, so city
		// item 1 is the second one.
		String[] cities = app.getResources().getStringArray(MResource.findArray(app, "city"))[2].split(",");
		((WheelView) popup().findViewById(id("province"))).setCurrentItem(2);
		((WheelView) popup().findViewById(id("city"))).setCurrentItem(1);
		popup().findViewById(id("btn_datetime_sure")).performClick();
		assertEquals(provinces[2] + " " + cities[1], text(v, id("et_region")));

		// Accounts start with sex "0"; one tap is expected to make it "1".
		v.findViewById(id("sex_btn")).performClick();
		v.findViewById(id("iv_right_btn")).performClick();
		// The save is asynchronous; reaching screen 3 is how the test knows it succeeded.
		waitFor("the save", () -> BPViewHelper.currentId == 3);

		assertEquals(string("bp_user_info_fix_successed"), toast());
		assertEquals("新的昵称", account.nickname);
		assertEquals("今天也要加油", account.signature);
		assertEquals("1995-05-10", account.birthday);
		assertEquals(provinces[2], account.province);
		assertEquals(cities[1], account.city);
		assertEquals("1", account.sex);
		BPUserInfo user = BPUserInfo.getInstance();
		assertEquals("1995-05-10", user.getBirthday());
		assertEquals("1", user.getSex());
		assertEquals("新的昵称", text(BPViewHelper.getView(BPViewHelper.view_acc_manager), id("tv_nickname")));
	}

	@Test
	public void theProfileCountsTheAgeFromTheWholeBirthday() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -20);
		// One day short of 20 years, so an age taken from the year alone would show 20 while the
		// full date gives 19.
		day.add(Calendar.DAY_OF_MONTH, 1); // twenty years old tomorrow
		Account a = server.accounts().add("player01", "secret01");
		a.birthday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		login(a);
		View v = openFromCentre("layout_my_info", BPViewHelper.view_user_info);
		assertTrue(text(v, id("tv_age")).startsWith("19" + string("bp_user_info_age")));
	}

	/**
	 * Set by chooseHeadPhoto and read by cropAndSave, so cropAndSave needs chooseHeadPhoto first.
	 */
	private BPPlatformActivity activity;

	/** Logs in, opens the profile, taps the head picture and that choice (0 gallery, 1 camera): the intent it starts. */
	private Intent chooseHeadPhoto(int choice) {
		login();
		View v = openFromCentre("layout_my_info", BPViewHelper.view_user_info);
		activity = (BPPlatformActivity) v.getContext();
		v.findViewById(id("bp_ui_user_info_head_imageview")).performClick();
		ListView list = ((PopupWindowView) v.findViewById(id("bp_bottom_pop_win"))).getListview();
		list.performItemClick(list, choice, choice);
		// Robolectric removes the returned request, so cropAndSave's next read sees the crop, not
		// this pick.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Answers started, checks that the crop it leads to is of that picture, answers the crop with a 320x320 photo and saves. */
	private void cropAndSave(Intent started, Intent answer, String cropped) {
		// receiveResult matches the started intent to its request code and calls the activity's
		// onActivityResult.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The crop must be of the picked Uri for the gallery, or of the temp file's Uri for the
		// camera.
		assertEquals(cropped, crop.getData().toString());
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		BPViewHelper.getView(BPViewHelper.view_user_info).findViewById(id("iv_right_btn")).performClick();
		waitFor("the save", () -> BPViewHelper.currentId == 3);
	}

	@Test
	public void editProfileUploadsTheHeadPhotoFromTheGallery() {
		Intent pick = chooseHeadPhoto(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		cropAndSave(pick, new Intent().setData(picture), picture.toString());
		// The first setUserInfo request is the upload; it must reach that host with the photo as
		// an image/jpg part.
		Request upload = server.requests("setUserInfo").get(0);
		assertEquals("sdk.example", upload.host());
		assertEquals("image/jpg", upload.files().get("image").type);
		assertTrue(account.image.startsWith("http://files.example/head/h" + account.uid + "_"));
		assertEquals(account.image, BPUserInfo.getInstance().getUserPicUrl());
	}

	@Test
	public void editProfileUploadsTheHeadPhotoFromTheCamera() throws Exception {
		Intent capture = chooseHeadPhoto(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera answer has no data (null below), so the photo is taken from this file,
		// written as a real JPEG before the result arrives.
		File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		try (FileOutputStream out = new FileOutputStream(temp)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		cropAndSave(capture, null, Uri.fromFile(temp).toString());
		assertEquals("image/jpg", server.requests("setUserInfo").get(0).files().get("image").type);
		assertEquals(account.image, BPUserInfo.getInstance().getUserPicUrl());
	}

	@Test
	public void editProfileRefusesASensitiveNickname() {
		login();
		View v = openFromCentre("layout_my_info", BPViewHelper.view_user_info);
		// The server's sensitive-word check refuses this nickname, so setUserInfo answers -30 and
		// the screen shows that toast.
		type(v, id("et_nickname"), "fuck123");
		v.findViewById(id("iv_right_btn")).performClick();
		waitFor("the answer", () -> string("bp_public_ontent_sensitive_error").equals(toast()));
		// Nothing changed on the server or in BPUserInfo, and the profile (2) is still shown.
		assertEquals("player01", account.nickname);
		assertEquals("player01", BPUserInfo.getInstance().getNickName());
		assertEquals(2, BPViewHelper.currentId);
	}
}
