/*
 * Bookshelf grid that draws one 8 px shelf strip per row, measured from the first visible child.
 * Rows are drawn before the children, so the book covers paint over the shelves.
 */
package com.allen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 书架网格：按行数number在每行书下画一层隔板
 */
public class MyGridView extends GridView
{
	private int number;
	private Paint paint = new Paint();

	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(0xFF8B5A2B);
	}

	public void setNumber(int number)
	{
		this.number = number;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		View first = getChildAt(0);
		if (first != null)
		{
			// Row pitch is the child's height plus the vertical spacing.
			int rowHeight = first.getHeight() + getVerticalSpacing();
			for (int i = 1; i <= number; i++)
			{
				// For example, with top 10, height 200 and spacing 20, shelf 1 starts at 10 + 220
				// - 20 = 210, the bottom of the first row.
				int bottom = first.getTop() + rowHeight * i - getVerticalSpacing();
				canvas.drawRect(0, bottom, getWidth(), bottom + 8, paint);
			}
		}
		super.dispatchDraw(canvas);
	}
}
