package com.bp.sdkplatform.timing;

/**
 * 对定时器中相关的信息做记录
 */
public class BPActionType {
	/**重复任务*/
	public final static String DOING_REPEAT = "doingRepeat";
	/**单次任务*/
	public final static String DOING_SINGLE = "doingSingle";
	/**显示对话框*/
	public final static String SHOW_DIALOG = "showDialog";
	/**显示通知*/
	public final static String SHOW_NOTIFICATION = "showNotification";
}
