/*
 * Sends billing requests to Google Play's binder as bundles and turns each answer into a
 * ResponseCode for ResponseHandler. A request runs at once when the service is connected;
 * otherwise send binds once and queues it, and onServiceConnected runs the queue in order.
 * setContext must come before the first send that binds. unbind drops the queue and resets the
 * state, so a later send binds anew.
 */
package ru.mibevo.purrapy.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

import ru.mibevo.purrapy.billing.Consts.PurchaseState;
import ru.mibevo.purrapy.billing.Consts.ResponseCode;

/**
 * Client of Google Play's billing service. Requests wait until the service is connected, then
 * their answers go through ResponseHandler to the observer.
 */
public class BillingService implements ServiceConnection {

	private static final String TAG = "BillingService";

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True once bindService has accepted the intent, which can be before the binder arrives.
	 */
	private boolean mBound;
	/**
	 * True only between onServiceConnected and a disconnect. When bound but not connected,
	 * requests wait in mPending.
	 */
	private boolean mConnected;
	/**
	 * First in, first out, and drained only by onServiceConnected. unbind clears it, so queued
	 * requests then never run.
	 */
	private final LinkedList<BillingRequest> mPending = new LinkedList<BillingRequest>();

	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		Bundle makeRequest() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			return request;
		}

		/** Without a service or on its failure the answer is RESULT_SERVICE_UNAVAILABLE. */
		void run() {
			// A null response, whether from no binder or a RemoteException, becomes a bundle coded
			// RESULT_SERVICE_UNAVAILABLE, so each request still gets exactly one answer.
			Bundle response = null;
			if (mService != null) {
				try {
					response = mService.sendBillingRequest(makeRequest());
				} catch (RemoteException e) {
					Log.w(TAG, "billing service failed", e);
				}
			}
			if (response == null) {
				response = new Bundle();
				response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
						ResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal());
			}
			// A bundle without the code key reads as RESULT_ERROR. For example, code 2 maps to
			// RESULT_SERVICE_UNAVAILABLE, and code 9 is out of range, so valueOf returns
			// RESULT_ERROR.
			ResponseCode code = ResponseCode.valueOf(response.getInt(
					Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
			Log.d(TAG, mMethod + ": " + code);
			// This runs on the thread that called run, either the sender's or the one delivering
			// onServiceConnected. ResponseHandler then posts to the observer's handler.
			responseReceived(code, response);
		}

		abstract void responseReceived(ResponseCode code, Bundle response);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseReceived(ResponseCode code, Bundle response) {
			// Every code other than RESULT_OK, including an unavailable service, reports billing
			// as unsupported.
			ResponseHandler.billingSupported(code == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		Bundle makeRequest() {
			Bundle request = super.makeRequest();
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			return request;
		}

		@Override
		void responseReceived(ResponseCode code, Bundle response) {
			// The code is reported before the items here, while RestoreTransactions does the
			// opposite. Both post to the same handler, so the observer sees them in these orders.
			ResponseHandler.responseCodeReceived(this, code);
			purchased(response, mDeveloperPayload);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseReceived(ResponseCode code, Bundle response) {
			purchased(response, null);
			ResponseHandler.responseCodeReceived(this, code);
		}
	}

	/** Reports PURCHASED for each item the answer names. */
	private static void purchased(Bundle response, String developerPayload) {
		// Purchase times may be missing or shorter than the items. For example, items [a, b] with
		// times [t] report a at t and b at 0.
		String[] items = response.getStringArray(Consts.BILLING_RESPONSE_PURCHASED_ITEMS);
		long[] times = response.getLongArray(Consts.BILLING_RESPONSE_PURCHASE_TIMES);
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			ResponseHandler.purchaseStateChanged(PurchaseState.PURCHASED, items[i],
					times != null && i < times.length ? times[i] : 0, developerPayload);
		}
	}

	/**
	 * Needed before the first send that has to bind, because send calls bindService on this
	 * context.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return send(new CheckBillingSupported());
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return send(new RequestPurchase(productId, developerPayload));
	}

	public boolean restoreTransactions() {
		return send(new RestoreTransactions());
	}

	/** False when the billing service cannot be bound. */
	private boolean send(BillingRequest request) {
		// When connected, the request is answered synchronously on the caller's thread before true
		// is returned.
		if (mConnected) {
			request.run();
			return true;
		}
		// Binding is attempted only once. Further sends while waiting for the connection skip this
		// and just queue.
		if (!mBound) {
			try {
				// If a SecurityException is thrown, mBound stays false, so the request is dropped
				// and false is returned.
				mBound = mContext.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
						.setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				Log.e(TAG, "billing service not allowed", e);
			}
			if (!mBound) {
				Log.i(TAG, "billing service not found");
				return false;
			}
		}
		// Here true means queued, not answered.
		mPending.add(request);
		return true;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be set before the queue is drained, since each queued run reads
		// mService.
		mService = IMarketBillingService.Stub.asInterface(service);
		mConnected = true;
		BillingRequest request;
		while ((request = mPending.poll()) != null) {
			request.run();
		}
	}

	/**
	 * mBound stays true, so later sends queue rather than rebind until the service reconnects.
	 */
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
		mConnected = false;
	}

	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
		}
		// Pending requests are cleared so that a later connection cannot run requests made before
		// unbind.
		mBound = false;
		mPending.clear();
		onServiceDisconnected(null);
	}
}
