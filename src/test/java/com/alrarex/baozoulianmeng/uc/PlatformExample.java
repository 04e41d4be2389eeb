/*
 * Plays a whole platform session in order. SDK init and login open the login dialog, and the test
 * registers through it by clicking the same view ids a player would and filling in the name and
 * password. It then creates a role and logs it in, opens the account manager and logs out. After
 * each step, heard runs the looper for a second and prints which operations reached the server
 * since the previous step. The login listener's codes are collected in a list so the registration
 * can be waited on.
 */
package com.alrarex.baozoulianmeng.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPViewHelper;
import com.bp.standin.server.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's platform SDK example (not a test of the default run): a plain Activity plays a game
 * that calls BPPlatformEntry, under Robolectric with the platform stand-in server (no accounts at
 * first), and prints what each call answers. The player registers NAME / PW in the login dialog.
 *
 *     mvn -q test -Dtest=PlatformExample [-Duser=NAME -Dpassword=PW]
 */
public class PlatformExample extends PlatformTestBase {

	/**
	 * The number of server requests already printed; heard prints only those after it and then
	 * moves it to the end.
	 */
	private int heard;

	@Test
	public void play() throws Exception {
		// The defaults apply when the properties are not given.
		String user = System.getProperty("user", "player01");
		String password = System.getProperty("password", "secret01");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		BPPlatformEntry entry = BPPlatformEntry.getInstance();
		List<Integer> logins = new ArrayList<Integer>();

		entry.BPSDKInit(game);
		entry.BPSetOnLogoutListener(code -> System.out.println("logout listener heard: " + code));
		// BPLogin shows the dialog that is taken from ShadowDialog below.
		entry.BPLogin(game, new BPLoginListener() {
			@Override
			public void finishLogin(int code) {
				System.out.println("login listener heard: " + code);
				logins.add(code);
			}
		});
		heard("BPSDKInit, BPLogin");

		Dialog dialog = ShadowDialog.getLatestDialog();
		// Pressing register and then register-by-hand switches the same dialog to the form whose
		// fields are filled in next.
		dialog.findViewById(id("bp_login_register_btn")).performClick();
		dialog.findViewById(id("btn_reg_by_hand")).performClick();
		((EditText) dialog.findViewById(id("bp_fwd_username"))).setText(user);
		((EditText) dialog.findViewById(id("bp_register_password"))).setText(password);
		dialog.findViewById(id("bp_register_ok_btn")).performClick();
		// Registration counts as done once the login listener has been called with a code.
		waitFor("the login", () -> !logins.isEmpty());
		heard("register " + user);
		System.out.println("BPGetUid: " + entry.BPGetUid() + ", BPGetNickName: " + entry.BPGetNickName());

		BPRoleInfo role = new BPRoleInfo();
		role.setRoleId("r1");
		role.setRoleName("勇者");
		role.setServerId(1);
		entry.BPCreateRole(game, role);
		entry.BPRoleLogin(role);
		heard("BPCreateRole, BPRoleLogin");

		entry.BPAccessAccountManager(game);
		// BPAccessAccountManager only starts BPPlatformActivity. Building that intent as an
		// activity creates the account manager view that BPViewHelper hands out.
		Robolectric.buildActivity(BPPlatformActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		TextView name = BPViewHelper.getView(BPViewHelper.view_acc_manager).findViewById(id("tv_username"));
		System.out.println("account centre shows: " + name.getText());

		entry.BPLogout(game);
		heard("BPLogout");
	}

	private int id(String name) {
		return MResource.findViewId(app, name);
	}

	/** Runs the main looper for a second, then prints the requests the stand-in server heard since the last call. */
	private void heard(String calls) {
		long end = System.currentTimeMillis() + 1000;
		// The condition turns true only after a second, so waitFor keeps the looper running for
		// that long.
		waitFor(calls, () -> System.currentTimeMillis() > end);
		List<Request> requests = server.requests();
		StringBuilder ops = new StringBuilder();
		for (Request r : requests.subList(heard, requests.size())) {
			// Each request is shown by its operation parameter, or by its path when it has none.
			ops.append(' ').append(r.has("operation") ? r.param("operation") : r.path());
		}
		// The next call starts listing after the requests printed now.
		heard = requests.size();
		System.out.println(calls + " -> server heard:" + ops);
	}
}
