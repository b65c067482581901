/*
 * Decides on each widget start whether to fetch fresh consumption data or redraw from what
 * CacheManager already holds, then fills the widget's remote views from that shared cache.
 * onWidgetStart reloads settings when settings or account are missing. If the FREQUENCY interval
 * has elapsed and the cached data is not valid, it starts a RetreiveProviderDataWidgetImpl task,
 * whose callback stores the result and calls doWidgetUpdate. If the interval has not elapsed and
 * data is cached, it calls doWidgetUpdate directly. onWidgetDefine builds the texts through
 * getLabelPeriode, getDataInfo and getDataWarning and, in its finally block, attaches a click
 * intent to the subclass's main activity.
 */
package org.zentenor.mobisoft.consotronapplib.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.myvideotron.ConstantesGenerales;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.mobisoft.consotronapplib.R;
import org.zentenor.mobisoft.consotronapplib.RetreiveProviderDataImpl;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;
import org.zentenor.mobisoft.consotronapplib.settings.SettingsJSonManagerImpl;
import org.zentenor.mobisolutions.lib.NetworkUtils;
import org.zentenor.mobisolutions.librairies.utils.Utils;
import org.zentenor.mobisolutions.librairies.utils.date.DateUtils;

public abstract class ImageWidgetDataService extends ConsotronServiceImpl implements
		ConsotronService {

	/**
	 * Refresh interval passed to CacheManager.isTimeElapsed and reused as minutes in
	 * getDataWarning's countdown.
	 */
	static final int FREQUENCY = 48;

	/**
	 * Synchronized on the service instance, so two starts cannot interleave the cache checks and
	 * both launch a fetch.
	 */
	@Override
	public synchronized void onWidgetStart(int[] allWidgetId, int widgetId) {
		Log.d("CONSO", "[enter] - onWidgetStart");

		// Charger les settings si settings null ou compte null (debug!)
		if(CacheManager.getSettings() == null || CacheManager.getCompte() == null) {
			Log.d("CONSO","RETREIVE DATA -> RELOAD AS SETTING OR COMPTE NULL");
			// Only the settings are stored here; if the account is still null afterwards, the
			// elapsed-time branch below logs and aborts.
			SettingsConsoBean mySettings = new SettingsJSonManagerImpl(
					this.getApplicationContext()).loadSettings();
			CacheManager.setSettings(mySettings);
		}
		
		// When the interval has not elapsed, no network check is made; the widget is redrawn only
		// if data is already cached, otherwise nothing is drawn.
		if (CacheManager.isTimeElapsed(FREQUENCY)) {
			if (CacheManager.getSettings() != null 
					&& CacheManager.getCompte() != null) {
				// With no active account nothing is fetched and, unlike the not-elapsed branch, no
				// redraw is requested.
				if(CacheManager.getSettings().getStrCompteActif() == null) {
					Log.d("CONSO","Aucun compte actif, on ne doit rien faire.!?");					
				} else {
					// if cache is out of date
					if (!CacheManager
						.isDataValide(false, new NetworkUtils(this).getNetworkStatus())) {
						// load
						Log.d("CONSO","RETREIVE DATA Settings->"+CacheManager.getSettings().getStrCompteActif());
						Log.d("CONSO","RETREIVE DATA Compte:->"+CacheManager.getCompte().getStrCompteVideotronCourant());
						Log.d("CONSO","RETREIVE DATA -> Reload DATA - CACHE IS EXPIRED");
						// The task receives the current account and cached data; allWidgets is
						// assigned after construction because the constructor takes only the
						// single widget id. When the cache is still valid, this branch does no
						// fetch and no redraw.
						RetreiveProviderDataWidgetImpl update = new RetreiveProviderDataWidgetImpl(
							CacheManager.getCompte(), CacheManager.getData(), widgetId);
						update.allWidgets = allWidgetId;
						// The account number passed to execute is the task's input; the result
						// comes back through doRefreshDataDisplay.
						update.execute(CacheManager.getCompte().getStrCompteVideotronCourant());						
					}
				}
			} else {
				Log.d("CONSO","RETREIVE DATA ->Setting are not valide. ABORT");					
			}
		// no refresh needed
		} else {
			if (CacheManager.getData() != null) {
				Log.d("CONSO", "RETREIVE DATA -> Refresh - CACHE IS OK");
				doWidgetUpdate(allWidgetId, widgetId);
			}
		}
	}

	/**
	 * Returns the formatted label of the current consumption period.
	 * @return
	 */
	public String getLabelPeriode() {
		// Only a null data object is checked; callers must ensure the list has a first entry, as
		// onWidgetDefine does before calling.
		if (CacheManager.getData() == null) {
			return "-";
		}
		
		// The period start is parsed with the yyyy-MM-dd pattern and reformatted as full month
		// name, two-digit day and year in the device locale.
		java.util.Calendar cal = DateUtils
				.getDateFromString(CacheManager.getData().getList().get(0)
						.getPeriodeDebut(), "yyyy-MM-dd",
						ConstantesGenerales.locale);
		SimpleDateFormat dfUS = new SimpleDateFormat("MMMM dd, yyyy",
				Locale.getDefault());
		String beginPeriod = dfUS.format(cal.getTime());
			
		// reset
		cal = DateUtils.getDateFromString(CacheManager.getData().getList().get(0)
					.getPeriodeFin(), "yyyy-MM-dd",
						ConstantesGenerales.locale);
			
		SimpleDateFormat df2US = new SimpleDateFormat("MMMM dd, yyyy",
				Locale.getDefault());
		String endPeriod = df2US.format(cal.getTime());
		
		// Both dates get their first letter capitalized and are joined by the lowercased label_to
		// string with single spaces.
		return Utils.capitalizeFirstLetter(beginPeriod)
				+ " " + getString(R.string.label_to).toLowerCase() + " " + Utils.capitalizeFirstLetter(endPeriod);
	}

	/**
	 * Fills the widget views with the cached consumption data.
	 * 
	 */
	@Override
	public void onWidgetDefine(int[] allWidgets, int widgetId) {
		Log.d("CONSO", String.format("onWidgetDefine - Widget: %s - Data", widgetId));
		try {
			// Views are fetched again on every call, so each definition starts from a fresh
			// RemoteViews.
			remoteViews = getRemoteViews();
			// Set le compte courant
			if (CacheManager.getCompte() != null) {
				remoteViews.setTextViewText(
					R.id.tvLabel, 
					CacheManager.getCompte().getStrDescriptionCourant());
			}
			
			// Vérifier si datas existent
			if (CacheManager.getData() == null 
					|| 
					CacheManager.getData().getList() == null
					||
					CacheManager.getData().getList().size() <= 0 
					||
					CacheManager.getData().getList().get(0) == null) {
				// Placeholder branch covers null data, a null list, an empty list or a null first
				// entry; the info and warning lines are still computed.
				remoteViews.setTextViewText(R.id.tvPeriode, "-");
				remoteViews.setTextViewText(R.id.tvTotalPeriode, "-" + " " + getString(R.string.GB));
				remoteViews.setTextViewText(R.id.tvTotalPeriodeEstimated, "-" + " " + getString(R.string.GB));
				
				// INFORMATION
				remoteViews.setTextViewText(
						R.id.tvInformation, 
						getDataInfo());
				
				// CONDITION	
				remoteViews.setTextViewText(
						R.id.tvCondition, 
						getDataWarning());				
				// Returning early still runs the finally block, so the click intent is attached
				// even without data.
				return;
			
			// Si datas existent
			} else {
				// Periode
				remoteViews.setTextViewText(
					R.id.tvPeriode, 
					getLabelPeriode());
				
				// TOTAL PERIODE
				remoteViews.setTextViewText(
						R.id.tvTotalPeriode, 
						CacheManager.getData().getList().get(0).getTotal() + " " + getString(R.string.GB));
				
				// TOTAL PERIODE PROJECTED 
				Utils util = new Utils();
				// The projected total is rendered with two decimals through Utils.toStr, unlike
				// the raw total above.
				remoteViews.setTextViewText(
						R.id.tvTotalPeriodeEstimated, 
						util.toStr(CacheManager.getData().getList().get(0).getProjectionTotalDouble().doubleValue(),2)
							+ " " + getString(R.string.GB));
				
				// INFORMATION
				remoteViews.setTextViewText(
						R.id.tvInformation, 
						getDataInfo());
				
				// CONDITION	
				remoteViews.setTextViewText(
						R.id.tvCondition, 
						getDataWarning());				
			}
		} catch (Exception e) {
			// Any failure while filling the views is only printed; the finally block still
			// registers the click.
			e.printStackTrace();	
		} finally {
			// Register an onClickListener
			// appel reload = click sur l'icône
			Intent clickIntentRefresh = new Intent(this.getApplicationContext(), getActivityMainClass());
			// The widget id and the full id array travel as extras, so the main activity can tell
			// which widgets to reload.
			clickIntentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			clickIntentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgets);
			// One PendingIntent per widget (its id is the request code), kept for every tap and
			// updated with this widget's extras.
			PendingIntent pendingIntentRefresh = PendingIntent.getActivity(this.getApplicationContext(), widgetId, clickIntentRefresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntentRefresh);
		}
	}
	/**
	 * Returns false when there is no active network, when it is not connected, or when it is
	 * roaming; only a connected, non-roaming network counts.
	 */
	public static boolean haveInternet(Context ctx){
        NetworkInfo info = ((ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
 
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.isRoaming()) {
            // internet is considered unavailable while roaming
            return false;
        }
        return true;
    }


	/**
	 * Returns information message regarding data lecture.
	 * @return
	 */
	public String getDataInfo() {
		// Stays empty for message codes other than OK, A or one starting with B, and for a B code
		// while internet is available.
		String label = "";
		if (CacheManager.getData() == null) {
			label = getString(R.string.msg_no_data_available).replace("$1", "");
		} else {
			// This also rewrites the cached data's date from the account's consumption cache
			// values, or sets it to "---" when any link in that chain is null, so getDataWarning
			// sees a non-null date.
			if (CacheManager.getCompte() != null 
					&& CacheManager.getCompte().getCacheValues() != null
					&& CacheManager.getCompte().getCacheValues().getConsommation() != null
					&& CacheManager.getCompte().getCacheValues().getConsommation().getStrCacheDate() != null) {
				CacheManager.getData().setStrCacheDate(
						CacheManager.getCompte().getCacheValues().getConsommation().getStrCacheDate());			
			} else {
				CacheManager.getData().setStrCacheDate("---");
			}
			
			// An exact OK code reports a valid reading stamped with the cache date set just above.
			if (CacheManager.getData().getMessageCode().equals("OK")) {
				// DATA
				label = getString(R.string.msg_lecture_donnee_valide).replace("$1", 
						CacheManager.getData().getStrCacheDate());	
			
			} else if (CacheManager.getData().getMessageCode().equals("A")) {
				// Code A reports the account's cached reading date when a non-roaming connection
				// exists, otherwise a wifi-specific message, with "--" when no date is available.
				boolean internetOn = haveInternet(getApplicationContext());
				if ( internetOn ) {
					if (CacheManager.getCompte() != null 
							&& CacheManager.getCompte().getCacheValues() != null
							&& CacheManager.getCompte().getCacheValues().getConsommation() != null
							&& CacheManager.getCompte().getCacheValues().getConsommation().getStrCacheDate() != null) {
						label = getString(R.string.msg_lecture_cache).replace("$1", 
							CacheManager.getCompte().getCacheValues().getConsommation().getStrCacheDate());				
					} else {
						label = getString(R.string.msg_no_data_available).replace("$1", "--");
					}
				}
				else {
					// Check si data existe in cache
					if(CacheManager.getCompte() != null
							&& CacheManager.getCompte().getCacheValues() != null
							&& CacheManager.getCompte().getCacheValues().getConsommation() != null
							&& CacheManager.getCompte().getCacheValues().getConsommation().getStrCacheDate() != null) {
							label = getString(R.string.msg_no_data_available_wifi).replace("$1", 
									CacheManager.getCompte().getCacheValues().getConsommation().getStrCacheDate());				
					} else {
						label = getString(R.string.msg_no_data_available_wifi).replace("$1", "--");
					}
				}				
			} else if (CacheManager.getData().getMessageCode().startsWith("B")) {
				// Any code starting with B yields a no-connection message only when haveInternet
				// is false.
				boolean internetOn = haveInternet(getApplicationContext());
				if (!internetOn) {
					label = getString(R.string.msg_no_connection);
				}
			}
		}
		return label;
	}

	/**
	 * Returns warning message as actual cache time is expired.
	 * @return
	 */
	public String getDataWarning() {
		String conditionWarning = "";
		// Without any cached data, a single combined no-cache, no-response, no-connection message
		// is returned.
		if (CacheManager.getData() == null) {
			conditionWarning = getString(R.string.msg_no_data_in_cache_and_no_response_no_connection);
		} else {
			// A missing cache date is replaced with "-" before the message code is examined.
			if (CacheManager.getData().getStrCacheDate() == null) {
				CacheManager.getData().setStrCacheDate("-");
			}
			// Only this exact code string selects the no-cache message; every other code gets the
			// countdown below.
			if ("C - CACHE_NOT_USED".equals(CacheManager.getData().getMessageCode())) {
				conditionWarning = getString(R.string.msg_no_data_in_cache);
			} else {
				// minutes restantes avant la prochaine mise a jour
				int time = FREQUENCY - CacheManager.getValidite().intValue() / 1000 / 60;
				// The validity value is treated as milliseconds and reduced to whole minutes by
				// integer division: 1,800,000 gives 30, so 48 - 30 = 18 replaces $1; validity
				// above 48 minutes yields a negative number.
				conditionWarning = getString(R.string.msg_update_date).replace("$1", String.valueOf(time));
			}		
		}
		return conditionWarning;
	}

	/**
	 * Do action for the retreive of data
	 *
	 */
	class RetreiveProviderDataWidgetImpl extends RetreiveProviderDataImpl {

		/**
		 * Set by onWidgetStart after construction; it is passed on when the widgets are redrawn.
		 */
		int[] allWidgets;
		int widgetId;
		
		public RetreiveProviderDataWidgetImpl(CompteBean compte, ProviderDataBean data, int widgetId) {
			super(compte, data);
			this.widgetId = widgetId;
		}

		/**
		 * A result is stored only when it is non-null and carries a cache date; otherwise the
		 * previous cache is kept, but the widgets are redrawn either way.
		 */
		@Override
		public void doRefreshDataDisplay(ProviderDataBean result) {
			Log.d("CONSO","RetreiveFeedTask - postExecute - [Enter]");
			if (result != null && result.getStrCacheDate() != null) {
				Log.d("CONSO",result.getStrCacheDate());
				CacheManager.setData(result);		
				
			} 
			
			// et on l'affiche 
			ImageWidgetDataService.this.doWidgetUpdate(allWidgets, widgetId);
			Log.d("METEO","RetreiveFeedTask - postExecute - [Exit]");			
		}
		
	}

	/**
	 * Supplies the activity opened by the widget click in onWidgetDefine; the settings class is
	 * also left to subclasses.
	 */
	public abstract Class getActivityMainClass();
	public abstract Class getSettingsClass();

}
