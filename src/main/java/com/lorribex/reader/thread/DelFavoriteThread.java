/*
 * Posts a delete-favourite request and reports the outcome to the handler only through the message
 * code.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelFavoriteThread extends PostBaseThread {

	public DelFavoriteThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}

	@Override
	public void run() {
		super.run();
		if (response != null) {
			try {
				// A reply without "status" is handled like a parse failure.
				JSONObject obj = new JSONObject(response);
				String status = obj.getString("status");

				// ok sends 0x205; any other status, or an unparsable response, sends 0x206. A null
				// response sends nothing.
				if (status.equals("ok")) {

					msg.what = 0x205;

					handler.sendMessage(msg);

				} else {

					msg.what = 0x206;
					handler.sendMessage(msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 0x206;
				handler.sendMessage(msg);
			}
		}
	}

}
