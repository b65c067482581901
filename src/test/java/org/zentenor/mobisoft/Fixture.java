/*
 * JUnit rule giving each test a fresh environment. before clears CacheManager's static fields,
 * writes an empty account list to a temp file, starts ProviderServer on it and points both
 * provider URL properties at its base URL; after stops the server and deletes the file. While the
 * server runs, tests rewrite the file with accounts(...), built from account(...) entries. They
 * also save settings through the app's own JSON manager and use waitFor to drive background work
 * and the main looper.
 */
package org.zentenor.mobisoft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;
import org.zentenor.mobisoft.consotronapplib.settings.SettingsJSonManagerImpl;
import org.zentenor.stubs.ProviderServer;

/**
 * Test rule: the provider stand-in server on 127.0.0.1 fed a data file the test writes, the
 * provider URLs pointed at it, and the process-wide CacheManager emptied before each test.
 */
public class Fixture extends ExternalResource {

	/** Day d of a month uses DAYS[(d-1) % 2] as {download, upload}, as the stand-in server does. */
	public static final double[][] DAYS = { { 2.0, 0.5 }, { 1.0, 0.25 } };

	File data;
	ProviderServer server;

	@Override
	protected void before() throws Throwable {
		// These static fields of CacheManager outlive a single test, so each is set to null by
		// reflection; a name absent from the class makes getDeclaredField throw and fails every
		// test at setup.
		for (String name : new String[] { "data", "compte", "settings", "currentTime" }) {
			Field f = CacheManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		data = File.createTempFile("accounts", ".json");
		// The file must hold valid JSON before the server starts; no arguments give
		// {"accounts":[]}.
		accounts("");
		server = new ProviderServer(0, data).start();
		// Both providers share one base URL, so the single data file answers for Videotron and
		// EBox numbers alike.
		System.setProperty("consotron.url.videotron", server.getBaseUrl());
		System.setProperty("consotron.url.ebox", server.getBaseUrl());
	}

	@Override
	protected void after() {
		server.stop();
		data.delete();
	}

	/** Writes the server's data file: each entry made by account(). */
	public void accounts(String... entries) throws Exception {
		// Entries are joined as given, without escaping, so each must already be a JSON object;
		// the file is replaced whole, so a second call drops the accounts written before.
		Files.write(data.toPath(), ("{\"accounts\":[" + String.join(",", entries) + "]}").getBytes(StandardCharsets.UTF_8));
	}

	public static String account(String number, String provider, String userKey, int capGB) {
		// Every account gets the same two daily entries, matching DAYS.
		return "{\"number\":\"" + number + "\",\"provider\":\"" + provider + "\",\"userKey\":\"" + userKey + "\",\"capGB\":" + capGB
				+ ",\"daily\":[{\"download\":2.0,\"upload\":0.5},{\"download\":1.0,\"upload\":0.25}]}";
	}

	/** Total of day d (1-based) of a month. */
	public static double dayTotal(int d) {
		// Example: day 3 uses DAYS[0] and gives 2.0 + 0.5 = 2.5, while day 2 uses DAYS[1] and
		// gives 1.25.
		return DAYS[(d - 1) % 2][0] + DAYS[(d - 1) % 2][1];
	}

	/** An account of the settings, provider "VI" before detection. */
	public static CompteBean compte(String number, String provider, String cap) {
		CompteBean c = new CompteBean();
		c.setStrDescriptionCourant("Home " + number);
		c.setStrCompteVideotronCourant(number);
		c.setStrProviderCourant(provider);
		c.setStrPlafondConsommationCourant(cap);
		// 0xFFFFFFFF is opaque white in Android's ARGB form; the user key starts empty.
		c.setBgcolorCourant(0xFFFFFFFF);
		c.setStrVideotronUserKey("");
		return c;
	}

	/** Saves the accounts as the app's settings, the first one active. */
	public static void saveSettings(CompteBean... comptes) {
		SettingsConsoBean s = new SettingsConsoBean();
		// The first account becomes the active one, so a call with no accounts throws on
		// comptes[0].
		s.setStrCompteActif(comptes[0].getStrCompteVideotronCourant());
		s.setComptes(new ArrayList<>(Arrays.asList(comptes)));
		new SettingsJSonManagerImpl(RuntimeEnvironment.getApplication()).saveSettings(s);
	}

	public static SettingsConsoBean loadSettings() {
		return new SettingsJSonManagerImpl(RuntimeEnvironment.getApplication()).loadSettings();
	}

	/** Lets background tasks and the main looper run until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, hence the 10 s. Each round runs the main looper's pending
		// tasks, so work posted back from background threads can complete. The final check
		// evaluates done again, so a condition met in the last round still passes.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
