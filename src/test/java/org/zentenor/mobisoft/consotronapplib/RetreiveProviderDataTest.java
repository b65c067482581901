/*
 * Exercises RetreiveProviderDataImpl and ActivityMain.RetreiveFeedTask: provider detection through
 * the local server, the fallback chain in doHandleCache, the mapping from error codes to message
 * codes and warning texts, and how updateHistory merges periods. task makes the account
 * CacheManager's active one and returns a task with an empty display step. This lets the
 * background and cache methods be called directly on the test thread. data and error build minimal
 * results.
 */
package org.zentenor.mobisoft.consotronapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.zentenor.lib.myvideotron.ConsommationCacheFactory;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.HistoryBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.mobisoft.Fixture;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;

@RunWith(AppTestRunner.class)
public class RetreiveProviderDataTest {

	@Rule
	public Fixture fixture = new Fixture();

	/** The task for the active account compte, with no display step. */
	static RetreiveProviderDataImpl task(CompteBean compte) {
		// The cache logic reads the active account from CacheManager, so it is set before the task
		// is made; tests that need no active account clear it afterwards.
		CacheManager.setCompte(compte);
		// With a null second argument and an empty doRefreshDataDisplay, nothing draws; only the
		// retrieval and cache steps run.
		return new RetreiveProviderDataImpl(compte, null) {
			@Override
			public void doRefreshDataDisplay(ProviderDataBean result) {
			}
		};
	}

	static ProviderDataBean data(String cacheDate) {
		ProviderDataBean data = new ProviderDataBean();
		// One empty period keeps getList non-null; the cache date marks which source a result came
		// from.
		data.setList(new ArrayList<>(Arrays.asList(new ConsommationBean())));
		data.setStrCacheDate(cacheDate);
		return data;
	}

	static ProviderDataBean error(String erreurCode) {
		ProviderDataBean result = new ProviderDataBean();
		result.setErreurCode(erreurCode);
		return result;
	}

	@Test
	public void detectsProviderEBoxFirstAndStopsAfterThreeVideotronAnswers() throws Exception {
		// Each number exists only at its own provider, so an answer shows which provider holds it.
		fixture.accounts(Fixture.account("EB1", "EBOX", "", 200), Fixture.account("VL1", "VIDEOTRON", "", 150));

		// "VI" is the provider before detection. With it the task asks EBox first, and a hit
		// stores EBOX and sets the detection count straight to 3.
		CompteBean ebox = Fixture.compte("EB1", "VI", "200");
		assertNotNull(task(ebox).doInBackgroundCall("EB1").getList());
		assertEquals("EBOX", ebox.getStrProviderCourant());
		assertEquals(3, ebox.getNbTestDetectProvider());

		// the third Videotron answer
		CompteBean vl = Fixture.compte("VL1", "VIDEOTRON", "150");
		// Count 2 means one more Videotron answer brings it to 3 and ends detection.
		vl.setNbTestDetectProvider(2);
		assertNotNull(task(vl).doInBackgroundCall("VL1").getList());
		assertEquals("VIDEOTRON", vl.getStrProviderCourant());
		assertEquals(3, vl.getNbTestDetectProvider());

		// detection over: only Videotron is asked, though EBox now knows the number
		fixture.accounts(Fixture.account("VL1", "EBOX", "", 200));
		ProviderDataBean result = task(vl).doInBackgroundCall("VL1");
		assertNull(result.getList());
		assertEquals("NOT_REGISTERED", result.getErreurCode());
		// and the error starts detection over
		assertEquals("VI", vl.getStrProviderCourant());
		assertEquals(0, vl.getNbTestDetectProvider());
	}

