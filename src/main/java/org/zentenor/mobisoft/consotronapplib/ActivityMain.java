/*
 * Drives a data-usage dashboard. It loads settings into CacheManager, rebuilds the layout and
 * starts RetreiveFeedTask, whose result either fills the summary page through doRefreshDisplay or
 * puts a warning in the search panel. A four-page ViewFlipper, moved through doSomething, shows
 * the summary plus three achartengine bar charts built from the cached data. Shared state lives in
 * CacheManager (account, settings, data) and in the fields mode and plafond, which doSomething
 * sets before any chart is built. Subclasses supply the settings intent and the widget update, and
 * an optional capacity task rewrites the account's cap.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.millennialmedia.android.MMSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.zentenor.lib.myvideotron.ConstantesGenerales;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationJourBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.lib.myvideotron.v2.VideotronBean;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;
import org.zentenor.mobisoft.consotronapplib.settings.SettingsJSonManagerImpl;
import org.zentenor.mobisolutions.lib.component.Poucet;
import org.zentenor.mobisolutions.librairies.utils.Utils;
import org.zentenor.mobisolutions.librairies.utils.date.DateUtils;

/**
 * The main activity for the dashboard.
 * 
 */
public abstract class ActivityMain  extends ActivityUtils implements Constantes{


	// méthodes abstraites
	public abstract void updateMyWidgets(Context context);
	/**
	 * Supplies the intent that openSettings launches for a result; updateMyWidgets is called after
	 * settings come back changed.
	 */
	public abstract Intent getSettings();
		
	/**
	 * Start time that searchHide subtracts from the current time; the difference is only logged.
	 */
	long deb = 0;
	/**
	 * When true, the capacity task is started and its result applied with a fixed byte count,
	 * without needing an active user key or valid data.
	 */
	boolean bouchon = false;
	/**
	 * Cap shown in chart y-axis titles; doSomething sets it to the monthly cap, divided by 30 for
	 * the per-day pages.
	 */
	Double plafond = 0.0 ;
	/**
	 * Index 0 to 3 of the page being shown, kept in step with the Poucet indicator.
	 */
	int current = 0 ;

	/**
	 * To handle swipe user action.
	 */
	SwipeDetector activitySwipeDetector;

	/**
	 * View object to let the user to swipe.
	 */
	ViewFlipper flipper;

	/**
	 * Linear layout for search operation.
	 */
	LinearLayout searchLY;

	/**
	 * RelativeLayout for the displayed data.
	 */
	RelativeLayout dataLY;

	/**
	 * Page indicator of the flipper.
	 */
	Poucet poucet;
	
	// mode d'ecran
	String mode ;
	
