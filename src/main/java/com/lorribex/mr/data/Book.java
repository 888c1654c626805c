/*
 * Plain bean for one issue's contents as parsed from JSON: the issue number, its file folder and
 * its list of Lanmu columns. It has no logic beyond its accessors.
 */
package com.lorribex.mr.data;

import java.util.List;

/**
 * 一期杂志的目录(JsonToBook解析)：期号、文件目录和栏目
 */
public class Book {
	private String bookNO;
	private String bookDir;
	private List<Lanmu> lanmu;

	public String getBookNO() {
		return bookNO;
	}

	public void setBookNO(String bookNO) {
		this.bookNO = bookNO;
	}

	public String getBookDir() {
		return bookDir;
	}

	public void setBookDir(String bookDir) {
		this.bookDir = bookDir;
	}

	public List<Lanmu> getLanmu() {
		return lanmu;
	}

	public void setLanmu(List<Lanmu> lanmu) {
		this.lanmu = lanmu;
	}
}
