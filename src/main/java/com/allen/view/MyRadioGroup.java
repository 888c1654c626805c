/*
 * LinearLayout that keeps a single RadioButton checked even when the buttons sit in nested layouts
 * at any depth. After inflation it walks the whole tree once and registers itself on every
 * RadioButton it finds. When one becomes checked, it unchecks all the others recursively and then
 * reports the checked id. Buttons added after inflation are not registered.
 */
package com.allen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton可放在多层子布局中(如分行)，同时只选中一个
 */
public class MyRadioGroup extends LinearLayout implements
		CompoundButton.OnCheckedChangeListener
{
	private OnCheckedChangeListener listener;
	/**
	 * True while uncheckOthers runs, so callbacks raised by its own setChecked calls do nothing.
	 */
	private boolean changing;

	public interface OnCheckedChangeListener
	{
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	public MyRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		bind(this);
	}

	private void bind(ViewGroup group)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child instanceof RadioButton)
			{
				((RadioButton) child).setOnCheckedChangeListener(this);
			}
			else if (child instanceof ViewGroup)
			{
				bind((ViewGroup) child);
			}
		}
	}

	private void uncheckOthers(ViewGroup group, View checked)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			// The checked button is skipped; other buttons are cleared wherever they are nested.
			if (child instanceof RadioButton && child != checked)
			{
				((RadioButton) child).setChecked(false);
			}
			else if (child instanceof ViewGroup)
			{
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Uncheck events are ignored; only a button becoming checked triggers the sweep and the
		// listener.
		if (!isChecked || changing)
		{
			return;
		}
		changing = true;
		uncheckOthers(this, buttonView);
		changing = false;
		if (listener != null)
		{
			// A button with no id reports View.NO_ID.
			listener.onCheckedChanged(this, buttonView.getId());
		}
	}
}
