/*
 * Public-field holder for one bound third-party account, with no accessors.
 */
package com.lorribex.mr.data;

/**
 * 用户绑定的第三方账号：type为平台号，uuid为平台账号，necheng为昵称
 */
public class ThreeLogin {
	public String type;
	public String uuid;
	public String necheng;
}
