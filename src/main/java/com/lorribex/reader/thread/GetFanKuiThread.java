/*
 * Posts a request for feedback history and sends the handler a list of FanKui entries parsed from
 * a JSON array reply, one per element. The id of the last element is stored as Message_id after
 * the shared static SpUtil.FILE_NAME is set to "FANKUI". On a parse failure, the entries read
 * before the error are still sent, with what 0x1003.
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

public class GetFanKuiThread extends PostBaseThread {

	private Context context;

	public GetFanKuiThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		this.context = context;

	}

	@Override
	public void run() {
		super.run();
		// An empty response, or one that fails to parse, sends 0x1003; otherwise only msg.obj is set.
		if (!TextUtils.isEmpty(response)) {
			List<FanKui> flist = parseFankuiInfo(response);
			msg.obj = flist;
		} else {
			msg.what = 0x1003;
		}
		handler.sendMessage(msg);
	}

	private List<FanKui> parseFankuiInfo(String value) {
		List<FanKui> flist = new ArrayList<FanKui>();
		try {

			JSONArray array = new JSONArray(value);
			int length = array.length();

			for (int i = 0; i < length; i++) {
				FanKui fan = new FanKui();
				JSONObject obj = array.getJSONObject(i);

				fan.setType(obj.getInt("type"));
				fan.setInfo(obj.getString("info"));
				fan.setCreatetime(obj.getString("createtime"));
				fan.setMessage_id(obj.getString("id"));

				flist.add(fan);

				// The index is checked against the array length on each pass, so this runs only
				// for the final element; with an empty array, Message_id is left unchanged.
				if (i == array.length() - 1) {

					SpUtil.FILE_NAME = "FANKUI";
					SpUtil.put(context, "Message_id", fan.getMessage_id());

				}
			}

			// No acknowledgement entry is appended here.
			return flist;
		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = 0x1003;
		}
		return flist;
	}

}
