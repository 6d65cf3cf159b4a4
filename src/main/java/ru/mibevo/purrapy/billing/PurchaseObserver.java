/*
 * Base class for the billing listener. Subclasses implement the four callbacks, and
 * ResponseHandler delivers each one through post, so they run on the thread of the Handler given
 * to the constructor.
 */
package ru.mibevo.purrapy.billing;

import android.app.Activity;
import android.os.Handler;

import ru.mibevo.purrapy.billing.BillingService.RequestPurchase;
import ru.mibevo.purrapy.billing.BillingService.RestoreTransactions;
import ru.mibevo.purrapy.billing.Consts.PurchaseState;
import ru.mibevo.purrapy.billing.Consts.ResponseCode;

/**
 * Receives the billing answers, on its Handler's thread.
 */
public abstract class PurchaseObserver {

	private final Handler mHandler;

	/**
	 * The activity argument is not stored; only the handler is kept.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	/**
	 * ResponseHandler wraps each callback in a Runnable and queues it here, so the callback runs
	 * later on the handler's thread, not on the billing thread.
	 */
	void post(Runnable r) {
		mHandler.post(r);
	}
}
