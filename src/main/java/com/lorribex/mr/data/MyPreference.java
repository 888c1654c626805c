/*
 * Thin wrapper over one private SharedPreferences file. Primitives pass straight through.
 * write(key, Serializable) Java-serializes the object, Base64-encodes the bytes and stores them as
 * a string, and get(key) reverses those steps.
 */
package com.lorribex.mr.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 持久化存储(SharedPreferences)：整数、字符串、布尔值，以及序列化后的对象
 */
public class MyPreference {
	private SharedPreferences sp;

	public MyPreference(Context context) {
		sp = context.getSharedPreferences("reader_pref", Context.MODE_PRIVATE);
	}

	public int readInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public String readString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean readBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	// 读出write(key, Serializable)存的对象，没有或读不出时为null
	public Object get(String key) {
		// If the key holds an int or boolean, getString throws ClassCastException; this call sits
		// outside the try, so that exception reaches the caller.
		String value = sp.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void write(String key, int value) {
		// commit writes synchronously and blocks the caller until the file is saved; its boolean
		// result is ignored.
		sp.edit().putInt(key, value).commit();
	}

	public void write(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void write(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void write(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// Delegates to the String overload, so reading the same key with readString returns
			// the Base64 text.
			write(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
