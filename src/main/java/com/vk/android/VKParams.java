package com.vk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An API method and its parameters, kept in the order they were put.
 */
public class VKParams {

	public String method;
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public VKParams(String method) {
		this.method = method;
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * URL-encoded key=value pairs joined with '&'; a null value is sent empty.
	 */
	public String getParamsString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
