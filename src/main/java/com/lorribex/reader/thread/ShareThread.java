/*
 * Posts a share request and forwards the raw reply string to the handler as msg.obj, with what set
 * to operaKey.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class ShareThread extends PostBaseThread {

	public ShareThread(Context context, int operaKey, Handler handler, String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
	}

	@Override
	public void run() {

		super.run();

		if (response != null) {
			msg.obj = response;
			handler.sendMessage(msg);
		}

	}
}
