/*
 * Returns the system ANDROID_ID. When that is null or empty, it falls back to a dashless random
 * UUID stored under phone_id in the phone preferences file, so later calls return the same value.
 */
package com.pei.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/** 设备编号：系统的 ANDROID_ID，没有时生成一个并保存，之后不变 */
public class PhoneUtil {

	public static String getPhoneId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
		id = sp.getString("phone_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is saved before it is returned.
			sp.edit().putString("phone_id", id).commit();
		}
		return id;
	}
}
