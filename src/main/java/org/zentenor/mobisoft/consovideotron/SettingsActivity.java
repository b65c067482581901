/*
 * Adapts the shared settings screen to this app by pointing the account step at CompteActivity and
 * supplying a Configuration. When a widget is set up, it returns that widget id as an OK result.
 */
package org.zentenor.mobisoft.consovideotron;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.zentenor.mobisoft.consovideotron.config.Configuration;
import org.zentenor.mobisoft.consovideotron.widget.ImageWidgetProviderImpl;
import org.zentenor.mobisolutions.lib.IConfiguration;

public class SettingsActivity extends org.zentenor.mobisoft.consotronapplib.SettingsActivity implements Constantes {



	@Override
	public Intent getIntentCompteActivity() {
		Intent i = new Intent(this, CompteActivity.class);
		return i;
	}
	

	public Intent getSettings() {
		return null;
	}


	@Override
	public void callWidget(int mAppWidgetId) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		
		// Push widget update
		 ImageWidgetProviderImpl imageProvider = new ImageWidgetProviderImpl();
		 // The provider is built here and its onUpdate is called for just this one id, so the
		 // widget redraws without a broadcast.
		 imageProvider.onUpdate(this, AppWidgetManager.getInstance(this), new int[] { mAppWidgetId });
	}



	public IConfiguration getConfiguration() {
		return  new Configuration();
	}

}
