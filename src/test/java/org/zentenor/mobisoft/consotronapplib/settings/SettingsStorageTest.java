/*
 * Checks how SettingsJSonManagerImpl stores settings in the "consoVideotron" shared preferences.
 * saveSettings writes one JSON string under SETTINGS_GLOBAL_JSON, and loadSettings reads it back.
 * When that key is absent, loadSettings builds the settings from the older SETTINGS_GLOBAL account
 * list and the SETTINGS_COMPTE_VL_ACTIVE key. Robolectric gives each test empty preferences, which
 * the first-run check relies on.
 */
package org.zentenor.mobisoft.consotronapplib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.mobisoft.Fixture;

@RunWith(AppTestRunner.class)
public class SettingsStorageTest {

	static SharedPreferences prefs() {
		// The raw checks read the preference file the manager writes, so the name must match it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("consoVideotron", Context.MODE_PRIVATE);
	}

	static SettingsConsoBean load() {
		return new SettingsJSonManagerImpl(RuntimeEnvironment.getApplication()).loadSettings();
	}

	@Test
	public void accountsAndActiveOneSavedAsJsonAndReadBack() {
		CompteBean vl = Fixture.compte("VL111", "VIDEOTRON", "150");
		vl.setAfficheCalculTotalRestant(true);
		Fixture.saveSettings(vl, Fixture.compte("EB222", "EBOX", "200"));

		String json = prefs().getString("SETTINGS_GLOBAL_JSON", null);
		// json is the failure message, so a failing check prints what was stored.
		assertTrue(json, json.startsWith("{") && json.contains("\"EB222\""));

		SettingsConsoBean s = load();
		assertEquals("VL111", s.getStrCompteActif());
		assertEquals(2, s.getComptes().size());
		assertEquals("150", s.getComptes().get(0).getStrPlafondConsommationCourant());
		// A flag beyond number, cap and provider, which shows the whole account is stored.
		assertTrue(s.getComptes().get(0).isAfficheCalculTotalRestant());
		assertEquals("EBOX", s.getComptes().get(1).getStrProviderCourant());
	}

	@Test
	public void oldKeysConvertedWhenJsonAbsent() {
		// nothing stored at all (first run): no account, but a list the screens can add to
		SettingsConsoBean s = load();
		assertEquals(0, s.getComptes().size());

		// The old format is the bare account list from CompteBean.serialize, stored beside the
		// active number; commit writes synchronously, so the load below sees it.
		String old = new CompteBean().serialize(Arrays.asList(Fixture.compte("VL111", "VI", "60"), Fixture.compte("VL222", "VI", "90")));
		prefs().edit().putString("SETTINGS_COMPTE_VL_ACTIVE", "VL222").putString("SETTINGS_GLOBAL", old).commit();
		s = load();
		assertEquals("VL222", s.getStrCompteActif());
		assertEquals(2, s.getComptes().size());
		assertEquals("VL111", s.getComptes().get(0).getStrCompteVideotronCourant());
		assertEquals("90", s.getComptes().get(1).getStrPlafondConsommationCourant());

		// once the JSON key exists, it wins over the old keys
		Fixture.saveSettings(Fixture.compte("EB333", "EBOX", "200"));
		s = load();
		assertEquals("EB333", s.getStrCompteActif());
		// Only one account comes back, so the old keys, still present, were ignored.
		assertEquals(1, s.getComptes().size());
	}
}
