/*
 * Exercises the APK download started by BPDownloadMain and by a web page's file link, against the
 * server's file store. Each test sets an update version so the server serves a named APK, starts
 * the download, and waits for the install intent the SDK starts when the file is complete.
 * runService takes each recorded service start and runs it through DownloadService, which drives
 * pausing and resuming. BPDownloadMain's static instance is cleared after each test.
 * UpdateCheckTest reuses waitForInstall and forgetDownloadMain.
 */
package com.bp.sdkplatform.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.download.core.DownloadService;
import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPNetView;
import com.bp.standin.server.Files;
import com.bp.standin.server.Game;
import com.bp.standin.server.Request;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BPDownloadMain's APK download (notification, install, errors, resuming) and BPDownload's file links. */
public class DownloadTest extends PlatformTestBase {

	private Activity game;
	private Game g;

	@Before
	public void openGame() {
		BPUserInfo.getInstance().setGameName("游戏503");
		// The server's record for game 503 on channel 10002; the files asserted below are named
		// 503_<version>.apk.
		g = server.games().find("503", "10002");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void forgetDownload() throws Exception {
		forgetDownloadMain();
	}

	@Test
	public void downloadNotifiesThenInstallsAndADownloadedApkOnlyAsksToInstall() throws Exception {
		String url = apk("3.1");
		BPDownloadMain.getInstance(game, url).startDownload();
		// The progress dialog is up before any bytes arrive.
		Dialog downloading = ShadowDialog.getLatestDialog();
		assertEquals(text("down_update_on_doing"), tv(downloading));

		Intent install = waitForInstall(app);
		File apk = new File(DownloadUtils.FILE_ROOT, "503_3.1.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must match the server's bytes exactly.
		assertArrayEquals(server.files().get("apk/503_3.1.apk"), java.nio.file.Files.readAllBytes(apk.toPath()));
		// On completion the dialog closes and the SDK's notification reports the finish.
		assertFalse(downloading.isShowing());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(12345233);
		assertEquals(text("down_update_finished"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// again: the APK is there, so only the install dialog shows
		AlertDialog installAsk = ShadowAlertDialog.getLatestAlertDialog();
		// Requests for the file so far. The second start adds exactly one more, the size check,
		// and finds the local file complete, so nothing is downloaded again.
		int gets = server.requests("503_3.1.apk").size();
		BPDownloadMain.getInstance(game, url).startDownload();
		// The latest alert dialog was captured before this start, so only a new one ends the wait.
		waitFor("the install dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != installAsk);
		assertEquals(text("down_tip_msg"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(gets + 1, server.requests("503_3.1.apk").size());
	}

	@Test
	public void badUrlShowsTheErrorAndPausesTheTask() {
		// A path the server holds no file for, so it answers 404.
		String url = Files.HOST + "apk/503_missing.apk";
		BPDownloadMain.getInstance(game, url).startDownload();

		// The toast shows the HTTP status line as its text.
		waitFor("the error", () -> "HTTP 404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
		// After the error BPDownloadMain asks the service to pause this url: type 3 on action
		// com.bp.IDownloadService.
		Intent pause = shadowOf(app).getNextStartedService();
		assertEquals("com.bp.IDownloadService", pause.getAction());
		assertEquals(3, pause.getIntExtra("type", -1));
		assertEquals(url, pause.getStringExtra("url"));
	}

	@Test
	public void brokenOffDownloadResumesWhenTheNetworkReturns() throws Exception {
		String url = apk("3.2");
		// The server stops the transfer after 100 bytes, so the first try ends in a network error
		// with 100 bytes on disk.
		server.files().breakOff("apk/503_3.2.apk", 100);
		BPDownloadMain.getInstance(game, url).startDownload();
		Dialog downloading = ShadowDialog.getLatestDialog();

		waitFor("the network error", () -> text("down_failed_by_net_exception").equals(tv(downloading)));
		// Runs the pause request (type 3) that the error recorded.
		runService(3);
		// The connectivity broadcast makes the SDK request a new start, which is recorded as type
		// 5 and replayed to resume.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runService(5);

		Intent install = waitForInstall(app);
		assertEquals(Uri.fromFile(new File(DownloadUtils.FILE_ROOT, "503_3.2.apk")), install.getData());
		List<Request> gets = server.requests("503_3.2.apk");
		// The resumed request asks from byte 100, where the broken transfer ended.
		assertEquals("bytes=100-", gets.get(gets.size() - 1).header("Range"));
		// The first 100 bytes plus the resumed rest must equal the server's file.
		assertArrayEquals(server.files().get("apk/503_3.2.apk"),
				java.nio.file.Files.readAllBytes(new File(DownloadUtils.FILE_ROOT, "503_3.2.apk").toPath()));
	}

	@Test
	public void fileLinkOfAWebPageDownloadsWithItsNotificationThenInstalls() {
		String url = apk("3.3");
		BPNetView view = new BPNetView(game);
		WebView web = view.findViewById(MResource.findViewId(game, "bp_webview"));

		// Empty user agent and content disposition, content length 0; only the url and the APK
		// mimetype are given.
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);

		Intent install = waitForInstall(app);
		assertEquals(Uri.fromFile(new File(DownloadUtils.FILE_ROOT, "503_3.3.apk")), install.getData());
		// One more second of posted main-looper work runs before the notification is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(19172439);
		// This path's notification uses the custom remote-view layout.
		assertEquals(MResource.findLayout(app, "bp_noti_remote_view"), n.contentView.getLayoutId());
	}

	@Test
	public void sizeCheckThatCannotReachTheServerClosesTheDialogAndSaysSo() {
		String url = apk("3.4");
		// The update is set first, so the URL exists, and then the server is made unreachable, so
		// the size check fails.
		serverDown();
		BPDownloadMain.getInstance(game, url).startDownload();
		Dialog downloading = ShadowDialog.getLatestDialog();

		waitFor("the dialog to close", () -> !downloading.isShowing());
		assertEquals(text("down_failed_by_net_exception"), ShadowToast.getTextOfLatestToast());
	}

	private String apk(String version) {
		// false makes it an optional update; the URL returned is the APK for that version.
		server.games().setUpdate(g, version, false);
		return g.apkUrl();
	}

	private String text(String name) {
		return app.getString(MResource.findString(app, name));
	}

	private String tv(Dialog dialog) {
		// The dialogs checked here hold their message in a view named tv.
		return ((TextView) dialog.findViewById(MResource.findViewId(app, "tv"))).getText().toString();
	}

	/** Runs the download service with the intent BPDownloadMain started it with (Robolectric only records it). */
	private void runService(int type) {
		// Takes the next recorded service start, checks its type, and runs onStartCommand with
		// flags 0 and startId 1.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type, intent.getIntExtra("type", -1));
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/** Waits for the install screen the SDK opens for a downloaded APK. */
	static Intent waitForInstall(Application app) {
		// An array, so the lambda can set it.
		Intent[] install = new Intent[1];
		waitFor("the install", () -> {
			Intent next;
			// Each poll drains every recorded activity start and keeps the latest ACTION_VIEW
			// start with data; the other starts are dropped.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getData() != null) {
					install[0] = next;
				}
			}
			return install[0] != null;
		});
		return install[0];
	}

	/** BPDownloadMain keeps its first URL until a download completes: each test starts without one. */
	static void forgetDownloadMain() throws Exception {
		// The private static field is named instance.
		Field instance = BPDownloadMain.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
