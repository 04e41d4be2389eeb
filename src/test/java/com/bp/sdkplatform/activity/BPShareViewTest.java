/*
 * Tests the compose screen reached from the feed's right button. compose opens it, pickPicture
 * taps the last grid cell and answers the gallery request with a generated PNG, and the send
 * button posts. Assertions check the uploadDynamicPic and postedDynamic requests and the server's
 * stored post, then reopen the feed to find the new item.
 */
package com.bp.sdkplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.standin.server.Request;
import com.bp.standin.server.Social;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** "写一条": the compose screen (BPPublicActivity tag 14, view.BPShareView) and its post to the feed. */
public class BPShareViewTest extends FeedTestBase {

	/** Opens the compose screen from the feed's "写一条". */
	private BPPublicActivity compose() {
		BPDynActivity feed = openFeed();
		view(feed, "bp_right_btn").performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		// The right button starts BPPublicActivity with the share tag, and the intent is checked
		// before it is built.
		assertEquals(BPConstant.BP_TAG_SHARE, intent.getIntExtra("tag", -1));
		return Robolectric.buildActivity(BPPublicActivity.class, intent).setup().get();
	}

	/** Taps the add slot and answers the gallery with a picture; returns the gallery's intent. */
	private Intent pickPicture(BPPublicActivity share, int n) throws Exception {
		GridView grid = (GridView) view(share, "bp_share_gridview");
		// The add slot is always the last cell, so its position is count - 1.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		answer(share, pick.intent, n);
		return pick.intent;
	}

	private void answer(BPPublicActivity share, Intent pick, int n) throws Exception {
		// The name carries n, so each pick writes a separate 40x30 PNG into the app's cache
		// folder.
		File file = new File(app.getCacheDir(), "gallery" + n + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The request's own intent is reused so Robolectric matches the result to its request
		// code; the data is a file uri, as a gallery returns.
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void aPostWithTextAndAPictureIsUploadedAndAppearsInTheFeed() throws Exception {
		BPPublicActivity share = compose();
		// The game name is put in front of the text the user types: "hello" is stored as
		// "#Security#hello".
		assertEquals("#Security#", text(share, "bp_game_name_textview"));
		((EditText) view(share, "bp_input_edittext")).setText("hello");
		// "hello" has 5 of the 120 allowed characters.
		assertEquals("5/120", text(share, "bp_num_textview"));
		pickPicture(share, 1);
		// One picture plus the add slot make 2 cells.
		assertEquals(2, ((GridView) view(share, "bp_share_gridview")).getAdapter().getCount());

		view(share, "bp_right_btn").performClick();
		// The screen closes soon after send, but the post goes out on SDK threads, so the test
		// waits for postedDynamic.
		idleFor(500);
		assertTrue(share.isFinishing());
		waitFor("the post", () -> server.requests("postedDynamic").size() == 1);

		Request upload = server.requests("uploadDynamicPic").get(0);
		// Each picture is sent in its own uploadDynamicPic request as the image part.
		assertTrue(upload.files().containsKey("image"));
		List<Social.Post> posts = server.social().posts();
		Social.Post p = posts.get(posts.size() - 1);
		assertEquals("#Security#hello", p.content);
		assertEquals(me.uid, p.uid);
		assertEquals(1, p.pictures.size());

		BPDynActivity feed = openFeedAgain();
		assertEquals("#Security#hello", rowText(row(feed), "content_textview"));
	}

	private BPDynActivity openFeedAgain() {
		// Earlier loads are counted so the wait needs a new load and not the one compose already
		// caused.
		int before = server.requests("getGameTopicGroupDynamic").size();
		BPPlatformEntry.getInstance().BPAccessDynamic(game);
		BPDynActivity feed = Robolectric.buildActivity(BPDynActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The new post is the only item, so the index reads 1/1.
		waitFor("the feed", () -> server.requests("getGameTopicGroupDynamic").size() > before && !loadingShown()
				&& "1/1".equals(text(feed, "bp_page_index_textview")));
		return feed;
	}

	@Test
	public void emptyTextWithoutPicturesIsRefused() {
		BPPublicActivity share = compose();
		((EditText) view(share, "bp_input_edittext")).setText("   ");
		view(share, "bp_right_btn").performClick();
		assertEquals("请输入要发布的内容", toastText());
		assertFalse(share.isFinishing());
		assertEquals(0, server.requests("postedDynamic").size());
	}

	@Test
	public void atMostThreePicturesAreTakenAndSent() throws Exception {
		BPPublicActivity share = compose();
		pickPicture(share, 1);
		pickPicture(share, 2);
		Intent pick = pickPicture(share, 3);
		GridView grid = (GridView) view(share, "bp_share_gridview");
		// Three pictures leave no add slot: 3 cells, not 4.
		assertEquals(3, grid.getAdapter().getCount());
		// the add slot is gone: a tap on the last picture opens no gallery, a fourth answer is dropped
		while (shadowOf(share).getNextStartedActivityForResult() != null) {
			// the screens started before
		}
		// Position 2 now holds the third picture and not the add slot.
		grid.performItemClick(null, 2, 0);
		assertEquals(null, shadowOf(share).getNextStartedActivityForResult());
		// A late fourth result on the old request intent is dropped, and the count stays at 3.
		answer(share, pick, 4);
		assertEquals(3, grid.getAdapter().getCount());

		view(share, "bp_right_btn").performClick();
		waitFor("the post", () -> server.requests("postedDynamic").size() == 1);
		// Three pictures give three uploads before the single post.
		assertEquals(3, server.requests("uploadDynamicPic").size());
		List<Social.Post> posts = server.social().posts();
		assertEquals(3, posts.get(posts.size() - 1).pictures.size());
	}
}
