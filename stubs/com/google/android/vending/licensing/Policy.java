package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library: the reasons given to a licence callback.
 */
public interface Policy {

	/**
	 * Lacks the library's allowAccess and processServerResponse methods.
	 */
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;
}
