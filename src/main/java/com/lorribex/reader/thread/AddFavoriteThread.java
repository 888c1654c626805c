/*
 * Posts an add-favourite request and records the outcome in the local favourite table through
 * DBOpera.favoriteUpdateFstate, using user, item and book values decrypted from the request
 * parameters. The constructor decrypts them once; if one decryption throws, it and the fields
 * after it stay null and are passed on as null.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.epub.runbao.des.Des;
import com.lorribex.database.DBOpera;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteThread extends PostBaseThread {

	private Context context;
	private String username, fid, fno;

	public AddFavoriteThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		this.context = context;
		try {
			username = Des.decryptDES(params.get("uid"), "YOUR_DES_KEY");
			fid = Des.decryptDES(params.get("id"), "YOUR_DES_KEY");
			fno = Des.decryptDES(params.get("book_no"), "YOUR_DES_KEY");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		super.run();

		if (response != null) {
			try {
				// A null response, or one without "status", leaves the DB unchanged.
				JSONObject obj = new JSONObject(response);
				String status = obj.getString("status");
				String id = obj.optString("id");

				// The state is "1" on ok and "0" on any other status; a missing "id" is stored as
				// "". No message is sent in any case.
				if (status.equals("ok")) {

					DBOpera db = new DBOpera(context);
					db.favoriteUpdateFstate("1", id, username, fid, fno);

				} else {
					DBOpera db = new DBOpera(context);
					db.favoriteUpdateFstate("0", id, username, fid, fno);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
