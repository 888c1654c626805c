/*
 * Base runnable for HTTP POST jobs. The constructor takes one Message from the handler up front;
 * run posts params to url and keeps the reply text in response. Subclasses call super.run(), then
 * read response and fill and send msg themselves. On a protocol or I/O error, response is reset to
 * null and a separate empty message 4097 is sent, so subclasses that test response for null send
 * nothing more. urlCat builds a query-string form of the same params, used here only in log lines.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allen.utils.MyLogUtil;
import com.pei.util.HttpConnent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class PostBaseThread implements Runnable {
	protected Context context = null;
	protected String url = null;

	protected int operaKey = 0;

	protected Handler handler = null;
	/**
	 * Obtained once in the constructor, so each instance carries exactly one message; the base run
	 * only stamps what with operaKey and never sends it.
	 */
	protected Message msg = null;

	/**
	 * Stays null until run completes a request, and is set back to null on failure; subclasses
	 * test this to decide whether to send msg.
	 */
	protected String response = null;
	protected Map<String, String> params = null;

	public PostBaseThread(Context context, int operaKey, Handler handler, String url, Map<String, String> params) {
		this.context = context;
		this.operaKey = operaKey;
		this.handler = handler;
		this.url = url;
		this.params = params;

		// A null handler throws NullPointerException here, before any request is made.
		msg = this.handler.obtainMessage();
		Log.i("dirAdapter", "post:" + "----PostBaseThread---" + "url---" + urlCat(url, params) + "------------------return-----------------" + response);
	}

	@Override
	public void run() {

		try {
			response = HttpConnent.post(url, params, null);

			MyLogUtil.out("----PostBaseThread---" + "url---" + urlCat(url, params) + "------------------return-----------------" + response);

			// Success only tags the message; subclasses add obj or override what before sending
			// it.
			msg.what = operaKey;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = null;
			// The error path sends a fresh empty message rather than msg, so msg is left unsent.
			handler.sendEmptyMessage(4097);
		} catch (IOException e) {
			e.printStackTrace();
			response = null;
			handler.sendEmptyMessage(4097);
		}
	}

	/**
	 * Uses the platform default charset, unlike urlCat, which encodes with UTF-8.
	 */
	protected InputStream StringToInputStream(String str) {
		ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
		return stream;
	}

	/**
	 * Appends "?" and each key=value pair followed by "&", in the map's iteration order; e.g. base
	 * "u" with {a=1} gives "u?a=1&". Null params return the url unchanged.
	 */
	protected String urlCat(String url, Map<String, String> params) {

		StringBuilder sb = new StringBuilder(url);
		String urlStr = null;

		if (params != null) {

			sb.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();

				MyLogUtil.out("key=" + key + "-----value:" + value);

				try {
					sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					// Returns null instead of a partial string if UTF-8 is reported as
					// unsupported.
					return urlStr;
				}
			}

		}
		urlStr = sb.toString();
		return urlStr;
	}
}
