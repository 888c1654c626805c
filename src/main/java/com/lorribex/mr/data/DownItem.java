/*
 * Plain holder for one offerwall app, filled by DownTuijianThread.parseItems from the server's
 * JSON.
 */
package com.lorribex.mr.data;

/**
 * 积分墙的一个应用：下载地址(apk或网页)、图标和所送积分
 */
public class DownItem {
	private String appname;
	private String description;
	private String pic;
	private String apkpath;
	/**
	 * Filled with optString, so an entry without packageName gets an empty string instead of
	 * failing the parse; description works the same way.
	 */
	private String packageName;
	/**
	 * Kept as the server's string and not parsed into a number.
	 */
	private String point;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getApkpath() {
		return apkpath;
	}

	public void setApkpath(String apkpath) {
		this.apkpath = apkpath;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
