/*
 * Tag object for one bookshelf cell, carrying the issue number, the reading position and the
 * cell's child views. Equality and hash use only bookno, so a bean built with the three-argument
 * constructor matches the cell's full tag.
 */
package com.lorribex.mr.data;

import android.view.View;
import android.widget.TextView;

/**
 * 书架格子进度视图上的标记：书号和该格子的视图。以书号判等，
 * 所以 findViewWithTag(new ShuJiaProgressBean(bookno, 0, 0)) 能找到该书的格子
 */
public class ShuJiaProgressBean {
	private String bookno;
	/**
	 * Stored but never read: it has no getter.
	 */
	private int currentPage;
	private int currentPos;
	/**
	 * These views and the two below stay null when the three-argument constructor is used.
	 */
	private TextView tv_price, tv_state, tv_progress, tv_time;
	private View load_view, iv_del;

	public ShuJiaProgressBean(String bookno, int currentPage, int currentPos) {
		this.bookno = bookno;
		this.currentPage = currentPage;
		this.currentPos = currentPos;
	}

	public ShuJiaProgressBean(String bookno, int currentPage, int currentPos, TextView tv_price, TextView tv_state,
			TextView tv_progress, View load_view, View iv_del, TextView tv_time) {
		this(bookno, currentPage, currentPos);
		this.tv_price = tv_price;
		this.tv_state = tv_state;
		this.tv_progress = tv_progress;
		this.load_view = load_view;
		this.iv_del = iv_del;
		this.tv_time = tv_time;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public TextView getTv_price() {
		return tv_price;
	}

	public TextView getTv_progress() {
		return tv_progress;
	}

	public TextView getTv_time() {
		return tv_time;
	}

	public View getLoad_view() {
		return load_view;
	}

	public View getIv_del() {
		return iv_del;
	}

	@Override
	public boolean equals(Object o) {
		// A null bookno is never equal to anything, not even to the same object, so a cell tagged
		// without an issue number cannot be found this way.
		return o instanceof ShuJiaProgressBean && bookno != null && bookno.equals(((ShuJiaProgressBean) o).bookno);
	}

	@Override
	public int hashCode() {
		return bookno == null ? 0 : bookno.hashCode();
	}
}
