/*
 * Drives the dashboard activity against accounts and saved settings prepared through the Fixture
 * rule, and checks its figures, chart pages, menu and start-up fallbacks. Each test registers
 * accounts with fixture.accounts, saves settings, then builds the activity. Because the screen
 * fills from a background read, load and Fixture.waitFor poll until the usage text appears before
 * anything is asserted. Expected values are recomputed from Fixture.dayTotal and the current date
 * and hour, so the tests follow the clock rather than fixed numbers. Saved state is then read back
 * through Fixture.loadSettings and CacheManager.
 */
package org.zentenor.mobisoft.consovideotron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.mobisoft.Fixture;
import org.zentenor.mobisoft.consotronapplib.R;
import org.zentenor.mobisoft.consotronapplib.SwipeDetector;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;
import org.zentenor.mobisolutions.lib.component.Poucet;
import org.zentenor.mobisolutions.librairies.utils.Utils;

@RunWith(AppTestRunner.class)
public class DashboardTest {

	@Rule
	public Fixture fixture = new Fixture();

	/**
	 * A missing id or a view that isn't a TextView ends the test with an exception rather than a
	 * failed assertion.
	 */
	static String text(ActivityMain a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the dashboard and waits until it shows the usage read. */
	static ActivityMain load() throws InterruptedException {
		// setup runs create, start and resume, so the read that fills the screen has already begun
		// when get returns.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// An empty usage text means the read hasn't finished; once it is non-empty, the other
		// figures filled by the same read can be asserted.
		Fixture.waitFor(() -> text(main, R.id.consommationTV).length() > 0);
		return main;
	}

	@Test
	public void showsCurrentPeriodFromDetectedProvider() throws Exception {
		fixture.accounts(Fixture.account("VL111", "VIDEOTRON", "", 150));
		// The saved account starts with the short code "VI"; the end of the test checks that
		// detection replaced it with the full provider code.
		Fixture.saveSettings(Fixture.compte("VL111", "VI", "150"));

		ActivityMain main = load();

		LocalDate today = LocalDate.now();
		int day = today.getDayOfMonth();
		double total = 0;
		// The period total sums every day from the 1st through today; on the 1st it is just
		// Fixture.dayTotal(1).
		for (int d = 1; d <= day; d++) {
			total += Fixture.dayTotal(d);
		}
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.getDefault());
		assertEquals(today.withDayOfMonth(1).format(f), text(main, R.id.labelPeriodeDebutTV));
		assertEquals(today.withDayOfMonth(today.lengthOfMonth()).format(f), text(main, R.id.labelPeriodeFinTV));
		assertEquals(new Utils().toStr(total, 2) + " GB", text(main, R.id.consommationTV));
		assertEquals(Fixture.dayTotal(day) + " GB", text(main, R.id.todayTV));
		// On the first day of the month the period has no yesterday, so the screen shows "- GB".
		assertEquals(day > 1 ? Fixture.dayTotal(day - 1) + " GB" : "- GB", text(main, R.id.yesterdayTV));
		assertEquals("150 GB", text(main, R.id.capacityTV));
		double hours = LocalTime.now().getHour() / 24.0;
		// Today counts only by its elapsed share of hours: on day 10 at 18:00 the divisor is 9 +
		// 0.75 = 9.75 days.
		double average = Utils.Round(total / (day - 1 + hours));
		assertEquals(average + " GB", text(main, R.id.averageTV));
		// The projection is the rounded average times the month length, e.g. 2.5 in a 30-day month
		// gives 75.0. It is concatenated as a plain double, unlike the total, which goes through
		// toStr with two decimals.
		assertEquals(Utils.Round(average * today.lengthOfMonth()) + " GB", text(main, R.id.projectionTV));
		// Only the presence of a comma in the trend text is checked, not its value.
		assertTrue(text(main, R.id.tendanceTV).contains(","));
		// drawn at a phone size once shown, the data area gets room
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = main.getWindow().getDecorView();
		// Measuring and laying out the decor view at exactly 480 by 800 is what gives r1 a height;
		// without a layout pass every view reports zero.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertTrue(main.findViewById(R.id.r1).getHeight() > 0);

		// detection settled on Videotron, and the data and history were saved with the account
		CompteBean saved = Fixture.loadSettings().getComptes().get(0);
		assertEquals("VIDEOTRON", saved.getStrProviderCourant());
		// A single read records one detection attempt; the menu test expects 2 after a refresh.
		assertEquals(1, saved.getNbTestDetectProvider());
		assertNotNull(saved.getCacheValues().getConsommation());
		// The four history entries are the four periods the chart test reads back.
		assertEquals(4, saved.getHistory().getDatas().size());
	}

