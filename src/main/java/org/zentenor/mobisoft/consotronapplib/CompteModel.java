/*
 * Finds accounts in a list by account number, returning an index or -1. Both getComptePosition
 * overloads return the first match and turn any exception, such as a null list or a null number to
 * match, into -1; findCompteActive maps -1 to null.
 */
package org.zentenor.mobisoft.consotronapplib;

import java.util.List;

import org.zentenor.lib.myvideotron.datamodel.CompteBean;

public class CompteModel {

	

	

	public CompteBean findCompteActive(String strCompteVideotronActif, List<CompteBean> cpts  ) {
		int index = getComptePosition( strCompteVideotronActif,cpts); 
		return ( index == -1 ? null : cpts.get(index));
	}
	

	
	protected int getComptePosition(String vl, List<CompteBean> cpts ) {
		try {
			for (int i = 0 ; i < cpts.size() ; i++ ) {
				if (vl.equals(cpts.get(i).getStrCompteVideotronCourant())) {
					return i;
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	protected int getComptePosition(CompteBean bean, List<CompteBean> cpts ) {
		try {
			for (int i = 0 ; i < cpts.size() ; i++ ) {
				if (bean.getStrCompteVideotronCourant().equals(cpts.get(i).getStrCompteVideotronCourant())) {
					return i;
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}
}
