/*
 * Drives the floating pendant through BPPlatformEntry and BPPendantUtil inside a plain Robolectric
 * activity, reading its state from the shadowed window manager. Showing it adds three windows: the
 * last is the switcher (top), the one before it is the menu (middle), and the third from last
 * holds the switcher copy. Tests log in first, because showing while logged out adds nothing. They
 * then feed raw MotionEvents to top and run the main looper forward two seconds so animations
 * finish. Teardown destroys the pendant and clears the login flag, so the singletons start the
 * next test clean.
 */
package com.bp.sdkplatform.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.entry.BPPendantUtil;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.ResUtil;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating pendant: shown only when logged in, dragged, its menu, its new-message mark. */
public class PendantTest extends PlatformTestBase {

	private Activity activity;
	/**
	 * Set by showPendant and valid only until the pendant is destroyed.
	 */
	private View top, middle;

	@Before
	public void setUpActivity() {
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		BPPlatformEntry.getInstance().BPDestroyPendant(activity);
		BPUserInfo.getInstance().setIsLogin(false);
	}

	private void logIn() {
		server.accounts().add("pendant", "secret1");
		BPLoginUtil.loginByUser("pendant", "secret1", activity);
		// Login runs in the background, so the test waits on the user singleton instead of a
		// callback.
		waitFor("login", () -> BPUserInfo.getInstance().isLogin());
	}

