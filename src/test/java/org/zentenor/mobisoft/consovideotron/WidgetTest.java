/*
 * Tests the home-screen widget across its lifecycle: placing it through the configure activity,
 * the alarm that starts ImageWidgetDataServiceImpl, the views the service fills, click intents,
 * the refresh broadcast sent from the dashboard, and alarm removal on delete. The first test walks
 * these stages in order, because each one depends on the bound ids and alarms left by the one
 * before. The other two tests call the service's getDataInfo and getDataWarning directly, setting
 * CacheManager data, message codes and the shadow network state to check which resource string
 * each combination picks. withCache builds an account whose saved cache carries a chosen date.
 */
package org.zentenor.mobisoft.consovideotron;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.zentenor.lib.myvideotron.ConsommationCacheFactory;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.lib.myvideotron.helper.ProviderDataHelper;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.mobisoft.Fixture;
import org.zentenor.mobisoft.consotronapplib.R;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;
import org.zentenor.mobisoft.consovideotron.widget.ImageWidgetDataServiceImpl;
import org.zentenor.mobisoft.consovideotron.widget.ImageWidgetProviderImpl;
import org.zentenor.mobisolutions.librairies.utils.Utils;

@RunWith(AppTestRunner.class)
public class WidgetTest {

	/**
	 * The widget id bound in the tests; ID + 1 is used for a second widget later.
	 */
	static final int ID = 7;

	@Rule
	public Fixture fixture = new Fixture();

	/**
	 * The Robolectric application, used for system services, resources, and tracking of started
	 * activities and broadcasts.
	 */
	Application app = RuntimeEnvironment.getApplication();

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	String s(int id) {
		return app.getString(id);
	}

	/** The account with data saved on that date. */
	static CompteBean withCache(CompteBean compte, String date) {
		ConsommationBean conso = new ConsommationBean();
		// A single consumption entry with total "1.00" and the "OK" message code make up the
		// cached read.
		conso.setTotal("1.00", 1);
		ProviderDataBean data = new ProviderDataBean();
		data.setList(new ArrayList<>(Collections.singletonList(conso)));
		data.setStrCacheDate(date);
		data.setMessageCode("OK");
		// The cache is built from the serialized ProviderDataBean JSON and tied to the account's
		// number.
		compte.setCacheValues(new ConsommationCacheFactory(ProviderDataHelper.serialize(data), compte.getStrCompteVideotronCourant()));
		return compte;
	}

