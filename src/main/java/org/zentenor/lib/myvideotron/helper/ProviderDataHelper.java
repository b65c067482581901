package org.zentenor.lib.myvideotron.helper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;

public class ProviderDataHelper {
	/**
	 * Transform the provider data as a json string
	 * 
	 * @param list
	 * @return the json string
	 */
	public static String serialize(ProviderDataBean list) {

		Gson gson = new Gson();
		// Nothing is caught here, so a serialization error reaches the caller, while deserialize
		// swallows only syntax errors.
		String serialize = gson.toJson(list);
		return serialize;
	}

	/**
	 * Retrieve a ProviderDataBean object from a Json string
	 * 
	 * @param jsonArray
	 * @return the bean, or null if the json is invalid
	 */
	public static ProviderDataBean deserialize(String jsonArray) {

		ProviderDataBean list = null;
		try {
			// Malformed JSON gives null; a null or empty string gives null too.
			list = new Gson().fromJson(jsonArray,
					ProviderDataBean.class);
		} catch(JsonSyntaxException e) {
			// invalid json: null is returned
		}

		return list;
	}

}
