/*
 * Runs background tasks on one shared cached thread pool, which reuses idle threads and creates
 * new ones when none are free.
 */
package com.pei.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台任务线程池 */
public class ThreadPoolUtil {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void executor(Runnable task) {
		POOL.execute(task);
	}
}
