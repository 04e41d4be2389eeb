/*
 * Exercises the account centre's phone and mail binding screens and the phone-verification dialog,
 * using ScreenTestBase's login, openFromCentre and field helpers. Each test logs in and drives a
 * screen by resource ids. It then checks the test server's records (sent codes, outbox, the
 * account's phone and email), the toasts, BPViewHelper.currentId for the screen shown, and
 * BPUserInfo. Screen numbers 3, 6 and 7 are compared as the code under test sets them.
 */
package com.bp.sdkplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Binding a phone (id 6) or a mail (id 7) from the account centre, and bpVerifyPhone's dialog. */
public class BindingTest extends ScreenTestBase {

	/**
	 * A number the phone check accepts. The refusal test changes only its first digit.
	 */
	private static final String PHONE = "13912345678";

	@Test
	public void bindPhoneSendsACodeCountsDownAndBinds() {
		login();
		View v = openFromCentre("layout_phone_bind", BPViewHelper.view_pw_bind_phone);
		type(v, id("et_phone"), PHONE);
		v.findViewById(id("iv_get_verify_code")).performClick();
		waitFor("the code", () -> server.accounts().code(account.uid, PHONE) != null);
		String again = string("password_bind_phone_layout_string_get_verify_code_again");
		// The countdown text starts at 90 followed by the get-again string.
		waitFor("the countdown", () -> text(v, id("tv_get_verify_code_text")).equals("90" + again));
		// A second click during the countdown sends nothing. After 30 virtual seconds the text
		// reads 60, and the server has seen one sendVCode2Phone only.
		v.findViewById(id("iv_get_verify_code")).performClick();
		// idleFor advances the looper's clock, so the countdown runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("60" + again, text(v, id("tv_get_verify_code_text")));
		assertEquals(1, server.requests("sendVCode2Phone").size());

		type(v, id("et_verify_code_input"), server.accounts().code(account.uid, PHONE));
		v.findViewById(id("btn_bind")).performClick();
		// A successful binding returns to the account centre, screen 3.
		waitFor("the binding", () -> BPViewHelper.currentId == 3);
		assertEquals(PHONE, account.phone);
		assertEquals(string("bp_password_bind_phone_success"), toast());
		assertEquals(PHONE, BPUserInfo.getInstance().getPhone());
		// The centre masks the bound number, keeping the first three and last four digits:
		// 13912345678 shows as 139****5678.
		assertEquals("139****5678", text(BPViewHelper.getView(BPViewHelper.view_acc_manager), id("tv_phone_bind_tip")));
	}

	@Test
	public void bindPhoneRefusesAnInvalidNumberAndAWrongCode() {
		login();
		View v = openFromCentre("layout_phone_bind", BPViewHelper.view_pw_bind_phone);
		// A number starting with 2 is refused before any request is sent.
		type(v, id("et_phone"), "23912345678");
		v.findViewById(id("iv_get_verify_code")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string("bp_password_bind_phone_wrong_phone_number"), toast());
		assertTrue(server.requests("sendVCode2Phone").isEmpty());

		type(v, id("et_phone"), PHONE);
		v.findViewById(id("iv_get_verify_code")).performClick();
		waitFor("the code", () -> server.accounts().code(account.uid, PHONE) != null);
		// The wrong code is picked to differ from the real one: 000000, unless that is the real
		// code.
		type(v, id("et_verify_code_input"), "000000".equals(server.accounts().code(account.uid, PHONE)) ? "111111" : "000000");
		v.findViewById(id("btn_bind")).performClick();
		waitFor("the answer", () -> string("bp_password_bind_phone_verify_code_error").equals(toast()));
		// The phone stays empty and the bind screen, 6, stays open.
		assertEquals("", account.phone);
		assertEquals(6, BPViewHelper.currentId);
	}

