package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Play licensing library: a licence server that always refuses. Each
 * check posts dontAllow(Policy.NOT_LICENSED) to the main thread, whatever the key or policy.
 */
public class LicenseChecker {

	/**
	 * Accepts any key; the library throws IllegalArgumentException on a key it cannot decode.
	 */
	public LicenseChecker(Context context, Policy policy, String publicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	public void onDestroy() {
	}
}
