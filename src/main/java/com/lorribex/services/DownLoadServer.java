/*
 * Static download queue for whole issues. addDownLoadTask records the issue in down_item and
 * down_sum and starts download on a pool thread. download fetches each article in order, records
 * it in the download list, unzips it and reports progress through the handler. init must run
 * before the first task, because every step uses the db field. Removing an issue from down_item
 * stops the loop at its next check.
 */
package com.lorribex.services;

import android.content.Context;
import android.os.Handler;

import com.epub.runbao.des.Des;
import com.lorribex.database.DownListDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.DireInInfo;
import com.pei.util.HttpConnent;
import com.pei.util.MD5Encoder;
import com.pei.util.ThreadPoolUtil;
import com.pei.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载一期杂志的全部文章：每篇的 zip 存到 SCReadingActivity.loadView 读取的目录
 * CACHE_BOOK/期号/md5(uid+文章id)/ 并解压。进度以 512 报告（arg1 百分比，obj 期号），
 * 存储卡不能写或下载失败时报告 515。由 MyApp 用 init 交给它数据库。
 */
public class DownLoadServer {
	private static final String DES_KEY = "YOUR_DES_KEY";
	/** 已开始下载的期：已下载的篇数；删除一期时移除，正在进行的下载随之停止 */
	public static Map<String, Integer> down_item = new ConcurrentHashMap<String, Integer>();
	/** 每期的总篇数 */
	public static Map<String, Integer> down_sum = new ConcurrentHashMap<String, Integer>();
	private static DownListDBOpera db;
	/**
	 * Static, so only the most recently set receiver gets progress; while it is null, reports are
	 * dropped.
	 */
	private static Handler handler;

	public static void init(Context context) {
		db = new DownListDBOpera(context);
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static void addDownLoadTask(final String bookno, List<DireInInfo> infos) {
		// A request for an issue that has already started and not failed in this process is
		// ignored.
		if (down_item.containsKey(bookno)) {
			return;
		}
		down_item.put(bookno, 0);
		// With an empty list the loop never runs, so no report is sent and the issue stays in
		// down_item.
		down_sum.put(bookno, infos.size());
		// The list is copied so that later changes by the caller do not affect the running
		// download.
		final List<DireInInfo> items = new ArrayList<DireInInfo>(infos);
		ThreadPoolUtil.executor(new Runnable() {
			@Override
			public void run() {
				download(bookno, items);
			}
		});
	}

	private static void download(String bookno, List<DireInInfo> items) {
		int sum = items.size();
		// The containsKey check in the loop condition is how removal from down_item cancels the
		// download between articles.
		for (int i = 0; i < sum && down_item.containsKey(bookno); i++) {
			DireInInfo info = items.get(i);
			boolean ok = false;
			try {
				// The directory name is the MD5 of uid plus article id, so each user gets a
				// separate copy of each article.
				String md5Url = MD5Encoder.EncoderByMd5(MyApp.user.uid + info.getBid());
				File dir = new File(MyApp.CACHE_BOOK, bookno + File.separator + md5Url);
				if (!dir.exists() && !dir.mkdirs()) {
					fail(bookno);
					return;
				}
				File zip = new File(dir, md5Url + ".zip");
				info.setCacheDownUrl(zip.getPath());
				info.setDown_page((i + 1) + "");
				info.setDown_sum(sum + "");
				info.setDownStatus("1");
				// The row is inserted with status "1" before the fetch, so it is already marked as
				// downloading while the zip transfers.
				db.downListInsert(info);

				Map<String, String> params = new HashMap<String, String>();
				params.put("book_no", Des.encryptDES(bookno, DES_KEY));
				params.put("bookdir", info.getBookdir());
				params.put("id", Des.encryptDES(info.getBid(), DES_KEY));
				params.put("zip", info.getZippath());
				params.put("devtype", "1");
				params.put("devid", Des.encryptDES(MyApp.DEVID, DES_KEY));
				// A return value of 1 is treated as success; any other value, or an exception,
				// fails the whole issue.
				if (HttpConnent.download("http://www.reader-api.example/tuwen/apizip", params, zip) == 1) {
					ZipUtil.upZipFile(zip, dir.getPath());
					ok = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!ok) {
				fail(bookno);
				return;
			}
			// replace returns null when the issue was removed during this article, so the loop
			// ends without sending a report or updating the status.
			if (down_item.replace(bookno, i + 1) == null) {
				return;
			}
			// Only after the last article is the issue marked "2" in the download list.
			if (i + 1 == sum) {
				db.downListUpdateDownStatus("2", bookno);
			}
			// 256 * 2 is 512. The percentage is rounded down, e.g. 2 of 3 articles gives 200 / 3 =
			// 66.
			send(256 * 2, (i + 1) * 100 / sum, bookno);
		}
	}

	/** 下载失败：忘掉这一期，书城可以重新下载 */
	private static void fail(String bookno) {
		// Removing the keys also lets a later addDownLoadTask for the same issue start again from
		// the beginning.
		down_item.remove(bookno);
		down_sum.remove(bookno);
		db.downListDeleteItem(bookno);
		send(256 * 2 + 3, 0, bookno);
	}

	private static void send(int what, int percent, String bookno) {
		// The handler is read once into a local, so a concurrent setHandler(null) cannot clear it
		// between the check and the send.
		Handler h = handler;
		if (h != null) {
			h.obtainMessage(what, percent, 0, bookno).sendToTarget();
		}
	}
}
