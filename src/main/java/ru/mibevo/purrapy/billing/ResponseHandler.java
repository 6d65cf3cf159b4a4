/*
 * Static relay from BillingService to a single registered PurchaseObserver. Each method reads the
 * observer once and, if one is set, posts a Runnable that calls the matching callback on that
 * observer's handler. Answers that arrive while no observer is registered are lost, not stored.
 */
package ru.mibevo.purrapy.billing;

import ru.mibevo.purrapy.billing.BillingService.RequestPurchase;
import ru.mibevo.purrapy.billing.BillingService.RestoreTransactions;
import ru.mibevo.purrapy.billing.Consts.PurchaseState;
import ru.mibevo.purrapy.billing.Consts.ResponseCode;

/**
 * Hands the billing answers to the registered observer. Answers with no observer are dropped.
 */
public class ResponseHandler {

	/**
	 * Holds only one observer: register replaces the previous one, and register(null) stops
	 * delivery.
	 */
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	/**
	 * Synchronized like register, so a billing thread reads the latest registration made on
	 * another thread.
	 */
	private static synchronized PurchaseObserver observer() {
		return sObserver;
	}

	static void billingSupported(final boolean supported) {
		// Held in a final local so the Runnable calls the observer that was registered when the
		// answer came, even if registration changes before it runs.
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onBillingSupported(supported);
				}
			});
		}
	}

	static void purchaseStateChanged(final PurchaseState state, final String itemId,
			final long purchaseTime, final String developerPayload) {
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onPurchaseStateChange(state, itemId, purchaseTime, developerPayload);
				}
			});
		}
	}

	/**
	 * Chosen over the RestoreTransactions overload by the static type of the request passed in
	 * BillingService.
	 */
	static void responseCodeReceived(final RequestPurchase request, final ResponseCode code) {
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onRequestPurchaseResponse(request, code);
				}
			});
		}
	}

	static void responseCodeReceived(final RestoreTransactions request, final ResponseCode code) {
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onRestoreTransactionsResponse(request, code);
				}
			});
		}
	}
}
