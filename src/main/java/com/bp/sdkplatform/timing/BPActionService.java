/*
 * Once started, this background service polls every two seconds. A static Timer's task posts
 * DO_TASK to a main-looper handler, which does four things: fires stored alarms that are due as
 * dialogs or notifications, launches the app when a stored auto-run time has passed, and records
 * or reports the game's foreground entry time. Alarm and app records come from BPAlarmDBUtil and
 * BPAppDBUtil, both fetched lazily on the first tick. Dialog and notification requests go back to
 * the same handler as messages carrying the BPAlarmDTO.
 */
package com.bp.sdkplatform.timing;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.bp.sdkplatform.autorun.BPAppDBUtil;
import com.bp.sdkplatform.autorun.BPAppDTO;
import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPTongJi;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务，专门处理定时器的问题
 */
@SuppressLint("HandlerLeak")
public class BPActionService extends Service {
	private static final int DO_TASK = 1;
	private static final int SHOW_DIALOG = 2;
	private static final int SHOW_NOTIFICATION = 3;
	/**
	 * Shared by every instance of the service; each instance schedules its own timerTask on it.
	 */
	private static Timer timer = new Timer();
	private BPAlarmDBUtil alarmDBUtil = null;
	private BPAppDBUtil appDBUtil = null;

	/**
	 * Bound to the main looper, so all database checks, dialogs and notifications run on the UI
	 * thread rather than the timer thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DO_TASK:
				// 做闹钟相关的事情
				doAlarmThings();
				// 记录统计
				recrodTongJi();
				break;
			case SHOW_DIALOG:
				// For SHOW_DIALOG and SHOW_NOTIFICATION, msg.obj must be the BPAlarmDTO attached
				// by doAlarmThings.
				BPAlarmDTO tmpAlarmDTO = (BPAlarmDTO) msg.obj;
				BPActionUtil.showDialogIntent(
						getApplicationContext(), tmpAlarmDTO.getTitle(),
						tmpAlarmDTO.getContent());
				break;
			case SHOW_NOTIFICATION:
				BPAlarmDTO alarmDTO = (BPAlarmDTO) msg.obj;
				BPActionUtil.showNotification(
						getApplicationContext(), alarmDTO.getTitle(),
						alarmDTO.getContent());
				break;
			}
		}

	};

	/*** 定时器的执行要求 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's background thread and only posts a message, leaving the real
			// work to the handler.
			handler.sendEmptyMessage(DO_TASK);
		}
	};

	/** 开启alaram服务 */
	public static void startAlarmService(Context context) {
		Intent intent = new Intent(context, BPActionService.class);
		// If the service is already running, onCreate is not called again, so repeated starts do
		// not schedule a second task.
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 3 s 后开始执行timerTask这个定时任务，然后每2S执行一次
		timer.schedule(timerTask, 3000, 2000);
	}

