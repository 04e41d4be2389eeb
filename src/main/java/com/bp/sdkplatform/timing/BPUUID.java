/*
 * Each call returns a new random UUID as a 36-character string with hyphens.
 */
package com.bp.sdkplatform.timing;

import java.util.UUID;

/**
 * 闹钟和自启动记录的唯一标识
 */
public class BPUUID {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
