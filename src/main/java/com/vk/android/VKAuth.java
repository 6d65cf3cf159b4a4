package com.vk.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VKAuth {

    public static String user_id;
    public static String token;

    /**
     * Generate URL for oAuth
     * @param   app_id  application id
     * @param   scope   permissions bit mask, to check on permissions and access of object
     * @return  url to open in webview
     */
    public static String generateOauthUrl(int app_id, String scope) {
        String return_string =  "https://oauth.vk.com/authorize?client_id="
                        + app_id;
        // Scope is left out entirely when null or empty.
        if (scope != null && !scope.isEmpty()) return_string += "&scope=" + scope;
        return_string += "&redirect_uri=https://oauth.vk.com/blank.html&display=touch&response_type=token";
        return return_string;
    }

    /**
     * Parse redirect url to obtain access_token and user_id parameters
     * @param   url return by oauth server
     * @return  user id and token
     */
    public static String[] parseRedirectUrl(String url) {
        // Also stores both values in the static fields, overwriting any earlier login.
        token = extractPattern(url, VKConstants.TOKEN_PATTERN);
        user_id = extractPattern(url, VKConstants.USER_ID_PATTERN);
        // Order is user id first, token second; VKLoginActivity reads them by index.
        return new String[] {user_id, token};
    }

    /**
     * Returns capture group 1 of the first match, or null when nothing matches; the pattern must
     * have a group.
     */
    public static String extractPattern(String string, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(string);
        if (!m.find())
            return null;
        return m.toMatchResult().group(1);
    }

}
