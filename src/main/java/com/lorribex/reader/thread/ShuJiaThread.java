/*
 * Fetches the user's bookshelf by POST, turns the JSON array reply into tabs of BookInfo, hands
 * the tab list to the handler and then stores it through DBOpera. parseShuJiaInfo does the
 * grouping, using isYearExist to look up existing tabs by name. A malformed reply is rethrown as
 * IOException and reported with empty message 4096. The class also has image helpers: a cache path
 * builder under the sjimage folder, a downloader that writes there, and a static bitmap scaler.
 */
package com.lorribex.reader.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lorribex.database.DBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ShuJiaThread extends PostBaseThread {

	private DBOpera db;

	public ShuJiaThread(Context context, int operaKey, Handler handler, String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		// DBOpera is created on the constructing thread, but its insert runs later on whichever
		// thread executes run.
		db = new DBOpera(context);
	}

	@Override
	public void run() {

		super.run();

		if (response != null) {
			try {
				List<AllBookTabBean> alltab = parseShuJiaInfo(response);

				// The tabs are sent before the database write, so a failed insert is only logged
				// and does not change what the handler received.
				msg.obj = alltab;

				handler.sendMessage(msg);
				try {
					db.shuJiaListInsert(alltab);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Parse failures send empty message 4096, a different code from the base class's
				// network failure message 4097.
				handler.sendEmptyMessage(4096);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4096);
			}
		}

	}

	private List<AllBookTabBean> parseShuJiaInfo(String str) throws XmlPullParserException, IOException {

		List<BookInfo> all = new ArrayList<BookInfo>();
		List<AllBookTabBean> tab = new ArrayList<AllBookTabBean>();
		try {
			// The reply must be a top-level JSON array; optString returns "" for missing keys, so
			// absent fields become empty strings.
			JSONArray jsonArray = new JSONArray(str);
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject optJSONObject = jsonArray.optJSONObject(i);

				BookInfo bookInfo = new BookInfo();
				bookInfo.setKantypeindex(optJSONObject.optString("kanTypeIndex"));
				bookInfo.setBooktype(optJSONObject.optString("kanType"));
				bookInfo.setBookimageurl(optJSONObject.optString("logo"));
				bookInfo.setMooth(optJSONObject.optString("kan_month"));
				bookInfo.setBookid(optJSONObject.optString("id"));
				bookInfo.setBookname(optJSONObject.optString("title"));
				bookInfo.setBookprice(optJSONObject.optString("price"));
				bookInfo.setBookno(optJSONObject.optString("book_no"));
				bookInfo.setYear(optJSONObject.optString("kan_year"));
				bookInfo.setBookyuding(optJSONObject.optString("yuding_hao"));
				all.add(bookInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Wrapped so that run handles bad JSON in the same branch as I/O errors.
			throw new IOException(e);
		}

		// free books go into the "-1" tab, the others are grouped by year
		String currentYear = "-1";

		Iterator<BookInfo> it = all.iterator();
		while (it.hasNext()) {
			BookInfo bookInfo = it.next();
			// Only the exact string "0" counts as free; e.g. "0.00" goes into a year tab.
			if (bookInfo.getBookprice().equals("0")) {
				AllBookTabBean all1 = isYearExist("-1", tab);
				if (all1 != null) {
					all1.getAll().add(bookInfo);
				} else {
					all1 = new AllBookTabBean();
					all1.setTabName("-1");
					all1.setYear(-1);
					List<BookInfo> books = new ArrayList<BookInfo>();
					all1.setAll(books);
					all1.getAll().add(bookInfo);
					tab.add(all1);
				}

			} else {
				if (bookInfo.getYear().equals(currentYear)) {
					AllBookTabBean all1 = isYearExist(bookInfo.getYear(), tab);
					if (all1 != null) {
						all1.getAll().add(bookInfo);
					}

				} else {
					AllBookTabBean currentbean = new AllBookTabBean();
					currentbean.setTabName(bookInfo.getYear());
					// kan_year must parse as an int here, because the numeric year is what the
					// sort below compares.
					currentbean.setYear(Integer.parseInt(bookInfo.getYear()));
					List<BookInfo> books = new ArrayList<BookInfo>();
					currentbean.setAll(books);
					currentbean.getAll().add(bookInfo);
					tab.add(currentbean);
					currentYear = bookInfo.getYear();
				}

			}

		}

		// Sorts by numeric year, descending, so the free tab (year -1) ends up last; e.g. 2021,
		// -1, 2020 become 2021, 2020, -1.
		Collections.sort(tab, new Comparator<AllBookTabBean>() {

			@Override
			public int compare(AllBookTabBean lhs, AllBookTabBean rhs) {
				return lhs.getYear() > rhs.getYear() ? -1 : 1;
			}
		});
		return tab;
	}

	/**
	 * Linear search by tab name; it returns the first match, or null.
	 */
	private AllBookTabBean isYearExist(String year, List<AllBookTabBean> beans) {
		Iterator<AllBookTabBean> it = beans.iterator();
		AllBookTabBean bean = null;
		while (it.hasNext()) {
			bean = it.next();
			if (bean.getTabName().equals(year)) {
				return bean;
			}
		}
		return null;

	}

	@SuppressLint("SdCardPath")
	private String getImagePath(String remoteFile) {
		// The text after the last "/" becomes the file name, so URLs that end in the same name
		// share one cached file.
		String temRomeFileString = remoteFile.substring(remoteFile.lastIndexOf("/") + 1);
		String path = MyApp.getCachePath(context.getApplicationContext()).getPath();

		String filePath = null;

		path = path + "/sjimage/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		filePath = path + temRomeFileString;
		return filePath;
	}

	/**
	 * Scales to exactly the target size and stretches when the aspect ratios differ; e.g. 200x100
	 * to 100x100 scales by 0.5 horizontally and 1.0 vertically.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}

	/**
	 * Streams the response body into the file path from getImagePath. The SD card check only logs,
	 * and exceptions are only printed, so the caller gets no result either way.
	 */
	private void downloadImage(String url) {

		HttpURLConnection con = null;
		// 定义输入流
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		int byteread = 0; // 读取的字节

		String mounted = Environment.MEDIA_MOUNTED; // 获取SDCARD的状态
		// 判断SDCARD卡存在且可以操作
		if (Environment.getExternalStorageState().equals(mounted)) {
			Log.d("TAG", "monted sdcard");
		} else {
			Log.d("TAG", "has no sdcard");
		}

		try {
			URL myFileUrl = new URL(url); // new一个URL对象
			con = (HttpURLConnection) myFileUrl.openConnection(); // 打开链接
			con.setConnectTimeout(5000); // 设置超时时间为5000毫秒
			con.setReadTimeout(15000);
			con.setDoInput(true);
			con.setDoOutput(true);

			bis = new BufferedInputStream(con.getInputStream()); // 读取图片
			/*
			 * 此处也可用BitmapFactory的decodeStream方法直接将获取的inputStream转换为Bitmap对象
			 */

			// 写到缓存目录
			File imageFile = new File(getImagePath(url));
			FileOutputStream fos = new FileOutputStream(imageFile);
			bos = new BufferedOutputStream(fos);
			byte[] buf = new byte[1024];
			while ((byteread = bis.read(buf)) != -1) {
				bos.write(buf, 0, byteread);
				bos.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
