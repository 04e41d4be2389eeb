/* Stand-in for the platform's servers: the social side of the api host (feed, praises, follows, shares). */
package com.bp.standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A game's feed (the shares and posts of its players, newest first), praises and follows.
 * Feed pictures are served as small_x.jpg in the list and x.jpg in the full view.
 */
public class Social {

	static final int PAGE = 10;

	/** One feed item. */
	public static class Post {
		public final int id;
		public final String uid;
		public final String gameId;
		public final String content;
		public final String location;
		public final String longitude;
		public final String latitude;
		public final String createTime = Accounts.now();
		/** Picture URLs. */
		public final List<String> pictures = new ArrayList<String>();
		/** uids that praised it, in order. */
		public final Set<String> praises = new LinkedHashSet<String>();

		Post(int id, String uid, String gameId, String content, String location, String longitude, String latitude) {
			this.id = id;
			this.uid = uid;
			this.gameId = gameId;
			this.content = content;
			this.location = location;
			this.longitude = longitude;
			this.latitude = latitude;
		}
	}

	private final Accounts accounts;
	private final Files files;
	private final List<Post> posts = new ArrayList<Post>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private int nextId = 1;

	Social(Accounts accounts, Files files) {
		this.accounts = accounts;
		this.files = files;
	}

	// ---- state, for tests ----

	/** Adds a post of uid to a game's feed. */
	public synchronized Post addPost(String uid, String gameId, String content) {
		Post p = new Post(nextId++, uid, gameId, content, "", "0", "0");
		posts.add(p);
		return p;
	}

	public synchronized List<Post> posts() {
		return new ArrayList<Post>(posts);
	}

	/** The uids that uid follows. */
	public synchronized Set<String> follows(String uid) {
		Set<String> s = follows.get(uid);
		return s == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(s);
	}

	// ---- api.gamesdk.example/index.php ----

	/**
	 * userDynamic/postedDynamic: a post (or share) of uid. The pictures are URLs from
	 * uploadDynamicPic ("pictures", comma separated) and/or files uploaded with the post.
	 * Bare "1" posted, "0" unknown user, "-10" nothing to post.
	 */
	synchronized Reply post(Request r) {
		Account a = accounts.byUid(r.param("uid"));
		if (a == null) {
			return Reply.text(0);
		}
		List<String> pictures = new ArrayList<String>();
		for (String url : r.param("pictures").split(",")) {
			if (!url.trim().isEmpty()) {
				pictures.add(url.trim());
			}
		}
		for (Request.Part part : r.files().values()) {
			pictures.add(storePicture(part));
		}
		if (r.param("content").trim().isEmpty() && pictures.isEmpty()) {
			return Reply.text(-10);
		}
		Post p = new Post(nextId++, a.uid, r.param("gameId"), r.param("content"), r.param("location"), r.param("locationlng"), r.param("locationlat"));
		p.pictures.addAll(pictures);
		posts.add(p);
		return Reply.text(1);
	}

	/** userDynamic/uploadDynamicPic: the picture's URL, "0" for an unknown user or no file. */
	synchronized Reply uploadPicture(Request r) {
		if (accounts.byUid(r.param("uid")) == null || r.files().isEmpty()) {
			return Reply.text(0);
		}
		return Reply.text(storePicture(r.files().values().iterator().next()));
	}

	private String storePicture(Request.Part part) {
		String name = files.add("dyn", "d", ".jpg", part.data);
		int slash = name.lastIndexOf('/');
		return Files.HOST + name.substring(0, slash + 1) + "small_" + name.substring(slash + 1);
	}

