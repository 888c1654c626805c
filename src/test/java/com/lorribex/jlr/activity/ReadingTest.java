/*
 * Drives the reader screens end to end under Robolectric against a local ReaderServer started
 * before each test and stopped after it. Each test goes from the home to the shelf's free tab,
 * downloads the free issue and opens it (openFromShelf), then opens one of its articles in
 * SCReadingActivity (openArticle). The helpers then reach into the reader. page takes a WebView
 * from its private pageViews list by reflection, and html reads the last content loaded into it.
 * pull and bookmarks add or remove a favourite, and favorites reads favourites back from the local
 * database. The tests check pages, the picture bridge, font sizes and favourite states, both
 * locally and on the server.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorribex.database.DBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FavoriteBean;
import com.pei.util.MD5Encoder;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	/**
	 * Book number of the free issue; its article caches live in a directory of this name under
	 * MyApp.CACHE_BOOK.
	 */
	private static final String BOOKNO = "GK2015T1";
	private ReaderServer server;
	/**
	 * One host is shared by the helpers and the tests; it launches the app, waits for screens and
	 * conditions, and goes back.
	 */
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test; readsADownloadedIssue stops it and nulls the field itself,
		// which is why tearDown checks for null.
		server = ReaderServer.start();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** From the home's 书城: a tap on the free issue downloads it, a second tap opens it on the home. */
	private MainActivity1 openFromShelf() {
		host.launch();
		AppHost.findText(host.waitFor(MainActivity1.class, 20000).getWindow().getDecorView(), "书城").performClick();
		ShuJiaActivity shelf = host.waitFor(ShuJiaActivity.class, 10000);
		View root = shelf.getWindow().getDecorView();
		// The tab labels appear only once the shelf's listing has arrived, so the test waits for
		// the free tab and then clicks the label's parent view rather than the label.
		host.waitUntil("the shelf", 20000, () -> AppHost.findText(root, "免费") != null);
		((View) AppHost.findText(root, "免费").getParent()).performClick();
		host.waitUntil("the free issue", 5000, () -> AppHost.findText(root, "2015年春季特刊") != null);
		View cell = (View) AppHost.findText(root, "2015年春季特刊").getParent();
		GridView grid = (GridView) cell.getParent();
		// The cell is clicked through its GridView so the grid's item-click listener runs with the
		// cell's real position; the id passed is 0.
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		// The cell's price label turns to 已下载 once the download finishes, and only then is the
		// second click on the same cell expected to open the issue.
		host.waitUntil("the issue downloaded", 20000,
				() -> "已下载".equals(((TextView) cell.findViewById(R.id.bookstore_tv_price)).getText().toString()));
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		return host.waitFor(MainActivity1.class, 5000);
	}

	private SCReadingActivity openArticle(MainActivity1 home, String title) {
		// Article rows show their titles indented by four spaces, so the wait matches that exact
		// text, while clickFirstItemContainingText matches the bare title.
		host.waitUntil("the articles", 10000, () -> AppHost.texts(home).contains("    " + title));
		shadowOf((ListView) home.findViewById(R.id.actions_list)).clickFirstItemContainingText(title);
		return host.waitFor(SCReadingActivity.class, 5000);
	}

	private static File articleDir(String id) {
		// Each article's files sit in a directory named by the MD5 of the user id joined with the
		// article id, so each user gets their own copy; uid 101 and article 1503 hash the string
		// "1011503".
		return new File(MyApp.CACHE_BOOK, BOOKNO + "/" + MD5Encoder.EncoderByMd5(MyApp.user.uid + id));
	}

	@SuppressWarnings("unchecked")
	private static WebView page(SCReadingActivity reader, int i) {
		try {
			// pageViews is private to the reader, so it is read by reflection; in
			// readsADownloadedIssue, index 1 holds the opened article and index 2 the next one.
			Field f = SCReadingActivity.class.getDeclaredField("pageViews");
			f.setAccessible(true);
			return ((List<WebView>) f.get(reader)).get(i);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become unchecked, so the lambdas passed to waitUntil need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	private static String html(WebView page) {
		// The SDK WebView hands out the platform WebView from getView, and that view's shadow
		// records the last loadDataWithBaseURL call.
		android.webkit.WebView w = (android.webkit.WebView) page.getView();
		// The result is empty until something has loaded, so the waits keep polling; after that,
		// base URL and data are joined so a search finds either the file path or the article text.
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().baseUrl
				+ shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	private static void click(Activity a, String text) {
		AppHost.findText(a.getWindow().getDecorView(), text).performClick();
	}

	/** Pulls the page down from its top and lets go. */
	private static void pull(WebView page) {
		// Both events share one down time: the finger goes down 10 px from the top and comes up
		// 390 px lower 100 ms later, a downward drag the tests expect to toggle the favourite.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static View bookmarks(SCReadingActivity reader) {
		// The bookmark menu item opens a PopupWindow; the latest one the application shadow knows
		// of is taken as that popup, and it must already be showing.
		reader.findViewById(R.id.read_menu_bookmark).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static boolean listed(View pop, String title) {
		ListView list = (ListView) pop.findViewById(R.id.booklist);
		// populateItems makes the shadow build the adapter's rows, so the title search can see
		// them.
		shadowOf(list).populateItems();
		return shadowOf(list).findIndexOfItemContainingText(title) >= 0;
	}

	/** No dialog of the given screen is left showing. */
	private static void assertNoDialogOf(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Each shown dialog's context is cast to ContextWrapper and its base context compared
			// with the screen, so a dismissed dialog or another screen's dialog passes.
			assertFalse(d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == a);
		}
	}

	private List<FavoriteBean> favorites(String uid, String fstate) {
		// fstate is a favourite's sync state: in these tests "1" means synced, "0" not yet synced,
		// and "2" deleted but waiting for sync.
		return new DBOpera(RuntimeEnvironment.getApplication()).getFavoriteList(uid, fstate);
	}

	@Test
	public void readsADownloadedIssue() throws Exception {
		// A signed-in user id: favourites are stored and synced under it, and article directories
		// are hashed with it.
		MyApp.user.uid = "101";
		MainActivity1 issue = openFromShelf();
		// Emptying the article's directory forces the reader to fetch it again from the server.
		for (File f : articleDir("1503").listFiles()) {
			f.delete();
		}
		SCReadingActivity reader = openArticle(issue, "阅读的力量");
		// The tapped article opens on ViewPager page 1, with its neighbours on either side.
		assertEquals(1, ((ViewPager) reader.findViewById(R.id.viewpager_reading)).getCurrentItem());
		host.waitUntil("the second article shown", 5000, () -> html(page(reader, 1)).contains("阅读的力量"));
		// Page 2's files were deleted, so its text appears only after a fetch; the index.html
		// check shows that the fetch wrote the article back into the same hashed directory.
		host.waitUntil("the missing article fetched", 10000, () -> html(page(reader, 2)).contains("春茶"));
		assertTrue(new File(articleDir("1503"), "index.html").exists());

		// a picture tapped on the page: its script calls the bridge, which opens the pictures at that one
		Object bridge = shadowOf((android.webkit.WebView) page(reader, 1).getView()).getJavascriptInterface("jscontrolgkimg");
		// The bridge is looked up under the name the page's script uses, and its method is called
		// by reflection, as the script would call it.
		Method tapped = bridge.getClass().getMethod("jsFunctiongkimg", String.class);
		// from target 17 on, a phone hands the page only annotated methods
		assertTrue(reader.getApplicationInfo().targetSdkVersion < 17 || tapped.isAnnotationPresent(JavascriptInterface.class));
		tapped.setAccessible(true);
		// The argument is the tapped picture, a bar, then the comma-separated list of all
		// pictures; 1502.png is second in that list, so the picture pager must start at index 1.
		tapped.invoke(bridge, "1502.png|1501.png,1502.png");
		ImageActivity pictures = host.waitFor(ImageActivity.class, 5000);
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.image_pager)).getCurrentItem());
		host.back();
		host.waitFor(SCReadingActivity.class, 5000);

		// 设置: A− down past the smallest size, A+ up past the largest
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(reader, "设置");
		// Three taps on A- give 16, then 14, then 14 again with the minimum toast, so 14 is the
		// smallest size.
		int[] down = { 16, 14, 14 };
		for (int size : down) {
			click(reader, "A-");
			assertEquals(size, page(reader, 1).getSettings().getDefaultFontSize());
		}
		assertEquals("已经是最小字体", ShadowToast.getTextOfLatestToast());
		// A+ then steps from 14 to 16, 18 and 20, jumps to 24, reaches 26, and a sixth tap stays
		// at 26 with the maximum toast.
		int[] up = { 16, 18, 20, 24, 26, 26 };
		for (int size : up) {
			click(reader, "A+");
			assertEquals(size, page(reader, 1).getSettings().getDefaultFontSize());
		}
		assertEquals("已经是最大字体", ShadowToast.getTextOfLatestToast());

		// pulled down: a favourite, synced once the server took it
		pull(page(reader, 1));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		host.waitUntil("the favourite synced", 5000, () -> favorites("101", "1").size() == 1);
		assertEquals(server.favorites("101").get(0).get("id"), favorites("101", "1").get(0).getLbid());
		View pop = bookmarks(reader);
		assertTrue(listed(pop, "阅读的力量"));
		// While the article is a favourite, the popup's toggle offers to remove it.
		assertEquals("取消收藏", ((Button) pop.findViewById(R.id.btn_bookmark)).getText().toString());
		host.back();
		MainActivity1 home = host.waitFor(MainActivity1.class, 3000);
		// The home's favourites label shows the count of one once it has caught up.
		host.waitUntil("the favourites count", 5000, () -> AppHost.findText(home.getWindow().getDecorView(), "收藏(1)") != null);
		// Section headings appear unindented, and their articles are indented by four spaces
		// beneath them.
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("特别策划", "    春日出游", "    阅读的力量", "生活", "    春茶")));

		// pulled down again: removed here and on the server
		shadowOf((ListView) home.findViewById(R.id.actions_list)).clickFirstItemContainingText("阅读的力量");
		SCReadingActivity again = host.waitFor(SCReadingActivity.class, 5000);
		pull(page(again, 1));
		// The second pull removes the favourite; with the server running, no row in state "1"
		// remains and the server's list is empty as well.
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		host.waitUntil("the favourite removed", 5000, () -> favorites("101", "1").isEmpty());
		assertTrue(server.favorites("101").isEmpty());

		// an article neither on disk nor to be had: the toast, and the spinner goes
		for (File f : articleDir("1503").listFiles()) {
			f.delete();
		}
		// Nulled after stopping so that tearDown does not stop it a second time.
		server.stop();
		server = null;
		host.back();
		// With its files gone and the server down, the article cannot be loaded from anywhere.
		SCReadingActivity failed = openArticle(host.waitFor(MainActivity1.class, 3000), "春茶");
		host.waitUntil("the toast", 10000, () -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be dismissed after the failure, not left showing over the
		// reader.
		assertNoDialogOf(failed);
	}

	@Test
	public void aGuestsFavouriteWaitsForSync() throws Exception {
		// An empty uid is a guest, whom the local server refuses, so favourites stay unsynced.
		MyApp.user.uid = "";
		SCReadingActivity reader = openArticle(openFromShelf(), "春日出游");
		host.waitUntil("the page fetched", 10000, () -> html(page(reader, 0)).contains("春日出游"));
		View pop = bookmarks(reader);
		Button toggle = (Button) pop.findViewById(R.id.btn_bookmark);
		assertEquals("添加收藏", toggle.getText().toString());

		// the server refuses a guest: kept here as not synced ("0")
		toggle.performClick();
		assertEquals("取消收藏", toggle.getText().toString());
		assertTrue(listed(pop, "春日出游"));
		// An empty lbid marks the favourite the server did not take, kept locally in state "0".
		host.waitUntil("the server's answer", 5000, () -> "".equals(favorites("", "0").get(0).getLbid()));
		// The reader's top bookmark marker is visible after the add.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.top_tv_bookmark).getVisibility());

		// nor can it delete: kept as deleted, waiting for sync ("2"), and no longer listed
		toggle.performClick();
		assertEquals("添加收藏", toggle.getText().toString());
		host.waitUntil("the deletion pending", 5000, () -> favorites("", "2").size() == 1);
		assertTrue(favorites("", "0").isEmpty());
		// A fresh popup no longer lists the article, though its row stays in the database in state
		// "2".
		assertFalse(listed(bookmarks(reader), "春日出游"));

		// 设置's note on a new font size shows for a second; the reader closed before then takes it along
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(reader, "设置");
		click(reader, "A+");
		host.back();
		host.waitFor(MainActivity1.class, 3000);
		// Checked as soon as the home is back, so the font-size note must have gone with the
		// reader.
		assertNoDialogOf(reader);
	}
}
