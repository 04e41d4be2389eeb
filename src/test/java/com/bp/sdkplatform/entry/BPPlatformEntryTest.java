/*
 * Runs BPPlatformEntry's calls for a game against the server. These cover init with a channel,
 * login with an IWY account passed in the launch intent, refusals for frozen accounts and devices,
 * and logins handed in by another app. They also cover logout, role reporting, and the welcome
 * banner. The logins and logouts lists collect the codes the SDK reports, and loginAs sets game
 * for later steps. Account names and passwords enter intents DES-encrypted, and the entry is a
 * singleton, so resetStatics puts its settings back after every test.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.common.BPCommonDialog;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPWelPopwin;
import com.bp.standin.server.Account;
import com.bp.standin.server.Game;
import com.bp.standin.server.Request;
import com.sdk.util.DES;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** BPPlatformEntry's jobs for a game: init, login, third-app login, frozen accounts, logout, roles, welcome banner. */
public class BPPlatformEntryTest extends PlatformTestBase {

	/**
	 * A singleton shared by all tests, hence the reset after each one.
	 */
	private final BPPlatformEntry entry = BPPlatformEntry.getInstance();
	/**
	 * Codes given to finishLogin, in order; here 0 is success and 1 is a refusal.
	 */
	private final List<Integer> logins = new ArrayList<Integer>();
	private final List<Integer> logouts = new ArrayList<Integer>();
	private final BPLoginListener listener = new BPLoginListener() {
		@Override
		public void finishLogin(int code) {
			logins.add(code);
		}
	};

	@After
	public void resetStatics() {
		// Puts back what the tests change: no listeners, an empty IWY account, landscape, no exit
		// callback, no banner, and no Tencent user.
		BPLoginUtil.dismissDiag();
		BPLoginUtil.setLoginListener(null);
		BPUserInfo.getInstance().setIWYAcc("");
		BPUserInfo.getInstance().setIWYPwd("");
		entry.BPSetOnLogoutListener(null);
		entry.BPPlatformExit(null);
		entry.BPSetScreenOrientation(BPPlatformEntry.SCREEN_ORIENTATION_LANDSCAPE);
		BPMiniSDKEntry.getInstance().setWhetherShowWelcomeInfo(false);
		Tencent.setUser(null, null);
	}

	private Activity game(Intent intent) {
		// Built to the resumed state with the given intent, whose extras the SDK reads for account
		// and login data.
		return Robolectric.buildActivity(Activity.class, intent).setup().get();
	}

	/** The game of channel 10086, initialised, its player given as the IWY account in the intent. */
	private Activity initWith(String name, String password) throws Exception {
		Intent intent = new Intent();
		// A null name gives an intent without account extras.
		if (name != null) {
			intent.putExtra("username", DES.encryptDES(name)).putExtra("password", DES.encryptDES(password));
		}
		Activity game = game(intent);
		entry.BPSDKInit(game, "10086");
		// Init counts as done once getConfig's reply has stored changeAccountUrl; an empty value
		// means the reply has not arrived.
		waitFor("getConfig", () -> !PrefUtil.getPref("changeAccountUrl", "").isEmpty());
		return game;
	}

	private Activity game;

	private Account loginAs(String name) throws Exception {
		// Created on the server first, so the login handed in through the intent can succeed.
		Account a = server.accounts().add(name, "secret1");
		game = initWith(name, "secret1");
		entry.BPLogin(game, listener);
		waitFor("login", () -> logins.contains(0));
		return a;
	}

	private String string(String name) {
		return app.getString(MResource.findString(app, name));
	}

	@Test
	public void initReadsTheConfigAndLoginUsesTheAccountHandedIn() throws Exception {
		Game g = server.games().find("", "10086");
		// Edited before init so that getConfig returns them: navBbs -1 closes that entry, and the
		// phone number is stored.
		g.navBbs = -1;
		g.csPhone = "13800138000";
		Account a = loginAs("iwyuser1");

		Request config = server.requests("getConfig").get(0);
		assertEquals("10086", config.param("channelId"));
		assertFalse(PrefUtil.getNavIsOpen(app, "nav_bbs"));
		// nav_bbs is closed by the -1, while nav_me stays open.
		assertTrue(PrefUtil.getNavIsOpen(app, "nav_me"));
		assertEquals(g.changeAccountUrl, PrefUtil.getPref("changeAccountUrl", ""));
		assertEquals(g.name, entry.BPGetUserInfo().getGameName());
		assertEquals("13800138000", PrefUtil.getCsPhone(app));
		// Init also sends one version check and starts BPActionService from the game activity.
		waitFor("the update check", () -> server.requests("checkGameVersion").size() == 1);
		assertEquals(BPActionService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());

		Request login = server.requests("userLogin").get(0);
		// The user name is sent DES-encrypted, together with the channel and the game id from the
		// config.
		assertEquals(DES.encryptDES("iwyuser1"), login.param("username"));
		assertEquals("10086", login.param("channelId"));
		assertEquals(g.gameId, login.param("gameId"));
		assertTrue(entry.BPIsLogined());
		assertEquals(a.uid, entry.BPGetUid());
		assertEquals("iwyuser1", entry.BPGetNickName());
		// The token the SDK holds is one the server issued for this uid.
		assertTrue(server.accounts().validToken(a.uid, entry.BPGetToken()));
		assertEquals("iwyuser1", entry.BPGetUserInfo().getUserName());
	}

