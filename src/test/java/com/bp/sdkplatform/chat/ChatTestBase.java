/*
 * Gives every chat test a logged-in player and a clean slate. login blocks on the init listener
 * and returns the uid; calling it again with the same third-party uid logs that player in again.
 * After each test the SDK's static database handle and helpers are closed or set to null, so the
 * next test reopens and rebuilds them. count queries the SDK's own database.
 */
package com.bp.sdkplatform.chat;

import android.database.Cursor;

import com.bp.sdkplatform.PlatformTestBase;
import com.bp.sdkplatform.application.MessageBroadcastReceiver;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPSDKInitListener;
import com.bp.sdkplatform.util.BPSentiveFilter;
import com.bp.sdkplatform.util.BPUserInfo;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;

/** The chat's tests start from a player logged in through the SDK's own third-party login. */
public abstract class ChatTestBase extends PlatformTestBase {

	/** initMiniSDK, then initAccount (which also syncs the offline chats), until logged in. */
	protected String login(String thirdUid) {
		// Set only by onFinished; onFailed leaves it unset, so a failed login never satisfies the
		// wait.
		final AtomicBoolean done = new AtomicBoolean();
		BPMiniSDKEntry.getInstance().initMiniSDK(app);
		BPMiniSDKEntry.getInstance().initAccount(app, thirdUid, new BPSDKInitListener() {
			public void onFinished() {
				done.set(true);
			}

			public void onFailed() {
			}
		});
		waitFor("login", done::get);
		return BPUserInfo.getInstance().getUid();
	}

	/** The SDK keeps its database, receiver and helpers in statics: each test starts them anew. */
	@After
	public void forgetStatics() throws Exception {
		// Closed before the fields are cleared, since after that the open handle can no longer be
		// reached.
		BPDBUtil.getInstance().getSqLiteDatabase().close();
		// Private statics, so they are cleared through reflection.
		for (String name : new String[] { "dbHelper", "db", "bpdbUtil" }) {
			Field f = BPDBUtil.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		for (String name : new String[] { "sentiveFilter", "pattern" }) {
			Field f = BPSentiveFilter.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// These statics are visible from this package and are cleared directly.
		BPChatUtil.chatUtil = null;
		BPChatUtil.dbUtil = null;
		MessageBroadcastReceiver.receiver = null;
	}

	/**
	 * Returns only the row count; the cursor is closed even if getCount throws.
	 */
	protected static int count(String sql, String... args) {
		Cursor c = BPDBUtil.getInstance().getSqLiteDatabase().rawQuery(sql, args);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
