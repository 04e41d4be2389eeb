/*
 * Uses the customer-service chat screen as a user would, after logging in through ChatTestBase and
 * waiting for the sensitive-word list. open starts the chat through the mini SDK entry and builds
 * the activity from the recorded intent. row and last inflate a new view for an adapter position,
 * so each call shows the current message state rather than what is on screen. A message's status
 * is read from the map stored as its bubble's tag: the tests expect "1" after a successful send
 * and "2" after an offline or server-down send. Requests the client made are read back from the
 * server by method name.
 */
package com.bp.sdkplatform.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.standin.server.Request;
import com.bp.standin.server.StandInServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The customer-service chat, BPChatActivity, opened from the game after the SDK's login. */
public class BPChatActivityTest extends ChatTestBase {

	private String uid;
	private BPChatActivity chat;
	private ListView list;

	@Before
	public void loginFirst() {
		uid = login("chatter");
		// Text is filtered against this list before sending, and the list arrives asynchronously
		// after login, so tests wait for it first.
		waitFor("sensitive words", () -> BPDBUtil.getInstance().getSentiveContent() != null);
	}

	/** bpStartChat, then the activity it started. */
	private void open() {
		BPMiniSDKEntry.getInstance().bpStartChat(app);
		start();
	}

	/** The chat that was started. */
	private void start() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BPChatActivity.class.getName(), intent.getComponent().getClassName());
		chat = Robolectric.buildActivity(BPChatActivity.class, intent).setup().get();
		// The pull-to-refresh widget wraps the real ListView. The idle afterwards runs the work
		// the activity posted during setup.
		list = this.<PullToRefreshListView>view("chat_msg_listView").getRefreshableView();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(String id) {
		return chat.findViewById(MResource.findViewId(chat, id));
	}

	private static <T extends View> T in(View parent, String id) {
		return parent.findViewById(MResource.findViewId(parent.getContext(), id));
	}

	private Adapter adapter() {
		Adapter a = list.getAdapter();
		// The pull-to-refresh list adds a header, which wraps the adapter. Unwrapping keeps
		// positions matched to messages, so row(0) is the first message and not the header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private View row(int i) {
		// A null convertView makes the adapter inflate a new row bound to current data, whether or
		// not the list has been laid out.
		return adapter().getView(i, null, list);
	}

	private View last() {
		return row(adapter().getCount() - 1);
	}

	private static String text(View parent, String id) {
		return String.valueOf(((TextView) in(parent, id)).getText());
	}

	@SuppressWarnings("unchecked")
	private String status(View row) {
		// The bubble's tag is the message's map, and msgstatus is read from it.
		return ((Map<String, String>) in(row, "hy_chat_msg_show").getTag()).get("msgstatus");
	}

	private android.widget.PopupWindow popup() {
		// The most recent PopupWindow shown anywhere in the app, which covers both the more menu
		// and the paste menu.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static String toast() {
		return text(ShadowToast.getLatestToast().getView(), "toast_tv");
	}

	private void send(String text) {
		this.<EditText>view("chat_msg_editText").setText(text);
		view("msg_send_btn").performClick();
	}

	private List<Request> sent() {
		return server.requests("sendMsg");
	}

	private void serverUp() throws IOException {
		// Replaces the field with a newly started server, so sent() afterwards counts only
		// requests made to the new one. It pairs with serverDown in the resend test.
		server = StandInServer.start();
	}

	/** In the failed bubble's resend/delete sheet, taps the choice with that id. */
	private void handleFailed(View row, String choice) {
		in(row, "hy_chat_msg_show").performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// The sheet is a dialog outside the activity's view tree, so its choice is looked up in
		// the dialog's own content view.
		in(sheet.findViewById(android.R.id.content), choice).performClick();
		idle();
	}

	/** Holds the voice button for that long, the microphone writing those bytes. */
	private File record(long millis, byte[] sound) throws IOException {
		view("voice_imageBtn").performClick();
		View press = view("press_voice_Btn");
		// Snapshot of the audio folder, so the file the recorder creates on ACTION_DOWN can be
		// found as the entry that was not there before.
		File[] before = BPChatHelper.getAudioDirFile().listFiles();
		long t = SystemClock.uptimeMillis();
		press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		File clip = null;
		for (File f : BPChatHelper.getAudioDirFile().listFiles()) {
			if (!Arrays.asList(before).contains(f)) {
				clip = f;
			}
		}
		// The test writes the clip's bytes itself, so the upload can later be compared with them.
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(sound);
		}
		// Moves the main looper clock forward by the hold time. A 2500 ms hold is later sent as
		// soundlength 2, and a 300 ms hold is refused as too short.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		press.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_MOVE, 10, 98, 0));
		press.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 100, 0));
		idle();
		return clip;
	}

	@Test
	public void opensWithTheWelcomeAndMarksTheRepliesRead() {
		open();

		assertEquals(1, adapter().getCount());
		assertTrue(text(row(0), "friend_chat_msg_textView").startsWith("您好，我是"));
		waitFor("markReaded", () -> !server.requests("markReaded").isEmpty());
		Request r = server.requests("markReaded").get(0);
		// markReaded carries the game id as fid and the user as tid, the reverse of an outgoing
		// message, where fid is the user.
		assertEquals(BPUserInfo.getInstance().getGameId(), r.param("fid"));
		assertEquals(uid, r.param("tid"));
	}

	@Test
	public void sendsFilteredTextThatShowsRead() {
		open();

		send("你是傻逼吗");

		waitFor("sent", () -> sent().size() == 1 && "1".equals(status(last())));
		// The filter replaces the sensitive word with one *, and the same filtered text is both
		// shown and sent.
		assertEquals("你是*吗", text(last(), "hy_chat_msg_textView"));
		assertEquals("已读", text(last(), "msg_mark"));
		Request r = sent().get(0);
		assertEquals("你是*吗", r.param("content"));
		assertEquals(uid, r.param("fid"));
		assertEquals(BPUserInfo.getInstance().getGameId(), r.param("tid"));
	}

	@Test
	public void offlineTheMessageFailsAndCanBeDeleted() {
		open();
		// The network goes away only after the screen opened, so the send is the first thing to
		// see it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		send("离线消息");
		idle();

		assertEquals("请检查网络是否连接", toast());
		assertEquals("2", status(last()));
		handleFailed(last(), "delete_msg");
		// Deleting the failed message leaves only the welcome row and removes its personalchat
		// row.
		assertEquals(1, adapter().getCount());
		assertEquals(0, count("select * from personalchat where content='离线消息'"));
	}

	@Test
	public void sendsAPictureFromTheGalleryAfterThePreview() throws Exception {
		open();
		view("more_imageBtn").performClick();
		GridView grid = view("more_operate_grid_view");
		// The first item in the more grid starts ACTION_GET_CONTENT for a result, used here as the
		// gallery pick.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// A real 40x30 PNG is registered for the picked content URI so the activity can read an
		// actual image from it.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(BPConstant.BP_TAG_SINGLE_IMAGE_PREVIEW, preview.getIntExtra("tag", 0));
		File local = new File(preview.getStringExtra("preViewPath"));
		// Result code 2 from the preview leads to the send. preViewPath names the local copy,
		// whose bytes must match the upload.
		shadowOf(chat).receiveResult(preview, 2, null);

		waitFor("picture sent", () -> sent().size() == 1);
		Request r = sent().get(0);
		// msgtype is "2" for a picture, while voice clips send "3" and text replies use "1".
		assertEquals("2", r.param("msgtype"));
		assertTrue(Arrays.equals(Files.readAllBytes(local.toPath()), server.files().get(r.param("picname"))));
	}

	@Test
	public void sendsAVoiceClipAndPlaysItWithTheGameMusicPaused() throws Exception {
		final boolean[] music = { true };
		// Lets the test watch the game's music. pause clears the flag, so playing a clip is
		// expected to call pause.
		BPPlatformEntry.getInstance().BPSetMusicController(new BPMusicController() {
			public void play() {
				music[0] = true;
			}

			public void pause() {
				music[0] = false;
			}

			public boolean isPlaying() {
				return music[0];
			}
		});
		open();

		File clip = record(2500, "clip one".getBytes());

		waitFor("voice sent", () -> sent().size() == 1 && "1".equals(status(last())));
		Request r = sent().get(0);
		assertEquals("3", r.param("msgtype"));
		assertEquals("2", r.param("soundlength"));
		assertEquals("clip one", new String(server.files().get(r.param("soundfile"))));
		// Robolectric's MediaPlayer needs media info registered for a data source before it can
		// prepare it. The info sets a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		// Captures the shadow of each player the chat creates, so its state can be polled.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player.set(shadow));
		in(last(), "hy_chat_msg_show").performClick();
		waitFor("played", () -> player.get() != null && player.get().getState() == ShadowMediaPlayer.State.STARTED);
		assertFalse(music[0]);
	}

	@Test
	public void aReceivedVoiceClipIsDownloadedOffTheUiThreadThenPlayed() {
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("msgtype", "3");
		reply.put("soundfile", com.bp.standin.server.Files.HOST + "sound/reply.amr");
		reply.put("soundlength", "2");
		server.files().put("sound/reply.amr", "reply clip".getBytes());
		server.chat().addMessage(BPUserInfo.getInstance().getGameId(), uid, reply);
		// Logging in again pulls the waiting reply into the local personalchat table, which the
		// wait below confirms.
		login("chatter");
		waitFor("offline reply", () -> count("select * from personalchat") == 1);
		open();
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player.set(shadow));
		File local = new File(BPChatHelper.getAudioDirFile(), "reply.amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));

		in(row(0), "friend_chat_msg_layout").performClick();
		// No player exists right after the click because the clip is still being fetched. The wait
		// below covers the download and the start.
		assertEquals(null, player.get());

		waitFor("played", () -> player.get() != null && player.get().getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals("reply clip", new String(server.files().get("sound/reply.amr")));
		// The clip is saved in the audio folder under the remote file name, reply.amr.
		assertTrue(local.exists());
	}

	@Test
	public void tooShortARecordingIsRefused() throws Exception {
		open();

		// 300 ms is below the minimum length, so nothing is added or sent.
		record(300, "short".getBytes());

		assertEquals("录音时间太短", toast());
		assertEquals(1, adapter().getCount());
		assertTrue(sent().isEmpty());
	}

	@Test
	public void resendingAFailedVoiceClipUploadsThatClip() throws Exception {
		open();
		serverDown();
		// The first clip fails while the server is down. The second clip after restart shows the
		// new server receives uploads. Resending the first must upload its own bytes, not those of
		// the latest recording.
		record(1500, "first clip".getBytes());
		waitFor("failed", () -> "2".equals(status(last())));
		// The failed row is kept from before the second recording, so the resend targets the first
		// clip.
		View failed = last();
		serverUp();
		record(1500, "second clip".getBytes());
		waitFor("second sent", () -> sent().size() == 1);

		handleFailed(failed, "resend_msg");

		waitFor("resent", () -> sent().size() == 2);
		assertEquals("first clip", new String(server.files().get(sent().get(1).param("soundfile"))));
	}

	@Test
	public void copiesABubbleAndPastesItIntoTheEditBox() {
		open();
		String welcome = text(row(0), "friend_chat_msg_textView");

		// A long press on a bubble opens the copy dialog, and a long press on the edit box shows
		// the paste popup.
		in(row(0), "friend_chat_msg_layout").performLongClick();
		in(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "copy_textview").performClick();
		assertEquals("复制成功", toast());
		view("chat_msg_editText").performLongClick();
		in(popup().getContentView(), "paste_textview").performClick();

		assertEquals(welcome, String.valueOf(this.<EditText>view("chat_msg_editText").getText()));
	}

	@Test
	public void theMorePopupOffersFaqCallSmartAnswerAndClear() {
		open();
		send("清除前的消息");
		waitFor("sent", () -> sent().size() == 1);
		view("common_right_textview").performClick();
		popup().dismiss(); // back key or a touch outside
		view("common_right_textview").performClick();
		assertTrue(popup().isShowing());

		in(popup().getContentView(), "faq_textview").performClick();
		assertEquals(BPConstant.BP_TAG_FAQ, shadowOf(chat).getNextStartedActivity().getIntExtra("tag", 0));

		view("common_right_textview").performClick();
		in(popup().getContentView(), "call_servicer_textview").performClick();
		View call = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		String phone = text(call, "dial_textview");
		in(call, "dial_textview").performClick();
		Intent dial = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());

		view("common_right_textview").performClick();
		in(popup().getContentView(), "smart_faq_textview").performClick();
		waitFor("smart answer", () -> sent().size() == 2);
		// The smart-answer item sends a literal "?" with autoResponse 1, and after it the voice
		// button is disabled.
		assertEquals("?", sent().get(1).param("content"));
		assertEquals("1", sent().get(1).param("autoResponse"));
		assertFalse(view("voice_imageBtn").isEnabled());

		view("common_right_textview").performClick();
		in(popup().getContentView(), "clear_chat_memory_textview").performClick();
		// Confirming the clear empties the list and removes this user's personalchat rows in both
		// directions and their messagecenter rows.
		in(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "ok_textview").performClick();
		idle();
		assertEquals(0, adapter().getCount());
		assertEquals(0, count("select * from personalchat where fid=? or tid=?", uid, uid));
		assertEquals(0, count("select * from messagecenter where uid=?", uid));
	}

	@Test
	public void pullingDownLoadsOlderMessages() {
		// Seven stored replies start the screen at 6 rows. One pull grows it to 8, with the oldest
		// reply, 回复1, at the top.
		for (int i = 1; i <= 7; i++) {
			Map<String, String> reply = new HashMap<String, String>();
			reply.put("msgtype", "1");
			reply.put("content", "回复" + i);
			server.chat().addMessage(BPUserInfo.getInstance().getGameId(), uid, reply);
		}
		login("chatter");
		waitFor("offline replies", () -> count("select * from personalchat") == 7);
		open();
		assertEquals(6, adapter().getCount());

		View pull = view("chat_msg_listView");
		// A 60 dp drag converted to pixels, so the gesture is the same size at any screen density.
		float drag = 60 * app.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + drag, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 10 + drag, 0));
		idle();

		assertEquals(8, adapter().getCount());
		assertEquals("回复1", text(row(0), "friend_chat_msg_textView"));
	}

	@Test
	public void withoutAUidTheChatOnlyShowsTheHint() {
		// Without a uid the activity finishes during setup with a toast and never sets its
		// content, so common_title is not found.
		BPUserInfo.getInstance().setUid(null);
		BPMiniSDKEntry.getInstance().bpStartChat(app);
		Intent intent = shadowOf(app).getNextStartedActivity();

		chat = Robolectric.buildActivity(BPChatActivity.class, intent).setup().get();

		assertTrue(chat.isFinishing());
		assertEquals("请先上传角色信息", toast());
		assertEquals(null, view("common_title"));
	}

	@Test
	public void leavingTheChatStopsItsKeepAliveTimer() throws Exception {
		BPMiniSDKEntry.getInstance().bpStartChat(app);
		ActivityController<BPChatActivity> screen = Robolectric.buildActivity(BPChatActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// mTimer is private, so reflection reads it before the screen is torn down.
		Field field = BPChatActivity.class.getDeclaredField("mTimer");
		field.setAccessible(true);
		Timer timer = (Timer) field.get(screen.get());

		screen.pause().stop().destroy();

		try {
			// A cancelled java.util.Timer rejects new tasks with IllegalStateException. Scheduling
			// a task here shows whether destroy cancelled it.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void backToTheGameLeavesThePlatform() {
		final boolean[] exited = { false };
		// The exit callback is registered before the chat opens through the platform entry. The
		// chat's left title button then reads 回游戏, and tapping it must both finish the chat and
		// call the callback.
		BPPlatformEntry.getInstance().BPPlatformExit(() -> exited[0] = true);
		BPPlatformEntry.getInstance().startChat(app, new BPChatParams());
		start();
		assertEquals("回游戏", text(chat.getWindow().getDecorView(), "common_left_textview"));

		view("common_left_textview").performClick();

		assertTrue(chat.isFinishing());
		assertTrue(exited[0]);
	}
}
