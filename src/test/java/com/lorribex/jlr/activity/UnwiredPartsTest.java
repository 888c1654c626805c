/*
 * Calls worker threads and adapters directly and checks what they hand back, with a local
 * ReaderServer started before each test. Each thread is run on the test thread, and the main
 * looper is then idled so that the Handler records a copy of each message. The last message is
 * then examined: its what code, and for a good answer its obj. badServer starts a second HTTP
 * server that answers any path with HTML and points http.proxyPort at it, so the same thread then
 * reports a failure code. The adapters are fed hand-made beans, and their views are read by id.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorribex.adapter.RecommendAdapter;
import com.lorribex.adapter.ShuJiaAdapter;
import com.lorribex.database.DBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.GGInfo;
import com.lorribex.mr.data.RecommendInfo;
import com.lorribex.reader.thread.GGThread;
import com.lorribex.reader.thread.ShuJiaThread;
import com.lorribex.reader.thread.WelcomeThread;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parts that no screen starts, called as their code is written. */
@RunWith(RobolectricTestRunner.class)
public class UnwiredPartsTest {
	private ReaderServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the looper recycles the original once
			// handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the thread as the pool would and hands back the last message it sent. */
	private Message runThread(Runnable thread) {
		messages.clear();
		// The thread is run here, not started; any message it sends waits on the main looper until
		// idle delivers it.
		thread.run();
		shadowOf(Looper.getMainLooper()).idle();
		// Throws an index error if the thread sent no message at all.
		return messages.get(messages.size() - 1);
	}

	/** Points the proxy at a server that answers every path with an error page instead of JSON. */
	private HttpServer badServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			byte[] page = "<html>busy</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		bad.start();
		// From here on, requests are routed through the bad server's port.
		System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
		return bad;
	}

	@Test
	public void ggThreadReadsTheAdListAndNamesABadAnswer() throws Exception {
		// 7 is the what code given to the thread, echoed in its success message.
		Message msg = runThread(new GGThread(context, 7, handler, null));
		assertEquals(7, msg.what);
		@SuppressWarnings("unchecked")
		List<GGInfo> ads = (List<GGInfo>) msg.obj;
		assertEquals(3, ads.size());
		String first = new Gson().toJson(ads.get(0));
		// Gson turns the first ad back into JSON, so its fields can be checked without GGInfo's
		// getters.
		assertTrue(first, first.contains("\"id\":\"com.example.weather\"") && first.contains("\"name\":\"天气通\""));

		HttpServer bad = badServer();
		try {
			// 0x1000, which is 4096, is the code for an answer that is not the ad list;
			// ShuJiaThread reports the same value.
			assertEquals(0x1000, runThread(new GGThread(context, 7, handler, null)).what);
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			bad.stop(0);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shuJiaThreadGroupsTheShelfIntoTabs() throws Exception {
		String url = "http://www.reader.example/tuwen/newapi/book";
		Message msg = runThread(new ShuJiaThread(context, 9, handler, url, null));
		assertEquals(9, msg.what);
		List<AllBookTabBean> tabs = (List<AllBookTabBean>) msg.obj;
		// years newest first, the free issues last under "-1"; the same tabs are kept in the database
		for (List<AllBookTabBean> t : Arrays.asList(tabs, new DBOpera(context).getshuJiaList())) {
			assertEquals(3, t.size());
			assertEquals(Arrays.asList("2015", "2014", "-1"),
					Arrays.asList(t.get(0).getTabName(), t.get(1).getTabName(), t.get(2).getTabName()));
			// Index 1 of the 2015 tab is GK201501, and the free tab's first book is GK2015T1.
			assertEquals("GK201501", t.get(0).getAll().get(1).getBookno());
			assertEquals("GK2015T1", t.get(2).getAll().get(0).getBookno());
		}

		HttpServer bad = badServer();
		try {
			assertEquals(4096, runThread(new ShuJiaThread(context, 9, handler, url, null)).what);
		} finally {
			bad.stop(0);
		}
	}

	@Test
	public void welcomeThreadOnItsHandlerAloneCopiesTheReaderFilesAndReports() {
		// 1 is the code the thread sends when it is done; read.html under MyApp.APPROOT shows the
		// reader files were copied.
		assertEquals(1, runThread(new WelcomeThread(handler)).what);
		assertTrue(new File(MyApp.APPROOT, "androidread/read.html").exists());
	}

	private static BookInfo book(String no, String name, String price) {
		BookInfo b = new BookInfo();
		b.setBookno(no);
		b.setBookname(name);
		b.setBookprice(price);
		b.setBookimageurl("http://www.reader.example/tuwen/img/" + no + ".png");
		return b;
	}

	@Test
	public void shuJiaAdapterShowsUnsubscribedAndNotDownloaded() {
		ListView parent = new ListView(context);
		ShuJiaAdapter adapter = new ShuJiaAdapter(context,
				Arrays.asList(book("GK201501", "2015年1月刊", "1"), book("GK2015T1", "2015年春季特刊", "0")), 0);
		View paid = adapter.getView(0, null, parent);
		View free = adapter.getView(1, null, parent);
		assertEquals("2015年1月刊", text(paid, R.id.shujia_item_name));
		assertEquals("未订阅", text(paid, R.id.shujia_item_mode));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.shujia_item_buy).getVisibility());
		assertEquals("未下载", text(free, R.id.shujia_item_mode));
		// The free issue hides its buy button with INVISIBLE, which keeps its space, and shows the
		// download button.
		assertEquals(View.INVISIBLE, free.findViewById(R.id.shujia_item_buy).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.shujia_item_download).getVisibility());
	}

	@Test
	public void recommendAdapterShowsNameAboutAndBadge() {
		// Gson's lenient parsing accepts the single quotes and unquoted names; the two entries
		// differ in app_flag, "0" against "2".
		RecommendInfo[] apps = new Gson().fromJson("[{ima_url:'http://www.reader.example/tuwen/img/a.png',"
				+ "app_name:'天气通',app_about:'准确的天气预报',app_flag:'0'},"
				+ "{ima_url:'',app_name:'单词卡',app_about:'每天十个单词',app_flag:'2'}]", RecommendInfo[].class);
		RecommendAdapter adapter = new RecommendAdapter(context, Arrays.asList(apps));
		ListView parent = new ListView(context);
		View plain = adapter.getView(0, null, parent);
		View fresh = adapter.getView(1, null, parent);
		assertEquals("天气通", text(plain, R.id.item_name));
		assertEquals("准确的天气预报", text(plain, R.id.item_about));
		// app_flag "0" leaves the badge GONE, while "2" shows it.
		assertEquals(View.GONE, plain.findViewById(R.id.comment_top).getVisibility());
		assertEquals("单词卡", text(fresh, R.id.item_name));
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.comment_top).getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
