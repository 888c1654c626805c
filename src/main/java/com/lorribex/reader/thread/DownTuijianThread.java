/*
 * Posts to a fixed offerwall endpoint, turns the reply's tuiguang and list arrays into DownItem
 * lists, and sends both in one message. Any parse error is reported as what 0x1000.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.DownItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分墙：msg.obj 为两个列表，第 0 个是推广应用（tuiguang），第 1 个是全部应用（list）。
 */
public class DownTuijianThread extends PostBaseThread {

	public DownTuijianThread(Context context, int operaKey, Handler handler,
			Map<String, String> params) {
		super(context, operaKey, handler,
				"http://www.reader.example/integralwall/API/SysAppList.php", params);
	}

	@Override
	public void run() {
		super.run();
		// When response is null, this class sends no message.
		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				List<List<DownItem>> lists = new ArrayList<List<DownItem>>();
				// getJSONArray throws if either array is missing, so one absent key fails the
				// whole reply instead of sending a partial result.
				lists.add(parseItems(obj.getJSONArray("tuiguang")));
				lists.add(parseItems(obj.getJSONArray("list")));
				msg.obj = lists;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0x1000);
			}
		}
	}

	/**
	 * appname, apkpath, pic and point are required, and a missing one aborts the whole parse;
	 * packageName and description fall back to empty strings.
	 */
	private List<DownItem> parseItems(JSONArray array) throws JSONException {
		List<DownItem> items = new ArrayList<DownItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			DownItem item = new DownItem();
			item.setAppname(obj.getString("appname"));
			item.setApkpath(obj.getString("apkpath"));
			item.setPic(obj.getString("pic"));
			item.setPoint(obj.getString("point"));
			item.setPackageName(obj.optString("packageName"));
			item.setDescription(obj.optString("description"));
			items.add(item);
		}
		return items;
	}
}
