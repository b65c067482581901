/*
 * Schedules the widget data service through AlarmManager, one repeating alarm per widget id. Every
 * broadcast received reschedules the alarms for all ids of this provider, after logging
 * connectivity changes, and onUpdate does the same for the ids it is given. onDeleted cancels each
 * deleted widget's alarm by rebuilding a matching PendingIntent. Subclasses supply the service and
 * provider classes.
 */
package org.zentenor.mobisoft.consotronapplib.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import java.util.Calendar;

import org.zentenor.mobisolutions.lib.NetworkUtils;

public abstract class ImageWidgetProvider extends AppWidgetProvider {
	
    /**
     * Holds only the PendingIntent built last; it is overwritten for each widget in the loops.
     */
    private PendingIntent service = null;
    

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d("CONSO","Action = " + action);
            // Connectivity changes are only logged here; they then reschedule like any other
            // action.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	// Ecrire le status du réseau
                NetworkUtils net = new NetworkUtils(context);
                boolean	currentConnection = net.isNetworkUp();
                Log.d("CONSO",String.format("Connectivité = %s", currentConnection));        
            }
        // The superclass dispatches standard widget broadcasts to onUpdate or onDeleted; the
        // rescheduling below runs afterwards for every action, so an update broadcast schedules
        // twice.
        super.onReceive(context, intent);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getImageWidgetProviderClass().getName());
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        final Intent data = new Intent(context, getImageWidgetDataServiceClass());
        setService(context, data, appWidgetIds, 10);
    }
    
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("CONSO","Provider - onUpdate - [Enter]");
		
		final Intent data = new Intent(context, getImageWidgetDataServiceClass());
        setService(context, data, appWidgetIds, 10);
	}

	/**
	 * refreshInterval is in seconds, so 10 gives a 10,000 ms repeat; 0 fires a single alarm
	 * immediately instead.
	 */
	public void setService(Context context, Intent data, int[] appWidgetIds, int refreshInterval) {
		// Utilisation de la Alarm interne d'Android
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The repeating alarm is anchored to the start of the current hour, a time usually already
		// past, so the first trigger comes right away.
		Calendar TIME = Calendar.getInstance();
		TIME.set(Calendar.MINUTE, 0);
		TIME.set(Calendar.SECOND, 0);
		TIME.set(Calendar.MILLISECOND, 0);

		for (int appWidgetId : appWidgetIds) {
        	data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        	data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            try {
        		// A fixed Long of 60 is attached; the try has no catch, so the finally block
        		// always runs.
        		data.putExtra("customExtras", Long.valueOf("60"));	
        	} finally {
        		// The per-widget data URI makes each PendingIntent distinct despite the shared
        		// request code 0, since intent matching compares data but ignores extras.
        		data.setData(Uri.withAppendedPath(Uri.parse("imgwidget://widget/id/"), String.valueOf(appWidgetId)));
        		service = PendingIntent.getService(context, 0, data, PendingIntent.FLAG_UPDATE_CURRENT);
        		if (refreshInterval == 0) {
        			// Declencher immediatement
        			am.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(),
        					service);	
        		} else {
        			// repeating declencher par le service, a partir du debut de l'heure courante
        			am.setRepeating(AlarmManager.RTC_WAKEUP,  TIME.getTimeInMillis(),
        					refreshInterval * 1000, service);
        		}        		
			}
        }
	}

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	Log.d("CONSO", "Suppression du widget");
        for (int appWidgetId : appWidgetIds) {
        	Log.d("CONSO", "Suppression du widget " + appWidgetId);
            final Intent data = new Intent(context, getImageWidgetDataServiceClass());
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            data.setData(Uri.withAppendedPath(Uri.parse("imgwidget://widget/id/"), String.valueOf(appWidgetId)));
            // Same service class, data URI and request code as in setService, so this matches the
            // scheduled PendingIntent and the alarm can be cancelled with it.
            service = PendingIntent.getService(context, 0, data, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(service);
        }
        super.onDeleted(context, appWidgetIds);
    }
    
    public abstract Class getImageWidgetDataServiceClass();
    public abstract Class getImageWidgetProviderClass();
    
}
