/*
 * Drives the title bar views title_left, title_right and title_text in the activity's layout. The
 * constructor only stores flags. init must run after the content view is set, because it looks up
 * the views that every other method uses. Hidden buttons are INVISIBLE, so they keep their space
 * in the layout.
 */
package com.allen.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorribex.jlr.activity.R;

/**
 * 页面顶部标题栏(layout/title_bar)：左按钮默认返回，中间图标和标题，右按钮
 */
public class TitleBar
{
	private Activity activity;
	private boolean showLeft;
	private boolean showRight;
	private boolean showIcon;
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;

	public TitleBar(Activity activity, boolean showLeft, boolean showRight,
			boolean showIcon)
	{
		this.activity = activity;
		this.showLeft = showLeft;
		this.showRight = showRight;
		this.showIcon = showIcon;
	}

	public void init(Activity activity)
	{
		// Replaces the activity given to the constructor, so views and the default back action use
		// this one.
		this.activity = activity;
		btn_left = (Button) activity.findViewById(R.id.title_left);
		btn_right = (Button) activity.findViewById(R.id.title_right);
		tv_title = (TextView) activity.findViewById(R.id.title_text);
		btn_left.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
		btn_right.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);
		// Installs the default back action and leaves the left text as defined in the layout.
		setLeft(null, null);
	}

	public void setTitle(String title)
	{
		tv_title.setText(title);
	}

	public void setIcon(int resId)
	{
		if (showIcon)
		{
			// Puts the icon left of the title at its intrinsic size; nothing happens when showIcon
			// is false.
			tv_title.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		}
	}

	/**
	 * text为null时保留原文字，listener为null时点击返回
	 */
	public void setLeft(String text, View.OnClickListener listener)
	{
		if (text != null)
		{
			btn_left.setText(text);
		}
		if (listener == null)
		{
			listener = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Uses the activity held in the field when the click happens.
					activity.finish();
				}
			};
		}
		btn_left.setOnClickListener(listener);
	}

	public void setRight(String text, View.OnClickListener listener)
	{
		btn_right.setText(text);
		// A null listener here removes the click action, unlike setLeft.
		btn_right.setOnClickListener(listener);
	}

	public void setRightText(String text)
	{
		btn_right.setText(text);
	}

	public void setRightIcon(int resId)
	{
		// Replaces the button background; the text is left as it is.
		btn_right.setBackgroundResource(resId);
	}
}
