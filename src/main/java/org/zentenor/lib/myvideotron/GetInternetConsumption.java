/*
 * Fetches an account's current Internet usage page and scrapes the billing period, the download,
 * upload and total amounts and the per-day rows into a ConsommationBean, then adds per-day
 * averages and an end-of-period projection. run makes one GET with a fresh cookie store. When
 * history is requested, it reuses that context for one POST per earlier billing period, each
 * parsed the same way into another bean. Parsing relies on HtmlSplit keeping the text after each
 * match, read back with getNextString, so values must be extracted in page order. Failures surface
 * as Exceptions whose message is an ErrorCode constant.
 */
package org.zentenor.lib.myvideotron;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationJourBean;
import org.zentenor.mobisolutions.librairies.utils.Utils;
import org.zentenor.mobisolutions.librairies.utils.date.DateUtils;
import org.zentenor.mobisolutions.librairies.utils.http.HttpResultBean;
import org.zentenor.mobisolutions.librairies.utils.http.HttptoolsUtils;
import org.zentenor.mobisolutions.librairies.utils.parse.html.HtmlSplit;

public class GetInternetConsumption {

	final boolean debug = false;


	/**
	 * Path appended to ConstantesGenerales.getUrlVideotron(); run puts the account id in place of
	 * %1. The query asks for English text, which the " to " split and month-name handling below
	 * expect.
	 */
	final String URL_VIDEOTRON_EN_COURS = "/client/residentiel/secur/CIUser.do?vl=%1&standardFlow=true&showDetails=false&locale=en&dataVolumeUnitCode=MB";

 
	
 	/**
 	 * Fills the average and projection fields of conso in place and returns the same bean.
 	 * Averages divide by elapsed days plus today's hours; projections multiply by diffDay + 1, so
 	 * the first and last days both count. Example: 10 days at 15:00 gives 10.625, so a total of 50
 	 * averages about 4.71 a day, and with diffDay 30 it projects about 146.
 	 */
 	public ConsommationBean calculateEstimation(final ConsommationBean conso,
			final Date dtLastCheck) {

		final int diffDay = DateUtils.diff(conso.getDtFin(), conso.getDtDebut());

		int diffDayEnCours = DateUtils.diff(dtLastCheck, conso.getDtDebut());

		final Calendar calLastCheck = Calendar.getInstance();
		calLastCheck.setTime(dtLastCheck);
		// Hours since midnight at the check time, counted as the elapsed part of today (15:00 adds
		// 15/24).
		final int diffToMidnight = calLastCheck.get(Calendar.HOUR_OF_DAY);

		// elapsed days including the fraction of the current day, at least one hour so the first
		// hour of a period does not divide by zero
		final double diff = Math.max(diffDayEnCours + diffToMidnight / 24.0, 1.0 / 24);

		conso.setMoyenneDownloadDouble(Utils.Round(conso.getDownloadDouble()
				/ diff));
		conso.setMoyenneTotalDouble(Utils.Round(conso.getTotalDouble() / diff));
		conso.setMoyenneUploadDouble(Utils.Round(conso.getUploadDouble() / diff));


		conso.setProjectionDownloadDouble(Utils.Round(conso
				.getMoyenneDownloadDouble() * (diffDay + 1)));
		conso.setProjectionTotalDouble(Utils.Round(conso
				.getMoyenneTotalDouble() * (diffDay + 1)));
		conso.setProjectionUploadDouble(Utils.Round(conso
				.getMoyenneUploadDouble() * (diffDay + 1)));
		return conso;

	}
	
