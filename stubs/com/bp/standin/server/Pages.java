/* Stand-in for the platform's servers: the web pages the SDK's WebViews load (pay centre, forum, help pages ...). */
package com.bp.standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain pages. The pay centre is a billing service: its pay link leads to the unpaid outcome
 * (back to the game without paying) unless a test sets another with setPayOutcome.
 */
public class Pages {

	/** What the pay centre's pay link leads to. */
	public enum PayOutcome {
		/** goBackGame: the SDK reports a cancel (4). */
		UNPAID,
		/** aliPayFail with a message: the SDK reports a failure (1). */
		FAILED,
		/** aliPaySuccess: the SDK reports success (0). */
		PAID
	}

	static final String PAY = "http://pay.example/gateway/index.php?";
	static final String CONVERT_PAGE = "http://account.gamesdk.example/sdk/convert.html";

	private static volatile PayOutcome payOutcome = PayOutcome.UNPAID;

	private final Accounts accounts;
	private final Games games;
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

	Pages(Accounts accounts, Games games) {
		this.accounts = accounts;
		this.games = games;
	}

	/** Sets the outcome of the pay centre's pay link (UNPAID until a test sets another). */
	public static void setPayOutcome(PayOutcome outcome) {
		payOutcome = outcome;
	}

	/** The orders the pay centre was opened with (its parameters, plus "status": open, or the outcome). */
	public synchronized List<Map<String, String>> orders() {
		return new ArrayList<Map<String, String>>(orders);
	}

	private String gameName(String gameId) {
		return games.find(gameId, "").name;
	}

	private static String decodeB64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- pay.example/gateway/index.php ----

	synchronized Reply pay(Request r) throws UnsupportedEncodingException {
		String method = r.param("method");
		if (method.equals("paycenter")) {
			Map<String, String> order = new LinkedHashMap<String, String>(r.params());
			order.put("status", "open");
			orders.add(order);
			int n = orders.size();
			return Reply.html("充值中心",
					"<p>游戏: " + Reply.escape(gameName(r.param("gameID"))) + "</p>"
					+ "<p>角色: " + Reply.escape(decodeB64(r.param("roleName"))) + " (" + Reply.escape(decodeB64(r.param("serverName"))) + ")</p>"
					+ "<p>订单: " + Reply.escape(r.param("gameOrderID")) + "</p>"
					+ "<p>金额: " + Reply.escape(r.param("total")) + " 元</p>"
					+ "<p><a href=\"" + PAY + "action=webpay&amp;method=pay&amp;order=" + n + "\">支付</a></p>"
					+ "<p><a href=\"" + PAY + "action=webpay&amp;method=goBackGame\">返回游戏</a></p>");
		}
		if (method.equals("pay")) {
			int n = r.param("order").matches("\\d+") ? Integer.parseInt(r.param("order")) : 0;
			if (n < 1 || n > orders.size()) {
				return Reply.html("充值中心", "<p>订单不存在。</p>");
			}
			PayOutcome outcome = payOutcome;
			orders.get(n - 1).put("status", outcome.name());
			if (outcome == PayOutcome.PAID) {
				return Reply.redirect(PAY + "action=zfbwap&method=aliPaySuccess");
			}
			if (outcome == PayOutcome.FAILED) {
				Map<String, String> msg = new LinkedHashMap<String, String>();
				msg.put("msg", "支付未完成");
				String b64 = Base64.getEncoder().encodeToString(Reply.toJson(msg).getBytes(StandardCharsets.UTF_8));
				return Reply.redirect(PAY + "action=zfbwap&method=aliPayFail&msg=" + URLEncoder.encode(b64, "UTF-8"));
			}
			return Reply.redirect(PAY + "action=webpay&method=goBackGame");
		}
		// the result pages (the SDK catches these URLs before they load)
		return Reply.html("充值中心", "<p>" + Reply.escape(r.param("action") + " / " + method) + "</p>");
	}

