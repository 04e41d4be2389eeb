/*
 * Shares through BPShare's QQ, Sina Weibo and WeChat entry points, using the shares recorded by
 * the Tencent class and the user set on the Weibo class. Every listener callback is recorded as a
 * string. Each path that gets through also ends in a platform feed post, so tests wait for both
 * the callbacks and the post count. install() registers packages with the shadow package manager
 * to choose the branch where the client app is present. With no network, every entry point stops
 * at a toast before any dialog, callback or request.
 */
package com.bp.sdkplatform.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Files;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shares to Sina Weibo, QQ and WeChat, each also posted to the platform's feed. */
public class ThirdPartyShareTest extends PlatformTestBase {

	private Activity activity;
	/**
	 * Callbacks can arrive off the test thread while waitFor reads the list, so the list is
	 * synchronized.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private final BPShareListener listener = new BPShareListener() {
		// Each callback becomes one string, "complete <data>", "cancel" or "failed <msg>", so a
		// test can compare the order and the payload directly.
		public void onComplete(String data) { heard.add("complete " + data); }
		public void onCancel() { heard.add("cancel"); }
		public void onFailed(String msg) { heard.add("failed " + msg); }
	};

	@Before
	public void logIn() {
		activity = Robolectric.setupActivity(Activity.class);
		server.accounts().add("sharer", "secret1");
		BPLoginUtil.loginByUser("sharer", "secret1", activity);
		waitFor("login", () -> BPUserInfo.getInstance().isLogin());
	}

	@After
	public void logOut() {
		BPUserInfo.getInstance().setIsLogin(false);
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The package gets a fixed signature. The WeChat image test relies on it not matching what
		// the open SDK accepts.
		info.signatures = new Signature[] { new Signature("0102") };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void qqShareGoesToQzoneWithoutQQAndToQQWithIt() {
		// Recording the count first lets the test index only the shares this test made.
		int before = Tencent.shares().size();
		BPShare.shareToQQZone(activity, "app", "title", "come play", null, Files.HOST + "share/pic.png", listener);
		waitFor("the QQ answer and the post", () -> heard.size() == 1 && server.social().posts().size() == 1);
		// The QQ path calls back once, with the answer JSON as data.
		assertEquals("complete {\"ret\":0}", heard.get(0));
		assertEquals("shareToQzone come play", Tencent.shares().get(before));
		assertEquals(1, server.social().posts().get(0).pictures.size());
		// With the QQ package installed, the same call goes through shareToQQ instead of
		// shareToQzone.
		install("com.tencent.mobileqq");
		BPShare.shareToQQZone(activity, "app", "title", "again", null, Files.HOST + "share/pic.png", listener);
		waitFor("the second share", () -> heard.size() == 2 && server.social().posts().size() == 2);
		assertEquals("shareToQQ again", Tencent.shares().get(before + 1));
	}

	@Test
	public void sinaShareAuthorizesPostsAndTellsTheListener() {
		// Gives the Weibo class a user before sharing so authorisation can complete.
		Weibo.setUser("sina-token", "3600", "5001");
		BPShare.shareToSinaWeibo(activity, "sina text", listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id("send_to_sina_textview")).performClick();
		// Clicking send dismisses the dialog before any answer arrives.
		assertFalse(dialog.isShowing());
		// The Weibo path calls back twice: first with a Bundle, then with the answer JSON that
		// holds the posted text.
		waitFor("the Weibo answer and the post", () -> heard.size() == 2 && server.social().posts().size() == 1);
		assertTrue(heard.get(0), heard.get(0).startsWith("complete Bundle"));
		assertTrue(heard.get(1), heard.get(1).matches("complete \\{.*\"text\":\"sina text\".*"));
		assertEquals("sina text", server.social().posts().get(0).content);

		BPShare.shareToSinaWeibo(activity, Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888), "with a shot", listener);
		ShadowDialog.getLatestDialog().findViewById(id("send_to_sina_textview")).performClick();
		// Two more callbacks per share, so the second share's answer is at index 3.
		waitFor("the second share", () -> heard.size() == 4 && server.social().posts().size() == 2);
		assertTrue(heard.get(3), heard.get(3).contains("with a shot"));
		assertEquals(1, server.social().posts().get(1).pictures.size());
	}

	@Test
	public void weixinShareWithoutWeixinTellsTheUserAndStillPostsToThePlatform() {
		BPShare.shareToWeixin(activity, "hello wx", true);
		// Without the WeChat package, the user gets an install prompt toast, yet the text is still
		// posted to the platform feed.
		assertEquals("请先安装微信客户端", toast());
		waitFor("the post", () -> server.social().posts().size() == 1);
		assertEquals("hello wx", server.social().posts().get(0).content);
	}

	@Test
	public void weixinImageShareWithWeixinPostsThePicture() {
		install("com.tencent.mm");
		BPShare.shareToWeixin(activity, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), false);
		waitFor("the post", () -> server.social().posts().size() == 1);
		// With the package installed, no toast is shown.
		assertNull(ShadowToast.getLatestToast());
		// the open SDK finds no WeChat it trusts (the signature differs), so it sends nothing
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The picture still reaches the platform feed even though nothing is handed to WeChat.
		assertEquals(1, server.social().posts().get(0).pictures.size());
	}

	@Test
	public void withoutNetworkNothingIsShared() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what every share entry point checks before doing anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		Weibo.setUser("sina-token", "3600", "5001");
		BPShare.shareToSinaWeibo(activity, "offline", listener);
		BPShare.shareToQQZone(activity, "app", "title", "offline", null, null, listener);
		BPShare.shareToWeixin(activity, "offline", true);
		assertEquals("网络异常", toast());
		assertNull(ShadowDialog.getLatestDialog());
		// Runs any posted work so a late callback would be seen before the test asserts there were
		// none.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.isEmpty());
		// No share reached the feed either, because no postedDynamic request was made.
		assertTrue(server.requests("postedDynamic").isEmpty());
	}

	private int id(String name) {
		return MResource.findViewId(activity, name);
	}

	/** The text of the latest BPToast. */
	private String toast() {
		// BPToast uses its own layout, so the text is read from its toast_tv view instead of the
		// toast's plain text.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(id("toast_tv"));
		return text.getText().toString();
	}
}
