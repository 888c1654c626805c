/*
 * Button showing a bound or unbound look. setState is the only way the look changes: 1 shows gray
 * "解除绑定", and anything else shows green "绑定". A click does not change state; it calls onBind or
 * onUnbind with the current state, so the label stays as it is until someone calls setState.
 */
package com.allen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 绑定开关：state 0未绑定(点击绑定)，1已绑定(点击解绑)
 */
public class MyButton extends Button implements View.OnClickListener
{
	private int state;
	private OnStateChangeListener listener;

	public interface OnStateChangeListener
	{
		void onBind(View view, int type);

		void onUnbind(View view, int type);
	}

	public MyButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTextColor(Color.WHITE);
		// Starts unbound, which sets the initial color and text.
		setState(0);
		setOnClickListener(this);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener)
	{
		this.listener = listener;
	}

	public void setState(int state)
	{
		this.state = state;
		setBackgroundColor(state == 1 ? Color.GRAY : 0xFF2E8B57);
		setText(state == 1 ? "解除绑定" : "绑定");
	}

	@Override
	public void onClick(View v)
	{
		if (listener == null)
		{
			return;
		}
		// Any state other than 0 goes to onUnbind.
		if (state == 0)
		{
			listener.onBind(this, state);
		}
		else
		{
			listener.onUnbind(this, state);
		}
	}
}
