/*
 * Counts how many days of the current consumption period have passed, the start day included.
 */
package org.zentenor.mobisoft.consotronapplib;

import java.util.Date;

import org.zentenor.lib.myvideotron.ConstantesGenerales;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.mobisolutions.librairies.utils.date.DateUtils;

public class ConsoUtils {
	
	// --------------------------------------------------------------------
	// Calcul du nombre de jour ecoules depuis le debut de la periode
	// --------------------------------------------------------------------
	
	public static int getNombreJourEcoule(ConsommationBean bean) {
		
		// The period start must be a yyyy-MM-dd string; parsing uses the shared locale from
		// ConstantesGenerales.
		Date deb = DateUtils.getDateFromString(bean.getPeriodeDebut(), "yyyy-MM-dd", ConstantesGenerales.locale).getTime();	

		
		// The +1 counts the start day itself: when diff gives 0 days on the first day, the result
		// is 1.
		int iNbreJourEcoule = DateUtils.diff(new Date(), deb) + 1;
		
		return iNbreJourEcoule;
	}
	
}
