package ru.mibevo.purrapy.billing;

/**
 * Response codes, purchase states and the bundle keys spoken with Google Play's billing service.
 */
public class Consts {

	/** The service's int codes, in this order. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code is RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Request methods
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Request keys
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	// Answer keys: the code (int), the purchased item ids (String[]) and their times (long[], ms)
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASED_ITEMS = "PURCHASED_ITEMS";
	public static final String BILLING_RESPONSE_PURCHASE_TIMES = "PURCHASE_TIMES";
}
