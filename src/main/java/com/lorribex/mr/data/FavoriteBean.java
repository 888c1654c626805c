/*
 * Serializable record of one favourited article whose identity is the issue number fno plus the
 * article id fid. equals and hashCode use only those two fields. compareTo orders newer issues
 * first and then article ids ascending, comparing digit strings by length first.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

/**
 * 收藏的一篇文章(阅读页也以此为页)。fstate："0"未同步，"1"已同步，"2"已删除待同步。
 * 以期号、文章id判等；排序按期分组：期号新的在前，期内按文章id
 */
public class FavoriteBean implements Serializable, Comparable<FavoriteBean> {
	private String lbid;
	private String userName;
	private String fid;
	private String fno;
	private String content;
	private String fdir;
	private String fzip;
	private String title;
	private String info;
	private String fthumb;
	/**
	 * Default colour until setFcolor is called; passing null replaces it with null.
	 */
	private String fcolor = "#999999";
	private String appid;
	private String devid;
	private String devtype;
	private String fstate;
	/**
	 * Has a setter only; nothing in this class reads it.
	 */
	private String cachePath;

	public String getLbid() {
		return lbid;
	}

	public void setLbid(String lbid) {
		this.lbid = lbid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFno() {
		return fno;
	}

	public void setFno(String fno) {
		this.fno = fno;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFdir() {
		return fdir;
	}

	public void setFdir(String fdir) {
		this.fdir = fdir;
	}

	public String getFzip() {
		return fzip;
	}

	public void setFzip(String fzip) {
		this.fzip = fzip;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getFthumb() {
		return fthumb;
	}

	public void setFthumb(String fthumb) {
		this.fthumb = fthumb;
	}

	public String getFcolor() {
		return fcolor;
	}

	public void setFcolor(String fcolor) {
		this.fcolor = fcolor;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getFstate() {
		return fstate;
	}

	public void setFstate(String fstate) {
		this.fstate = fstate;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	@Override
	public int compareTo(FavoriteBean another) {
		// Arguments are reversed so newer issues come first. E.g. this.fno "12" against another
		// "9" gives compareNo("9", "12") = 1 - 2 = -1, so issue 12 sorts before issue 9.
		int c = compareNo(another.fno, fno);
		// Within the same issue, falls back to the article id in ascending order.
		return c != 0 ? c : compareNo(fid, another.fid);
	}

	// 数字串按数值比较(先比长度)
	private static int compareNo(String a, String b) {
		a = a == null ? "" : a;
		b = b == null ? "" : b;
		// Comparing length first makes "10" greater than "9" for digit strings without leading
		// zeros. Equal lengths compare lexicographically, and null counts as empty, which is
		// shorter than any number.
		return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FavoriteBean)) {
			return false;
		}
		FavoriteBean f = (FavoriteBean) o;
		// String.valueOf turns null into "null", so two beans with null fno and equal fid are
		// equal, which matches hashCode.
		return String.valueOf(fno).equals(String.valueOf(f.fno)) && String.valueOf(fid).equals(String.valueOf(f.fid));
	}

	@Override
	public int hashCode() {
		return String.valueOf(fno).hashCode() * 31 + String.valueOf(fid).hashCode();
	}
}
