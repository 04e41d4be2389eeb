/*
 * Runs a one-to-one chat screen between the signed-in user and the game's customer-service
 * account. Messages are kept as string maps that feed BPChatMsgAdapter and mirror rows of the
 * local personalchat table. Each outgoing text, image, voice or location message is appended to
 * the list and inserted with status "0". It is then posted to the server on a worker thread and
 * moved to "1", or to "2", in both the map and the table; tapping an own "2" entry opens a
 * delete/resend dialog. Incoming messages arrive through a local broadcast that makes the screen
 * re-read unseen rows, and older history is paged in by pulling the list down. View work is
 * funnelled through the shared Handler, while a timer pings the push service and a messagecenter
 * summary row is kept in step for the menu.
 */
package com.bp.sdkplatform.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.push.PushService;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPSentiveFilter;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "InlinedApi", "ClickableViewAccessibility" })
public class BPChatActivity extends Activity implements OnRefreshListener2<ListView> {
	
	// parseIntent overwrites all six identity fields from BPUserInfo before initObj or any sender
	// reads them, so these initial values do not survive a normal onCreate.
	private String myUid = null;
	private String friendUid = "398";
	private String myNickName = null;
	private String friendNickName =null;
	private String myHeadImage = "cc";
	private String friendHeadImage ="";

	private TextView commonTitle = null;
	private ImageButton voiceImageBtn = null;
	private ImageButton moreImageBtn = null;
	private Button pressVoiceBtn = null;
	private EditText chatMsgEditText = null;
	private Button msgSendBtn = null;
	private TextView commonRightTextView = null;
	private TextView lineTextView = null;
	
	private TextView commonLeftTextView = null;
	private Context chatContext = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private RelativeLayout moreOperRelativeLayout = null;
	private GridView moreOperGridView = null;
	
	private BPChatMsgAdapter chatMsgAdapter = null;
	// Backs the adapter; each entry holds keys such as msgtype, ismyMsg, msgstatus, time and
	// showTime. Adds, removes and clears happen on the main thread, while the send worker thread
	// only changes values inside maps already in the list.
	private ArrayList<HashMap<String, String>> chatMsgList = null;
	// Staging list filled by getScrollData and prepended to chatMsgList by the
	// LOAD_HISTORY_CHAT_MSG case; it is cleared at the start of every load.
	private ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String,String>>();
	private ListView chatMsgListView = null;
	
	private SQLiteDatabase db = null;
	
	// totalNum is the conversation's row count, set once in initObj; viewCount is the page size
	// used for the first load and for each pull.
	private int totalNum = 0;
	private int viewCount = 5;
	// True while the text field is shown; false while the hold-to-talk button replaces it.
	// switchInputTextView keeps it in step.
	private boolean isTextInputShown = true;
	private File myRecAudioFile = null;
	
	private MediaRecorder mediaRecorder = null;
	private boolean isRecord = false;
	
	// Microphone level images keyed 0..4 and filled once by initLevel; soft references may be
	// cleared under memory pressure, which is why setVolume checks the referent before use.
	@SuppressLint("UseSparseArrays") private HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();
	// Whole seconds recorded so far, counted by soundRunnable and reset after a send or cancel.
	private int soundlength = 0;
	private Dialog recordDialog = null;
	private View microAnimView = null;
	private LinearLayout audioBgLayout = null;
	
	private MediaPlayer player = new MediaPlayer();
	// True when the next tap on a voice message should start playback; false while a clip plays,
	// so the next tap pauses it instead.
	private boolean isPlay = true;
	private Thread soundBGThread = null;
	
	private String preViewPath = null;
	private ChatBroadCastReceiver chatBroadCastReceiver = null;
	
	private View handleFailedView = null;
	private Dialog reSendDialog = null;
	private TextView deleteFailedMsgTextView = null;
	private TextView reSendTextView = null;
	private TextView cancelReSendTextView = null;
	
	private BPCopyHelper copyHelper = null;
	private PopupWindow pastePopupWindow = null;
	private View pasteView = null;
	private TextView pasteTextView = null;
	
	private PopupWindow onlineServicePopWindow = null;
	private View onlineServiceView = null;
	private TextView faqTextview = null;
	private TextView callServicerTextView = null;
	private TextView smartFaqTextView = null;
	private TextView clearChatTextView = null;
	
	// Replaced in onCreate with two drawable ids; its order must match gridViewTitles and the
	// positions handled by MoreItemListener (0 picks a picture, 1 takes a photo).
	private int[] gridViewImageId = {
			
	};
	
	private String[] gridViewTitles = {
			"图片", "拍照"
	};
	
	private float screenYDpi = 0;
	
	// Null when launched without the enterFlag extra; it picks the back button's look and the
	// enter and exit animations.
	private String enterFlag = null;
	
