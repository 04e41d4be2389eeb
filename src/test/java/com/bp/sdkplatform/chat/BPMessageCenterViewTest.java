/*
 * Drives the message centre from the public entry point. BPAccessMsg starts BPPlatformActivity,
 * and the test builds that activity with Robolectric so its pull-to-refresh list can be read. Rows
 * are taken from the list adapter after the header views, and their text views are found by
 * resource name through MResource. The tests check that a player sees one service conversation,
 * that the unread badge shows and then clears, and that a row opens BPChatActivity.
 */
package com.bp.sdkplatform.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The message centre (BPAccessMsg: BPPlatformActivity id 29, BPMessageCenterView). */
public class BPMessageCenterViewTest extends ChatTestBase {

	/**
	 * Finds the TextView by resource name in the view's own context and returns its text as a
	 * String.
	 */
	private static String text(View parent, String id) {
		return String.valueOf(((TextView) parent.findViewById(MResource.findViewId(parent.getContext(), id))).getText());
	}

	/** BPAccessMsg, then the centre's list. */
	private ListView openCentre() {
		BPPlatformEntry.getInstance().BPAccessMsg(app);
		// The start is only recorded, so the intent is taken, checked for its activity and view
		// id, and then used to build the activity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BPPlatformActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BPViewHelper.view_message_center, intent.getIntExtra("id", 0));
		BPPlatformActivity centre = Robolectric.buildActivity(BPPlatformActivity.class, intent).setup().get();
		// The inner ListView of the pull-to-refresh wrapper; its adapter counts the header views
		// too.
		return ((PullToRefreshListView) centre.findViewById(MResource.findViewId(centre, "msgcenter_info_listView")))
				.getRefreshableView();
	}

	@Test
	public void listsTheConversationARowOpensTheChatAndTheBadgeClears() {
		login("centre");
		ListView list = openCentre();
		// Headers come first in the adapter, so the first conversation sits at index header.
		int header = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(header, null, list);
		// The wrapped adapter leaves out the headers, so a new player has exactly one
		// conversation.
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(true, text(row, "rece_name").endsWith("客服"));
		// The badge shows one unread message.
		assertEquals("1", text(row, "rece_num"));

		list.performItemClick(row, header, header);
		shadowOf(Looper.getMainLooper()).idle(); // the centre reloads its rows
		row = list.getAdapter().getView(header, null, list);
		// A new view is taken from the adapter after the reload; the badge is hidden with
		// INVISIBLE, not removed.
		assertEquals(View.INVISIBLE, row.findViewById(MResource.findViewId(app, "rece_num")).getVisibility());
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BPChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("msgCenter", open.getStringExtra("enterFlag"));
		// Opening the chat itself must not bring the badge back, so the row is read again once the
		// activity has settled.
		Robolectric.buildActivity(BPChatActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idle();

		row = list.getAdapter().getView(header, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(MResource.findViewId(app, "rece_num")).getVisibility());
	}

	@Test
	public void aSecondPlayerGetsTheServiceEntryToo() {
		login("centre");
		openCentre();
		// A second third-party uid logs in after the first player has loaded the centre, so this
		// covers whatever state that first visit left behind.
		login("centre2");

		ListView list = openCentre();

		// The new player also gets exactly one conversation, the service one.
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(true, text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "rece_name").endsWith("客服"));
	}
}
