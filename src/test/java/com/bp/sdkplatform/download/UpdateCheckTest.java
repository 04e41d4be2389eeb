/*
 * Covers the version check from bpCheckUpdate, from BPSDKInit, and from BPAppUpdataAsyncTask run
 * directly. The server's record for game 502 on channel 10002 is set to offer an optional or
 * forced update. Each test then reads the dialog, presses its buttons, and checks what the
 * listener heard and which requests reached the server. As these tests read it, the listener hears
 * 0 when no download follows and 1 when the player accepts one.
 */
package com.bp.sdkplatform.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Game;
import com.bp.standin.server.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check: BPMiniSDKEntry.bpCheckUpdate and BPPlatformEntry.BPSDKInit's. */
public class UpdateCheckTest extends PlatformTestBase {

	/**
	 * Every return code the listener gets, in order; compared as a string such as [0] or [0, 0].
	 */
	private final List<Integer> heard = new ArrayList<Integer>();
	private final BPInitDidFinishListener listener = new BPInitDidFinishListener() {
		@Override
		public void callback(int returnCode) {
			heard.add(returnCode);
		}
	};
	private Activity game;
	private Game g;

	@Before
	public void openGame() {
		// The ids the check sends; game_id is asserted below.
		BPUserInfo.getInstance().setGameId("502");
		BPUserInfo.getInstance().setChannelId("10002");
		g = server.games().find("502", "10002");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void forgetDownload() throws Exception {
		DownloadTest.forgetDownloadMain();
	}

	@Test
	public void miniCheckWithoutUpdateTellsTheListener() {
		BPMiniSDKEntry.getInstance().bpCheckUpdate(game, listener);
		waitFor("the listener", () -> !heard.isEmpty());

		// No update: the listener hears 0 and no dialog is shown.
		assertEquals("[0]", heard.toString());
		// bpCheckUpdate sends the installed version and game id; its host differs from the one
		// BPSDKInit uses, as asserted further down.
		Request check = server.requests("checkGameVersion").get(0);
		assertEquals("sdk.example", check.host());
		assertEquals("1.0", check.param("version"));
		assertEquals("502", check.param("game_id"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void miniForcedUpdateConfirmedDownloadsAndInstallsTheApk() {
		server.games().setUpdate(g, "2.1", true);
		BPMiniSDKEntry.getInstance().bpCheckUpdate(game, listener);
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("bp_app_version_check_have_enforce"), shadowOf(ask).getMessage().toString());
		// A forced update hides the decline button.
		assertNotEquals(View.VISIBLE, ask.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Accepting reports 1, and then the 2.1 APK is downloaded and the install screen opens.
		assertEquals("[1]", heard.toString());
		Intent install = DownloadTest.waitForInstall(app);
		assertTrue(install.getDataString(), install.getDataString().endsWith("/502_2.1.apk"));
	}

	@Test
	public void sdkInitOffersAnOptionalUpdateThatCanBeDeclined() {
		server.games().setUpdate(g, "2.2", false);
		BPPlatformEntry.getInstance().BPSDKInit(game);
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("bp_app_version_check_have_normal"), shadowOf(ask).getMessage().toString());
		// BPSDKInit's check goes to its own update host.
		assertEquals("sdk.update.example", server.requests("checkGameVersion").get(0).host());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(ask.isShowing());
		// Declining closes the dialog and no APK request is made.
		assertTrue(server.requests("502_2.2.apk").isEmpty());
	}

	@Test
	public void failReplyShowsNoDialog() {
		// a version the server can't compare: it answers "fail"
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "";
		BPMiniSDKEntry.getInstance().bpCheckUpdate(game, listener);
		waitFor("the check", () -> !server.requests("checkGameVersion").isEmpty());
		// A progress dialog is up while the check runs; once it closes, the reply has been
		// handled.
		Dialog checking = ShadowDialog.getLatestDialog();
		waitFor("the checking dialog to close", () -> !checking.isShowing());

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A fail reply counts as no update, so the listener hears 0.
		assertEquals("[0]", heard.toString());
	}

	@Test
	public void checksThatCannotReachTheServerStillTellTheListener() {
		serverDown();
		BPMiniSDKEntry.getInstance().bpCheckUpdate(game, listener);
		// Runs the task directly as well, so both paths meet the unreachable server in one test.
		new BPAppUpdataAsyncTask(game, listener).execute();
		// Each path reports once; the order does not matter, since both report 0.
		waitFor("both checks", () -> heard.size() == 2);

		assertEquals("[0, 0]", heard.toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateConfirmedTellsTheListenerOfTheDownload() {
		server.games().setUpdate(g, "2.3", false);
		new BPAppUpdataAsyncTask(game, listener).execute();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Accepting an optional update also reports 1.
		assertEquals("[1]", heard.toString());
		DownloadTest.waitForInstall(app);
	}

	@Test
	public void sdkInitOfflineSaysSoAndChecksNothing() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the SDK treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		BPPlatformEntry.getInstance().BPSDKInit(game);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(text("bp_public_net_unuse"), ShadowToast.getTextOfLatestToast());
		// The toast is shown, and no version check is sent.
		assertTrue(server.requests("checkGameVersion").isEmpty());
	}

	private String text(String name) {
		return app.getString(MResource.findString(app, name));
	}
}