	/** The scheduled alarms that start the data service for that widget. */
	List<ScheduledAlarm> alarms(int widgetId) {
		List<ScheduledAlarm> found = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// getSavedIntent recovers the intent inside the alarm's PendingIntent; alarms for
			// other components, or with a different or missing widget id (read as -1), are
			// skipped.
			Intent started = shadowOf(alarm.operation).getSavedIntent();
			if (ImageWidgetDataServiceImpl.class.getName().equals(started.getComponent().getClassName())
					&& started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == widgetId) {
				found.add(alarm);
			}
		}
		return found;
	}

	@Test
	public void placedWidgetIsConfiguredFilledRefreshedAndRemoved() throws Exception {
		fixture.accounts(Fixture.account("VL111", "VIDEOTRON", "", 150));
		// An old cache date makes the service read the provider when the alarm fires, instead of
		// reusing the cache.
		Fixture.saveSettings(withCache(Fixture.compte("VL111", "VI", "150"), "2026-11-30 08:00:00"));

		// placing: the host binds a new id to the provider, then opens the configure activity its info names
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		shadowOf(manager).bindAppWidgetId(ID, new ComponentName(app, ImageWidgetProviderImpl.class));
		XmlResourceParser info = app.getResources().getXml(R.xml.widget_provider);
		while (info.next() != XmlResourceParser.START_TAG);
		String configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		assertEquals(SettingsActivity.class.getName(), configure);
		Intent configureIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, configureIntent).setup().get();
		// Opened for configuration, the screen stays open and schedules nothing until it is
		// closed.
		assertFalse(settings.isFinishing());
		assertTrue(alarms(ID).isEmpty());

		// closing gives the host its id back and schedules the data service for that widget
		settings.findViewById(R.id.btClose).performClick();
		assertTrue(settings.isFinishing());
		// RESULT_OK with the widget id in the result intent tells the host to keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(ID, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		List<ScheduledAlarm> scheduled = alarms(ID);
		assertEquals(1, scheduled.size());
		// The alarm repeats, so its interval must be positive.
		assertTrue(scheduled.get(0).getIntervalMs() > 0);

		// the alarm fires: the cache is old, so the service reads the provider and fills the widget
		Robolectric.buildService(ImageWidgetDataServiceImpl.class, shadowOf(scheduled.get(0).operation).getSavedIntent()).create().startCommand(0, 1);
		// The views are filled in the background, so the wait checks both that they exist and that
		// the total is set.
		Fixture.waitFor(() -> shadowOf(manager).getViewFor(ID) != null && text(shadowOf(manager).getViewFor(ID), R.id.tvTotalPeriode).length() > 0);
		View widget = shadowOf(manager).getViewFor(ID);
		LocalDate today = LocalDate.now();
		int day = today.getDayOfMonth();
		double total = 0;
		for (int d = 1; d <= day; d++) {
			total += Fixture.dayTotal(d);
		}
		// Same elapsed-days average as on the dashboard; here the projection is also formatted
		// with two decimals.
		double average = Utils.Round(total / (day - 1 + LocalTime.now().getHour() / 24.0));
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.getDefault());
		assertEquals("Home VL111", text(widget, R.id.tvLabel));
		assertEquals(today.withDayOfMonth(1).format(f) + " to " + today.withDayOfMonth(today.lengthOfMonth()).format(f), text(widget, R.id.tvPeriode));
		assertEquals(new Utils().toStr(total, 2) + " GB", text(widget, R.id.tvTotalPeriode));
		assertEquals(new Utils().toStr(Utils.Round(average * today.lengthOfMonth()), 2) + " GB", text(widget, R.id.tvTotalPeriodeEstimated));
		// Only the prefix is compared: the valid-read message dated today.
		assertTrue(text(widget, R.id.tvInformation).startsWith(s(R.string.msg_lecture_donnee_valide).replace("$1", today.toString())));
		// Right after a read, the next update is announced as 48.
		assertEquals(s(R.string.msg_update_date).replace("$1", "48"), text(widget, R.id.tvCondition));

		// a click opens the dashboard, every time
		widget.findViewById(R.id.widget).performClick();
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), click.getComponent().getClassName());
		// The second click must start the dashboard again with the widget id, so the first click
		// must not use up the click intent.
		widget.findViewById(R.id.widget).performClick();
		assertEquals(ID, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// a settings change on the dashboard asks the provider to refresh the placed widgets
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fixture.waitFor(() -> text(main.getWindow().getDecorView(), R.id.consommationTV).length() > 0);
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// Clearing first keeps only the broadcasts caused by the result delivered next.
		shadowOf(app).clearBroadcastIntents();
		// Code 901, the settings screen's data-update result, must make the dashboard broadcast
		// REFRESH_ACTION to the provider with every bound id, here only ID.
		shadowOf(main).receiveResult(open.intent, 901, new Intent());
		Intent refresh = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("REFRESH_ACTION".equals(sent.getAction())) {
				refresh = sent;
			}
		}
		assertNotNull(refresh);
		assertEquals(ImageWidgetProviderImpl.class.getName(), refresh.getComponent().getClassName());
		assertArrayEquals(new int[] { ID }, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		// The dashboard reloads after the result; waiting lets that work finish before the next
		// step.
		Fixture.waitFor(() -> text(main.getWindow().getDecorView(), R.id.consommationTV).length() > 0);

		// each widget's click carries its own id
		shadowOf(manager).bindAppWidgetId(ID + 1, new ComponentName(app, ImageWidgetProviderImpl.class));
		// Updates both widgets in one call; the loop then checks that the click of each carries
		// its own id, starting with the new widget.
		Robolectric.buildService(ImageWidgetDataServiceImpl.class).create().get().doWidgetUpdate(new int[] { ID, ID + 1 }, ID + 1);
		for (int id : new int[] { ID + 1, ID }) {
			shadowOf(manager).getViewFor(id).findViewById(R.id.widget).performClick();
			assertEquals(id, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}

		// deleting cancels its alarm
		assertFalse(alarms(ID).isEmpty());
		// onDeleted is called directly, as the host does when the widget is removed.
		new ImageWidgetProviderImpl().onDeleted(app, new int[] { ID });
		assertTrue(alarms(ID).isEmpty());
	}

	@Test
	public void infoTextFollowsMessageCodeConnectionAndCache() {
		ImageWidgetDataServiceImpl service = Robolectric.buildService(ImageWidgetDataServiceImpl.class).create().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		String date = "2026-12-15 10:00:00";
		// With no account or data in CacheManager, the info is the no-data message with an empty
		// date.
		assertEquals(s(R.string.msg_no_data_available).replace("$1", ""), service.getDataInfo());

		CacheManager.setCompte(withCache(Fixture.compte("VL111", "VIDEOTRON", "150"), date));
		ProviderDataBean data = new ProviderDataBean();
		CacheManager.setData(data);
		data.setMessageCode("OK");
		// Code "OK" gives the valid-read message with the cache date.
		assertEquals(s(R.string.msg_lecture_donnee_valide).replace("$1", date), service.getDataInfo());

		data.setMessageCode("A");
		// With any other code, here "A", the text depends on the network: with Wi-Fi connected it
		// is the cache message, and with no network the no-data-on-Wi-Fi message.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals(s(R.string.msg_lecture_cache).replace("$1", date), service.getDataInfo());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(s(R.string.msg_no_data_available_wifi).replace("$1", date), service.getDataInfo());

		data.setMessageCode("B-3 - NO_RESPONSE");
		// "B-3 - NO_RESPONSE" gives the no-connection message while offline, and an empty string
		// once Wi-Fi is up.
		assertEquals(s(R.string.msg_no_connection), service.getDataInfo());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals("", service.getDataInfo());

		// cached data without an account cache
		CacheManager.setCompte(Fixture.compte("VL111", "VIDEOTRON", "150"));
		data.setMessageCode("A");
		// When the account has no cached value, the date placeholder becomes "--".
		assertEquals(s(R.string.msg_no_data_available).replace("$1", "--"), service.getDataInfo());
	}

	@Test
	public void warningTextGivesMinutesLeftOrMissingCache() {
		ImageWidgetDataServiceImpl service = Robolectric.buildService(ImageWidgetDataServiceImpl.class).create().get();
		// With nothing in CacheManager, the warning is the one for no cache and no response.
		assertEquals(s(R.string.msg_no_data_in_cache_and_no_response_no_connection), service.getDataWarning());

		ProviderDataBean data = new ProviderDataBean();
		// "C - CACHE_NOT_USED" gives the plain missing-cache warning.
		data.setMessageCode("C - CACHE_NOT_USED");
		CacheManager.setData(data);
		assertEquals(s(R.string.msg_no_data_in_cache), service.getDataWarning());

		data.setMessageCode("OK");
		// Marks the data as read ten minutes and five seconds ago, so the expected 38 is ten less
		// than the 48 shown after a fresh read.
		CacheManager.setCurrentTime(System.currentTimeMillis() - 10 * 60 * 1000 - 5000);
		assertEquals(s(R.string.msg_update_date).replace("$1", "38"), service.getDataWarning());
	}
}
