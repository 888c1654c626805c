/*
 * Posts to a fixed ad API URL and turns the JSON array reply into GGInfo entries, one per element,
 * copying nine Advert* string fields. The list goes to the handler in msg.obj. A reply that is not
 * an array, has an element that is not an object, or lacks any of those keys sends 0x1000; a null
 * or empty reply sends nothing.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.GGInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GGThread extends PostBaseThread {

	public GGThread(Context context, int operaKey, Handler handler,
			Map<String, String> params) {
		super(context, operaKey, handler,
				"http://reader.example/ad3/public/api", params);

	}

	@Override
	public void run() {
		super.run();

		if (response != null && !response.equals("")) {
			try {
				msg.obj = parseSe_list(response);
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0x1000);
			}
		}
	}

	private List<GGInfo> parseSe_list(String json) throws JSONException {
		List<GGInfo> infos = new ArrayList<GGInfo>();
		JSONArray ja = new JSONArray(json);
		int length = ja.length();

		for (int i = 0; i < length; i++) {
			GGInfo info = new GGInfo();
			// getJSONObject throws on an element that is not an object.
			JSONObject obj = ja.getJSONObject(i);
			info.setId(obj.getString("AdvertKey"));
			info.setName(obj.getString("AdvertName"));
			info.setImgurl(obj.getString("AdvertImage"));
			info.setGourl(obj.getString("AdvertLink"));
			info.setState(obj.getString("AdvertState"));
			info.setType(obj.getString("AdvertType"));
			info.setClickUrl(obj.getString("AdvertClickURL"));
			info.setShowUrl(obj.getString("AdvertShowURL"));
			info.setUrlClick(obj.getString("AdvertURLCLICK"));

			infos.add(info);
		}

		return infos;
	}
}
