/*
 * Gson target for the bindpoint reply; if upoint is missing from the reply, it stays 0.
 */
package com.lorribex.pointsdk.model;

/**
 * 绑定第三方账号后的积分：upoint 为用户的新积分。
 */
public class BindModel {
	public int upoint;
}
