/*
 * Parses a JSON string into an instance of the given class through one Gson instance that all
 * callers share.
 */
package com.allen.utils;

import com.google.gson.Gson;

public class GsonUtils
{
	private static final Gson gson = new Gson();

	/**
	 * json串转为对象
	 */
	public static <T> T getModelfromJson(String json, Class<T> cls)
	{
		return gson.fromJson(json, cls);
	}
}
