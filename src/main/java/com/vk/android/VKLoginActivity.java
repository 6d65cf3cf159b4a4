/*
 * Shows the OAuth authorization page in a WebView, built from an app id and scope passed as intent
 * extras, and checks each page load for the redirect. On an error or cancel redirect it finishes
 * with RESULT_CANCELED. On a redirect carrying access_token, VKAuth parses the token and user id,
 * which are stored in the activity's private preferences before it finishes with RESULT_OK.
 */
package com.vk.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VKLoginActivity extends Activity {

	// VK application id
	private static final int DEFAULT_APP_ID = 0;

	private int app_id = DEFAULT_APP_ID;
	private String scope = "";
	private SharedPreferences prefs;
	
	private static final String TAG = "VKLogin";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.vk_main);
        
        Bundle extras = getIntent().getExtras();
        // Fetched before the page loads, because the redirect handler writes to prefs.
        prefs = getPreferences(MODE_PRIVATE);

        if (extras != null) {
        	app_id = extras.getInt(VKConstants.APP_ID, DEFAULT_APP_ID);
        	// Null when the scope extra is absent, in which case generateOauthUrl leaves out the
        	// scope parameter.
        	scope = extras.getString(VKConstants.SCOPE);
        }
        
        WebView vk_login_wv = (WebView) findViewById(R.id.web_view);
        vk_login_wv.getSettings().setJavaScriptEnabled(true);
        vk_login_wv.clearCache(true);
        vk_login_wv.setWebViewClient(new VKWebViewClient());
        // build URL string
        String request_url = VKAuth.generateOauthUrl(app_id, scope);
        vk_login_wv.loadUrl(request_url);
        
    }
 
    /**
     * WebView client which handles redirect from server
     */
    class VKWebViewClient extends WebViewClient {
 
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
 
                // Error and cancel are tested first, so a URL that matches both outcomes counts as
                // a failure.
                if (url.contains("error=") || url.contains("cancel=1")) { // unsuccessfull login
                	Log.d(TAG, "Failed");
	                setResult(Activity.RESULT_CANCELED);
	                finish();
                } else if (url.contains("access_token=")) {
                	Log.d(TAG, "Ok");
                	String[] parsed_data = VKAuth.parseRedirectUrl(url);
                	SharedPreferences.Editor editor = prefs.edit();
                	// parseRedirectUrl returns the user id at index 0 and the token at index 1;
                	// either may be null if its pattern finds no match.
                	editor.putString(VKConstants.TOKEN, parsed_data[1]);
                	editor.putString(VKConstants.USER_ID, parsed_data[0]);
                	editor.commit();
                	setResult(Activity.RESULT_OK);
                	finish();
                }
            }
         
        }
    
}
