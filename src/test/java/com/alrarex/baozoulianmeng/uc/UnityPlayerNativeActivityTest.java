/*
 * Each test starts UnityPlayerNativeActivity under Robolectric and calls its game-facing methods
 * directly. It then checks three things: the messages delivered to Unity since the test began, the
 * requests the server recorded, and the state of the UCGameSDK object. The message list keeps
 * everything across tests, so @Before records its current size and received returns only what came
 * after. @Before also hides the UC float button, so a wait on isFloatButtonShown sees only this
 * test's login. startLoggedIn adds a platform login through BPMiniSDKinitAccount and waits for the
 * OnLogin message before the test goes on.
 */
package com.alrarex.baozoulianmeng.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.uc.gamesdk.UCGameSDK;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPTongJi;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.standin.server.Request;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game app's start and the calls the Unity game makes on its activity. */
@Config(shadows = ShadowNativeActivity.class)
public class UnityPlayerNativeActivityTest extends PlatformTestBase {

	private final UCGameSDK uc = UCGameSDK.defaultSDK();
	/** Messages the game had received before this test (the stand-in keeps them all). */
	private int before;

	@Before
	public void countMessages() {
		before = UnityPlayer.getSentMessages().size();
		// Hides any float button left over from before, so waiting for isFloatButtonShown observes
		// this test's UC login.
		uc.destoryFloatButton(null);
	}

	private List<String> received() {
		List<String> all = UnityPlayer.getSentMessages();
		// A view of the list from this test's first message on; each entry reads "object method
		// message".
		return all.subList(before, all.size());
	}

	private UnityPlayerNativeActivity start() {
		return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
	}

	private UnityPlayerNativeActivity startLoggedIn(String thirdUid) {
		UnityPlayerNativeActivity game = start();
		game.BPMiniSDKinitAccount(thirdUid);
		// The wait ends on the exact message that a successful platform login sends.
		waitFor("OnLogin", () -> received().contains("PlatformSDK OnLogin LOGIN_SUCCESSED"));
		return game;
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startWithANetworkInitialisesTheSdksAndStartsTheActionService() {
		start();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BPActionService.class.getName(), service.getComponent().getClassName());
		// The channel and the game version are set during the start.
		assertEquals("10002", BPUserInfo.getInstance().getChannelId());
		assertEquals("1.0", BPUserInfo.getInstance().getGameVersion());
		// The device report goes out asynchronously, so the test waits for it instead of asserting
		// at once.
		waitFor("openBigCommit's device report", () -> !server.requests("getInfo").isEmpty());
		Request device = server.requests("getInfo").get(0);
		assertEquals("10002", device.param("channelId"));
		assertEquals(BPUserInfo.getInstance().getMacAddress(), device.param("macAddress"));
		// Shows the game parameters that the start handed to UC.
		assertEquals("cpId=0 gameId=549888 serverId=0", uc.getGameParamInfo().toString());
	}

