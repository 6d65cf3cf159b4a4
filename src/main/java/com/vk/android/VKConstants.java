package com.vk.android;

public final class VKConstants {
    private VKConstants() {
    }

    // SharedPrefs params
    public static final String USER_ID = "user_id";
    /**
     * SharedPreferences keys written by VKLoginActivity.
     */
    public static final String TOKEN = "token";

    // Regexep pattern for reading from redirect URL
    public static final String USER_ID_PATTERN = "user_id=(\\d*)";
    /**
     * Lazy match stops at the first '&', so a token with nothing after it yields null.
     */
    public static final String TOKEN_PATTERN = "access_token=(.*?)&";

    // Request params
    public static final String APP_ID = "app_id";
    /**
     * Intent extra keys read by VKLoginActivity.
     */
    public static final String SCOPE = "scope";

    // vk.com API endpoint
    public static final String API_URL = "https://api.vk.com/method/";

    // Login request code
    public static final int VK_REQUEST_CODE = 666;
}
