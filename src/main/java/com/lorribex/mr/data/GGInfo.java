/*
 * Write-only holder for one advertisement: all of its fields are set through setters, and the
 * class exposes no getters.
 */
package com.lorribex.mr.data;

/**
 * 一条广告
 */
public class GGInfo {
	private String id;
	private String name;
	private String imgurl;
	private String gourl;
	/**
	 * state and type are kept as the server's strings and not parsed.
	 */
	private String state;
	private String type;
	private String clickUrl;
	private String showUrl;
	private String urlClick;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setGourl(String gourl) {
		this.gourl = gourl;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public void setUrlClick(String urlClick) {
		this.urlClick = urlClick;
	}
}