	/**
	 * Replaces the whole content view, so every view field must be looked up again; doRefresh
	 * calls this on each refresh, which also discards charts drawn earlier.
	 */
	private void doInitiateLayout() {
		setContentView(R.layout.activity_main);

		poucet = (Poucet) findViewById(R.id.poucet);
		// Four indicator dots match the four flipper pages and the wrap at 4 in doSomething.
		poucet.setNbCailloux(4);
		// The new flipper shows page 0, so the page indicator starts there too.
		current = 0;
		poucet.setIndicateurActif(current);
		

		// Let's associate a listener to switch between visual information.
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		// Let's construct a SWIPE detector object, it means that the detection
		// will only occur when a user is swiping left or right on the screen.
		activitySwipeDetector = new SwipeDetector(this);
		// The touch listener is set on the flipper only, so swipes elsewhere on the screen are not
		// detected here.
		flipper.setOnTouchListener(activitySwipeDetector);

		searchLY = (LinearLayout) findViewById(R.id.searchLY);
		dataLY = (RelativeLayout) findViewById(R.id.r1);

		// Must come after searchLY is assigned, because changeBgColor writes to it.
		changeBgColor();
		
		// MMA - ADS
		if (!getConfiguration().isFullFonctionnality()) {
		Log.d("ConsoVideotron", "Chargement de la publicité pour la version libre.");
			// Free version only; onCreate initializes the ad SDK before this first runs.
			showAds(R.id.adView);
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Log.d("ConsoVideotron", "** onConfigurationChanged **");
	    // The layout is rebuilt and the data fetched again, so the page being viewed goes back to
	    // the first page.
	    doRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("ConsoVideotron", "OnCreate - MainActivity");

		// The license check runs before any settings or layout work.
		checkLicense(getConfiguration().getKey());
		
		// MMA ADS
		if (!getConfiguration().isFullFonctionnality()) {
			Log.d("ConsoVideotron", "Chargement de la publicité pour la version libre.");
			MMSDK.initialize(this);
		}

		// Charger les settings
		SettingsJSonManagerImpl smgr = new SettingsJSonManagerImpl(
				getApplicationContext());

		// MaJ CacheManager
		CacheManager.setSettings(smgr.loadSettings());

		// Read after setSettings so it reflects the settings just loaded from storage.
		CompteBean compte = CacheManager.getCompte();

		// Built in both branches, so showMessageNoCompteConfigured can use dataLY and searchLY
		// when the settings screen returns without an account.
		doInitiateLayout();		

		// With no account or no account id, the user is sent to settings and the result is handled
		// in onActivityResult.
		if ((compte == null) || (compte.getStrCompteVideotronCourant() == null)) {
			openSettings();
		} else {
			// The finally block makes doRefresh run even if starting the capacity task throws; the
			// exception still propagates afterwards.
			try {
				
				setCapacityWithVideotron();
				
			} finally {
				doRefresh();
			}
		}
	}

	/**
	 * Starts the capacity task with the account's user key. If bouchon is false and there is no
	 * account or the key is inactive, nothing happens and the stored cap stays.
	 */
	public void setCapacityWithVideotron(){
		if (bouchon
				|| ((CacheManager.getCompte() != null) && (CacheManager
						.getCompte().isVideotronUserKeyActive()))) {
			new RetreiveVideotronCapacityTask().execute(
																								CacheManager.getCompte().getStrVideotronUserKey());
		}
	}
	
	
	/**
	 * Colors the page, then replaces whatever is in its chart container with a fresh chart built
	 * from CacheManager's data; a null chart leaves the container empty.
	 */
	private void doGraphics(RelativeLayout row, String scene) {
		row.setBackgroundColor(CacheManager.getCompte().getBgcolorCourant());
		List<ConsommationBean> list = CacheManager.getData().getList();
		
		CompteBean compte = CacheManager.getCompte();
		
		GraphicalView gv = null;
		
    	// The DAILY scene plots the per-day detail of the first period; the other scenes plot one
    	// bar per period.
    	if (scene.equals("DAILY")){
    		gv = createIntentDaily(list, compte);
    	}else{
    		gv = createIntent(scene,list, compte);
    	}
		
		LinearLayout layout = (LinearLayout) row.findViewById(R.id.chart);
		layout.removeAllViews();
		if (gv != null)
			layout.addView(gv);
	}

	// Le diaporama :)
	public void doSomething(int offset) {

		Log.d("ConsoVideotron", "Display: " + (flipper.getDisplayedChild()));
		Log.d("ConsoVideotron", "Offset : " + offset);

		CompteBean compte = CacheManager.getCompte();
		
		// Computes the target page and wraps it into 0..3: from page 0 with offset -1 it gives -1
		// + 4 = 3, and from page 3 with offset +1 it gives 4, reset to 0.
		current = flipper.getDisplayedChild() + offset ;
		if ( current < 0 ) current += 4 ;
		if ( current >= 4 ) current = 0 ;
		
		// Page 0 has no chart; only its tracker event and background are updated.
		if (current == 0){
			setTrackerButton(getApplicationContext(), "ecran","dashboard", "actif");
			RelativeLayout row = (RelativeLayout) findViewById(R.id.row0);
			setBgcolor(row, compte.getBgcolorCourant());			
		}
		if (current == 1) {
			// mode is also read by buildBarRenderer, so it must be set before doGraphics.
			mode="MOYENNE";
			setTrackerButton(getApplicationContext(), "ecran","graphic", "moyenne");
			// The monthly cap divided by 30 gives the daily figure shown in the y-axis title; a
			// cap of 60 becomes 2.0.
			plafond = (Utils.toDouble( compte.getStrPlafondConsommationCourant() ) / 30);
			RelativeLayout row = (RelativeLayout) findViewById(R.id.row1);
			setBgcolor(row, compte.getBgcolorCourant());
			// The chart is built before the flipper moves, so the page is already filled when it
			// appears.
			doGraphics(row,mode);
		}
		if (current == 2) {
			mode="TOTAL";
			setTrackerButton(getApplicationContext(), "ecran","graphic", "total");
			// The total page compares against the full monthly cap, not a daily share.
			plafond = (Utils.toDouble( compte.getStrPlafondConsommationCourant() ));	
			RelativeLayout row = (RelativeLayout) findViewById(R.id.row2);
			setBgcolor(row, compte.getBgcolorCourant());
			doGraphics(row,mode);
		}
		if (current == 3) {
			mode="DAILY";
			setTrackerButton(getApplicationContext(), "ecran","graphic", "quotidien");
			plafond = (Utils.toDouble( compte.getStrPlafondConsommationCourant() ) / 30);
			RelativeLayout row = (RelativeLayout) findViewById(R.id.row3);
			setBgcolor(row, compte.getBgcolorCourant());
			doGraphics(row,mode);			
		}		

		// A positive offset moves forward; zero or negative moves back, matching the direction
		// used to compute current.
		if (offset > 0) {
			flipper.showNext();
		} else {
			flipper.showPrevious();
		}

		poucet.setIndicateurActif(current);

	}

	/**
	 * Swaps the data panel for the search panel and shows the no-account message.
	 */
	private void showMessageNoCompteConfigured() {
		dataLY.setVisibility(View.GONE);
		searchLY.setVisibility(View.VISIBLE);
		setTextView(R.id.warningTV,getString(R.string.msg_no_compte_configured) ,Color.BLACK);
	}
	
	/**
	 * Only changes the warning text; the caller decides which panel is visible.
	 */
	public void showMessageNoConnection() {
		setTextView(R.id.warningTV,getString(R.string.msg_no_connection) ,Color.BLACK);		
	}
	
	
	/** Applies the account background color. */
	public void changeBgColor() {
		CompteBean compte = CacheManager.getCompte();
		
		// Without an account, nothing is recolored.
		if (compte != null){
			searchLY.setBackgroundColor(compte.getBgcolorCourant());
	        RelativeLayout row = (RelativeLayout) findViewById(R.id.rlMain) ;
	        // The null checks allow layouts that lack these rows.
	        if (row != null)
				setBgcolor(row, compte.getBgcolorCourant());
	        
	        row = (RelativeLayout) findViewById(R.id.row0) ;
	        if (row != null)
				setBgcolor(row, compte.getBgcolorCourant());
		}
	}

	
	/**
	 * Fetch task for the account's provider data, given the cached data. doRefreshDataDisplay
	 * overrides the base-class hook, and doRefreshErrorMessage is called from it for unusable
	 * results.
	 */
	class RetreiveFeedTask extends RetreiveProviderDataImpl{

		public RetreiveFeedTask(CompteBean compte,ProviderDataBean cacheData) {
			super(compte,cacheData);
		}

		public void setWarningCheckConnection() {
			TextView ptv = (TextView) findViewById(R.id.warningTV);
			
			// The provider code picks which help text is shown. "$1" in the template is replaced
			// by the account id, and Linkify turns any web addresses in it into links.
			if (compte.getStrProviderCourant().equals("EBOX")){
				String str = getString(R.string.msg_no_data_available_provider_ebox).replace("$1", compte.getStrCompteVideotronCourant());
				ptv.setText(str);
			}else{
				String str = getString(R.string.msg_no_data_available_provider_videotron).replace("$1", compte.getStrCompteVideotronCourant());
				ptv.setText(str);
			}
			Linkify.addLinks(ptv, Linkify.WEB_URLS);
		}
		
		public void doRefreshErrorMessage(ProviderDataBean result){
			try {
				// Codes starting with "B" are matched by exact text, but the connectivity test
				// comes first and overrides any specific B code.
				if (result.getMessageCode().startsWith("B")){
					if (!ActivityMain.haveInternet(getApplicationContext())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-8 - NO INTERNET");
						showMessageNoConnection();
					}else if ("B-7 - result is null".equals(result.getMessageCode())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-7 - result is null");
						setTextView(R.id.warningTV, getString(R.string.msg_no_data_in_cache_and_no_response_no_connection), Constantes.ROUGE);
					}else if ("B-0 - result.getErreurCode()==null".equals(result.getMessageCode())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-0 - result.getErreurCode()==null");
						setWarningCheckConnection();
					}else if ("B-2 - TO_MANY_REQUEST".equals(result.getMessageCode())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-2 - TO_MANY_REQUEST");
						setTextView(R.id.warningTV, getString(R.string.msg_no_data_in_cache_too_many_request), Constantes.ROUGE);
					}else if ("B-3 - NO_RESPONSE".equals(result.getMessageCode())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-3 - NO_RESPONSE");
						setTextView(R.id.warningTV, getString(R.string.msg_no_data_in_cache_and_no_response), Constantes.ROUGE);
					}else if ("B-4 - Not registered".equals(result.getMessageCode())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-4 - Not registered");
						TextView ptv = (TextView) findViewById(R.id.warningTV);
						String str = getString(R.string.msg_not_registered).replace("$1", compte.getStrCompteVideotronCourant());
						ptv.setText(str);
						Linkify.addLinks(ptv, Linkify.WEB_URLS);
					}else if ("B-5 - ACCOUNT_NOT°INITIALIZED".equals(result.getMessageCode())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-5 - ACCOUNT_NOT°INITIALIZED");
						TextView ptv = (TextView) findViewById(R.id.warningTV);
						String str = getString(R.string.msg_account_not_initialized).replace("$1", compte.getStrCompteVideotronCourant());
						ptv.setText(str);
						Linkify.addLinks(ptv, Linkify.WEB_URLS);
					}else if ("B-6 - Other errors.".equals(result.getMessageCode())){
						Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - B-6 - Other errors.");
						setWarningCheckConnection();
					}else{
						setWarningCheckConnection();
					}
				}else if ("C - CACHE_NOT_USED".equals(result.getMessageCode())){
					Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - C - CACHE_NOT_USED");
					setTextView(R.id.warningTV, getString(R.string.msg_no_data_in_cache), Constantes.ROUGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - D - SEVERE ERROR");
				setTextView(R.id.warningTV, getString(R.string.msg_no_data_in_cache), Constantes.ROUGE);
			}
		}
		
		@Override
		public void doRefreshDataDisplay(ProviderDataBean result){
			/**
			 * Premier traitement, vérifié si les data sont valide
			 * si oui, on regarde si c'est actuel(OK) ou deprecated (A)
			 * si non, on affiche message d'erreur
			 */
			
			boolean isError = false;
			try {
				// OK means fresh data; the date shown is the cache date of the account's stored
				// consumption.
				if (result.getMessageCode().equals("OK")){
					
					String dateDonneeTV = getString(R.string.msg_lecture_donnee).replace("$1", compte.getCacheValues().getConsommation().getStrCacheDate());

					setTextView(R.id.dateDonneeTV, dateDonneeTV ,Color.BLACK);					
					
					
				}else if (result.getMessageCode().equals("A")){
					Log.d("ConsoVideotron", "getValueFromCacheIfNeeded - Cache valide (not null) A");
					// For code A (older cached data) the message differs only by whether a
					// connection exists. Both OK and A go on to store and display the data in
					// finally.
					if (haveInternet(getApplicationContext())){
						String dateDonneeTV = getString(R.string.msg_no_data_available).replace("$1", compte.getCacheValues().getConsommation().getStrCacheDate());
						setTextView(R.id.dateDonneeTV, dateDonneeTV ,Color.BLACK);
					}else{
						String dateDonneeTV = getString(R.string.msg_no_data_available_wifi).replace("$1", compte.getCacheValues().getConsommation().getStrCacheDate());
						setTextView(R.id.dateDonneeTV, dateDonneeTV ,Color.BLACK);
					}
				}else{					
					// Any other code is an error: its message is set, and the finally block skips
					// storing and display.
					isError = true;
					doRefreshErrorMessage(result);					
				}
			} catch (Exception e) {
				result = null;
				isError = true;
				setTextView(R.id.warningTV, getString(R.string.msg_no_data_available_exception), Constantes.ROUGE);				
			}finally{
				// The exception path sets isError too, so its message stays shown and nothing is
				// stored or displayed.
				if (!isError){
					// MAJ persistance
					if ((compte != null) && (compte.getCacheValues() != null)){
						// Settings are saved only when the cache code is 0; other codes still
						// update CacheManager and the display.
						if (compte.getCacheValues().getCode() == 0) {
							
							Log.d("ConsoVideotron", "Save the cache data.");
							
							SettingsJSonManagerImpl smgr = new SettingsJSonManagerImpl(
									getApplicationContext());
							
							smgr.saveSettings(CacheManager.getSettings());
						}
					}
					
					// MAJ du cacheManager
					CacheManager.invalidateData();
					// Old data is invalidated before the new result is stored, and the display
					// then works from this result.
					CacheManager.setData(result);
					
					doRefreshDisplay(result);
					// Switches from the search panel to the data panel once the display text is
					// set.
					searchHide();
				}
			}
		}
	}

	/** Main options menu. */
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	    	getMenuInflater().inflate(R.menu.menu_dashboard, menu);
	        return true;
	    }

	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	    	CompteBean compte = CacheManager.getCompte();
	    	// The provider-refresh item appears only once an account exists; the upgrade item is
	    	// hidden in the full version.
	    	menu.findItem(R.id.menu_refresh_provider).setVisible(compte != null);
	    	menu.findItem(R.id.menu_getfullfunctionnality).setVisible(!getConfiguration().isFullFonctionnality());
	    	return true;
	    }
	
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
	    	
			if (item.getItemId() == R.id.menu_settings) {
				openSettings();				
			} else if (item.getItemId() == R.id.menu_about) {
				menuAbout();
			} else if (item.getItemId() == R.id.menu_refresh) {
				// Cached data is invalidated before doRefresh reads CacheManager.getData() for the
				// new fetch task.
				CacheManager.invalidateData();
				doRefresh();
			} else if (item.getItemId() == R.id.menu_getfullfunctionnality) {
				setNotification(getApplicationContext(), getString(R.string.not_yet_available));
			} else if (item.getItemId() == R.id.menu_refresh_provider) {
				CompteBean compte = CacheManager.getCompte();

				if (compte != null){
					// Resets provider detection to its starting code and counter; no refresh
					// starts here, so the change applies on a later fetch.
					compte.setNbTestDetectProvider(0);
					compte.setStrProviderCourant("VI");
					setNotification(getApplicationContext(), getString(R.string.messsage_refresh_provider));
				}
			}

			return false;
		}
	 	
