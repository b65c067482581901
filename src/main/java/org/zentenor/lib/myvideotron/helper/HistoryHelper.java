package org.zentenor.lib.myvideotron.helper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.LinkedHashMap;

import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.HistoryBean;

public class HistoryHelper {
	
	LinkedHashMap<String, ConsommationBean> datas;

	/**
	 * Transform the history as a json string
	 * 
	 * @param hist
	 * @return the json string
	 */
	public static String serialize(HistoryBean hist) {
		
		Gson gson = new Gson();
		// No exception is caught here, unlike the other serialize helpers.
		String serialize = gson.toJson(hist);
		return serialize;
	}

	/**
	 * Only a syntax error becomes null; other Gson exceptions still reach the caller, and a null
	 * or empty string also gives null.
	 */
	public static HistoryBean deserialize(String jsonArray) {
		HistoryBean hist=null;
		try {
			hist = new Gson().fromJson(jsonArray, HistoryBean.class);
		} catch (JsonSyntaxException e) {
			// invalid json: null is returned
		}

		return hist;
	}

}