	@Test
	public void fallsBackToCacheManagerThenAccountCacheThenMessageCode() {
		CompteBean compte = Fixture.compte("VL1", "VIDEOTRON", "150");
		ProviderDataBean saved = data("2026-11-30 09:00:00");
		// The account cache starts from null JSON, and setConsommation then fills it directly.
		compte.setCacheValues(new ConsommationCacheFactory(null, "VL1"));
		compte.getCacheValues().setConsommation(saved);
		ProviderDataBean memory = data("2026-12-01 10:00:00");
		// The two sources have different cache dates, so each assertion shows which one was used.
		CacheManager.setData(memory);
		RetreiveProviderDataImpl task = task(compte);

		// a period without download counts as nothing received
		ProviderDataBean result = data(null);
		result.getList().get(0).setDownloadDouble(0.0);
		task.doHandleCache(result);
		assertEquals("A", result.getMessageCode());
		assertSame(memory.getList(), result.getList());
		assertEquals("2026-12-01 10:00:00", result.getStrCacheDate());

		// With CacheManager empty, the account's saved cache comes next, still with code "A".
		CacheManager.invalidateData();
		result = error("NO_RESPONSE");
		task.doHandleCache(result);
		assertEquals("A", result.getMessageCode());
		assertSame(saved.getList(), result.getList());
		assertEquals("2026-11-30 09:00:00", result.getStrCacheDate());

		// With neither source, the message code is "B-3 - " followed by the error code, and there
		// is no list.
		compte.setCacheValues(null);
		result = error("NO_RESPONSE");
		task.doHandleCache(result);
		assertEquals("B-3 - NO_RESPONSE", result.getMessageCode());
		assertNull(result.getList());
	}

	@Test
	public void validDataWithNoActiveAccountIsCachedWithTheTasksAccount() throws Exception {
		CompteBean compte = Fixture.compte("VL1", "VIDEOTRON", "150");
		RetreiveProviderDataImpl task = task(compte);
		// There is no active account, yet valid data is still stored on the task's own account,
		// and its period enters history under "Dec".
		CacheManager.setCompte(null);
		ProviderDataBean result = new ProviderDataBean();
		ConsommationBean current = period("Dec 2026");
		// A non-zero download makes the period count as received data, so the result is "OK"
		// rather than a fallback.
		current.setDownloadDouble(3.0);
		result.setList(new ArrayList<>(Arrays.asList(current)));

		task.doHandleCache(result);

		assertEquals("OK", result.getMessageCode());
		// The cache holds the result object itself, with code 0.
		assertSame(result, compte.getCacheValues().getConsommation());
		assertEquals(0, compte.getCacheValues().getCode());
		assertSame(current, compte.getHistory().getDatas().get("Dec"));
	}

	@Test
	public void errorCodesGiveMessageCodesAndTheirTexts() throws Exception {
		CompteBean compte = Fixture.compte("VL7", "VIDEOTRON", "150");
		// ActivityMain loads the saved settings, so the account is saved first. waitFor then lets
		// its startup fetch finish, seen as the warning leaving the search text, so that fetch
		// can't later overwrite the texts checked below.
		Fixture.saveSettings(compte);
		ActivityMain main = Robolectric.buildActivity(org.zentenor.mobisoft.consovideotron.ActivityMain.class).setup().get();
		TextView warning = main.findViewById(R.id.warningTV);
		String search = main.getString(R.string.msg_search);
		Fixture.waitFor(() -> !warning.getText().toString().equals(search));
		// An inner task of the live activity, so doRefreshErrorMessage writes to that screen's
		// warningTV.
		ActivityMain.RetreiveFeedTask task = main.new RetreiveFeedTask(compte, null);

		String videotron = main.getString(R.string.msg_no_data_available_provider_videotron).replace("$1", "VL7");
		// Each row holds an error code, the expected message-code prefix and the expected warning
		// text. null and DATA_NOT_AS_EXEPECTED both give the provider's no-data text, with $1
		// replaced by the number.
		String[][] cases = {
				{ null, "B-0", videotron },
				{ "TO_MANY_REQUEST", "B-2", main.getString(R.string.msg_no_data_in_cache_too_many_request) },
				{ "NO_RESPONSE", "B-3", main.getString(R.string.msg_no_data_in_cache_and_no_response) },
				{ "NOT_REGISTERED", "B-4", main.getString(R.string.msg_not_registered).replace("$1", "VL7") },
				{ "ACCOUNT_NOT_INITIALIZED", "B-5", main.getString(R.string.msg_account_not_initialized).replace("$1", "VL7") },
				{ "DATA_NOT_AS_EXEPECTED", "B-6", videotron } };
		for (String[] c : cases) {
			ProviderDataBean result = error(c[0]);
			task.setMessageCode(result);
			assertTrue(result.getMessageCode(), result.getMessageCode().startsWith(c[1] + " - "));
			// Cleared first, so a text left from the previous row can't pass the check.
			warning.setText("");
			task.doRefreshErrorMessage(result);
			assertEquals(c[1], c[2], warning.getText().toString());
		}

		// Message codes set directly: "C" means the cache was not used and "B-7" a null result,
		// and each gets its own text.
		ProviderDataBean result = new ProviderDataBean();
		result.setMessageCode("C - CACHE_NOT_USED");
		task.doRefreshErrorMessage(result);
		assertEquals(main.getString(R.string.msg_no_data_in_cache), warning.getText().toString());
		result.setMessageCode("B-7 - result is null");
		task.doRefreshErrorMessage(result);
		assertEquals(main.getString(R.string.msg_no_data_in_cache_and_no_response_no_connection), warning.getText().toString());

		// The no-data text depends on the account's provider, so after the switch to EBOX, code
		// B-0 gives the EBox wording.
		compte.setStrProviderCourant("EBOX");
		result = error(null);
		task.setMessageCode(result);
		task.doRefreshErrorMessage(result);
		assertEquals(main.getString(R.string.msg_no_data_available_provider_ebox).replace("$1", "VL7"), warning.getText().toString());

		// without a connection, any B code says so
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		task.doRefreshErrorMessage(result);
		assertEquals(main.getString(R.string.msg_no_connection), warning.getText().toString());

		// cached data whose account has no saved values can't be shown: the message stays
		result = new ProviderDataBean();
		result.setMessageCode("A");
		task.doRefreshDataDisplay(result);
		// The warning now reads the exception text, not the no-connection text set just before.
		assertEquals(main.getString(R.string.msg_no_data_available_exception), warning.getText().toString());
	}

