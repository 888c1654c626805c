/*
 * Stores and reads single values in one preferences file. The typed accessor is chosen from the
 * value's class on put and from the default's class on get, so a key must be read with a default
 * of the type it was written with.
 */
package com.pei.util;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences 存取，文件名为 FILE_NAME，取值的类型由默认值决定 */
public class SpUtil {
	/**
	 * Public and not final: changing it points every later put and get at another file.
	 */
	public static String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other value, including null, is saved as its String.valueOf text; null becomes
			// "null".
			editor.putString(key, String.valueOf(value));
		}
		// commit writes synchronously before put returns.
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default reaches getString. A non-String default of a type not listed above fails
		// the String cast with ClassCastException.
		return sp.getString(key, (String) defaultObject);
	}
}
