package org.zentenor.mobisoft.consovideotron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.mobisoft.Fixture;
import org.zentenor.mobisoft.consotronapplib.R;
import org.zentenor.mobisolutions.librairies.utils.Utils;

@RunWith(AppTestRunner.class)
public class DashboardTest {

	@Rule
	public Fixture fixture = new Fixture();

	static String text(ActivityMain a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCurrentPeriodFromDetectedProvider() throws Exception {
		fixture.accounts(Fixture.account("VL111", "VIDEOTRON", "", 150));
		Fixture.saveSettings(Fixture.compte("VL111", "VI", "150"));

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fixture.waitFor(() -> text(main, R.id.consommationTV).length() > 0);

		LocalDate today = LocalDate.now();
		int day = today.getDayOfMonth();
		double total = 0;
		for (int d = 1; d <= day; d++) {
			total += Fixture.dayTotal(d);
		}
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.getDefault());
		assertEquals(today.withDayOfMonth(1).format(f), text(main, R.id.labelPeriodeDebutTV));
		assertEquals(today.withDayOfMonth(today.lengthOfMonth()).format(f), text(main, R.id.labelPeriodeFinTV));
		assertEquals(new Utils().toStr(total, 2) + " GB", text(main, R.id.consommationTV));
		assertEquals(Fixture.dayTotal(day) + " GB", text(main, R.id.todayTV));
		assertEquals(Fixture.dayTotal(day - 1) + " GB", text(main, R.id.yesterdayTV));
		assertEquals("150 GB", text(main, R.id.capacityTV));
		double hours = java.time.LocalTime.now().getHour() / 24.0;
		double average = Utils.Round(total / (day - 1 + hours));
		assertEquals(average + " GB", text(main, R.id.averageTV));
		assertEquals(Utils.Round(average * today.lengthOfMonth()) + " GB", text(main, R.id.projectionTV));
		assertTrue(text(main, R.id.tendanceTV).contains(","));

		// detection settled on Videotron, and the data and history were saved with the account
		CompteBean saved = Fixture.loadSettings().getComptes().get(0);
		assertEquals("VIDEOTRON", saved.getStrProviderCourant());
		assertEquals(1, saved.getNbTestDetectProvider());
		assertNotNull(saved.getCacheValues().getConsommation());
		assertEquals(4, saved.getHistory().getDatas().size());
	}
}
