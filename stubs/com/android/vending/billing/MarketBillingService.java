/*
 * Stands in for Google Play's billing service, as the binder it hands out on its bind intent
 * com.android.vending.billing.MarketBillingService.BIND. Nobody pays here: billing is supported,
 * a purchase request is cancelled by the user and a restore holds nothing, until a test calls
 * markPurchased; from then on that item is reported purchased.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MarketBillingService extends IMarketBillingService.Stub {

	private static final String TAG = "MarketBillingService";

	// Codes as the client numbers them
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	/** Bought item ids and their purchase times. */
	private final LinkedHashMap<String, Long> purchases = new LinkedHashMap<String, Long>();

	/** For tests only: the item counts as bought from now on. */
	public synchronized void markPurchased(String itemId) {
		purchases.put(itemId, System.currentTimeMillis());
	}

	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		int code = RESULT_OK;
		ArrayList<String> items = new ArrayList<String>();
		if ("REQUEST_PURCHASE".equals(method)) {
			String item = request.getString("ITEM_ID");
			if (item == null) {
				code = RESULT_DEVELOPER_ERROR;
			} else if (purchases.containsKey(item)) {
				items.add(item);
			} else {
				code = RESULT_USER_CANCELED;
			}
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			items.addAll(purchases.keySet());
		} else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
			code = RESULT_DEVELOPER_ERROR;
		}
		long[] times = new long[items.size()];
		for (int i = 0; i < times.length; i++) {
			times[i] = purchases.get(items.get(i));
		}
		Log.d(TAG, method + " -> " + code + " " + items);
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", code);
		response.putStringArray("PURCHASED_ITEMS", items.toArray(new String[items.size()]));
		response.putLongArray("PURCHASE_TIMES", times);
		return response;
	}
}
