package com.vk.android;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the API URL in the background and hands the body to VK.result; a failure is logged and
 * nothing is handed on.
 */
public class VKRequest extends AsyncTask<String, Void, String> {

	private static final String TAG = "VKRequest";

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// the exception's message may hold the URL with the token, so only its type is logged
			Log.e(TAG, "request failed: " + e.getClass().getName());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null)
			VK.result(result);
	}
}
