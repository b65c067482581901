/*
 * Binds the shared account screen to this app by returning a new Configuration on every
 * getConfiguration call.
 */
package org.zentenor.mobisoft.consovideotron;

import org.zentenor.mobisoft.consovideotron.config.Configuration;
import org.zentenor.mobisolutions.lib.IConfiguration;

public class CompteActivity extends
		org.zentenor.mobisoft.consotronapplib.CompteActivity {

	@Override
	public IConfiguration getConfiguration() {
		return new Configuration();
	}

}
