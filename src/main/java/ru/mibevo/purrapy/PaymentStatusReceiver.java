/*
 * Handles billing status broadcasts: a billing_status of 2 reports the product as purchased to the
 * application's activity, and every broadcast triggers an availability recheck.
 */
package ru.mibevo.purrapy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PaymentStatusReceiver extends BroadcastReceiver {
	
	public static String TAG = "PaymentStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    	
        PurrapyApplication app = (PurrapyApplication)context.getApplicationContext();
        
        Bundle extras = intent.getExtras();

        // A missing billing_status extra reads as 0 and skips the purchase call.
        int billingStatus = extras.getInt("billing_status");
        String product_name = extras.getString("product_name");
        
        if (billingStatus == 2) app.activity.onPurchase(product_name);
        
        app.activity.checkForAvailable();
        
    }
}
