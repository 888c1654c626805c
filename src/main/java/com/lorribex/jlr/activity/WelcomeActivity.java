/*
 * Splash screen that runs WelcomeThread on the pool. When the handler receives what 1, it opens
 * MainActivity1 and finishes, so Back does not return here. Any other what code leaves the splash
 * showing.
 */
package com.lorribex.jlr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorribex.reader.thread.WelcomeThread;
import com.pei.util.ThreadPoolUtil;

/**
 * 启动页：WelcomeThread 建好缓存目录、拷贝 assets 后进入首页
 */
public class WelcomeActivity extends Activity {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity1.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ThreadPoolUtil.executor(new WelcomeThread(this, handler));
	}
}
