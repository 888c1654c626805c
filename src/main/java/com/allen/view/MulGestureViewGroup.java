/*
 * Looks at every touch before normal dispatch and never consumes it, so children still receive all
 * events. A second finger going down records the two-finger midpoint. While both fingers stay
 * down, each move of more than 20 px vertically fires one up or down callback. Lifting a finger
 * after more than 100 px of mostly horizontal travel fires left or right.
 */
package com.allen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 两指手势：上下滑动每移动STEP回调一次onActionUp/onActionDown，左右滑动抬起时回调onActionLeft/onActionRight
 */
public class MulGestureViewGroup extends FrameLayout
{
	/**
	 * Vertical distance in pixels per step callback.
	 */
	private static final int STEP = 20;
	/**
	 * Minimum horizontal travel in pixels for a swipe.
	 */
	private static final int SWIPE = 100;
	private MulGestureHandler handler;
	private float startX, startY, lastY;
	private boolean twoFingers;

	public interface MulGestureHandler
	{
		void onActionUp();

		void onActionDown();

		void onActionLeft();

		void onActionRight();
	}

	public MulGestureViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setGestrueHandler(MulGestureHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (handler != null)
		{
			onTwoFingers(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onTwoFingers(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only exactly two pointers start a gesture; a third finger going down does not
				// reset it.
				if (ev.getPointerCount() == 2)
				{
					twoFingers = true;
					startX = (ev.getX(0) + ev.getX(1)) / 2;
					// lastY moves to each step's position, so with fine move events a 65 px upward
					// drag fires onActionUp three times, at 21, 42 and 63 px.
					startY = lastY = (ev.getY(0) + ev.getY(1)) / 2;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (twoFingers && ev.getPointerCount() == 2)
				{
					float y = (ev.getY(0) + ev.getY(1)) / 2;
					if (lastY - y > STEP)
					{
						lastY = y;
						handler.onActionUp();
					}
					else if (y - lastY > STEP)
					{
						lastY = y;
						handler.onActionDown();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (twoFingers)
				{
					twoFingers = false;
					// During ACTION_POINTER_UP the lifting pointer is still in the event, so
					// indices 0 and 1 are both valid here.
					float dx = (ev.getX(0) + ev.getX(1)) / 2 - startX;
					float dy = (ev.getY(0) + ev.getY(1)) / 2 - startY;
					// Horizontal travel must beat vertical travel: dx -150 with dy 40 fires
					// onActionLeft, while dx 120 with dy 130 fires nothing.
					if (Math.abs(dx) > SWIPE && Math.abs(dx) > Math.abs(dy))
					{
						if (dx < 0)
						{
							handler.onActionLeft();
						}
						else
						{
							handler.onActionRight();
						}
					}
				}
				break;
		}
	}
}
