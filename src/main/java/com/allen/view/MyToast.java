/*
 * Shows a Toast at once, passing the duration through unchanged to Toast.makeText.
 */
package com.allen.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast
{
	/**
	 * duration: 0短 1长，同Toast.LENGTH_SHORT/LENGTH_LONG
	 */
	public static void show(Context context, String text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}
}
