/*
 * Plain serializable holder for one article of a column together with its download record; every
 * field is a string read and written through accessors, and parentDir links back to the owning
 * column.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

/**
 * 栏目中的一篇文章，及其下载记录(down_list：保存的文件、状态"1"下载中"2"已下载)
 */
public class DireInInfo implements Serializable {
	private String bookId;
	private String bno;
	private String bname;
	/**
	 * Sent unencrypted as bookdir in the download request, as is zippath.
	 */
	private String bookdir;
	/**
	 * Combined with the user's uid and MD5-hashed by DownLoadServer to name this article's cache
	 * directory, and also sent DES-encrypted as the article id in the download request.
	 */
	private String bid;
	private String name;
	private String info;
	private String thumb;
	private String pageindex;
	private String zippath;
	private String pageid;
	/**
	 * Back-reference to the owning column; it has only a setter, so it can be written but not read
	 * through this class.
	 */
	private DireInfo parentDir;
	/**
	 * Set by DownLoadServer.download to the path of the article's zip file before the download
	 * starts.
	 */
	private String cacheDownUrl;
	/**
	 * 1-based position of this article in the issue's download order, stored as a decimal string.
	 * With down_sum it gives progress, e.g. the third of ten articles holds "3" and "10".
	 */
	private String down_page;
	private String down_sum;
	private String downStatus;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBno() {
		return bno;
	}

	public void setBno(String bno) {
		this.bno = bno;
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getBookdir() {
		return bookdir;
	}

	public void setBookdir(String bookdir) {
		this.bookdir = bookdir;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPageindex() {
		return pageindex;
	}

	public void setPageindex(String pageindex) {
		this.pageindex = pageindex;
	}

	public String getZippath() {
		return zippath;
	}

	public void setZippath(String zippath) {
		this.zippath = zippath;
	}

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	public void setParentDir(DireInfo parentDir) {
		this.parentDir = parentDir;
	}

	public String getCacheDownUrl() {
		return cacheDownUrl;
	}

	public void setCacheDownUrl(String cacheDownUrl) {
		this.cacheDownUrl = cacheDownUrl;
	}

	public String getDown_page() {
		return down_page;
	}

	public void setDown_page(String down_page) {
		this.down_page = down_page;
	}

	public String getDown_sum() {
		return down_sum;
	}

	public void setDown_sum(String down_sum) {
		this.down_sum = down_sum;
	}

	public String getDownStatus() {
		return downStatus;
	}

	public void setDownStatus(String downStatus) {
		this.downStatus = downStatus;
	}
}
