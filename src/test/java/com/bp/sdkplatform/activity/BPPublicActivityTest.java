package com.bp.sdkplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPPopuAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The screens BPPublicActivity hosts by its "tag": 13 preview, 15 web page, 16 FAQ, 17 single picture, 12 dialog. */
public class BPPublicActivityTest extends FeedTestBase {

	private BPPublicActivity open(Context from, Intent intent) {
		assertEquals(BPPublicActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(BPPublicActivity.class, intent).setup().get();
	}

	private Intent tag(int tag) {
		return new Intent(game, BPPublicActivity.class).putExtra("tag", tag);
	}

	private boolean requested(String path) {
		// Scans every recorded request of any action and stops at the first one whose path
		// matches.
		for (Request r : server.requests()) {
			if (r.path().equals(path)) {
				return true;
			}
		}
		return false;
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and up at the same point 50 ms apart reach the view's touch handling, which
		// performClick does not go through.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Idling afterwards runs the main-looper work that falls due within half a second of the
		// tap.
		idleFor(500);
	}

	private static WebView web(BPPublicActivity a, String id) {
		return (WebView) view(a, id);
	}

	@Test
	public void aFeedPhotoOpensTheLargePhotosAtThatPositionAndATapCloses() {
		post(me, "three photos", "small_fa.jpg", "small_fb.jpg", "small_fc.jpg");
		BPDynActivity feed = openFeed();
		GridView grid = row(feed).findViewById(MResource.findViewId(feed, "dynamic_gridview"));
		// Clicks the second of three photos (position 1), so the preview must open at index 1.
		grid.getAdapter().getView(1, null, grid).findViewById(MResource.findViewId(feed, "dyn_imageview")).performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(BPConstant.BP_TAG_IMAGE_PREVIEW, intent.getIntExtra("tag", -1));

		BPPublicActivity preview = open(feed, intent);
		ViewPager pager = (ViewPager) view(preview, "f_pager");
		// The large photo's name drops the small_ prefix: small_fb.jpg is fetched as /dyn/fb.jpg.
		waitFor("the large photo", () -> requested("/dyn/fb.jpg"));
		assertEquals(1, pager.getCurrentItem());
		// There is one indicator per photo, so three.
		assertEquals(3, ((ViewGroup) view(preview, "indicater_layout")).getChildCount());

		// A tap on a page's photo closes the preview.
		tap(pager.getChildAt(0).findViewById(MResource.findViewId(preview, "f_photoview")));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void theActivityPageOpensInTheWebViewAndAFileLinkDownloadsAndInstalls() {
		BPPlatformEntry.getInstance().BPAccessHuoDong(game);
		BPPublicActivity page = open(game, shadowOf(game).getNextStartedActivity());
		assertEquals("星云活动", text(page, "bp_center_title_textview"));
		BPUserInfo user = BPUserInfo.getInstance();
		// The page URL carries the game and channel ids taken from BPUserInfo.
		assertEquals("http://sdk.platform.example/index.php?action=system&operation=sdkActivity&game_id=" + user.getGameId()
				+ "&channel_id=" + user.getChannelId(), shadowOf(web(page, "bp_webview")).getLastLoadedUrl());

		// 3000 bytes are served under the path the link names, and the listener is then called the
		// way the web view would call it for a file link.
		server.files().put("apk/huodong-game.apk", new byte[3000]);
		shadowOf(web(page, "bp_webview")).getDownloadListener()
				.onDownloadStart("http://files.example/apk/huodong-game.apk", "", "", "application/vnd.android.package-archive", 3000);
		// The install intent is started only once the download is done, so waiting for it covers
		// the transfer.
		waitFor("the install", () -> shadowOf(page).peekNextStartedActivity() != null);
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("/bpsdk/download/huodong-game.apk"));
		// The file is stored in bpsdk/download under the link's file name with all 3000 bytes.
		assertEquals(3000, new File(install.getData().getPath()).length());
		idleFor(1000);
		NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
		// After a second of idling, a notification with this id must have been posted.
		assertNotNull(shadowOf(nm).getNotification(19172439));
	}

	@Test
	public void theFaqPageLoadsForTheGameWithItsToolBar() {
		BPPublicActivity faq = open(game, tag(16));
		assertEquals("常见问题", text(faq, "bp_center_title_textview"));
		// The loaded URL is read only after 100 ms of main-looper work.
		idleFor(100);
		WebView webView = web(faq, "faq_webview");
		BPUserInfo user = BPUserInfo.getInstance();
		assertEquals("http://files.example/html/faq/index.html?gameId=" + user.getGameId() + "&channelId=" + user.getChannelId()
				+ "&cmsmid=" + user.getClientId(), shadowOf(webView).getLastLoadedUrl());

		view(faq, "bp_forum_tool_refresh").performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		// canGoBack chooses what back does: with history the web view goes back, and without
		// history the back key finishes the activity.
		shadowOf(webView).setCanGoBack(true);
		view(faq, "bp_forum_tool_back").performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).setCanGoBack(false);
		faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(faq.isFinishing());
	}

