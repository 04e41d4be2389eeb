/*
 * Opens the account centre (screen id 3) through the entry singletons after logging in with the
 * ScreenTestBase helpers, then moves between screens by clicking views found by resource name.
 * BPViewHelper.getView returns the view for a screen, and BPViewHelper.currentId tells which
 * screen is showing. Changes are checked in three places: the server's Account object, the
 * recorded requests with their parameters, and the local state in BPUserInfo, BPPrivateFile and
 * BPAccountHelper. The saved account list holds names and passwords DES-encrypted. Local
 * validation failures show a toast and send no request, and server refusals leave the account and
 * the current screen unchanged.
 */
package com.bp.sdkplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.standin.server.Account;
import com.bp.standin.server.Request;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The account centre (id 3) and the screens it opens to change the user name (30) and the password (8). */
public class AccountCentreTest extends ScreenTestBase {

	@Test
	public void accountCentreShowsTheUserAndGoBackReturnsToTheGame() {
		Account a = server.accounts().add("player01", "secret01");
		a.phone = "13812345678";
		a.email = "player01@mail.example";
		login(a);
		final boolean[] exited = { false };
		// The exit listener only flips a flag, so the test can see that going back called it.
		BPPlatformEntry.getInstance().BPPlatformExit(() -> exited[0] = true);

		BPMiniSDKEntry.getInstance().BPAccessAccountManager(game);
		BPPlatformActivity centre = started();

		View v = BPViewHelper.getView(BPViewHelper.view_acc_manager);
		assertEquals("player01", text(v, id("tv_username")));
		assertEquals("player01", text(v, id("tv_nickname")));
		assertEquals("138****5678", text(v, id("tv_phone_bind_tip")));
		assertEquals("pla****mple", text(v, id("tv_mail_bind_tip")));
		assertEquals(string("bp_acc_manager_acc_security_level_3"), text(v, id("tv_acc_security")));
		// The centre loads the head picture from the account's image URL, so a request for that
		// URL shows the picture was fetched.
		waitFor("the head picture", () -> server.requests().stream().anyMatch(r -> r.url().equals(a.image)));

		v.findViewById(id("tv_go_back")).performClick();
		// Going back both calls the exit listener and finishes the centre.
		assertTrue(exited[0]);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void logoutDialogShowsTheActivitiesOrLogsOut() {
		login();
		final int[] logout = { -1 };
		BPPlatformEntry.getInstance().BPSetOnLogoutListener(code -> logout[0] = code);
		BPPlatformEntry.getInstance().BPAccessAccountManager(game);
		BPPlatformActivity centre = started();

		BPViewHelper.getView(BPViewHelper.view_acc_manager).findViewById(id("layout_logout")).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The logout dialog's top button opens the activities page in a BPPublicActivity web view,
		// built from the game id and channel id.
		dialog.findViewById(id("top_textview")).performClick();
		Intent page = shadowOf(centre).getNextStartedActivity();
		assertEquals(BPPublicActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(BPConstant.BP_TAG_WEBVIEW, page.getIntExtra("tag", 0));
		assertEquals("http://sdk.platform.example/index.php?action=system&operation=sdkActivity&game_id="
				+ BPUserInfo.getInstance().getGameId() + "&channel_id=" + BPUserInfo.getInstance().getChannelId(),
				page.getStringExtra("url"));

		// The centre button logs out. It finishes the centre, reports code 1 to the logout
		// listener, resets currentId to -1 and sends userLogout with the account's uid.
		dialog.findViewById(id("center_textview")).performClick();
		assertTrue(centre.isFinishing());
		assertFalse(BPPlatformEntry.getInstance().BPIsLogined());
		assertEquals(1, logout[0]);
		assertEquals(-1, BPViewHelper.currentId);
		waitFor("logout", () -> server.requests("userLogout").size() == 1);
		assertEquals(account.uid, server.requests("userLogout").get(0).param("uid"));
	}

	@Test
	public void changeUserNameRenamesTheAccountEverywhere() throws Exception {
		login();
		BPPlatformEntry.getInstance().BPAccessAccountManager(game);
		started();
		View centre = BPViewHelper.getView(BPViewHelper.view_acc_manager);
		centre.findViewById(id("layout_fix_acc")).performClick();
		View v = BPViewHelper.getView(BPViewHelper.view_fix_user_name);
		// The rename screen starts filled with the current name, "player01" from the default
		// login.
		assertEquals("player01", text(v, id("et_mail")));

		type(v, id("et_mail"), "player02new");
		v.findViewById(id("btn_bind")).performClick();
		// A successful rename returns to the centre, so currentId 3 marks the answer as handled.
		waitFor("the rename", () -> BPViewHelper.currentId == 3);

		assertEquals("player02new", account.username);
		assertEquals(string("fix_user_name_layout_string_fix_successed"), toast());
		assertEquals("player02new", BPUserInfo.getInstance().getUserName());
		assertEquals("player02new", BPPrivateFile.getDefaultAccount(app));
		// The centre view that was already open shows the new name too, not only newly built
		// views.
		assertEquals("player02new", text(centre, id("tv_username")));
		List<BPAccount> saved = BPAccountHelper.getAccounts(app);
		// The saved account list stores the name DES-encrypted, so it is compared with the
		// encrypted form.
		assertEquals(DES.encryptDES("player02new"), saved.get(0).getUserName());
	}

	@Test
	public void changeUserNameRefusesShortAndTakenNames() {
		login();
		server.accounts().add("takenname1", "x");
		View v = openFromCentre("layout_fix_acc", BPViewHelper.view_fix_user_name);

		// "abc" is turned down on the device with the tip toast before any changeUsername request.
		type(v, id("et_mail"), "abc");
		v.findViewById(id("btn_bind")).performClick();
		assertEquals(string("fix_user_name_layout_string_tip"), toast());
		assertTrue(server.requests("changeUsername").isEmpty());

		type(v, id("et_mail"), "takenname1");
		v.findViewById(id("btn_bind")).performClick();
		// For a name the server already has, the toast shows the server's message. Nothing local
		// changes and the screen stays at 30.
		waitFor("the answer", () -> "通行证已存在".equals(toast()));
		assertEquals("player01", account.username);
		assertEquals("player01", BPUserInfo.getInstance().getUserName());
		assertEquals(30, BPViewHelper.currentId);
	}

	@Test
	public void changePasswordSendsTheSavedPasswordAsKey() throws Exception {
		login();
		View v = openFromCentre("layout_fix_pwd", BPViewHelper.view_fix_password);

		// Only the new password is typed. The old one is taken from what was saved at login.
		type(v, id("et_password_new"), "newpass02");
		type(v, id("et_password_new_again"), "newpass02");
		v.findViewById(id("bp_right_btn")).performClick();
		waitFor("the change", () -> BPViewHelper.currentId == 3);

		Request r = server.requests("changePassword").get(0);
		assertEquals("0", r.param("type"));
		// The request carries type "0" and, as key, the DES form of the saved old password
		// "secret01".
		assertEquals(DES.encryptDES("secret01"), r.param("key"));
		assertEquals("newpass02", account.password);
		assertEquals(string("bp_fix_password_successed"), toast());
		assertEquals("newpass02", BPPrivateFile.getDefaultPassword(app));
		// The new password is saved in plain form in BPPrivateFile and DES-encrypted in the
		// account list.
		assertEquals(DES.encryptDES("newpass02"), BPAccountHelper.getAccounts(app).get(0).getPasswd());
	}

	@Test
	public void changePasswordRefusesDifferentEntriesAndAWrongOldPassword() {
		login();
		View v = openFromCentre("layout_fix_pwd", BPViewHelper.view_fix_password);

		type(v, id("et_password_new"), "newpass02");
		type(v, id("et_password_new_again"), "newpass03");
		v.findViewById(id("bp_right_btn")).performClick();
		// A mismatch between the two entries is caught on the device, and no request is sent.
		assertEquals(string("bp_public_pwd_different"), toast());
		assertTrue(server.requests("changePassword").isEmpty());

		// Changing the server-side password makes the saved old password wrong. Only the second
		// field is retyped, because the first still holds newpass02.
		account.password = "changedElsewhere";
		type(v, id("et_password_new_again"), "newpass02");
		v.findViewById(id("bp_right_btn")).performClick();
		waitFor("the answer", () -> string("bp_fix_password_old_pwd_error").equals(toast()));
		assertEquals("changedElsewhere", account.password);
		// After the old-password error, the server keeps its password and the screen stays at 8.
		assertEquals(8, BPViewHelper.currentId);
	}
}