	@Test
	public void opensSettingsOrShowsErrorMessageOrCachedData() throws Exception {
		// no account: the settings screen opens
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// With nothing saved, the settings screen is started for a result with request code 999.
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(999, settings.requestCode);

		// an account unknown to both providers and nothing cached: the not-registered message
		Fixture.saveSettings(Fixture.compte("VL222", "VI", "100"));
		// No account was registered through fixture.accounts in this test, so the read can't find
		// VL222.
		ActivityMain unknown = Robolectric.buildActivity(ActivityMain.class).setup().get();
		String search = unknown.getString(R.string.msg_search);
		// The warning starts as msg_search, so waiting for it to change waits for the outcome of
		// the read, whatever text it ends on.
		Fixture.waitFor(() -> !text(unknown, R.id.warningTV).equals(search));
		// Resource messages carry a "$1" placeholder, which the expected text fills with
		// String.replace.
		assertEquals(unknown.getString(R.string.msg_not_registered).replace("$1", "VL222"), text(unknown, R.id.warningTV));

		// read once, then unknown again in a new process: the saved data with its date
		fixture.accounts(Fixture.account("VL222", "VIDEOTRON", "", 100));
		// load waits for the read, which also saves its cache with the account; the total and the
		// cache date are kept for the comparison below.
		String total = text(load(), R.id.consommationTV);
		String date = Fixture.loadSettings().getComptes().get(0).getCacheValues().getConsommation().getStrCacheDate();
		// Clearing the registered accounts and invalidating CacheManager's data leaves only what
		// the settings saved for the next activity to fall back on.
		fixture.accounts();
		CacheManager.invalidateData();
		ActivityMain cached = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fixture.waitFor(() -> text(cached, R.id.dateDonneeTV).length() > 0);
		// The fallback shows msg_no_data_available with the saved cache date, and the same total
		// as the live read.
		assertEquals(cached.getString(R.string.msg_no_data_available).replace("$1", date), text(cached, R.id.dateDonneeTV));
		assertEquals(total, text(cached, R.id.consommationTV));
	}

