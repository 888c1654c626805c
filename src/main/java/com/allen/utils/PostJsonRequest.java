/*
 * Volley sends the map from getParams as the form-encoded POST body. It then calls
 * parseNetworkResponse off the main thread to turn the body into a JSONObject, and deliverResponse
 * on the main thread to pass it to the listener. A bad charset or bad JSON becomes a ParseError,
 * which Volley routes to the error listener instead.
 */
package com.allen.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST表单参数，返回JSONObject的Volley请求
 */
public class PostJsonRequest extends Request<JSONObject>
{
	private Map<String, String> params;
	private Response.Listener<JSONObject> listener;

	public PostJsonRequest(String url, Map<String, String> params,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener)
	{
		super(Method.POST, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams()
	{
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// The charset comes from the Content-Type header and falls back to UTF-8 when the
			// header names none.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Parsed cache headers let Volley's cache follow the server's expiry rules for this
			// response.
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		}
		catch (JSONException e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response)
	{
		listener.onResponse(response);
	}
}
