/*
 * Drives the account screens end to end under Robolectric against a local ReaderServer. AppHost
 * launches the app and follows every started activity. The tests click through login, QQ binding,
 * logout, registration and a Weibo login, checking screen texts, toasts, dialogs, MyApp statics
 * and the user stored on the server. Each test gets a server started before it and stopped after.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.allen.view.PointDialog;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.User;

import java.util.List;
import java.util.Map;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private ReaderServer server;
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh AppHost, which clears
	 * the home's chosen-issue statics and the download lists.
	 */
	private AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
		// These statics outlive a test, so each test starts as a guest with an empty uid, no
		// username, no app model and no bound platforms.
		MyApp.user = new User();
		MyApp.user.uid = "";
		MyApp.username = null;
		MyApp.appModel = null;
		MyApp.binds.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private AccountActivity account() {
		// Twenty seconds allows for the launch path before the home appears.
		MainActivity1 home = host.waitFor(MainActivity1.class, 20000);
		click(home, R.id.btn_account);
		return host.waitFor(AccountActivity.class, 5000);
	}

	private void login(BindLoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.account_user)).setText(name);
		((EditText) login.findViewById(R.id.account_pwd)).setText(password);
		click(login, R.id.btn_login);
	}

	private void waitToast(String text) {
		// Only the latest toast's text is compared, polled until it matches or 10 s pass.
		host.waitUntil("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 注册账号 on the bind page, with the name and the password "pw": the account shows the name. */
	private AccountActivity register(BindActivity bind, String name) {
		((View) AppHost.findText(bind.getWindow().getDecorView(), "注册账号").getParent()).performClick();
		RegisterActivity register = host.waitFor(RegisterActivity.class, 5000);
		((EditText) register.findViewById(R.id.account_user)).setText(name);
		((EditText) register.findViewById(R.id.account_pwd)).setText("pw");
		click(register, R.id.btn_register);
		// Registering returns to the account screen, which must show the new name.
		AccountActivity account = host.waitFor(AccountActivity.class, 10000);
		assertEquals(name, text(account, R.id.account_user));
		return account;
	}

	@Test
	public void guestLogsInBindsLogsOutRegistersAndSignsInWithWeibo() {
		// a guest: 游客 and 登陆; binding without an account offers 绝情的跳过, which goes back
		host.launch();
		AccountActivity account = account();
		List<String> texts = AppHost.texts(account);
		// texts reads only shown, uncovered text views, so this checks what a user would see.
		assertTrue(texts.toString(), texts.contains("游客") && texts.contains("登陆"));
		click(account, R.id.btn_bind);
		BindActivity bind = host.waitFor(BindActivity.class, 5000);
		// Without an account, the bind button offers skipping; once logged in, the same button
		// reads 返回.
		assertEquals("绝情的跳过", text(bind, R.id.btn_go));
		click(bind, R.id.btn_go);
		account = account();

		// 登陆 asks the server for the guest's uid and opens the login
		click(account, R.id.btn_login);
		BindLoginActivity login = host.waitFor(BindLoginActivity.class, 5000);
		login(login, "", "reader123");
		// Each invalid attempt must raise its own toast before the next one is typed, which keeps
		// the three checks apart.
		waitToast("用户名为空");
		login(login, "reader", "");
		waitToast("密码为空");
		login(login, "reader", "wrong");
		waitToast("用户名或密码错误！");
		login(login, "reader", "reader123");
		account = host.waitFor(AccountActivity.class, 10000);
		assertEquals("reader", text(account, R.id.account_user));
		// The server assigned this user uid 101, which server.user looks up below.
		assertEquals("客服支持号：101", text(account, R.id.account_id));
		assertEquals("reader", MyApp.username);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PointDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// bind QQ, then unbind it: on the server and on the toggle
		click(account, R.id.btn_bind);
		bind = host.waitFor(BindActivity.class, 5000);
		TextView qq = (TextView) bind.findViewById(R.id.tb_qq);
		// The QQ toggle first shows the points offer. Binding turns it into 解除绑定 and stores a
		// threeLogin entry of type 4, and unbinding empties that list again.
		host.waitUntil("bind points", 10000, () -> "+50积分".equals(qq.getText().toString()));
		assertEquals("返回", text(bind, R.id.btn_go));
		qq.performClick();
		host.waitUntil("qq bound", 10000, () -> "解除绑定".equals(qq.getText().toString()));
		List<?> three = (List<?>) server.user("101").get("threeLogin");
		assertEquals("4", ((Map<?, ?>) three.get(0)).get("type"));
		qq.performClick();
		host.waitUntil("qq unbound", 10000, () -> "+50积分".equals(qq.getText().toString()));
		assertTrue(((List<?>) server.user("101").get("threeLogin")).isEmpty());

		// 返回 goes home; 注销 forgets the user and the platforms for good
		click(bind, R.id.btn_go);
		account = account();
		click(account, R.id.btn_login);
		host.waitFor(BindLoginActivity.class, 5000);
		// Running one second lets the logout finish before checking that the uid and the QQ
		// platform's stored user id are cleared.
		host.run(1000);
		assertEquals("", MyApp.user.uid);
		assertEquals("", ShareSDK.getPlatform(account, QQ.NAME).getDb().getUserId());
		host.back();
		click(host.waitFor(MainActivity1.class, 5000), R.id.btn_order);
		BuyActivity buy = host.waitFor(BuyActivity.class, 10000);
		// Waiting for the title to change from 选择期刊 ensures the issues have loaded before buying
		// one; a guest is then asked to log in.
		host.waitUntil("the issues", 10000, () -> !"选择期刊".equals(text(buy, R.id.account_user)));
		click(buy, R.id.buy_one);
		assertEquals("您还没有登陆，请先登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.back();
		account = account();
		texts = AppHost.texts(account);
		assertTrue(texts.toString(), texts.contains("游客") && texts.contains("登陆"));

		// the guest registers through login 注册 → 注册账号
		click(account, R.id.btn_login);
		login = host.waitFor(BindLoginActivity.class, 5000);
		// The server must hand the guest a uid first, because the registration is then stored
		// under that uid.
		host.waitUntil("guest uid", 10000, () -> !MyApp.user.uid.isEmpty());
		AppHost.findText(login.getWindow().getDecorView(), "注册").performClick();
		bind = host.waitFor(BindActivity.class, 5000);
		account = register(bind, "newbie");
		assertEquals("newbie", server.user(MyApp.user.uid).get("username"));
		// The bind page used for registration has finished and does not stay under the account
		// screen.
		assertTrue(bind.isFinishing());

		// 注销, then a third-party login
		click(account, R.id.btn_login);
		login = host.waitFor(BindLoginActivity.class, 5000);
		// After a Weibo login, the account shows the platform's user id, and the server keeps a
		// threeLogin entry of type 3 with that uuid.
		click(login, R.id.iv_sina);
		account = host.waitFor(AccountActivity.class, 10000);
		String uuid = ShareSDK.getPlatform(account, SinaWeibo.NAME).getDb().getUserId();
		assertEquals("已登录:" + uuid, text(account, R.id.account_user));
		assertEquals("注销", text(account, R.id.btn_login));
		Map<?, ?> sina = (Map<?, ?>) ((List<?>) server.user(MyApp.user.uid).get("threeLogin")).get(0);
		assertEquals("3", sina.get("type"));
		assertEquals(uuid, sina.get("uuid"));
	}

	@Test
	public void anAccountRegisteredOnAFreshStartLogsIn() {
		host.launch();
		click(account(), R.id.btn_bind);
		AccountActivity account = register(host.waitFor(BindActivity.class, 5000), "fresh");

		// 注销, then the name and password log in
		click(account, R.id.btn_login);
		login(host.waitFor(BindLoginActivity.class, 5000), "fresh", "pw");
		account = host.waitFor(AccountActivity.class, 10000);
		assertEquals("fresh", text(account, R.id.account_user));
		assertEquals("fresh", MyApp.username);
	}
}
