/*
 * Loads and saves the app's SettingsConsoBean as JSON under SETTINGS_GLOBAL_JSON in the
 * consoVideotron preferences file. If that JSON does not deserialize to settings with an active
 * account, loadSettings builds a new bean from the older SETTINGS_COMPTE_VL_ACTIVE and
 * SETTINGS_GLOBAL keys. loadSettings returns its bean without storing it in the settings field,
 * which has its own accessors.
 */
package org.zentenor.mobisoft.consotronapplib.settings;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.bean.SettingsManagerBeanHelper;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.mobisoft.consotronapplib.CompteModel;

public class SettingsJSonManagerImpl extends SettingsJSonManager {

	SettingsConsoBean settings;

	public SettingsJSonManagerImpl(Context base) {
		super(base);

	}

	public SettingsConsoBean loadSettings() {

		String jsonValue = getSettings("consoVideotron", "SETTINGS_GLOBAL_JSON");
		SettingsConsoBean settings;

		Log.d("CONSO", "loadSettings");
		Log.d("CONSO", jsonValue);
		
		settings = SettingsManagerBeanHelper.deserialize(jsonValue);
		
		// FOrce conversion
		if ((settings == null) || (settings.getStrCompteActif() == null)) {
			// On peut forcer les settings
			
			// Try to load OLD ancien settings
			settings = new SettingsConsoBean(); 

			String strCompteVideotronActif = ""; 
			// Stays null if deserializing the older account list throws, and the returned bean
			// then carries a null account list.
			List<CompteBean> cpts = null;
			try {
				strCompteVideotronActif = getSettings("consoVideotron", "SETTINGS_COMPTE_VL_ACTIVE");
				String global = getSettings("consoVideotron", "SETTINGS_GLOBAL");
				cpts = new CompteBean().deserialize(global);
				if (cpts == null) {
					cpts = new ArrayList<CompteBean>();
				}
				new CompteModel().findCompteActive(strCompteVideotronActif, cpts);
				
			} catch (Exception e) {
				e.printStackTrace();
				return settings;
			} finally {
				
				// This runs in finally, so even on the early return after an exception the bean
				// receives the active-account string and whatever list was read.
				settings.setStrCompteActif(strCompteVideotronActif);
				settings.setComptes(cpts);
			}
			
		}

		return settings;
	}

	public void saveSettings(SettingsConsoBean bean) {
		String json = SettingsManagerBeanHelper.serialize(bean);
		setSettings(json, "consoVideotron", "SETTINGS_GLOBAL_JSON");
	}

	public SettingsConsoBean getSettings() {
		return settings;
	}

	public void setSettings(SettingsConsoBean settings) {
		this.settings = settings;
	}

}
