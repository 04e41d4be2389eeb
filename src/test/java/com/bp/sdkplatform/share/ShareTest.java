package com.bp.sdkplatform.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.standin.server.Account;
import com.bp.standin.server.Social;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Screenshot and sharing to the platform's feed (issue 13, jobs 1-3). */
public class ShareTest extends PlatformTestBase {

	private Activity activity;
	private Account account;

	@Before
	public void logIn() {
		activity = Robolectric.setupActivity(Activity.class);
		account = server.accounts().add("sharer", "secret1");
		BPLoginUtil.loginByUser("sharer", "secret1", activity);
		waitFor("login", () -> BPUserInfo.getInstance().isLogin());
	}

	@After
	public void logOut() {
		BPUserInfo.getInstance().setIsLogin(false);
	}

	@Test
	public void screenshotIsSavedAsPngAndCached() {
		String path = BPPlatformEntry.getInstance().BPGetScreenShot(activity);
		assertTrue(path, path.endsWith(".png") && new File(path).length() > 0);
		assertEquals("cached", BPShareUtil.cacheResults.get(path));
		assertTrue(new File(BPMiniSDKEntry.getInstance().BPGetScreenShot(activity)).exists());
	}

	@Test
	public void backgroundSharePostsTextAndPicture() {
		String shot = BPPlatformEntry.getInstance().BPGetScreenShot(activity);
		// the path is forced to .png
		BPPlatformEntry.getInstance().BPShareToAPPInBackground(activity, true, "gg", shot.replace(".png", ".jpg"));
		waitFor("the post", () -> !server.social().posts().isEmpty());
		Social.Post post = server.social().posts().get(0);
		assertEquals(account.uid, post.uid);
		assertEquals("gg", post.content);
		assertEquals(1, post.pictures.size());
		BPMiniSDKEntry.getInstance().BPShareToAPPInBackground(activity, true, "text only", null);
		waitFor("the second post", () -> server.social().posts().size() == 2);
		assertTrue(server.social().posts().get(1).pictures.isEmpty());
	}
}
