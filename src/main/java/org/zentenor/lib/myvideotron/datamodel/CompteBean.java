/*
 * Holds the settings and cached data of one account, and turns a whole list of accounts into a
 * JSON string and back with Gson. Raw JSON text fields (strCacheValues, strHistory,
 * strDailyHistory) sit next to object fields (cacheValues, history), and nothing here converts one
 * into the other, so callers must keep each pair in step. serialize and deserialize read no field
 * of the instance, so any CompteBean, even a freshly built one, can convert a list.
 */
package org.zentenor.lib.myvideotron.datamodel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.zentenor.lib.myvideotron.ConsommationCacheFactory;

/**
 * Classe servant à mémoriser les informations d'un compte
 */
public class CompteBean {
	String strCompteVideotronCourant;
	String strPlafondConsommationCourant;

	String strProviderCourant;

	/**
	 * The initializer runs in the no-argument constructor, which Gson uses when one exists, so an
	 * account whose stored JSON has no bgcolorCourant key comes back with 0xffffff rather than 0.
	 */
	int bgcolorCourant = 0xffffff;

	String strDescriptionCourant;

	/**
	 * strCacheValues and cacheValues are set through separate setters, so one can be filled while
	 * the other is still null.
	 */
	String strCacheValues;
	ConsommationCacheFactory cacheValues;

	String strHistory;
	HistoryBean history;

	String strDailyHistory;

	boolean afficheCalculTotalRestant;

	/**
	 * Stays 0 when the stored JSON has no such key, because Gson leaves absent fields at their
	 * Java default.
	 */
	int nbTestDetectProvider;
	
	boolean videotronUserKeyActive;
	String strVideotronUserKey;
	
	boolean bugHistoryOrder;
	
	public CompteBean() {
		super();
	}

	public String getStrCompteVideotronCourant() {
		return strCompteVideotronCourant;
	}

	public void setStrCompteVideotronCourant(String strCompteVideotronCourant) {
		this.strCompteVideotronCourant = strCompteVideotronCourant;
	}

	public String getStrPlafondConsommationCourant() {
		return strPlafondConsommationCourant;
	}

	public void setStrPlafondConsommationCourant(String strPlafondConsommationCourant) {
		this.strPlafondConsommationCourant = strPlafondConsommationCourant;
	}

	public String getStrProviderCourant() {
		return strProviderCourant;
	}

	public void setStrProviderCourant(String strProviderCourant) {
		this.strProviderCourant = strProviderCourant;
	}

	public int getBgcolorCourant() {
		return bgcolorCourant;
	}

	public void setBgcolorCourant(int bgcolorCourant) {
		this.bgcolorCourant = bgcolorCourant;
	}

	public String getStrDescriptionCourant() {
		return strDescriptionCourant;
	}

	public void setStrDescriptionCourant(String strDescriptionCourant) {
		this.strDescriptionCourant = strDescriptionCourant;
	}

	public String getStrCacheValues() {
		return strCacheValues;
	}

	public void setStrCacheValues(String strCacheValues) {
		this.strCacheValues = strCacheValues;
	}

	public ConsommationCacheFactory getCacheValues() {
		return cacheValues;
	}

	public void setCacheValues(ConsommationCacheFactory cacheValues) {
		this.cacheValues = cacheValues;
	}

	public String getStrHistory() {
		return strHistory;
	}

	public void setStrHistory(String strHistory) {
		this.strHistory = strHistory;
	}

	public HistoryBean getHistory() {
		return history;
	}

	public void setHistory(HistoryBean history) {
		this.history = history;
	}

	/**
	 * The anonymous TypeToken subclass keeps ArrayList<CompteBean> at run time, so Gson builds
	 * CompteBean elements instead of generic maps. Any exception, such as malformed JSON, is
	 * printed and yields null, so callers must check the result before iterating.
	 */
	public List<CompteBean> deserialize(String jsonArray) {
		List<CompteBean> list = null;
		try {
			Type listType = new TypeToken<ArrayList<CompteBean>>() {
			}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jsonArray, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses the same captured list type as deserialize, so the output reads back through it; nested
	 * cacheValues and history are written as JSON objects, and Gson by default leaves out fields
	 * that are null. On an exception the stack trace is printed and an empty string is returned
	 * instead of JSON.
	 */
	public String serialize(List<CompteBean> cpts) {
		String result = "";
		try {
			Type listType = new TypeToken<ArrayList<CompteBean>>() {
			}.getType();
			Gson gson = new Gson();
			result = gson.toJson(cpts, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isAfficheCalculTotalRestant() {
		return afficheCalculTotalRestant;
	}

	public void setAfficheCalculTotalRestant(boolean afficheCalculTotalRestant) {
		this.afficheCalculTotalRestant = afficheCalculTotalRestant;
	}

	public boolean isVideotronUserKeyActive() {
		return videotronUserKeyActive;
	}

	public void setVideotronUserKeyActive(boolean videotronUserKeyActive) {
		this.videotronUserKeyActive = videotronUserKeyActive;
	}

	public String getStrVideotronUserKey() {
		return strVideotronUserKey;
	}

	public void setStrVideotronUserKey(String strVideotronUserKey) {
		this.strVideotronUserKey = strVideotronUserKey;
	}

	public boolean isBugHistoryOrder() {
		return bugHistoryOrder;
	}

	public void setBugHistoryOrder(boolean bugHistoryOrder) {
		this.bugHistoryOrder = bugHistoryOrder;
	}

	public int getNbTestDetectProvider() {
		return nbTestDetectProvider;
	}

	public void setNbTestDetectProvider(int nbTestDetectProvider) {
		this.nbTestDetectProvider = nbTestDetectProvider;
	}

	public String getStrDailyHistory() {
		return strDailyHistory;
	}

	public void setStrDailyHistory(String strDailyHistory) {
		this.strDailyHistory = strDailyHistory;
	}

	@Override
	public String toString() {
		return "CompteBean [strCompteVideotronCourant=" + strCompteVideotronCourant + ", strPlafondConsommationCourant=" + strPlafondConsommationCourant + ", strProviderCourant=" + strProviderCourant
				+ ", bgcolorCourant=" + bgcolorCourant + ", strDescriptionCourant=" + strDescriptionCourant + ", strCacheValues=" + strCacheValues + ", cacheValues=" + cacheValues + ", strHistory="
				+ strHistory + ", history=" + history + ", strDailyHistory=" + strDailyHistory + ", afficheCalculTotalRestant=" + afficheCalculTotalRestant + ", nbTestDetectProvider=" + nbTestDetectProvider
				+ ", videotronUserKeyActive=" + videotronUserKeyActive + ", strVideotronUserKey=" + strVideotronUserKey +  ", bugHistoryOrder=" + bugHistoryOrder +  "]";
	}
}
