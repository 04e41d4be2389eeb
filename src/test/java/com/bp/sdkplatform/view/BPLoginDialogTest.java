/*
 * Drives the SDK login dialog end to end under Robolectric. Each test opens it through
 * BPPlatformEntry.BPLogin on a bare Activity, fills and clicks views by resource name through
 * MResource, and runs the main looper. It then checks the listener's result codes, the toasts, the
 * requests the test server recorded and what was stored on the device. The helpers share the game
 * activity and the shown dialog, so openDialog must run before view, type, click or text.
 * resetStatics clears the static login helper, the listener and the QQ and Weibo user values after
 * every test, so no test inherits another's login or social user.
 */
package com.bp.sdkplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.activity.BPLoginDialog;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.standin.server.Account;
import com.bp.standin.server.Game;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.BPFileHelper;
import com.sdk.util.DES;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.UsersAPI;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login dialog's screens: login, saved accounts, QQ, Weibo, account conversion, registration, find password. */
public class BPLoginDialogTest extends PlatformTestBase {

	private final BPPlatformEntry entry = BPPlatformEntry.getInstance();
	/**
	 * Every code passed to finishLogin, in order. The tests read 0 as a completed login
	 * (waitForLogin) and 1 as a refused one.
	 */
	private final List<Integer> logins = new ArrayList<Integer>();
	private final BPLoginListener listener = new BPLoginListener() {
		@Override
		public void finishLogin(int code) {
			logins.add(code);
		}
	};
	/**
	 * Built lazily by openDialog, or earlier by a test that must run BPSDKInit on it first. A
	 * second openDialog in the same test reuses it.
	 */
	private Activity game;
	private BPLoginDialog dialog;

	/**
	 * Runs after each test because the dialog helper, its listener and the QQ and Weibo users are
	 * set through static calls and would otherwise carry over into the next test.
	 */
	@After
	public void resetStatics() {
		BPLoginUtil.dismissDiag();
		BPLoginUtil.setLoginListener(null);
		Tencent.setUser(null, null);
		Weibo.setUser(null, null, null);
		UsersAPI.setScreenName("");
	}

