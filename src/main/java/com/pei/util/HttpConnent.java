/*
 * Sends form-encoded POST requests with HttpURLConnection. open builds and writes the body and
 * throws unless the response is 200. post then reads the reply as a string, and download streams
 * it into a file. Both disconnect the connection when they are done.
 */
package com.pei.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/** 表单方式的 POST 请求（java.net.HttpURLConnection） */
public class HttpConnent {

	/** 返回响应正文；charset 为 null 时用 UTF-8 */
	public static String post(String url, Map<String, String> params, String charset)
			throws ClientProtocolException, IOException {
		if (charset == null) {
			charset = "UTF-8";
		}
		HttpURLConnection conn = open(url, params, charset);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// FileIO.copy closes the response stream; disconnect in finally releases the
			// connection even when reading fails.
			FileIO.copy(conn.getInputStream(), out);
			return out.toString(charset);
		} finally {
			conn.disconnect();
		}
	}

	/** 下载到 file：成功返回 1，失败返回 0 */
	public static int download(String url, Map<String, String> params, File file) {
		HttpURLConnection conn = null;
		try {
			// Downloads always encode their parameters as UTF-8.
			conn = open(url, params, "UTF-8");
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				FileIO.copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			// ClientProtocolException is an IOException, so a non-200 reply also lands here. Any
			// failure deletes the partial file and returns 0 instead of throwing.
			file.delete();
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> params, String charset)
			throws IOException {
		// Pairs are joined as key=value with & between them, each side URL-encoded in charset, in
		// the map's iteration order. For example, {a: "x y"} gives a=x+y. A null map sends an
		// empty body.
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting fails after 10 s, and each read after 20 s.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(charset));
		out.close();
		// getResponseCode completes the request. Any status but 200, including other 2xx codes,
		// disconnects and throws, so callers never read an error body.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new ClientProtocolException("HTTP " + code + ": " + url);
		}
		return conn;
	}
}
