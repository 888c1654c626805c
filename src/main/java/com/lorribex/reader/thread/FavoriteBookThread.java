/*
 * Posts a request for the user's favourites, parses the JSON array reply into FavoriteBean entries
 * tagged with the decrypted uid, appid and devid and the plain devtype, inserts each into the DB,
 * and sends the list with what 0x11. The constructor decrypts the parameters once; if one
 * decryption throws, it and the later fields, including devtype, stay null. A null response sends
 * nothing.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.epub.runbao.des.Des;
import com.lorribex.database.DBOpera;
import com.lorribex.mr.data.FavoriteBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBookThread extends PostBaseThread {

	private Context context;
	private String uid, appid, devid;
	private String devtype;

	public FavoriteBookThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		this.context = context;
		try {
			uid = Des.decryptDES(params.get("uid"), "YOUR_DES_KEY");
			appid = Des.decryptDES(params.get("appid"), "YOUR_DES_KEY");
			devid = Des.decryptDES(params.get("devid"), "YOUR_DES_KEY");
			devtype = params.get("devtype");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		super.run();

		if (response != null) {
			try {

				List<FavoriteBean> fbs = paserObject(response);
				// Success carries 0x11 with the list; a parse error sends 0x1000 as an empty
				// message.
				msg.what = 0x11;
				// 发送解析得到的收藏列表到handler
				msg.obj = fbs;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0x1000);
			}
		}
	}

	/**
	 * Each favourite is inserted into the DB as it is parsed, with state "1". A missing key throws
	 * partway, leaving the earlier rows inserted while run() sends 0x1000.
	 */
	public List<FavoriteBean> paserObject(String json) throws JSONException {

		JSONArray array = new JSONArray(json);

		List<FavoriteBean> fbs = new ArrayList<FavoriteBean>();

		DBOpera db = new DBOpera(context);

		int length = array.length();

		for (int i = 0; i < length; i++) {
			JSONObject obj = array.optJSONObject(i);
			FavoriteBean fb = new FavoriteBean();
			// Every key is required: getString throws JSONException when one is missing.
			fb.setLbid(obj.getString("id"));
			fb.setFno(obj.getString("book_no"));
			fb.setContent(obj.getString("booktitle"));
			fb.setFdir(obj.getString("bookdir"));
			fb.setFid(obj.getString("wid"));
			fb.setFzip(obj.getString("zip"));
			fb.setTitle(obj.getString("title"));
			fb.setInfo(obj.getString("subtitle"));
			fb.setFthumb(obj.getString("thumb"));
			// The user and device fields come from the request, not from the reply.
			fb.setUserName(uid);

			fb.setAppid(appid);
			fb.setDevid(devid);
			fb.setDevtype(devtype);
			fb.setFstate("1");

			fbs.add(fb);

			db.favoriteInsert(fb);
		}

		return fbs;
	}
}
