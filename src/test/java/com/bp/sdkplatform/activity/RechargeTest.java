/*
 * Tests the game-payment flow end to end. An order goes in through either entry point,
 * BPPayActivity loads the signed pay-centre URL, and the test acts as the browser against the
 * server's pages to reach the redirect that the activity turns into a callback result. Each test
 * logs in by setting BPUserInfo fields directly instead of sending a login request. Every callback
 * is collected as "code message", so a whole sequence can be compared at once. The server's pay
 * outcome is a static setting, so it is reset to UNPAID after every test.
 */
package com.bp.sdkplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Pages;
import com.sdk.util.DES;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BPAccessPay: the pay centre in BPPayActivity's WebView and the result its redirects hand the game. */
public class RechargeTest extends PlatformTestBase {

	/**
	 * Callback results in the order they arrive. "[4 null]" means one call with code 4 and a null
	 * message, because string concatenation prints null.
	 */
	private final List<String> results = new ArrayList<String>();
	private final BPRechargeCallBack callBack = new BPRechargeCallBack() {
		@Override
		public void bpGetPayResult(int code, String message) {
			results.add(code + " " + message);
		}
	};

	@Before
	public void logIn() throws Exception {
		BPUserInfo user = BPUserInfo.getInstance();
		user.setUid("1001");
		user.setToken("tok1001");
		// The user name is stored DES-encrypted, but the pay URL must carry it in plain form as
		// nickName, which is player1.
		user.setUserName(DES.encryptDES("player1"));
		user.setGameId("501");
		user.setClientId("cms501");
		user.setMacAddress("02:00:00:00:00:01");
	}

	@After
	public void unpaidAgain() {
		// setPayOutcome is static and lasts between tests, so a test that sets PAID or FAILED
		// would otherwise affect later tests.
		Pages.setPayOutcome(Pages.PayOutcome.UNPAID);
	}

	@Test
	public void payCentreOpensWithTheSignedOrderAndTheUnpaidOutcomeReportsCancel() throws Exception {
		BPPayActivity pay = openPay(true);
		String url = shadowOf(webView(pay)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://pay.example/gateway/index.php?"));
		Uri uri = Uri.parse(url);
		// The TreeMap sorts parameters by name, which is the order the signature string is rebuilt
		// in.
		TreeMap<String, String> params = new TreeMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			params.put(name, uri.getQueryParameter(name));
		}
		// sign is removed before the string is built, so it is not part of its own input. For
		// example, with a=1 and b=2 the string is "a=1&b=2", and its lowercase MD5 hex must equal
		// sign.
		String sign = params.remove("sign");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		assertEquals(md5(signed.toString()), sign);
		assertEquals("paycenter", params.get("method"));
		assertEquals("1001", params.get("uid"));
		assertEquals("tok1001", params.get("token"));
		assertEquals("player1", params.get("nickName"));
		assertEquals("501", params.get("gameID"));
		// total is the order's amount, the first BPOrderInfo argument in openPay (6).
		assertEquals("6", params.get("total"));
		assertEquals("order-77", params.get("gameOrderID"));
		assertEquals("1", params.get("showdwj"));
		// Role and server names are sent as Base64 of their UTF-8 bytes, so they are decoded
		// before comparing.
		assertEquals("勇者", new String(Base64.getDecoder().decode(params.get("roleName")), StandardCharsets.UTF_8));
		assertEquals("三区", new String(Base64.getDecoder().decode(params.get("serverName")), StandardCharsets.UTF_8));

		payOnThePage(pay);

		assertEquals("[4 null]", results.toString());
		assertTrue(pay.isFinishing());
		// The server records the order even when it ends unpaid, together with the game's order
		// id.
		assertEquals("UNPAID", server.pages().orders().get(0).get("status"));
		assertEquals("order-77", server.pages().orders().get(0).get("gameOrderID"));
	}

