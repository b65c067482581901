/*
 * Holds the settings state that travels through JSON: the number of the displayed account and the
 * list of every account with its data. It has plain getters and setters only, and nothing ties
 * strCompteActif to an entry of comptes.
 */
package org.zentenor.lib.bean;

import java.util.List;

import org.zentenor.lib.myvideotron.datamodel.CompteBean;

/**
 * Settings saved as JSON by SettingsManagerBeanHelper; the field names are the JSON keys, so
 * renaming one loses its value in settings saved under the old key.
 */
public class SettingsConsoBean {

	/**
	 * Account number (strCompteVideotronCourant) of the account shown.
	 */
	String strCompteActif;

	/**
	 * Every account, each with its cached data and history.
	 */
	List<CompteBean> comptes;

	public String getStrCompteActif() {
		return strCompteActif;
	}

	public void setStrCompteActif(String strCompteActif) {
		this.strCompteActif = strCompteActif;
	}

	public List<CompteBean> getComptes() {
		return comptes;
	}

	public void setComptes(List<CompteBean> comptes) {
		this.comptes = comptes;
	}
}
