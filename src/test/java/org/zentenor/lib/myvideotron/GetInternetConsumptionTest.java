/*
 * Checks GetInternetConsumption against pages served by the Fixture rule and by a local
 * HttpServer. It covers period totals, day rows, averages and projections for the current and
 * three past periods, the ErrorCode of each failure, and the estimation examples. Base URLs are
 * switched through the consotron.url.videotron property, which ConstantesGenerales reads on every
 * call.
 */
package org.zentenor.lib.myvideotron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationJourBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.mobisoft.Fixture;
import org.zentenor.mobisolutions.librairies.utils.Utils;

@RunWith(AppTestRunner.class)
public class GetInternetConsumptionTest {

	@Rule
	public Fixture fixture = new Fixture();

	/**
	 * Returns the message of the exception the call throws, and fails the test when it throws
	 * none; the null return is never reached.
	 */
	static String error(Callable<?> call) {
		try {
			call.call();
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("no error");
		return null;
	}

	@Test
	public void readsCurrentAndThreePastPeriodsWithTheirDays() throws Exception {
		// Registers account VL111 with the Fixture before reading it.
		fixture.accounts(Fixture.account("VL111", "VIDEOTRON", "", 150));
		List<ConsommationBean> list = new GetInternetConsumption().run("VL111", true);

		assertEquals(4, list.size());
		LocalDate today = LocalDate.now();
		for (int back = 0; back < 4; back++) {
			LocalDate start = today.minusMonths(back).withDayOfMonth(1);
			ConsommationBean conso = list.get(back);
			// The current period has one row per day up to today; past periods have a row for
			// every day of their month.
			int days = back == 0 ? today.getDayOfMonth() : start.lengthOfMonth();
			double down = 0, up = 0;
			for (int d = 1; d <= days; d++) {
				// Expected sums: odd days use the first DAYS pair and even days the second, with
				// download in column 0 and upload in column 1.
				down += Fixture.DAYS[(d - 1) % 2][0];
				up += Fixture.DAYS[(d - 1) % 2][1];
			}
			assertEquals(start.format(DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH)), conso.getDtDebutFormated());
			assertEquals(java.sql.Date.valueOf(start.withDayOfMonth(start.lengthOfMonth())), conso.getDtFin());
			assertEquals(new Utils().toStr(down, 2), conso.getDownload());
			assertEquals(new Utils().toStr(up, 2), conso.getUpload());
			assertEquals(down + up, conso.getTotalDouble(), 0.001);
			List<ConsommationJourBean> detail = conso.getDetail();
			assertEquals(days, detail.size());
			double sum = 0;
			for (int d = 1; d <= days; d++) {
				assertEquals(start.withDayOfMonth(d).format(DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH)), detail.get(d - 1).getDay());
				assertEquals(Fixture.dayTotal(d), detail.get(d - 1).getTotal(), 0.001);
				sum += detail.get(d - 1).getTotal();
			}
			assertEquals(conso.getTotalDouble(), sum, 0.001);
			if (back > 0) {
				// a closed period: average over all its days, projection = what was used
				assertEquals(sum / days, conso.getMoyenneTotalDouble(), 0.001);
				assertEquals(sum, conso.getProjectionTotalDouble(), 0.001);
			}
		}
		// the current period: projection over the whole month, today's amount from the last row
		ConsommationBean current = list.get(0);
		// The expected average divides the total by the elapsed time in days, counting whole days
		// before today plus today's hours; at 18:00 on the 11th that is 10.75 days.
		double average = Utils.Round(current.getTotalDouble() / (today.getDayOfMonth() - 1 + LocalTime.now().getHour() / 24.0));
		assertEquals(Utils.Round(average * today.lengthOfMonth()), current.getProjectionTotalDouble(), 0.001);
		// Today's figure is the last row's total, as a string.
		assertEquals(String.valueOf(Fixture.dayTotal(today.getDayOfMonth())), current.getdConsommationJourEnCours());
	}

	@Test
	public void errorsGiveTheirCodes() throws Exception {
		GetInternetConsumption bo = new GetInternetConsumption();
		// VL999 is not registered, so both overloads must fail with NOT_REGISTERED.
		assertEquals(ErrorCode.NOT_REGISTERED, error(() -> bo.run("VL999", true)));
		assertEquals(ErrorCode.NOT_REGISTERED, error(() -> bo.run("VL999", false, true)));

		// pages without the expected parts: /plain has none, /baddate has an unreadable period;
		// /newyear's periods (current and past) run over New Year, with the end's year alone
		HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		pages.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// /plain has no usage title; every other path serves the same title and three
			// quantities, 1.00, 0.10 and 1.10.
			byte[] body = (path.startsWith("/plain") ? "<html><body>Welcome</body></html>"
					: "<div class=\"titre_consommation\"><h3>Usage from  " + (path.startsWith("/newyear") ? "December 15 to January 14, 2027" : "Smarch 1 to Smarch 31, 2026") + "</h3></div>"
							+ "<span class=\"quantities\">1.00</span><span class=\"quantities\">0.10</span><span class=\"quantities\">1.10</span>")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		pages.start();
		try {
			String base = "http://127.0.0.1:" + pages.getAddress().getPort();
			System.setProperty("consotron.url.videotron", base + "/plain");
			assertEquals(ErrorCode.DATA_NOT_AS_EXEPECTED, error(() -> bo.run("VL111", false)));
			System.setProperty("consotron.url.videotron", base + "/baddate");
			// Smarch is no English month, so the period dates cannot be parsed.
			assertEquals(ErrorCode.DATA_NOT_AS_EXEPECTED, error(() -> bo.run("VL111", false)));
			System.setProperty("consotron.url.videotron", base + "/newyear");
			List<ConsommationBean> newYear = bo.run("VL111", true);
			assertEquals(4, newYear.size());
			for (ConsommationBean conso : newYear) {
				// Every period, past ones included, gets the same page, so all four must start in
				// December of the year before the end's year.
				assertEquals(java.sql.Date.valueOf("2026-12-15"), conso.getDtDebut());
			}
			// The mid-December to mid-January period covers 17 + 14 = 31 days, so the closed
			// period's average is 1.1 / 31.
			assertEquals(1.1 / 31, newYear.get(1).getMoyenneTotalDouble(), 0.001);
		} finally {
			pages.stop(0);
		}

		// nobody listening
		int port;
		// Binding port 0 and then closing the socket yields a port with nobody listening, so the
		// request is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("consotron.url.videotron", "http://127.0.0.1:" + port);
		assertEquals(ErrorCode.NO_RESPONSE, error(() -> bo.run("VL111", true)));
	}

	/**
	 * Local time on the given day and hour of the test month, with minutes and seconds at zero.
	 */
	static Date at(int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2026, Calendar.MARCH, day, hour, 0);
		return cal.getTime();
	}

	/**
	 * A period with the given total, all of it download, starting on the 1st at midnight and
	 * ending on lastDay.
	 */
	static ConsommationBean used(String total, int lastDay) {
		ConsommationBean conso = new ConsommationBean();
		conso.setDownload(total, 1);
		conso.setUpload("0", 1);
		conso.setTotal(total, 1);
		conso.setDtDebut(at(1, 0));
		conso.setDtFin(at(lastDay, 0));
		return conso;
	}

	@Test
	public void estimationsFollowTheExamplesOfTheirComments() {
		// 10 days and 18 hours elapsed, 43 used: 4.0 a day; dates 29 days apart: 30 days
		ConsommationBean conso = new GetInternetConsumption().calculateEstimation(used("43", 30), at(11, 18));
		assertEquals(4.0, conso.getMoyenneTotalDouble(), 0.001);
		assertEquals(120.0, conso.getProjectionTotalDouble(), 0.001);

		// 12 days and 6 hours elapsed, 49 used: 4.0 a day; dates 30 days apart: 31 days
		IConsommationBO bo = new IConsommationBO() {
			@Override
			public ProviderDataBean run(String idCompteVideotron, boolean loadHistory) {
				return null;
			}
		};
		conso = bo.calculateEstimation(used("49", 31), at(13, 6));
		assertEquals(4.0, conso.getMoyenneTotalDouble(), 0.001);
		assertEquals(124.0, conso.getProjectionTotalDouble(), 0.001);
	}
}
