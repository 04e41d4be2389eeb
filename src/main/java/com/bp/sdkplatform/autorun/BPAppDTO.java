/*
 * Data holder for one row of the appinfo table; only time has a getter, and uuid and statu can
 * only be set.
 */
package com.bp.sdkplatform.autorun;

/**
 * appinfo 表的一条自启动记录; time 是启动时刻(秒)。
 */
public class BPAppDTO {

	private String uuid;
	private String time;
	private String statu;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}
}
