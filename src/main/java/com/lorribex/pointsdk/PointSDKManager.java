/*
 * Client for the points service. Each public method passes its arguments as alternating name and
 * value strings to post. On a pool thread, post DES-encrypts every value, posts to the service
 * with the call name appended, and parses the reply either as a JSONObject or with Gson into the
 * requested model. The result or exception is delivered to the UIHandler on the main thread. One
 * instance is shared per process and holds only the application context.
 */
package com.lorribex.pointsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epub.runbao.des.Des;
import com.google.gson.Gson;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.pointsdk.model.BindModel;
import com.pei.util.HttpConnent;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分服务的客户端：每个调用 POST 到 URL + 调用名，参数值 DES 加密，回答为 JSON。
 */
public class PointSDKManager {
	private static final String URL = "http://www.reader-app.example/pointsdk/";
	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
	private static PointSDKManager manager;
	private Context context;
	/**
	 * Handler on the main looper, used to move each result from the pool thread back to the UI
	 * thread.
	 */
	private Handler main = new Handler(Looper.getMainLooper());

	private PointSDKManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context creates the instance; contexts passed in later calls are
	 * ignored.
	 */
	public static synchronized PointSDKManager getPointSDKManager(Context context) {
		if (manager == null) {
			manager = new PointSDKManager(context);
		}
		return manager;
	}

	/** 每日打开：领取当天积分并取回用户积分信息 */
	public void getdayInfo(String appid, String apptype, String uid, String devtype,
			UIHandler<AppOpenModel> handler) {
		post("dayinfo", handler, AppOpenModel.class, "appid", appid, "apptype", apptype, "uid", uid,
				"devtype", devtype, "devid", PhoneUtil.getPhoneId(context));
	}

	/** 各平台绑定可得的积分，键为 sinaweibo、bindqq、binddouban、bindqweibo、bindaccount */
	public void initBindCent(UIHandler<JSONObject> handler) {
		post("bindcent", handler, JSONObject.class, "devid", PhoneUtil.getPhoneId(context));
	}

	/** 绑定平台 type 后领取积分 */
	public void getBindCent(String uid, String mid, String type, UIHandler<BindModel> handler) {
		post("bindpoint", handler, BindModel.class, "uid", uid, "mid", mid, "type", type);
	}

	/** 用积分订阅一期杂志，回答 stats、upoint、log */
	public void pointBuy(String uid, String mid, String year, String month, String bookname,
			String bookno, String devid, String username, UIHandler<JSONObject> handler) {
		post("pointbuy", handler, JSONObject.class, "uid", uid, "mid", mid, "year", year, "month",
				month, "bookname", bookname, "bookno", bookno, "devid", devid, "username", username);
	}

	private <T> void post(final String call, final UIHandler<T> handler, final Class<T> type,
			final String... keyValues) {
		ThreadPoolUtil.executor(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Steps by two over name and value pairs. An odd count of strings would index
					// past the end, and that exception is reported through onError.
					for (int i = 0; i < keyValues.length; i += 2) {
						// A null value is sent as an encrypted empty string.
						params.put(keyValues[i], Des.encryptDES(
								keyValues[i + 1] == null ? "" : keyValues[i + 1], DES_KEY));
					}
					String body = HttpConnent.post(URL + call, params, null);
					// JSONObject is handled separately because Gson does not build org.json
					// objects; any other type is mapped from the reply by field name.
					result = type == JSONObject.class ? new JSONObject(body) : new Gson().fromJson(body, type);
					// Gson returns null for an empty body, so that case becomes an error instead
					// of a null success.
					if (result == null) {
						throw new JSONException("no answer: " + call);
					}
				} catch (Exception e) {
					// Every failure, whether from encryption, the network or parsing, becomes the
					// result and is reported instead of being thrown on the pool thread.
					result = e;
				}
				final Object answer = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (answer instanceof Exception) {
							handler.onError((Exception) answer);
						} else {
							// type.cast cannot fail here, because the result was built as an
							// instance of type.
							handler.onSuccess(type.cast(answer));
						}
					}
				});
			}
		});
	}
}
