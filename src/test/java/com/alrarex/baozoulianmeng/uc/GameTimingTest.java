/*
 * Starts the game activity, picks up the service intent its start issued and creates
 * BPActionService from it. The service's own 2-second timer then runs in real time while each test
 * sets up what the device reports. homeInFront and gameInBackground set what ActivityManager and
 * PackageManager answer. alarmStored looks up alarms by title in BPAlarmDBUtil, and waitFor polls
 * until an effect appears. After every test the timer is cancelled and the repeat alarm one test
 * adds is removed, so no tick or alarm reaches the next test.
 */
package com.alrarex.baozoulianmeng.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.autorun.BPAppAutoRun;
import com.bp.sdkplatform.autorun.BPAppDBUtil;
import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.timing.BPAlarmDBUtil;
import com.bp.sdkplatform.timing.BPAlarmDTO;
import com.bp.sdkplatform.util.BPTongJi;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Request;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** What the game app's BPActionService does on its 2-second timer: alarms, play time and autorun. */
@Config(shadows = ShadowNativeActivity.class)
public class GameTimingTest extends PlatformTestBase {

	private UnityPlayerNativeActivity game;
	private BPActionService service;

	@Before
	public void startTheGameAndItsService() {
		game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// Starting the activity issues the startService intent. Robolectric records it without
		// running the service, so the service is built by hand from that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		// create() starts the service's timer, which keeps ticking on its own thread from here on.
		service = Robolectric.buildService(BPActionService.class, started).create().get();
	}

	/** On a device the service's process ends with the app; here its static Timer outlives the test. */
	@After
	public void stopTheTimer() throws Exception {
		// The timer task sits in a private field, so it is reached by reflection.
		Field task = BPActionService.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(service)).cancel();
		// Removes the repeat alarm stored by the notification test, which would otherwise stay in
		// the database for later tests.
		BPAlarmDBUtil.getInstance(app).stopAlarm("daily-1");
	}

	private void homeInFront() {
		// The top task is the home activity, and resolving the MAIN/HOME intent returns that same
		// activity, so both answers name one home screen.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.home", "com.example.home.Home");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
	}

	private void gameInBackground() {
		ActivityManager.RunningAppProcessInfo process =
				new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] { app.getPackageName() });
		// IMPORTANCE_CACHED marks the app's only process as not in the foreground.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
	}

	private boolean alarmStored(String title) {
		// A linear search of all stored alarms by title; it returns false when none matches.
		for (BPAlarmDTO alarm : BPAlarmDBUtil.getInstance(app).queryAlarms()) {
			if (title.equals(alarm.getTitle())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aLocalNotificationDueWithTheHomeScreenInFrontIsADialogAndIsDeleted() {
		homeInFront();
		// Adds a one-off alarm titled Energy, which is stored before anything fires.
		game.AddLocalNotification("Energy", "Your energy is full", 4);
		assertTrue(alarmStored("Energy"));

		// With the home screen in front, the due alarm starts BPClickNoViewActivity rather than
		// posting a notification.
		waitFor("the alarm's dialog", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(BPClickNoViewActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals("showDialog Energy Your energy is full", dialog.getStringExtra("actionType") + " "
				+ dialog.getStringExtra("title") + " " + dialog.getStringExtra("content"));
		// A one-off alarm leaves the database once it has fired.
		assertTrue(!alarmStored("Energy"));

		// Building the started intent as an activity shows a dialog with the intent's title and
		// content. Clicking right_textview closes the dialog and finishes the screen.
		BPClickNoViewActivity screen = Robolectric.buildActivity(BPClickNoViewActivity.class, dialog).setup().get();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("Energy Your energy is full", text(shown, "title_textview") + " " + text(shown, "content_textview"));
		shown.findViewById(MResource.findViewId(app, "right_textview")).performClick();
		waitFor("the dialog closed and its screen finished", screen::isFinishing);
	}

	private String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(MResource.findViewId(app, id))).getText().toString();
	}

	@Test
	public void aRepeatNotificationDueWhileTheGameIsInFrontIsANotificationAndIsKept() {
		// Clearing the records and then waiting for the enter time to reappear lines the test up
		// with a tick.
		BPTongJi.clearRecords();
		waitFor("a tick of the service", () -> BPTongJi.getEnterTime() != null);
		// The tick after next comes about 4 s after this one: due 2.3 to 3.7 s from now, it falls in the 2 s window.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MILLISECOND, 3700);
		// Only the hour, minute and second are passed, so the alarm is set as a time of day.
		game.AddLocalRepeatNotification("daily-1", "Daily", "Come back for your reward",
				due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), due.get(Calendar.SECOND));

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// With the game in front, the due alarm becomes a status-bar notification rather than a
		// dialog.
		waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Come back for your reward", shown.tickerText.toString());
		// Comparing with the resource lookup checks the icon; the non-zero check rules out both
		// sides being 0.
		assertEquals(MResource.findDrawable(app, "bp_gameicon_64"), shown.icon);
		assertNotEquals(0, shown.icon);
		// A repeat alarm stays stored after it fires.
		assertTrue(alarmStored("Daily"));
	}

	@Test
	public void aDestroyedServiceTicksNoMore() throws Exception {
		BPTongJi.clearRecords();
		waitFor("a tick of the service", () -> BPTongJi.getEnterTime() != null);
		// onDestroy alone has to stop the timer. The main looper is drained so anything the last
		// tick posted has run before the records are cleared.
		service.onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		BPTongJi.clearRecords();
		// Had a tick still run, the enter time would have been recorded again within these 2.5 s.
		Thread.sleep(2500); // longer than the 2 s tick
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BPTongJi.getEnterTime());
	}

	@Test
	public void thePlayTimeIsReportedWhenTheGameLeavesTheForeground() {
		BPTongJi.clearRecords();
		// While the app's process reads as foreground, each tick records the enter time.
		waitFor("the enter time recorded in the foreground", () -> BPTongJi.getEnterTime() != null);
		String enterTime = BPTongJi.getEnterTime();

		gameInBackground();
		waitFor("pressHome", () -> !server.requests("pressHome").isEmpty());
		Request home = server.requests("pressHome").get(0);
		// The request carries the enter time of this stay in the foreground, and the record is
		// cleared afterwards.
		assertEquals(enterTime, home.param("inTime"));
		assertNull(BPTongJi.getEnterTime());
	}

	@Test
	public void autoRunOpensTheGameFromTheHomeScreenWhenDue() {
		// In seconds, matching the stored time it is compared against.
		long now = System.currentTimeMillis() / 1000;
		BPAppAutoRun.BPSetAutoRunAtTimeDelayed(app, 0, 1, 5);
		// The delay 0, 1, 5 lands 65 s ahead (1 * 60 + 5). A value of 66 allows for the clock
		// passing a second boundary between now and the call.
		long inAMinute = Long.parseLong(BPAppDBUtil.getInstance().query().getTime()) - now;
		assertTrue(inAMinute == 65 || inAMinute == 66);
		BPAppAutoRun.BPSetAutoRunAtTimeDelayed(app, 4L);
		homeInFront();
		gameInBackground();

		waitFor("the game opened", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(UnityPlayerNativeActivity.class.getName(), open.getComponent().getClassName());
		// The launch intent carries openType bpsdk, and the stored autorun record is gone
		// afterwards, so it fires only once.
		assertEquals("bpsdk", open.getStringExtra("openType"));
		assertNull(BPAppDBUtil.getInstance().query());
	}
}
