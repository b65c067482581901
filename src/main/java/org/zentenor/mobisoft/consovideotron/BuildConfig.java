package org.zentenor.mobisoft.consovideotron;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
