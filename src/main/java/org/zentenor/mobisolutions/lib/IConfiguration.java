package org.zentenor.mobisolutions.lib;

/**
 * What an app variant tells the shared screens.
 */
public interface IConfiguration {

	/**
	 * True for the paid version: no ads, every menu entry.
	 */
	boolean isFullFonctionnality();

	/**
	 * Google Play licensing public key of the app.
	 */
	String getKey();

	/**
	 * Ad id of the banner shown by MobActivity.showAds.
	 */
	String getMMEDIA_ADSID();

}
