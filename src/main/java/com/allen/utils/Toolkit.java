/*
 * Works out how large a local image should be shown, in dp, without loading its pixels.
 */
package com.allen.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class Toolkit
{
	/**
	 * 图片在网页中显示的宽高{w, h}：只读尺寸不解码，超过屏幕宽度(dp，去掉左右15px边距)时按比例缩小
	 */
	public static int[] getBitmapDimenDisplay(Context context, String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, a 1080 px wide screen at density 3 is 360 dp, giving a limit of 330.
		int max = (int) (dm.widthPixels / dm.density) - 30;
		if (w > max)
		{
			// Height is scaled from the original width before w is replaced, which keeps the
			// aspect ratio: 660x400 becomes 330x200, and integer division truncates. An unreadable
			// file leaves both sizes at -1, and the method returns them unchanged.
			h = h * max / w;
			w = max;
		}
		return new int[] { w, h };
	}
}
