/*
 * Keeps an access token and user id in static fields set by the constructor, builds API method
 * URLs that carry the token, and logs the response text passed to result.
 */
package com.vk.android;

import android.util.Log;

public class VK {

	public VK(String accessToken, String userId) {
		VK.token = accessToken;
        VK.uid = userId;
	}
	
    public static void call(VKParams params) {
        // Depends on the constructor having run first; otherwise concatenating the unset token
        // writes the text null.
        String request_url = VKConstants.API_URL + params.method + "?" + params.getParamsString() + "&access_token=" + token;
        VKRequest vk_request = new VKRequest();
        vk_request.execute(new String[]{request_url});
    }

    // receive request result
    public static void result(String response) {
        Log.d(TAG, response);
    }
	
	private static final String TAG = "VK";
    private static String token;
    private static String uid;

}
