/*
 * Supplies this app's fixed values to the shared library through IConfiguration: three ad ids, a
 * licence key and a full-functionality flag. The flag is always false, because the setter ignores
 * its argument.
 */
package org.zentenor.mobisoft.consovideotron.config;

import org.zentenor.mobisolutions.lib.IConfiguration;

public class Configuration implements IConfiguration {

	public String getMMEDIA_ADSID() {
		return "YOUR_MMEDIA_ADSID";
	}

	public String getMMEDIA_INTERSTITIAL_ADSID() {
		return "YOUR_MMEDIA_INTERSTITIAL_ADSID";
	}

	public String getMMEDIA_RECTANGLE_ADSID() {
		return "YOUR_MMEDIA_RECTANGLE_ADSID";
	}

	public void setFullFonctionnality(boolean isFullFonctionnality) {
		// on ne gere pas la version full functionnality sur la version videotron

	}

	public boolean isFullFonctionnality() {
		return false;
	}

	public String getKey() {
		return "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	}

}