		public void openSettings() {
			Log.d("ConsoVideotron", "Ouverture ActivitySettings...");

			Intent intent = getSettings();
			// Request code INTENT_SETTINGS is the one onActivityResult checks for.
			startActivityForResult(intent, INTENT_SETTINGS);
		}

		public void menuAbout() {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.action_about))
			.setMessage(getString(R.string.apropos))
			.setPositiveButton(getString(R.string.action_ok), new
					DialogInterface.OnClickListener()
			{
				// Empty listener: the dialog closes itself when the button is pressed.
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Settings are reloaded from storage because the settings screen may have changed
			// them.
			if (requestCode == INTENT_SETTINGS) {
				Log.d("ConsoVideotron", "*** onActivityResult");
				
				// MAJ setting
				SettingsJSonManagerImpl smgr = new SettingsJSonManagerImpl(
						getApplicationContext());
				
				// MaJ CacheManager
				CacheManager.setSettings(smgr.loadSettings());

				CompteBean compte = CacheManager.getCompte();
				
				// With still no account after settings, the no-account message replaces the data
				// panel.
				if ((compte == null) || (compte.getStrCompteVideotronCourant() == null)) {
					showMessageNoCompteConfigured();
				} else {
					
					// A result code of RESULT_SETTINGS_NO_CHANGE keeps the reloaded settings but skips
					// the data refresh and the widget update.
					if (resultCode != RESULT_SETTINGS_NO_CHANGE){
						// MAJ data
						doRefresh();
						updateMyWidgets(getApplicationContext());
					}	
				}
			}
		}

		/**
		 * Shows the first page and the data panel. The full version does it at once; the free
		 * version does it after a fixed one-second delay.
		 */
		public void searchHide() {
			
			if (getConfiguration().isFullFonctionnality()){
				flipper.setDisplayedChild(0);
				dataLY.setVisibility(View.VISIBLE);
				searchLY.setVisibility(View.GONE); 
			}else{
				
				
				long fin = System.currentTimeMillis();
				
				// elapse and reste are only logged; they do not change the delay.
				int elapse = (int) (fin - deb) / 1000;
				
				if (elapse < 1000){
					int reste = 1000 - elapse;
					Log.d("ConsoVideotron", "*** on doit patienter encore: " + reste + "***");
				}
				
				Log.d("ConsoVideotron", "Post Delayed...");
				 
				// The runnable reads the view fields when it runs, so if the layout was rebuilt in
				// the meantime, the new views are the ones changed.
				new Handler().postDelayed(new Runnable(){
				      public void run() {
				    	Log.d("ConsoVideotron", "Post Delayed: before activity");
						flipper.setDisplayedChild(0);
						dataLY.setVisibility(View.VISIBLE);
						searchLY.setVisibility(View.GONE);
						Log.d("ConsoVideotron", "Post Delayed: end");
				      }
				 }, 1000L);
				
			}
		}

		/**
		 * Shown while the fetch task runs; searchHide reverses it.
		 */
		public void doInitiateLayoutSearch() {
			dataLY.setVisibility(View.GONE);
			searchLY.setVisibility(View.VISIBLE);
			setTextView(R.id.warningTV,getString(R.string.msg_search),Color.BLACK);
		}
		
		/**
		 * onPostExecute only rewrites the account's cap string and does not refresh the display,
		 * so the new cap appears on a later doRefreshDisplay.
		 */
		class RetreiveVideotronCapacityTask extends RetreiveVideotronCapacityTaskImpl {
			@Override
			public void onPostExecute(VideotronBean result) {

				if ((bouchon) || (isReceivedDataValid(result))){
					// Compte courant
					CompteBean compte = CacheManager.getCompte();

					// Capacité maximale en octets
					Long capacMax = null;
					
					Log.d("ConsoVideotron", "La capacite de téléchargement est ajustée automatiquement");
					if (bouchon) {
						// Fixed byte count used when bouchon is set.
						capacMax = 37580963840L;
						compte.setStrPlafondConsommationCourant(String.valueOf(capacMax/1024/1024/1024));
					}else{
						// Uses the first internet account's combined byte limit. Three divisions
						// by 1024 turn bytes into whole gigabytes with truncation, so 1610612736
						// bytes gives "1".
						capacMax = result.getInternetAccounts().get(0).getMaxCombinedBytes();
						compte.setStrPlafondConsommationCourant(String.valueOf(capacMax/1024/1024/1024));
					}
				}
			}
		}

		 /**
		  * Without an account, only the message is shown. Otherwise the layout is rebuilt, the
		  * search panel is shown and the feed task starts with the account id and the cached data.
		  */
		 @Override
		 public void doRefresh(){
				Log.d("ConsoVideotron", "Refresh interface...");
				
				
				CompteBean compte = CacheManager.getCompte();
				
				if ((compte == null) || (compte.getStrCompteVideotronCourant() == null)) {
					showMessageNoCompteConfigured();
				} else {
					doInitiateLayout();
					doInitiateLayoutSearch();
					new RetreiveFeedTask(compte,CacheManager.getData()).execute(compte.getStrCompteVideotronCourant());
				}
			}
		
		 /**
		  * Fills the summary page from the first period in result. The account's cache values must
		  * be present, because the per-day step reads their cache date.
		  */
		 public void doRefreshDisplay(ProviderDataBean result){
				
				// Chargement de la couleur de fond
				changeBgColor();
				
				// Affichage
				CompteBean compte = CacheManager.getCompte();
				
				setTextView(R.id.labelDescription, compte.getStrDescriptionCourant() ,Color.BLACK);


				// Calcul de la tendance
				setTextView(R.id.tendanceTV, "");
				
				double dTendance = 0;
				// Trend is the change in projected total against the stored consumption: 120.5 now
				// against 118.0 stored gives +2.5, shown with the rising text. When the cache code
				// is 1, the raw projection is used instead.
				if ((compte.getCacheValues() != null) && (compte.getCacheValues().getCode() != 1)){
					dTendance =result.getList().get(0).getProjectionTotalDouble() - compte.getCacheValues().getConsommation().getList().get(0).getProjectionTotalDouble();
				}else{
					// Message pas d'information sur la tendance
					dTendance =result.getList().get(0).getProjectionTotalDouble();
				}
				
				
				if (dTendance > 0){
					setTextView(R.id.tendanceTV, getString(R.string.tendance_en_hausse).replace("$1", "+"+String.valueOf(Utils.Round(dTendance)) + " " + getString(R.string.GB)) ,Color.BLACK);
				}else if (dTendance < 0){
					setTextView(R.id.tendanceTV, getString(R.string.tendance_en_baisse).replace("$1", String.valueOf(Utils.Round(dTendance)) + " " + getString(R.string.GB)) ,Color.BLACK);
				}else
				{
					setTextView(R.id.tendanceTV, getString(R.string.tendance_stable),Color.BLACK) ;
				}
				
				
				// Affichage date premiere consommation
				Log.d("ConsoVideotron", result.getList().get(0).getPeriodeDebut());
				
				// Period dates arrive as yyyy-MM-dd and are shown with full month names in the
				// device locale.
				Date deb = DateUtils.getDateFromString(result.getList().get(0).getPeriodeDebut(), "yyyy-MM-dd", ConstantesGenerales.locale).getTime();
				String dt = new SimpleDateFormat("MMMM dd, yyyy",Locale.getDefault()).format(deb);
				Log.d("ConsoVideotron", "Date debut periode -> " + dt);
				setTextView(R.id.labelPeriodeDebutTV, dt,Color.BLACK);
				
				// Affichage date derniere consommation
				Log.d("ConsoVideotron", result.getList().get(0).getPeriodeFin());
				
				Date fin = DateUtils.getDateFromString(result.getList().get(0).getPeriodeFin(), "yyyy-MM-dd", ConstantesGenerales.locale).getTime();
				dt = new SimpleDateFormat("MMMM dd, yyyy",Locale.getDefault()).format(fin);
				Log.d("ConsoVideotron", "Date fin periode -> " + dt);
				setTextView(R.id.labelPeriodeFinTV, dt,Color.BLACK);
				
				setTextView(R.id.averageTV, result.getList().get(0).getMoyenneTotalDouble() + " " + getString(R.string.GB),Color.BLACK);
				setTextView(R.id.todayTV, result.getList().get(0).getdConsommationJourEnCours() + " " + getString(R.string.GB) ,Color.BLACK);
				
				if (result.getList().get(0).getdConsommationHierEnCours() != null){
					setTextView(R.id.yesterdayTV, result.getList().get(0).getdConsommationHierEnCours() + " " + getString(R.string.GB) ,Color.BLACK);
				}else{
					setTextView(R.id.yesterdayTV, "- " + getString(R.string.GB) ,Color.BLACK);
				}
				
				setTextView(R.id.capacityTV, String.format("%s %s",compte.getStrPlafondConsommationCourant()  , getString(R.string.GB)) ,Color.BLACK);		
				
				// For one provider code the capacity label changes only while the user key is
				// active, for the other it always changes, and any other code leaves the layout's
				// label.
				if (compte.getStrProviderCourant().equals("VIDEOTRON")){
					// Capacité Videotron
					if (compte.isVideotronUserKeyActive())
						setTextView(R.id.labelCapacity, getString(R.string.label_capacite_videotron) ,Color.BLACK);		
				}else if (compte.getStrProviderCourant().equals("EBOX")){
					setTextView(R.id.labelCapacity, getString(R.string.label_capacite_ebox) ,Color.BLACK);		
				}
				
				// In projection mode the projected total is shown, ROUGE when above the cap and
				// VERT otherwise. The other mode shows cap minus projection, which goes negative
				// when the projection exceeds the cap.
				if ( compte.isAfficheCalculTotalRestant() == false){
					// Affichage de la projection
					setTextView(R.id.labelProjectionTV, getString(R.string.label_projection) ,Color.BLACK);
					String text = String.format("%s %s",result.getList().get(0).getProjectionTotalDouble() , getString(R.string.GB));
					
					if (result.getList().get(0).getProjectionTotalDouble() > Utils.toDouble( compte.getStrPlafondConsommationCourant() )){
						setTextView(R.id.projectionTV, text, Constantes.ROUGE);
					}else{
						setTextView(R.id.projectionTV, text, Constantes.VERT);
					}
				}else{
					setTextView(R.id.labelProjectionTV, getString(R.string.label_projection_reste) ,Color.BLACK);
					if (result.getList().get(0).getProjectionTotalDouble() > Utils.toDouble( compte.getStrPlafondConsommationCourant() ))
					{
						setTextView(R.id.projectionTV, (Utils.Round (Utils.toDouble(compte.getStrPlafondConsommationCourant())-result.getList().get(0).getProjectionTotalDouble())) + " " + getString(R.string.GB), Constantes.ROUGE);	
					}else{
						setTextView(R.id.projectionTV, (Utils.Round (Utils.toDouble(compte.getStrPlafondConsommationCourant())-result.getList().get(0).getProjectionTotalDouble())) + " " + getString(R.string.GB), Constantes.VERT);
					}
				}

				
				// Affichage de l'utilisation par jour
				
				int jourTotal =getNombreJourTotal(result.getList().get(0));
				Log.d("ConsoVideotron", "Total jour periode = " + jourTotal);
					
				// ecoule counts elapsed days via ConsoUtils; in remaining mode, days left are
				// clamped at 0 once the period is over.
				int ecoule = ConsoUtils.getNombreJourEcoule(result.getList().get(0));
				
				String label;
				
				if ( compte.isAfficheCalculTotalRestant() == false){
				
					label = getString(R.string.label_consommation);
				
					setTextView(R.id.labelConsommationTV, label.replace("$1",String.valueOf(ecoule)).replace("$2", String.valueOf(jourTotal))  ,Color.BLACK);
					setTextView(R.id.consommationTV, result.getList().get(0).getTotal() + " " + getString(R.string.GB) ,Color.BLACK);
				}else{
					label = getString(R.string.label_consommation_restant);
					
					int reste = (jourTotal-ecoule);
					if (reste < 0) reste = 0;
					setTextView(R.id.labelConsommationTV, label.replace("$1",String.valueOf(reste)).replace("$2", String.valueOf(jourTotal))  ,Color.BLACK);
					// Remaining mode subtracts the actual total used, not the projection, from the
					// cap.
					setTextView(R.id.consommationTV, (Utils.Round (Utils.toDouble(compte.getStrPlafondConsommationCourant())-result.getList().get(0).getTotalDouble())) + " " + getString(R.string.GB) ,Color.BLACK);
					
				}
				
				// The cache date carries a time, whose hour gives the share of today still left.
				Calendar calLastCheck = DateUtils.getDateFromString(compte.getCacheValues().getConsommation().getStrCacheDate(),"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				// Hours left until midnight: a check at 18 h leaves 6, and a check at 0 h leaves
				// 24.
				int diffToMidnight = (24 - calLastCheck.get(Calendar.HOUR_OF_DAY));
				
				// Days left: with 30 total, 20 elapsed and a check at 18 h, diff = 10 + 6/24 =
				// 10.25.
				double diff = Double.valueOf(jourTotal - ecoule);
				
				Log.d("ConsoVideotron", "Reste "+ diff + " jours entier");
				
				// Ajout de la fraction de journée restante jusqu'à minuit
				diff = diff + (Double.valueOf(diffToMidnight)/24);

				Log.d("ConsoVideotron", "Reste " + diff + " jours et fraction heure");
				
				// Clamped at 1 so the allowance is never divided by a fraction, zero or a negative
				// count after the period ends. After clamping, diff <= 1 only when it equals 1,
				// which selects the single-day wording.
				if (diff < 1) diff = 1;
				Log.d("ConsoVideotron", "Reste "+ diff + " jours corrigé");
				
				// Allowance per remaining day: a cap of 100 with 60 used over 10.25 days gives
				// about 3.9.
				double left = (Utils.toDouble( compte.getStrPlafondConsommationCourant() ) - result.getList().get(0).getTotalDouble()) / diff ;
				
				if (diff <= 1){
					label = getString(R.string.label_left_for_day).replace("$2", getString(R.string.GB)).replace("$1",String.valueOf(Utils.Round(left)));
				}else{
					label = getString(R.string.label_left_per_day).replace("$2", getString(R.string.GB)).replace("$1",String.valueOf(Utils.Round(left)));					
				}
				
				// Appends the allowance to the trend text set earlier, separated by a comma.
				setTextView(R.id.tendanceTV, getTextView(R.id.tendanceTV) + "," + label ,Color.BLACK);
			}

		
		/**
		 * Builds a stacked per-day chart from the first period's detail: total per day and upload
		 * per day, with null days plotted as 0. Returns null when data, its first element or its
		 * detail is null.
		 */
		public GraphicalView createIntentDaily(List<ConsommationBean> data, CompteBean compte) {
			GraphicalView gv =null;
			if ((data!=null) && data.get(0)!=null && data.get(0).getDetail() != null) {
				List<ConsommationJourBean> result = data.get(0).getDetail();
				if (result != null)
				 {
					double MAX = 0;

					// Chargement des serie de data
					String[] titles = new String[] { getString(R.string.label_consommation_all), getString(R.string.label_consommation_up)  };
					
					double[] cons = new double[result.size()];
					
					for (int i=0;i<result.size();i++){
						if (result.get(i)==null)
							cons[i] = 0;
						else{
							cons[i] = Utils.Round(result.get(i).getTotal());						
							// MAX tracks only the rounded daily totals.
							if (Utils.Round(result.get(i).getTotal()) > MAX) 
								MAX = Utils.Round(result.get(i).getTotal());
						}
					}		
					
					double[] moy = new double[result.size()];
					
					for (int i=0;i<result.size();i++){
						if (result.get(i)==null)
							moy[i] = 0;
						else{
							moy[i] = Utils.Round(result.get(i).getUpload());						
						}
					}		
					
					List<double[]> values = new ArrayList<double[]>();
					values.add(cons);
					values.add(moy);

					// Chargements des couleurs
					int[] colors = new int[] { BLEU, VERT };					

					XYMultipleSeriesRenderer renderer = buildBarRenderer(colors,compte);

					renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

					// The y axis tops out at floor(MAX × 1.1) + 0.5, rounded: a peak of 4.2 gives
					// floor(4.62) + 0.5 = 4.5. The x axis runs from 0.5 to the number of days.
					setChartSettings(renderer, getString(R.string.graph_title_yday) , "", getString(R.string.graph_yday).replace("$1",getString(R.string.GB)), 0.5,
							cons.length , 0, Utils.Round(Math.floor(MAX*1.1)+0.5), Color.BLACK, Color.BLACK);
					
					renderer.setXLabels(0);
					renderer.setYLabels(10);
					// Une étiquette toutes les 9 barres
					for (int i=0; i < result.size(); i++) {
						// Only indexes 0, 9, 18, 27 and so on get a day label, which keeps the
						// axis readable.
						if (i % 9== 0)
							renderer.addXTextLabel(i,result.get(i).getDay());
					}

					int length = renderer.getSeriesRendererCount();
					for (int i = 0; i < length; i++) {
							SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
							// Bar values are hidden on the daily chart.
							r.setDisplayChartValues(false);
					}
				
					return ChartFactory.getBarChartView(this,	buildBarDataset(titles, values), renderer, BarChart.Type.STACKED);
				}
			}
			return gv;
		}		

		/**
		 * Period length in days, one more than DateUtils.diff(fin, deb).
		 */
		private int getNombreJourTotal(ConsommationBean bean) {

			Log.d("ConsoVideotron", "Date debut " + bean.getPeriodeDebut());
			Date deb = DateUtils.getDateFromString(bean.getPeriodeDebut(), "yyyy-MM-dd", ConstantesGenerales.locale).getTime();
			
			Date fin =  DateUtils.getDateFromString(bean.getPeriodeFin(), "yyyy-MM-dd", ConstantesGenerales.locale).getTime();
			
			return DateUtils.diff(fin, deb) + 1;
		}
		
		/**
		 * Builds the per-period stacked chart for MOYENNE or TOTAL. The mode parameter picks the
		 * values, while buildBarRenderer reads the field of the same name set by doSomething.
		 */
		public GraphicalView createIntent(String mode, List<ConsommationBean> result, CompteBean compte) {
			if (result != null) {
				List<double[]> values = new ArrayList<double[]>();
				int n = result.size();
				double[] y = new double[n];
				double[] y2 = new double[n];
				double MAX = 0;
				// Reverses the list into the arrays: with 3 periods, element 2 goes to slot 0 and
				// element 0 to slot 2, so the last element is drawn first.
				for (int i=n-1;i>=0;i--){
					if (result.get(i)==null)
						y[(n-i-1)] = 0;
					else{
						if (mode.equals("MOYENNE"))
							y[(n-i-1)] = Utils.Round(result.get(i).getMoyenneTotalDouble());
						if (mode.equals("TOTAL"))
							y[(n-i-1)] = Utils.Round(result.get(i).getTotalDouble());
						// MAX spans both series, so the y axis fits the larger bar.
						if (y[result.size()-i-1] > MAX) 
							MAX = y[(n-i-1)];
					}
				}		
				
			    values.add(y);
			    
			    for (int i=result.size()-1;i>=0;i--){
					if (result.get(i)==null)
						y2[(n-i-1)] = 0;
					else{
						if (mode.equals("MOYENNE"))
							y2[(n-i-1)] = Utils.Round(result.get(i).getMoyenneUploadDouble());
						if (mode.equals("TOTAL"))
							y2[(n-i-1)] = Utils.Round(result.get(i).getUploadDouble());
						if (y2[result.size()-i-1] > MAX) 
							MAX = y2[(n-i-1)];
					}
				}		
			    values.add(y2);

				// Chargement des serie de data
				String[] titles = new String[] {
						getString(R.string.label_consommation_all),
						getString(R.string.label_consommation_up)
						};

				int[] colors = new int[] { BLEU, VERT };


				XYMultipleSeriesRenderer renderer = buildBarRenderer(colors,compte);

				renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

				// X runs from 0.5 to 4.5, room for four bars; y tops out at floor(MAX × 1.2) +
				// 0.5, so a peak of 10 gives 12.5.
				if (mode.equals("MOYENNE"))
					setChartSettings(renderer, getString(R.string.graph_title_ymoy), getString(R.string.graph_title_x), 
									 getString(R.string.graph_ymoy).replace("$1",getString(R.string.GB)).replace("$2", String.valueOf(Utils.Round(plafond))), 
									 0.5, 4.5, 0, Utils.Round(Math.floor(MAX*1.2)+0.5), Color.BLACK, Color.BLACK);
				if (mode.equals("TOTAL"))
					setChartSettings(renderer, getString(R.string.graph_title_ytot), getString(R.string.graph_title_x),
									 getString(R.string.graph_ytot).replace("$1",getString(R.string.GB)).replace("$2", String.valueOf(Utils.Round(plafond))),0.5, 4.5, 0,
									 Utils.Round(Math.floor(MAX*1.2)+0.5), Color.BLACK, Color.BLACK);
				renderer.setXLabels(1);
				renderer.setYLabels(10);
				// Labels go at x = size - i, from 1 for the last element up to size for the first,
				// matching the reversed bar order.
				for (int i=result.size()-1;i>=0;i--){
					Log.d("ConsoVideotron", "Valeur axe X: " + result.get(i).getDtDebutFormated());
					renderer.addXTextLabel((result.size()-i), result.get(i).getDtDebutFormated());
				}

				int length = renderer.getSeriesRendererCount();
				for (int i = 0; i < length; i++) {
						SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
						r.setDisplayChartValues(true);
				}
				return ChartFactory.getBarChartView(this,
						buildBarDataset(titles, values), renderer, BarChart.Type.STACKED);
			}
			return null;



		}

		
		
		/**
		 * Creates the bar renderer with one series renderer per color, in order, so colors[i]
		 * styles the i-th dataset series from buildBarDataset.
		 */
		protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors,CompteBean compte) {
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

			renderer.setMargins(new int[] { 30, 80, 30, 30 });//top, left, bottom, right

			// Daily charts keep the default bar width and spacing so many bars fit; the others use
			// a fixed width.
			if (!mode.equals("DAILY")){
				renderer.setBarSpacing(1f);
				renderer.setBarWidth(60f);
			}
			
			int textSize = 0 ;

			// Text size follows screen density: 26 for xhigh (with wider margins and 80-wide
			// bars), 20 for high, 18 for medium (narrower left margin), and 13 for low and any
			// other density.
			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_XHIGH:
				System.out.println("****** DENSITY_XHIGH");
				renderer.setMargins(new int[] { 40, 100, 40, 40 });//top, left, bottom, right
				 textSize = 26 ;
				if (!mode.equals("DAILY")) 	renderer.setBarWidth(80f);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				System.out.println("****** DENSITY_HIGH");
				 textSize = 20 ;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				System.out.println("****** DENSITY_MEDIUM");
				renderer.setMargins(new int[] { 30, 65, 30, 30 });//top, left, bottom, right

				 textSize = 18 ;
				break;
			case DisplayMetrics.DENSITY_LOW:				
			default:
				 System.out.println("****** DENSITY_LDPI");
				 textSize = 13 ;
				break;
			}

			renderer.setAxisTitleTextSize(textSize);
			renderer.setChartTitleTextSize(textSize);
			renderer.setLabelsTextSize(textSize);
			renderer.setLegendTextSize(textSize);

			// Margins and plot area share the account background, so the chart matches its page.
			renderer.setMarginsColor(compte.getBgcolorCourant());
			
			
			renderer.setXLabelsColor(Color.BLACK);
			renderer.setYLabelsColor(0, Color.BLACK);
			
			renderer.setApplyBackgroundColor(true);
			renderer.setBackgroundColor(compte.getBgcolorCourant());		
				
			
			int length = colors.length;
			for (int i = 0; i < length; i++) {
				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				r.setColor(colors[i]);
				r.setChartValuesSpacing(10);
				r.setChartValuesTextSize(textSize);
				r.setChartValuesTextAlign(Paint.Align.CENTER);
				renderer.addSeriesRenderer(r);
			}
			return renderer;
		}

		/**
		 * One series per title. values must hold an array for each title, and CategorySeries turns
		 * each array into x/y points.
		 */
		protected XYMultipleSeriesDataset buildBarDataset(String[] titles,
				List<double[]> values) {
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			int length = titles.length;
			for (int i = 0; i < length; i++) {
				CategorySeries series = new CategorySeries(titles[i]);
				double[] v = values.get(i);
				int seriesLength = v.length;
				Log.d("Consotron", "Nombre de données dans les dataset: " + v.length);
				for (int k = 0; k < seriesLength; k++) {
					series.add(v[k]);
				}
				XYSeries xy = series.toXYSeries();
				dataset.addSeries(xy);
			}
			return dataset;
		}
		
		/**
		 * Must be called after buildBarRenderer: its fixed size 20 for the chart title and values
		 * overrides the density-based sizes set there.
		 */
		protected void setChartSettings(XYMultipleSeriesRenderer renderer,
				String title, String xTitle, String yTitle, double xMin,
				double xMax, double yMin, double yMax, int axesColor,
				int labelsColor) {
			// define labels


			renderer.setClickEnabled(false);
			// The chart is static: clicks, zoom and pan are all disabled.
			renderer.setExternalZoomEnabled(false);
			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);
			renderer.setChartTitle(title);
			renderer.setXTitle(xTitle);
			renderer.setYTitle(yTitle);
			renderer.setXAxisMin(xMin);
			renderer.setXAxisMax(xMax);
			renderer.setYAxisMin(yMin);
			renderer.setYAxisMax(yMax);
			renderer.setAxesColor(axesColor);
			renderer.setLabelsColor(labelsColor);


			renderer.setChartValuesTextSize(20);
			renderer.setChartTitleTextSize(20);

			renderer.setYLabelsAlign(Paint.Align.LEFT); //YLabels : left, right or center
			renderer.setYLabelsPadding(30);

		}
		

	}