	/**
	 * A period over New Year gives only its end's year ("December 15 to January 14, 2016"), and
	 * the start copies it; a start that then falls after the end is in the year before.
	 */
	static Date startBeforeEnd(Date debut, Date fin) {
		// A start equal to the end is kept; only a strictly later start moves back one year.
		if (!debut.after(fin)) {
			return debut;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(debut);
		cal.add(Calendar.YEAR, -1);
		return cal.getTime();
	}

	/**
	 * Calls the three-argument run with the stub flag off, so the live site is queried.
	 */
	public List<ConsommationBean> run(String strIdCompteVideotron,
			final boolean loadHistory) throws Exception {
		return run(strIdCompteVideotron, loadHistory, false);
	}

	/**
	 * Reads up to 31 daily rows. Each pass finds a row title, then its download, upload and total
	 * cells through getNextString, so the cells must follow the title in that order. A
	 * StringIndexOutOfBoundsException ends the loop with the rows read so far, and a row that
	 * fails partway is not added.
	 */
	public List<ConsommationJourBean> getDetails(String value)
	{
		HtmlSplit htmlSplit = new HtmlSplit();
		List<ConsommationJourBean> detail = new ArrayList<ConsommationJourBean>();
		int i =0;
		
		while(i< 31)
		{
			try{

			ConsommationJourBean jour =new ConsommationJourBean();
			
			jour.setDay(htmlSplit.extractValueFromTag(value,"<tr ><td class=\"vchart_value_title", "\">", "</td>" ));

			String dayText = jour.getDay();
			// Shortens English month names to three letters, e.g. "September 14" becomes "Sep 14";
			// May needs no change.
			dayText = dayText.replace("January ", "Jan ");
			dayText = dayText.replace("February ", "Feb ");
			dayText = dayText.replace("March ", "Mar ");
			dayText = dayText.replace("April ", "Apr ");
			dayText = dayText.replace("June ", "Jun ");
			dayText = dayText.replace("July ", "Jul ");
			dayText = dayText.replace("August ", "Aug ");
			dayText = dayText.replace("September ", "Sep ");
			dayText = dayText.replace("October ", "Oct ");
			dayText = dayText.replace("November ", "Nov ");
			dayText = dayText.replace("December ", "Dec ");
			jour.setDay(dayText);
			jour.setDownload(Utils.Round(Utils.toDouble(htmlSplit.extractValueFromTag(htmlSplit.getNextString(), "class=\"vchart_value_1\">", "\">", "</td>" ))));
			jour.setUpload(Utils.Round(Utils.toDouble(htmlSplit.extractValueFromTag(htmlSplit.getNextString(), "class=\"vchart_value_2\">", "\">", "</td>" ))));
			double val = Utils.Round(Utils
					.toDouble(htmlSplit.extractValueFromTag(
							htmlSplit.getNextString(), "class=\"vchart_value_totals\">","\">", "</td>")));
			jour.setTotal(val);		
			
			detail.add(jour);
			// Continues after this row's total cell, so the next pass finds the following row.
			value = htmlSplit.getNextString();
			i++;
			}catch(java.lang.StringIndexOutOfBoundsException e){
				break;
			}
		}
		
		return detail;
	}
	
	/**
	 * Returns the current period's bean first, then one bean per earlier period when loadHistory
	 * is set. With bouchon set, a local test page replaces the site.
	 */
	public List<ConsommationBean> run(String strIdCompteVideotron,
			boolean loadHistory, boolean bouchon) throws Exception {

		List<ConsommationBean> list = new ArrayList<ConsommationBean>();

		HttpResultBean response = null;
		
		// The store goes into the context under HttpClient's cookie-store attribute. The history
		// POSTs get the same context, so cookies from this GET go along.
		BasicCookieStore store = new BasicCookieStore();
		HttpContext httpContext = new BasicHttpContext();
		httpContext.setAttribute("http.cookie-store", store);

		
		String url;
		if (!bouchon) {

			url = URL_VIDEOTRON_EN_COURS.replace("%1",
					strIdCompteVideotron);

			response = new HttptoolsUtils().getResponse(ConstantesGenerales.getUrlVideotron() + url, httpContext);
			
			
		} else {
			// stub: read a local test page instead of calling the site
			try {
				response = new HttpResultBean();
				response.setResponse(FileUtils.readFileToString(new File(
						"src/test/resources/VI_NOT_REGISTERED.html"), "UTF-8"));
				response.setCode(200);

			} catch (IOException e) {
			}
			// History is turned off in stub mode, so no POST reaches the site.
			loadHistory = false;

		}

		// A missing response or an empty body is reported as NO_RESPONSE before any parsing.
		if ( response==null ||  response.getResponse() == null || response.getResponse().equals("") ) {
			throw new Exception(ErrorCode.NO_RESPONSE);
		}

		if ( response.getResponse()
				.contains(
						"The details of your Internet service are temporarily unavailable. Please try again later.")) {
			throw new Exception(ErrorCode.NOT_REGISTERED);
		}

		HtmlSplit htmlSplit = new HtmlSplit();

		try {

			ConsommationBean conso = new ConsommationBean();
			conso.setPeriodeVideotron((htmlSplit.extractValueFromTag(response.getResponse(),
					"titre_consommation", "\">", "</div>")));
			// Each quantities span is searched from where the previous match ended: download, then
			// upload, then total. Reordering these calls would swap the values.
			conso.setDownload(htmlSplit.extractValueFromTag(response.getResponse(),
					"quantities", "\">", "</span>"), 1);
			conso.setUpload(htmlSplit.extractValueFromTag(
					htmlSplit.getNextString(), "quantities", "\">", "</span>"), 1);
			conso.setTotal(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
					"quantities", "\">", "</span>"), 1);

			// Splits the period at " to " (a bare "to" would match inside "October"); "March 3 to
			// April 2, 2015" gives "March 3" and "April 2, 2015".
			conso.setPeriodeDebut((conso.getPeriode()
					.substring(0, conso.getPeriode().indexOf(" to ")).trim()));
			conso.setPeriodeFin((conso.getPeriode().substring(conso.getPeriode()
					.indexOf(" to ") + 4).trim()));
			
			// A start without a year takes the end's year: "March 3" to "April 2, 2015" gives
			// "March 3, 2015".
			if (conso.getPeriodeFin().indexOf(",")!=-1 && conso.getPeriodeDebut().indexOf(",")==-1){
				String year = conso.getPeriodeFin().substring(conso.getPeriodeFin().indexOf(",")+1).trim();
				conso.setPeriodeDebut(conso.getPeriodeDebut() + ", " + year);
			}

			try {
				// Both ends must read as full month, day and year, or DATA_NOT_AS_EXEPECTED is
				// thrown; the start is adjusted only once the end is known.
				conso.setDtDebut((new SimpleDateFormat("MMMM dd, yyyy", ConstantesGenerales.locale).parse(conso
						.getPeriodeDebut())));
				conso.setDtFin((new SimpleDateFormat("MMMM dd, yyyy", ConstantesGenerales.locale).parse(conso.getPeriodeFin())));
				conso.setDtDebut(startBeforeEnd(conso.getDtDebut(), conso.getDtFin()));
				conso.setDtDebutFormated(new SimpleDateFormat("MMM", ConstantesGenerales.locale).format(conso
						.getDtDebut()));
			} catch (ParseException e) {
				throw new Exception(ErrorCode.DATA_NOT_AS_EXEPECTED);
			}
						
			
			conso = calculateEstimation(conso,new Date());
			
			
			// The daily rows are searched from the top of the page, not from where the totals
			// parsing stopped.
			String value = response.getResponse();
			List<ConsommationJourBean> detail = getDetails(value);


			conso.setDetail(detail);
			
			// Keeps the total of the last day with nonzero usage as the current day's consumption;
			// if every day is zero, it is never set.
			for (int i = 0; i < detail.size(); i++) {
				if (detail.get(i).getTotal() != 0.0) {
					conso.setdConsommationJourEnCours(String.valueOf(detail.get(i).getTotal()));
				}

			}

			list.add(conso);

		} catch (java.lang.StringIndexOutOfBoundsException e) {
			throw new Exception(ErrorCode.DATA_NOT_AS_EXEPECTED);
		} finally {

			// Runs even when the current period failed, and that exception still propagates
			// afterwards. An exception from a history request replaces it and skips the remaining
			// periods.
			if (loadHistory) {
				// Posts billingPeriodString 1, 2 and 3, each with the same account id and flags as
				// the first request.
				for (int i = 1; i < 4; i++) {
					ConsommationBean historyConso = new ConsommationBean();
					try {

						url = "/client/residentiel/secur/CIUserSecurise.do";

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);
						nameValuePairs.add(new BasicNameValuePair("vl",
								strIdCompteVideotron));
						nameValuePairs.add(new BasicNameValuePair(
								"standardFlow", "true"));
						nameValuePairs.add(new BasicNameValuePair(
								"showDetails", "false"));
						nameValuePairs.add(new BasicNameValuePair(
								"billingPeriodString", String.valueOf(i)));
						nameValuePairs.add(new BasicNameValuePair("locale",
								"en"));

						HttpResponse httpresponse = new HttptoolsUtils()
								.postResponse(ConstantesGenerales.getUrlVideotron()
										+ url, nameValuePairs, httpContext);

						
						String html = new HttptoolsUtils().getText(httpresponse);
						// Parsed like the current period, with the same year copy and start
						// adjustment, but index errors here propagate as they are rather than as
						// an ErrorCode.
						historyConso
								.setPeriodeVideotron((htmlSplit.extractValueFromTag(html, "titre_consommation", "\">", "</div>")));
						historyConso.setDownload(
								htmlSplit.extractValueFromTag(html, "quantities", "\">","</span>"),1);
						historyConso
								.setUpload(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
										"quantities", "\">", "</span>"),1);
						historyConso
								.setTotal(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
										"quantities", "\">", "</span>"),1);

						historyConso.setPeriodeDebut((historyConso.getPeriode()
								.substring(0, historyConso.getPeriode().indexOf(
										" to ")).trim()));
						historyConso
								.setPeriodeFin((historyConso.getPeriode().substring(
										historyConso.getPeriode().indexOf(" to ") + 4)
										.trim()));
						if (historyConso.getPeriodeFin().indexOf(",")!=-1 && historyConso.getPeriodeDebut().indexOf(",")==-1){
							String year = historyConso.getPeriodeFin().substring(historyConso.getPeriodeFin().indexOf(",")+1).trim();
							historyConso.setPeriodeDebut(historyConso.getPeriodeDebut() + ", " + year);
						}
						try {

							historyConso.setDtDebut((new SimpleDateFormat(
									"MMMM dd, yyyy", ConstantesGenerales.locale).parse(historyConso
									.getPeriodeDebut())));
							historyConso.setDtFin((new SimpleDateFormat(
									"MMMM dd, yyyy", ConstantesGenerales.locale).parse(historyConso
									.getPeriodeFin())));
							historyConso.setDtDebut(startBeforeEnd(historyConso.getDtDebut(), historyConso.getDtFin()));
							historyConso.setDtDebutFormated(new SimpleDateFormat(
									"MMM", ConstantesGenerales.locale).format(historyConso
									.getDtDebut()));
						} catch (ParseException e) {
							throw new Exception(ErrorCode.DATA_NOT_AS_EXEPECTED);
						}

						// A past period is averaged over its full diffDay + 1 days without
						// rounding, and its projection is simply the measured amount.
						final int diffDay = DateUtils.diff(historyConso.getDtFin(),
								historyConso.getDtDebut());

					
						historyConso.setMoyenneDownloadDouble(historyConso
								.getDownloadDouble()
								/ (diffDay + 1));
						historyConso.setMoyenneTotalDouble(historyConso.getTotalDouble()
								/ (diffDay + 1));
						historyConso.setMoyenneUploadDouble(historyConso
								.getUploadDouble()
								/ (diffDay + 1));

						historyConso
								.setProjectionDownloadDouble(historyConso.getDownloadDouble());
						historyConso
								.setProjectionTotalDouble(historyConso.getTotalDouble());
						historyConso
								.setProjectionUploadDouble(historyConso.getUploadDouble());
						
						
						List<ConsommationJourBean> detail = getDetails(html);
						historyConso.setDetail(detail);
										
					} finally {
						list.add(historyConso);
					}
				}
			}
		}

		return list;
	}
}
