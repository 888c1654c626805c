/*
 * After the inherited post, a blank reply becomes what 0x1000, and any other reply is sent trimmed
 * in the prepared message.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 向支付服务器提交订单，回答的订单信息串交给 AlipayUtil.pay。
 */
public class PayServerThread extends PostBaseThread {

	public PayServerThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}

	@Override
	public void run() {
		super.run();
		if (response != null) {
			// Trimming first means a reply made only of whitespace also counts as a failure.
			if (response.trim().equals("")) {
				handler.sendEmptyMessage(0x1000);
			} else {
				msg.obj = response.trim();
				handler.sendMessage(msg);
			}
		}
	}
}
