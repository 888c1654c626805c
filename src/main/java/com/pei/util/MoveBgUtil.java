/*
 * Slides a view from one offset to another in 200 ms and keeps it drawn at the end position.
 */
package com.pei.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class MoveBgUtil {

	/** 把选中背景从 (startX, startY) 平移到 (toX, toY) 并停在那里 */
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		// setFillAfter keeps the drawn position once the animation ends; the view's layout bounds
		// do not move.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
