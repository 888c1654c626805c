/*
 * Sends a delete-sync POST and reports the result by the reply's status, overriding operaKey: what
 * 20 for "ok" or "nodata", and 19 for any other status or for unparsable JSON.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SycDelBookThread extends PostBaseThread {

	public SycDelBookThread(Context context, int operaKey, Handler handler, String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}

	@Override
	public void run() {

		super.run();

		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				// getString throws JSONException when status is absent, which leads to the 19
				// branch.
				String status = obj.getString("status");
				if (status.equals("ok") || status.equals("nodata")) {
					msg.what = 20;
					handler.sendMessage(msg);
				} else {
					msg.what = 19;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 19;
				handler.sendMessage(msg);
			}
		}
	}
}
