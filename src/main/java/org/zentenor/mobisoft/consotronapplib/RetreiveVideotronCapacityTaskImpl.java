/*
 * Fetches capacity information for one account string in the background through
 * InformationVideotronBO. Checking and displaying the resulting bean is left to subclasses.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.os.AsyncTask;

import org.zentenor.lib.myvideotron.v2.InformationVideotronBO;
import org.zentenor.lib.myvideotron.v2.VideotronBean;

public abstract class RetreiveVideotronCapacityTaskImpl extends AsyncTask<String, Void, VideotronBean> {
	
	    /**
	     * Keeps a failure from run rather than throwing it, in which case the returned bean is
	     * null.
	     */
	    private Exception exception;

	    @Override
	    protected VideotronBean doInBackground(String... params) {
	    	VideotronBean v=null;
            try {
                // Only params[0] is used, and an empty array fails here and is caught like any
                // other exception.
                InformationVideotronBO i=new InformationVideotronBO();
                v=i.run(params[0]);
            } catch (Exception e) {
            	this.exception = e;
            }
            return v;
	    }

	    protected void onPreExecute(VideotronBean result) {}

	    @Override
	    public abstract void onPostExecute(VideotronBean result);

	    /**
	     * Valid when at least one internet account exists and the first one is non-null.
	     */
	    public boolean isReceivedDataValid(VideotronBean result) {
	        if (result!=null &&
	                result.getInternetAccounts()!=null &&
                    result.getInternetAccounts().size()!=0 &&
                    result.getInternetAccounts().get(0)!=null ) {
	            return true;
            } else {
	            return false;
            }
        }


	}
