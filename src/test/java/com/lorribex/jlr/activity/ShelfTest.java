/*
 * Tests the shelf screen and its grid adapter under Robolectric against a local ReaderServer, with
 * user 101 signed in and the static MyApp.shujiaStr reset before each test. The first test walks
 * the whole path. It lists the tabs and checks subscription badges, taps an unbought issue to
 * reach BuyActivity, downloads a bought one and reads an article from it with the server stopped.
 * It then deletes the issue in edit mode and fails to fetch the free issue. The second test builds
 * ShuJiaAdapterAllen directly over hand-made download rows and books and reads each cell's state
 * as one string.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorribex.adapter.ShuJiaAdapterAllen;
import com.lorribex.database.DownListDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DireInInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	/**
	 * UID is the signed-in user for every test here; BOUGHT is the issue the server is told that
	 * user bought.
	 */
	private static final String UID = "101", BOUGHT = "GK201501";
	private ReaderServer server;

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
		// MyApp's fields are static, so a value left by an earlier test would carry over without
		// this reset.
		MyApp.shujiaStr = null;
		MyApp.user.uid = UID;
	}

	@After
	public void tearDown() {
		// Back to a guest, so other tests that share the static user do not run as 101.
		MyApp.user.uid = "";
		if (server != null) {
			server.stop();
		}
	}

	/** The cell (grid child) that shows the issue's name, on the shelf's current page. */
	private static View cell(ShuJiaActivity shelf, String name) {
		// Returns null while the name is not on the shelf's current page, which lets the waits
		// poll for it.
		TextView t = AppHost.findText(shelf.getWindow().getDecorView(), name);
		return t == null ? null : (View) t.getParent();
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// A depth-first search for the first WebView; the loop condition ends at once on views
		// that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	private static void tap(View cell) {
		GridView grid = (GridView) cell.getParent();
		int pos = grid.getPositionForView(cell);
		// The position is passed as the item id as well.
		grid.performItemClick(cell, pos, pos);
	}

	@Test
	public void browseDownloadOpenAndDeleteAnIssue() throws Exception {
		// Registered before launch, so the shelf's listing already marks BOUGHT as subscribed.
		server.addPurchase(UID, BOUGHT);
		AppHost host = new AppHost();
		host.launch();
		MainActivity1 home = host.waitFor(MainActivity1.class, 20000);
		AppHost.findText(home.getWindow().getDecorView(), "书城").performClick();
		ShuJiaActivity shelf = host.waitFor(ShuJiaActivity.class, 20000);
		host.waitUntil("the shelf's tabs", 20000, () -> AppHost.texts(shelf).contains("免费"));
		List<String> texts = AppHost.texts(shelf);
		// Among the screen's texts the tabs run newest year first, then the free tab; subList cuts
		// out exactly that run and checks nothing else sits inside it.
		assertEquals(List.of("2015", "2014", "免费"), texts.subList(texts.indexOf("2015"), texts.indexOf("免费") + 1));

		View bought = cell(shelf, "2015年1月刊"), other = cell(shelf, "2015年2月刊");
		assertEquals("已订阅", text(bought, R.id.bookstore_tv_state));
		assertEquals("未下载", text(bought, R.id.bookstore_tv_price));
		assertEquals("未订阅", text(other, R.id.bookstore_tv_state));

		tap(other);
		BuyActivity buy = host.waitFor(BuyActivity.class, 10000);
		// The buy screen learns from its intent extras which screen sent it and which issue to
		// buy; the -1 default would show the extra was missing.
		assertEquals(BuyActivity.SHUJIA_ACTIVITY, buy.getIntent().getIntExtra("from_to_buy", -1));
		assertEquals("GK201502", buy.getIntent().getStringExtra("bookno"));
		host.back();
		host.waitFor(ShuJiaActivity.class, 10000);

		tap(cell(shelf, "2015年1月刊"));
		// The download is done when the price label reads 已下载; the download table must then mark
		// BOUGHT as downloaded with a positive size.
		host.waitUntil("the download", 30000, () -> "已下载".equals(text(cell(shelf, "2015年1月刊"), R.id.bookstore_tv_price)));
		DownListDBOpera downs = new DownListDBOpera(RuntimeEnvironment.getApplication());
		assertTrue(downs.downListIsDownLoaded(BOUGHT));
		assertTrue(downs.downListSize(BOUGHT) > 0);

		tap(cell(shelf, "2015年1月刊"));
		MainActivity1 issue = host.waitFor(MainActivity1.class, 10000);
		host.waitUntil("the issue's sections", 10000, () -> AppHost.texts(issue).contains("封面故事"));
		// the reader finds the downloaded article where the download put it: no server needed
		server.stop();
		// Nulled so that tearDown does not stop the server again.
		server = null;
		ListView rows = (ListView) issue.findViewById(R.id.actions_list);
		View row = AppHost.findText(rows, "    新年新计划");
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		SCReadingActivity reader = host.waitFor(SCReadingActivity.class, 10000);
		// The article's WebView is found by walking the reader's views; the wait ends once
		// anything has been loaded into it.
		host.waitUntil("the article loaded", 5000, () -> shadowOf(webView(reader.getWindow().getDecorView())).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(webView(reader.getWindow().getDecorView())).getLastLoadDataWithBaseURL().baseUrl;
		// The base URL must point into BOUGHT's directory under MyApp.CACHE_BOOK and end at an
		// index.html, the file the download wrote.
		assertTrue(page, page.startsWith("file:///" + MyApp.CACHE_BOOK + "/" + BOUGHT + "/") && page.endsWith("/index.html"));
		host.back();
		// Two backs: from the reader to the issue's home, then from the home to the shelf.
		host.back();
		host.waitFor(ShuJiaActivity.class, 10000);
		host.run(500);

		// Edit mode shows the delete button on downloaded cells.
		AppHost.findText(shelf.getWindow().getDecorView(), "编辑").performClick();
		host.run(200);
		View del = cell(shelf, "2015年1月刊").findViewById(R.id.iv_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		host.run(200);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog's positive button carries out the deletion.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitUntil("the deletion", 10000, () -> "未下载".equals(text(cell(shelf, "2015年1月刊"), R.id.bookstore_tv_price)));
		assertFalse(downs.downListIsDownLoaded(BOUGHT));
		// The size must drop to exactly 0.0, and no regular file may remain under the issue's
		// directory, though empty directories may.
		assertEquals(0.0, downs.downListSize(BOUGHT), 0);
		try (Stream<Path> left = Files.walk(new File(MyApp.CACHE_BOOK, BOUGHT).toPath())) {
			assertEquals(List.of(), left.filter(Files::isRegularFile).collect(Collectors.toList()));
		}

		// the server is gone, so the free issue's directory can't be had: the toast, and the spinner goes
		((View) AppHost.findText(shelf.getWindow().getDecorView(), "免费").getParent()).performClick();
		host.waitUntil("the free issue", 5000, () -> cell(shelf, "2015年春季特刊") != null);
		tap(cell(shelf, "2015年春季特刊"));
		host.waitUntil("the toast", 10000, () -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog, the spinner shown for the fetch, must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachCellShowsItsSubscriptionAndDownloadState() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A real 3-byte file plays a finished download: DONE's row points at it, while BUSY's row
		// points at a bare name for which no file is made.
		File zip = new File(app.getCacheDir(), "a.zip");
		Files.write(zip.toPath(), new byte[] { 1, 2, 3 });
		DownListDBOpera downs = new DownListDBOpera(app);
		downs.downListInsert(down("DONE", zip.getPath(), "2"));
		downs.downListInsert(down("BUSY", "busy.zip", "1"));
		List<BookInfo> books = new ArrayList<>();
		// Each pair is a book number and a price. The asserts show -1 giving 已订阅, while 1 and 0
		// give 未订阅. The badge is hidden for DONE, the free downloaded book.
		for (String[] b : new String[][] { { "NONE", "-1" }, { "SHOP", "1" }, { "DONE", "0" }, { "BUSY", "-1" } }) {
			BookInfo info = new BookInfo();
			info.setBookno(b[0]);
			info.setBookname(b[0]);
			info.setBookprice(b[1]);
			info.setDownValue(40);
			books.add(info);
		}
		// Handler bound to the main looper, initial value 0 and null listener, as the screen would
		// pass them.
		ShuJiaAdapterAllen adapter = new ShuJiaAdapterAllen(app, books, 0, new Handler(Looper.getMainLooper()), null);
		// badge, its visibility, download state, visibility of the progress and of the delete button, progress
		assertEquals("已订阅 0 未下载 4 4", state(adapter, 0));
		assertEquals("未订阅 0  4 4", state(adapter, 1));
		assertEquals("未订阅 4 已下载 4 4", state(adapter, 2));
		assertEquals("已订阅 0 下载中 4 4 40%", state(adapter, 3));
		// In edit mode the downloaded cell's delete button turns visible (4 to 0) and the busy
		// cell's progress view shows, while the not-downloaded cell stays the same.
		adapter.setEdit();
		assertEquals("已订阅 0 未下载 4 4", state(adapter, 0));
		assertEquals("未订阅 4 已下载 4 0", state(adapter, 2));
		assertEquals("已订阅 0 下载中 0 4 40%", state(adapter, 3));
	}

	/**
	 * Builds one download-table row: book number, cached file path and download status, "2" for
	 * DONE and "1" for BUSY here.
	 */
	private static DireInInfo down(String bookno, String file, String status) {
		DireInInfo d = new DireInInfo();
		d.setBno(bookno);
		d.setCacheDownUrl(file);
		d.setDownStatus(status);
		return d;
	}

	private static String state(ShuJiaAdapterAllen adapter, int position) {
		// With no convertView and no parent, each call inflates a fresh cell.
		View cell = adapter.getView(position, null, null);
		TextView badge = cell.findViewById(R.id.bookstore_tv_state);
		return (badge.getText() + " " + badge.getVisibility() + " " + text(cell, R.id.bookstore_tv_price) + " "
				+ cell.findViewById(R.id.download_view).getVisibility() + " " + cell.findViewById(R.id.iv_del).getVisibility() + " "
				+ text(cell, R.id.tv_progress)).trim();
	}
}
