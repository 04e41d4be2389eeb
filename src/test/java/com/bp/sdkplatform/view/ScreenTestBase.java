package com.bp.sdkplatform.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Account;
import com.bp.standin.server.Files;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The platform screens' tests: a game activity, a user logged in through the SDK's login dialog
 * (BPPlatformEntry.BPLogin) and the BPPlatformActivity that an entry call starts.
 */
public abstract class ScreenTestBase extends PlatformTestBase {

	/**
	 * Set by login; started and openFromCentre read it, so they need a login first.
	 */
	protected Activity game;
	protected Account account;

	/** Logs in with a new account player01 / secret01. */
	protected Account login() {
		return login(server.accounts().add("player01", "secret01"));
	}

	/** Logs in with that stand-in server's account through the login dialog. */
	protected Account login(Account a) {
		account = a;
		String name = a.username;
		String password = a.password;
		// a head picture of this test's own, to know when the login's getUserInfo has been read
		account.image = Files.HOST + "head/" + name + "_" + System.nanoTime() + ".png";
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// One-element array so the anonymous listener can write to it; -1 means no answer yet, and
		// any code but 0 keeps the first wait from passing.
		final int[] code = { -1 };
		BPPlatformEntry.getInstance().BPLogin(game, new BPLoginListener() {
			@Override
			public void finishLogin(int c) {
				code[0] = c;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(id("bp_login_username"))).setText(name);
		((EditText) dialog.findViewById(id("bp_login_password"))).setText(password);
		dialog.findViewById(id("bp_login_login_btn")).performClick();
		waitFor("login", () -> code[0] == 0);
		waitFor("the user's info", () -> account.image.equals(BPUserInfo.getInstance().getUserPicUrl()));
		return account;
	}

	/** The BPPlatformActivity that the last entry call started from the game. */
	protected BPPlatformActivity started() {
		// Robolectric removes the intent it returns, so each entry call becomes an activity only
		// once; with no new start the intent is null and the next line fails.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(BPPlatformActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BPPlatformActivity.class, intent).setup().get();
	}

	/** Opens the account centre from the game and taps that row: the screen it shows. */
	protected View openFromCentre(String row, int id) {
		BPPlatformEntry.getInstance().BPAccessAccountManager(game);
		// The activity is set up but not kept; the account centre the next line reads is reached
		// through BPViewHelper instead.
		started();
		BPViewHelper.getView(BPViewHelper.view_acc_manager).findViewById(id(row)).performClick();
		return BPViewHelper.getView(id);
	}

	@After
	public void resetScreens() {
		// A static flag that a screen test may set; left true it would carry into the next test.
		BPPasswordBindMailView.isFixedMail = false;
		BPPlatformEntry.getInstance().BPPlatformExit(null);
		BPPlatformEntry.getInstance().BPSetOnLogoutListener(null);
	}

	protected int id(String name) {
		return MResource.findViewId(app, name);
	}

	protected String string(String name) {
		return app.getString(MResource.findString(app, name));
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the last toast, also of BPToast's own toast view. */
	protected String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		String s = ShadowToast.getTextOfLatestToast();
		if (s != null && !s.isEmpty()) {
			return s;
		}
		// A toast with its own view has no plain text in ShadowToast, so the text is read from
		// that view's toast_tv.
		return text(t.getView(), id("toast_tv"));
	}
}
