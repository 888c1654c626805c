/*
 * Gives every screen that extends it shared setup and network helpers. onCreate builds the
 * progress, custom and loading dialogs, the preference and database helpers, the screen size, the
 * image-loader defaults and the cache folders, and it creates one shared Volley queue if none
 * exists yet. request() posts parameters to a URL and passes the JSON reply to a UIHandler
 * according to its "status" field. handleMessage turns two message codes into toasts. An "ExitApp"
 * receiver is registered in onResume and removed in onDestroy, which also dismisses all three
 * dialogs.
 */
package com.lorribex.jlr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.utils.MyLogUtil;
import com.allen.utils.PostJsonRequest;
import com.allen.utils.UIHandler;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorribex.database.DBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.MyPreference;
import com.lidroid.xutils.BitmapUtils;
import com.lin.util.BitmapHelp;
import com.lin.util.getPV;
import com.pei.util.SDCardUtil;
import com.pei.util.ToastUtil;
import com.pei.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends Activity implements Handler.Callback {
	private ProgressDialog dialog = null; // 进度条
	protected ToastUtil tu; // 提示动画自定义类
	private Dialog loading = null;
	protected MyPreference mf; // 持久化存储
	protected DBOpera db;
	protected int screenWidth;
	protected int screenHeight;
	private CustomDialog custom = null;
	/**
	 * Carries only the delayed run callback, so onDestroy can cancel it without touching other
	 * handlers.
	 */
	private Handler dialogHandler = new Handler();
	Context context;
	/**
	 * Posted by showCustomDialog and removed in onDestroy; when it fires, it dismisses the custom
	 * dialog.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {

			hideCustomDialog();
		}
	};

	private BitmapUtils bitmapUtils;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_POINTER_UP) {
			if (ev.getPointerCount() == 2) {
				if (ev.getX() - lastX > 50) {
					float offX = Math.abs(ev.getX() - lastX);
					float offY = Math.abs(ev.getY() - lastY);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	float lastX = 0;
	float lastY = 0;

	/**
	 * Any "ExitApp" broadcast finishes this screen, so one broadcast closes every screen that
	 * registered the receiver.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}
	};

	/**
	 * Passing this activity as the callback sends every message on this handler to handleMessage
	 * below.
	 */
	protected Handler baseHandler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Subclasses that call super.onCreate first find every helper field already set.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPV.getpvfun();
		// Registration happens on each resume; the matching unregisterReceiver call is in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
		MobclickAgent.onResume(this);
	}

	// 友盟统计
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		unregisterReceiver(broadcastReceiver);
		// Cancelling run first stops a pending auto-dismiss from firing after the screen is gone.
		dialogHandler.removeCallbacks(run);
		hideCustomDialog();
		hideLoadingDialog();
		hideProgressDialog();
	}

	/**
	 * 初始化变量
	 */
	private void init() {

		context = this;
		// One queue for all screens, on the application context, so no screen leaves its own
		// dispatcher threads behind.
		if (request == null) {
			request = Volley.newRequestQueue(getApplicationContext());
		}
		dialog = new ProgressDialog(this);
		custom = new CustomDialog(this, R.style.myDialogTheme);
		tu = new ToastUtil(this); // toast提示框
		loading = tu.getMyProgressDialog2();
		mf = new MyPreference(this); // shareDB存储
		db = new DBOpera(this);
		goToGetScreenHW();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.book_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.book_bg);
		MyLogUtil.i("BaseActivity", "screenWidth=" + screenWidth
				+ ",screenHeight=" + screenHeight);
		// 如果根目录不存在，则创建
		String cachePath = MyApp.getCachePath(context.getApplicationContext())
				.getPath();
		// The folders are rebuilt only when the root is missing; all three then derive from
		// cachePath, e.g. cachePath + "/book/".
		if (!MyApp.APPROOT.exists()) {
			MyApp.APPROOT = SDCardUtil.createFolder(cachePath);
			MyApp.CACHE_PICTURE = SDCardUtil.createFolder(cachePath
					+ "/web_image_cache/");
			MyApp.CACHE_BOOK = SDCardUtil.createFolder(cachePath
					+ "/book/");
		}
	}

	/**
	 * 显示进度条对话框
	 */
	protected void showProgressDialog(String cont) {

		// dialog stays null until init runs, so a call made before onCreate does nothing.
		if (dialog != null) {

			dialog.setMessage(cont);
			dialog.show();
		}
	}

	/**
	 * 隐藏进度条对话框
	 */
	protected void hideProgressDialog() {

		if (dialog != null) {

			dialog.dismiss();
		}
	}

	/**
	 * 显示自定义对话框
	 */
	protected void showCustomDialog(String contening) {

		if (custom != null) {

			custom.setText(contening);
			custom.show();
			// Auto-dismisses the custom dialog after 1000 ms through run, or at onDestroy.
			dialogHandler.postDelayed(run, 1000);
		}
	}

	/**
	 * 显示Loading的动画
	 */
	protected void showLoadingDialog() {

		if (loading != null) {
			loading.show();
		}
	}

	protected void showLoadingDialog(String msg) {
		if (loading != null) {
			// Relies on the loading dialog's layout containing tv_loadingMsg; the text is set
			// before the dialog is shown.
			TextView tv = (TextView) loading.findViewById(R.id.tv_loadingMsg);
			tv.setText(msg);
			loading.show();
		}
	}

	/**
	 * 隐藏Loading的动画
	 */
	protected void hideLoadingDialog() {

		// The isShowing check makes repeated hides harmless, such as one from handleMessage and
		// one from the error listener.
		if (loading != null && loading.isShowing()) {

			loading.dismiss();
		}
	}

	/**
	 * 隐藏自定义的对话框
	 */
	protected void hideCustomDialog() {

		if (custom != null) {

			custom.dismiss();
		}
	}

	/**
	 * 获取屏幕的宽和高
	 */
	protected void goToGetScreenHW() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Codes 4096 and 4097 each show a fixed toast and any other code shows nothing. In every
		// case the loading dialog is hidden, and returning false lets the Handler's own handling
		// run as well.
		switch (msg.what) {
		case 4096: // JSON解析错误

			tu.showDefultToast("\u89e3\u6790\u5f02\u5e38");
			break;
		case 4097: // 网络请求超时

			tu.showDefultToast("\u8bf7\u6c42\u8d85\u65f6");
			break;
		default:
			break;
		}
		hideLoadingDialog();
		return false;
	}

	/**
	 * Static, so all screens share the queue that the first init created.
	 */
	static RequestQueue request;

	/**
	 * 通用的请求方式 url 地址url params 参数
	 * 
	 * @param url
	 * @param params
	 */
	protected void request(String url, final Map<String, String> params,
			final UIHandler handler) {

		// params must not be null, because toString is called on it here.
		MyLogUtil.out("****BaseActivity*****url**" + url + params.toString());
		request.add(new PostJsonRequest(url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jobj) {
						try {
							// optString gives "" when "status" is missing, and then neither
							// callback runs. "ok" calls onSuccess and leaves hiding the loading
							// dialog to the caller; any other non-empty value calls onFail and
							// hides it here.
							String res = jobj.optString("status");
							if (!TextUtils.isEmpty(res)) {
								if (res.equals("ok")) {
									handler.onSuccess(jobj);
								} else {
									handler.onFail();
									hideLoadingDialog();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On network or server errors the handler is not called; a short toast
						// appears through the context stored in init, and the loading dialog is
						// hidden.
						error.printStackTrace();
						Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
						hideLoadingDialog();
					}
				}));
		request.start();
	}
}