	@Test
	public void aPictureAboutToBeSentIsConfirmedWithResultTwo() throws Exception {
		// The picture is written under the mounted sdcard folder, so preViewPath is taken as a
		// local path.
		File picture = new File(Environment.getExternalStorageDirectory(), "to_send.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BPPublicActivity preview = open(game, tag(17).putExtra("preViewPath", picture.getPath()));
		// A local preViewPath shows the bar with the send button.
		assertEquals(View.VISIBLE, view(preview, "bottonLayout").getVisibility());

		view(preview, "okToSend").performClick();
		// Result code 2 is what the caller receives for a confirmed send.
		assertEquals(2, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void aLongPressSavesAReceivedPictureToTheGallery() {
		// picName is the thumbnail's URL; th_saved1.jpg leads to a request for /chat/saved1.jpg.
		BPPublicActivity preview = open(game, tag(17).putExtra("picName", "http://files.example/chat/th_saved1.jpg"));
		ImageView image = (ImageView) view(preview, "chat_big_pic");
		// the stand-in's picture is a 16x16 PNG, the placeholder is larger
		waitFor("the picture", () -> requested("/chat/saved1.jpg") && image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);

		// the media stand-in gives the gallery's new entry id 1; its picture is written here
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
		image.performLongClick();
		Dialog save = ShadowDialog.getLatestDialog();
		assertTrue(save.isShowing());
		// The save option closes the dialog, shows a toast and writes the image through the
		// registered gallery stream.
		save.findViewById(MResource.findViewId(preview, "save_to_local_textview")).performClick();
		assertFalse(save.isShowing());
		assertEquals("保存成功", toastText());
		assertTrue(gallery.size() > 0);
	}

	@Test
	public void theDialogShowsItsContentAndGoesAfterItsTime() {
		final boolean[] sure = new boolean[1];
		// The popup action is held statically by BPPublicActivity, so it is cleared at the end of
		// the test.
		BPPublicActivity.setBPPopuAction(new BPPopuAction() {
			public void actionSure() {
				sure[0] = true;
			}

			public void actionCancle() {
			}
		});
		// With time 2000 the dialog closes by itself once that time has passed, without calling
		// actionSure.
		BPPublicActivity a = open(game, tag(12).putExtra("content", "服务器维护中").putExtra("time", 2000L));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("服务器维护中", ((android.widget.TextView) dialog.findViewById(MResource.findViewId(a, "content_textview"))).getText().toString());
		idleFor(2000);
		assertFalse(dialog.isShowing());
		assertFalse(sure[0]);

		// Without a time the dialog waits for a button; right_textview calls actionSure and
		// dismisses the dialog.
		open(game, tag(12).putExtra("content", "确认?"));
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(MResource.findViewId(a, "right_textview")).performClick();
		assertTrue(sure[0]);
		assertFalse(second.isShowing());
		BPPublicActivity.setBPPopuAction(null);
	}
}
