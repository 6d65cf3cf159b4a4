/*
 * Stands in for the interface of Google Play's in-app billing service (IMarketBillingService),
 * for a binder in the same process only.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Null when the binder does not carry this interface locally. */
		public static IMarketBillingService asInterface(IBinder obj) {
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMarketBillingService ? (IMarketBillingService) local : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
