/*
 * Posts a feedback message and turns the JSON reply into a list of FanKui entries for the handler.
 * The constructor sets the shared static SpUtil.FILE_NAME to "FANKUI", so later SpUtil writes from
 * any code use that name until it is changed. A non-empty reply puts the list in msg.obj; an empty
 * or null reply sets what to 0x1004 instead.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lorribex.mr.data.FanKui;
import com.pei.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFanKuiThread extends PostBaseThread {

	private Context context;

	public AddFanKuiThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		this.context = context;
		SpUtil.FILE_NAME = "FANKUI";

	}

	@Override
	public void run() {
		super.run();
		if (!TextUtils.isEmpty(response)) {
			List<FanKui> flist = parseFankuiInfo(response);
			msg.obj = flist;
		} else {
			msg.what = 0x1004;
		}
		handler.sendMessage(msg);
	}

	private List<FanKui> parseFankuiInfo(String value) {

		List<FanKui> flist = new ArrayList<FanKui>();
		try {
			String date = "";
			JSONObject obj = new JSONObject(value);

			// Only status "ok" builds entries; any other status, or a parse error, returns an
			// empty list, which run() still sends.
			if (obj.getString("status").equals("ok")) {
				JSONArray array = obj.getJSONArray("list");
				int length = array.length();

				for (int i = 0; i < length; i++) {
					FanKui fan = new FanKui();
					JSONObject item = array.getJSONObject(i);

					fan.setInfo(item.getString("info"));

					fan.setType(item.getInt("type"));
					fan.setCreatetime(item.getString("createtime"));
					fan.setMessage_id(item.getString("id"));

					flist.add(fan);

					// The last item's id is stored as Message_id and its createtime is kept for
					// the appended entry; with an empty list neither happens.
					if (i == array.length() - 1) {

						SpUtil.put(context, "Message_id", item.get("id"));
						date = item.getString("createtime");
					}

				}

				// A fixed reply entry of type 1 always follows the server's list when status is
				// ok, timestamped like the last item.
				FanKui fan = new FanKui();
				fan.setInfo("感谢您的反馈，我们收到留言会尽快给你回复");
				fan.setType(1);
				fan.setCreatetime(date);

				flist.add(fan);

				return flist;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flist;
	}

}
