/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here): no Facebook
 * session is ever open, so there is never one to close.
 */
package com.facebook;

public class Session {

	public static Session getActiveSession() {
		// Always null; the SDK returns the active one.
		return null;
	}

	public boolean isClosed() {
		return true;
	}

	public void closeAndClearTokenInformation() {
	}
}
