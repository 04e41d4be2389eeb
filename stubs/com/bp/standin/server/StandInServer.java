/* Stand-in for the platform's servers: a small HTTP/1.1 server on loopback that the JVM uses as its HTTP proxy. */
package com.bp.standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the SDK's requests for every platform host. Runs set http.proxyHost=127.0.0.1 and
 * http.proxyPort=port(), so each request line carries the absolute URL and the server answers
 * whatever host it names, dispatching on the path and the action/operation parameters. One
 * thread per connection, keep-alive as the client asks. State lives in memory: accounts(),
 * games(), social(), chat(), files(), pages(), jsUpdate(); requests() lists what came in.
 */
public class StandInServer {

	/** One endpoint. */
	interface Handler {
		Reply handle(Request r) throws Exception;
	}

	private final ServerSocket socket;
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** Endpoints of .../index.php by "action/operation". */
	private final Map<String, Handler> operations = new HashMap<String, Handler>();
	/** Endpoints by path (for .../index.php/x/y: the part after index.php). */
	private final Map<String, Handler> paths = new HashMap<String, Handler>();
	private String oldProxyHost;
	private String oldProxyPort;
	private boolean proxySet;

	private final Files files = new Files();
	private final Games games = new Games(files);
	private final Chat chat = new Chat(files);
	private final Accounts accounts = new Accounts(games, chat, files);
	private final Social social = new Social(accounts, files);
	private final Pages pages = new Pages(accounts, games);
	private final JsUpdate jsUpdate = new JsUpdate(files);

