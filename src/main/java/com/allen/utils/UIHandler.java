/*
 * Base callback type: subclasses must handle a successful JSON result, while onFail by default
 * only writes a debug log line.
 */
package com.allen.utils;

import org.json.JSONObject;

/**
 * BaseActivity.request的回调：status为ok时onSuccess，否则onFail
 */
public abstract class UIHandler
{
	public abstract void onSuccess(JSONObject obj);

	public void onFail()
	{
		MyLogUtil.out("request failed");
	}
}
