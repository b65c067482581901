/*
 * Base activity that layers shared helpers over MobActivity: lookups that read or write a TextView
 * by id without throwing when it is missing, background-color setters for RelativeLayout rows, and
 * event sending through the Google Analytics EasyTracker. onStart and onStop report each activity
 * start and stop to EasyTracker, so subclasses overriding them must call super to keep tracking
 * paired. Subclasses supply doRefresh.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.zentenor.mobisolutions.lib.MobActivity;

public abstract class ActivityUtils extends MobActivity implements Constantes{
	
	
	/**
	 * Subclasses decide what a refresh reloads; CompteActivity leaves it empty.
	 */
	public abstract void doRefresh();
	
	public String getMMEDIA_ADSID() {
		return "128899";
	}

	public String getMMEDIA_INTERSTITIAL_ADSID() {
		return "135577";
	}

	public String getMMEDIA_RECTANGLE_ADSID() {
		return "135576";
	}  
	
	
	 public void setBgcolor(RelativeLayout row, int iBgColor) {
		 if (row != null) {
				row.setBackgroundColor(iBgColor);
			}
	    }
	    
	    /**
	     * Looks the row up by id and delegates, so an id with no RelativeLayout is ignored instead
	     * of throwing.
	     */
	    public void setBgcolor(int iIdRelativeLayoutRow, int iBgColor) {
	    	RelativeLayout row = (RelativeLayout) findViewById(iIdRelativeLayoutRow);
	    	setBgcolor(row, iBgColor);
		}    
	    
	    @Override
	    public String getTextView(int iTextView) {
			TextView ptv = (TextView) findViewById(iTextView);
			String strText = "";
			if (ptv == null) {
				Log.e("ConsoVideotron", "Le champs " + getString(iTextView) + " n'est pas defini");
			} else {
				strText = ptv.getText().toString();
			}
			return strText;
		}
	    
	    @Override
	    public boolean setTextView(int iTextView, String strText, int iColor) {
			TextView ptv = (TextView) findViewById(iTextView);
			boolean bool = false;
			if (ptv == null) {
				Log.e("ConsoVideotron", "Le champs " + getString(iTextView) + " n'est pas defini");
			} else {
				ptv.setTextColor(iColor);
				ptv.setText(strText);
				bool = true;
			}
			return bool;
		}
	    
	    /**
	     * Sends one event with no value; when getInstance returns null, only a debug log is
	     * written and the event is dropped.
	     */
	    public void setTrackerButton(Context ctx, String category, String action, String label) {

	    	// May return null if a EasyTracker has not yet been initialized with a
	    	// property ID.
	    	EasyTracker easyTracker = EasyTracker
	    			.getInstance(ctx);
	    	if (easyTracker == null) {
	    		Log.d("ConsoVideotron", "Traceur non d\u00e9fini");
	    	} else {
	    		// bouton
	    		easyTracker.send(MapBuilder.createEvent(category, // Event category (required)
	    				action, // Event action (required)
	    				label, // Event label
	    				null) // Event value
	    				.build());
	    	}
	    }
	    
	    @Override
		public void onStart() {
			super.onStart();
			EasyTracker.getInstance(this).activityStart(this); 
		}

		@Override
		public void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this); 
		}


}