	private StandInServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		// account host (account.gamesdk.example/sdk/index.php)
		operations.put("user/thirdLogin", accounts::thirdLogin);
		operations.put("user/userLogin", accounts::userLogin);
		operations.put("user/sinaLogin", accounts::sinaLogin);
		operations.put("user/qqLogin", accounts::qqLogin);
		operations.put("user/fastEnter", accounts::fastEnter);
		operations.put("user/userReg", accounts::userReg);
		operations.put("user/changeUsername", accounts::changeUsername);
		operations.put("user/changePassword", accounts::changePassword);
		operations.put("user/userLogout", accounts::userLogout);
		operations.put("user/pressHome", accounts::timing);
		operations.put("user/backToApp", accounts::timing);
		// profile and codes (sdk.platform.example, sdk.example, sdk.api.example)
		operations.put("user/getUserInfo", accounts::getUserInfo);
		operations.put("user/setUserInfo", accounts::setUserInfo);
		operations.put("user/sendVCode2Phone", accounts::sendVCode2Phone);
		operations.put("user/boundPhone", accounts::boundPhone);
		operations.put("user/sendVCode2Email", accounts::sendVCode2Email);
		operations.put("user/confirmEmail", accounts::confirmEmail);
		operations.put("user/sendVCode", accounts::sendVCode);
		operations.put("user/verifyPhoneBound", accounts::verifyPhoneBound);
		operations.put("user/forgotPasswordByPhone", accounts::forgotPassword);
		operations.put("user/forgotPasswordByEmail", accounts::forgotPassword);
		// game side (api.gamesdk.example, api.example, sdk.example, sdk.update.example)
		operations.put("system/getConfig", games::getConfig);
		operations.put("system/sdkActivity", pages::activities);
		operations.put("ad/getLoginAdInfo", games::getLoginAdInfo);
		operations.put("game/checkGameVersion", games::checkGameVersion);
		operations.put("game/getGameIcon", games::getGameIcon);
		operations.put("game/addRole", games::role);
		operations.put("game/updateRole", games::role);
		operations.put("game/roleLogout", games::role);
		operations.put("device/getInfo", games::deviceInfo);
		// social (api.gamesdk.example)
		operations.put("userDynamic/getGameTopicGroupDynamic", social::feed);
		operations.put("userDynamic/praise", social::praise);
		operations.put("userDynamic/postedDynamic", social::post);
		operations.put("userDynamic/uploadDynamicPic", social::uploadPicture);
		operations.put("userRelation/attentionUser", social::follow);
		operations.put("userRelation/getUserRelationList", social::relations);
		// chat and service hosts (msg.example, service.*.example)
		paths.put("userchat/sendMsg", chat::sendMsg);
		paths.put("userchat/markReaded", chat::markReaded);
		paths.put("files/uploadChatPic", chat::upload);
		paths.put("files/uploadChatSound", chat::upload);
		paths.put("chat/getSDKOffLineChats", chat::offlineChats);
		paths.put("systemMsg/getSDKOffLineSystemMsg", chat::offlineSystemMessages);
		paths.put("systemMsg/receiveServiceMessage", chat::receiveServiceMessage);
		paths.put("sensitiveWord/sensitiveWords", chat::sensitiveWords);
		// pages
		paths.put("/gateway/index.php", pages::pay);
		paths.put("/auto.php", pages::forum);
		paths.put("/html/game/raiders/index.html", pages::strategy);
		paths.put("/html/game/share/index.html", pages::news);
		paths.put("/html/faq/index.html", pages::faq);
		paths.put("/html/protocol/1.html", pages::protocol);
		paths.put("/html/appeal/index.html", pages::appeal);
		paths.put("/sdk/convert.html", pages::convertPage);
		paths.put("/sdk/convert", pages::convert);
		paths.put("/sdk/convert/done", pages::convertDone);
		// Tencent's js update
		paths.put("/pub/check_bizup", jsUpdate::check);
	}

	/** Starts a server on a free loopback port and makes it the JVM's HTTP proxy. */
	public static StandInServer start() throws IOException {
		StandInServer s = start(0);
		s.oldProxyHost = System.getProperty("http.proxyHost");
		s.oldProxyPort = System.getProperty("http.proxyPort");
		s.proxySet = true;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	/** Starts a server on that port (0: a free one) without touching the proxy settings. */
	public static StandInServer start(int port) throws IOException {
		final StandInServer s = new StandInServer(port);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				s.acceptLoop();
			}
		}, "stand-in server " + s.port());
		accept.setDaemon(true);
		accept.start();
		return s;
	}

	/** Runs the server alone: java ... com.bp.standin.server.StandInServer [port] (default 8089). */
	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Platform stand-in server on 127.0.0.1:" + s.port()
				+ " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
		Thread.currentThread().join();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Stops the server, closes its connections and puts the proxy settings back. */
	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket c : connections) {
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		if (proxySet) {
			restore("http.proxyHost", oldProxyHost);
			restore("http.proxyPort", oldProxyPort);
		}
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** The requests received so far, in order. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The requests received so far whose operation (or, without one, path) ends with that name. */
	public List<Request> requests(String operation) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : requests()) {
			if (r.param("operation").equals(operation) || (!r.has("operation") && r.path().endsWith(operation))) {
				list.add(r);
			}
		}
		return list;
	}

	public Accounts accounts() {
		return accounts;
	}

	public Games games() {
		return games;
	}

	public Social social() {
		return social;
	}

	public Chat chat() {
		return chat;
	}

	public Files files() {
		return files;
	}

	public Pages pages() {
		return pages;
	}

	public JsUpdate jsUpdate() {
		return jsUpdate;
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket c = socket.accept();
				connections.add(c);
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(c);
					}
				}, "stand-in connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket c) {
		try {
			c.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = new BufferedOutputStream(c.getOutputStream());
			Request r;
			while ((r = Request.read(in, out)) != null) {
				requests.add(r);
				Reply reply;
				try {
					reply = route(r);
				} catch (Exception e) {
					e.printStackTrace();
					reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
				}
				reply.write(out, "HEAD".equals(r.method()), r.wantsClose());
				if (r.wantsClose()) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			connections.remove(c);
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** Path endpoints, then index.php operations, then files and images, then the login ad's pages. */
	Reply route(Request r) throws Exception {
		String path = r.path();
		int i = path.indexOf("/index.php/");
		Handler h = paths.get(i >= 0 ? path.substring(i + "/index.php/".length()) : path);
		if (h == null && path.endsWith("/index.php")) {
			h = operations.get(r.param("action") + "/" + r.param("operation"));
		}
		if (h != null) {
			return h.handle(r);
		}
		if (r.method().equals("GET") || r.method().equals("HEAD")) {
			Reply file = files.serve(r);
			if (file != null) {
				return file;
			}
			if (path.startsWith("/html/ad/")) {
				return pages.ad(r);
			}
		}
		System.err.println("stand-in server: no endpoint for " + r);
		return r.method().equals("POST") ? Reply.text(0) : Reply.notFound(path);
	}
}
