/*
 * Loads provider data by creating a new ConsommationBO for each call, running it with the given
 * string and true, and returning its result. Any exception propagates to the caller.
 */
package org.zentenor.mobisoft.consotronapplib;

import org.zentenor.lib.myvideotron.ConsommationBO;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;

public class VideotronService implements IProviderService {

	@Override
	public ProviderDataBean loadProvider(String VL) throws Exception {
		ConsommationBO bo = new ConsommationBO();

		ProviderDataBean obj = bo.run(VL, true);

		return obj;
	}

}
