package com.lorribex.pointsdk.model;

/**
 * 每日打开应用时积分服务的回答：用户积分 upoint，订阅一期所需积分 mpoints，
 * 最新 unchange 期不能用积分兑换，todaypoint 为 "1" 表示今天已领过积分。
 */
public class AppOpenModel {
	public String uid;
	public String mid;
	public int upoint;
	public int mpoints;
	public int unchange;
	public String todaypoint;
}
