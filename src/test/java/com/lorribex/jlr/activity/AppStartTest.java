/*
 * Starts the app from its launcher against a local ReaderServer. It checks that the home menu
 * stays hidden until a simulated right swipe reveals all its entries. It then opens and closes the
 * About screen three times and waits until the Volley NetworkDispatcher thread count falls back to
 * its earlier value.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.NetworkDispatcher;

import java.util.List;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private ReaderServer server;

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launcherReachesTheHomeAndItsMenu() {
		AppHost host = new AppHost();
		host.launch();
		MainActivity1 home = host.waitFor(MainActivity1.class, 20000);
		// the menu lies under the content until the user swipes right
		assertTrue(AppHost.texts(home).contains("书城"));
		assertFalse(AppHost.texts(home).contains("关于"));
		View root = home.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Down at x 10, moves to 100 and 200, up at 200, all at y 300 and 20 ms apart: a 190 px
		// rightward drag with no vertical change.
		float[] xs = { 10, 100, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 300, 0));
		}
		// Running 300 ms lets the swipe's layout change settle before the texts are read.
		host.run(300);
		List<String> texts = AppHost.texts(home);
		for (String entry : new String[] { "关于", "账户", "收藏", "积分", "帮助", "反馈", "订阅", "应用推荐" }) {
			assertTrue(entry + " in " + texts, texts.contains(entry));
		}

		// screens opened and closed leave no request threads behind
		long before = requestThreads();
		for (int i = 0; i < 3; i++) {
			home.findViewById(R.id.btn_about).performClick();
			host.waitFor(AboutActivity.class, 5000);
			host.back();
			host.waitFor(MainActivity1.class, 5000);
		}
		// Dispatcher threads may end only after their screen closes, so the count is polled for up
		// to 5 s instead of being checked once.
		host.waitUntil("the request threads of closed screens gone", 5000, () -> requestThreads() <= before);
	}

	private static long requestThreads() {
		// Every live thread is scanned, and only Volley's NetworkDispatcher threads are counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}
}
