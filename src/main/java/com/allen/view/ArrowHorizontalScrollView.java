/*
 * Detects when horizontal scrolling comes to rest by checking the scroll position every 100 ms and
 * then reporting the stop and which edge it rests at. onScrollChanged starts a check chain only
 * when none is running. The checker posts itself again while the position keeps changing, and on
 * rest it sets lastX back to -1, so at most one chain runs at a time.
 */
package com.allen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 滚动停止后回调：到左边、到右边或在中间
 */
public class ArrowHorizontalScrollView extends HorizontalScrollView
{
	private static final int CHECK_DELAY = 100;
	private OnScrollStopListner listener;
	/**
	 * -1 means no check is pending; any other value is the position seen at the last check.
	 */
	private int lastX = -1;

	public interface OnScrollStopListner
	{
		void onScrollStoped();

		void onScrollToLeftEdge();

		void onScrollToRightEdge();

		void onScrollToMiddle();
	}

	private Runnable checker = new Runnable()
	{

		@Override
		public void run()
		{
			int x = getScrollX();
			if (x != lastX)
			{
				lastX = x;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			lastX = -1;
			listener.onScrollStoped();
			View child = getChildAt(0);
			// Left edge is tested first, so content no wider than the view reports left.
			if (x == 0)
			{
				listener.onScrollToLeftEdge();
			}
			else if (child != null && x + getWidth() >= child.getWidth())
			{
				listener.onScrollToRightEdge();
			}
			else
			{
				listener.onScrollToMiddle();
			}
		}
	};

	public ArrowHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null && lastX < 0)
		{
			lastX = l;
			postDelayed(checker, CHECK_DELAY);
		}
	}
}
