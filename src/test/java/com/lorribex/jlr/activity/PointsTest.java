/*
 * Covers the points centre, the 赚积分 page and the app wall (GridItemActivity), together with its
 * downloads through UpdateService, the download manager and the install report. Robolectric
 * records started services without running them, so runStartedServices builds UpdateService for
 * each recorded intent and runs its start command. download taps a wall cell, checks the dialog's
 * message, confirms and then runs the services. row, button and status find DownManagerActivity's
 * rows by app name, and the single test follows three downloads through pause, delete, resume and
 * install to the points the server credits.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorribex.global.MyApp;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.mr.data.User;
import com.lorribex.services.UpdateService;

import java.io.File;
import java.util.List;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	private ReaderServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
		app = RuntimeEnvironment.getApplication();
		MyApp.user = new User();
		MyApp.user.uid = "101";
		MyApp.user.username = "reader";
		MyApp.appModel = null;
		MyApp.points = 0;
		// The download task list is static and is indexed by start order below, so it must begin
		// empty.
		MyApp.allDownTasks.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The host's part for services: each service the app started runs its start command. */
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Each recorded intent gets a new service instance, created and then started with
			// flags 0 and startId 1.
			Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		}
	}

	private static View shown(android.app.Activity a, String text) {
		return AppHost.findText(a.getWindow().getDecorView(), text);
	}

	/** The download manager's row that shows the app's name. */
	private static View row(DownManagerActivity m, String name) {
		ListView lv = (ListView) m.findViewById(R.id.listview);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// contentEquals compares the name with the row's CharSequence text, without converting
			// it to a String.
			if (name.contentEquals(((TextView) lv.getChildAt(i).findViewById(R.id.tv)).getText())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static TextView button(DownManagerActivity m, String name) {
		return (TextView) row(m, name).findViewById(R.id.btn);
	}

	private static String status(DownManagerActivity m, String name) {
		View r = row(m, name);
		// null when no row has the name; at the 记账本 wait, String.valueOf turns that into "null",
		// so the wait goes on instead of throwing.
		return r == null ? null : ((TextView) r.findViewById(R.id.tv2)).getText().toString();
	}

	private void download(AppHost host, GridView grid, int position, String message) {
		// Uses the cell's child view, so the position must be one of the cells laid out.
		grid.performItemClick(grid.getChildAt(position), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 100 ms of looper time lets the confirmed download record its service start before the
		// services are run.
		host.run(100);
		runStartedServices();
	}

	@Test
	public void appWallDownloadsInstallAndEarnPoints() throws Exception {
		// a new start with the login saved: the home fetches the day, which the install report needs
		MyPreference saved = new MyPreference(app);
		// The login is saved to preferences and onCreate is rerun with an empty User, so the app
		// starts as if relaunched with a saved login.
		saved.write("uid", "101");
		saved.write("username", "reader");
		MyApp.user = new User();
		app.onCreate();
		AppHost host = new AppHost();
		host.launch();
		MainActivity1 home = host.waitFor(MainActivity1.class, 20000);
		// appModel holds the day's data, which the install report later needs.
		host.waitUntil("the day's points", 5000, () -> MyApp.appModel != null);

		// 积分: the points centre with today's sign-in points and the ways to earn
		home.findViewById(R.id.btn_cent).performClick();
		MyCentActivity cent = host.waitFor(MyCentActivity.class, 5000);
		// The points centre shows 10, today's sign-in points.
		host.waitUntil("the user's points", 5000, () -> shown(cent, "我的积分：10") != null);
		assertTrue(AppHost.texts(cent).containsAll(List.of("积分中心", "每日登陆送积分", "下载推荐应用送积分")));
		host.back();

		// 订阅 → 赚积分: the ways to earn
		host.waitFor(MainActivity1.class, 5000).findViewById(R.id.btn_order).performClick();
		BuyActivity buy = host.waitFor(BuyActivity.class, 5000);
		buy.findViewById(R.id.buy_earn).performClick();
		PointActivity earn = host.waitFor(PointActivity.class, 5000);
		assertTrue(AppHost.texts(earn).containsAll(List.of("赚积分", "注册账号送积分", "绑定第三方账号送积分")));
		host.back();
		host.back();

		// 应用推荐: the promoted app and all three, each with its points
		host.waitFor(MainActivity1.class, 5000).findViewById(R.id.btn_weibo).performClick();
		GridItemActivity wall = host.waitFor(GridItemActivity.class, 5000);
		GridView grid = (GridView) wall.findViewById(R.id.list);
		// Four cells: one per app, three of them named in the assertion below.
		host.waitUntil("the app wall", 10000, () -> grid.getChildCount() == 4);
		assertTrue(AppHost.texts(wall).containsAll(List.of("积分:10", "天气通", "准确的天气预报", "下载获得30积分",
				"记账本", "送20积分", "单词卡", "送25积分")));
		// Cell 3's tv is INVISIBLE, and tapping that cell must raise no new dialog, checked by
		// comparing the latest dialog before and after.
		assertEquals(View.INVISIBLE, grid.getChildAt(3).findViewById(R.id.tv).getVisibility());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

		// The order 0, 2, 1 puts 天气通, 单词卡, 记账本 into allDownTasks, so index 2 is 记账本.
		download(host, grid, 0, "下载天气通,将获取30积分");
		download(host, grid, 2, "下载单词卡,将获取25积分");
		download(host, grid, 1, "下载记账本,将获取20积分");

		// the notification opens the download manager
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// One notification per download; the first one's content intent opens the download
		// manager.
		assertEquals(3, notes.size());
		notes.get(0).contentIntent.send();
		DownManagerActivity manager = host.waitFor(DownManagerActivity.class, 5000);
		RadioGroup tabs = (RadioGroup) manager.findViewById(R.id.rg);

		// pause one while it downloads; the others finish
		host.waitUntil("记账本 downloading", 5000, () -> String.valueOf(status(manager, "记账本")).endsWith("%"));
		button(manager, "记账本").performClick();
		host.waitUntil("记账本 paused", 2000, () -> "已暂停".equals(status(manager, "记账本")));
		assertEquals("继续", button(manager, "记账本").getText().toString());
		// 正在下载(1) means the other two have finished and only the paused 记账本 is left.
		host.waitUntil("two downloaded", 20000, () -> shown(manager, "正在下载(1)") != null);
		int paused = MyApp.allDownTasks.get(2).getProgress();
		host.run(1000);
		// Progress unchanged after a further second of looper time shows the pause held.
		assertEquals(paused, MyApp.allDownTasks.get(2).getProgress());

		// 下载完成: both with 安装; delete one in the edit mode
		tabs.getChildAt(1).performClick();
		// Tab 1 is 下载完成; the looper runs briefly so its rows are laid out before reading.
		host.run(100);
		assertNotNull(shown(manager, "下载完成(2)"));
		assertEquals("已下载(100%)", status(manager, "单词卡"));
		assertEquals("安装", button(manager, "天气通").getText().toString());
		// title_right switches to edit mode, where each row's button reads 删除; the second tap
		// below leaves it.
		manager.findViewById(R.id.title_right).performClick();
		host.run(100);
		assertEquals("删除", button(manager, "单词卡").getText().toString());
		button(manager, "单词卡").performClick();
		host.run(100);
		assertNull(row(manager, "单词卡"));
		assertNotNull(shown(manager, "下载完成(1)"));
		File dir = new File(MyApp.getCachePath(app), "apk");
		// Deleting a finished download also removes its apk from the cache's apk folder.
		assertFalse(new File(dir, "单词卡.apk").exists());
		manager.findViewById(R.id.title_right).performClick();

		// resume: it finishes too
		tabs.getChildAt(0).performClick();
		host.run(100);
		button(manager, "记账本").performClick();
		host.waitUntil("记账本 downloaded", 20000, () -> shown(manager, "正在下载(0)") != null);
		tabs.getChildAt(1).performClick();
		host.run(100);
		assertNotNull(shown(manager, "下载完成(2)"));
		// The resumed file must exceed 32 × 1024 = 32768 bytes.
		assertTrue(new File(dir, "记账本.apk").length() > 32 * 1024);

		// 安装 hands the apk to the installer
		button(manager, "天气通").performClick();
		// Tapping 安装 starts an activity whose intent carries the apk's file URI and the
		// package-archive MIME type.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File(dir, "天气通.apk")), installer.getData());

		// the system installs it and says so: the install is reported, the points become the server's total
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.weather";
		shadowOf(app.getPackageManager()).installPackage(installed);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
		shadowOf(Looper.getMainLooper()).idle();
		// 40 is the earlier 10 plus 天气通's 30, and the server's total for uid 101 agrees.
		host.waitUntil("the points of the install", 5000, () -> MyApp.points == 40);
		assertEquals(40, server.points("101"));
		host.run(1000); // the second receiver's report (the wall's own) earns nothing and changes nothing
		assertEquals(40, MyApp.points);

		host.back();
		host.waitFor(GridItemActivity.class, 5000);
		host.run(200);
		assertNotNull(shown(wall, "积分:40"));
		// Both the promoted button and cell 0 read 已赚取, while 记账本, never installed, still offers
		// 送20积分.
		assertEquals("已赚取", ((TextView) wall.findViewById(R.id.tui_btn)).getText().toString());
		assertEquals("已赚取", ((TextView) grid.getChildAt(0).findViewById(R.id.btn)).getText().toString());
		assertEquals("送20积分", ((TextView) grid.getChildAt(1).findViewById(R.id.btn)).getText().toString());

		// a wall opened anew: the installed promoted app's 已赚取 takes no tap
		host.back();
		host.waitFor(MainActivity1.class, 5000).findViewById(R.id.btn_weibo).performClick();
		TextView tui = (TextView) host.waitFor(GridItemActivity.class, 5000).findViewById(R.id.tui_btn);
		host.waitUntil("已赚取", 10000, () -> "已赚取".equals(tui.getText().toString()));
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		long t = SystemClock.uptimeMillis();
		// A real down-and-up touch 50 ms apart; no new dialog may follow, because 已赚取 takes no
		// tap.
		tui.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tui.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		host.run(200);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}
}
