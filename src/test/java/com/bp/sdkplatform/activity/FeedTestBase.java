/*
 * Sets up each feed test with a new account logged in through the SDK's real login flow from a
 * bare game activity, then finds the feed screen's views by resource name. login runs before every
 * test and fills game and me. post adds posts to the server's social store in the game the login
 * recorded. openFeed drives the public entry point and returns the feed activity only once its
 * first page has arrived. The view helpers resolve ids through MResource, so they need names that
 * exist in the SDK's resources.
 */
package com.bp.sdkplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bp.standin.server.Account;
import com.bp.standin.server.Files;
import com.bp.standin.server.Social;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user (through the SDK's own login) and the game's activity, with helpers for the feed's screens. */
public abstract class FeedTestBase extends PlatformTestBase {

	/**
	 * Counts logins over the whole run so each test gets its own user name. The field is static
	 * and never reset, so the first login is feeduser1, the next feeduser2, and so on.
	 */
	private static int users;

	protected Activity game;
	protected Account me;

	/** Logs a new user in through the SDK's own login, from the game's activity. */
	@Before
	public void login() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		String name = "feeduser" + (++users);
		me = server.accounts().add(name, "secret1");
		BPLoginUtil.loginByUser(name, "secret1", game);
		// Login finishes asynchronously. The wait also checks the nickname, so a session an
		// earlier test left in the BPUserInfo singleton cannot satisfy it.
		waitFor("login", () -> BPUserInfo.getInstance().isLogin() && name.equals(BPUserInfo.getInstance().getNickName()));
	}

	protected Social.Post post(Account author, String text, String... pictures) {
		// Uses the game id stored by login, so call it only after login. Each picture name becomes
		// a full URL under the file host's dyn/ path, e.g. "a.png" becomes Files.HOST +
		// "dyn/a.png".
		Social.Post p = server.social().addPost(author.uid, BPUserInfo.getInstance().getGameId(), text);
		for (String picture : pictures) {
			p.pictures.add(Files.HOST + "dyn/" + picture);
		}
		return p;
	}

	/** Opens the feed as BPAccessDynamic starts it and waits for the first page. */
	protected BPDynActivity openFeed() {
		BPPlatformEntry.getInstance().BPAccessDynamic(game);
		// Robolectric records started activities instead of launching them, so the feed is built
		// here from the recorded intent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(BPDynActivity.class.getName(), intent.getComponent().getClassName());
		BPDynActivity feed = Robolectric.buildActivity(BPDynActivity.class, intent).setup().get();
		// The progress dialog must already be showing right after setup, which shows the first
		// page request has started before the wait below.
		assertTrue(ShadowDialog.getLatestDialog() instanceof BPProgressDialog);
		// the dynamics reply sets the page index, or with no item disables page-down
		waitFor("the feed", () -> server.requests("getUserRelationList").size() == 1 && !loadingShown()
				&& (!text(feed, "bp_page_index_textview").isEmpty() || !view(feed, "bp_down_imageview").isEnabled()));
		return feed;
	}

	protected static boolean loadingShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// There is no latest dialog until one has been shown in this test. A dismissed dialog
		// stays the latest but reports that it is not showing.
		return d != null && d.isShowing();
	}

	/** Runs the main looper's messages due within that time. */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static View view(Activity a, String id) {
		// findViewById returns null when the current layout has no view with that id.
		return a.findViewById(MResource.findViewId(a, id));
	}

	protected static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** The feed's single row, laid out. */
	protected static View row(Activity a) {
		ListView list = (ListView) view(a, "bp_dyn_listview");
		// A ListView creates child rows only when it is laid out, so it is measured and laid out
		// at a fixed 480x800 before getChildAt(0) can return the first row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(0);
	}

	/** The text of the last BPToast. */
	protected static String toastText() {
		View v = ShadowToast.getLatestToast().getView();
		// Looks for toast_tv inside the toast's custom view, so this works only for toasts
		// inflated with that layout.
		return ((TextView) v.findViewById(MResource.findViewId(v.getContext(), "toast_tv"))).getText().toString();
	}

	protected static String rowText(View row, String id) {
		return ((TextView) row.findViewById(MResource.findViewId(row.getContext(), id))).getText().toString();
	}
}
