/*
 * Stands in for the Facebook Android SDK's DialogError: the sign-in screen failed.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