	/**
	 * Sends a down event at fromX, then an up event ten milliseconds later at toX on the same y; a
	 * fromX larger than toX swipes left, which moves the flipper forward.
	 */
	static void swipe(View.OnTouchListener swipe, View v, float fromX, float toX) {
		swipe.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		swipe.onTouch(v, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** The chart of a flipper row, its first series and the renderer's label of each bar. */
	static XYSeries chart(ActivityMain a, int row, String[] labels) {
		LinearLayout area = a.findViewById(row).findViewById(R.id.chart);
		// Fails if the chart was added more than once or not at all.
		assertEquals(1, area.getChildCount());
		GraphicalView gv = (GraphicalView) area.getChildAt(0);
		// Two series are expected; only the first, the bars, is returned for value checks.
		assertEquals(2, gv.getDataset().getSeriesCount());
		for (int k = 0; labels != null && k < labels.length; k++) {
			// Bar labels sit at x = 1, 2, …, so label k is read at k + 1.0; passing null skips the
			// label checks, as the daily chart does.
			assertEquals(labels[k], gv.getRenderer().getXTextLabel(k + 1.0));
		}
		return gv.getDataset().getSeriesAt(0);
	}

	@Test
	public void swipesThroughChartPagesBuiltFromHistory() throws Exception {
		fixture.accounts(Fixture.account("VL444", "VIDEOTRON", "", 150));
		Fixture.saveSettings(Fixture.compte("VL444", "VI", "150"));
		ActivityMain main = load();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewFlipper flipper = main.findViewById(R.id.viewFlipper1);
		Poucet poucet = main.findViewById(R.id.poucet);
		View.OnTouchListener swipe = shadowOf(flipper).getOnTouchListener();
		assertTrue(swipe instanceof SwipeDetector);

		// the four periods the stand-in serves, oldest first (the bars' order)
		LocalDate today = LocalDate.now();
		// Index 0 is three months back and index 3 the current month, matching the order of the
		// bars.
		double[] totals = new double[4];
		double[] averages = new double[4];
		String[] months = new String[4];
		for (int k = 0; k < 4; k++) {
			LocalDate start = today.minusMonths(3 - k).withDayOfMonth(1);
			// Past months count all their days; the current month counts only up to today.
			int days = k == 3 ? today.getDayOfMonth() : start.lengthOfMonth();
			for (int d = 1; d <= days; d++) {
				totals[k] += Fixture.dayTotal(d);
			}
			// Past months divide by their full length; the current month uses the same
			// days-before-today plus hour-fraction divisor as the dashboard average.
			double elapsed = k == 3 ? days - 1 + LocalTime.now().getHour() / 24.0 : days;
			averages[k] = Utils.Round(totals[k] / elapsed);
			// Labels use English short month names, e.g. "Jan", whatever the default locale.
			months[k] = start.format(DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH));
		}

		// From page 0, four left swipes visit pages 1, 2, 3 and wrap back to 0; the Poucet
		// indicator must follow the flipper each time.
		int[] pages = { 1, 2, 3, 0 };
		for (int page : pages) {
			swipe(swipe, flipper, 300, 100);
			assertEquals(page, flipper.getDisplayedChild());
			assertEquals(page, poucet.getIndicateurActif());
			if (page == 1 || page == 2) {
				XYSeries bars = chart(main, page == 1 ? R.id.row1 : R.id.row2, months);
				assertEquals(4, bars.getItemCount());
				for (int k = 0; k < 4; k++) {
					// Page 1 charts the monthly averages and page 2 the monthly totals, each
					// checked within 0.001.
					assertEquals(page == 1 ? averages[k] : totals[k], bars.getY(k), 0.001);
				}
			} else if (page == 3) {
				XYSeries days = chart(main, R.id.row3, null);
				// The daily page has one point per day so far, with point i holding
				// Fixture.dayTotal(i + 1).
				assertEquals(today.getDayOfMonth(), days.getItemCount());
				for (int i = 0; i < days.getItemCount(); i++) {
					assertEquals(Fixture.dayTotal(i + 1), days.getY(i), 0.001);
				}
			}
		}
		// back from the summary wraps to the daily page
		swipe(swipe, flipper, 100, 300);
		// A right swipe from page 0 wraps to the last page, 3.
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals(3, poucet.getIndicateurActif());
	}

	@Test
	public void menuRefreshesOpensSettingsAndAboutAndResetsDetection() throws Exception {
		fixture.accounts(Fixture.account("VL555", "VIDEOTRON", "", 150));
		Fixture.saveSettings(Fixture.compte("VL555", "VI", "150"));
		ActivityMain main = load();
		ShadowActivity screen = shadowOf(main);

		// refresh: the screen is rebuilt and filled by a new read (a second Videotron answer)
		screen.clickMenuItem(R.id.menu_refresh);
		// Refresh empties the usage text at once, so this check must come before the wait; after
		// the wait it would see the refilled value.
		assertEquals("", text(main, R.id.consommationTV));
		Fixture.waitFor(() -> text(main, R.id.consommationTV).length() > 0);
		// The count rises from 1 to 2 because the refresh ran a second detection read.
		assertEquals(2, CacheManager.getCompte().getNbTestDetectProvider());

		screen.clickMenuItem(R.id.menu_settings);
		IntentForResult settings = screen.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Same request code as the settings screen opened when no account is saved.
		assertEquals(999, settings.requestCode);

		screen.clickMenuItem(R.id.menu_about);
		assertEquals(main.getString(R.string.apropos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		screen.clickMenuItem(R.id.menu_getfullfunctionnality);
		assertEquals(main.getString(R.string.not_yet_available), ShadowToast.getTextOfLatestToast());

		screen.clickMenuItem(R.id.menu_refresh_provider);
		// Resetting detection restores the short "VI" code and zeroes the attempt count, and a
		// toast confirms it.
		assertEquals("VI", CacheManager.getCompte().getStrProviderCourant());
		assertEquals(0, CacheManager.getCompte().getNbTestDetectProvider());
		assertEquals(main.getString(R.string.messsage_refresh_provider), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void capComesFromVideotronUserKeyOnStart() throws Exception {
		// The registered account carries key "KEY666" and a cap of 120, while the saved settings
		// say 50.
		fixture.accounts(Fixture.account("VL666", "VIDEOTRON", "KEY666", 120));
		CompteBean compte = Fixture.compte("VL666", "VIDEOTRON", "50");
		compte.setVideotronUserKeyActive(true);
		compte.setStrVideotronUserKey("KEY666");
		Fixture.saveSettings(compte);
		load();
		// With the user key enabled, the cap read from the account must replace the saved one;
		// that update can land after the usage text, so it gets its own wait.
		Fixture.waitFor(() -> "120".equals(CacheManager.getCompte().getStrPlafondConsommationCourant()));
	}

	@Test
	public void licenceRefusalClosesDashboard() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The activity is built without any account or settings set up in this test; idling runs
		// the queued main-thread work, after which the screen must be finishing and show the
		// licence_refused toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(main.getString(R.string.licence_refused), ShadowToast.getTextOfLatestToast());
	}
}
