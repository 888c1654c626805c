/*
 * Lays out two children on one layer. The actions panel is always at the left, sized to the full
 * width minus mSpacing. The full-width content panel is shifted right by the actions width while
 * actionsShown is set. Interception catches horizontal swipes and taps on the exposed content.
 * onTouchEvent turns them into showActions or showContent, which flip the flag and request a new
 * layout.
 */
package com.pei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 首页的侧滑布局：第一个子 View 是功能按钮面板，第二个是内容面板。
 * 显示功能面板时内容面板右移，只在右边留出 mSpacing 宽；向右滑动显示功能面板，
 * 向左滑动或点击露出的内容回到内容面板。
 */
public class ActionsContentView extends ViewGroup {
	/**
	 * Width of content left visible at the right edge while actions are shown; it is subtracted
	 * from the actions panel's width.
	 */
	private int mSpacing;
	private boolean actionsShown;
	private OnShowActionsListener onShowActionsListener;
	private float downX, downY;
	private int touchSlop;

	public interface OnShowActionsListener {
		void onShowActions();
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmSpacing(int spacing) {
		mSpacing = spacing;
		requestLayout();
	}

	public void setOnShowActionsListener(OnShowActionsListener listener) {
		onShowActionsListener = listener;
	}

	public void showActions() {
		actionsShown = true;
		requestLayout();
		// The listener fires on every call, even when the actions were already shown.
		if (onShowActionsListener != null) {
			onShowActionsListener.onShowActions();
		}
	}

	public void showContent() {
		actionsShown = false;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// Requires exactly two children. With a width of 1080 and mSpacing of 200, the actions
		// panel is 880 wide, so showing actions moves content's left edge to 880 and leaves 200 px
		// of it in view.
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width - mSpacing, MeasureSpec.EXACTLY), heightSpec);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View actions = getChildAt(0);
		View content = getChildAt(1);
		// Only the content moves; the actions panel stays under it at x 0, so hiding it needs no
		// change to its own layout.
		int offset = actionsShown ? actions.getMeasuredWidth() : 0;
		actions.layout(0, 0, actions.getMeasuredWidth(), b - t);
		content.layout(offset, 0, offset + content.getMeasuredWidth(), b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// 功能面板打开时，点在露出的内容上由本 View 处理
			return actionsShown && downX >= getChildAt(1).getLeft();
		}
		// Once a move passes the swipe test, this view takes over the gesture from the child, so
		// the later ACTION_UP reaches onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && horizontalSwipe(ev) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			int swipe = horizontalSwipe(ev);
			if (swipe > 0 && !actionsShown) {
				showActions();
			} else if (swipe < 0 || (swipe == 0 && actionsShown && downX >= getChildAt(1).getLeft())) {
				showContent();
			}
		}
		// Returning true keeps delivering the gesture here until ACTION_UP.
		return true;
	}

	/** 1：向右滑，-1：向左滑，0：不是横向滑动 */
	private int horizontalSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// A move must exceed twice the touch slop horizontally and also be larger than the
		// vertical move. With a slop of 8, 20 px right and 5 px down gives 1, while 12 px right
		// gives 0.
		if (Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			return dx > 0 ? 1 : -1;
		}
		return 0;
	}
}
