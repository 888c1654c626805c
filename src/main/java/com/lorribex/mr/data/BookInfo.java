/*
 * Serializable bean for one issue, so lists of it can travel in intents or in BuyToData.year,
 * which MainActivity1 casts to List<BookInfo>. All fields are strings except downValue.
 * MainActivity1 sends bookid and bookno in its directory request, looks up stored contents by
 * bookno and uses bookname as the title.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

/**
 * 一期杂志：书架(BooksThread)、订阅记录(BuyRecordThreadNew)填充，Gson存入sjbook.json
 */
public class BookInfo implements Serializable {
	private String bookid;
	/**
	 * bookno is the key DireDBOpera stores and finds an issue's contents by; bookid is sent
	 * alongside it but is not used for lookups.
	 */
	private String bookno;
	private String bookname;
	private String bookprice;
	private String bookimageurl;
	private String booktype;
	private String kantypeindex;
	private String year;
	private String mooth;
	private String bookyuding;
	private String buyTime;
	/**
	 * An int that starts at 0 for a new object.
	 */
	private int downValue;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getBookno() {
		return bookno;
	}

	public void setBookno(String bookno) {
		this.bookno = bookno;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getBookprice() {
		return bookprice;
	}

	public void setBookprice(String bookprice) {
		this.bookprice = bookprice;
	}

	public String getBookimageurl() {
		return bookimageurl;
	}

	public void setBookimageurl(String bookimageurl) {
		this.bookimageurl = bookimageurl;
	}

	public String getBooktype() {
		return booktype;
	}

	public void setBooktype(String booktype) {
		this.booktype = booktype;
	}

	public String getKantypeindex() {
		return kantypeindex;
	}

	public void setKantypeindex(String kantypeindex) {
		this.kantypeindex = kantypeindex;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMooth() {
		return mooth;
	}

	public void setMooth(String mooth) {
		this.mooth = mooth;
	}

	public String getBookyuding() {
		return bookyuding;
	}

	public void setBookyuding(String bookyuding) {
		this.bookyuding = bookyuding;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}

	// 下载进度(百分比)
	public int getDownValue() {
		return downValue;
	}

	public void setDownValue(int downValue) {
		this.downValue = downValue;
	}
}
