/*
 * Posts a request through the parent thread, then passes each field of the JSON reply to SpUtil
 * under a fixed key, adds today's date under "Date", and sends message 0x501 to the handler. If
 * the reply lacks any key read here, JSONException stops the parse: keys put before it stay
 * stored, the date is not written and no message is sent. A null response sends nothing.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.pei.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutThread extends PostBaseThread {

	public AboutThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}

	@Override
	public void run() {
		super.run();
		if (response != null) {
			try {
				paserObject(response);
				msg.what = 0x501;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void paserObject(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		SpUtil.put(context, "version", obj.getInt("version"));
		SpUtil.put(context, "kfqq", obj.getString("kfqq"));
		SpUtil.put(context, "kftel", obj.getString("kftel"));
		SpUtil.put(context, "kfemail", obj.getString("kfemail"));
		SpUtil.put(context, "worktime", obj.getString("worktime"));
		SpUtil.put(context, "hztel", obj.getString("hztel"));
		SpUtil.put(context, "hzemail", obj.getString("hzemail"));
		SpUtil.put(context, "hzqq", obj.getString("hzqq"));

		// The date is written only after every key above was read without error, in yyyy-MM-dd
		// form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		SpUtil.put(context, "Date", date);

	}
}
