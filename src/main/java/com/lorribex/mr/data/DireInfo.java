/*
 * Serializable holder for one column in an issue's table of contents, carrying the issue
 * identifiers, the column's name and colour, and the articles it contains.
 */
package com.lorribex.mr.data;

import java.io.Serializable;
import java.util.List;

/**
 * 一期杂志目录中的一个栏目，id为栏目在目录中的位置
 */
public class DireInfo implements Serializable {
	private String bookno;
	private String bookid;
	private String id;
	private String name;
	private String color;
	/**
	 * Articles of this column; null until set, and the setter stores the caller's list itself
	 * rather than a copy.
	 */
	private List<DireInInfo> dire_infos;

	public String getBookno() {
		return bookno;
	}

	public void setBookno(String bookno) {
		this.bookno = bookno;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public List<DireInInfo> getDire_infos() {
		return dire_infos;
	}

	public void setDire_infos(List<DireInInfo> dire_infos) {
		this.dire_infos = dire_infos;
	}
}
