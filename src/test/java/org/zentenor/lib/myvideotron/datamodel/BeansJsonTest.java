/*
 * Round-trips a small account list through each JSON form the library offers and checks what comes
 * back. compte and conso build the beans, and the test gives one account a cached provider result
 * and a four-month history. It serializes the list once via CompteBean and once inside
 * SettingsConsoBean, and hands each result read back to check. It then feeds truncated or
 * mismatched JSON to each deserializer and expects null.
 */
package org.zentenor.lib.myvideotron.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.bean.SettingsManagerBeanHelper;
import org.zentenor.lib.myvideotron.ConsommationCacheFactory;
import org.zentenor.lib.myvideotron.helper.CompteHelper;
import org.zentenor.lib.myvideotron.helper.ProviderDataHelper;

public class BeansJsonTest {

	/**
	 * A fixed start date lets check compare the cached period's date after the round trip,
	 * whatever the clock says.
	 */
	static final Date START = new Date(1795996800000L);

	static CompteBean compte(String number, String cap, String provider) {
		CompteBean c = new CompteBean();
		c.setStrCompteVideotronCourant(number);
		c.setStrPlafondConsommationCourant(cap);
		c.setStrProviderCourant(provider);
		return c;
	}

	static ConsommationBean conso(String month, String total) {
		ConsommationBean c = new ConsommationBean();
		c.setDtDebutFormated(month);
		// check reads the total "30" back as "30.00", so the form read back is not the string
		// given here.
		c.setTotal(total, 1);
		c.setDtDebut(START);
		return c;
	}

	/** What the app reads back from saved accounts. */
	static void check(List<CompteBean> comptes) {
		assertEquals(2, comptes.size());
		CompteBean home = comptes.get(0);
		assertEquals("VL111", home.getStrCompteVideotronCourant());
		assertEquals("150", home.getStrPlafondConsommationCourant());
		assertEquals("VIDEOTRON", home.getStrProviderCourant());
		// The keys must come back in insertion order Dec, Nov, Oct, Sep, so the history map's
		// order has to survive the JSON.
		assertEquals(Arrays.asList("Dec", "Nov", "Oct", "Sep"), new ArrayList<>(home.getHistory().getDatas().keySet()));
		assertEquals("30.00", home.getHistory().getDatas().get("Oct").getTotal());
		ProviderDataBean cached = home.getCacheValues().getConsommation();
		// Code 0 is what a cache built from readable JSON reports; the broken cache at the end
		// reports 1.
		assertEquals(0, home.getCacheValues().getCode());
		assertEquals("2026-12-15 10:00:00", cached.getStrCacheDate());
		assertEquals(12.5, cached.getList().get(0).getTotalDouble(), 0.001);
		assertEquals(START, cached.getList().get(0).getDtDebut());
		assertEquals("EB1234", comptes.get(1).getStrCompteVideotronCourant());
		assertEquals("EBOX", comptes.get(1).getStrProviderCourant());
	}

	@Test
	public void accountsWithCacheAndHistorySurviveTheirJsonForms() {
		CompteBean home = compte("VL111", "150", "VIDEOTRON");
		ProviderDataBean data = new ProviderDataBean();
		data.setList(new ArrayList<>(Collections.singletonList(conso("Dec", "12.50"))));
		data.setStrCacheDate("2026-12-15 10:00:00");
		// The cache is given serialized JSON rather than the bean, so this also checks that
		// ConsommationCacheFactory parses it into getConsommation.
		home.setCacheValues(new ConsommationCacheFactory(ProviderDataHelper.serialize(data), "VL111"));
		LinkedHashMap<String, ConsommationBean> months = new LinkedHashMap<>();
		for (String month : new String[] { "Dec", "Nov", "Oct", "Sep" }) {
			months.put(month, conso(month, month.equals("Oct") ? "30" : "10"));
		}
		HistoryBean history = new HistoryBean();
		history.setDatas(months);
		home.setHistory(history);
		List<CompteBean> comptes = Arrays.asList(home, compte("EB1234", "200", "EBOX"));

		// First form: the bare account list serialized by CompteBean.
		check(new CompteBean().deserialize(new CompteBean().serialize(comptes)));

		SettingsConsoBean settings = new SettingsConsoBean();
		settings.setStrCompteActif("EB1234");
		settings.setComptes(comptes);
		// Second form: the accounts inside SettingsConsoBean, which also carries the active
		// account number.
		SettingsConsoBean read = SettingsManagerBeanHelper.deserialize(SettingsManagerBeanHelper.serialize(settings));
		assertEquals("EB1234", read.getStrCompteActif());
		check(read.getComptes());

		// malformed JSON gives null (or no cached data)
		assertNull(new CompteBean().deserialize("[{\"strCompteVideotronCourant\":"));
		assertNull(SettingsManagerBeanHelper.deserialize("{\"comptes\":[{]}"));
		// Well-formed JSON whose colour is text, rather than the int the bean holds, also gives
		// null.
		assertNull(CompteHelper.deserialize("{\"bgcolorCourant\":\"red\"}"));
		assertNull(HistoryBean.deserialize("{\"datas\":"));
		// A cache built from broken JSON keeps no data and sets code 1 instead of throwing.
		ConsommationCacheFactory broken = new ConsommationCacheFactory("{\"list\":[", "VL111");
		assertNull(broken.getConsommation());
		assertEquals(1, broken.getCode());
	}
}
