package com.lorribex.jlr.activity;

import android.app.Activity;

import java.io.File;

import localserver.ReaderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the host launches the app against the local server replacement,
 * follows it to the home, prints the home's texts and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ReaderServer server = ReaderServer.start();
		try {
			AppHost host = new AppHost();
			host.launch();
			Activity home = host.waitFor(MainActivity1.class, 20000);
			host.run(1500);
			System.out.println("Home (" + home.getClass().getSimpleName() + ") shows:");
			for (String text : AppHost.texts(home)) {
				System.out.println("  " + text);
			}
			File png = new File("target/home.png");
			AppHost.savePng(home.getWindow().getDecorView(), png);
			System.out.println("Saved " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
