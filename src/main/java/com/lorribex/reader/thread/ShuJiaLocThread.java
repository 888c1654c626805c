/*
 * Loads the bookshelf tabs without the network. It takes the JSON from MyApp.shujiaStr, or else
 * from sjbook.json under MyApp.APPROOT (which WelcomeThread sets), then parses it with Gson into
 * AllBookTabBean objects and sends them as msg.obj with what set to operaKey. No message is sent
 * when the file does not exist, when the parse yields no tabs, or when the read fails.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pei.util.FileIO;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class ShuJiaLocThread implements Runnable {

	protected Context context = null;

	protected int operaKey = 0;

	protected Handler handler = null;
	protected Message msg = null;

	public ShuJiaLocThread(Context context, int operaKey, Handler handler) {
		this.context = context;
		this.operaKey = operaKey;
		this.handler = handler;

		msg = this.handler.obtainMessage();
	}

	@Override
	public void run() {

		msg.what = operaKey;
		Gson gson = new Gson();
		List<AllBookTabBean> alltab = null;

		File jsonFile = null;
		try {
			String childPath = MyApp.APPROOT.getPath() + File.separator + "sjbook.json";
			jsonFile = new File(childPath);
		} catch (Exception e) {

		}

		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// AllBookTabBean instances rather than maps.
		Type type = new TypeToken<List<AllBookTabBean>>() {
		}.getType();

		boolean exist = jsonFile.exists();
		try {
			if (jsonFile != null && exist) {
				String bookinfo = "";
				// the cached shelf JSON takes precedence over the file
				if (TextUtils.isEmpty(MyApp.shujiaStr)) {
					bookinfo = FileIO.reader(jsonFile);
					// The first read fills the shared cache, so later runs use that string and do
					// not reread the file, even if it has changed.
					MyApp.shujiaStr = bookinfo;
				}
				else{
					bookinfo = MyApp.shujiaStr;
				}

				alltab = gson.fromJson(bookinfo, type);

				// A null or empty result, e.g. a file holding "[]", sends no message at all, so
				// the handler never receives an empty list.
				if (alltab != null && alltab.size() > 0) {
					msg.obj = alltab;
					handler.sendMessage(msg);
				}
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

	}
}
