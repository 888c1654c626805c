/*
 * Sends a book sync POST. When the reply's status is "ok", it sets the local favorite state to "1"
 * through DBOpera.favoriteUpdateFstate, using the returned id, and then sends what 18. Any other
 * status, or bad JSON, sends what 19. The uid, id and book_no params are stored decrypted in the
 * fields for that database update, while the params map itself is posted unchanged.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.epub.runbao.des.Des;
import com.lorribex.database.DBOpera;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncBookThread extends PostBaseThread {

	private String username = null;
	private String fid = null;
	private String fno = null;

	/**
	 * Shadows the inherited context field; the constructor sets both to the same value.
	 */
	private Context context = null;

	public SyncBookThread(Context context, int operaKey, Handler handler, String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);

		this.context = context;
		/*
		 * 用户名与id解密
		 */
		try {
			username = Des.decryptDES(params.get("uid"), "YOUR_DES_KEY");
			fid = Des.decryptDES(params.get("id"), "YOUR_DES_KEY");
			fno = Des.decryptDES(params.get("book_no"), "YOUR_DES_KEY");
		} catch (Exception e) {
			// A decryption failure leaves that field and the ones after it null, and construction
			// still succeeds.
			e.printStackTrace();
		}

	}

	@Override
	public void run() {

		super.run();

		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				String status = obj.getString("status");
				// optString gives "" when the reply has no id.
				String id = obj.optString("id");
				if (status.equals("ok")) {
					DBOpera db = new DBOpera(context);
					db.favoriteUpdateFstate("1", id, username, fid, fno);
					msg.what = 18;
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
