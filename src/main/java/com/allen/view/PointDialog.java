/*
 * Dialog with no title whose whole content is one centered TextView showing MyApp.points. Tapping
 * the text or outside the dialog closes it. The points are read once in the constructor, so a
 * dialog already built keeps showing the old value.
 */
package com.allen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorribex.global.MyApp;

/**
 * 获得积分后的提示框，显示当前积分，点击关闭
 */
public class PointDialog extends Dialog implements View.OnClickListener
{
	public PointDialog(Context context)
	{
		super(context);
		// The feature request comes before setContentView, which is the order Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(40, 40, 40, 40);
		tv.setTextSize(18);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(Color.WHITE);
		tv.setText("恭喜您获得积分！\n当前积分：" + MyApp.points);
		tv.setOnClickListener(this);
		setContentView(tv);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
	}
}
