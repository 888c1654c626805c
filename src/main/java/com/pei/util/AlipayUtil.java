/*
 * Pays an order through the Alipay SDK's PayTask on a pooled background thread and reads the
 * resultStatus value out of the returned string. A status of 9000 sends PAY_RESULT_SUCCESS to the
 * caller's handler. Any other outcome shows a toast on the UI thread instead.
 */
package com.pei.util;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.lorribex.jlr.activity.BuyActivity;

/** 把订单交给支付宝 PayTask，结果 9000（已支付）时通知 PAY_RESULT_SUCCESS，否则提示支付未完成 */
public class AlipayUtil {
	private static final String PAID = "9000";
	private Activity activity;
	private Handler handler;

	public AlipayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void pay(final String orderInfo) {
		ThreadPoolUtil.executor(new Runnable() {
			@Override
			public void run() {
				// This blocks until the payment UI returns, which is why it runs on the pool and
				// not on the caller's thread.
				String result = new PayTask(activity).pay(orderInfo, true);
				if (PAID.equals(resultStatus(result))) {
					handler.sendEmptyMessage(BuyActivity.PAY_RESULT_SUCCESS);
				} else {
					// This code runs on a pool thread, so the toast is posted to the activity's UI
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new ToastUtil(activity).showDefultToast("支付未完成，未能订阅");
						}
					});
				}
			}
		});
	}

	/** 取 resultStatus={...} 中的值 */
	private static String resultStatus(String result) {
		String key = "resultStatus={";
		// A null result, a missing key or a missing closing brace all give an empty string, which
		// never equals PAID. For example, "resultStatus={9000};memo={}" gives start 14 and yields
		// 9000.
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
