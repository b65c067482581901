/*
 * A base ContextWrapper that reads and writes a JSON string under a key in a private
 * SharedPreferences file, so subclasses can persist settings without handling preferences
 * directly. Both operations catch and log any exception instead of throwing it.
 */
package org.zentenor.mobisoft.consotronapplib.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class SettingsJSonManager extends ContextWrapper {

	String settingName;
	String settingKey;
	boolean debug = false;

	public SettingsJSonManager(Context base) {
		super(base);
	}

	/**
	 * Load settings from SharedPreferences settingKey
	 */
	protected String getSettings(String settingName, String settingKey) {
		// The empty JSON object is returned when the key is missing and also when the read fails.
		String json = "{}";
		try {
			if (debug) {
				System.out.println("Loading settings");
			}

			SharedPreferences settings = getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
			String defaut = "{}";
			json = settings.getString(settingKey, defaut);

		} catch (Exception e) {
			Log.e("ConsoVideotron", e.getMessage());
		}
		return json;
	}

	/**
	 * Save settings to SharedPreferences settingKey
	 */
	public void setSettings(String json, String settingName,
			String settingKey) {

		try {
			if (debug) {
				System.out.println("Saving settings");
			}

			SharedPreferences settings = getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = null;

			try {
				editor = settings.edit();
				editor.putString(settingKey, json);

			} finally {
				Log.i("ConsoVideotron", "commit()");
				// commit() writes synchronously, blocking the calling thread until the value is
				// stored.
				editor.commit();
			}

		} catch (Exception e) {
			Log.e("ConsoVideotron", e.getMessage());
		}
	}
}
