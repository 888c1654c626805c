/*
 * Thin wrappers over android.util.Log: i and e pass the caller's tag through, while out logs at
 * debug level under the fixed tag in TAG.
 */
package com.allen.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLogUtil
{
	private static final String TAG = "allen";

	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	public static void out(String msg)
	{
		Log.d(TAG, msg);
	}
}