	// ---- forum, help pages ----

	/** bbs.sdkportal.example/auto.php?action=login&...&username=DES&password=DES (DES text not URL-encoded). */
	Reply forum(Request r) {
		String name = Accounts.undes(r.param("username"));
		String password = Accounts.undes(r.param("password"));
		Account a = name == null ? null : accounts.byName(name);
		String title = gameName(r.param("gameId")) + " 论坛";
		if (a == null || !a.password.equals(password)) {
			return Reply.html(title, "<p>自动登录失败，请先登录游戏帐号。</p>");
		}
		return Reply.html(title, "<p>欢迎，" + Reply.escape(a.nickname) + "。</p><ul><li>公告</li><li>攻略讨论</li><li>玩家交流</li></ul>");
	}

	Reply strategy(Request r) {
		return Reply.html(gameName(r.param("gameId")) + " 攻略", "<p>新手入门、职业介绍、副本攻略。</p>");
	}

	Reply news(Request r) {
		return Reply.html(gameName(r.param("gameId")) + " 动态", "<p>玩家分享与游戏动态。</p>");
	}

	Reply faq(Request r) {
		return Reply.html(gameName(r.param("gameId")) + " 常见问题",
				"<dl><dt>忘记密码怎么办？</dt><dd>在登录界面点“忘记密码”，用绑定的手机或邮箱找回。</dd>"
				+ "<dt>充值没有到帐？</dt><dd>请在客服中心留言，注明订单号。</dd></dl>");
	}

	Reply protocol(Request r) {
		return Reply.html("用户协议", "<p>使用本平台帐号即表示你同意遵守平台的用户协议和相关规定。</p>");
	}

	Reply appeal(Request r) {
		return Reply.html("帐号申诉", "<p>设备: " + Reply.escape(r.param("mac")) + "</p><p>请联系客服，说明帐号和冻结时间。</p>");
	}

	/** sdk.platform.example/index.php?action=system&operation=sdkActivity&game_id=&channel_id= */
	Reply activities(Request r) {
		return Reply.html(gameName(r.param("game_id")) + " 活动", "<p>当前没有进行中的活动。</p>");
	}

	/** The login ad's target, /html/ad/<gameId>.html. */
	Reply ad(Request r) {
		String file = r.path().substring(r.path().lastIndexOf('/') + 1);
		return Reply.html(gameName(file.replace(".html", "")), "<p>活动推荐</p>");
	}

	// ---- account conversion (getConfig's changeAccountUrl) ----

	Reply convertPage(Request r) {
		return Reply.html("帐号转换",
				"<form action=\"/sdk/convert\" method=\"get\"><p>帐号 <input name=\"uname\"></p>"
				+ "<p>密码 <input name=\"pwd\" type=\"password\"></p><p><input type=\"submit\" value=\"转换\"></p></form>");
	}

	/**
	 * Checks the account typed in and hands it to the SDK: a redirect on the same host to
	 * .../done?result=1&acc=Base64({"uname":DES(name),"pwd":DES(password)}).
	 */
	Reply convert(Request r) {
		Account a = accounts.byName(r.param("uname"));
		if (a == null || !a.password.equals(r.param("pwd"))) {
			return Reply.html("帐号转换", "<p>帐号或密码不正确。</p><p><a href=\"/sdk/convert.html\">重试</a></p>");
		}
		Map<String, String> acc = new LinkedHashMap<String, String>();
		acc.put("uname", Accounts.des(a.username));
		acc.put("pwd", Accounts.des(a.password));
		String b64 = Base64.getEncoder().encodeToString(Reply.toJson(acc).getBytes(StandardCharsets.UTF_8));
		return Reply.redirect("http://" + r.host() + "/sdk/convert/done?result=1&acc=" + b64);
	}

	Reply convertDone(Request r) {
		return Reply.html("帐号转换", "<p>转换完成。</p>");
	}
}
