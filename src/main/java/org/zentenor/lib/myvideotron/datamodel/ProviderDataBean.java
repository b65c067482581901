/*
 * Carries one provider's consumption periods together with cache timestamps, an error code, a
 * message code and a detail-valid flag, and converts the whole object to JSON and back with Gson.
 * serialize and deserialize read no field of the instance they are called on, so any instance,
 * even an empty one, can convert another.
 */
package org.zentenor.lib.myvideotron.datamodel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class ProviderDataBean {
	String strProviderCourant;
	/**
	 * Starts null, and Gson leaves it null when the JSON has no list key, so readers must check
	 * before iterating.
	 */
	List<ConsommationBean> list = null;
	String strCacheDate;
	String strCacheDateFormatted;
	String erreurCode;
	boolean detailValide;
	String messageCode;
	
	
	public List<ConsommationBean> getList() {
		return list;
	}

	public void setList(List<ConsommationBean> list) {
		this.list = list;
	}

	/**
	 * The parameter named list is a whole ProviderDataBean, not its list; Gson by default leaves
	 * out null fields such as an unset erreurCode.
	 */
	public String serialize(ProviderDataBean list) {
		Gson gson = new Gson();
		String serialize = gson.toJson(list);
		return serialize;
	}

	/**
	 * Only a JsonSyntaxException is swallowed into a null result; other exceptions from Gson still
	 * reach the caller.
	 */
	public ProviderDataBean deserialize(String jsonArray) {
		ProviderDataBean list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(jsonArray, ProviderDataBean.class);
		} catch (JsonSyntaxException e) {
			// JSON invalide : on retourne null
		}

		return list;
	}
	
	
	public String getStrCacheDate() {
		return strCacheDate;
	}

	public void setStrCacheDate(String strCacheDate) {
		this.strCacheDate = strCacheDate;
	}

	public String getStrCacheDateFormatted() {
		return strCacheDateFormatted;
	}

	public void setStrCacheDateFormatted(String strCacheDateFormatted) {
		this.strCacheDateFormatted = strCacheDateFormatted;
	}

	public String getErreurCode() {
		return erreurCode;
	}

	public void setErreurCode(String erreurCode) {
		this.erreurCode = erreurCode;
	}

	public boolean isDetailValide() {
		return detailValide;
	}

	public void setDetailValide(boolean detailValide) {
		this.detailValide = detailValide;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public String getStrProviderCourant() {
		return strProviderCourant;
	}

	public void setStrProviderCourant(String strProviderCourant) {
		this.strProviderCourant = strProviderCourant;
	}
}
