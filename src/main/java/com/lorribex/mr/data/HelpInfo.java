/*
 * Serializable holder for a help topic's id and title, both plain strings.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

/**
 * 一个帮助主题
 */
public class HelpInfo implements Serializable {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