	@Test
	public void startWithoutANetworkOffersTheSettingsOrExitAndInitialisesOnTheReturnOnline() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the start stops at a dialog; the online info is kept so it can be
		// restored later.
		shadowOf(cm).setActiveNetworkInfo(null);
		UnityPlayerNativeActivity game = start();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Nothing has been initialised yet, so no service was started.
		assertNull(shadowOf(app).getNextStartedService());
		// The positive button opens the system settings for a result.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Returning from settings with a network present, even with RESULT_CANCELED, runs the
		// postponed initialisation, which starts the service.
		shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(BPActionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void sendSessinIdLogsInFirstThenSendsTheUcSid() {
		UnityPlayerNativeActivity game = start();

		// With no UC sid yet, this call starts the UC login and sends the game nothing. The float
		// button shows once that login completes.
		game.SendSessinId();
		waitFor("the UC login and its float button", uc::isFloatButtonShown);
		assertTrue(received().isEmpty());
		game.SendSessinId();
		// The second call finds the sid and sends it as the message body.
		assertEquals("[PlatformSDK SendSessinId " + uc.getSid() + "]", received().toString());
	}

	@Test
	public void loginOutDropsTheSidAndUcLogsInAgain() {
		UnityPlayerNativeActivity game = start();
		game.Login();
		waitFor("the UC login", uc::isFloatButtonShown);
		String first = uc.getSid();

		// LoginOut clears the sid at once, so the next SendSessinId sends nothing; UC then logs in
		// again with a different sid.
		game.LoginOut();
		game.SendSessinId();
		assertTrue(received().isEmpty());
		waitFor("UC's new login after its logout notice",
				() -> uc.isFloatButtonShown() && !uc.getSid().isEmpty() && !uc.getSid().equals(first));
		game.SendSessinId();
		assertEquals("[PlatformSDK SendSessinId " + uc.getSid() + "]", received().toString());
	}

	@Test
	public void initAccountLogsInOnThePlatformAndTellsTheGame() {
		UnityPlayerNativeActivity game = startLoggedIn("uc-player-3");

		// The UC-side uid reaches the server as thirdUid.
		assertEquals("uc-player-3", server.requests("thirdLogin").get(0).param("thirdUid"));
		// The first account in the server's list is the one this login used.
		assertEquals(server.accounts().all().get(0).uid, game.GetUUID());
		// After the login, offline chats and sensitive words are fetched and play records begin.
		assertFalse(server.requests("getSDKOffLineChats").isEmpty());
		assertFalse(server.requests("sensitiveWords").isEmpty());
		assertTrue(BPTongJi.hasRecords());
	}

	@Test
	public void aRefusedLoginSendsTheGameNothing() {
		UnityPlayerNativeActivity game = start();
		// Freezing the device's MAC makes the server refuse the coming thirdLogin.
		server.accounts().freezeDevice(BPUserInfo.getInstance().getMacAddress());

		game.BPMiniSDKinitAccount("uc-player-4");
		waitFor("the thirdLogin", () -> !server.requests("thirdLogin").isEmpty());
		// A further second gives any late OnLogin time to arrive before the test checks that none
		// came.
		long end = System.currentTimeMillis() + 1000;
		waitFor("a second for the refusal", () -> System.currentTimeMillis() > end);
		assertTrue(received().isEmpty());
	}

	@Test
	public void rolesAreReportedAndUpdateRolesTimeGoesBackWithRoleLogout() throws Exception {
		UnityPlayerNativeActivity game = startLoggedIn("uc-player-5");

		// CreatePlayer(server 3, id r5, name Hero, version 1.0) sends addRole with level 1 and
		// career 2 filled in, plus the logged-in uid.
		game.CreatePlayer(3, "r5", "Hero", "1.0");
		waitFor("addRole", () -> !server.requests("addRole").isEmpty());
		Request add = server.requests("addRole").get(0);
		assertEquals("3 Hero 1 2 " + game.GetUUID(), add.param("server_id") + " " + add.param("name") + " "
				+ add.param("role_level") + " " + add.param("career") + " " + add.param("uid"));

		// The eighth argument, 7, is the role level; it is sent in updateRole and given to UC. The
		// login time is saved in prefs under the role id r5.
		game.PlayerLogin(3, "Server 3", "r5", "Hero", "0", "1", "10", 7, 100, "5", "6", "1.0");
		waitFor("updateRole's time kept for the role", () -> !PrefUtil.getPref("r5", "").isEmpty());
		assertEquals("7", server.requests("updateRole").get(0).param("role_level"));
		// UC receives the role under loginGameRole, with zoneId and zoneName taken from the server
		// arguments.
		JSONObject role = uc.getExtendData("loginGameRole");
		assertEquals("r5 Hero 7 3 Server 3", role.getString("roleId") + " " + role.getString("roleName") + " "
				+ role.getInt("roleLevel") + " " + role.getInt("zoneId") + " " + role.getString("zoneName"));

		game.PlayerLoginOut(3, "r5", "Hero", "0", "1", "12", 8, 90, "5", "6", "1.0");
		waitFor("roleLogout", () -> !server.requests("roleLogout").isEmpty());
		// roleLogout sends back the login time that was saved for r5 at PlayerLogin.
		assertEquals(PrefUtil.getPref("r5", ""), server.requests("roleLogout").get(0).param("login_time"));
	}

	@Test
	public void backPressedReportsThePlayTimeAndContinueKeepsTheGameRunning() {
		UnityPlayerNativeActivity game = startLoggedIn("uc-player-6");
		String enterTime = BPTongJi.getEnterTime();

		// Back reports the play time: pressHome carries the enter time from the login and the uid.
		// It also opens an exit dialog.
		game.BackPressed();
		idle();
		waitFor("pressHome", () -> !server.requests("pressHome").isEmpty());
		Request home = server.requests("pressHome").get(0);
		assertEquals(enterTime + " " + game.GetUUID(), home.param("inTime") + " " + home.param("uid"));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button continues the game: the dialog closes, the activity keeps running
		// and no message beyond the login reaches the game.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(game.isFinishing());
		assertEquals("[PlatformSDK OnLogin LOGIN_SUCCESSED]", received().toString());
	}

	/** Thrown instead of ending the test's JVM. */
	static class ExitCalled extends SecurityException {
		/**
		 * The status that was passed to System.exit, which the test checks.
		 */
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	@Test
	public void exitTellsTheGameAndEndsTheProcess() {
		UnityPlayerNativeActivity game = start();
		game.BackPressed();
		idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();

		SecurityManager old = System.getSecurityManager();
		// Every permission check passes, so the test runs as before. Only checkExit throws, which
		// turns System.exit into an ExitCalled the test can catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops the exit before the JVM ends.
				throw new ExitCalled(status);
			}
		});
		try {
			// The positive button confirms the exit. The exit runs on the looper, which is why
			// idle sits inside the try.
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			fail("the process did not end");
		} catch (ExitCalled e) {
			assertEquals(0, e.status);
		} finally {
			// The previous manager is restored even when the test fails, so later tests can end
			// normally.
			System.setSecurityManager(old);
		}
		// The Exit message has an empty body, and the float button is hidden on exit.
		assertEquals("[PlatformSDK Exit ]", received().toString());
		assertFalse(uc.isFloatButtonShown());
	}

	@Test
	public void payAsksUcForTheAmountAndTellsTheGameNothing() {
		UnityPlayerNativeActivity game = start();

		// UC's record shows the amount as a float, 600.0, and its serverId reads 0 even though 3
		// was passed.
		game.Pay(600, "order-7", "http://notify.example/pay", "r7", "Hero", 3, "Server 3", "attach-7");
		idle();
		assertEquals("serverId=0 roleId=r7 roleName=Hero notifyUrl=http://notify.example/pay customInfo=attach-7 amount=600.0",
				uc.getPaymentInfo().toString());
		assertTrue(received().isEmpty());
	}

	@Test
	public void lifecycleAndInputGoToThePlayerAndDestroyExitsUcAndQuitsIt() {
		ActivityController<UnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		UnityPlayerNativeActivity game = controller.get();
		final List<String> calls = new ArrayList<String>();
		// The player is swapped after setup, so only the calls made from here on are recorded, in
		// order.
		game.mUnityPlayer = new UnityPlayer(game) {
			@Override public void pause() { calls.add("pause"); }
			@Override public void resume() { calls.add("resume"); }
			@Override public void configurationChanged(Configuration c) { calls.add("configuration"); }
			@Override public void windowFocusChanged(boolean focus) { calls.add("focus " + focus); }
			@Override public void quit() { calls.add("quit"); }
			// Returns false, meaning the event is not consumed.
			@Override public boolean injectEvent(InputEvent e) { calls.add(e.getClass().getSimpleName()); return false; }
		};

		// pause, resume and focus go through the controller, so the activity's lifecycle methods
		// forward them to the player.
		controller.pause().resume().windowFocusChanged(true);
		game.onConfigurationChanged(new Configuration());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Destroying the activity ends with quit on the player.
		controller.destroy();
		idle();

		assertEquals("[pause, resume, focus true, configuration, KeyEvent, MotionEvent, quit]", calls.toString());
		// Afterwards, the latest alert dialog is the exit question.
		assertEquals("确定退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
