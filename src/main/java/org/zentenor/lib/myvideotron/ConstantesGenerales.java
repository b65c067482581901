/*
 * Gathers the parsing locale and the two provider base URLs; callers append paths that begin with
 * a slash.
 */
package org.zentenor.lib.myvideotron;

import java.util.Locale;

/**
 * Values shared by the providers: the locale of the provider pages and their base URLs.
 */
public class ConstantesGenerales {

	/**
	 * The provider pages are read in English: "March 3, 2015" parses with "MMMM dd, yyyy" and
	 * "MMM" gives "Mar".
	 */
	public static final Locale locale = Locale.ENGLISH;

	/**
	 * Base URL of the Videotron site, without a trailing slash. Read at each call, so the system
	 * property consotron.url.videotron can redirect it at any time.
	 */
	public static String getUrlVideotron() {
		// The default applies while the property is unset; the tests point it at a local server
		// through System.setProperty.
		return System.getProperty("consotron.url.videotron", "https://www.videotron.com");
	}

	/**
	 * Base URL of the EBox site, without a trailing slash. Read at each call, so the system property
	 * consotron.url.ebox can redirect it at any time.
	 */
	public static String getUrlEbox() {
		return System.getProperty("consotron.url.ebox", "https://conso.ebox.ca");
	}
}
