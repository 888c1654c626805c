/*
 * Wraps a Bitmap in a BitmapDrawable through the constructor that takes no Resources, so no
 * display density is passed to it.
 */
package com.allen.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils
{
	public static Drawable bitmap2Drawable(Bitmap bitmap)
	{
		return new BitmapDrawable(bitmap);
	}
}
