/*
 * Checks the web pages BPForumView shows inside BPPlatformActivity. It covers the URL each page
 * loads, built from BPUserInfo's game, channel and client ids, and that the test server answers
 * it. It also covers the forum's tool bar and back button, and downloads started from a page.
 * webView reads the web view of the screen BPViewHelper.currentId names, so it is called only
 * after the page's activity has started. Page bodies are fetched with plain URL streams.
 */
package com.bp.sdkplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.sdk.util.DES;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The forum (id 26), strategy (27) and news (28) pages of BPForumView. */
public class ForumViewTest extends ScreenTestBase {

	private WebView webView() {
		return BPViewHelper.getView(BPViewHelper.currentId).findViewById(id("bp_forum_webview"));
	}

	/**
	 * Reads the whole response as UTF-8, so the Chinese page text can be matched.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sends a down and an up event at one point. The back and next buttons are driven this way
	 * here, while refresh takes performClick.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void forumLogsInWithTheSavedAccountAndHasItsToolBar() throws Exception {
		login();
		final boolean[] exited = { false };
		// The exit callback records that the back button left the platform.
		BPPlatformEntry.getInstance().BPPlatformExit(() -> exited[0] = true);
		BPPlatformEntry.getInstance().BPAccessForum(game);
		BPPlatformActivity forum = started();
		assertEquals(26, BPViewHelper.currentId);
		View v = BPViewHelper.getView(BPViewHelper.view_forum);
		assertEquals(string("bp_title_forum"), text(v, id("bp_center_title_textview")));

		WebView web = webView();
		ShadowWebView shadow = shadowOf(web);
		BPUserInfo user = BPUserInfo.getInstance();
		String url = shadow.getLastLoadedUrl();
		// The forum logs in by URL: the saved account's name and password go DES-encrypted next to
		// the game, channel and client ids.
		assertEquals("http://bbs.sdkportal.example/auto.php?action=login&gameId=" + user.getGameId() + "&channelId="
				+ user.getChannelId() + "&cmsmid=" + user.getClientId() + "&username=" + DES.encryptDES("player01")
				+ "&password=" + DES.encryptDES("secret01"), url);
		assertTrue(fetch(url).contains("欢迎，player01"));

		String thread = "http://bbs.sdkportal.example/thread/1.html";
		// An in-forum link stays in the same WebView: the client loads it itself.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, thread);
		assertEquals(thread, shadow.getLastLoadedUrl());
		// Robolectric's WebView loads nothing: the two pages enter its history as if loaded
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(thread);
		// With two history entries, back and next each call the WebView once, and refresh calls
		// reload once.
		tap(v.findViewById(id("bp_forum_tool_back")));
		assertEquals(1, shadow.getGoBackInvocations());
		tap(v.findViewById(id("bp_forum_tool_next")));
		assertEquals(1, shadow.getGoForwardInvocations());
		v.findViewById(id("bp_forum_tool_refresh")).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		v.findViewById(id("bp_left_btn")).performClick();
		assertTrue(exited[0]);
		assertTrue(forum.isFinishing());
	}

	@Test
	public void strategyAndNewsPagesNameTheGame() throws Exception {
		login();
		BPUserInfo user = BPUserInfo.getInstance();
		// Strategy and news pages get the same query of game, channel and client ids.
		String query = "?gameId=" + user.getGameId() + "&channelId=" + user.getChannelId() + "&cmsmid=" + user.getClientId();

		BPMiniSDKEntry.getInstance().BPAccessStrategy(game);
		started();
		assertEquals(27, BPViewHelper.currentId);
		assertEquals(string("bp_title_strategy"), text(BPViewHelper.getView(BPViewHelper.view_strategy), id("bp_center_title_textview")));
		String strategy = shadowOf(webView()).getLastLoadedUrl();
		assertEquals("http://files.sdkportal.example/html/game/raiders/index.html" + query, strategy);
		assertTrue(fetch(strategy).contains("攻略"));

		// no entry asks for id 28; BPPlatformActivity shows it as BPAccessFornum would send it
		Intent news = new Intent(app, BPPlatformActivity.class).putExtra("id", BPViewHelper.view_trends).putExtra("forum_type", 3);
		// forum_type 3 gives the news page. Setup alone suffices because the URL is loaded while
		// the activity starts.
		Robolectric.buildActivity(BPPlatformActivity.class, news).setup();
		String newsUrl = shadowOf(webView()).getLastLoadedUrl();
		assertEquals("http://files.sdkportal.example/html/game/share/index.html" + query, newsUrl);
		assertTrue(fetch(newsUrl).contains("动态"));
	}

	@Test
	public void fileLinkDownloadsWithItsNotificationAndInstalls() throws Exception {
		login();
		BPPlatformEntry.getInstance().BPAccessForum(game);
		BPPlatformActivity forum = started();
		// A unique name keeps this run's download from matching a file already in FILE_ROOT.
		String name = "game_" + System.nanoTime() + ".apk";
		byte[] apk = new byte[50000];
		server.files().put("apk/" + name, apk);

		// Starts the download as the WebView would, with the APK mime type and length. The wait
		// then lasts until the file has every byte and an install activity has been started.
		shadowOf(webView()).getDownloadListener().onDownloadStart("http://files.example/apk/" + name, "",
				"attachment", "application/vnd.android.package-archive", apk.length);
		File file = new File(DownloadUtils.FILE_ROOT, name);
		waitFor("the download", () -> file.length() == apk.length && shadowOf(forum).peekNextStartedActivity() != null);

		Intent install = shadowOf(forum).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());

		// Two virtual seconds let the notification's last update run. It uses the
		// bp_noti_remote_view layout and shows the finished text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(MResource.findLayout(app, "bp_noti_remote_view"), n.contentView.getLayoutId());
		assertEquals("App已下载完成", text(n.contentView.apply(app, null), id("pregress_textview")));
	}
}
