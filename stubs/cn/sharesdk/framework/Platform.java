package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK sign-in/share service: a platform whose sign-in always succeeds with
 * an account made from the platform's name and the device, kept until removeAccount.
 */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_SHARE = 9;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;

	private Context context;
	private String name;
	private PlatformDb db;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
		db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** Signs in when needed and reports the user, later on the main thread as the service does. */
	public void showUser(String account) {
		if (db.getUserId().length() == 0) {
			String dev = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String id = Integer.toHexString((name + dev).hashCode());
			db.put(id, name + "_" + id);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				String user = db.getUserName();
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("nickname", user);
				res.put("name", user);
				res.put("gender", "");
				res.put("sex", "");
				res.put("figureurl_qq_2", "");
				res.put("profile_image_url", "");
				res.put("head", "");
				res.put("avatar", "");
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	public void removeAccount() {
		db.removeAccount();
	}
}
