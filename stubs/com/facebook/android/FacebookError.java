/*
 * Stands in for the Facebook Android SDK's FacebookError: the service refused a call.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
