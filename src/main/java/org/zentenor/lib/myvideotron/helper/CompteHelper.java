package org.zentenor.lib.myvideotron.helper;

import com.google.gson.Gson;

import org.zentenor.lib.myvideotron.datamodel.CompteBean;

public class CompteHelper {

	
	/**
	 * Retrieve a CompteBean object from a Json string
	 * 
	 * @param jsonArray
	 * @return the bean, or null if the json could not be read
	 */
	public static CompteBean deserialize(String jsonArray) {

		// Any exception, not only a JSON syntax error, is printed and turned into a null result; a
		// null or empty string also gives null.
		CompteBean list = null;
		try {
			list = new Gson().fromJson(jsonArray,
					CompteBean.class);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Transform the accounts bean as a json string
	 * 
	 * @param cpts
	 * @return the json string, or an empty string on failure
	 */
	public static String serialize(CompteBean cpts) {

		String result="";
		try {
			// On any exception the empty string set above is returned, so a failure is never
			// thrown to the caller.
			result = new Gson().toJson(cpts,
					CompteBean.class);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	

}
