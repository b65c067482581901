/*
 * Lists the saved subscription accounts from the cached settings and lets the user pick the active
 * one, add, edit or delete accounts. When the screen closes, it tells the caller what kind of
 * reload is needed. Every change is written through SettingsJSonManagerImpl and then read back
 * into CacheManager, which other screens read, so the cache mirrors the saved file. Adding and
 * editing go through an editor activity that the subclass supplies; its JSON result is merged in
 * onActivityResult, which also sets the shouldUpdateAll and shouldUpdateData flags. When opened
 * for a widget rather than from the app, closing calls callWidget with the widget id instead of
 * returning a result code.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.helper.CompteHelper;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;
import org.zentenor.mobisoft.consotronapplib.settings.SettingsJSonManagerImpl;

/**
 * Subclasses supply the account editor intent and the widget update. listComptes is the adapter's
 * backing list, and doRefresh rebuilds it from the cached settings.
 */
public abstract  class SettingsActivity extends ActivityUtils {

		
	ListView listViewCompte = null;
	/**
	 * Shared with the adapter, which stores this same list, so it is cleared and refilled in
	 * place. Each map holds one account's display strings under the keys written in doRefresh.
	 */
	List<HashMap<String, String>> listComptes = new ArrayList<>();
	SettingsAdapter adapter;
	Button btClose;
	/**
	 * Snapshot of the row being edited. Null means the editor was opened to add an account, and
	 * onActivityResult relies on this to choose between appending and replacing.
	 */
	HashMap<String,String> valueBefore = null;
	/**
	 * Set when only the name, colour or remaining-total flag changed. On close it maps to
	 * RESULT_SETTINGS_CHANGE_DATA, which takes priority over shouldUpdateAll.
	 */
	boolean shouldUpdateData = false;
	/**
	 * Set when the active account changes or an account is added, or when its number or cap
	 * changes. On close it maps to RESULT_SETTINGS_RELOAD unless shouldUpdateData is also set.
	 */
	boolean shouldUpdateAll = false;
	/**
	 * True unless the launching intent's CALLER extra equals CALLER_APP_CONFIGURATION.
	 */
	boolean isWidget=false;
	int mAppWidgetId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Initialisation des conteneurs si non exsitant
		// Arrive lors d'une perte de session sur l'application
		if (CacheManager.getSettings() == null) {
			CacheManager.setSettings(new SettingsJSonManagerImpl(getApplicationContext()).loadSettings());
		}

		String caller=getIntent().getStringExtra("CALLER");
		// Any other caller, including a missing extra, is treated as a widget configuration launch
		// that needs a valid widget id.
		if(caller == null || !caller.equals("CALLER_APP_CONFIGURATION")) {
			isWidget=true;

			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}

