package com.bp.sdkplatform.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.standin.server.Files;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Shares to Sina Weibo, QQ and WeChat, each also posted to the platform's feed (issue 13, job 4). */
public class ThirdPartyShareTest extends PlatformTestBase {

	private Activity activity;
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private final BPShareListener listener = new BPShareListener() {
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
		info.signatures = new Signature[] { new Signature("0102") };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void qqShareGoesToQzoneWithoutQQAndToQQWithIt() {
		int before = Tencent.shares().size();
		BPShare.shareToQQZone(activity, "app", "title", "come play", null, Files.HOST + "share/pic.png", listener);
		waitFor("the QQ answer and the post", () -> heard.size() == 1 && server.social().posts().size() == 1);
		assertEquals("complete {\"ret\":0}", heard.get(0));
		assertEquals("shareToQzone come play", Tencent.shares().get(before));
		assertEquals(1, server.social().posts().get(0).pictures.size());
		install("com.tencent.mobileqq");
		BPShare.shareToQQZone(activity, "app", "title", "again", null, Files.HOST + "share/pic.png", listener);
		waitFor("the second share", () -> heard.size() == 2 && server.social().posts().size() == 2);
		assertEquals("shareToQQ again", Tencent.shares().get(before + 1));
	}

	@Test
	public void weixinTextShare() {
		install("com.tencent.mm");
		BPShare.shareToWeixin(activity, "hello wx", true);
		waitFor("the post", () -> server.social().posts().size() == 1);
		System.out.println("BROADCASTS " + shadowOf(app).getBroadcastIntents());
		System.out.println("STARTED " + shadowOf(app).getNextStartedActivity());
		assertEquals("hello wx", server.social().posts().get(0).content);
	}

	@Test
	public void weixinImageShare() {
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		BPShare.shareToWeixin(activity, bmp, false);
		waitFor("the post", () -> server.social().posts().size() == 1);
		System.out.println("BROADCASTS " + shadowOf(app).getBroadcastIntents());
		assertEquals(1, server.social().posts().get(0).pictures.size());
	}
}
