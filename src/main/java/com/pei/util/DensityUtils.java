/*
 * Converts pixels to dp by dividing by the display density, with no rounding; 30 px at density 2
 * gives 15.0.
 */
package com.pei.util;

import android.content.Context;

public class DensityUtils {

	public static float px2dp(Context context, float pxValue) {
		return pxValue / context.getResources().getDisplayMetrics().density;
	}
}
