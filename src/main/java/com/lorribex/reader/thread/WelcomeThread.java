/*
 * Startup job: creates the app cache folders and stores them in MyApp.APPROOT, CACHE_PICTURE and
 * CACHE_BOOK. It then copies the bundled assets into the cache path, pauses, and sends empty
 * message 1. Code that reads these MyApp paths, such as ShuJiaLocThread, relies on this run having
 * finished first.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.global.MyApp;
import com.pei.util.AssetCopyer;
import com.pei.util.SDCardUtil;

public class WelcomeThread implements Runnable {

	private Handler handler;
	private Context context;

	/**
	 * Falls back to the global MyApp.instance, which must already be set when run executes.
	 */
	public WelcomeThread(Handler handler) {
		this.handler = handler;
		this.context = MyApp.instance;
	}

	public WelcomeThread(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {

		String path = MyApp.getCachePath(context.getApplicationContext()).getPath();
		MyApp.APPROOT = SDCardUtil.createFolder(path);
		String picturePath = path + "/web_image_cache/";
		MyApp.CACHE_PICTURE = SDCardUtil.createFolder(picturePath);
		String bookPath = path + "/book/";
		MyApp.CACHE_BOOK = SDCardUtil.createFolder(bookPath);

		AssetCopyer ac = new AssetCopyer(context);// 拷贝assets文件
		try {
			// Copy errors are only logged, so message 1 is still sent when the copy fails.
			ac.copyTo(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A fixed 3000 ms pause after setup, so message 1 arrives at least three seconds after
			// run starts.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		handler.sendEmptyMessage(1);
	}
}
