/*
 * Base for usage loaders: subclasses implement run to return a ProviderDataBean for an account and
 * can use the shared date and estimate helpers. The debug flag only switches console tracing in
 * calculateEstimation, and filename is just stored and returned by its accessors here.
 */
package org.zentenor.lib.myvideotron;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.mobisolutions.librairies.utils.Utils;
import org.zentenor.mobisolutions.librairies.utils.date.DateUtils;

public abstract class IConsommationBO {

	boolean debug;
	String filename;

	/**
	 * Turns "yyyy-MM-dd" into month abbreviation and day, e.g. "2015-03-07" gives "Mar 07" under
	 * an English default locale. Parsing uses ConstantesGenerales.locale, but formatting uses the
	 * JVM default locale, so the month name follows the default.
	 */
	public String getDetailDay(final String date) throws ParseException {
		final Date d = new SimpleDateFormat("yyyy-MM-dd", ConstantesGenerales.locale).parse(date);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
		final String convertedDate = dateFormat.format(d);
		return convertedDate;
	}

	/**
	 * Same estimate as the fetcher's: amounts are averaged over elapsed days plus today's hours,
	 * then projected over diffDay + 1 days. It fills conso in place and returns it.
	 */
	protected ConsommationBean calculateEstimation(ConsommationBean conso, final Date dtLastCheck) {
		if (debug) {
			System.out.println("Date de derniere verification = " + dtLastCheck);
		}

		final int diffDay = DateUtils.diff(conso.getDtFin(), conso.getDtDebut());

		if (debug) {
			System.out.println("Dur\u00e9e de la p\u00e9riode = " + diffDay);
		}
	
		int diffDayEnCours = DateUtils.diff(dtLastCheck, conso.getDtDebut());
	
		if (debug) {
			System.out.println("Dur\u00e9e de la p\u00e9riode en cours = " + diffDayEnCours);
		}
		
		final Calendar calLastCheck = Calendar.getInstance();
		calLastCheck.setTime(dtLastCheck);
		final int diffToMidnight = calLastCheck.get(Calendar.HOUR_OF_DAY);
		
		// elapsed days including the fraction of the current day, at least one hour so the first
		// hour of a period does not divide by zero
		final double diff = Math.max(diffDayEnCours + diffToMidnight / 24.0, 1.0 / 24);
			
		if (debug) {
			System.out.println("getDownloadDouble = " + conso.getTotalDouble());
		}
			
		if (debug) {
			System.out.println("Dur\u00e9e de la p\u00e9riode en cours avec les heures = " + diff);
		}
		
		conso.setMoyenneDownloadDouble(Utils.Round(conso.getDownloadDouble() / diff));
		conso.setMoyenneTotalDouble(Utils.Round(conso.getTotalDouble() / diff));
		conso.setMoyenneUploadDouble(Utils.Round(conso.getUploadDouble() / diff));
	
		// diffDay + 1 counts both the first and last day of the period.
		conso.setProjectionDownloadDouble(Utils.Round(conso .getMoyenneDownloadDouble() * (diffDay + 1)));
		conso.setProjectionTotalDouble(Utils.Round(conso .getMoyenneTotalDouble() * (diffDay + 1)));
		conso.setProjectionUploadDouble(Utils.Round(conso .getMoyenneUploadDouble() * (diffDay + 1)));
		return conso;
	}

	public abstract ProviderDataBean run(String idCompteVideotron, final boolean loadHistory) throws Exception;
	
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