			// finish() only schedules the close, so the rest of onCreate still runs.
			if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
			}
		}

		/**
		 * Suivi de l'affichage de l'écran
		 */
		setTrackerButton(this.getApplicationContext(),"ecran","parametrage","vue");
		
		shouldUpdateAll = false;
		shouldUpdateData = false;
		
		// On a first run no account is cached, so the background colour is applied only when one
		// exists.
		if (CacheManager.getCompte() != null) {
			setBgcolor(R.id.rlSetting,CacheManager.getCompte().getBgcolorCourant());
		}

         listViewCompte = (ListView) findViewById(R.id.listComptes);
         listViewCompte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				boolean change = true;
				// Row maps are the same objects held in listComptes, keyed as in doRefresh.
				HashMap<String,String> map = (HashMap<String,String>) listViewCompte.getItemAtPosition(index);				
				setTrackerButton(getApplicationContext(),"ecran","parametrage","change_carte");
				
				// Any tap requests a full reload, even a tap on the already active account, which
				// leaves the settings untouched.
				shouldUpdateAll = true;
					
				String activeVL = map.get("consoVideotron");
				String currentVL = CacheManager.getSettings().getStrCompteActif();
								
				if (activeVL.equals(currentVL)) {
					change = false;
				}
			
				// The settings are saved and then reloaded so the cache holds exactly what was
				// written. Cached data is invalidated because it belonged to the previously active
				// account.
				if (change) {
					CacheManager.getSettings().setStrCompteActif(activeVL);
					new SettingsJSonManagerImpl(getApplicationContext()).saveSettings(CacheManager.getSettings());
					CacheManager.setSettings(new SettingsJSonManagerImpl(getApplicationContext()).loadSettings());
					CacheManager.invalidateData();
				}

				// Redrawing the rows lets the adapter move the highlight to the new active
				// account.
				adapter.notifyDataSetChanged();
				setBgcolor(R.id.rlSetting,CacheManager.getCompte().getBgcolorCourant());
			}
		});

		// The from keys and to view ids are paired by index. BGCOLOR and SETTINGS_COMPTE_USER_KEY
		// stay in the maps for editing but are not bound to any view.
		adapter = new SettingsAdapter(this.getApplicationContext(), listComptes,
				R.layout.list_comptes, new String[] {"SETTINGS_COMPTE_DESCRIPTION", "PROVIDER", "consoVideotron", "plafondConsommation","SETTINGS_COMPTE_AFFICHE_TOTAL_RESTANT","SETTINGS_COMPTE_USER_KEY_ACTIVE","SETTINGS_COMPTE_NB_ATTENT" },
				new int[] { R.id.v_nom, R.id.v_provider, R.id.v_vlnumber,R.id.v_capacity,R.id.v_affiche_reste,R.id.v_user_key,R.id.v_compte_nb_attent });
		listViewCompte.setAdapter(adapter);
		
		// --------------------------------------------------------------------------------------------------------------------
		// ---- Le bouton Fermer
		// --------------------------------------------------------------------------------------------------------------------
		Button btClose = (Button) findViewById(R.id.btClose);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a cached account there is nothing to save or report, so the screen just
				// closes.
				if (CacheManager.getCompte() == null) {					
					finish();
				} else {
					
					// -----
					// Sauvegarde systématiquement les informations en mémoire
					new SettingsJSonManagerImpl(getApplicationContext()).saveSettings(CacheManager.getSettings());
				
					Log.d("TAG", "----------------------------------------------------------------");
					Log.d("TAG", CacheManager.getSettings().getStrCompteActif());
					Log.d("TAG", CacheManager.getCompte().toString());
					Log.d("TAG", "----------------------------------------------------------------");
					
					// A widget launch refreshes the widget and goes back instead of setting a
					// result code.
					if (isWidget) {
						callWidget(mAppWidgetId);
						onBackPressed();
					}
					else {
						Intent intent = getIntent();
						// Data-only changes win: if both flags are set,
						// RESULT_SETTINGS_CHANGE_DATA is returned.
						if (shouldUpdateData) {
							setResult(RESULT_SETTINGS_CHANGE_DATA, intent);
						} else if (shouldUpdateAll) {
							setResult(RESULT_SETTINGS_RELOAD, intent);
						} else {
							setResult(RESULT_SETTINGS_NO_CHANGE, intent);
						}
						finish();
					}
					
				}
			}
		});

		// -----
		// Ajoute un menu contextuel sur la liste des comptes
		registerForContextMenu(listViewCompte);
		
		// With no account yet, the editor opens at once for a new account. valueBefore is null, so
		// cancelling it does not trigger the closing warning in onActivityResult.
		if (CacheManager.getCompte() == null) {
			insertAccount(0);			
		} 
					
		// Fills the list with the accounts already saved, behind the editor if one was just
		// launched.
		doRefresh();
		
		
		
	}

	/**
	 * Rebuilds listComptes from the cached settings, one string map per account in list order, so
	 * a row index equals that account's index in getComptes(). Booleans are stored as the
	 * localized yes/no strings that toBoolean reads back, and numbers as decimal strings. Callers
	 * must call notifyDataSetChanged afterwards.
	 */
	@Override
	public void doRefresh() {
		listComptes.clear();		
		SettingsConsoBean settings = CacheManager.getSettings();
		
		// -----
		//Ajoute le compte ainsi que le nom subject correspsondant
		if (settings.getComptes() != null) {
			for (int i = 0; i < settings.getComptes().size(); i++) {
				HashMap<String,String> bean = new HashMap<String, String>();
				bean.put("consoVideotron", settings.getComptes().get(i).getStrCompteVideotronCourant());
				bean.put("SETTINGS_COMPTE_DESCRIPTION", settings.getComptes().get(i).getStrDescriptionCourant());
				bean.put("PROVIDER", settings.getComptes().get(i).getStrProviderCourant());
				bean.put("plafondConsommation",settings.getComptes().get(i).getStrPlafondConsommationCourant());
				bean.put("BGCOLOR",String.valueOf(settings.getComptes().get(i).getBgcolorCourant()));
				bean.put("SETTINGS_COMPTE_AFFICHE_TOTAL_RESTANT", BooleanToString(settings.getComptes().get(i).isAfficheCalculTotalRestant()));
				bean.put("SETTINGS_COMPTE_USER_KEY", settings.getComptes().get(i).getStrVideotronUserKey());
				bean.put("SETTINGS_COMPTE_USER_KEY_ACTIVE", BooleanToString(settings.getComptes().get(i).isVideotronUserKeyActive()));
				bean.put("SETTINGS_COMPTE_NB_ATTENT",String.valueOf(settings.getComptes().get(i).getNbTestDetectProvider()));
				listComptes.add(bean);
			}
		}
		
		// Nombre de compte d'abonnements
		if (listComptes != null) {
			// Reports the account count to the tracker on every refresh, for example "2" for two
			// accounts.
			setTrackerButton(getApplicationContext(),"parametrage","nb_cartes",String.valueOf(listComptes.size()));
		}
	}

	/**
	 * Delete is disabled when only one account is listed, matching the check in
	 * onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_comptes_list, menu);
		// On n'active la suppression que si il y a plus d'un compte
		menu.findItem(R.id.id_compte_supprimer).setEnabled(listComptes.size() > 1);
	}

	/**
	 * info.position is the row index in listComptes, which doRefresh keeps equal to the account's
	 * index in the settings list.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		Log.i("ConsoVideotron", "Items selected -> "	+ info.position);
		Log.i("ConsoVideotron", "Selected menu  -> "	+ item.getItemId());

		if (item.getItemId() == R.id.id_compte_supprimer) {

			// -----
			// Ne permet pas de supprimer le seul compte d'abonnement saisi
			if (listComptes.size() <= 1) {

				showMessage(this,getString(R.string.message_one_account_needed),getString(R.string.message_one_account_needed_title));

			} else {

				// --------------------------------------------------------------------------------
				// -- Efface
				// --------------------------------------------------------------------------------
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.message_effacer_la_liste));
				adb.setMessage(R.string.message_annuler_effacer);
				// The deletion runs only from the dialog's OK button. item and info are final so
				// this callback can read the row position captured when the menu opened.
				adb.setPositiveButton(getString(R.string.btOK),	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								if (adapter != null && item.getItemId() == R.id.id_compte_supprimer) {
									
									setTrackerButton(getApplicationContext(),"ecran","parametrage","suppression_carte");
									Log.i("ConsoVideotron", "Supprimer l'item: "+ info.position);									
									deleteItem(info.position);
								}
							}
				});
				adb.setNegativeButton(getString(R.string.btCancel), null);
				adb.show();

				// --------------------------------------------------------------------------------
				// -- Fin Efface
				// --------------------------------------------------------------------------------
			}

		} else if (item.getItemId() == R.id.id_compte_modifier) {
			// Opens the editor prefilled from the long-pressed row.
			updateAccount(info.position);
		}

		// Returns true for every item, so the event is treated as handled.
		return true;
	}

	/**
	 * Only the exact localized yes string gives true; null, the no string or anything else gives
	 * false.
	 */
	public boolean toBoolean(String value) {
		boolean bret= false;
		if (value != null) {
			if (value.equals(getString(R.string.yes))) {
				bret = true;
			}
		}
		return bret;
	}
	
	/**
	 * Inverse of toBoolean using the same string resources, so flags survive the round trip
	 * through the row maps.
	 */
	public String BooleanToString(boolean value) {
		String ret= getString(R.string.no);
		if (value) {
			ret = getString(R.string.yes);
		} 
		return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.id_compte_ajouter) {
			setTrackerButton(getApplicationContext(),"ecran","parametrage","ajout_carte");
			Log.i("ConsoVideotron", "Ajouter un item");
			insertAccount(-1);
		}

		// Returns false even after the add item has been handled.
		return false;
	}
	
	// ---------------------------------------------------
	// Appel à l'activité
	// ---------------------------------------------------	
	public void insertAccount(int position) {
		// A new account always opens with id -1 and a default bean serialized as JSON for the
		// editor. The defaults are the number placeholder "VL", cap "60", provider code "VI",
		// white colour, both flags off and zero attempts.
		Intent intent = getIntentCompteActivity();
		Log.d("ConsoVideotron", "Ajout d'une nouvelle fiche -> ID=-1");
		// Clearing valueBefore marks the coming result as an addition rather than an edit.
		valueBefore = null;
		intent.putExtra("id", -1);
		CompteBean compte = new CompteBean();
		compte.setStrDescriptionCourant("Internet");
		compte.setStrCompteVideotronCourant("VL");
		compte.setStrPlafondConsommationCourant("60");
		compte.setBgcolorCourant(0xFFFFFF);
		compte.setStrProviderCourant("VI");
		compte.setAfficheCalculTotalRestant(false);
		compte.setVideotronUserKeyActive(false);
		compte.setStrVideotronUserKey("");
		compte.setNbTestDetectProvider(0);
		intent.putExtra("SETTINGS_COMPTE_JSON", CompteHelper.serialize(compte));
		startActivityForResult(intent, INTENT_COMPTE);
	}
	
	/**
	 * Rebuilds a CompteBean from the row's display strings, so the editor receives what the list
	 * shows. valueBefore keeps the row map for comparison when the result comes back.
	 */
	public void updateAccount(int position) {
		Log.d("ConsoVideotron", "Modification d.une fiche");
		Intent intent = getIntentCompteActivity();
		
		valueBefore = (HashMap<String, String>) listViewCompte.getItemAtPosition(position);
		Log.d("ConsoVideotron", "Update nom : " + valueBefore.get("SETTINGS_COMPTE_DESCRIPTION"));
		Log.d("ConsoVideotron", "Update carte id : " + valueBefore.get("consoVideotron"));
		intent.putExtra("id", position);
		CompteBean compte = new CompteBean();
		compte.setStrDescriptionCourant(valueBefore.get("SETTINGS_COMPTE_DESCRIPTION"));
		compte.setStrCompteVideotronCourant(valueBefore.get("consoVideotron"));
		compte.setStrPlafondConsommationCourant(valueBefore.get("plafondConsommation"));
		// BGCOLOR holds the decimal string written by doRefresh. For example, white 0xFFFFFF is
		// stored as "16777215" and parsed back here.
		compte.setBgcolorCourant(Integer.valueOf(valueBefore.get("BGCOLOR")));
		compte.setStrProviderCourant(valueBefore.get("PROVIDER"));
		compte.setAfficheCalculTotalRestant(toBoolean(valueBefore.get("SETTINGS_COMPTE_AFFICHE_TOTAL_RESTANT")));
		compte.setVideotronUserKeyActive(toBoolean(valueBefore.get("SETTINGS_COMPTE_USER_KEY_ACTIVE")));
		compte.setStrVideotronUserKey(valueBefore.get("SETTINGS_COMPTE_USER_KEY"));
		// When present, the attempt count is sent both inside the JSON and as a separate int
		// extra; otherwise the bean gets 0.
		if (valueBefore.get("SETTINGS_COMPTE_NB_ATTENT") != null) {
			intent.putExtra("SETTINGS_COMPTE_NB_ATTENT", Integer.valueOf(valueBefore.get("SETTINGS_COMPTE_NB_ATTENT")));
			compte.setNbTestDetectProvider(Integer.valueOf(valueBefore.get("SETTINGS_COMPTE_NB_ATTENT")));
		} else {
			compte.setNbTestDetectProvider(0);
		}
		intent.putExtra("SETTINGS_COMPTE_JSON", CompteHelper.serialize(compte));
		startActivityForResult(intent, INTENT_COMPTE);
	}
	// ---------------------------------------------------
	// Fin appel à l'activité
	// ---------------------------------------------------
	
	//----------------------------------------------------------------
	//----- La réponse de l'activité
	//----------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("ConsoVideotron", "Settings activity - OnActivityResult");

		// Cancelling the editor closes settings with a warning only when the edited row's account
		// number is still the "VL" placeholder. Cancelling an addition keeps the screen open.
		if (resultCode == Activity.RESULT_CANCELED && requestCode == INTENT_COMPTE) {
			Log.i("ConsoVideotron", "INTENT_COMPTE -> RESULT_CANCELED");
			if ((valueBefore != null) && valueBefore.get("consoVideotron").equals("VL")) {
				showMessage(this,getString(R.string.account_null),getString(R.string.warning));
				finish();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == INTENT_COMPTE) {
			Log.i("ConsoVideotron", "INTENT_COMPTE -> RESULT_OK");
			if (data != null) {
				final SettingsConsoBean settings = CacheManager.getSettings();
				String json = data.getStringExtra("SETTINGS_COMPTE_JSON");
				
				CompteBean compte = CompteHelper.deserialize(json);
				
				// --- Nouveau compte ou compte modifié : remet à zéro le nombre de tentatives
				if ((valueBefore == null)
						|| (!compte.getStrCompteVideotronCourant().equals(valueBefore.get("consoVideotron")))  
						|| (!compte.getStrPlafondConsommationCourant().equals(valueBefore.get("plafondConsommation")))) {
					Log.d("ConsoVideotron","Reset the number of attent as the account change.");
					compte.setNbTestDetectProvider(0);
				}
				
				// An inactive but non-empty user key only shows a notice; the account is still
				// saved.
				if ((compte.isVideotronUserKeyActive() == false) && (compte.getStrVideotronUserKey() != null) && (!"".equals(compte.getStrVideotronUserKey()))) {
					showMessage(this, getString(R.string.pas_de_compte_videotron_message), getString(R.string.pas_de_compte_videotron_title));
				}
								
				// --- Si on ajoute un nouveau compte, on l'ajoute à la fin.
				// --- La variable valueBefore est non nulle si l'on modifie un compte
				if (valueBefore == null) {
					// The new account is appended first so that the loop below finds it and sets
					// it in place at its own index.
					settings.getComptes().add(compte);
				}
				
				// --------------------------------------
				// ---- MAJ des label (bgcolor, nom des comptes)
				// --------------------------------------
				boolean found = false;
				// One pass replaces every entry whose number equals the edited account's number
				// before the edit (an added account's own number), then checks that the active
				// account still exists.
				String strCompteAvant = (valueBefore == null) ? compte.getStrCompteVideotronCourant() : valueBefore.get("consoVideotron");
				// Example: editing account A into B while A is active. A's slot becomes B, no
				// entry then matches the active A, so found stays false and the active account
				// moves to B.
				for (int i = 0; i < settings.getComptes().size(); i++) {
					// --- Si l'on doit mettre à jour un compte
					if (strCompteAvant.equals(settings.getComptes().get(i).getStrCompteVideotronCourant())) {
						settings.getComptes().set(i, compte);
					}

					// --- Vérifie que la table des comptes contient le compte actif
					if (settings.getStrCompteActif() != null) {
						if (settings.getStrCompteActif().equals(settings.getComptes().get(i).getStrCompteVideotronCourant())) {
							found = true;
						}
					}
				}
				
				// --------------------------------------
				// ---- Changer le compte actif si celui-ci n'existe plus dans la liste
				// --------------------------------------
				if (!found) {
					// The active account falls back to the edited or added one whenever the stored
					// active number no longer appears in the list, or is null.
					settings.setStrCompteActif(compte.getStrCompteVideotronCourant());
				}
				
				// --------------------------------------				
				// ---- Sauvegarde du fichier de paramètres
				// --------------------------------------
				new SettingsJSonManagerImpl(getApplicationContext()).saveSettings(settings);
				
				// --------------------------------------
				// Ce cache est importent car c'est lui qui est utilisé partout
				// --------------------------------------
				CacheManager.setSettings(new SettingsJSonManagerImpl(getApplicationContext()).loadSettings());
				CacheManager.getSettings();
				
				if (CacheManager.getCompte() != null) {
					if ((valueBefore != null) ) {
						if (valueBefore.get("BGCOLOR") != null) {
							if (String.valueOf(compte.getBgcolorCourant()).equals(valueBefore.get("BGCOLOR"))) {
								setBgcolor(R.id.rlSetting,CacheManager.getCompte().getBgcolorCourant());
							} else {
								setBgcolor(R.id.rlSetting,CacheManager.getCompte().getBgcolorCourant());
							}
						}
					}
				}
								
				// --- Raffraichit les listes
				doRefresh();
				
				// listComptes was rebuilt by doRefresh, so the adapter must be told to redraw.
				adapter.notifyDataSetChanged();  // Reaffiche la liste				
				// Flags are worked out again from this edit, then joined with those of the earlier
				// changes on this screen (a tap, another edit), so none of them is lost on close.
				boolean updateAllBefore = shouldUpdateAll;
				boolean updateDataBefore = shouldUpdateData;
				shouldUpdateAll = false;
				shouldUpdateData = false;				
				
				// --Mise à jour standard après une modification
				if (valueBefore == null) {
					shouldUpdateAll = true;
				}
				else {
					// --- Détermine le type de mise à jour à effectuer selon les champs modifiés
					if (compte.getStrCompteVideotronCourant() != null) {
						// With the same number and cap, only the name, colour or remaining-total
						// flag decide a data-only update. A new number or cap forces a full
						// reload; for example, editing cap "60" to "80" sets shouldUpdateAll. A
						// change limited to the user key or its flag sets neither flag.
						if ((compte.getStrCompteVideotronCourant().equals(valueBefore.get("consoVideotron"))) &&
								(compte.getStrPlafondConsommationCourant().equals(valueBefore.get("plafondConsommation")))) {
							
							shouldUpdateAll = false;
							
							if ((compte.getStrDescriptionCourant().equals(valueBefore.get("SETTINGS_COMPTE_DESCRIPTION"))) &&				
								(String.valueOf(compte.getBgcolorCourant()).equals(valueBefore.get("BGCOLOR"))) &&
								(compte.isAfficheCalculTotalRestant() == toBoolean(valueBefore.get("SETTINGS_COMPTE_AFFICHE_TOTAL_RESTANT")))) {
								shouldUpdateData = false;
							}
							else {
								shouldUpdateData = true;								
							}
							
						} else {
							shouldUpdateAll = true;
						}
					}
				}
				shouldUpdateAll = shouldUpdateAll || updateAllBefore;
				shouldUpdateData = shouldUpdateData || updateDataBefore;
			} else {
				// A result with no intent only posts an error notification; nothing is saved.
				setNotification(getApplicationContext(),getString(R.string.msg_error));
			}

		}
	}	

	// --------------------------------
	//       Effacement des compte
	// --------------------------------
	public void replaceItem(final int replacedPosition, HashMap<String, String>  hashMap) {
		// -1 means there is nothing to replace. Otherwise the old row is deleted first, which
		// saves settings and rebuilds listComptes, and only then is the map appended.
		if (replacedPosition != -1) {
			deleteItem(replacedPosition);
		}
		
		listComptes.add(hashMap);
		
	}

	/**
	 * The account is removed from the settings by its account number, located through CompteModel,
	 * rather than by row index.
	 */
	public void deleteItem(int index) {
		Log.d("ConsoVideotron","Suppression du compte en ligne " + index);

		// --- Récupère le numéro de carte vidéotron de l'item supprimée
		final String strCompteSupprime = listComptes.get(index).get("consoVideotron");
		
		CacheManager.getSettings().getComptes().remove(new CompteModel().getComptePosition(strCompteSupprime, CacheManager.getSettings().getComptes()));
		
		// Deleting the active account makes the first remaining one active and invalidates cached
		// data. The context menu deletes only when more than one account is listed, so index 0
		// exists.
		if (strCompteSupprime.equals(CacheManager.getSettings().getStrCompteActif())) {
			// --- Si l'on efface le compte courant, remet au premier de liste										
			String activeVL = CacheManager.getSettings().getComptes().get(0).getStrCompteVideotronCourant();
			CacheManager.getSettings().setStrCompteActif(activeVL);				
			new SettingsJSonManagerImpl(getApplicationContext()).saveSettings(CacheManager.getSettings());
			CacheManager.setSettings(new SettingsJSonManagerImpl(getApplicationContext()).loadSettings());
			CacheManager.invalidateData();
		} 
		else {
			// Otherwise the active account stays, and the settings are still saved and reloaded
			// into the cache.
			new SettingsJSonManagerImpl(getApplicationContext()).saveSettings(CacheManager.getSettings());
			CacheManager.setSettings(new SettingsJSonManagerImpl(getApplicationContext()).loadSettings());	
		}
		
		// The list is rebuilt from the updated cache and then redrawn.
		doRefresh();
		adapter.notifyDataSetChanged();
	}						

	/**
	 * With no accounts left, the cached account is cleared without saving. Otherwise, if the
	 * removed number was the current account, the first account becomes current, and the settings
	 * are saved.
	 */
	public void synchronize(String strCompteSupprime) {
		
		SettingsConsoBean settings = CacheManager.getSettings();
		
		// ---------
		// Si il n'y a plus de comptes, réinitialise le compte courant.
		if (settings.getComptes().size() == 0) {
			CacheManager.setCompte(null);	
		} else {
		// ----------
			// Si le compte supprimé est le compte courant, passe au premier compte de la liste
			if (CacheManager.getCompte().getStrCompteVideotronCourant().equals(strCompteSupprime)) {
				CacheManager.setCompte(settings.getComptes().get(0));
			}

			new SettingsJSonManagerImpl(getApplicationContext()).saveSettings(settings);
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Called on close for widget launches, with the id read from the launch extras.
	 */
	public abstract void callWidget(int widgetID);
	/**
	 * Must return an intent for the account editor. Results come back with request code INTENT_COMPTE.
	 */
	public abstract Intent getIntentCompteActivity();
}