	/** A period starting on the first of monthYear ("Feb 2027"), keyed by its month. */
	static ConsommationBean period(String monthYear) throws ParseException {
		ConsommationBean conso = new ConsommationBean();
		// The English locale lets "Feb" parse whatever the default locale is. The key is the first
		// three letters, so the same key recurs across years.
		conso.setDtDebut(new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).parse(monthYear));
		conso.setDtDebutFormated(monthYear.substring(0, 3));
		return conso;
	}

	@Test
	public void updateHistoryPutsNewPeriodsFirstKeepsFourInDateOrder() throws Exception {
		CompteBean compte = Fixture.compte("VL1", "VIDEOTRON", "150");
		LinkedHashMap<String, ConsommationBean> saved = new LinkedHashMap<>();
		// Saved history, newest first: Jan, Dec, Nov, Oct.
		for (String month : new String[] { "Jan 2027", "Dec 2026", "Nov 2026", "Oct 2026" }) {
			saved.put(month.substring(0, 3), period(month));
		}
		compte.setHistory(new HistoryBean());
		compte.getHistory().setDatas(saved);
		ConsommationBean jan = period("Jan 2027");
		ConsommationBean feb = period("Feb 2027");
		ProviderDataBean result = new ProviderDataBean();
		// The new result lists Jan before Feb, oldest first, so the order that comes out shows
		// updateHistory sorting by date.
		result.setList(new ArrayList<>(Arrays.asList(jan, feb)));

		task(compte).updateHistory(result, true);

		// Oct (saved, last) dropped; the new Jan replaces the saved one; a new account's history
		// is put newest first once, across the year's boundary
		assertEquals(Arrays.asList("Feb", "Jan", "Dec", "Nov"), new ArrayList<>(compte.getHistory().getDatas().keySet()));
		assertSame(jan, compte.getHistory().getDatas().get("Jan"));
		// The result's list is replaced by the merged history, in the same order.
		assertEquals(new ArrayList<>(compte.getHistory().getDatas().values()), result.getList());
		// The history is also saved as a string on the account, and it reads back in the same
		// order.
		assertEquals(Arrays.asList("Feb", "Jan", "Dec", "Nov"), new ArrayList<>(HistoryBean.deserialize(compte.getStrHistory()).getDatas().keySet()));
		assertTrue(compte.isBugHistoryOrder());
	}
}
