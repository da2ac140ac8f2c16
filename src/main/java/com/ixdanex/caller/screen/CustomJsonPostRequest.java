/*
 * Volley runs parseNetworkResponse on its network thread, turning the body into a JSONObject plus
 * cache data. It then calls deliverResponse on the main thread, which passes the object to the
 * listener. getParams hands Volley the form fields as given, and Volley sends them as the body
 * only for POST or PUT.
 */
package com.ixdanex.caller.screen;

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
 * Posts the params as a form and hands the JSON answer to the listener; a body that is not JSON
 * reaches the error listener as a ParseError.
 */
public class CustomJsonPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	public CustomJsonPostRequest(int method, String url,
			Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// parseCacheHeaders builds the cache entry from headers such as Cache-Control, so
			// Volley's cache can keep this result.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
