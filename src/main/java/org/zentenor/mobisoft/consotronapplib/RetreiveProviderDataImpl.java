/*
 * Fetches consumption data for one account in the background, then, on the UI thread, reconciles
 * it with cached values and passes it to a subclass for display. doInBackground sends the account
 * string to doInBackgroundCall, which picks a service class from the account's provider code and
 * detection try counter. onPostExecute runs doHandleCache before doRefreshDataDisplay, so the
 * display sees the list after it has been swapped for cached or history data. Both the account and
 * CacheManager are shared state that these steps change in place.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zentenor.lib.myvideotron.ConsommationCacheFactory;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.datamodel.ConsommationBean;
import org.zentenor.lib.myvideotron.datamodel.HistoryBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;

/**
 * Subclasses supply only doRefreshDataDisplay; everything else, including cache and history
 * upkeep, happens here.
 */
public abstract class RetreiveProviderDataImpl extends AsyncTask<String, Void, ProviderDataBean> {
	protected CompteBean compte;
	/**
	 * Returned by doInBackground when no account string is given, and created on demand then, so
	 * that path never yields null.
	 */
	ProviderDataBean data;
	
	public RetreiveProviderDataImpl(CompteBean compte, ProviderDataBean data) {
		this.compte=compte;
		this.data=data;
	}
	
	@Override
	protected ProviderDataBean doInBackground(String... params) {
		ProviderDataBean result=null;

		Log.d("ConsoVideotron","doInBackgroud - Read from input");

		// Only params[0] is read. Any non-empty array takes the service path, while an empty or
		// null array skips every service call.
		if (params!=null && params.length>0) {
			Log.d("ConsoVideotron","doInBackgroud - doInBackgroundCall");
			Log.d("ConsoVideotron", "doInBackgroud - "+ params[0]);
			result = doInBackgroundCall(params);
		} else {
			Log.d("ConsoVideotron","doInBackgroud - doInBackgroundCall -> no STR");
			if (data==null) {
				data=new ProviderDataBean();
			}
			result = data;
		}
		return result;


	}
	
    /**
     * Depends only on CacheManager's validity flag, not on this task's account or data.
     */
    public boolean isLoadDataNeeded() {
		boolean needLoadData=false;
		if (!CacheManager.isDataValide()) {
			needLoadData=true;
		}		
		return needLoadData;
	}

	/**
	 * The order matters: doHandleCache may replace the result's list and set its message code, and
	 * the display must see both.
	 */
	protected void onPostExecute(ProviderDataBean result) {
		doHandleCache(result);
		doRefreshDataDisplay(result);
	}

