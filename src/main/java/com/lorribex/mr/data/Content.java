/*
 * Plain bean for one article in a column: id, title, info, thumbnail, page index and zip. All six
 * are strings with no conversion or logic beyond the accessors.
 */
package com.lorribex.mr.data;

/**
 * 栏目中的一篇文章
 */
public class Content {
	private String id;
	private String title;
	private String info;
	private String thumb;
	private String pageindex;
	private String zip;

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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
