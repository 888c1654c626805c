/*
 * Checks the favourites list (ScActivity), its reader and its sync with a per-test ReaderServer,
 * with MyApp.user set to uid 101 and a DBOpera on the same application to seed and inspect the
 * local table. The tests treat state "0" as an add the server has not yet taken and "2" as an
 * offline deletion, and sync must clear both once the server answers. rows, header and colors read
 * the laid-out rows as "issue header|title" strings and their header colours, shown joins the HTML
 * loaded into the reader's pages, and serverIds lists the server's favourites as "book_no/wid".
 * The last test runs SyncBookThread directly and records the Handler messages it sends.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.epub.runbao.des.Des;
import com.lorribex.database.DBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.mr.data.User;
import com.lorribex.reader.thread.SyncBookThread;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	private ReaderServer server;
	/**
	 * Opened on the same application as the activities, so rows it inserts are the ones the
	 * screens and the sync read.
	 */
	private DBOpera db;

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
		MyApp.user = new User();
		MyApp.user.uid = "101";
		MyApp.user.username = "reader";
		db = new DBOpera(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A favourite as the reader makes it from an issue's article (MainActivity1), state unset: "0". */
	private FavoriteBean article(String bookno, String issue, String id, String title) {
		// setUserName receives the uid "101", which is the key getFavoriteList("101", …) and
		// getFavoritSize("101") query by.
		FavoriteBean f = new FavoriteBean();
		f.setUserName("101");
		f.setFno(bookno);
		f.setFid(id);
		f.setContent(issue);
		// fdir repeats the book number, and fzip is the article id plus ".zip", e.g. "1102.zip".
		f.setFdir(bookno);
		f.setFzip(id + ".zip");
		f.setTitle(title);
		f.setInfo(title);
		f.setFcolor("#2e86c1");
		f.setAppid("40");
		f.setDevid(MyApp.DEVID);
		f.setDevtype("1");
		return f;
	}

	private static List<String> rows(ScActivity sc) {
		List<String> out = new ArrayList<>();
		ListView list = (ListView) sc.findViewById(R.id.sc_list);
		// Only the child views, i.e. the rows currently laid out, are read, not every adapter
		// item.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A header is visible only on an issue's first row, e.g. "2014年11月刊|秋天的城市" followed by
			// a bare "老街新生" for that issue's second article.
			TextView split = (TextView) row.findViewById(R.id.tv_time_split);
			out.add((split.getVisibility() == View.VISIBLE ? split.getText() + "|" : "")
					+ ((TextView) row.findViewById(R.id.main_tv_title)).getText());
		}
		return out;
	}

	private static int[] colors(ScActivity sc) {
		return sc.getResources().getIntArray(R.array.item_colors);
	}

	private static int header(ScActivity sc, int row) {
		View split = ((ListView) sc.findViewById(R.id.sc_list)).getChildAt(row).findViewById(R.id.tv_time_split);
		// The header's background is cast to ColorDrawable to read its colour for comparison with
		// item_colors.
		return ((ColorDrawable) split.getBackground()).getColor();
	}

	private static String shown(ViewGroup pager) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager child is the SDK WebView; getView gives the android WebView whose shadow
			// keeps the last loadDataWithBaseURL, and a page never loaded adds "".
			ShadowWebView.LoadDataWithBaseURL d = shadowOf((android.webkit.WebView) ((WebView) pager.getChildAt(i)).getView())
					.getLastLoadDataWithBaseURL();
			b.append(d == null ? "" : d.data);
		}
		return b.toString();
	}

	/** A finger held on the row for a second, then lifted. */
	private static void longPress(ListView list, int row) {
		View v = list.getChildAt(row);
		// The centre of the row in the list's own coordinates, where both touch events are
		// dispatched.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper for a second lets the long-press timeout fire between ACTION_DOWN
		// and ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The colour of the row's thumbnail, 0 while it has none. */
	private static int thumbnail(View row) {
		// Reads pixel (1,1) of the row's bitmap, which the test compares against the same pixel of
		// the image decoded from the server.
		Drawable d = ((ImageView) row.findViewById(R.id.main_item_iv)).getDrawable();
		Bitmap b = d == null ? null : ((BitmapDrawable) d).getBitmap();
		return b == null ? 0 : b.getPixel(1, 1);
	}

	/** Each shown row has its own favourite's thumbnail, or (while loading) none. */
	private static void assertOwnThumbnails(ListView list, boolean loaded) throws Exception {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i is adapter position getFirstVisiblePosition() + i, which pairs each laid-out
			// row with its own bean.
			FavoriteBean bean = (FavoriteBean) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			int shown = thumbnail(list.getChildAt(i));
			// While loading, an empty thumbnail is accepted, but any thumbnail shown must match
			// its own row; once loaded, every row must match.
			if (loaded || shown != 0) {
				// Fetches the bean's fthumb URL and decodes it; the title is the assertion
				// message, naming the row that mismatched.
				try (InputStream in = new URL(bean.getFthumb()).openStream()) {
					assertEquals(bean.getTitle(), BitmapFactory.decodeStream(in).getPixel(1, 1), shown);
				}
			}
		}
	}

	/** Scrolls as a fling does, the list laying out its rows again at once. */
	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		// Measuring and laying out at the list's current size rebinds the rows at once, without
		// running the looper, so thumbnail loads begun for earlier rows are still pending.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private List<String> serverIds() {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> f : server.favorites("101")) {
			// E.g. book_no GK201411 with wid 1102 gives "GK201411/1102".
			ids.add(f.get("book_no") + "/" + f.get("wid"));
		}
		return ids;
	}

	@Test
	public void favouritesSyncGroupOpenAndDelete() {
		server.addFavorite("101", "GK201411", "1101");
		// Two favourites are on the server; with the local state-"0" row inserted below, three are
		// expected after sync.
		server.addFavorite("101", "GK2015T1", "1501");
		// added on the device while the server gave no answer: kept with state "0"
		db.favoriteInsert(article("GK201411", "2014年11月刊", "1102", "老街新生"));

		AppHost host = new AppHost();
		host.launch();
		MainActivity1 home = host.waitFor(MainActivity1.class, 20000);
		// The home's 收藏 count reads 1 at first, and 2 at the end after one of three is deleted.
		host.waitUntil("the home's count", 5000, () -> AppHost.findText(home.getWindow().getDecorView(), "收藏(1)") != null);
		home.findViewById(R.id.btn_booktag).performClick();
		ScActivity sc = host.waitFor(ScActivity.class, 5000);

		// Issues are grouped with 2015年春季特刊 first; the two 2014年11月刊 articles share one header.
		List<String> grouped = List.of("2015年春季特刊|春日出游", "2014年11月刊|秋天的城市", "老街新生");
		host.waitUntil("three favourites grouped by issue", 10000, () -> rows(sc).equals(grouped));
		// The locally added 1102 reaches the server, after which no local row is left in state
		// "0".
		host.waitUntil("the server holding all three", 5000, () -> serverIds().size() == 3);
		assertTrue(serverIds().contains("GK201411/1102"));
		assertEquals(0, db.getFavoriteList("101", "0").size());

		// one colour per issue
		assertEquals(colors(sc)[0], header(sc, 0));
		assertEquals(colors(sc)[1], header(sc, 1));

		// open the first row: the reader on that favourite, the list as its pages
		ListView list = (ListView) sc.findViewById(R.id.sc_list);
		// Opening row 0 starts SCReadingActivity on that favourite, titled with its issue name
		// between "· " and " ·".
		shadowOf(list).performItemClick(0);
		SCReadingActivity reader = host.waitFor(SCReadingActivity.class, 5000);
		assertEquals("· 2015年春季特刊 ·", ((TextView) reader.findViewById(R.id.top_tv_title)).getText().toString());
		ViewGroup pager = (ViewGroup) reader.findViewById(R.id.viewpager_reading);
		host.waitUntil("the article in the reader", 10000, () -> shown(pager).contains("<h2>春日出游</h2>"));

		// delete the first favourite in the bookmark popup
		reader.findViewById(R.id.read_menu_bookmark).performClick();
		// Runs the looper for 200 ms so the bookmark popup is shown before the latest popup window
		// is read.
		host.run(200);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView marks = (ListView) pop.getContentView().findViewById(R.id.booklist);
		// The popup lists all three favourites.
		host.waitUntil("the popup's list", 3000, () -> marks.getChildCount() == 3);
		longPress(marks, 0);
		// The long press must leave the reader open and ask for confirmation instead.
		assertFalse(reader.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming removes the row from the popup at once.
		host.waitUntil("the popup's list", 3000, () -> marks.getChildCount() == 2);

		pop.dismiss();
		host.back();
		host.waitFor(ScActivity.class, 5000);
		host.waitUntil("the list without it", 5000,
				() -> rows(sc).equals(List.of("2014年11月刊|秋天的城市", "老街新生")));
		// The deletion also reaches the server, leaving both GK201411 favourites there.
		host.waitUntil("the server without it", 5000, () -> serverIds().size() == 2);
		host.back();
		host.waitUntil("the home's count", 5000, () -> AppHost.findText(home.getWindow().getDecorView(), "收藏(2)") != null);
		assertTrue(serverIds().containsAll(List.of("GK201411/1101", "GK201411/1102")));
		// No local row is left in state "2", so the deletion did not stay pending.
		assertEquals(0, db.getFavoriteList("101", "2").size());
	}

	@Test
	public void offlineChangesKeepTheirStateUntilTheServerTakesThem() {
		// Article 1201 is inserted and then marked "2", as if deleted offline; 1299 and 1202 are
		// plain adds in state "0".
		db.favoriteInsert(article("GK201412", "2014年12月刊", "1201", "年终回望"));
		db.favoriteUpdateFstate("2", null, "101", "1201", "GK201412");
		db.favoriteInsert(article("GK201412", "2014年12月刊", "1299", "撤下的文章"));
		db.favoriteInsert(article("GK201412", "2014年12月刊", "1202", "雪中行"));
		// getFavoritSize counts 2 of the three rows, leaving out the one in state "2".
		assertEquals(2, db.getFavoritSize("101"));

		AppHost host = new AppHost();
		// The list is built on its own, without the home, so the sync here starts from ScActivity.
		ScActivity sc = Robolectric.buildActivity(ScActivity.class).setup().get();
		// a deletion the server never had ("nodata") is dropped; the adds run in order after it
		host.waitUntil("the deletion dropped", 10000, () -> db.getFavoriteList("101", "2").isEmpty());
		host.waitUntil("the known article synced", 10000, () -> db.getFavoriteList("101", "0").size() == 1);
		// the article the server refuses stays unsynced, and listed
		assertEquals("1299", db.getFavoriteList("101", "0").get(0).getFid());
		// The refused 1299 is still listed, and without a header because it shares 2014年12月刊 with
		// 雪中行.
		host.waitUntil("the list", 5000, () -> rows(sc).equals(List.of("2014年12月刊|雪中行", "撤下的文章")));
	}

	/**
	 * Native graphics mode gives decoded bitmaps real pixels, which thumbnail and
	 * assertOwnThumbnails compare.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rowsScrolledWhileTheirThumbnailsLoadShowOnlyTheirOwn() throws Exception {
		String[] issues = { "GK201411", "GK201412", "GK201501", "GK201502", "GK2015T1" };
		for (int i = 0; i < issues.length; i++) {
			for (int j = 1; j <= 3; j++) {
				// Ids run from (11 + i) followed by "0" and j, e.g. "1101" for the first issue up
				// to "1503" for the last: 15 favourites in all.
				server.addFavorite("101", issues[i], (11 + i) + "0" + j);
			}
		}
		AppHost host = new AppHost();
		ScActivity sc = Robolectric.buildActivity(ScActivity.class).setup().get();
		ListView list = (ListView) sc.findViewById(R.id.sc_list);
		// Waits until all 15 are in the adapter and every laid-out row already shows a thumbnail.
		host.waitUntil("the first rows' thumbnails", 10000, () -> list.getCount() == 15
				&& IntStream.range(0, list.getChildCount()).allMatch(i -> thumbnail(list.getChildAt(i)) != 0));
		// a screen down, and another: the rows taken along start loading; back at the top before
		// their answers come
		int screen = list.getChildCount();
		// screen is the number of rows laid out at once, so two jumps of that size bind two fresh
		// sets of rows in turn.
		scrollTo(list, screen);
		scrollTo(list, 2 * screen);
		// The rows now in view may still be empty, but any thumbnail they show must be their own.
		assertOwnThumbnails(list, false);
		scrollTo(list, 0);
		// One second of looper time lets the pending loads finish, after which every row at the
		// top must show its own thumbnail.
		host.run(1000);
		assertOwnThumbnails(list, true);
	}

	@Test
	public void anAddTheServerRefusesIsReportedAsFailed() throws Exception {
		Map<String, String> p = new HashMap<>();
		// Key and value pairs laid flat; the loop steps by 2 and encrypts each value with
		// Des.encryptDES under one key string, while devtype is sent plain.
		String[] kv = { "uid", "101", "appid", "40", "devid", MyApp.DEVID, "book_no", "GK201412", "id", "1299" };
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], Des.encryptDES(kv[i + 1], "YOUR_DES_KEY"));
		}
		p.put("devtype", "1");
		List<Integer> got = new ArrayList<>();
		// run() is called directly rather than start(), so the request happens on the test thread;
		// the messages are posted to the main looper and delivered by idle().
		new SyncBookThread(RuntimeEnvironment.getApplication(), 18, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		}, "http://www.reader-api.example/tuwen/apisc/add", p).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The refused add produces exactly one message, with what 19.
		assertEquals(List.of(19), got);
	}
}
