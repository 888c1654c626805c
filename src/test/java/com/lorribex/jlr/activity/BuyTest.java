/*
 * Drives the subscription screen end to end under Robolectric, against a ReaderServer started
 * fresh for each test in which uid 101 already owns issue GK201412. loginFromBuy takes a guest
 * from the home's 订阅 through the login prompt and back. buyFromShelf reaches 订阅 through the 书城
 * shelf, and choose selects an issue in the drop-down popup. The first test checks that an unpaid
 * purchase and a repeat purchase are refused by toast, and that the records list the one owned
 * issue, which opens on the home. The second checks the points refusals and that a paid purchase
 * leads to the shelf.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.BookInfo;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	private ReaderServer server;
	/**
	 * One host per test instance; the helpers and tests share it and read the current screen
	 * through host.top().
	 */
	private AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
		// This seeded purchase is what makes the repeat purchase refused and the purchase record
		// hold exactly one row in the first test.
		server.addPurchase("101", "GK201412");
		// The statics are cleared so that each test starts with no shelf string, no app model and
		// zero points.
		MyApp.shujiaStr = null;
		MyApp.appModel = null;
		MyApp.points = 0;
	}

	@After
	public void tearDown() {
		// PayTask's paid flag is reset, because the second test sets it and it would otherwise
		// carry into the next test.
		PayTask.setPaidForTest(false);
		server.stop();
	}

	/** From the home's 订阅 as a guest: asked to log in, logs in as reader (uid 101), back to 订阅. */
	private void loginFromBuy() {
		host.launch();
		MainActivity1 home = host.waitFor(MainActivity1.class, 20000);
		home.findViewById(R.id.btn_order).performClick();
		BuyActivity buy = host.waitFor(BuyActivity.class, 10000);
		// account_user shows the placeholder "选择期刊" until an issue is filled in, and tapping
		// buy_one before then would act with no issue chosen.
		host.waitUntil("the issues", 10000, () -> !"选择期刊".equals(text(buy, R.id.account_user)));
		buy.findViewById(R.id.buy_one).performClick();
		// As a guest, buy_one raises a prompt, and its positive button leads to BindLoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BindLoginActivity login = host.waitFor(BindLoginActivity.class, 10000);
		((EditText) login.findViewById(R.id.account_user)).setText("reader");
		((EditText) login.findViewById(R.id.account_pwd)).setText("reader123");
		login.findViewById(R.id.btn_login).performClick();
		// A successful login lands on AccountActivity, so one back returns to the BuyActivity
		// beneath it.
		host.waitFor(AccountActivity.class, 10000);
		assertEquals("reader", MyApp.username);
		host.back();
		host.waitFor(BuyActivity.class, 5000);
	}

	/** From the home's 书城, taps an unsubscribed issue, which opens 订阅 on it. */
	private BuyActivity buyFromShelf(String name) {
		AppHost.findText(host.waitFor(MainActivity1.class, 5000).getWindow().getDecorView(), "书城").performClick();
		ShuJiaActivity shelf = host.waitFor(ShuJiaActivity.class, 10000);
		host.waitUntil("the shelf", 20000, () -> AppHost.findText(shelf.getWindow().getDecorView(), name) != null);
		// The issue name's text view sits inside its grid cell, so its parent is the cell and the
		// cell's parent is the GridView, which needs the cell's position for performItemClick.
		View cell = (View) AppHost.findText(shelf.getWindow().getDecorView(), name).getParent();
		GridView grid = (GridView) cell.getParent();
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		// Two conditions must both hold: an on-top BuyActivity, and one whose issue has replaced
		// the placeholder.
		host.waitUntil("the shelf's 订阅", 10000, () -> host.top() instanceof BuyActivity
				&& !"选择期刊".equals(text(host.top(), R.id.account_user)));
		return (BuyActivity) host.top();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the issue in the drop-down; returns how many issues it lists. */
	private int choose(BuyActivity buy, String bookno) {
		// Opening the spinner shows a PopupWindow, and the latest one recorded by the
		// application's shadow holds the issue list.
		buy.findViewById(R.id.sipnner_buy).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.qikan_buy_list);
		int pos = 0;
		// Walks the positions from 0 until an item's book number matches, so the bookno passed in
		// must be one the list holds.
		while (!((BookInfo) list.getAdapter().getItem(pos)).getBookno().equals(bookno)) {
			pos++;
		}
		// The row view comes from the adapter's getView, and pos doubles as position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return list.getAdapter().getCount();
	}

	private void waitToast(String text) {
		// Only the latest toast is compared, so the wait ends once the expected text is the newest
		// toast shown.
		host.waitUntil(text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void subscribeUnpaidRefusedAndRecords() {
		loginFromBuy();
		// Goes back from 订阅 to the home, which buyFromShelf expects to find as MainActivity1.
		host.back();
		BuyActivity buy = buyFromShelf("2015年1月刊");
		assertEquals("2015年1月刊", text(buy, R.id.account_user));
		// The customer-service line in bketel fills in separately from the issue name, hence its
		// own wait.
		host.waitUntil("customer service", 10000, () -> "客服电话：000-00000003".equals(text(buy, R.id.bketel)));

		buy.findViewById(R.id.buy_one).performClick();
		// With PayTask's paid flag unset, the payment does not complete and no subscription is
		// made.
		waitToast("支付未完成，未能订阅");

		// The drop-down lists 4 issues; picking GK201412 selects the one uid 101 already owns.
		assertEquals(4, choose(buy, "GK201412"));
		assertEquals("2014年12月刊", text(buy, R.id.account_user));
		buy.findViewById(R.id.buy_one).performClick();
		waitToast("已经订阅,不能重复订阅您已订阅[2014年12月刊]");

		buy.findViewById(R.id.buy_jilu).performClick();
		BuyRecordActivity records = host.waitFor(BuyRecordActivity.class, 10000);
		AdapterView<?> grid = (AdapterView<?>) records.findViewById(R.id.buy_record_list);
		host.waitUntil("the records", 10000, () -> grid.getAdapter().getCount() > 0);
		// Exactly one record, the seeded purchase; neither refused attempt added one.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(AppHost.texts(records).contains("2014年12月刊"));
		// Tapping the record returns to MainActivity1, showing that issue.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		MainActivity1 home = host.waitFor(MainActivity1.class, 10000);
		assertTrue(AppHost.texts(home).contains("2014年12月刊"));
	}

	@Test
	public void pointsShowTheSdkAnswerAndPaidOpensTheShelf() {
		// 300 points are given to uid 101 before login, so the refusals below come from the issue
		// chosen rather than from a zero balance.
		server.addPoints("101", 300);
		loginFromBuy();
		BuyActivity buy = host.waitFor(BuyActivity.class, 5000);
		// the list is newest first: the newest issue is not sold for points, an older one is
		choose(buy, "GK201502");
		// The newest issue is refused by toast at once, with no confirmation dialog.
		buy.findViewById(R.id.buy_point).performClick();
		waitToast("抱歉:积分暂不支持兑换最新的1期杂志!");
		choose(buy, "GK201411");
		assertEquals("2014年11月刊", text(buy, R.id.account_user));
		buy.findViewById(R.id.buy_point).performClick();
		// For an older issue a confirmation dialog appears; confirming still ends in the 积分订阅未成功
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("积分订阅未成功，请稍后再试");

		PayTask.setPaidForTest(true);
		buy.findViewById(R.id.buy_one).performClick();
		// An earlier dialog may remain the latest one, so the wait checks that the latest dialog
		// is both showing and carries a message starting with 支付成功.
		host.waitUntil("支付成功", 10000, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("支付成功"));
		AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
		paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog opens the shelf.
		host.waitFor(ShuJiaActivity.class, 10000);
	}
}
