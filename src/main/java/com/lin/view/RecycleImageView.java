/*
 * Any other drawable, and any bitmap still usable, draws normally.
 */
package com.lin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片已被回收时不再绘制，避免"trying to use a recycled bitmap"
 */
public class RecycleImageView extends ImageView {

	public RecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			// Skipping leaves only the background already drawn by View, so the image area shows
			// blank.
			if (bm != null && bm.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
