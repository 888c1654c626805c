/*
 * Pull-to-refresh on a WebView: a touch that starts while the page is scrolled to the top and ends
 * more than 150 px lower fires onRefresh. refreshing blocks any further refresh until
 * onRefreshComplete is called. Touches still reach the WebView as usual.
 */
package com.allen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

/**
 * 下拉刷新的WebView：页面在顶部时下拉超过一定距离后松手，回调onRefresh
 */
public class RefreshWebView extends WebView
{
	private static final int PULL_DISTANCE = 150;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float startY = -1;

	public interface OnRefreshListener
	{
		void onRefresh();
	}

	public RefreshWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	public void onRefreshComplete()
	{
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// -1 marks a touch that began while the page was not at the top, which cannot
				// trigger a refresh.
				startY = getWebScrollY() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// For example, a touch down at y 200 and up at 400 travels 200 px, which passes
				// the 150 px limit.
				if (startY >= 0 && ev.getY() - startY > PULL_DISTANCE
						&& !refreshing && listener != null)
				{
					refreshing = true;
					listener.onRefresh();
				}
				// Reset on every release so the next gesture starts fresh.
				startY = -1;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
