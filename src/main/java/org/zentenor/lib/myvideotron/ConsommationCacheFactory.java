/*
 * Wraps the provider data kept for an account together with a status code. The constructor
 * deserializes the stored JSON and sets the code from the outcome, while -2 can only come from
 * setCode.
 */
package org.zentenor.lib.myvideotron;

import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.lib.myvideotron.helper.ProviderDataHelper;

/**
 * Provider data kept with an account (CompteBean.cacheValues), with its state in code:
 * 1 no data, -2 invalidated (to be replaced by the next data read), 0 valid.
 * Gson writes both fields inside the account.
 */
public class ConsommationCacheFactory {

	ProviderDataBean consommation;
	int code;

	/**
	 * Reads the data from json, as written by ProviderDataHelper.serialize. Malformed, null or empty
	 * json gives no data and code 1; otherwise code is 0.
	 * 
	 * @param json the serialized provider data
	 * @param accountNumber the account the data belongs to; not kept
	 */
	public ConsommationCacheFactory(String json, String accountNumber) {
		consommation = ProviderDataHelper.deserialize(json);
		// accountNumber plays no part; any JSON that deserializes to a bean gives code 0.
		code = consommation == null ? 1 : 0;
	}

	public ProviderDataBean getConsommation() {
		return consommation;
	}

	public void setConsommation(ProviderDataBean consommation) {
		this.consommation = consommation;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
