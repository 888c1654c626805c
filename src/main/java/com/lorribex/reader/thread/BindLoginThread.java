/*
 * Adds nothing to ShareThread except this constructor, so all request and reply handling is
 * inherited.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 登陆、第三方登陆、绑定与解绑：把服务器的 JSON 原文交给 handler 解析。
 */
public class BindLoginThread extends ShareThread {

	public BindLoginThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}
}
