/*
 * Posts a request for the shelf, groups the returned books into tabs by year, and caches the
 * result as JSON both in sjbook.json under MyApp.APPROOT and in the static MyApp.shujiaStr. The
 * handler is sent the tabs only when no file exists yet or the new JSON differs from the cached
 * copy. Whenever parsing succeeds, the tabs are then inserted through DBOpera.shuJiaListInsert,
 * whether or not a message was sent.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.text.TextUtils;

import com.lorribex.database.DBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.google.gson.Gson;
import com.pei.util.FileIO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksThread extends PostBaseThread {
	private DBOpera db;

	public BooksThread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		db = new DBOpera(context);
	}

	@Override
	public void run() {
		super.run();
		if (response != null && !response.equals("")) {
			try {
				List<AllBookTabBean> allbooks = parseShuJiaInfo(response);

				Gson gson = new Gson();
				// Comparison is on the Gson text, so any change in book order or field values
				// counts as new data.
				String books = gson.toJson(allbooks);
				String bookPath = MyApp.APPROOT.getPath() + File.separator
						+ "sjbook.json";
				File sjFile = new File(bookPath);
				if (sjFile.exists()) {
					String fileJson;
					//没有或信息已变化，更新书架列表信息
					if (TextUtils.isEmpty(MyApp.shujiaStr))
						MyApp.shujiaStr = fileJson = FileIO.reader(sjFile);
					else
						fileJson = MyApp.shujiaStr;

					// When the text matches, msg.obj is cleared and no message is sent.
					if (fileJson.equals(books)) {
						msg.obj = null;
					} else {
						FileIO.write(sjFile, books); // 本地书架文件json串（书架布局）
						MyApp.shujiaStr = books; // 书架数据json串（最新数据）
						msg.obj = allbooks;
						handler.sendMessage(msg);
					}
				} else {
					FileIO.write(sjFile, books);
					msg.obj = allbooks;
					handler.sendMessage(msg);
				}
				// Insert errors are logged and kept here, so they never lead to 0x1000.
				try {
					db.shuJiaListInsert(allbooks);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// Any other failure, including a year that does not parse as an integer during
				// sorting or grouping, sends 0x1000.
				e.printStackTrace();
				handler.sendEmptyMessage(0x1000);
			}
		}
	}

	/**
	 * Books are sorted newest year first and walked once: a book priced "0" goes to a single tab
	 * named "-1" with year -1, and any other book opens a new tab whenever its year differs from
	 * the last year that opened one. For example, years 2021, 2021 (price "0") and 2020 give tabs
	 * 2021, -1 and 2020, and the final sort orders them 2021, 2020, -1.
	 */
	private List<AllBookTabBean> parseShuJiaInfo(String value) throws JSONException {
		final List<AllBookTabBean> allTabs = new ArrayList<AllBookTabBean>();
		final List<BookInfo> all = new ArrayList<BookInfo>();
		try {

			// A malformed response throws on to run(), which sends 0x1000.
			JSONArray array = new JSONArray(value);

			int length = array.length();

			for (int i = 0; i < length; i++) {
				JSONObject obj = array.optJSONObject(i);
				BookInfo info = new BookInfo();

				info.setKantypeindex(obj.optString("kanTypeIndex"));
				info.setBooktype(obj.optString("kanType"));
				info.setBookimageurl(obj.optString("logo"));
				info.setMooth(obj.optString("kan_month"));
				info.setBookid(obj.optString("id"));
				info.setBookname(obj.optString("title"));
				info.setBookprice(obj.optString("price"));
				info.setBookno(obj.optString("book_no"));
				info.setYear(obj.optString("kan_year"));
				info.setBookyuding(obj.optString("yuding_hao"));

				all.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

		Collections.sort(all, new Comparator<BookInfo>() {

			@Override
			public int compare(BookInfo blhs, BookInfo brhs) {
				// Every year must parse as an integer, or Integer.valueOf throws
				// NumberFormatException.
				return Integer.valueOf(brhs.getYear()).compareTo(Integer.valueOf(blhs
						.getYear()));
			}

		});
		String tag = "-1";
		for (BookInfo bean : all) {
			if (bean.getBookprice().equals("0")) {
				AllBookTabBean is = isYearExist("-1", allTabs);
				if (is != null) {
					is.getAll().add(bean);
				} else {
					AllBookTabBean tab = new AllBookTabBean();
					tab.setTabName("-1");
					tab.setYear(-1);
					tab.setAll(new ArrayList<BookInfo>());
					tab.getAll().add(bean);
					allTabs.add(tab);
				}
			} else if (bean.getYear().equals(tag)) {

				// The sort keeps equal years next to each other, so a year equal to tag already
				// has its tab.
				AllBookTabBean is = isYearExist(bean.getYear(), allTabs);
				if (is != null) {
					is.getAll().add(bean);
				}
			} else {
				AllBookTabBean tab = new AllBookTabBean();
				tab.setTabName(bean.getYear());
				tab.setYear(Integer.parseInt(bean.getYear()));
				tab.setAll(new ArrayList<BookInfo>());
				tab.getAll().add(bean);
				allTabs.add(tab);
				tag = bean.getYear();
			}
		}

		// Tabs end in descending year order, which puts the "-1" tab after every real year.
		Collections.sort(allTabs, new Comparator<AllBookTabBean>() {

			@Override
			public int compare(AllBookTabBean lhs, AllBookTabBean rhs) {
				return lhs.getYear() > rhs.getYear() ? -1 : 1;
			}

		});
		return allTabs;
	}

	/**
	 * Returns the first tab whose name equals year, or null if there is none.
	 */
	private AllBookTabBean isYearExist(String year, List<AllBookTabBean> alls) {
		AllBookTabBean bean = null;
		for (AllBookTabBean abt : alls) {
			if (abt.getTabName().equals(year)) {
				bean = abt;
				break;
			}
		}
		return bean;
	}
}
