package org.zentenor.mobisoft.consovideotron;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.zentenor.mobisoft.consovideotron.config.Configuration;
import org.zentenor.mobisoft.consovideotron.widget.ImageWidgetProviderImpl;
import org.zentenor.mobisolutions.lib.IConfiguration;

/**
 * Binds the shared main screen to this app's configuration and its settings screen.
 */
public class ActivityMain extends org.zentenor.mobisoft.consotronapplib.ActivityMain implements
		org.zentenor.mobisoft.consotronapplib.Constantes {


	public IConfiguration getConfiguration() {
		return new Configuration();
	}

	public Intent getSettings() {
		Intent i = new Intent(this, SettingsActivity.class);
		i.putExtra("CALLER", "CALLER_APP_CONFIGURATION");
		return i;
	}

	
	/**
	 * Refreshes every placed widget of this app's provider, ImageWidgetProviderImpl (the shared
	 * ImageWidgetProvider is abstract, so no manifest declares it). The explicit intent reaches
	 * only that receiver, and with no widgets placed the id array is empty.
	 */
	public void updateMyWidgets(Context context) {
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		int[] ids = gm.getAppWidgetIds(new ComponentName(context, ImageWidgetProviderImpl.class));
		Intent updateIntent = new Intent(this, ImageWidgetProviderImpl.class);
		updateIntent.setAction("REFRESH_ACTION");
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateIntent);
	}


}
