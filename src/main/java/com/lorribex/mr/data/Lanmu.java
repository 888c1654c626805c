/*
 * Plain holder for a column's title, colour and list of Content articles; the list is stored and
 * returned as the same object.
 */
package com.lorribex.mr.data;

import java.util.List;

/**
 * 栏目：标题、颜色和文章
 */
public class Lanmu {
	private String title;
	private String color;
	private List<Content> content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public List<Content> getContent() {
		return content;
	}

	public void setContent(List<Content> content) {
		this.content = content;
	}
}
