/*
 * Shared fixed pool of 20 threads created at class load; extra tasks queue until a thread is free.
 */
package com.bp.sdkplatform.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BPThreadPool {

	private static ExecutorService pool = null;

	// 20线程
	static {
		pool = Executors.newFixedThreadPool(20);
	}

	/**
	 * 添加一个任务
	 * 
	 * @param runnable
	 */
	public static void add(Runnable runnable) {
		pool.execute(runnable);
	}
	
}
