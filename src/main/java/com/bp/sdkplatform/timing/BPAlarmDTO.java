/*
 * Row mapping with every column held as a String, including numeric ones. time must be a decimal
 * seconds value, and hour, minute and second must be decimal integers, because BPTimeUtil parses
 * them with Long.parseLong and Integer.parseInt and would throw NumberFormatException otherwise.
 */
package com.bp.sdkplatform.timing;

/**
 * alarminfo 表的一条闹钟。单次闹钟用 time (到期时刻, 秒), 重复闹钟用 hour/minute/second;
 * repeat 和 actionType 取 BPActionType 的值。
 */
public class BPAlarmDTO {

	/**
	 * Row key: BPUUID.getUUID() for delayed alarms, or the caller's msgID for repeating ones.
	 */
	private String uuid;
	private String title;
	private String content;
	private String time;
	private String hour;
	private String minute;
	private String second;
	/**
	 * A repeating alarm uses hour, minute and second and leaves time unused; a single alarm uses
	 * time instead.
	 */
	private String repeat;
	private String actionType;
	private String status;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