	@Override
	public void onDestroy() {
		// The static Timer outlives this service; a recreated one schedules its own task.
		timerTask.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void recrodTongJi() {
		boolean isAppOnForeground = BPAppUtil
				.isAppOnForeground(getApplicationContext());
		// In the foreground, a session starts by recording the entry time, but only when none is
		// stored. In the background, a stored entry time ends the session: it is cleared before
		// onHome reports it, so the next tick does not report it again.
		if (isAppOnForeground) {
			// 当前游戏处于前台，去相应的文件中读取进入时间，如果为空，那么，记录当前的进入时间，如果不为空，不做任何事情
			String enterTime = BPTongJi.getEnterTime();
			if (null == enterTime) {
				BPTongJi.updateRecords();
			}
		} else {
			// 如果游戏不处于前台，去读取进入时间，如果存在，那么清空记录并上报该进入时间
			String enterTime = BPTongJi.getEnterTime();
			if (null != enterTime) {
				BPTongJi.clearRecords();
				BPHttpAction.onHome(enterTime);
			}
		}

	}

	/************************* 下面是闹钟相关的函数 ****************/

	private void doAlarmThings() {
		if (null == alarmDBUtil) {
			alarmDBUtil = BPAlarmDBUtil.getInstance(getApplicationContext());
		}
		// 先做闹钟提醒的需求
		ArrayList<BPAlarmDTO> alarmList = alarmDBUtil.queryAlarms();
		// Runs on every tick. An empty table skips the loop, and only the auto-run check follows.
		int size = alarmList.size();
		for (int i = 0; i < size; i++) {
			BPAlarmDTO alarmDTO = alarmList.get(i);
			String uuid = alarmDTO.getUuid();
			String alarmTime = alarmDTO.getTime();
			String hour = alarmDTO.getHour();
			String minute = alarmDTO.getMinute();
			String second = alarmDTO.getSecond();
			String repeat = alarmDTO.getRepeat();
			String actionType = alarmDTO.getActionType();

			// A due dialog alarm is shown as a dialog only on the home screen; otherwise it
			// becomes a notification.
			boolean isHome = BPAppUtil.isHome(getApplicationContext());
			// Single alarms are deleted once handled, so each fires at most once. Repeat alarms
			// stay stored and fire on every tick where isTimeUpForRepeat is true. Rows with any
			// other repeat value are skipped.
			if (BPActionType.DOING_SINGLE.equals(repeat)) {
				if (BPTimeUtil.isTimeUp(alarmTime)) {
					if (BPActionType.SHOW_DIALOG.equals(actionType)) {
						if (isHome) {
							handler.obtainMessage(SHOW_DIALOG, alarmDTO)
									.sendToTarget();
						} else {
							handler.obtainMessage(SHOW_NOTIFICATION, alarmDTO)
									.sendToTarget();
						}
					} else if (BPActionType.SHOW_NOTIFICATION
							.equals(actionType)) {
						handler.obtainMessage(SHOW_NOTIFICATION, alarmDTO)
								.sendToTarget();
					}
					// The row is deleted even when actionType matches neither known type, in which
					// case nothing is shown.
					alarmDBUtil.deleteAlarm(uuid);
				} else {
					// 对没有执行的闹钟做判断。如果结束时间也已经小于当前的时间就直接放到通知栏
					if (BPTimeUtil.calculateTimeDiffer(alarmTime) < 0) {
						handler.obtainMessage(SHOW_NOTIFICATION, alarmDTO)
								.sendToTarget();
						alarmDBUtil.deleteAlarm(uuid);
					}
				}
			} else if (BPActionType.DOING_REPEAT.equals(repeat)) {
				if (BPTimeUtil.isTimeUpForRepeat(hour, minute, second)) {
					if (BPActionType.SHOW_DIALOG.equals(actionType)) {
						if (isHome) {
							handler.obtainMessage(SHOW_DIALOG, alarmDTO)
									.sendToTarget();
						} else {
							handler.obtainMessage(SHOW_NOTIFICATION, alarmDTO)
									.sendToTarget();
						}
					} else if (BPActionType.SHOW_NOTIFICATION
							.equals(actionType)) {
						handler.obtainMessage(SHOW_NOTIFICATION, alarmDTO)
								.sendToTarget();
					}
				}
			}
		} // for
		// Runs after the alarm loop on each tick.
		autoRunApps();
	}

	// 自动启动游戏
	private void autoRunApps() {
		if (null == appDBUtil) {
			appDBUtil = BPAppDBUtil.getInstance();
		}
		BPAppDTO appDTO = appDBUtil.query();
		// Only the single record returned by query is checked on each tick.
		if (null != appDTO) {
			// 启动app
			if (BPTimeUtil.isTimeUp(appDTO.getTime())) {
				boolean home = BPAppUtil.isHome(getApplicationContext());
				boolean isAppOnForeground = BPAppUtil
						.isAppOnForeground(getApplicationContext());
				// The app is launched only from the home screen and only when it is not already in
				// the foreground. The record is deleted either way, so a skipped launch is not
				// retried.
				if (home && !isAppOnForeground) {
					BPAppUtil.BPOpenApp(getApplicationContext());
				}
				appDBUtil.delete();
			}
		}
	}

}
