/*
 * After the inherited run, converts a non-null response into the upoint value and sends it in the
 * prepared message.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报积分墙应用已安装；msg.obj 为用户的新积分，"0" 表示没有积分变化。
 */
public class BindInstallThread extends PostBaseThread {

	public BindInstallThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}

	@Override
	public void run() {
		super.run();
		// When response is null, this class sends no message.
		if (response != null) {
			try {
				// optInt yields 0 when upoint is missing or not numeric, which is one way "0"
				// arises.
				msg.obj = String.valueOf(new JSONObject(response).optInt("upoint"));
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable JSON is reported as an empty message with what 0x1000 in place of
				// the prepared message.
				handler.sendEmptyMessage(0x1000);
			}
		}
	}
}