	/**
	 * Data counts as received only when the first entry has a non-null, nonzero download. For
	 * example, a first entry with download 0.0 is treated as no data even if its total is nonzero.
	 */
	private boolean isReceivedDataValid(ProviderDataBean result) {
		if (result!=null &&
			result.getList()!=null &&
			result.getList().size()>0 &&
			result.getList().get(0)!=null &&
				result.getList().get(0).getDownloadDouble()!=null &&
				result.getList().get(0).getDownloadDouble()!=0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the message code "OK" when fresh data is stored and "A" when a cached list is used.
	 * Otherwise setMessageCode derives a code from the error. CacheManager data is tried first,
	 * then the consumption stored in the account's cache values.
	 */
	public void doHandleCache(ProviderDataBean result){

		if (!isReceivedDataValid(result)) {
			Log.d("ConsoVideotron","Aucune données recues. On doit se débrouiller avec le cache:");

			if (CacheManager.isDataValide()) {
				Log.d("ConsoVideotron","On prend les données dans le cache.");
				result.setMessageCode("A");
				result.setList(CacheManager.getData().getList());
				result.setStrCacheDate(CacheManager.getData().getStrCacheDate());
			} else {
				Log.d("ConsoVideotron","Aucune données dans le cache.");
				// The account, its cache values and their consumption must all be non-null. The
				// early return keeps the "A" code from being overwritten by setMessageCode.
				if (CacheManager.getCompte()!=null) {
					if (CacheManager.getCompte().getCacheValues()!=null) {
						if (CacheManager.getCompte().getCacheValues().getConsommation()!=null) {
							Log.d("ConsoVideotron","-> Le cache est exploitable - on peut le prendre.");
							result.setMessageCode("A");
							result.setStrCacheDate(CacheManager.getCompte().getCacheValues().getConsommation().getStrCacheDate());
							result.setList(CacheManager.getCompte().getCacheValues().getConsommation().getList());
							return;
						} else {
							Log.d("ConsoVideotron","-> Le cache N'est PAS valide - 1");
						}

					} else {
						Log.d("ConsoVideotron","-> Le cache N'est PAS valide - 2");
					}
				} else {
					Log.d("ConsoVideotron","-> Le cache N'est PAS valide - 3");
				}

				// Reached only when no cache source was usable, so the result keeps whatever list
				// the service returned.
				setMessageCode(result);
			}

		
		} else {
			result.setMessageCode("OK");

			doCacheUpdate(result);
		}
	}


	/**
	 * Rewrites the cache and history when the cache code is -2 or 1, or when there are no cache
	 * values yet. Otherwise it hands the cached list back in place of the fresh one.
	 */
	private void doCacheUpdate(ProviderDataBean result) {
		//On reçois de vrai information de Videotron
		Log.d("ConsoVideotron","Valid datas have been received from Videotron.");
		Log.d("ConsoVideotron","Receive "+result.getList().size()+" datas.");

		// From here on the CacheManager account is used, so the cache and history updates below go
		// to that shared object; with no active account they go to this task's own account.
		if (CacheManager.getCompte()!=null) {
			compte=CacheManager.getCompte();
		}

		// ***  nouvelle journée ?  *********************
		// 1 = CACHE_NO_DATA, -2 = CACHE_INVALIDATE, 0 = cache valide
		if (	compte!=null
				&& compte.getCacheValues()!=null
				&& compte.getCacheValues().getCode()!=1) {

			Log.d("ConsoVideotron","Le cache est différent de CACHE_NO_DATA");


			// The new-month test below requires this to be exactly 1 and the fresh total to be 0.
			// For example, a cached total "42.5" with a fresh 0.0 gives "0.0" != "42.5", so the
			// cache is invalidated.
			int nbJourEcoule=ConsoUtils.getNombreJourEcoule(result.getList().get(0));

			if (nbJourEcoule==1
					&& result.getList().get(0).getTotalDouble()==0
					&& !result.getList().get(0).getTotalDouble().toString().equals(compte.getCacheValues().getConsommation().getList().get(0).getTotal())) {

				Log.d("ConsoVideotron","On force la remise à jour du cache car le mois est nouveau -> CACHE_INVALIDATE");
				compte.getCacheValues().setCode(-2);

			}

			// Any nonzero total whose text differs from the cached first total forces a refresh.
			// Because the match is on strings, the cached total must be stored in the same text
			// form to count as unchanged.
			if (result.getList().get(0).getTotalDouble()!=0
					&& !result.getList().get(0).getTotal().toString().equals(compte.getCacheValues().getConsommation().getList().get(0).getTotal())) {
				Log.d("ConsoVideotron","La valeur du cache à changé. On force la mise à jour -> CACHE_INVALIDATE");
				Log.d("ConsoVideotron","Result getTotal - "+ result.getList().get(0).getTotal().toString());
				Log.d("ConsoVideotron","Cache getTotal - "+ compte.getCacheValues().getConsommation().getList().get(0).getTotal());
				compte.getCacheValues().setCode(-2);
			}

		}



		if (compte==null
				|| compte.getCacheValues()==null
				|| compte.getCacheValues().getCode()==-2
				|| compte.getCacheValues().getCode()==1) {

			Log.d("ConsoVideotron","Le cache doit être rafraichi, les données ont bougé: CACHE_INVALIDATE, CACHE_NO_DATA");
			Log.d("ConsoVideotron","La tendance est maintenant de: "+result.getList().get(0).getProjectionTotalDouble());
			//On save the value in the cache


			String strCache = new ProviderDataBean().serialize(result);
			compte.setStrCacheValues(strCache);
			compte.setCacheValues(new ConsommationCacheFactory(strCache,compte.getStrCompteVideotronCourant()));
			compte.getCacheValues().setCode(0);
			compte.getCacheValues().setConsommation(result);

			// Forces the history save; updateHistory also replaces the result list with the
			// history values, so the display gets at most four entries.
			updateHistory(result, true);

		} else {

			// The cache is unchanged, so the history is left alone and the result carries the
			// cached list.
			result.setList(compte.getCacheValues().getConsommation().getList()) ;
		}
	}

	/**
	 * With provider "VI" or fewer than 3 tries, EBoxService is tried first. Success fixes "EBOX"
	 * and sets tries to 3, while failure falls back to VideotronService and adds one try. Starting
	 * from 0 with EBox always failing, runs leave 1, 2, then 3 tries, after which calls go
	 * straight to VideotronService.
	 */
	public ProviderDataBean doInBackgroundCall(String... params) {

		ProviderDataBean result = new ProviderDataBean();

		Log.d("ConsoVideotron","Provider = "+compte.getStrProviderCourant());
		Log.d("ConsoVideotron","Nombre d'essai = "+compte.getNbTestDetectProvider());
		Log.d("ConsoVideotron","Compte = "+params[0]);

		try {


			if (compte.getStrProviderCourant().equals("VI") || compte.getNbTestDetectProvider()<3 ) {
				Log.d("ConsoVideotron","Le compte n'est pas déterminé => On doit vérifier");
				Log.d("ConsoVideotron","Nombre d'essai = "+compte.getNbTestDetectProvider());
				Log.d("ConsoVideotron","Compte = "+params[0]);

				try {
					result=new EBoxService().loadProvider(params[0]);
					compte.setNbTestDetectProvider(3);
					compte.setStrProviderCourant("EBOX");
				} catch (Exception e) {
					Log.w("ConsoVideotron",e.getMessage());
					// An exception here is not caught locally and reaches the outer handler.
					result=new VideotronService().loadProvider(params[0]);
					int cptCount=compte.getNbTestDetectProvider();
					compte.setNbTestDetectProvider(cptCount+1);
					compte.setStrProviderCourant("VIDEOTRON");

				}
			} else if (compte.getStrProviderCourant().equals("EBOX")) {
				Log.d("VIDEOTRON","Le compte est EBOX - on va chercher les données.");
				result=new EBoxService().loadProvider(params[0]);

			} else if (compte.getStrProviderCourant().equals("VIDEOTRON")) {
				Log.d("VIDEOTRON","Le compte est VIDEOTRON");
				result=new VideotronService().loadProvider(params[0]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The result is still the empty bean created above, since the throwing call never
			// assigned it. Any error other than TO_MANY_REQUEST resets detection to "VI" with zero
			// tries, so the next run detects the provider again.
			if (e!=null && e.getMessage()!=null) {
				result.setErreurCode(e.getMessage());
				Log.e("ConsoVideotron","Reason: "+ result.getErreurCode());
				if (!result.getErreurCode().equals("TO_MANY_REQUEST")) {
					compte.setNbTestDetectProvider(0);
					compte.setStrProviderCourant("VI");
				}
				if (result.getErreurCode().equals("NOT_REGISTERED")) {

				} else if (result.getErreurCode().equals("DATA_NOT_AS_EXEPECTED")) {

				} else if (result.getErreurCode().equals("NO_RESPONSE")) {

				} else if (result.getErreurCode().equals("WRONG_VL")) {

				}
			}
		
			Log.d("ConsoVideotron", "*********** result is emptty, we recalculate (end) *******");
		}
		
		return result;
		
	}
	

	/**
	 * Called on the UI thread after doHandleCache has settled the result's list and message code.
	 */
	public abstract void doRefreshDataDisplay(ProviderDataBean result);

	/**
	 * A null error code gives "B-0", and unlisted codes give "B-6". A NullPointerException thrown
	 * while checking falls back to "D".
	 */
	public void setMessageCode(ProviderDataBean result) {
		try {

		 Log.d("ConsoVideotron","getValueFromCacheIfNeeded - B");
		 if (result.getErreurCode()==null) {
			 Log.d("ConsoVideotron","getValueFromCacheIfNeeded - B-0 - result.getErreurCode()==null");
			 result.setMessageCode("B-0" +" - result.getErreurCode()==null");
		 } else if (result.getErreurCode().equals("TO_MANY_REQUEST")) {
			 Log.d("ConsoVideotron","getValueFromCacheIfNeeded - B-2 - TO_MANY_REQUEST");
			 result.setMessageCode("B-2" +" - TO_MANY_REQUEST");
		 } else if (result.getErreurCode().equals("NO_RESPONSE")) {
			 Log.d("ConsoVideotron","getValueFromCacheIfNeeded - B-3 - NO_RESPONSE");
			 result.setMessageCode("B-3" +" - NO_RESPONSE");
		 } else if (result.getErreurCode().equals("NOT_REGISTERED")) {
			 Log.d("ConsoVideotron","getValueFromCacheIfNeeded - B-4 - Not registered");		
			 result.setMessageCode("B-4" +" - Not registered");
		 }  else if (result.getErreurCode().equals("ACCOUNT_NOT_INITIALIZED")) {
			 Log.d("ConsoVideotron","getValueFromCacheIfNeeded - B-5 - ACCOUNT_NOT°INITIALIZED");		
			 result.setMessageCode("B-5" +" - ACCOUNT_NOT°INITIALIZED");
		 } else {
			 Log.d("ConsoVideotron","getValueFromCacheIfNeeded - B-6 - Other errors.");
			 result.setMessageCode("B-6" +" - Other errors.");
		 }	
		} catch (NullPointerException e) {
			Log.d("ConsoVideotron","getValueFromCacheIfNeeded - D - SEVERE ERROR");
			result.setMessageCode("D" +" - SEVERE ERROR");
		}

	}

	/**
	 * Merges the result's entries, keyed by formatted period start, with the stored history and
	 * keeps four. It may then reorder them once by start date, and finally replaces the result
	 * list with the history values.
	 */
	public void updateHistory(ProviderDataBean result, boolean saveHistory) {
			//Init first history when we do not have and Initial object
			if (compte.getHistory()==null
					|| compte.getHistory().getDatas()==null
					|| compte.getHistory().getDatas().size()<4) {
				// A missing history, or one with fewer than four entries, is always rebuilt, even
				// when the caller passed false.
				saveHistory=true;
			}


			if (saveHistory) {
			LinkedHashMap<String, ConsommationBean> datas = new LinkedHashMap<String, ConsommationBean>();
			if (result != null &&
					result.getList() != null) {
				for (int i = 0; i < result.getList().size(); i++) {
					ConsommationBean conso = result.getList().get(i);
					// Two entries with the same formatted start keep the first one's position but
					// hold the later value, because a LinkedHashMap put on an existing key does
					// not change the order.
					datas.put(result.getList().get(i).getDtDebutFormated(), conso);
				}
			}


			//Now, we add the previously saved data.

			if (compte.getHistory() != null && compte.getHistory().getDatas() != null) {
				for (Map.Entry<String, ConsommationBean> entry : compte.getHistory().getDatas().entrySet()) {
					// Stored entries are added only for periods the fresh data lacks, so fresh
					// values win and older periods are appended after them.
					if (!datas.containsKey(entry.getKey())) {
						datas.put(entry.getKey(), entry.getValue());
					}
				}
			} else {
				Log.w("ConsoVideotron","L'historique du compte N'existe PAS.");
			}


			//We make sure that we keep only four months in history.

			int i = 0;
			List<String> dataToRemove = new ArrayList<>();
			// Keeps the first four in insertion order, fresh entries first. For example, 3 fresh
			// and 3 older distinct keys give 6, and the two entries at positions 4 and 5 are
			// dropped. Keys are collected first so the map is not changed while it is being
			// iterated.
			for (Map.Entry<String, ConsommationBean> entry : datas.entrySet()) {
				if (i >= 4) {
					dataToRemove.add(entry.getKey());
				}
				i++;
			}

			//and we remove extra data from history.

			for (int j = 0; j < dataToRemove.size(); j++) {
				datas.remove(dataToRemove.get(j));
			}

			HistoryBean historyBean = new HistoryBean();
			historyBean.setDatas(datas);
			compte.setHistory(historyBean);

			String strHistory = HistoryBean.serialize(compte.getHistory());
			compte.setStrHistory(strHistory);

		}

			//We make sure that the order is by the period's start date, newest first
			//We have a bug in order, so we reorder all datas.
			if (!compte.isBugHistoryOrder()) {
				// Runs only while the account flag is false and sets it at the end, so this full
				// reorder happens once per account. The trimming above was by insertion order, not
				// by date.
				LinkedHashMap<String, ConsommationBean> datasReorder = new LinkedHashMap<String, ConsommationBean>();

				HistoryBean historyBean = compte.getHistory();
				List<Map.Entry<String, ConsommationBean>> datas = new ArrayList<>(historyBean.getDatas().entrySet());
				Collections.sort(datas, new Comparator<Map.Entry<String, ConsommationBean>>() {
					public int compare(Map.Entry<String, ConsommationBean> a, Map.Entry<String, ConsommationBean> b) {
						// b is compared to a, so later start dates sort first; every entry needs a
						// non-null start date.
						return b.getValue().getDtDebut().compareTo(a.getValue().getDtDebut());
					}
				});

				for (Map.Entry<String, ConsommationBean> entry : datas) {
					datasReorder.put(entry.getKey(), entry.getValue());
				}

				historyBean.setDatas(datasReorder);
				compte.setHistory(historyBean);
				String strHistory = HistoryBean.serialize(compte.getHistory());
				compte.setStrHistory(strHistory);
				compte.setBugHistoryOrder(true);
			}

			// The list follows the history map's order, either merged or reordered by date.
			List<ConsommationBean> list = new ArrayList<>(compte.getHistory().getDatas().values());
			result.setList(list);
	}
}