	@Test
	public void bindMailSendsTheLinkAndTheCentreRereadsTheUserOnceItIsOpened() throws Exception {
		login();
		View v = openFromCentre("layout_mail_bind", BPViewHelper.view_pw_bind_mail);
		type(v, id("et_mail"), "player01@mail.example");
		v.findViewById(id("btn_bind")).performClick();
		waitFor("the mail", () -> BPViewHelper.currentId == 3);
		assertEquals(string("bp_password_bind_mail_have_send"), toast());
		assertEquals(string("password_bind_mail_layout_string_wait_bind"),
				text(BPViewHelper.getView(BPViewHelper.view_acc_manager), id("tv_mail_bind_tip")));

		String mail = server.accounts().outbox().get(0);
		try (InputStream in = new URL(mail.substring(mail.indexOf("http://"), mail.indexOf(' ', mail.indexOf("http://")))).openStream()) {
			in.readAllBytes();
		}
		assertEquals("player01@mail.example", account.email);

		// Reopening the centre rereads the user. The tip then masks the address to three leading
		// and four trailing characters (pla****mple), and isFixedMail is false.
		BPPlatformEntry.getInstance().BPAccessAccountManager(game);
		started();
		View centre = BPViewHelper.getView(BPViewHelper.view_acc_manager);
		waitFor("the user's info", () -> text(centre, id("tv_mail_bind_tip")).equals("pla****mple"));
		assertEquals("player01@mail.example", BPUserInfo.getInstance().getEmail());
		assertFalse(BPPasswordBindMailView.isFixedMail);
	}

	@Test
	public void bindMailRefusesAnEmptyOrInvalidAddressAndOffline() {
		login();
		View v = openFromCentre("layout_mail_bind", BPViewHelper.view_pw_bind_mail);
		type(v, id("et_mail"), "");
		v.findViewById(id("btn_bind")).performClick();
		assertEquals(string("bp_password_bind_mail_no_mail"), toast());
		type(v, id("et_mail"), "player01.mail.example");
		v.findViewById(id("btn_bind")).performClick();
		assertEquals(string("bp_password_bind_mail_wrong_mail"), toast());
		// Offline, a valid address gets the network text and no sendVCode2Email request, and
		// screen 7 stays open.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		type(v, id("et_mail"), "player01@mail.example");
		v.findViewById(id("btn_bind")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常", toast());
		assertTrue(server.requests("sendVCode2Email").isEmpty());
		assertEquals(7, BPViewHelper.currentId);
	}

	/** A BpPhoneVerifyListener that writes down each outcome. */
	private static BpPhoneVerifyListener recorder(List<String> heard) {
		return new BpPhoneVerifyListener() {
			public void onGetVerifycodeSucceed() { heard.add("code sent"); }
			// Failures keep their code in the entry, so a test compares one whole string.
			public void onGetVerifycodeFailed(int e) { heard.add("code failed " + e); }
			public void onVerifyPhoneSucceed() { heard.add("verified"); }
			public void onVerifyPhoneFailed(int e) { heard.add("not verified " + e); }
		};
	}

	@Test
	public void verifyPhoneDialogSendsTheCodeAndVerifies() {
		login();
		List<String> heard = new ArrayList<String>();
		// bpVerifyPhone shows a dialog rather than a centre screen. Its fields are reached through
		// the window's decor view, which type takes as the root.
		BPPlatformEntry.getInstance().bpVerifyPhone(game, recorder(heard));
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.getWindow().getDecorView(), id("et_phone"), PHONE);
		dialog.findViewById(id("iv_get_verify_code")).performClick();
		// The first outcome is the code being sent. The second is the verification, after which
		// the dialog closes and the server account has the phone.
		waitFor("the code", () -> heard.size() == 1);
		assertEquals("code sent", heard.get(0));

		type(dialog.getWindow().getDecorView(), id("et_verify_code_input"), server.accounts().code(account.uid, PHONE));
		dialog.findViewById(id("btn_bind")).performClick();
		waitFor("the verification", () -> heard.size() == 2);
		assertEquals("verified", heard.get(1));
		assertEquals(PHONE, account.phone);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void verifyPhoneDialogReportsAWrongCode() {
		login();
		List<String> heard = new ArrayList<String>();
		// The same dialog, reached through BPMiniSDKEntry.
		BPMiniSDKEntry.getInstance().bpVerifyPhone(game, recorder(heard));
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.getWindow().getDecorView(), id("et_phone"), PHONE);
		dialog.findViewById(id("iv_get_verify_code")).performClick();
		waitFor("the code", () -> heard.size() == 1);

		String code = server.accounts().code(account.uid, PHONE);
		type(dialog.getWindow().getDecorView(), id("et_verify_code_input"), "000000".equals(code) ? "111111" : "000000");
		dialog.findViewById(id("btn_bind")).performClick();
		waitFor("the answer", () -> heard.size() == 2);
		// A wrong code reports onVerifyPhoneFailed with -25, leaves the account without a phone
		// and keeps the dialog open for another try.
		assertEquals("not verified -25", heard.get(1));
		assertEquals("", account.phone);
		assertTrue(dialog.isShowing());
	}
}
