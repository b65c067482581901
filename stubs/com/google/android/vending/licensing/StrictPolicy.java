package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library: the policy handed to the checker, which
 * ignores it.
 */
public class StrictPolicy implements Policy {

	/**
	 * Holds no state; the library's StrictPolicy keeps the last server response.
	 */
	public StrictPolicy() {
	}
}
