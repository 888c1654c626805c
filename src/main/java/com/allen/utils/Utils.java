/*
 * Searches nested JSONObjects depth first for a key, checking the current level before it descends
 * into child objects in key iteration order. Arrays are not searched.
 */
package com.allen.utils;

import java.util.Iterator;

import org.json.JSONObject;

public class Utils
{
	/**
	 * 取key的值：先在本层找，再到下层的对象中找，没有则返回null
	 */
	public static String getValue(String key, JSONObject obj)
	{
		if (obj.has(key))
		{
			// optString turns a number or boolean value into its text form.
			return obj.optString(key);
		}
		Iterator<String> keys = obj.keys();
		while (keys.hasNext())
		{
			JSONObject child = obj.optJSONObject(keys.next());
			if (child != null)
			{
				String value = getValue(key, child);
				if (value != null)
				{
					return value;
				}
			}
		}
		return null;
	}
}
