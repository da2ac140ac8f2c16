package com.ixdanex.caller.screen;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers the device's GCM id with the app's server.
 */
public final class ServerUtilities {

	/**
	 * Posts regId, name and email to the server; when it answers 200 the device is marked
	 * registered and the message is broadcast for the screen. Runs on the calling thread.
	 */
	static void register(final Context context, String name, String email,
			final String regId) {
		// LinkedHashMap keeps the body in insertion order: regId, then name, then email.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		params.put("name", name);
		params.put("email", email);
		try {
			post(CommonUtilities.SERVER_URL, params);
			// This line is reached only when post returned, which means the server answered 200.
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "From Server : Device successfully registered!");
		} catch (IOException e) {
			// A failure is only logged. The device stays unregistered on the server, and nothing
			// here retries.
			Log.e(CommonUtilities.TAG, "Failed to register on server: " + e);
		}
	}

	/**
	 * Sends the params as a form body; any status other than 200 is an IOException.
	 */
	private static void post(String endpoint, Map<String, String> params)
			throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A missing extra is sent as an empty value.
			String value = param.getValue() == null ? "" : param.getValue();
			// Keys are sent as they are and only values are URL-encoded; a space becomes +, so "A
			// B" is sent as name=A+B.
			body.append(param.getKey()).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The fixed length must be the UTF-8 byte count, not the character count, because it
			// is sent as Content-Length.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// Reading the status code waits for the server's answer.
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				// The connection is released both on success and when anything above throws.
				conn.disconnect();
			}
		}
	}
}
