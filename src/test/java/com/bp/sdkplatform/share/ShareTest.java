/*
 * Logs in a fresh account before each test and checks the screenshot and feed-share entry points
 * of both BPPlatformEntry and BPMiniSDKEntry against the posts the server's social store records.
 * Background sharing posts at once. Passing false instead starts the share screen
 * (BPPlatformActivity id 25), which the test builds from the queued intent and drives by clicking
 * views found by resource name. Pictures for that screen are written as new PNGs to external
 * storage, so none of them comes from a screenshot in BPShareUtil's cache.
 */
package com.bp.sdkplatform.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Account;
import com.bp.standin.server.Social;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Screenshot and sharing to the platform's feed. */
public class ShareTest extends PlatformTestBase {

	private Activity activity;
	private Account account;

	@Before
	public void logIn() {
		activity = Robolectric.setupActivity(Activity.class);
		// Kept so the tests can compare the poster's uid with this account's.
		account = server.accounts().add("sharer", "secret1");
		BPLoginUtil.loginByUser("sharer", "secret1", activity);
		waitFor("login", () -> BPUserInfo.getInstance().isLogin());
	}

	@After
	public void logOut() {
		// Clears the login flag on the shared user singleton so the next test's login starts from
		// scratch.
		BPUserInfo.getInstance().setIsLogin(false);
	}

	@Test
	public void screenshotIsSavedAsPngAndCached() {
		String path = BPPlatformEntry.getInstance().BPGetScreenShot(activity);
		assertTrue(path, path.endsWith(".png") && new File(path).length() > 0);
		// Every screenshot path is entered in BPShareUtil's cache with the value "cached".
		assertEquals("cached", BPShareUtil.cacheResults.get(path));
		assertTrue(new File(BPMiniSDKEntry.getInstance().BPGetScreenShot(activity)).exists());
	}

	@Test
	public void backgroundSharePostsTextAndPicture() {
		String shot = BPPlatformEntry.getInstance().BPGetScreenShot(activity);
		// the path is forced to .png
		BPPlatformEntry.getInstance().BPShareToAPPInBackground(activity, true, "gg", shot.replace(".png", ".jpg"));
		// Even with a .jpg path passed in, the post carries exactly one picture, because the path
		// is turned back into the .png that exists.
		waitFor("the post", () -> !server.social().posts().isEmpty());
		Social.Post post = server.social().posts().get(0);
		assertEquals(account.uid, post.uid);
		assertEquals("gg", post.content);
		assertEquals(1, post.pictures.size());
		// A null path gives a text-only post with an empty picture list.
		BPMiniSDKEntry.getInstance().BPShareToAPPInBackground(activity, true, "text only", null);
		waitFor("the second post", () -> server.social().posts().size() == 2);
		assertTrue(server.social().posts().get(1).pictures.isEmpty());
	}

	/** A PNG of the given width that no screenshot cached. */
	private String picture(int width) throws Exception {
		// The width is part of the file name so pictures of different widths do not overwrite each
		// other, and the height is fixed at 40.
		File file = new File(Environment.getExternalStorageDirectory(), "shot" + width + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Opens the share screen the way BPShareToAPPInBackground(.., false, ..) asks for it. */
	private Activity openShareScreen(String path) {
		BPPlatformEntry.getInstance().BPShareToAPPInBackground(activity, false, null, path);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Sharing with false opens BPPlatformActivity on screen id 25 instead of posting.
		assertEquals(25, intent.getIntExtra("id", -1));
		Activity screen = Robolectric.buildActivity(BPPlatformActivity.class, intent).setup().get();
		// Runs the work the screen posted during setup, such as loading the picture, before the
		// test looks at its views.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static int id(Activity a, String name) {
		return MResource.findViewId(a, name);
	}

	private static boolean showsPicture(ImageView view, int width) {
		Drawable d = view.getDrawable();
		// The picture is recognised by its bitmap width, which is why each test picks a
		// distinctive width.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	@Test
	public void shareScreenShowsThePictureAndSubmitsIt() throws Exception {
		Activity screen = openShareScreen(picture(60));
		ImageView image = screen.findViewById(id(screen, "bp_share_image"));
		waitFor("the picture", () -> showsPicture(image, 60));
		image.performClick(); // enlarged
		// Clicking the thumbnail opens a popup window, and the enlarged image is looked up inside
		// its content view.
		ImageView big = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id(screen, "bp_big_image"));
		waitFor("the big picture", () -> showsPicture(big, 60));

		((EditText) screen.findViewById(id(screen, "bp_share_edit"))).setText("look at this");
		// The right title button submits the text and picture, and success is reported only by the
		// bp_share_success toast.
		screen.findViewById(id(screen, "iv_right_btn")).performClick();
		String success = screen.getString(MResource.findString(screen, "bp_share_success"));
		waitFor("the success toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
		Social.Post post = server.social().posts().get(0);
		assertEquals("look at this", post.content);
		assertEquals(1, post.pictures.size());

		// The left title button closes the share screen.
		screen.findViewById(id(screen, "iv_left_btn")).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareThePlatformRefusesShowsTheFailure() {
		// no text, and the picture file is not there: the platform has nothing to post
		Activity screen = openShareScreen(new File(Environment.getExternalStorageDirectory(), "gone.png").getPath());
		screen.findViewById(id(screen, "iv_right_btn")).performClick();
		String fail = screen.getString(MResource.findString(screen, "bp_share_fail"));
		waitFor("the failure toast", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one postedDynamic request reaches the server and no post is stored. The failure
		// toast therefore comes from the server's refusal, not from a request that was never sent.
		assertEquals(1, server.requests("postedDynamic").size());
		assertTrue(server.social().posts().isEmpty());
	}
}
