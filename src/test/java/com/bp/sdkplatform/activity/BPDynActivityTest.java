package com.bp.sdkplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bp.standin.server.Account;
import com.bp.standin.server.Request;
import com.bp.standin.server.Social;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The game's feed (心得): load, paging, praise, follow, refresh and close. */
public class BPDynActivityTest extends FeedTestBase {
	@Test
	public void bothEntriesOpenTheFeedWhichShowsTheNewestItemWithItsPhotos() {
		Account other = server.accounts().add("poster", "pw");
		post(other, "older");
		post(other, "第一条 心得", "small_p1.jpg", "small_p2.jpg");
		BPMiniSDKEntry.getInstance().BPAccessDynamic(game);
		// The entry call only starts an intent, so the intent's target class is checked before the
		// feed is built.
		assertEquals(BPDynActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		BPDynActivity feed = openFeed();

		Request load = server.requests("getGameTopicGroupDynamic").get(0);
		// The first load asks with type 1 and dynamicId 0, while a later page uses type 2 and a
		// post's id.
		assertEquals("1", load.param("type"));
		assertEquals("0", load.param("dynamicId"));
		assertEquals(me.uid, server.requests("getUserRelationList").get(0).param("uid"));
		// The row shows the second post, not "older", so the feed lists the newest item first.
		View row = row(feed);
		assertEquals("poster", rowText(row, "nickname_textview"));
		assertEquals("第一条 心得", rowText(row, "content_textview"));
		assertFalse(rowText(row, "time_textview").isEmpty());
		assertEquals(2, ((GridView) row.findViewById(MResource.findViewId(feed, "dynamic_gridview"))).getAdapter().getCount());
		// Both posts came in the first load, so the index reads 1/2.
		assertEquals("1/2", text(feed, "bp_page_index_textview"));
	}

	@Test
	public void pagingMovesThroughTheItemsAndLoadsTheNextPagePastTheLast() {
		// Eleven posts are seeded, but the first load brings only ten, so the index starts at
		// 1/10.
		for (int i = 1; i <= 11; i++) {
			post(me, "item " + i);
		}
		BPDynActivity feed = openFeed();
		assertEquals("1/10", text(feed, "bp_page_index_textview"));
		for (int i = 0; i < 9; i++) {
			view(feed, "bp_down_imageview").performClick();
		}
		assertEquals("10/10", text(feed, "bp_page_index_textview"));
		// Newest first, item 11 is at position 1, so after nine steps down position 10 holds item
		// 2.
		assertEquals("item 2", rowText(row(feed), "content_textview"));

		// A step past the last loaded item asks for more instead of moving. The wait covers the
		// request, the dialog closing and the total becoming 11 while the position stays at 10.
		view(feed, "bp_down_imageview").performClick();
		waitFor("the next page", () -> server.requests("getGameTopicGroupDynamic").size() == 2 && !loadingShown()
				&& "10/11".equals(text(feed, "bp_page_index_textview")));
		Request more = server.requests("getGameTopicGroupDynamic").get(1);
		assertEquals("2", more.param("type"));
		// posts() is in posting order, so index 1 is item 2, the last item shown; the next page is
		// asked from its id.
		assertEquals(server.social().posts().get(1).id + "", more.param("dynamicId"));
		view(feed, "bp_down_imageview").performClick();
		// The second load added item 1 as the eleventh item.
		assertEquals("item 1", rowText(row(feed), "content_textview"));
		view(feed, "bp_up_imageview").performClick();
		assertEquals("10/11", text(feed, "bp_page_index_textview"));
	}

	@Test
	public void praiseFollowRefreshAndBackToTheGame() {
		Account other = server.accounts().add("author", "pw");
		Social.Post p = post(other, "praise me");
		BPDynActivity feed = openFeed();
		View praise = view(feed, "bp_praise_imageview");
		assertTrue(praise.isEnabled());

		praise.performClick();
		// Praise becomes disabled only after the SDK handles it, so the wait ends there and the
		// server's record is checked next.
		waitFor("the praise", () -> !praise.isEnabled());
		assertTrue(p.praises.contains(me.uid));

		View follow = row(feed).findViewById(MResource.findViewId(feed, "concern_textview"));
		follow.performClick();
		// The row is looked up again on each check rather than reusing the view held in follow.
		waitFor("the follow", () -> !row(feed).findViewById(MResource.findViewId(feed, "concern_textview")).isEnabled());
		assertTrue(server.social().follows(me.uid).contains(other.uid));

		view(feed, "bp_refresh_imageview").performClick();
		// After the refresh the only post is still the one shown.
		assertEquals("praise me", rowText(row(feed), "content_textview"));
		view(feed, "bp_left_btn").performClick();
		assertTrue(feed.isFinishing());
	}

	@Test
	public void aReplyWithoutItemsLeavesNothingToPageOrPraise() {
		BPDynActivity feed = openFeed();
		assertEquals(0, ((ListView) view(feed, "bp_dyn_listview")).getAdapter().getCount());
		assertFalse(view(feed, "bp_down_imageview").isEnabled());
		assertFalse(view(feed, "bp_praise_imageview").isEnabled());
		assertEquals("", text(feed, "bp_page_index_textview"));
	}

	@Test
	public void aNetworkFailureClosesTheLoadingDialogAndShowsNothing() {
		post(me, "unreachable");
		// The post exists, but serverDown makes the load fail. The activity is built directly so
		// that the loading dialog can be seen before the failure closes it.
		serverDown();
		BPPlatformEntry.getInstance().BPAccessDynamic(game);
		BPDynActivity feed = Robolectric.buildActivity(BPDynActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		assertTrue(ShadowDialog.getLatestDialog() instanceof BPProgressDialog);
		waitFor("the failure", () -> !loadingShown());
		assertEquals(0, ((ListView) view(feed, "bp_dyn_listview")).getAdapter().getCount());
		assertFalse(view(feed, "bp_praise_imageview").isEnabled());
	}
}