	@Test
	public void paidOutcomeReportsSuccess() throws Exception {
		Pages.setPayOutcome(Pages.PayOutcome.PAID);
		BPPayActivity pay = openPay(false);

		payOnThePage(pay);

		assertEquals("[0 null]", results.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void failedOutcomeReportsFailureWithThePagesMessage() throws Exception {
		Pages.setPayOutcome(Pages.PayOutcome.FAILED);
		BPPayActivity pay = openPay(true);

		payOnThePage(pay);

		assertEquals("[1 支付未完成]", results.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void telLinkDials() {
		BPPayActivity pay = openPay(true);
		WebView web = webView(pay);

		// true means the client handled the tel: link itself instead of letting the WebView load
		// it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));

		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		// Dialing leaves the pay screen open.
		assertFalse(pay.isFinishing());
	}

	@Test
	public void leavingByTheTitleBackAsksAndReportsCancel() {
		BPPayActivity pay = openPay(true);

		pay.findViewById(MResource.findViewId(pay, "currency_recharge_title_back")).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The title back button first asks for confirmation with the bp_cy_toast_charging text.
		// The activity stays open until the right-hand button confirms.
		assertEquals(pay.getString(MResource.findString(pay, "bp_cy_toast_charging")),
				((TextView) ask.findViewById(MResource.findViewId(pay, "content_textview"))).getText().toString());
		assertFalse(pay.isFinishing());
		ask.findViewById(MResource.findViewId(pay, "right_textview")).performClick();
		// Runs the work posted by the confirmation before results are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[4 null]", results.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void offlineShowsTheOfflineAnswer() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity shows a toast and creates no WebView, sends no
		// order and gives no callback.
		shadowOf(cm).setActiveNetworkInfo(null);

		BPPayActivity pay = openPay(true);

		assertEquals(pay.getString(MResource.findString(pay, "bp_cy_toast_net_unavailable")),
				ShadowToast.getTextOfLatestToast());
		assertNull(webView(pay));
		assertTrue(server.pages().orders().isEmpty());
		assertTrue(results.isEmpty());
	}

	private BPPayActivity openPay(boolean mini) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Only some fields are checked: amount 6 and game order id order-77 in the URL, and the
		// fifth and seventh arguments as roleName and serverName.
		BPOrderInfo order = new BPOrderInfo(6, "order-77", "http://game.example/paid", "r9", "勇者", 3, "三区");
		// mini chooses which entry point starts the pay screen. Both must produce an intent that
		// builds the same BPPayActivity.
		if (mini) {
			BPMiniSDKEntry.getInstance().BPAccessPay(game, order, callBack);
		} else {
			BPPlatformEntry.getInstance().BPAccessPay(game, order, callBack);
		}
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(BPPayActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity pay) {
		return pay.findViewById(MResource.findViewId(pay, "currency_recharge_webview"));
	}

	/**
	 * Does what the WebView would (Robolectric's loads nothing): gets the page the view asked for,
	 * follows its pay link through the view's client, and hands the client the redirect it answers.
	 */
	private void payOnThePage(Activity pay) throws Exception {
		WebView web = webView(pay);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric's WebView loads nothing, so the page the view asked for is fetched here over
		// HTTP.
		String page = read(open(shadowOf(web).getLastLoadedUrl()));
		// Takes the first link whose query contains method=pay&. The href is HTML-escaped, so
		// &amp; is turned back into & before use.
		Matcher link = Pattern.compile("href=\"([^\"]*method=pay&[^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		String payUrl = link.group(1).replace("&amp;", "&");
		client.shouldOverrideUrlLoading(web, payUrl);
		// The client must let the pay link load in the view, which leaves it as the view's last
		// loaded URL.
		assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
		HttpURLConnection paid = open(payUrl);
		// Redirects are not followed (see open), so the Location of the 302 is where a browser
		// would go next, and it is handed to the client as a new navigation.
		assertEquals(302, paid.getResponseCode());
		client.shouldOverrideUrlLoading(web, paid.getHeaderField("Location"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Turns off automatic redirects so each hop stays visible. A followed redirect would hide
		// the Location that the client must see.
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads 4096-byte chunks until read returns -1 at end of stream, and writes only the n
		// bytes each call filled.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// BigInteger with signum 1 reads the digest as unsigned. %032x pads to 32 hex digits, so a
		// digest starting with a zero byte keeps its leading zeros.
		return String.format("%032x", new BigInteger(1, d));
	}
}
