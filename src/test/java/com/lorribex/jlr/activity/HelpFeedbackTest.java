/*
 * Walks the home's 帮助, 反馈 and 关于 screens against a ReaderServer seeded with one reply for uid 101.
 * The home's fktv badge shows the count of unseen replies, and the test checks that it goes from
 * "1" to GONE after the feedback screen has been visited. shows searches the top activity's view
 * tree for a text. The 关于 part runs twice, checking that the contact lines appear on both visits
 * and that the copy button puts the device id on the clipboard.
 */
package com.lorribex.jlr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorribex.global.MyApp;
import com.pei.util.PhoneUtil;

import localserver.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {
	private ReaderServer server;
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		server = ReaderServer.start();
		// Sets the uid on the existing MyApp.user, which must already be non-null when setUp runs.
		MyApp.user.uid = "101"; // signed in as the seeded user "reader"
	}

	@After
	public void tearDown() {
		// The uid is cleared so later tests start signed out.
		MyApp.user.uid = "";
		server.stop();
	}

	private boolean shows(String text) {
		return AppHost.findText(host.top().getWindow().getDecorView(), text) != null;
	}

	@Test
	public void helpFeedbackAndAbout() {
		server.addReply("101", "您好，问题已处理");
		host.launch();
		MainActivity1 home = host.waitFor(MainActivity1.class, 20000);
		TextView badge = (TextView) home.findViewById(R.id.fktv);
		host.waitUntil("one unseen reply", 10000, () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		// 帮助: topics numbered from 1; the second opens with its answer
		home.findViewById(R.id.btn_comment).performClick();
		HelpActivity help = host.waitFor(HelpActivity.class, 5000);
		ListView topics = (ListView) help.findViewById(R.id.help_list);
		// The adapter is null until the topics arrive, hence the null check before getCount.
		host.waitUntil("three topics", 10000, () -> topics.getAdapter() != null && topics.getAdapter().getCount() == 3);
		host.waitUntil("topic list shown", 5000, () -> shows("1、如何下载杂志？") && shows("3、如何收藏文章？"));
		// Position 1 is the second topic; HelpInfoActivity receives its id as the string "2", one
		// more than the position.
		topics.performItemClick(topics.getAdapter().getView(1, null, topics), 1, 1);
		HelpInfoActivity info = host.waitFor(HelpInfoActivity.class, 5000);
		assertEquals("2", info.getIntent().getStringExtra("id"));
		assertTrue(shows("2、如何订阅杂志？"));
		host.waitUntil("the answer", 10000, () -> shows("在订阅页面选择期刊和期数，确认后通过支付宝或积分完成订阅。"));
		// Two backs: from the answer to the topic list, then to the home.
		host.back();
		host.back();

		// 反馈: the reply is listed, an empty message is refused, a real one is listed with the acknowledgement
		host.waitFor(MainActivity1.class, 5000).findViewById(R.id.btn_feedback).performClick();
		FanKuiActivity fankui = host.waitFor(FanKuiActivity.class, 5000);
		host.waitUntil("the reply", 10000, () -> shows("您好，问题已处理"));
		fankui.findViewById(R.id.submit).performClick();
		// The empty message is refused by a toast checked at once, with no wait.
		assertEquals("请输入您的留言！", ShadowToast.getTextOfLatestToast());
		((EditText) fankui.findViewById(R.id.fankui_content)).setText("希望增加夜间模式");
		fankui.findViewById(R.id.submit).performClick();
		host.waitUntil("the message and the acknowledgement", 10000,
				() -> shows("希望增加夜间模式") && shows("感谢您的反馈，我们收到留言会尽快给你回复"));
		host.back();
		// The badge hides once the reply has been read on the feedback screen.
		host.waitUntil("the count cleared once read", 10000, () -> badge.getVisibility() == View.GONE);

		// 关于: the server's contact lines, kept for the day; the button copies the device number
		for (int visit = 0; visit < 2; visit++) {
			host.waitFor(MainActivity1.class, 5000).findViewById(R.id.btn_about).performClick();
			AboutActivity about = host.waitFor(AboutActivity.class, 5000);
			host.waitUntil("contact lines, visit " + visit, 10000, () -> shows("客服电话： 000-00000003") && shows("联系邮箱： service@reader.example"));
			about.findViewById(R.id.copy).performClick();
			// Copying shows its toast at once and sets the clipboard's primary clip.
			assertEquals("设备编号已复制", ShadowToast.getTextOfLatestToast());
			ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
			assertNotNull(clip.getPrimaryClip());
			// The clipped text must equal PhoneUtil.getPhoneId for the same activity.
			assertEquals(PhoneUtil.getPhoneId(about), clip.getPrimaryClip().getItemAt(0).getText().toString());
			host.back();
		}
	}
}
