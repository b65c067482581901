/*
 * Answers two questions about the active network through the ConnectivityManager of the context
 * given at construction: whether it is connected, and whether it is wifi-like or mobile.
 */
package org.zentenor.mobisolutions.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network.
 */
public class NetworkUtils {

	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	private final Context context;

	public NetworkUtils(Context context) {
		this.context = context;
	}

	/**
	 * TYPE_NOT_CONNECTED without a connected active network, TYPE_WIFI on wifi or ethernet,
	 * TYPE_MOBILE on any other network.
	 */
	@SuppressWarnings("deprecation")
	public int getNetworkStatus() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NOT_CONNECTED;
		}
		// Ethernet is grouped with wifi; mobile, bluetooth, VPN and any other type fall through to
		// TYPE_MOBILE.
		if (info.getType() == ConnectivityManager.TYPE_WIFI
				|| info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return TYPE_WIFI;
		}
		return TYPE_MOBILE;
	}

	/**
	 * True when the active network is connected.
	 */
	@SuppressWarnings("deprecation")
	public boolean isNetworkUp() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service reads as no active network, so both public methods then report not
		// connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

}