	/**
	 * Opens the login dialog as a game would: BPLogin is asked to show it, and the looper is
	 * drained so that anything it posted to the main thread runs. The newest dialog is then taken
	 * as the one under test. The cast fails if something other than a BPLoginDialog was shown
	 * last, and the assertion fails if the dialog already closed.
	 */
	private void openDialog() {
		if (game == null) {
			game = Robolectric.buildActivity(Activity.class).setup().get();
		}
		entry.BPLogin(game, listener);
		idle();
		dialog = (BPLoginDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks a view up by resource name in the current dialog. MResource resolves the name through
	 * the game activity, so both game and dialog must be set. The generic return lets callers
	 * assign to EditText or TextView without a cast; a wrong type fails at that assignment.
	 */
	private <T extends View> T view(String id) {
		return dialog.findViewById(MResource.findViewId(game, id));
	}

	private void type(String id, String text) {
		EditText field = view(id);
		field.setText(text);
	}

	/**
	 * Clicks, then drains the main looper, so that toasts and screen switches posted by the click
	 * are visible to the next assertion.
	 */
	private void click(String id) {
		view(id).performClick();
		idle();
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String string(String name) {
		return game.getString(MResource.findString(game, name));
	}

	/** The text of the last BPToast (its own view) or plain toast. */
	private static String toast() {
		View v = ShadowToast.getLatestToast().getView();
		// A null view means a plain text toast, whose text Robolectric records separately.
		// Otherwise the text sits in the custom layout's toast_tv child.
		if (v == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		// toast() is static and cannot reach game, so the id is resolved through the toast view's
		// own context.
		return ((TextView) v.findViewById(MResource.findViewId(v.getContext(), "toast_tv"))).getText().toString();
	}

	private void waitForLogin() {
		// Checks contains rather than the last entry, so codes reported earlier in the test do not
		// hide a later success.
		waitFor("login", () -> logins.contains(0));
	}

	@Test
	public void loginWithNameAndPasswordThenAutoLoginNextTime() throws Exception {
		Account a = server.accounts().add("alice01", "secret1");
		openDialog();
		// Both side ad views of the portrait layout must become visible before the login is tried.
		waitFor("side ads", () -> view("bp_v_left_ad_view").getVisibility() == View.VISIBLE
				&& view("bp_v_right_ad_view").getVisibility() == View.VISIBLE);
		type("bp_login_username", "alice01");
		type("bp_login_password", "secret1");
		click("bp_login_login_btn");
		waitForLogin();
		assertFalse(dialog.isShowing());
		assertEquals(a.uid, entry.BPGetUid());
		// The first recorded userLogin request carries exactly the DES-encrypted form of the typed
		// password, not the typed text.
		assertEquals(DES.encryptDES("secret1"), server.requests("userLogin").get(0).param("password"));

		// Second BPLogin with nothing typed. A second userLogin request still goes out and the
		// listener gets 0 again, so the credentials saved by the first login are reused.
		logins.clear();
		entry.BPLogin(game, listener);
		waitForLogin();
		assertEquals(2, server.requests("userLogin").size());
		// The automatic login shows no new login dialog: every shown dialog is either the first
		// one or not a BPLoginDialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(d == dialog || !(d instanceof BPLoginDialog));
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void theLandscapeAdOpensItsPage() throws Exception {
		openDialog();
		// The game record the server keeps for the current channel supplies the ad URL the page
		// must receive.
		Game g = server.games().find("", entry.BPGetUserInfo().getChannelId());
		View banner = view("bp_h_ad_view");
		waitFor("bottom ad", () -> banner.getVisibility() == View.VISIBLE);
		banner.findViewById(MResource.findViewId(game, "bp_ad_imageview")).performClick();
		// Clicking the bottom ad's image starts BPPublicActivity in its web view mode, with the
		// ad's URL as the url extra.
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(BPPublicActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(BPConstant.BP_TAG_WEBVIEW, page.getIntExtra("tag", 0));
		assertEquals(g.adUrl, page.getStringExtra("url"));
	}

	@Test
	public void emptyFieldsAndOfflineAreRefused() throws Exception {
		openDialog();
		type("bp_login_username", "");
		type("bp_login_password", "");
		click("bp_login_login_btn");
		assertEquals(string("bp_login_loginning_empty_acc"), toast());
		type("bp_login_username", "alice01");
		// Toasts are reset so the next assertion reads a fresh toast rather than the first one
		// again. A missing password gives the same message as a missing account.
		ShadowToast.reset();
		click("bp_login_login_btn");
		assertEquals(string("bp_login_loginning_empty_acc"), toast());
		type("bp_login_password", "secret1");
		// With no active network the login is refused locally with the network toast. Across all
		// three attempts no userLogin request reaches the server.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click("bp_login_login_btn");
		assertEquals(string("bp_public_net_unuse"), toast());
		assertTrue(server.requests("userLogin").isEmpty());
	}

	@Test
	public void anUnknownAccountIsToldAndTheDialogComesBack() throws Exception {
		openDialog();
		type("bp_login_username", "nobody01");
		type("bp_login_password", "secret1");
		click("bp_login_login_btn");
		// Code 1 reports the refusal to the game's listener. The toast names the unknown account,
		// and a login dialog is showing again so the player can retry.
		waitFor("refusal", () -> logins.contains(1));
		assertEquals(string("bp_login_account_not_exist"), toast());
		assertTrue(((Dialog) ShadowDialog.getLatestDialog()).isShowing());
	}

	@Test
	public void savedAccountsCanBePickedAndDeleted() throws Exception {
		server.accounts().add("bob00001", "secret2");
		server.accounts().add("carol001", "secret3");
		// This account is written straight into BPPrivateFile, so the drop-down lists it although
		// it never logged in through the dialog.
		BPPrivateFile.saveMyAccByNone(app, "carol001", "secret3");
		openDialog();
		type("bp_login_username", "bob00001");
		type("bp_login_password", "secret2");
		click("bp_login_login_btn");
		waitForLogin();
		entry.BPLogout(game);
		openDialog();
		// After logout the reopened dialog prefills the account that logged in last.
		assertEquals("bob00001", text("bp_login_username"));
		ListView list = dropDown();
		int count = list.getAdapter().getCount();
		// Deleting the prefilled account's row removes one adapter entry and also clears the
		// username field that showed it.
		list.getChildAt(row(list, "bob00001")).findViewById(MResource.findViewId(game, "iv_delete")).performClick();
		assertEquals(count - 1, list.getAdapter().getCount());
		assertEquals("", text("bp_login_username"));
		// The rows are laid out again because the children indexed before the deletion no longer
		// match the adapter.
		shadowOf(list).populateItems();
		int carol = row(list, "carol001");
		// Picking a saved row fills both fields, password included, from the stored entry.
		list.performItemClick(list.getChildAt(carol), carol, carol);
		assertEquals("carol001", text("bp_login_username"));
		assertEquals("secret3", text("bp_login_password"));

		logins.clear();
		// Logs in with the picked account. After the next logout the list holds this one entry
		// only, so the deleted account was not saved back by the later login.
		click("bp_login_login_btn");
		waitForLogin();
		entry.BPLogout(game);
		openDialog();
		list = dropDown();
		assertEquals(1, list.getAdapter().getCount());
		row(list, "carol001");
	}

	/** Opens the saved-accounts drop-down and lays out its rows. */
	private ListView dropDown() {
		click("iv_tringle");
		// The popup is taken from the application's shadow, the latest PopupWindow shown anywhere,
		// because it is not a child of the dialog.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(MResource.findViewId(game, "acc_list"));
		// Robolectric lays out no ListView rows by itself. populateItems creates the children that
		// row and getChildAt read.
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Returns the index of the laid-out child whose tv_name shows name; the tests also use it as
	 * the adapter position. Only populated children are searched. An absent name throws an
	 * AssertionError, so a missing account fails the test at once.
	 */
	private int row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(MResource.findViewId(game, "tv_name"));
			if (name.equals(t.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(name + " not in the list");
	}

	@Test
	public void anEmptyPrivateFileAndAMissingSharedFileKeepSaveAndDeleteWorking() throws Exception {
		app.openFileOutput("BPPRIVATEDATA", Context.MODE_PRIVATE).close(); // a save cut short
		// With the private file existing but empty, the hand registration below must still save
		// the new account and put it first in the decrypted list.
		openDialog();
		click("bp_login_register_btn");
		click("btn_reg_by_hand");
		type("bp_fwd_username", "newuser02");
		type("bp_register_password", "secret5");
		click("bp_register_ok_btn");
		waitForLogin();
		assertEquals("newuser02", BPPrivateFile.getDecryptedList(app).get(0).getAccount());
		entry.BPLogout(game);
		assertTrue(BPFileHelper.getAccountFile().delete()); // the games' shared account file is gone
		openDialog();
		ListView list = dropDown();
		// With the shared file gone, deleting the only row still empties the adapter rather than
		// failing.
		list.getChildAt(row(list, "newuser02")).findViewById(MResource.findViewId(game, "iv_delete")).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void qqLogin() throws Exception {
		// The QQ user set here supplies the open id and the nickname the login flow reads.
		Tencent.setUser("qqopen01", "小红");
		openDialog();
		click("qq_login_imageview");
		waitForLogin();
		// The qqLogin request's key is the DES-encrypted open id. The server links the resulting
		// account to that same open id as its qqKey.
		assertEquals(DES.encryptDES("qqopen01"), server.requests("qqLogin").get(0).param("key"));
		assertEquals("小红", entry.BPGetNickName());
		assertEquals("qqopen01", server.accounts().byUid(entry.BPGetUid()).qqKey);
	}

	@Test
	public void weiboLogin() throws Exception {
		// The third value is what the sinaLogin key carries encrypted. The screen name set on
		// UsersAPI becomes the nickname.
		Weibo.setUser("token1", "3600", "5551234");
		UsersAPI.setScreenName("微博用户");
		openDialog();
		click("sina_login_imageview");
		waitForLogin();
		assertEquals(DES.encryptDES("5551234"), server.requests("sinaLogin").get(0).param("key"));
		assertEquals("微博用户", entry.BPGetNickName());
	}

	@Test
	public void theConversionPageHandsBackAnAccount() throws Exception {
		server.accounts().add("old00001", "secret4");
		// This test needs BPSDKInit before the dialog opens, so the activity is built here and
		// openDialog reuses it.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		entry.BPSDKInit(game, "10086");
		// The conversion page URL comes from the configuration fetched during init. The dialog is
		// opened only once that URL is stored in the preferences.
		waitFor("getConfig", () -> !PrefUtil.getPref("changeAccountUrl", "").isEmpty());
		String page = server.games().find("", "10086").changeAccountUrl;
		openDialog();
		// The regular-account layout opens a second dialog whose WebView loads the configured
		// page.
		click("bp_login_account_rregular_layout");
		Dialog conversion = ShadowDialog.getLatestDialog();
		WebView wv = conversion.findViewById(MResource.findViewId(game, "wv"));
		assertEquals(page, shadowOf(wv).getLastLoadedUrl());

		// what the page navigates to once the old account is typed in
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), "/sdk/convert?uname=old00001&pwd=secret4").openConnection();
		// Redirects are not followed, so the Location header is the URL the page would send the
		// WebView to. It is then handed to the WebView client as a navigation.
		c.setInstanceFollowRedirects(false);
		String done = c.getHeaderField("Location");
		// The client catches this navigation. It closes the conversion dialog, fills the login
		// fields with the old account, and saves it through BPAccountHelper with name and password
		// DES-encrypted.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, done);
		idle();
		assertFalse(conversion.isShowing());
		assertEquals("old00001", text("bp_login_username"));
		assertEquals("secret4", text("bp_login_password"));
		BPAccount saved = BPAccountHelper.getAccounts(app).get(0);
		assertEquals(DES.encryptDES("old00001"), saved.getUserName());
		assertEquals(DES.encryptDES("secret4"), saved.getPasswd());
	}

	@Test
	public void registerByHand() throws Exception {
		openDialog();
		click("bp_login_register_btn");
		click("btn_reg_by_hand");
		type("bp_fwd_username", "newuser01");
		type("bp_register_password", "secret5");
		click("bp_register_ok_btn");
		waitForLogin();
		Account a = server.accounts().byName("newuser01");
		// The server account has the typed password. The listener receives 0 without a separate
		// login step.
		assertEquals("secret5", a.password);
		assertEquals(a.uid, entry.BPGetUid());
		assertEquals(string("bp_register_result_successed"), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fastRegistrationShowsTheNewAccountThenLogsIn() throws Exception {
		openDialog();
		click("bp_login_register_btn");
		click("btn_reg_by_auto");
		// Automatic registration creates exactly one server account without any typing.
		waitFor("fastEnter", () -> server.accounts().all().size() == 1);
		Account a = server.accounts().all().get(0);
		TextView shown = BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_fast_enter)
				.findViewById(MResource.findViewId(game, "tv"));
		// The fast-enter screen shows the generated name and then the password in one TextView.
		// The two waits check that its text ends with each in turn before the login finishes.
		waitFor("name shown", () -> shown.getText().toString().endsWith(a.username));
		waitFor("password shown", () -> shown.getText().toString().endsWith(a.password));
		waitForLogin();
		assertEquals(a.uid, entry.BPGetUid());
		// The generated name becomes the default account in the private file.
		assertEquals(a.username, BPPrivateFile.getDefaultAccount(app));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fastRegistrationOfflineGoesBackAndStopsItsLoading() throws Exception {
		openDialog();
		click("bp_login_register_btn");
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the second attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click("btn_reg_by_auto");
		assertEquals(string("bp_public_net_unuse"), ShadowToast.getTextOfLatestToast());
		// Offline, the flow returns to the registration choice screen.
		assertEquals(BPLoginViewsHelper.VIEW_ID_reg_choose, BPLoginViewsHelper.getCurrentId());
		// The fast-enter screen's loading circle: its drawable is read, real time passes and the
		// looper runs. Finding the same drawable object afterwards shows nothing is still swapping
		// it.
		ImageView circle = BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_fast_enter)
				.findViewById(MResource.findViewId(game, "iv_circle_1"));
		Drawable shown = circle.getDrawable();
		Thread.sleep(1300);
		idle();
		assertSame(shown, circle.getDrawable());

		// With the network back, the same button registers and logs in, so the offline return left
		// the screen usable.
		shadowOf(cm).setActiveNetworkInfo(online);
		click("btn_reg_by_auto");
		waitForLogin();
	}

	@Test
	public void findPasswordByPhoneAppealAndCall() throws Exception {
		// The account has a phone on record and the game a customer service phone. The client
		// reads the latter from BPSDKInit's configuration.
		server.accounts().add("dave0001", "secret6").phone = "13800138002";
		server.games().find("", "10086").csPhone = "40012345678";
		game = Robolectric.buildActivity(Activity.class).setup().get();
		entry.BPSDKInit(game, "10086");
		// The dialog opens only once the customer service phone has reached the preferences.
		waitFor("getConfig", () -> !PrefUtil.getCsPhone(app).isEmpty());
		openDialog();
		type("bp_login_username", "dave0001");
		click("bp_login_forget_password_layout");
		// The username typed on the login screen carries over to the find-password screen.
		assertEquals("dave0001", text("bp_find_password_username"));
		type("bp_find_password_input_way_name_content", "13800138002");
		click("bp_fpwd_ok_btn");
		// Once the phone-sent toast appears, the server holds exactly one outgoing message,
		// addressed to the typed number.
		waitFor("forgotPasswordByPhone", () -> string("bp_find_pwd_send_phone").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.accounts().outbox().size());
		assertTrue(server.accounts().outbox().get(0).startsWith("13800138002: "));

		// The link is clicked again to be on the find-password screen before using its appeal and
		// phone links.
		click("bp_login_forget_password_layout");
		click("bp_appeal_textview");
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(BPConstant.BP_TAG_WEBVIEW, page.getIntExtra("tag", 0));
		// The appeal page opens as a web view page whose url carries a mac parameter.
		assertTrue(page.getStringExtra("url").startsWith("http://files.appeal.example/html/appeal/index.html?mac="));
		click("bp_cs_tel_textview");
		PopupWindowView phone = view("bp_find_password_popup_window_phone");
		// Choosing the first row of the phone popup starts a dial intent with the customer service
		// number, not a direct call.
		phone.getListview().performItemClick(null, 0, 0);
		Intent call = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:40012345678", call.getDataString());
	}
}
