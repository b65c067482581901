/*
 * A base started Service for home-screen widgets. onStartCommand reads the widget ids from the
 * intent, prepares the shared RemoteViews, hands control to the subclass's onWidgetStart, and then
 * stops itself. doWidgetUpdate lets the subclass fill the views through onWidgetDefine, then
 * pushes them to AppWidgetManager for one valid widget id.
 */
package org.zentenor.mobisoft.consotronapplib.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import org.zentenor.mobisoft.consotronapplib.R;

public abstract class ConsotronServiceImpl extends Service implements ConsotronService {

	RemoteViews remoteViews = null;

	public ConsotronServiceImpl() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so clients cannot bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		Log.i("CONSO", "Received start id " + startId + ": " + intent);

		if (intent != null) {
			// INVALID_APPWIDGET_ID when the extra is absent. allWidgetId is null when its extra is absent.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			int[] allWidgetId = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				
			remoteViews = getRemoteViews();			
			onWidgetStart(allWidgetId, appWidgetId);
		}
		
		// stopSelf runs as soon as onWidgetStart returns, so any widget work has to finish
		// synchronously inside that call.
		stopSelf();
		return result;
	}
	
	@Override
	public void doWidgetUpdate(int[] allWidgetIds, int appWidgetId) {
		try {
			Log.d("CONSOTRON", String.format("doWidgetUpdate - Widget: %s - update widget", appWidgetId));
			onWidgetDefine(allWidgetIds, appWidgetId);

		} finally {
			// Because this is in finally, the views are pushed even if onWidgetDefine throws. Only
			// the single appWidgetId is updated; allWidgetIds is not pushed.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Log.d("CONSOTRON", String.format("doWidgetUpdate - Widget: %s - update widget", appWidgetId));
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}

		}
	}

	/**
	 * @return the remoteViews
	 */
	public RemoteViews getRemoteViews() {
		if (remoteViews == null) {
			// Built once from R.layout.widget and then reused across calls, so changes made to it
			// accumulate on the same object.
			remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);
		}
		if (remoteViews == null) {
			Log.e("CONSOTRON", "La vue est toujours nulle. Ce n'est pas normal");
		}
		return remoteViews;
	}


}
