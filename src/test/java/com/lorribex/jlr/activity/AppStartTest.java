package com.lorribex.jlr.activity;

import static org.junit.Assert.assertTrue;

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
		List<String> texts = AppHost.texts(home);
		for (String entry : new String[] { "关于", "账户", "收藏", "积分", "帮助", "反馈", "订阅", "应用推荐" }) {
			assertTrue(entry + " in " + texts, texts.contains(entry));
		}
	}
}
