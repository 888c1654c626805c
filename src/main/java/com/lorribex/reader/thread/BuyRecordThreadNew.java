/*
 * Posts to the fixed buylog URL and flattens the reply into one list of BookInfo for the handler.
 * The reply is an object whose every value must be a JSON array of book entries, or text holding
 * one; entries from all keys are appended in the order keys() yields them. Any parse failure sends
 * 0x1000; a null response sends nothing.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lorribex.mr.data.BookInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyRecordThreadNew extends PostBaseThread {

	public BuyRecordThreadNew(Context context, int operaKey, Handler handler,
			Map<String, String> params) {
		super(context, operaKey, handler,
				"http://www.reader.example/tuwen/newapi/buylog", params);
	}

	@Override
	public void run() {
		super.run();
		Log.i("dirAdapter", "response:===" + response);
		if (response != null) {
			try {
				final List<BookInfo> books = parseBuyRecord(response);

				msg.obj = books;

				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0x1000);
			}
		}
	}

	private List<BookInfo> parseBuyRecord(String value) throws Exception {
		List<BookInfo> books = new ArrayList<BookInfo>();
		JSONArray array = new JSONArray();
		JSONObject reobj = new JSONObject();

		reobj = new JSONObject(value);
		Iterator it = reobj.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			// getString returns the value as text, which new JSONArray parses back; a value that
			// is not an array makes it throw.
			String booklist = reobj.getString(key);

			Log.i("dirAdapter", "booklist:" + booklist);

			array = new JSONArray(booklist);

			int length = array.length();

			for (int i = 0; i < length; i++) {
				JSONObject obj = array.optJSONObject(i);
				BookInfo info = new BookInfo();
				info.setBuyTime(obj.optString("yuding_hao"));
				info.setBooktype(obj.optString("kanType"));
				info.setBookimageurl(obj.optString("logo"));
				info.setMooth(obj.optString("month"));
				info.setBookid(obj.optString("id"));
				info.setBookname(obj.optString("kanTitle"));
				Log.i("dirAdapter", obj.optString("kanTitle"));
				// Every record gets price "-1", and the entry's "title" is stored in the year
				// field.
				info.setBookprice("-1");
				info.setBookno(obj.optString("book_no"));
				info.setYear(obj.optString("title"));

				books.add(info);
			}
		}

		return books;

	}
}
