package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/** Stand-in for the Umeng analytics service: nothing is sent, a page's visit time goes to the log. */
public class MobclickAgent {
	private static long resumedAt;

	public static void onResume(Context context) {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", context.getClass().getSimpleName() + " "
				+ (SystemClock.elapsedRealtime() - resumedAt) + "ms");
	}
}
