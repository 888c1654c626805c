/*
 * Counts calls in a static counter for the process and logs the running total; the count starts
 * again at 0 when the process restarts.
 */
package com.lin.util;

import com.allen.utils.MyLogUtil;

/**
 * 页面访问量(PV)统计：每显示一个页面记一次
 */
public class getPV {
	private static int pv = 0;

	public static void getpvfun() {
		pv++;
		MyLogUtil.i("getPV", "pv=" + pv);
	}
}
