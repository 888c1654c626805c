/*
 * Read-only holder for one recommended app; its private fields have no setters, so only
 * reflection-based code can fill them.
 */
package com.lorribex.mr.data;

/**
 * 一个推荐应用，app_flag 0无标签，1置顶，2新
 */
public class RecommendInfo {
	private String ima_url;
	private String app_name;
	private String app_about;
	private String app_flag;

	public String getIma_url() {
		return ima_url;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getApp_about() {
		return app_about;
	}

	public String getApp_flag() {
		return app_flag;
	}
}