	private List<View> windows() {
		// The shadow window manager lists views in the order they were added, which is what
		// showPendant uses to find the pendant's windows.
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** Shows the pendant at (x, y); top is the switcher's window, middle the menu's. */
	private void showPendant(int x, int y) {
		int before = windows().size();
		BPPlatformEntry.getInstance().BPShowPendant(activity, x, y);
		List<View> w = windows();
		// Exactly three windows per pendant. This also fails if an earlier pendant was left on
		// screen and a second one was added on top of it.
		assertEquals(before + 3, w.size());
		top = w.get(w.size() - 1);
		middle = w.get(w.size() - 2);
	}

	private WindowManager.LayoutParams topParams() {
		return (WindowManager.LayoutParams) top.getLayoutParams();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and meta state is 0. Only the action and
		// coordinates matter to the pendant's touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void idle() {
		// Runs everything posted to the main looper within the next two seconds, long enough for
		// the menu spread and snap animations to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Taps the switcher and lets the menu spread; returns menu item i (0..4, in the order of the circle). */
	private View openMenuItem(int i) {
		// A down and an up at the same point with no move in between count as a tap, not a drag,
		// so the menu opens.
		touch(top, MotionEvent.ACTION_DOWN, 5, 5);
		touch(top, MotionEvent.ACTION_UP, 5, 5);
		idle();
		assertEquals(View.VISIBLE, middle.getVisibility());
		assertEquals(View.GONE, top.getVisibility());
		// The items are children of the menu's second child, starting at index 1. Child 0 of that
		// group is not an item, hence i + 1.
		return ((ViewGroup) ((ViewGroup) middle).getChildAt(1)).getChildAt(i + 1);
	}

	private void assertMenuClosed() {
		idle();
		assertEquals(View.GONE, middle.getVisibility());
		assertEquals(View.VISIBLE, top.getVisibility());
	}

	private static int flag(Context c) {
		// The default -100 tells "never written" apart from the 0 and 1 the pendant stores.
		return BPPendantPrefUtil.getInstance(c).getIntPref("pendant_flag", -100);
	}

	@Test
	public void pendantAskedForBeforeLoginIsNotShown() {
		int before = windows().size();
		BPPlatformEntry.getInstance().BPShowPendant(activity, 0, 200);
		assertEquals(before, windows().size());
	}

	@Test
	public void pendantShowsDragsToTheNearerEdgeHidesAndGoesOnLogout() {
		logIn();
		int w = ScreenUtil.getScreenWidth(activity);
		showPendant(10, 200);
		int half = topParams().width / 2;
		// With the window x measured from the screen centre, the left edge is -w/2 + half. For
		// example, w = 480 and a switcher 60 wide give -240 + 30 = -210.
		assertEquals(-w / 2 + half, topParams().x); // placed at the left edge
		// dragged past the middle: it snaps to the right edge
		touch(top, MotionEvent.ACTION_DOWN, 10, 200);
		touch(top, MotionEvent.ACTION_MOVE, 120, 210);
		touch(top, MotionEvent.ACTION_MOVE, 230, 220);
		// The release point is far enough right that the switcher settles at w/2 - half, which is
		// 210 in the same example.
		touch(top, MotionEvent.ACTION_UP, 230, 220);
		idle();
		assertEquals(w / 2 - half, topParams().x);
		assertEquals(View.VISIBLE, top.getVisibility());

		BPPlatformEntry.getInstance().BPHidePendant(activity);
		assertEquals(View.GONE, top.getVisibility());
		// Hiding stores pendant_flag 1, and showing again without coordinates stores 0.
		assertEquals(1, flag(activity));
		BPPlatformEntry.getInstance().BPShowPendant(activity);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(0, flag(activity));
		int before = windows().size();
		BPPlatformEntry.getInstance().BPLogout(activity); // logging out destroys the pendant
		// Logging out removes all three pendant windows and leaves the flag at 1, the same as
		// hiding.
		assertEquals(before - 3, windows().size());
		assertEquals(1, flag(activity));
	}

	@Test
	public void eachMenuItemOpensItsScreenAndTheMenuCloses() {
		logIn();
		// Built as the activity's short class name plus its "id" extra, with -1 when the extra is
		// absent.
		String[] expected = { "BPPlatformActivity id 3", "BPPlatformActivity id 29", "BPPlatformActivity id 27",
				"BPDynActivity id -1", "BPPublicActivity id -1" };
		for (int i = 0; i < 5; i++) {
			showPendant(0, 200);
			openMenuItem(i).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			// The greedy pattern removes everything up to the last dot, so
			// ".activity.BPPlatformActivity" becomes "BPPlatformActivity".
			assertEquals(expected[i], started.getComponent().getShortClassName().replaceAll(".*\\.", "") + " id "
					+ started.getIntExtra("id", -1));
			assertMenuClosed();
			// Destroyed on each pass so the next showPendant again sees exactly three new windows.
			BPPlatformEntry.getInstance().BPDestroyPendant(activity);
		}
	}

	@Test
	public void menuItemSwitchedOffByGetConfigIsNotOpened() {
		// Switches off the strategy item in the game's server config. After BPSDKInit fetches the
		// config, the nav_raiders pref reads false.
		server.games().find("", ResUtil.getChannelId(app)).navRaiders = -1;
		BPPlatformEntry.getInstance().BPSDKInit(activity);
		waitFor("getConfig", () -> !PrefUtil.getNavIsOpen(activity, "nav_raiders"));
		logIn();
		showPendant(0, 200);
		openMenuItem(2).performClick(); // the strategy item
		// Clicking a switched-off item starts no activity and shows the not-open toast, but the
		// menu still closes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(MResource.findString(activity, "bp_public_not_open")), ShadowToast.getTextOfLatestToast());
		assertMenuClosed();
	}

	@Test
	public void theSwitcherCopyShowsWhenItSnapsBackAndWhenTheMenuCloses() {
		logIn();
		showPendant(0, 200);
		// The copy is the first child of the third-from-last window, the one added before the menu
		// and the switcher.
		View copy = ((ViewGroup) windows().get(windows().size() - 3)).getChildAt(0);
		openMenuItem(0).performClick(); // the menu closes at once
		assertMenuClosed();
		touch(top, MotionEvent.ACTION_DOWN, 10, 200);
		touch(top, MotionEvent.ACTION_MOVE, 120, 210);
		touch(top, MotionEvent.ACTION_UP, 120, 210);
		// Checked before idle(), so this sees the copy while the snap-back is still running, not
		// after it.
		assertEquals(View.VISIBLE, copy.getVisibility()); // snapping back
		idle();
		openMenuItem(0);
		// A screen-off broadcast closes an open menu the same way a click does, and the copy shows
		// again.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // the menu closes, the copy flies back
		assertMenuClosed();
		assertEquals(View.VISIBLE, copy.getVisibility());
	}

	@Test
	public void screenOffClosesTheMenu() {
		logIn();
		showPendant(0, 200);
		openMenuItem(0);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertMenuClosed();
	}

	@Test
	public void newMessageMarkFollowsTheMessages() {
		// BPSDKInit registers the receivers for the local message broadcasts. Without it, the
		// broadcasts below would not reach the mark.
		BPPlatformEntry.getInstance().BPSDKInit(activity); // registers the message broadcasts
		logIn();
		showPendant(0, 200);
		// Clears the mark first so the test starts from a known state whatever earlier messages
		// did.
		BPPendantUtil.getInstance().BPPendantDestroyNew(activity);
		View mark = ((ViewGroup) ((ViewGroup) top).getChildAt(0)).getChildAt(0);
		int news = MResource.findDrawable(activity, "bp_pendant_news");
		// The mark is checked by the resource id its background drawable was created from, and the
		// new-message image is bp_pendant_news.
		assertTrue(shadowOf(mark.getBackground()).getCreatedFromResId() != news);
		// A personalChat broadcast turns the mark on and msgcenterToMenu turns it off.
		// BPPendantShowNew turns it on directly, with no broadcast.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("greatgame.online.service").putExtra("systype", "personalChat"));
		idle();
		assertEquals(news, shadowOf(mark.getBackground()).getCreatedFromResId());
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("greatgame.online.service").putExtra("systype", "msgcenterToMenu"));
		idle();
		assertTrue(shadowOf(mark.getBackground()).getCreatedFromResId() != news);
		BPPendantUtil.getInstance().BPPendantShowNew(activity);
		assertEquals(news, shadowOf(mark.getBackground()).getCreatedFromResId());
	}
}
