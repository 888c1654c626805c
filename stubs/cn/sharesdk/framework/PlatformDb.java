package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the ShareSDK sign-in/share service: the account a platform holds on the device. */
public class PlatformDb {
	private SharedPreferences sp;

	PlatformDb(Context context, String platform) {
		sp = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return sp.getString("userId", "");
	}

	String getUserName() {
		return sp.getString("userName", "");
	}

	void put(String userId, String userName) {
		sp.edit().putString("userId", userId).putString("userName", userName).commit();
	}

	void removeAccount() {
		sp.edit().clear().commit();
	}
}