	// "1" while smart-answer mode is on. The value is copied into every new message map, and
	// endResponse returns it to "0" once the user sends QT.
	private String autoResponse = "0";
	
	
	public static final int END_AUTO_RESPONSE= 1110;
	public static final int KEEP_PUSH_ALIVE = 10002;
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	// Main-thread dispatcher for view updates; worker threads, timers and listeners post BPWhats
	// codes here so list and view changes run on the UI thread.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BPWhats.LOAD_HISTORY_CHAT_MSG:
				chatMsgList.addAll(0, historyList);
				// Older rows go in front of what is shown. pullNum is 1 only for the initial load,
				// when the list is pinned to the bottom so the newest rows show (portrait needs
				// more than 4 rows and a ydpi of at least 190, landscape more than 2). Later pages
				// use normal mode so prepending does not jump the view to the bottom.
				int size = chatMsgList.size();
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if ((pullNum - 1) ==0 && size > 4) {
						if (screenYDpi >=190) {
							chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							chatMsgListView.setStackFromBottom(true);
						}
					}else {
						chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						chatMsgListView.setStackFromBottom(false);
					}
				}else {
					if ((pullNum - 1) ==0 && size > 2) {
						chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						chatMsgListView.setStackFromBottom(true);
					}else {
						chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						chatMsgListView.setStackFromBottom(false);
					}
				}
				chatMsgAdapter.notifyDataSetChanged();
				break;

			case BPWhats.CHG_RECORD_BG:
				// Level posted by the sound thread, 0..4 for amplitudes up to 32767.
				int level = (Integer) msg.obj;
				setVolume(level);
				break;
				
			case BPWhats.REFRESH_CHAT_ADPAPTER:
				chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				chatMsgAdapter.notifyDataSetChanged();
				break;
			case BPWhats.NETWORK_BAD:
				showMsg("请检查网络是否连接");
				break;
			case BPWhats.SDCARD_NOT_EXIST:
				showMsg("SD卡不存在");
				break;
				
			case BPWhats.CLOSE_PULL_FRESH:
				mPullToRefreshListView.onRefreshComplete();
				break;
				
			case BPWhats.REFRESH_NOMAL_SCOLL_STATE:
				chatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				chatMsgAdapter.notifyDataSetChanged();
				break;
				
			case BPWhats.LOAD_DATA_OVER:
				showMsg("数据已加载完");
				break;
				
			case BPWhats.FAILED_TO_GET_GPS:
				showMsg("GPS获取失败,请检查定位功能");
				break;
				
			case BPWhats.MOVE_UP_TO_CANCEL_SEND:
				showMsg("已通过上滑取消语音发送");
				break;
				
			case BPWhats.TOO_SHORT_VOICE_LENGTH:
				showMsg("录音时间太短");
				break;
				
			case BPWhats.RESEND_CHAT_MSG:
				// The clicked failed map is cloned and sent again; reSendMap is cleared afterwards
				// so a later dialog cannot act on it.
				reSendDialog.dismiss();
				HashMap<String, String> reSendMsgMap = (HashMap<String, String>) msg.obj;
				reSendChatMsg(reSendMsgMap);
				
				reSendMap = null;
				break;
			case BPWhats.DEL_FAILED_MSG:
				reSendDialog.dismiss();
				HashMap<String, String> failedSendMsgMap = (HashMap<String, String>) msg.obj;
				// ArrayList.remove(Object) uses HashMap.equals, so the first entry with identical
				// contents is removed.
				chatMsgList.remove(failedSendMsgMap);
				chatMsgAdapter.notifyDataSetChanged();
				
				// Deletes by the map's time and msgstatus, so every row sharing both values goes.
				delMsgFromDB(failedSendMsgMap);
				reSendMap = null;
				break;
				
			case BPWhats.NOT_SEND_MSG_FOR_BLACK:
				showMsg("对方已将你加入黑名单，不能向他发送信息");
				break;
			
			case BPWhats.CLEAR_ONLINE_CHAT_MSG:
				// Order: empty the list and redraw, delete the conversation rows, close the popup,
				// then remove and re-mark the messagecenter row.
				chatMsgList.clear();
				chatMsgAdapter.notifyDataSetChanged();
				clearOnlineServiceMsg();
				closeOnlineServicePopWindow();
				clearAllCenterMsg();
				
				break;
			case KEEP_PUSH_ALIVE:
				// Runs on the main thread because MyTimerTask, which fires on the Timer thread,
				// only posts this code.
				PushService.actionPing(chatContext);
				break;
			case END_AUTO_RESPONSE: 
				// Posted by sendToServer after a successful send so that autoResponse is read and
				// changed on the main thread.
				HashMap<String, String> msgMap = (HashMap<String, String>) msg.obj;
				endResponse(msgMap);
				break;
				
			default:
				break;
			}
		};
	};
	
	ImageButton audioBtn;
	private AnimationDrawable animationDrawable = null;
	private BPMusicController musicController = null;
	private boolean isBGPlaying = false;
	// One listener shared by the title bar, input bar, resend dialog, paste popup and service
	// popup; views are told apart by reference comparison.
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == voiceImageBtn) {
				// Switching to voice hides the keyboard; switching back to text asks the input
				// method to show it.
				if (isTextInputShown) {
					switchInputTextView(true);
					hideSoftKeyBoard();
				} else {
					switchInputTextView(false);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

			} else if (v == moreImageBtn) {
				switchInputTextView(false);
				showMoreOperLayout();
			} else if (v == msgSendBtn) {
				
				switchInputTextView(false);
				hideBottonLayout();
				hideSoftKeyBoard();

				// Empty or whitespace-only input sends nothing. The row is saved before sending
				// because updateSendedMsgStatus finds it by content and status "0"; if the send
				// thread ran first, its update could miss the not-yet-inserted row.
				String msgContent = String.valueOf(chatMsgEditText.getText()).trim();
				if (!msgContent.equals("")) {
					msgContent = BPSentiveFilter.getInstance().filterSentiveWords(msgContent);
					HashMap<String, String> map = addChatTextMsg(msgContent);
					chatMsgEditText.setText("");

					saveChatMsgToDB(map);
					sendChatMsg(map);
				}
			} else if (v == commonLeftTextView) {
				finish();
				// finish() is called first; the exit animation set right after it depends on
				// enterFlag.
				BPPlatformEntry.getInstance().BPDoExit();
				if (enterFlag == null) {
					overridePendingTransition(0, MResource.findAnim(chatContext, "bp_slide_out_to_bottom"));
				} else {
					overridePendingTransition(0, MResource.findAnim(chatContext, "bp_push_right_out"));
				}
			} else if (v == commonRightTextView) {
				showOnlineServicePopWindow();
			
			}else if (v == deleteFailedMsgTextView) {
				
				// reSendMap was set by handleClick or reSendOnClickListener before the dialog was
				// shown.
				handler.obtainMessage(BPWhats.DEL_FAILED_MSG, reSendMap).sendToTarget();
			}else if (v == reSendTextView) {
				handler.obtainMessage(BPWhats.RESEND_CHAT_MSG, reSendMap).sendToTarget();
			}else if (v == cancelReSendTextView) {
				reSendDialog.dismiss();
			}else if (v == pasteTextView) {
				// Reads the text saved by showCopyDialog, stored per user id in BPCopyHelper.
				String pasteContent = copyHelper.getCopyMsg(myUid);
				
				paste(chatMsgEditText, pasteContent);
				closePastePopWindow();
				
			}else if (v == faqTextview) {
				interFAQPage();
				closeOnlineServicePopWindow();
			}else if (v == callServicerTextView) {
				// A new dialog is built on each tap.
				callServicerDialog = new BPCallServicerDialog(chatContext);
				callServicerDialog.show();
				closeOnlineServicePopWindow();
			}else if (v == smartFaqTextView) {
				smartFaqService();
				closeOnlineServicePopWindow();
			}else if (v == clearChatTextView) {
				clearOnlineChatMsg();
			}
		}
	};

	private BPCallServicerDialog callServicerDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: parseIntent must set the ids first, and onCreate stops if it finished the
		// activity. The views must exist before listeners and initObj. initObj must open db before
		// updateReceivedMsgStatus uses it.
		super.onCreate(savedInstanceState);
		BPPlatformEntry.getInstance().initScreenOrientation(this);
		chatContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		parseIntent();
		if (isFinishing()) {
			return;
		}
		if (enterFlag == null) {
			overridePendingTransition(MResource.findAnim(chatContext, "bp_slide_in_from_bottom"), MResource.findAnim(chatContext, "bp_no_change_animation"));
		} else {
			overridePendingTransition(MResource.findAnim(chatContext, "bp_push_left_in"), MResource.findAnim(chatContext, "bp_no_change_animation"));
		}
		setContentView(MResource.findLayout(chatContext, "bp_personal_chat"));
		
		// Filled here rather than in the field initializer because MResource needs a Context.
		gridViewImageId = new int[] {
				MResource.findDrawable(chatContext, "bp_add_icon_pic"),
				MResource.findDrawable(chatContext, "bp_add_icon_photo")
		};
		// Daemon timer, so it never keeps the process alive; onDestroy cancels it.
		mTimer = new Timer(true);
		startPushTimer();
		// Read by the LOAD_HISTORY_CHAT_MSG case to decide whether to pin the first page to the
		// bottom.
		screenYDpi = getResources().getDisplayMetrics().ydpi;
		copyHelper = new BPCopyHelper(myUid);
		initViews();
		initListeners();
		
		 
		
		initObj();
		
		makeReaded();
		updateReceivedMsgStatus();
	}

	// Finds every view and inflates the detached layouts for the record dialog, resend dialog,
	// paste popup and service popup once, so those are reused for the activity's life.
	private void initViews() {
		commonLeftTextView = (TextView) findViewById(MResource.findViewId(chatContext, "common_left_textview"));
		// Without enterFlag the left item is a text label ("back to game"); with it the text is
		// cleared and the back_sel drawable is shown instead.
		if (enterFlag == null) {
			commonLeftTextView.setText("回游戏");
		} else {
			commonLeftTextView.setText("");
			
			LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			commonLeftTextView.setLayoutParams(params);
			commonLeftTextView.setBackgroundResource(MResource.findDrawable(chatContext, "back_sel"));
		}
		
		lineTextView = (TextView) findViewById(MResource.findViewId(chatContext, "line_chat"));
		
		commonRightTextView = (TextView) findViewById(MResource.findViewId(chatContext, "common_right_textview"));
		commonRightTextView.setText("更多");
		
		commonTitle = (TextView) findViewById(MResource.findViewId(chatContext, "common_title"));
		voiceImageBtn = (ImageButton) findViewById(MResource.findViewId(chatContext, "voice_imageBtn"));
		moreImageBtn = (ImageButton) findViewById(MResource.findViewId(chatContext, "more_imageBtn"));
		pressVoiceBtn = (Button) findViewById(MResource.findViewId(chatContext, "press_voice_Btn"));
		chatMsgEditText = (EditText) findViewById(MResource.findViewId(chatContext, "chat_msg_editText"));
		msgSendBtn = (Button) findViewById(MResource.findViewId(chatContext, "msg_send_btn"));
		moreOperRelativeLayout = (RelativeLayout) findViewById(MResource.findViewId(chatContext, "more_operate_layout"));
		moreOperGridView = (GridView) findViewById(MResource.findViewId(chatContext, "more_operate_grid_view"));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(MResource.findViewId(chatContext, "chat_msg_listView"));
		// The pull header's last-updated label is set once, at creation time.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		chatMsgListView = mPullToRefreshListView.getRefreshableView();
		microAnimView = getLayoutInflater().inflate(MResource.findLayout(chatContext, "bp_audio_anim"), null);
		audioBgLayout = (LinearLayout) microAnimView.findViewById(MResource.findViewId(chatContext, "animb"));
		
		handleFailedView = getLayoutInflater().inflate(MResource.findLayout(chatContext, "bp_handle_failed_view"), null);
		deleteFailedMsgTextView = (TextView) handleFailedView.findViewById(MResource.findViewId(chatContext, "delete_msg"));
		reSendTextView = (TextView) handleFailedView.findViewById(MResource.findViewId(chatContext, "resend_msg"));
		cancelReSendTextView = (TextView) handleFailedView.findViewById(MResource.findViewId(chatContext, "cancel_resend_msg"));
		reSendDialog = new Dialog(this, MResource.findStyle(chatContext, "lable_del_dialog"));
		reSendDialog.setContentView(handleFailedView);
		

		pasteView = getLayoutInflater().inflate(MResource.findLayout(chatContext, "bp_paste_view"), null);
		pasteTextView= (TextView) pasteView.findViewById(MResource.findViewId(chatContext, "paste_textview"));
		
		onlineServiceView = LayoutInflater.from(chatContext).inflate(MResource.findLayout(chatContext, "bp_online_service_pop_window_view"), null);
		faqTextview = (TextView) onlineServiceView.findViewById(MResource.findViewId(chatContext, "faq_textview"));
		callServicerTextView = (TextView) onlineServiceView.findViewById(MResource.findViewId(chatContext, "call_servicer_textview"));
		smartFaqTextView = (TextView) onlineServiceView.findViewById(MResource.findViewId(chatContext, "smart_faq_textview"));
		clearChatTextView = (TextView) onlineServiceView.findViewById(MResource.findViewId(chatContext, "clear_chat_memory_textview"));
	}


	// Must run after initViews, since every target view is looked up there.
	private void initListeners() {
		commonRightTextView.setOnClickListener(listener);
		commonLeftTextView.setOnClickListener(listener);
		voiceImageBtn.setOnClickListener(listener);
		moreImageBtn.setOnClickListener(listener);
		chatMsgEditText.setOnTouchListener(touchListener);
		chatMsgEditText.setOnLongClickListener(longClickListener);
		msgSendBtn.setOnClickListener(listener);
		deleteFailedMsgTextView.setOnClickListener(listener);
		reSendTextView.setOnClickListener(listener);
		cancelReSendTextView.setOnClickListener(listener);
		// Any touch on the list collapses the keyboard and bottom panels; returning false leaves
		// scrolling to the list.
		chatMsgListView.setOnTouchListener(hideBottonTouchListener);
		
		pressVoiceBtn.setOnTouchListener(recordBtnOnTouchListener);
		mPullToRefreshListView.setOnRefreshListener(this);
		
		
		pasteTextView.setOnClickListener(listener);
		faqTextview.setOnClickListener(listener);
		callServicerTextView.setOnClickListener(listener);
		smartFaqTextView.setOnClickListener(listener);
		clearChatTextView.setOnClickListener(listener);
	}
	


	// A missing uid finishes the activity at once; the chat partner is always the current game's
	// service account, named from the game name plus a service suffix.
	private void parseIntent() {
		Intent intent = getIntent();
		myUid = BPUserInfo.getInstance().getUid();
		if (!BPChatHelper.isNotNull(myUid)) {
			showMsg("请先上传角色信息");
			finish();
			return;
		}
		myNickName = BPUserInfo.getInstance().getNickName();
		myHeadImage = BPUserInfo.getInstance().getUserPicUrl();
		
		friendUid = BPUserInfo.getInstance().getGameId();
		friendNickName = BPUserInfo.getInstance().getGameName() +" 客服";
		friendHeadImage = BPUserInfo.getInstance().getGameIconUrl();
		enterFlag = intent.getStringExtra("enterFlag");
	}

	// The adapter is attached before getScrollData, because that load posts a message that
	// notifies it. Counting first lets the initial load fetch the newest page: with totalNum 12
	// and viewCount 5 it asks for offset 7, rows 7..11. The welcome message is added last so it
	// sits at the bottom.
	private void initObj() {
		db = BPDBUtil.getInstance().getSqLiteDatabase();
		autoResponse = "0";
		commonTitle.setText(friendNickName);
		// When this fails, onCreate still goes on to makeReaded and updateReceivedMsgStatus before
		// the activity closes.
		if (!BPChatHelper.isNotNull(friendUid)) {
			showMsg("参数不正确,不能进入聊天介面");
			finish();
			return;
		}
		setMessageIsRead(friendUid, myUid);
		chatMsgList = new ArrayList<HashMap<String,String>>();
		chatMsgAdapter = new BPChatMsgAdapter(chatContext, chatMsgList);
		
		chatMsgListView.setAdapter(chatMsgAdapter);
		chatMsgAdapter.setOnLongClickListener(onLongClickListener);
		chatMsgAdapter.setMsgLayoutOnClickListener(msgLayoutOnClickListener);
		chatMsgAdapter.setHeadImageOnClickListener(headImageOnClickListener);
		chatMsgAdapter.setReSendOnClickListener(reSendOnClickListener);
		
		// Shows the microphone level view while recording; its size is set each time it is shown.
		recordDialog = new Dialog(chatContext, MResource.findStyle(chatContext, "dialog"));
		recordDialog.setContentView(microAnimView);
		recordDialog.setCanceledOnTouchOutside(true);
		
		updateChatMsgCount();
		getScrollData(totalNum - viewCount, viewCount);
		
		addWelcomMsg();
	}
	
	private void addWelcomMsg() {
		// Built on every open and kept only in memory; it is never written to personalchat.
		String welcomMsg = "您好，我是" + BPUserInfo.getInstance().getGameName() +"客服，很高兴为您服务。您有任何问题都可以直接找我，也可以点击右上角的“更多“选择”智能回答“，获得更多的帮助";
		generateOnlineMsg(welcomMsg);
	}


	// Reuses the own-text builder and then relabels the map as incoming with the game icon. The
	// refresh was only posted, so these puts land before the adapter redraws.
	private void generateOnlineMsg(String onlineMsg) {
		HashMap<String, String> map = addChatTextMsg(onlineMsg);
		map.put("ismyMsg", "N");
		map.put("image", BPUserInfo.getInstance().getGameIconUrl());
	}
	

	// Clears the unread state of this conversation's messagecenter row (type "1"), updating
	// nothing when no row exists, then notifies the menu.
	private void setMessageIsRead(String fid, String uid) {
		ContentValues cv = new ContentValues();
		cv.put("status", "1");
		cv.put("count", "0");
		db.update("messagecenter", cv, "uid=? and fid=? and type=?", new String[]{uid, fid, "1"});
		sendBroadCast("msgcenterToMenu");
	}
	

	// Uses the same action the chat receiver listens for, so that receiver also gets these
	// broadcasts; "msgcenterToMenu" matches neither of its branches.
	private void sendBroadCast(String systemMsgType) {
		Intent intent = new Intent();
        intent.setAction("greatgame.online.service");
        intent.putExtra("systype", systemMsgType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void registerChatBroadCastReceiver() {
		chatBroadCastReceiver = new ChatBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("greatgame.online.service");
		LocalBroadcastManager.getInstance(chatContext).registerReceiver(chatBroadCastReceiver, filter);
	}
	
	// "personalChat" means new rows were stored for this user, so they are loaded and the server
	// is told they were read. "markReaded" means the partner read ours.
	public class ChatBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String sysMsgType = intent.getStringExtra("systype");
			if (sysMsgType.equals("personalChat")) {
				receiveMsg();
				makeReaded();
			}else if (sysMsgType.equals("markReaded")) {
				updateChatMsgList();
			}
		}
	}
	
	// Turns every "1" into "3" in memory only; the table keeps "1".
	private void updateChatMsgList() {
		for (int i = 0; i < chatMsgList.size(); i++) {
			HashMap<String, String> map = chatMsgList.get(i);
			if (map.get("msgstatus").equals("1")) {
				map.put("msgstatus", "3");
			}
		}
		
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
	}
	
	// Appends the partner's unseen rows, status "0", addressed to this user.
	// updateReceivedMsgStatus then sets them to 1, which stops the next broadcast from adding them
	// again.
	private void receiveMsg() {
		Cursor cursor = db.query("personalchat", null, "msgstatus=? and fid=? and tid=?", new String[]{"0", friendUid, myUid}, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> map = getMsgFromCursor(cursor);
			chatMsgList.add(map);
		}
		cursor.close();
		updateReceivedMsgStatus();
		setMessageIsRead(friendUid, myUid);
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BPWhats.CHOOSE_IMAGE) {
			if (BPChatHelper.sdCrardExist()) {
				if (data != null) {
					Uri uri = data.getData();
					// The picked image is copied into an app file and shown in the preview
					// activity; accepting it returns IMAGE_PREVIEW_RESULT_CODE, handled below with
					// the path kept in preViewPath.
					preViewPath = getPreViewImagePath(uri);
					imagePreView(preViewPath);
				}
			}else {
				showMsg("图片不存在或读取错误，请稍后再试");
			}
		}
		
		if (resultCode == BPWhats.IMAGE_PREVIEW_RESULT_CODE) {
			HashMap<String, String> map = addChatImageMsg(null, preViewPath);
			saveChatMsgToDB(map);
			sendChatMsg(map);
		}
		
		if (requestCode == BPWhats.RESULT_FOR_TAKE_PICTURE) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Without an output Uri the camera app returns only a thumbnail bitmap in the
					// "data" extra; it is saved as a JPEG at quality 100.
					Bitmap photoBitmap = (Bitmap) extras.get("data");
					String picLocalPath = getPhotoLocalPath(photoBitmap);
					
					if (picLocalPath == null) {
						showMsg("拍照不成功,请重新拍摄");
						return;
					}
					HashMap<String, String> map = addChatImageMsg(null, picLocalPath);
					saveChatMsgToDB(map);
					sendChatMsg(map);
				}
			}
		}
	
		if (resultCode == BPWhats.RESULT_FOR_LOCATION) {
			// A location result carries both gps and position; if either is missing, nothing is
			// sent and a toast is shown.
			String gps = data.getStringExtra("gps");
			String currentPosition = data.getStringExtra("position");
			if (gps == null || currentPosition == null) {
				handler.sendEmptyMessage(BPWhats.FAILED_TO_GET_GPS);
			}else {
				HashMap<String, String> map = addChatLocMsg(gps, currentPosition);
				saveChatMsgToDB(map);
				sendChatMsg(map);
			}
		}
	}

	
	// Builds a message map, appends it to the visible list and posts a refresh, which runs after
	// the caller has finished changing the map.
	private HashMap<String, String> addNewChatMsg(String msgType, String msgContent, String picName, String picLocalPath,
			String audioName, String audioLoacalPath, int soundLength, String gps, String position) {
		
		HashMap<String, String> map = addNewMsgNotShow(msgType, msgContent, picName, picLocalPath,
				audioName, audioLoacalPath, soundLength, gps, position);
		
		
		chatMsgList.add(map);
		
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
		return map;
	}
	

	// Builds a message map without adding it to the list. Time is in whole seconds and is copied
	// under COMPARE_TIME. msgtype "1" carries text, "2" an image, "3" audio with its length in
	// seconds, and "4" gps with a position.
	private HashMap<String, String> addNewMsgNotShow(String msgType,
			String msgContent, String picName, String picLocalPath,
			String audioName, String audioLoacalPath, int soundLength,
			String gps, String position) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("mac", HttpUtil.getLocalMacAddress(chatContext));
		map.put("msgtype", msgType);
		map.put("ismyMsg", "Y");
		map.put("time",null);
		map.put("msgstatus", "0");
		map.put("image",myHeadImage);
		map.put("autoResponse", autoResponse);
		
		long currentTime = System.currentTimeMillis()/1000;
		String msgCurrentTime = String.valueOf(currentTime);
		map.put("time", msgCurrentTime);
		map.put(COMPARE_TIME, msgCurrentTime);
		
		if (msgType.equals("1")) {
			map.put("content",msgContent);
		}else if (msgType.equals("2")) {
			map.put("picname",picName);
			map.put("picLocalPath", picLocalPath);
		}else if (msgType.equals("3")) {
			map.put("soundfile", audioName);
			map.put("audioLocalPath", audioLoacalPath);
			map.put("soundlength", soundLength+"");
		}else if (msgType.equals("4")) {
			map.put("gps", gps);
			map.put("position", position);
		}

		// A timestamp is shown on the first message and whenever at least 180 seconds have passed
		// since the last one: last at 1000 and now 1200 gives 200, so "Y"; now 1100 gives 100, so
		// "N".
		if (chatMsgList.isEmpty()) {
			map.put("showTime", "Y");
		}else {
			int size = chatMsgList.size();
			String lastMsgTime = null;
			// Maps loaded from the table carry no compareTime key, so their stored time is used.
			boolean compares = chatMsgList.get(size-1).containsKey(COMPARE_TIME);
			if (compares) {
				lastMsgTime = chatMsgList.get(size-1).get(COMPARE_TIME);
			}else {
				lastMsgTime = chatMsgList.get(size-1).get("time");
			}
			long lastTime = Long.parseLong(lastMsgTime.trim());
			if ((currentTime-lastTime) >= 3 * 60) {
				map.put("showTime", "Y");
			}else {
				map.put("showTime", "N");
			}
		}
		return map;
	}
	
	// Map key holding the creation time in seconds, used only for the gap test in
	// addNewMsgNotShow.
	public static final String COMPARE_TIME = "compareTime";
	private HashMap<String, String> addChatTextMsg(String msgContent) {
		
		return addNewChatMsg("1", msgContent, null, null,
				null, null, 0, null, null);
	}
	
	
	// Used for the smart-answer trigger, which is sent but never shown in the list.
	private HashMap<String, String> addChatTextMsgNotShow(String msgContent) {
		
		return addNewMsgNotShow("1", msgContent, null, null,
				null, null, 0, null, null);
	}
	private HashMap<String, String> addChatImageMsg(String picName, String picLocalPath) {
		return addNewChatMsg("2", null, picName, picLocalPath,
				null, null, 0, null, null);
	}
	
	private HashMap<String, String> addChatAudioMsg(String audioName, String audioLoacalPath, int soundLength) {
		return addNewChatMsg("3", null, null, null,
				audioName, audioLoacalPath, soundLength, null, null);
	}
	
	private HashMap<String, String> addChatLocMsg(String gps, String position) {
		return addNewChatMsg("4", null, null, null,
				null, null, 0, gps, position);
	}
	
	private void updateChatMsgCount() {
		// AND binds tighter than OR, so this counts messages in both directions between the two
		// users. The count is kept only when a first row exists; otherwise it is 0.
		Cursor cursor = db.rawQuery("select * from personalchat where fid = ? and tid=? or fid = ? and tid=?", new String[]{myUid, friendUid, friendUid, myUid});
		if (cursor.moveToNext()) {
			totalNum = cursor.getCount();
		}else {
			totalNum = 0;
		}
		cursor.close();
	}
	
	private void getScrollData(int start, int count) {
		if (!historyList.isEmpty()) {
			historyList.clear();
		}
		// LIMIT offset,count pages through both directions in the table's natural row order; the
		// result is posted for the handler to prepend.
		Cursor cursor = db.rawQuery("select * from personalchat where fid = ? and tid=? or fid = ? and tid=? limit ?,?", 
				new String[]{myUid, friendUid, friendUid, myUid, String.valueOf(start), String.valueOf(count)});
		while (cursor.moveToNext()) {
			HashMap<String, String> map = getMsgFromCursor(cursor);
			historyList.add(map);
		}
		cursor.close();
		handler.sendEmptyMessage(BPWhats.LOAD_HISTORY_CHAT_MSG);
	}

	// Copies the shared columns and then only the columns for the row's msgtype; the resulting map
	// has no compareTime, mac or autoResponse keys.
	private HashMap<String, String> getMsgFromCursor(Cursor cursor) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		String isMyMsg = cursor.getString(cursor.getColumnIndex("ismyMsg"));
		String headsImages = cursor.getString(cursor.getColumnIndex("image"));
		String msgTime = cursor.getString(cursor.getColumnIndex("time"));
		String msgStatus = cursor.getString(cursor.getColumnIndex("msgstatus"));
		String showTime = cursor.getString(cursor.getColumnIndex("showTime"));
		
		map.put("ismyMsg", isMyMsg);
		map.put("image", headsImages);
		map.put("time", msgTime);
		map.put("msgstatus", msgStatus);
		map.put("showTime", showTime);
		
		
		String msgType = cursor.getString(cursor.getColumnIndex("msgtype"));
		map.put("msgtype", msgType);
		
		if (msgType.equals("1")) {
			String msgContent = cursor.getString(cursor.getColumnIndex("content"));
			map.put("content", msgContent);
		}else if (msgType.equals("2")) {
			String picName = cursor.getString(cursor.getColumnIndex("picname"));
			String picLocalPath = cursor.getString(cursor.getColumnIndex("picLocalPath"));
			map.put("picname", picName);
			map.put("picLocalPath", picLocalPath);
		}else if (msgType.equals("3")) {
			String audioName = cursor.getString(cursor.getColumnIndex("soundfile"));
			String soundLength = cursor.getString(cursor.getColumnIndex("soundlength"));
			String audioLocalPath = cursor.getString(cursor.getColumnIndex("audioLocalPath"));
			map.put("soundfile", audioName);
			map.put("soundlength", soundLength);
			map.put("audioLocalPath", audioLocalPath);
		}else if (msgType.equals("4")) {
			String gpsData = cursor.getString(cursor.getColumnIndex("gps"));
			String position = cursor.getString(cursor.getColumnIndex("position"));
			map.put("gps", gpsData);
			map.put("position", position);
		}
		return map;
	}

	// Every saved row is written as an own message from myUid to friendUid with status 0, whatever
	// status the map holds, and the messagecenter summary is then brought up to date.
	private void saveChatMsgToDB(HashMap<String, String> map) {
		ContentValues values = new ContentValues();
		values.put("fid", myUid);
		values.put("tid", friendUid);
		values.put("image", myHeadImage);
		values.put("ismyMsg", "Y");
		values.put("msgstatus", 0);
		values.put("time", map.get("time"));
		values.put("showTime", map.get("showTime"));
		
		String msgType = map.get("msgtype");
		values.put("msgtype",msgType);
		
		 if (msgType.equals("1")) {
			 String msgContent = map.get("content");
			 values.put("content",msgContent);
		}else if (msgType.equals("2")) {
			String picName = map.get("picname");
			String picLocalPath = map.get("picLocalPath");
			values.put("picname",picName);
			values.put("picLocalPath", picLocalPath);
		}else if (msgType.equals("3")) {
			String audioName = map.get("soundfile");
			String audioLocalPath = map.get("audioLocalPath");
			String soundLength = map.get("soundlength");
			values.put("soundfile", audioName);
			values.put("audioLocalPath", audioLocalPath);
			values.put("soundlength", soundLength);
		}else if (msgType.equals("4")) {
			String gps = map.get("gps");
			String position = map.get("position");
			values.put("gps", gps);
			values.put("position", position);
		}
		
		db.insert("personalchat", null, values);

		saveMsgCenterData(map);
	}
	
	
	// Upserts this conversation's messagecenter row: a query decides between update and insert.
	// Content is the text itself or a label for picture, sound or map, and an unknown type leaves
	// it unset. Database errors are swallowed, and the menu broadcast goes out either way.
	private void saveMsgCenterData(HashMap<String, String> map) {
		ContentValues values = new ContentValues();
		Cursor cur = null;
		switch (Integer.parseInt(map.get("msgtype"))) {
			case 1:
				values.put("content", map.get("content"));
				break;
			case 2:
				values.put("content", "图片");
				break;
			case 3:
				values.put("content", "声音");
				break;
			case 4:
				values.put("content", "地图");
				break;
			default:
				break;
		}
		values.put("time", map.get("time"));
		values.put("status", "1");
		values.put("nickname", friendNickName);
		values.put("type", "1");
		values.put("image", friendHeadImage);
		values.put("fid", friendUid);
		values.put("uid", myUid);
		values.put("count", "0");
		try {
			cur = db.query("messagecenter", new String[] {"count", "type", "fid", "image", "status", "nickname", "content", "time","uid" }, "uid=? and fid=? and type=?", new String[] {myUid,friendUid, "1"}, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				db.update("messagecenter", values, "uid=? and fid=? and type=?",new String[] {myUid, friendUid, "1"});
			} else {
				db.insert("messagecenter", null, values);
			}
			if (cur != null) cur.close();
		} catch (Exception e) {
		}
		if (cur != null) cur.close();
		sendBroadCast("msgcenterToMenu");
	}
	
	// Every row created in the same second with the same status is deleted, not just the clicked
	// one.
	private void delMsgFromDB(HashMap<String, String> map) {
		String whereClause = "time=? and msgstatus=?";
		String[] whereArgs = new String[] {map.get("time"), map.get("msgstatus")};
		db.delete("personalchat", whereClause, whereArgs);
	}
	
	
	// Online, the work runs on a new thread: images and audio are uploaded first and the returned
	// server name is stored. A null name marks the message "2" without posting it. The worker then
	// posts a refresh and writes the status to the table. Offline, the map is marked "2" right
	// away.
	private void sendChatMsg(final HashMap<String, String> chatMsgMap) {
		boolean isNetOk = BPChatHelper.checkNetWorkStatus(chatContext);
		if (isNetOk) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						chatMsgMap.put("nickname", myNickName);
						chatMsgMap.put("tid", friendUid);
						chatMsgMap.put("fid", myUid);
						
						String msgType = chatMsgMap.get("msgtype");
						
						if (msgType.equals("2")) {
							String picLocalPath = chatMsgMap.get("picLocalPath");
							String picName = getPicNameFromSever(new File(picLocalPath));
							chatMsgMap.put("picname", picName);
							if (picName == null) {
								chatMsgMap.put("msgstatus", "2");
							}else {
								sendToServer(chatMsgMap);
							}
						}else if (msgType.equals("3")) {
							String audioName = getAudioNameFromServer(new File(chatMsgMap.get("audioLocalPath")));
							chatMsgMap.put("soundfile", audioName);
							if (audioName == null) {
								chatMsgMap.put("msgstatus", "2");
							}else {
								sendToServer(chatMsgMap);
							}
						}else{
							sendToServer(chatMsgMap);
						}
					    handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
						updateSendedMsgStatus(chatMsgMap);
					} catch (Exception e) {
						handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
						e.printStackTrace();
					}
				}
			}).start();
		}else {
			chatMsgMap.put("msgstatus", "2");
			handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
			updateSendedMsgStatus(chatMsgMap);
		}
	}

	private void sendToServer(HashMap<String, String> chatMsgMap) {
		try {
			// Server replies "0" and "1" mark the message as "2"; "2" or any other reply marks it
			// "1" and hands the map to endResponse on the main thread. An exception also gives
			// "2".
			String sendResult  = BPChatHelper.sendMsgToServer("http://msg.example/index.php/userchat/sendMsg", chatMsgMap);
			if (sendResult.equals("0")) {
				chatMsgMap.put("msgstatus", "2");
			}else if (sendResult.equals("1")) {
				chatMsgMap.put("msgstatus", "2");
			}else if (sendResult.equals("2")) {
				chatMsgMap.put("msgstatus", "1");
				handler.obtainMessage(END_AUTO_RESPONSE, chatMsgMap).sendToTarget();
			}else {
				chatMsgMap.put("msgstatus", "1");
				handler.obtainMessage(END_AUTO_RESPONSE, chatMsgMap).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			chatMsgMap.put("msgstatus", "2");
		}
	}
	

	// Smart-answer mode ends only when the user sends QT (any case) while it is on; the map's
	// content is read only in that mode.
	private void endResponse(HashMap<String, String> chatMsgMap) {
		if (autoResponse.equals("1") && chatMsgMap.get("content").equalsIgnoreCase("QT")) {
			autoResponse = "0";
			setSmartBtnsEnabled(true);
		}
	}

	// Fire-and-forget call telling the server that this user has read the partner's messages;
	// failures are only printed.
	private void makeReaded() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("fid", friendUid);
					map.put("tid", myUid);
					BPChatHelper.sendMsgToServer("http://msg.example/index.php/userchat/markReaded", map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// Finds the pending row by a per-type key (content, local picture path, local audio path or
	// gps) with status "0". It writes the new status and, for media, the server file name. Every
	// pending row with the same key is updated.
	private void updateSendedMsgStatus(HashMap<String, String> map) {
		
		ContentValues cv = new ContentValues();
		cv.put("time", map.get("time"));
		cv.put("msgstatus", map.get("msgstatus"));
		
		String where = null;
		String[] selectionArgs = null;
		String msgType = map.get("msgtype");
		if (msgType.equals("1")) {
			
			where = "content=? and msgstatus=?";
			selectionArgs = new String[] {map.get("content"), "0"};
		}else if (msgType.equals("2")) {
			cv.put("picname", map.get("picname"));
			where = "picLocalPath=? and msgstatus=?";
			selectionArgs = new String[] {map.get("picLocalPath"), "0"};
		}else if (msgType.equals("3")) {
			cv.put("soundfile", map.get("soundfile"));
			where = "audioLocalPath=? and msgstatus=?";
			selectionArgs = new String[] {map.get("audioLocalPath"), "0"};
		}else if (msgType.equals("4")) {
			where = "gps=? and msgstatus=?";
			selectionArgs = new String[] {map.get("gps"), "0"};
		}
		
		db.update("personalchat", cv, where, selectionArgs);
	}
	
	// Marks every row sent by the partner as status 1, whoever it was addressed to.
	private void updateReceivedMsgStatus() {
		ContentValues cv = new ContentValues();
		cv.put("msgstatus", 1);
		db.update("personalchat", cv, "fid=?", new String[]{friendUid});
	}

	// The preview activity's answer comes back through onActivityResult and is matched on its
	// result code, not on this request code 2.
	private void imagePreView(String imageFilePath) {
		Intent intent = new Intent(chatContext, BPPublicActivity.class);
		intent.putExtra("tag", BPConstant.BP_TAG_SINGLE_IMAGE_PREVIEW);
		intent.putExtra("preViewPath", imageFilePath);
		startActivityForResult(intent, 2);
	}
	
	// Two steps: the picked content is decoded in full and saved at quality 100, then that file is
	// decoded again downsampled and saved at quality 60.
	private String getPreViewImagePath(Uri uri) {
		
		String imageFilePath = parseUriToImageFilePaht(uri);
		
		return getImageLocalPath(imageFilePath);
	}
	
	// Returns null when the file cannot be decoded.
	private String getImageLocalPath(String imageFilePath) {
		Bitmap bmp = getSuitableBmp(imageFilePath);
		String localPath = null;
		if (bmp == null) {
		}else {
			File imageFile = saveBmpToFile(bmp, 60);
			localPath = imageFile.getAbsolutePath();
		}
		return localPath;
	}
	
	private String getPhotoLocalPath(Bitmap bmp) {
		File imageFile = saveBmpToFile(bmp, 100);
		return imageFile.getAbsolutePath();
	}
	
	private String parseUriToImageFilePaht(Uri uri) {
		String photoLocalPath = null;
		try {
			InputStream inputStream = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			
			photoLocalPath = getPhotoLocalPath(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return photoLocalPath;
	}

	
	// Reads only the bounds first, then decodes with inSampleSize three times the larger
	// image-to-screen ratio. A 2160x3840 image on a 1080x1920 screen gives ratios 2 and 2, so a
	// sample size of 6, which BitmapFactory rounds down to a power of two. Any readable image has
	// both ratios of at least 1, so it is always shrunk.
	private Bitmap getSuitableBmp(String imageFilePath) {
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int dw = displayMetrics.widthPixels;
		int dh = displayMetrics.heightPixels;

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);

		int hr = (int) Math.ceil((float) bmpFactoryOptions.outHeight / (float) dh);
		int wr = (int) Math.ceil((float) bmpFactoryOptions.outWidth / (float) dw);
		if ((hr >= 1) && (wr >= 1)) {
			if (hr > wr) {
				bmpFactoryOptions.inSampleSize = 3 * hr;
			} else {
				bmpFactoryOptions.inSampleSize = 3 * wr;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
	}
	
	// Files are named by the current second, so two saves in the same second share a name.
	private File saveBmpToFile(Bitmap bmp, int quality) {
		String fileName = getFileName(2);
		String imageFilePath = BPChatHelper.saveBitmapToFile(fileName, bmp, quality);
		return new File(imageFilePath);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getFileName(int type) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		
		return type == 1 ? dateFormat.format(date) : dateFormat.format(date)+".jpg";
	}
	
	@SuppressLint("InlinedApi")
	private void recordVoice() {
	    try {
	        if (!isRecord) {
	        	initLevel();
	        	
	            myRecAudioFile = File.createTempFile(getFileName(1), ".amr", BPChatHelper.getAudioDirFile());
	            
	            if (mediaRecorder == null) {
	                mediaRecorder = new MediaRecorder();
	            } else {
	                mediaRecorder.reset();
	            }
	            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
	            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	            mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
	            mediaRecorder.prepare();
	            mediaRecorder.start();
	            isRecord = true;
	            getSoundBGThread().start();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	// Stops the level thread and the recorder. Under 1 second counted means too short. A finger
	// moved up 100 pixels or more from the press point, measured at the last MOVE, cancels.
	// Otherwise the clip is listed, saved and sent.
	private void stopRecordVoice() {
	    try {
	    	
	    	if (soundBGThread != null) {
	    		soundBGThread.interrupt();
	    		soundBGThread = null;
	    	}
	    	
	        if (mediaRecorder != null && isRecord) {
	            isRecord = false;
	            mediaRecorder.stop();
	            mediaRecorder.release();
	            mediaRecorder = null;
	        }
	        isRecord = false;
	        if (soundlength < 1) {
	        	handler.sendEmptyMessage(BPWhats.TOO_SHORT_VOICE_LENGTH);
	        }else {
	        	if (startYPoint - endYPoint < 100) {
	        		HashMap<String, String> map = addChatAudioMsg(null, myRecAudioFile.getAbsolutePath(), soundlength);
	        		saveChatMsgToDB(map);
	        		sendChatMsg(map);
				}else {
					handler.sendEmptyMessage(BPWhats.MOVE_UP_TO_CANCEL_SEND);
				}
	        	soundlength = 0;
			}
	    } catch (Exception e) {
	        isRecord = false;
	        e.printStackTrace();
	    }
	}
	
	// Toggles: with isPlay true it pauses any background music, plays the file on the ring stream
	// and animates audioBtn; with isPlay false it pauses playback, restores the idle icon and
	// resumes the music. The completion listener set afterwards frees the player and restores
	// state.
	private void playRecordedVoice(File audioFile, final boolean isMyVoice) {
        
        try {
        	musicController = BPLoginUtil.getBpMusicController();
        	if (musicController != null) {
        		isBGPlaying = musicController.isPlaying();
        		if (isBGPlaying) {
        			musicController.pause();
        		}
        	}
        	
            if (isPlay) {
                if (player != null) {
                    player.release();
                    player = new MediaPlayer();
                }
                
                String audioPath = audioFile.getPath();
                player.setDataSource(audioPath);
                // The stream type is set before prepare, as MediaPlayer requires.
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.prepare();
                player.start();
                
                
                if (isMyVoice) {
                	audioBtn.setBackgroundResource(MResource.findAnim(chatContext, "bp_play_my_voice_animation_list"));
				}else {
					audioBtn.setBackgroundResource(MResource.findAnim(chatContext, "bp_play_voice_animation_list"));
				}
                
                animationDrawable = (AnimationDrawable) audioBtn.getBackground();
                animationDrawable.start();
                isPlay = false;
            } else {
                if (player != null) {
                    player.pause();
                    isPlay = true;
                    if (musicController != null && isBGPlaying) {
                    	musicController.play();
            		}
                }
                
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                
                if (isMyVoice) {
                	audioBtn.setBackgroundResource(MResource.findDrawable(chatContext, "bp_voice_08"));
				}else {
					audioBtn.setBackgroundResource(MResource.findDrawable(chatContext, "bp_voice_04"));
				}
            }

            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    if (isMyVoice) {
						audioBtn.setBackgroundResource(MResource.findDrawable(chatContext, "bp_voice_08"));
					}else {
						audioBtn.setBackgroundResource(MResource.findDrawable(chatContext, "bp_voice_04"));
					}
                    player.release();
                    isPlay = true;
                    if (musicController != null && isBGPlaying) {
                    	musicController.play();
            		}
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            
        } catch (IllegalStateException e) {
            e.printStackTrace();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	
	// true shows the hold-to-talk button and false shows the text field. The voice button is
	// dimmed while smart-answer mode is on (alpha 100 instead of 225).
	private void switchInputTextView(boolean change) {
		if (change) {
			chatMsgEditText.setVisibility(View.GONE);
			pressVoiceBtn.setVisibility(View.VISIBLE);
			voiceImageBtn.setBackgroundResource(MResource.findDrawable(chatContext, "keyborad_flag_click"));
		} else {
			pressVoiceBtn.setVisibility(View.GONE);
			chatMsgEditText.setVisibility(View.VISIBLE);
			voiceImageBtn.setBackgroundResource(MResource.findDrawable(chatContext, "voice_flag_click"));
			chatMsgEditText.requestFocus();
		}
		isTextInputShown = !change;
		if (autoResponse.equals("0")) {
			voiceImageBtn.getBackground().setAlpha(225);
		} else {
			voiceImageBtn.getBackground().setAlpha(100);
		}
	}
	
	// Asks for confirmation; OK posts CLEAR_ONLINE_CHAT_MSG, and cancel also closes the service
	// popup.
	private void clearOnlineChatMsg() {
		final BPCommonDialog dialog = new BPCommonDialog(chatContext, MResource.findStyle(chatContext, "lable_del_dialog"));
		dialog.show();
		dialog.setTitle("删除客服信息");
		dialog.setTip("确定要删除客服信息");
		dialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOnlineServicePopWindow();
				dialog.dismiss();
			}
		});
		dialog.setOkBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(BPWhats.CLEAR_ONLINE_CHAT_MSG);
				dialog.dismiss();
			}
		});
	}


	// autoResponse must be set before the map is built so the "1" is copied into it; the "?"
	// trigger is sent without appearing in the list.
	private void smartFaqService() {
		autoResponse = "1";
		HashMap<String, String> map = addChatTextMsgNotShow("?");
		sendChatMsg(map);
		
		setSmartBtnsEnabled(false);
	}
	

	// hideAllBottonViews runs switchInputTextView, which re-applies the voice button's alpha for
	// the new mode.
	private void setSmartBtnsEnabled(boolean enabled) {
		voiceImageBtn.setEnabled(enabled);
		moreImageBtn.setEnabled(enabled);
		if (enabled) {
			moreImageBtn.getBackground().setAlpha(225);
		}else {
			moreImageBtn.getBackground().setAlpha(100);
		}
		hideAllBottonViews();
	}
	
	private void clearOnlineServiceMsg() {

		// Same both-direction filter as updateChatMsgCount, so the whole conversation is deleted.
		db.delete("personalchat", "fid = ? and tid=? or fid = ? and tid=?", new String[]{myUid, friendUid, friendUid, myUid});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	private void enterPersonalInfo(String uid) {
	}
	
	private void interFAQPage() {
		Intent intent = new Intent(chatContext, BPPublicActivity.class);
		intent.putExtra("tag", BPConstant.BP_TAG_FAQ);
		startActivity(intent);
	}
	

	private void openBaiduMap(String gpsData) {
		Intent intent = new Intent(chatContext, BPPublicActivity.class);
		intent.putExtra("tag", 18);
		intent.putExtra("gps", gpsData);
		startActivity(intent);
	}

	// An own message with status "2" opens the resend dialog. Otherwise location opens the map
	// screen, images open a preview (own ones by local path, others by server name), and voice
	// plays.
	private void handleClick(View view, HashMap<String, String> map) {
		
		String isMyMsg = map.get("ismyMsg");
		String msgStatus = map.get("msgstatus");
		
		if (isMyMsg.equalsIgnoreCase("Y") && msgStatus.equalsIgnoreCase("2")) { 
			reSendMap = map;
			initReSendDialog();
		}else {
			String msgType = map.get("msgtype");
			if (msgType.equals("4")) {
				String gps = map.get("gps");
				openBaiduMap(gps);
			}else if (msgType.equals("2")) {
				String picName = map.get("picname");
				if (isMyMsg.equalsIgnoreCase("Y")) {
					picName = map.get("picLocalPath");
				}
				Intent intent = new Intent(chatContext, BPPublicActivity.class);
				intent.putExtra("tag", BPConstant.BP_TAG_SINGLE_IMAGE_PREVIEW);
				intent.putExtra("picName", picName);
				startActivity(intent);
			}else if (msgType.equals("3")) {
				playVoice(view, map);
			}
		}
	}
	
	
	
	// Own clips use audioLocalPath and the partner's use soundfile. A path containing /mnt or
	// /storage is treated as local: it plays if still stored, otherwise it is fetched by server
	// name. Anything else is fetched as a remote name.
	private void playVoice(View view, HashMap<String, String> map) {
		if (BPChatHelper.sdCrardExist()) {
			boolean isMyVoice = false;
			String audioName = null;
			if (map.get("ismyMsg").equals("Y")) {
				isMyVoice = true;
				audioBtn = (ImageButton) view.findViewById(MResource.findViewId(chatContext, "audioShow"));
				audioName = map.get("audioLocalPath");
			}else {
				audioBtn = (ImageButton) view.findViewById(MResource.findViewId(chatContext, "chat_friend_audioShow"));
				audioName = map.get("soundfile");
			}
			
			if (audioName.contains("/mnt") || audioName.contains("/storage")) {
				boolean hasStored = BPChatHelper.hasStoredAudio(audioName);
				if (hasStored) {
					playRecordedVoice(new File(audioName), isMyVoice);
				}else {
					String audioPath = map.get("soundfile");
					if (!audioPath.contains("http:")) {
						// Server names without a scheme get the file host prefix.
						audioPath = "http://files.example/" + audioPath ;
					}
					
					playNetVoice(audioPath, isMyVoice);
				}
			}else {
				playNetVoice(audioName, isMyVoice);
			}
		}else {
			showMsg("未安装SD卡，不支持语音播放");
		}
	}

	/** Downloads a voice clip off the UI thread, then plays it there. */
	private void playNetVoice(final String url, final boolean isMyVoice) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String localStorepath = BPChatHelper.getNetAudioFile(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						playRecordedVoice(new File(localStorepath), isMyVoice);
					}
				});
			}
		}).start();
	}
	
	
	
	// The failed message the resend dialog acts on; set before the dialog shows and cleared once
	// it is handled.
	private HashMap<String, String> reSendMap = null;
	private OnClickListener reSendOnClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			reSendMap = (HashMap<String, String>) v.getTag();
			initReSendDialog();
		}
	};
	
	
	// Shows the shared dialog as a full-width sheet at the bottom of the screen.
	private void initReSendDialog() {
		Window window = reSendDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(MResource.findStyle(chatContext, "share_style"));
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reSendDialog.show();
	}

	@SuppressWarnings("unchecked")
	private void reSendChatMsg(HashMap<String, String> sendMap) {
		// The copy gets status "0" and a new time and is listed, saved and sent as a new message;
		// the failed original stays in both the list and the table.
		HashMap<String, String> reSendMap = (HashMap<String, String>) sendMap.clone();
		reSendMap.put("msgstatus", "0");
		
		long currentTime = System.currentTimeMillis()/1000;
		reSendMap.put("time", currentTime+"");
		
		chatMsgList.add(reSendMap);
		handler.sendEmptyMessage(BPWhats.REFRESH_CHAT_ADPAPTER);
		saveChatMsgToDB(reSendMap);
		sendChatMsg(reSendMap);
	}


	private OnTouchListener hideBottonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideAllBottonViews();
			return false;
		}
	};
	
	// Hides the keyboard, the more panel and the voice button, leaving the text field in place.
	private void hideAllBottonViews() {
		hideSoftKeyBoard();
		setMoreOperLayoutVisible(false);
		switchInputTextView(false);
	}
	
	// Adds one second each time it runs and reposts itself; started one second after the press and
	// removed on release.
	private Runnable soundRunnable = new Runnable() {
		@Override
		public void run() {
			soundlength = soundlength + 1;
			handler.postDelayed(this, 1000);
		}
	};
	
	private void choosePicture() {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, BPWhats.CHOOSE_IMAGE);
	}

	private void takePicture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(intent, BPWhats.RESULT_FOR_TAKE_PICTURE);
	}
	
	// Upload types 1 (picture) and 2 (sound) return the server file name, or null when the upload
	// gives none; both are called on the send thread.
	private String getPicNameFromSever(File uploadPicFile) {
		return BPChatHelper.uploadFile(1, uploadPicFile, "http://msg.example/index.php/files/uploadChatPic");
	}
	
	private String getAudioNameFromServer(File uploadAudioFile) {
		return BPChatHelper.uploadFile(2, uploadAudioFile, "http://msg.example/index.php/files/uploadChatSound");
	}

	// A new adapter and item listener are built each time the panel opens.
	private void showMoreOperLayout() {
		hideSoftKeyBoard();

		moreOperGridView.setAdapter(getMoreSimpleAdapter());
		moreOperGridView.setOnItemClickListener(new MoreItemListener());
		
		setMoreOperLayoutVisible(true);
	}

	private SimpleAdapter getMoreSimpleAdapter() {
		return new SimpleAdapter(chatContext, getMoreOperData(), MResource.findLayout(chatContext, "bp_more_oper_grid_view"), new String[] { "ItemImage", "ItemText" },
				new int[] { MResource.findViewId(chatContext, "ItemImage"), MResource.findViewId(chatContext, "ItemText") });
	}

	// Pairs each image id with the title at the same index, so both arrays must be the same
	// length.
	private List<HashMap<String, Object>> getMoreOperData() {
		ArrayList<HashMap<String, Object>> moreGridData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < gridViewImageId.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", gridViewImageId[i]);
			map.put("ItemText", gridViewTitles[i]);
			moreGridData.add(map);
		}
		return moreGridData;
	}

	public class MoreItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				choosePicture();
				break;
				
			case 1:
				takePicture();
				break;
			
			default:
				break;
			}
		}

	}

	// Y positions of the press and of the last move on the talk button; their difference decides
	// whether a recording is cancelled.
	int startYPoint = 0;
	int endYPoint = 0;
	// Press starts recording, the second counter and the level dialog (210dp square). Release
	// stops and sends or discards. MOVE falls through to default after saving its Y. Returning
	// false leaves the button's own handling in place.
	private OnTouchListener recordBtnOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (BPChatHelper.sdCrardExist()) {
					recordVoice();
					handler.postDelayed(soundRunnable, 1000);
					recordDialog.show();
					int w = BPChatHelper.dip2px(chatContext, 210.0f);
					int h = BPChatHelper.dip2px(chatContext, 210.0f);
					recordDialog.getWindow().setLayout(w, h);
				}else {
					handler.sendEmptyMessage(BPWhats.SDCARD_NOT_EXIST);
				}
				startYPoint = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				stopRecordVoice();
				recordDialog.dismiss();
				handler.removeCallbacks(soundRunnable);
				break;
			case MotionEvent.ACTION_MOVE:
				endYPoint = (int) event.getY();
			default:
				break;
			}
			return false;
		}
	};
	
	// Levels outside 0..5 are ignored; a cleared soft reference skips the update.
	private void setVolume(int level) {
		if (level >= 0 && level <=5) {
			Bitmap bitmap = cache.get(level).get();
			if (bitmap != null) {
				audioBgLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}
	
	// Lazily created and cleared in stopRecordVoice, so each recording gets a new thread. It
	// samples the peak amplitude about every 100 ms and scales it to 0..4: 16384 gives
	// 5*16384/32768 = 2.
	private Thread getSoundBGThread() {
		if (soundBGThread == null) {
			soundBGThread = new Thread() {
				@Override
				public void run() {
					while (isRecord) {
						if (mediaRecorder != null) {
							try {
								int vusize = 5 * mediaRecorder.getMaxAmplitude() / 32768;
								Message msg = new Message();
								msg.what = BPWhats.CHG_RECORD_BG;
								msg.obj = vusize;
								handler.sendMessageDelayed(msg, 50);
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
		}
		return soundBGThread;
	}
	
	// Fills the five level images only when the cache is empty, so later recordings reuse them.
	private void initLevel() {
		if (cache.isEmpty()) {
			cache.put(0, new SoftReference<Bitmap>(BitmapFactory.decodeResource(getResources(), MResource.findDrawable(chatContext, "bp_mic_01"))));
			cache.put(1, new SoftReference<Bitmap>(BitmapFactory.decodeResource(getResources(), MResource.findDrawable(chatContext, "bp_mic_02"))));
			cache.put(2, new SoftReference<Bitmap>(BitmapFactory.decodeResource(getResources(), MResource.findDrawable(chatContext, "bp_mic_03"))));
			cache.put(3, new SoftReference<Bitmap>(BitmapFactory.decodeResource(getResources(), MResource.findDrawable(chatContext, "bp_mic_04"))));
			cache.put(4, new SoftReference<Bitmap>(BitmapFactory.decodeResource(getResources(), MResource.findDrawable(chatContext, "bp_mic_05"))));
		}
	}
	
	private void hideSoftKeyBoard() {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(chatMsgEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void hideBottonLayout() {
		setMoreOperLayoutVisible(false);
	}
	
	private void setMoreOperLayoutVisible(boolean visible) {
		if (visible) {
			moreOperRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			moreOperRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	
	// Long press on a message offers copy for text (its content) and location (its position);
	// returning true stops the press from also counting as a click.
	private OnLongClickListener onLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			HashMap<String, String> map = (HashMap<String, String>) v.getTag();
			String msgType = map.get("msgtype");
			if ("4".equals(msgType)) {
				final String position = map.get("position");
				showCopyDialog(position);
			}else if ("1".equals(msgType)) {
				final String copyContent = map.get("content");
				showCopyDialog(copyContent);
			}
			return true;
		}
	};
	
	
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v == chatMsgEditText) {
				
				// An existing popup is dismissed here and shown again by the next line; otherwise
				// a new one is created first.
				getPastePopupWindow();
				pastePopupWindow.showAsDropDown(chatMsgEditText, 0, 15);
			}
			return true;
		}
	};
	
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == chatMsgEditText) {
				hideBottonLayout();
			}
			return false;
		}
	};
	
	// Inserts at the cursor: with "abcd", the cursor at 2 and "XY" pasted, the result is "abXYcd".
	// An empty field is simply replaced.
	private void paste(EditText editText, String pasteContent) {
		String content = editText.getText().toString();
		if ("".equals(content)) {
			
			editText.setText(pasteContent);
		}else {
			int index = editText.getSelectionStart();
			if (index == 0) {
				content = pasteContent + content;
			}else if (index == content.length()) {
				content = content + pasteContent;
			}else {
				String pre = content.substring(0, index);
				String suf = content.substring(index);
				content = pre + pasteContent + suf;
			}
			editText.setText(content);
		}
		
	}
	
	private void getPastePopupWindow() {
		if (pastePopupWindow != null) {
			pastePopupWindow.dismiss();
		}else {
			initPastePopWindow();
		}
	}
	

	// Focusable popup that closes when its own view is touched.
	private void initPastePopWindow() {
		pastePopupWindow = new PopupWindow(pasteView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		pasteView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePastePopWindow();
				return false;
			}
		});
	}
	
	// Nulling the field after dismissal makes the next long press build a new popup.
	private void closePastePopWindow() {
		if (pastePopupWindow != null && pastePopupWindow.isShowing()) {
			pastePopupWindow.dismiss();
			pastePopupWindow = null;
		}

	}
	
	
	// A new dialog per long press; the copy action stores the text per user id in copyHelper for
	// the paste popup.
	private void showCopyDialog(final String copyContent) {
		View dialogView = LayoutInflater.from(chatContext).inflate(MResource.findLayout(chatContext, "bp_copy_view"), null);
		final Dialog dialog = new Dialog(chatContext, MResource.findStyle(chatContext, "personal_dialog"));
		TextView copyTextView = (TextView) dialogView.findViewById(MResource.findViewId(chatContext, "copy_textview"));
		copyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyHelper.saveCopyMsg(copyContent, myUid);
				dialog.dismiss();
				showMsg("复制成功");
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	private void showMsg(String msg) {
		BPToast.makeText(this, msg);
	}
	

	private OnClickListener headImageOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			enterPersonalInfo(friendUid);
		}
	};
	
	// Adapter rows carry their message map in the view tag; clicks without a tag are ignored.
	private OnClickListener msgLayoutOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null) {
				HashMap<String, String> map = (HashMap<String, String>) obj;
				handleClick(v, map);
			}
		}
	};
	
	// pullNum counts pages loaded including the first; toastNum limits the "all loaded" toast to
	// the first time and every fifth time after.
	int toastNum = 0;
	int pullNum = 1;
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With totalNum 12 and page size 5: the first pull makes pullNum 2 and loads offset 2 for
		// 5 rows. The next makes pullNum 3 and loads 12-15+5 = 2 rows from offset 0. The one after
		// gets 12-20+5 = -3, so it loads nothing and may show the toast. The header closes after
		// 300 ms either way.
		handler.sendEmptyMessageDelayed(BPWhats.CLOSE_PULL_FRESH, 300);
		pullNum++;
		int currentCount = pullNum * viewCount;
		if (totalNum >= currentCount) {
			int newStart = totalNum - currentCount;
			getScrollData(newStart, viewCount);
		}else {
			int newCount = totalNum - currentCount + 5;
			if (newCount > 0) {
				getScrollData(0, newCount);
			}else {
				toastNum++;
				if (toastNum == 1 || (toastNum % 5) == 0) {
					handler.sendEmptyMessage(BPWhats.LOAD_DATA_OVER);
				}
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	

	// Toggles: a showing popup is dismissed, otherwise a new one is built and dropped below the
	// title line.
	private void showOnlineServicePopWindow() {
		
		if (onlineServicePopWindow != null && onlineServicePopWindow.isShowing()) {
			onlineServicePopWindow.dismiss();
		}else {
			initOnlineServicePopWindow();
			onlineServicePopWindow.showAsDropDown(lineTextView);
		}
	}
	

	private void initOnlineServicePopWindow() {
		onlineServicePopWindow = new PopupWindow(onlineServiceView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		onlineServicePopWindow.setAnimationStyle(MResource.findStyle(chatContext, "PauseDialogAnimation"));

		onlineServiceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeOnlineServicePopWindow();
				return false;
			}
		});
	}
	
	private void closeOnlineServicePopWindow() {
		if (onlineServicePopWindow != null && onlineServicePopWindow.isShowing()) {
			onlineServicePopWindow.dismiss();
			onlineServicePopWindow = null;
		}

	}
	
	// Removes this conversation's messagecenter row. setMessageIsRead then finds no row to update,
	// and the menu is notified.
	public void clearAllCenterMsg() {
		db.delete("messagecenter", "uid=? and fid=? and type=?", new String[] { myUid, friendUid, "1" });
		setMessageIsRead(friendUid, myUid);
		sendBroadCast("msgcenterToMenu");
	}
	
	@Override
	public void onAttachedToWindow() {
		// Registration follows window attach and detach rather than the start and stop callbacks.
		registerChatBroadCastReceiver();
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatBroadCastReceiver);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Only a player that is still playing is released here; the timer is cancelled so no more
		// pings are posted.
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// finish() is called before super handles the key, so the custom exit animation is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (enterFlag == null) {
				overridePendingTransition(0, MResource.findAnim(chatContext, "bp_slide_out_to_bottom"));
			} else {
				overridePendingTransition(0, MResource.findAnim(chatContext, "bp_push_right_out"));
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// Runs on the Timer thread and only posts KEEP_PUSH_ALIVE, so the ping itself runs on the main
	// thread.
	public class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(KEEP_PUSH_ALIVE);
		}

	}
	
	// Cancels any earlier task first so only one ping schedule is active.
	private void startPushTimer() {
		if(mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			// first ping after one minute, then every ten seconds
			mTimer.schedule(mTimerTask, 60 * 1000, 10 * 1000);
		}
	}
}
