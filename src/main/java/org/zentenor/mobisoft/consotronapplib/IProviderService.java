package org.zentenor.mobisoft.consotronapplib;

import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;

/**
* Service de recherche de data Provider
* 
*
*/
public interface IProviderService  {
	
	/**
	 * Takes the account number. Implementations may throw to mean "not found", as EBoxService
	 * does.
	 */
	public ProviderDataBean loadProvider(String VL) throws Exception;
}
