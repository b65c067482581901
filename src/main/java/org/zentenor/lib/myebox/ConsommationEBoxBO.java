/*
 * Fetches the EBox usage page for one account and cuts the period, plan and usage values out of it
 * with one HtmlSplit that walks forward through the page. The daily rows are then read from the
 * text left after the total. The period dates are parsed, the last two daily totals become today's
 * and yesterday's figures, and the inherited calculateEstimation fills the estimates against the
 * current time. The single period is then wrapped with a cache timestamp. A missing page or period
 * marker yields null; unreadable values yield an Exception carrying an ErrorCode.
 */
package org.zentenor.lib.myebox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.protocol.BasicHttpContext;
import org.zentenor.lib.myvideotron.ConstantesGenerales;
import org.zentenor.lib.myvideotron.ErrorCode;
import org.zentenor.lib.myvideotron.IConsommationBO;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationJourBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.mobisolutions.librairies.utils.Utils;
import org.zentenor.mobisolutions.librairies.utils.http.HttpResultBean;
import org.zentenor.mobisolutions.librairies.utils.http.HttptoolsUtils;
import org.zentenor.mobisolutions.librairies.utils.parse.html.HtmlSplit;

/**
 * EBox provider: reads the usage page of the current period.
 */
public class ConsommationEBoxBO extends IConsommationBO {

	/**
	 * %1 is replaced by the account number before the request.
	 */
	final String URL_EBOX_EN_COURS = "/index.php?actions=list&lng=en&code=%1";

	/**
	 * Returns null when EBox does not know the account (no response, or a page without a period),
	 * so the caller can try another provider. A page whose values cannot be read throws an
	 * Exception whose message is ErrorCode.DATA_NOT_AS_EXEPECTED.
	 * 
	 * @param idCompteVideotron the account number
	 * @param loadHistory ignored: the page shows only the current period
	 * @return one ConsommationBean for the current period, period dates as yyyy-MM-dd
	 */
	@Override
	public ProviderDataBean run(String idCompteVideotron, final boolean loadHistory) throws Exception {

		// The base URL comes from ConstantesGenerales at each call, followed by the path with the
		// account number in place of %1. A fresh BasicHttpContext means no cookies carry over from
		// earlier calls.
		HttpResultBean response = new HttptoolsUtils().getResponse(ConstantesGenerales.getUrlEbox()
				+ URL_EBOX_EN_COURS.replace("%1", idCompteVideotron), new BasicHttpContext());

		// getResponse leaves the text null on a network failure, so that case also lands here and
		// returns null rather than throwing; a page without the period_start marker is treated the
		// same way.
		if (response == null || response.getResponse() == null || response.getResponse().equals("")
				|| !response.getResponse().contains("class=\"period_start\"")) {
			return null;
		}

		HtmlSplit htmlSplit = new HtmlSplit();
		ConsommationBean conso = new ConsommationBean();
		try {
			// Each search continues from the previous one, so the values must keep the page's
			// order: start, end, plan, download, upload, total.
			conso.setPeriodeDebut(htmlSplit.extractValueFromTag(response.getResponse(),
					"class=\"period_start\"", "\">", "</span>"));
			conso.setPeriodeFin(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
					"class=\"period_end\"", "\">", "</span>"));
			conso.setStrForfait(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
					"class=\"plan\"", "\">", "</span>"));
			conso.setDownload(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
					"class=\"download\"", "\">", "</span>"), 1);
			conso.setUpload(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
					"class=\"upload\"", "\">", "</span>"), 1);
			conso.setTotal(htmlSplit.extractValueFromTag(htmlSplit.getNextString(),
					"class=\"total\"", "\">", "</span>"), 1);

			// Text that does not begin with a yyyy-MM-dd date throws ParseException, which is
			// mapped below to DATA_NOT_AS_EXEPECTED.
			conso.setDtDebut(new SimpleDateFormat("yyyy-MM-dd", ConstantesGenerales.locale).parse(conso.getPeriodeDebut()));
			conso.setDtFin(new SimpleDateFormat("yyyy-MM-dd", ConstantesGenerales.locale).parse(conso.getPeriodeFin()));
			conso.setDtDebutFormated(new SimpleDateFormat("MMM", ConstantesGenerales.locale).format(conso.getDtDebut()));

			// The daily table follows the total on the page, so getDetails receives only the text
			// after the total; a ParseException thrown by getDetails also ends up as
			// DATA_NOT_AS_EXEPECTED.
			conso.setDetail(getDetails(htmlSplit.getNextString()));
		} catch (StringIndexOutOfBoundsException e) {
			// Any marker missing from the page surfaces here as the exception HtmlSplit throws.
			throw new Exception(ErrorCode.DATA_NOT_AS_EXEPECTED);
		} catch (ParseException e) {
			throw new Exception(ErrorCode.DATA_NOT_AS_EXEPECTED);
		}

		// The rows run up to today, so the last one is today and the one before is yesterday.
		List<ConsommationJourBean> detail = conso.getDetail();
		// With one row only today's figure is set; with no rows both stay unset.
		if (detail.size() > 0) {
			conso.setdConsommationJourEnCours(String.valueOf(detail.get(detail.size() - 1).getTotal()));
		}
		if (detail.size() > 1) {
			conso.setdConsommationHierEnCours(String.valueOf(detail.get(detail.size() - 2).getTotal()));
		}

		// The returned bean replaces conso, so its result is what goes into the list.
		conso = calculateEstimation(conso, new Date());

		List<ConsommationBean> list = new ArrayList<ConsommationBean>();
		list.add(conso);

		ProviderDataBean data = new ProviderDataBean();
		data.setList(list);
		// Local time at second precision records when the data was read.
		data.setStrCacheDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", ConstantesGenerales.locale).format(new Date()));
		return data;
	}

	/**
	 * Reads at most 31 daily rows, stopping at the first row that cannot be read; that row is
	 * dropped. The day is labelled like "Mar 07".
	 */
	List<ConsommationJourBean> getDetails(String value) throws ParseException {
		HtmlSplit htmlSplit = new HtmlSplit();
		List<ConsommationJourBean> detail = new ArrayList<ConsommationJourBean>();
		int i = 0;

		// At most 31 rows are read; any further rows on the page are ignored.
		while (i < 31) {
			try {
				ConsommationJourBean jour = new ConsommationJourBean();
				// Each field search starts where the previous one ended: date, download, upload,
				// total.
				String date = htmlSplit.extractValueFromTag(value, "<tr class=\"day\">", "class=\"date\">", "</td>");
				jour.setDownload(Utils.Round(Utils.toDouble(htmlSplit.extractValueFromTag(
						htmlSplit.getNextString(), "class=\"download\"", "\">", "</td>"))));
				jour.setUpload(Utils.Round(Utils.toDouble(htmlSplit.extractValueFromTag(
						htmlSplit.getNextString(), "class=\"upload\"", "\">", "</td>"))));
				jour.setTotal(Utils.Round(Utils.toDouble(htmlSplit.extractValueFromTag(
						htmlSplit.getNextString(), "class=\"total\"", "\">", "</td>"))));
				// A ParseException here is not caught by the loop and ends the whole read, unlike
				// a missing marker, which only ends the list.
				jour.setDay(getDetailDay(date));

				detail.add(jour);
				// Continue from the rest of the page for the next row.
				value = htmlSplit.getNextString();
				i++;
			} catch (StringIndexOutOfBoundsException e) {
				// The first row without all four markers ends the list; rows already added are
				// kept, and a page with no rows gives an empty list.
				break;
			}
		}

		return detail;
	}
}
