/*
 * Checks that a reply the server holds for a player who was offline is written to the local
 * database at that player's next login. It also checks the same when the database file is an older
 * schema left on disk. The first login creates the player, the reply is queued on the server, and
 * the second login with the same third-party uid picks it up.
 */
package com.bp.sdkplatform.chat;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.bp.sdkplatform.util.BPUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Sync: the service's replies that came while the game was off are stored at init. */
public class BPChatUtilTest extends ChatTestBase {

	@Test
	public void offlineRepliesAreStoredAtInit() {
		String uid = login("sync1");
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("msgtype", "1");
		reply.put("content", "离线时的回复");
		// Queued under the current game id and the uid from the first login, so the first login's
		// sync has already run and only the second one can store it.
		server.chat().addMessage(BPUserInfo.getInstance().getGameId(), uid, reply);

		login("sync1");

		// Polled rather than asserted at once, since the row may be written after login reports
		// done; a count of exactly 1 means the reply was stored once.
		waitFor("offline reply", () -> count("select * from personalchat where tid=? and content=?", uid, "离线时的回复") == 1);
		// The message-centre row for this uid carries count 1 for the one new reply.
		assertEquals(1, count("select * from messagecenter where uid=? and count='1'", uid));
		// Index 1, because every login sends getSDKOffLineChats. Entry 0 is from the login before
		// the reply was queued, and entry 1 is from this one.
		assertEquals(uid, server.requests("getSDKOffLineChats").get(1).param("uid"));
	}

	@Test
	public void anOlderDatabaseGetsTheCurrentTables() {
		// The file is left at version 2 with only a four-column personalchat table and no
		// messagecenter table. The SDK must bring it up to date before the sync can store
		// anything.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("bpdatabase"), null);
		old.execSQL("create table personalchat(id INTEGER PRIMARY KEY AUTOINCREMENT, fid varchar(10), tid varchar(10), content text)");
		old.setVersion(2);
		old.close();

		// Reuses the sync test against the old file, so it passes only if the schema is upgraded.
		offlineRepliesAreStoredAtInit();
	}
}
