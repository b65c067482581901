/*
 * Implements IProviderService by running ConsommationEBoxBO on the account number and tagging the
 * result with PROVIDER_EBOX.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.util.Log;

import org.zentenor.lib.myebox.ConsommationEBoxBO;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;

public class EBoxService implements IProviderService {
	
	
	@Override
	public ProviderDataBean loadProvider(String VL) throws Exception {
		
		
		ProviderDataBean obj = null;
		Log.d(Constantes.TAG, "Provider EBox...");	
		obj  = new  ConsommationEBoxBO().run(VL, true) ;
			// A null result becomes an exception instead of being returned, so callers get either
			// a tagged bean or a throw; CompteActivity catches it and keeps its data null.
			if (obj == null) {
				Log.d(Constantes.TAG, "Provider n'est pas trouvé. On passe au suivant");
				throw new Exception("EBox is null. Try another provider");
			} else {
				Log.d(Constantes.TAG, "Provider EBox est trouvé et confirmé");
				obj.setStrProviderCourant(Constantes.PROVIDER_EBOX);
			} 
		return obj;
		 
	}

}