	/**
	 * userDynamic/getGameTopicGroupDynamic: type 1 the newest page of the game's feed, type 2 the
	 * page after dynamicId. result 0 on a bad sign.
	 */
	synchronized Reply feed(Request r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String gameId = r.param("gameId");
		if (!Accounts.signOk(r, r.param("macAddress") + ";" + gameId + ";" + r.param("type") + ";" + r.param("dynamicId") + ";")) {
			m.put("result", 0);
			return Reply.json(m);
		}
		int after = "2".equals(r.param("type")) && r.param("dynamicId").matches("\\d+") ? Integer.parseInt(r.param("dynamicId")) : Integer.MAX_VALUE;
		List<Object> items = new ArrayList<Object>();
		for (int i = posts.size() - 1; i >= 0 && items.size() < PAGE; i--) {
			Post p = posts.get(i);
			if (p.gameId.equals(gameId) && p.id < after) {
				items.add(item(p));
			}
		}
		m.put("result", 1);
		m.put("json", items);
		return Reply.json(m);
	}

	private Map<String, Object> item(Post p) {
		Account author = accounts.byUid(p.uid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("uid", p.uid);
		m.put("nickname", author == null ? "" : author.nickname);
		m.put("userImage", author == null ? "" : author.image);
		m.put("authenticate", "0");
		m.put("praiseCount", p.praises.size());
		m.put("commentCount", 0);
		m.put("sound", "");
		m.put("soundLength", "0");
		m.put("createTime", p.createTime);
		m.put("labelType", "0");
		m.put("labelName", "");
		m.put("dataType", p.pictures.isEmpty() ? "0" : "1");
		m.put("isPublic", "1");
		m.put("status", "1");
		m.put("isTop", "0");
		m.put("longitude", p.longitude);
		m.put("latitude", p.latitude);
		m.put("location", p.location);
		m.put("content", Base64.getEncoder().encodeToString(p.content.getBytes(StandardCharsets.UTF_8)));
		m.put("commentJson", new ArrayList<Object>());
		List<Object> praises = new ArrayList<Object>();
		for (String uid : p.praises) {
			Account a = accounts.byUid(uid);
			Map<String, Object> praise = new LinkedHashMap<String, Object>();
			praise.put("uid", uid);
			praise.put("nickname", a == null ? "" : a.nickname);
			praise.put("image", a == null ? "" : a.image);
			praises.add(praise);
		}
		m.put("praiseJson", praises);
		List<Object> photos = new ArrayList<Object>();
		for (String url : p.pictures) {
			Map<String, Object> photo = new LinkedHashMap<String, Object>();
			photo.put("image", url);
			photos.add(photo);
		}
		m.put("json", photos);
		return m;
	}

	/** userDynamic/praise: result 1 praised; 0 bad sign or token, unknown item, or praised before. */
	synchronized Reply praise(Request r) {
		String uid = r.param("uid");
		String token = r.param("token");
		String id = r.param("dynamicId");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", 0);
		if (Accounts.signOk(r, uid + ";" + token + ";" + id + ";") && accounts.validToken(uid, token)) {
			for (Post p : posts) {
				if (String.valueOf(p.id).equals(id) && p.praises.add(uid)) {
					m.put("result", 1);
				}
			}
		}
		return Reply.json(m);
	}

	/** userRelation/attentionUser: bare "1" followed, "0" unknown user or oneself. */
	synchronized Reply follow(Request r) {
		String uid = r.param("uid");
		String rid = r.param("rid");
		if (accounts.byUid(uid) == null || accounts.byUid(rid) == null || uid.equals(rid)) {
			return Reply.text(0);
		}
		Set<String> s = follows.get(uid);
		if (s == null) {
			s = new LinkedHashSet<String>();
			follows.put(uid, s);
		}
		s.add(rid);
		return Reply.text(1);
	}

	/** userRelation/getUserRelationList: [{"rid":..}] of the users uid follows, from start, at most rows. */
	synchronized Reply relations(Request r) {
		List<Object> list = new ArrayList<Object>();
		List<String> rids = new ArrayList<String>(follows(r.param("uid")));
		int start = r.param("start").matches("\\d+") ? Integer.parseInt(r.param("start")) : 0;
		int rows = r.param("rows").matches("\\d+") ? Integer.parseInt(r.param("rows")) : rids.size();
		for (int i = start; i < rids.size() && i < start + rows; i++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("rid", rids.get(i));
			list.add(m);
		}
		return Reply.json(list);
	}
}
