/*
 * Wraps a map of consumption periods keyed by string, and converts the whole wrapper to JSON and
 * back with Gson.
 */
package org.zentenor.lib.myvideotron.datamodel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.LinkedHashMap;

/**
 * Pour sérialiser/désérialiser l'historique des consommations
 */
public class HistoryBean {

	/**
	 * Gson fills the declared LinkedHashMap directly, so entries keep the key order of the JSON
	 * text.
	 */
	LinkedHashMap<String, ConsommationBean> datas;

	public static String serialize(HistoryBean hist) {
		Gson gson = new Gson();
		String serialize = gson.toJson(hist);
		return serialize;
	}

	/**
	 * Malformed JSON yields null instead of an exception.
	 */
	public static HistoryBean deserialize(String jsonArray) {
		HistoryBean hist = null;
		try {
			Gson gson = new Gson();
			hist = gson.fromJson(jsonArray, HistoryBean.class);
		} catch (JsonSyntaxException e) {
			// JSON invalide : on retourne null
		}

		return hist;
	}

	public LinkedHashMap<String, ConsommationBean> getDatas() {
		return datas;
	}

	public void setDatas(LinkedHashMap<String, ConsommationBean> datas) {
		this.datas = datas;
	}
}