	@Test
	public void initOfflineSaysTheNetworkIsUnusable() throws Exception {
		Activity game = game(new Intent());
		// Set after the activity is built, so only the init sees no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		entry.BPSDKInit(game);
		// The toast appears at once; getConfig is still requested, but no version check is sent.
		assertEquals(string("bp_public_net_unuse"), ShadowToast.getTextOfLatestToast());
		waitFor("getConfig", () -> !server.requests("getConfig").isEmpty());
		assertTrue(server.requests("checkGameVersion").isEmpty());
	}

	@Test
	public void anEmptyPasswordHandedInIsRefusedWithItsOwnMessage() throws Exception {
		Activity game = initWith("iwyuser2", "");
		entry.BPLogin(game, listener);
		shadowOf(game.getMainLooper()).idle();
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		// An empty password from the intent is refused locally with a toast, and no userLogin
		// request is made.
		assertTrue(server.requests("userLogin").isEmpty());
	}

	@Test
	public void aFrozenAccountIsOfferedLogoutInItsDialog() throws Exception {
		server.accounts().add("frozen01", "secret1").frozen = true;
		Activity game = initWith("frozen01", "secret1");
		entry.BPSetOnLogoutListener(code -> logouts.add(code));
		entry.BPLogin(game, listener);
		// A refusal reports 1 and leaves the dialog open.
		waitFor("refusal", () -> logins.contains(1));
		BPCommonDialog dialog = (BPCommonDialog) ShadowDialog.getLatestDialog();
		// The right button confirms; pressing it logs out, reports 1 to the logout listener, and
		// sends userLogout.
		TextView confirm = dialog.findViewById(MResource.findViewId(game, "right_textview"));
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		assertEquals(List.of(1), logouts);
		assertFalse(entry.BPIsLogined());
		waitFor("userLogout", () -> !server.requests("userLogout").isEmpty());
	}

