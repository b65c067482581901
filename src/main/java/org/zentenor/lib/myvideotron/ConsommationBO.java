/*
 * Delegates the reading to GetInternetConsumption, then rewrites each period's start and end
 * strings from its parsed dates as yyyy-MM-dd. It recomputes yesterday's usage for the current
 * period from its daily rows and wraps the list with the time it was read.
 */
package org.zentenor.lib.myvideotron;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationJourBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;

/**
 * Videotron provider: the usage pages read by GetInternetConsumption, in the form the screens and
 * the widget expect.
 */
public class ConsommationBO extends IConsommationBO {

	/**
	 * Errors of GetInternetConsumption pass through unchanged; their messages are ErrorCode
	 * values.
	 * 
	 * @param idCompteVideotron the account number
	 * @param loadHistory also read the three previous periods
	 * @return the current period first, then the history; period dates as yyyy-MM-dd
	 */
	@Override
	public ProviderDataBean run(String idCompteVideotron, final boolean loadHistory) throws Exception {

		// list.get(0) below is taken as the current period, so the list needs at least one entry.
		List<ConsommationBean> list = new GetInternetConsumption().run(idCompteVideotron, loadHistory);

		// The pages give "March 3, 2015"; the screens parse yyyy-MM-dd.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", ConstantesGenerales.locale);
		for (ConsommationBean conso : list) {
			conso.setPeriodeDebut(format.format(conso.getDtDebut()));
			conso.setPeriodeFin(format.format(conso.getDtFin()));
		}

		// Yesterday is the row before the last day with a non-zero total, the day whose total
		// GetInternetConsumption put in dConsommationJourEnCours.
		List<ConsommationJourBean> detail = list.get(0).getDetail();
		int last = -1;
		// For example, totals 1.2, 0.8, 0, 0 give last = 1 and yesterday 1.2. A single non-zero
		// first day gives last = 0 and all zeros give -1; in both cases yesterday's value stays as
		// GetInternetConsumption set it.
		for (int i = 0; i < detail.size(); i++) {
			if (detail.get(i).getTotal() != 0.0) {
				last = i;
			}
		}
		if (last > 0) {
			list.get(0).setdConsommationHierEnCours(String.valueOf(detail.get(last - 1).getTotal()));
		}

		ProviderDataBean data = new ProviderDataBean();
		data.setList(list);
		data.setStrCacheDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", ConstantesGenerales.locale).format(new Date()));
		return data;
	}
}
