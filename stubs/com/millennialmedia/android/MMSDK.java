package com.millennialmedia.android;

import android.content.Context;

/**
 * Stand-in for the Millennial Media ad SDK: there is nothing to set up, since no ad is served.
 */
public class MMSDK {

	public static void initialize(Context context) {
	}
}
