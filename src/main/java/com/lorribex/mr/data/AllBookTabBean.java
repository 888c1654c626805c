/*
 * Plain bean for one bookshelf tab, holding its name, an int year and the BookInfo issues listed
 * under it. It has no logic beyond its accessors.
 */
package com.lorribex.mr.data;

import java.util.List;

/**
 * 书架的一个标签页：一年的期刊，tabName "-1"(year -1)为免费
 */
public class AllBookTabBean {
	private String tabName;
	private int year;
	private List<BookInfo> all;

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public List<BookInfo> getAll() {
		return all;
	}

	public void setAll(List<BookInfo> all) {
		this.all = all;
	}
}