	@Test
	public void aFrozenDeviceCanAppeal() throws Exception {
		server.accounts().add("player01", "secret1");
		Activity game = initWith("player01", "secret1");
		// The device is frozen after init, keyed by the MAC address the SDK reports, so only the
		// login is refused.
		server.accounts().freezeDevice(BPUserInfo.getInstance().getMacAddress());
		entry.BPLogin(game, listener);
		waitFor("refusal", () -> logins.contains(1));
		BPCommonDialog dialog = (BPCommonDialog) ShadowDialog.getLatestDialog();
		// The left button appeals by opening BPPublicActivity's web view on the appeal page for
		// this MAC.
		TextView appeal = dialog.findViewById(MResource.findViewId(game, "left_textview"));
		assertEquals("申诉", appeal.getText().toString());
		appeal.performClick();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(BPPublicActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(BPConstant.BP_TAG_WEBVIEW, page.getIntExtra("tag", 0));
		assertEquals("http://files.appeal.example/html/appeal/index.html?mac=" + BPUserInfo.getInstance().getMacAddress(),
				page.getStringExtra("url"));
	}

	@Test
	public void anotherAppHandsInItsQqLogin() throws Exception {
		// loginType 2 sends userName as the QQ key and password as the nickname, in plain text,
		// unlike the type 0 case below.
		Intent intent = new Intent().putExtra("loginInfo", "{\"loginType\":\"2\",\"userName\":\"qqopen77\",\"password\":\"小明\"}");
		Activity game = game(intent);
		// Set directly, since no BPLogin call registers the listener here.
		BPLoginUtil.setLoginListener(listener);
		entry.BPAllowLoginFormThirdApp(game, true);
		waitFor("login", () -> logins.contains(0));
		// The key is sent DES-encrypted, and the server's account for the resulting uid keeps it
		// unencrypted.
		assertEquals(DES.encryptDES("qqopen77"), server.requests("qqLogin").get(0).param("key"));
		Account a = server.accounts().byUid(entry.BPGetUid());
		assertEquals("qqopen77", a.qqKey);
		assertEquals("小明", entry.BPGetNickName());
	}

	@Test
	public void anotherAppHandsInAnAccountThatTheLoginDialogOffersNextTime() throws Exception {
		Account a = server.accounts().add("player05", "secret5");
		// loginType 0 carries a DES-encrypted name and password.
		Activity game = game(new Intent().putExtra("loginInfo", "{\"loginType\":\"0\",\"userName\":\""
				+ DES.encryptDES("player05") + "\",\"password\":\"" + DES.encryptDES("secret5") + "\"}"));
		BPLoginUtil.setLoginListener(listener);
		entry.BPAllowLoginFormThirdApp(game, true);
		waitFor("login", () -> logins.contains(0));
		assertEquals(a.uid, entry.BPGetUid());
		entry.BPLogout(game);
		entry.BPLogin(game, listener);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After logout, BPLogin's dialog comes up filled with the handed-in account, decrypted.
		assertEquals("player05", ((TextView) dialog.findViewById(MResource.findViewId(game, "bp_login_username"))).getText().toString());
		assertEquals("secret5", ((TextView) dialog.findViewById(MResource.findViewId(game, "bp_login_password"))).getText().toString());
	}

	@Test
	public void logoutTellsTheGameAndTheServer() throws Exception {
		Account a = loginAs("player02");
		// Kept before logout, because the server invalidates it.
		String token = entry.BPGetToken();
		entry.BPSetOnLogoutListener(code -> logouts.add(code));
		entry.BPLogout(game);
		// Logout reports LOGOUT_BY_DEFAULT exactly once and turns off auto login.
		assertEquals(List.of(BPPlatformEntry.LOGOUT_BY_DEFAULT), logouts);
		assertFalse(entry.BPIsLogined());
		assertFalse(PrefUtil.isAutoLogin(app));
		// The server drops the token once userLogout reaches it.
		waitFor("userLogout", () -> !server.accounts().validToken(a.uid, token));
		assertEquals(a.uid, server.requests("userLogout").get(0).param("uid"));
	}

	@Test
	public void gameSettingsReachTheSdk() throws Exception {
		Activity game = game(new Intent().putExtra("openType", "bpsdk"));
		entry.BPFlagInitInLaunchActivity(game);
		// openType bpsdk in the launch intent makes BPIsAutoStart true.
		assertTrue(entry.BPIsAutoStart());
		entry.BPSetScreenOrientation(BPPlatformEntry.SCREEN_ORIENTATION_PORTRAIT);
		// Applies the orientation set just above to the activity.
		entry.initScreenOrientation(game);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		List<String> exits = new ArrayList<String>();
		entry.BPPlatformExit(() -> exits.add("exit"));
		// BPDoExit runs the callback set through BPPlatformExit.
		entry.BPDoExit();
		assertEquals(List.of("exit"), exits);
		// Called only to show they run without throwing; nothing is asserted.
		entry.BPSetLog(true);
		entry.BPReleaseMemory(game);
	}

	@Test
	public void rolesAreReported() throws Exception {
		Account a = loginAs("player03");
		Game g = server.games().find("", "10086");
		BPRoleInfo role = new BPRoleInfo();
		role.setRoleId("r1");
		role.setRoleName("勇者");
		role.setServerId(3);
		entry.BPCreateRole(app, role);
		// Creating a role sends addRole and posts a share built from bp_public_share_content, with
		// the game name, the role name and a zone text for server 3.
		waitFor("addRole", () -> g.roles.containsKey("r1"));
		waitFor("postedDynamic", () -> !server.requests("postedDynamic").isEmpty());
		String content = server.requests("postedDynamic").get(0).param("content");
		assertEquals(String.format(string("bp_public_share_content"), g.name, "勇者", "3区"), content);
		assertEquals(a.uid, g.roles.get("r1").get("uid"));

		entry.BPRoleLogin(role);
		// Each call stamps a time on the server's role; roleLogout sends back the login_time that
		// updateRole stored.
		waitFor("updateRole", () -> g.roles.get("r1").containsKey("login_time"));
		entry.BPRoleLoginOut(role);
		waitFor("roleLogout", () -> g.roles.get("r1").containsKey("logout_time"));
		assertEquals(g.roles.get("r1").get("login_time"), server.requests("roleLogout").get(0).param("login_time"));
		entry.BPBackPressed();
		// BPBackPressed reports pressHome with the uid.
		waitFor("pressHome", () -> !server.requests("pressHome").isEmpty());
		assertEquals(a.uid, server.requests("pressHome").get(0).param("uid"));
	}

	@Test
	public void theWelcomeBannerGreetsThePlayerAndGoes() throws Exception {
		BPMiniSDKEntry.getInstance().setWhetherShowWelcomeInfo(true);
		loginAs("player04");
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The banner is a view added to the window manager, so it is looked up among the shadow's
		// views.
		ShadowWindowManagerImpl windows = Shadow.extract(wm);
		BPWelPopwin banner = null;
		// Keeps the last BPWelPopwin found, if there is more than one.
		for (View v : windows.getViews()) {
			if (v instanceof BPWelPopwin) {
				banner = (BPWelPopwin) v;
			}
		}
		TextView text = banner.findViewById(MResource.findViewId(app, "tv"));
		// The greeting carries the user name.
		assertEquals("player04, 欢迎回来！", text.getText().toString());
		// the main looper takes it away after five seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Removed from the window manager, not only hidden.
		assertFalse(windows.getViews().contains(banner));
	}
}
