/*
 * Mutable holder for the signed-in user; clear resets uid and username to empty strings rather
 * than null.
 */
package com.lorribex.mr.data;

import java.util.List;

/**
 * 登录用户，由Gson从服务器的data填充
 */
public class User {
	public String uid;
	public String username;
	public List<ThreeLogin> threeLogin;

	// 注销：忘记用户
	public void clear() {
		uid = "";
		username = "";
		threeLogin = null;
	}
}
