/*
 * Edits one account, received as JSON in the launching Intent along with its index, and hands it
 * back serialized with RESULT_OK, or with RESULT_CANCELED from the cancel button. Saving starts
 * two AsyncTasks in a chain: RetreiveCapacityEBoxFeedTask queries EBoxService with the account
 * number and, on success, fills the capacity field and switches the provider to PROVIDER_EBOX. Its
 * onPostExecute then starts RetreiveCapacityVideotronFeedTask with the user key. That task's
 * onPostExecute copies the form into currentCompte, sends analytics events and finishes, so
 * nothing is returned until both steps end.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.lib.myvideotron.helper.CompteHelper;
import org.zentenor.lib.myvideotron.v2.InformationVideotronBO;
import org.zentenor.lib.myvideotron.v2.VideotronBean;
import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;
import org.zentenor.mobisoft.consotronapplib.settings.SettingsJSonManagerImpl;

import yuku.ambilwarna.AmbilWarnaDialog;

public abstract class CompteActivity extends ActivityUtils {

	EditText description = null; 
	EditText compteVideotron = null;
	EditText plafondConsommation = null;
	CompteBean currentCompte = null;
	CheckBox provider  = null;
	CheckBox cbAfficheTotalRestant  = null;
	EditText userKey = null;
	Button btSauver = null;
	Button btAnnuler = null;
	SettingsConsoBean settings;
	AmbilWarnaDialog dialog = null;
	Button btColor = null;
	Button btColorRestore = null;
	/**
	 * Position of the account in the caller's list, read from the ID extra and sent back unchanged
	 * with the result.
	 */
	int index = -1;
	
	
	
	@Override
	public void doRefresh() {

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_compte);

		// Chargement du fichier JSON
		if (CacheManager.getSettings() == null) {
			// Settings are parsed from JSON only on first use; later screens reuse the copy held
			// by CacheManager.
			CacheManager.setSettings(new SettingsJSonManagerImpl(getApplicationContext()).loadSettings());
		}
		settings = CacheManager.getSettings();

		// Recuperation du JSON associe au compte
		// Chargement aussi de l'index du compte
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching Intent must carry both the
		// SETTINGS_COMPTE_JSON and ID extras.
		String jSon = intent.getExtras().getString(Constantes.SETTINGS_COMPTE_JSON);
		index = intent.getExtras().getInt(ID);
		currentCompte = CompteHelper.deserialize(jSon);


		// Lier la zone de texte de l'application et celle de l'activite

		// Description
		description = (EditText) findViewById(R.id.descriptionEDT);
		description.setText(getCurrentCompte().getStrDescriptionCourant());

		// Videotron
		compteVideotron = (EditText) findViewById(R.id.compteVideotronEDT);
		compteVideotron.setText(getCurrentCompte().getStrCompteVideotronCourant());

		// Partie automatique grisee
		plafondConsommation = (EditText) findViewById(R.id.plafondConsommationEDT);
		plafondConsommation.setText(getCurrentCompte().getStrPlafondConsommationCourant());

		// EBox
		provider = (CheckBox) findViewById(R.id.cbProvider);
		// The provider checkbox always starts unchecked, whatever provider the account holds.
		provider.setChecked(false);

		// Affiche le total des restant
		cbAfficheTotalRestant = (CheckBox) findViewById(R.id.cbAfficheTotalRestant);
		cbAfficheTotalRestant.setChecked(getCurrentCompte().isAfficheCalculTotalRestant());

		// UserKey
		userKey = (EditText) findViewById(R.id.userKeyEDT);
		userKey.setText(getCurrentCompte().getStrVideotronUserKey());

		LinearLayout linearLayoutUser1 = (LinearLayout) findViewById(R.id.linearLayoutUser1);
		LinearLayout linearLayoutUser2 = (LinearLayout) findViewById(R.id.linearLayoutUser2);
		// The user-key rows show only for PROVIDER_VIDEOTRON or PROVIDER_UNKNOWN accounts, the
		// same two providers for which the save tasks run their lookups.
		if (getCurrentCompte().getStrProviderCourant().equals(PROVIDER_VIDEOTRON) ||
				getCurrentCompte().getStrProviderCourant().equals(PROVIDER_UNKNOWN) ) {
			linearLayoutUser1.setVisibility(View.VISIBLE);
			linearLayoutUser2.setVisibility(View.VISIBLE);
		} else {
			linearLayoutUser1.setVisibility(View.GONE);
			linearLayoutUser2.setVisibility(View.GONE);
		}

		refreshBgcolor(getCurrentCompte().getBgcolorCourant());

		btSauver = (Button) findViewById(R.id.btSettingsSauver);
		btSauver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The literal account "VL" gets a warning and no lookup; any other text, including
				// an empty one, starts the save chain.
				if (compteVideotron.getText().toString().equals("VL")) {
					showMessage(v.getContext(), getString(R.string.account_null),
							getString(R.string.warning));
				} else {
					new RetreiveCapacityEBoxFeedTask().execute(compteVideotron.getText().toString());
				}
			}
		});

		btAnnuler = (Button) findViewById(R.id.btSettingsAnnuler);
		btAnnuler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);        
				finish();
			}
		});

		// The picker opens on the color the account had when the screen was created; a picked
		// color goes into currentCompte at once but is returned only when save completes.
		dialog = new AmbilWarnaDialog(this, getCurrentCompte().getBgcolorCourant(), new AmbilWarnaDialog.OnAmbilWarnaListener() {        
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				getCurrentCompte().setBgcolorCourant(color);
				refreshBgcolor(getCurrentCompte().getBgcolorCourant());
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
		});

		btColor = (Button) findViewById(R.id.btColor);
		btColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();				
			}
		});

		// Couleur de fond d'ecran
		btColorRestore = (Button) findViewById(R.id.btColorRestore);
		btColorRestore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0x00FFFFFF has alpha zero, so the layout becomes transparent; the save step
				// tracks exactly this value as the standard background.
				getCurrentCompte().setBgcolorCourant( 0x00FFFFFF) ;
				refreshBgcolor(getCurrentCompte().getBgcolorCourant());
			}
		});

	}

    public void refreshBgcolor(int iColor) {
       	RelativeLayout rlSetting = (RelativeLayout) findViewById(R.id.rlCompte);
       	if (rlSetting != null) {
       		rlSetting.setBackgroundColor(iColor);	
       	}
	}
	
	
	public CompteBean getCurrentCompte() {
		return currentCompte;
	}

	public void setCurrentCompte(CompteBean currentCompte) {
		this.currentCompte = currentCompte;
	}

	/**
	 * First step of the save chain; its onPostExecute always starts the second step, whether the
	 * lookup ran, was skipped or failed.
	 */
	class RetreiveCapacityEBoxFeedTask extends AsyncTask<String, Void, ProviderDataBean> {

		protected ProviderDataBean doInBackground(String... params) {

			ProviderDataBean data = null;
			try {
				// Probes only while the provider is PROVIDER_UNKNOWN or PROVIDER_VIDEOTRON and the
				// account number is non-empty; any exception from EBoxService leaves data null.
				if ((getCurrentCompte().getStrProviderCourant().equals(Constantes.PROVIDER_UNKNOWN) ||
					 getCurrentCompte().getStrProviderCourant().equals(Constantes.PROVIDER_VIDEOTRON)) && 
					!params[0].equals("")) {
					data = new  EBoxService().loadProvider(params[0]);
				}
			} catch (Exception e) {
			}
			return data;
		}
		protected void onPostExecute(ProviderDataBean result) {

			// A result counts only when its list has a non-null first entry. Its forfait text
			// replaces the capacity field, which the second step may read back, and the provider
			// becomes PROVIDER_EBOX, which makes the second step skip its lookup.
			if (result != null) {
				if (result.getList().size() > 0) {
					if (result.getList().get(0) != null) {
						// On met a jour le forfait
						Log.d(TAG, "On met à jour le forfait:");
						setNotification(getApplicationContext(), getString(R.string.provider_ebox));
						// On met a jour l'ecran
						setTextView(R.id.plafondConsommationEDT, result.getList().get(0).getStrForfait(), Color.BLACK) ;
						// On met a jour le provider
						getCurrentCompte().setStrProviderCourant(PROVIDER_EBOX);
					}
				}
			}
			// The user key is read from the form here, on the UI thread, before being handed to
			// the background step.
			new RetreiveCapacityVideotronFeedTask().execute(getTextView(R.id.userKeyEDT));
		}
	}


	
	/**
	 * Second step of the save chain: fetches account data with the user key, then commits the
	 * whole form into currentCompte and returns it.
	 */
	class RetreiveCapacityVideotronFeedTask extends AsyncTask<String, Void, VideotronBean> {

		protected VideotronBean doInBackground(String... params) {

			VideotronBean data = null;
			try {
				// Skipped when the first step has set PROVIDER_EBOX, and also when the key is
				// empty.
				if ((getCurrentCompte().getStrProviderCourant().equals(Constantes.PROVIDER_UNKNOWN) ||
					 getCurrentCompte().getStrProviderCourant().equals(Constantes.PROVIDER_VIDEOTRON)) && !params[0].equals("")) {
					InformationVideotronBO infoBo = new InformationVideotronBO();
					Log.d(TAG,"User Key -> ***");
					data = infoBo.run(params[0]);
				}
			} catch (Exception e) {
			}
			return data;

		}

		/**
		 * True only when the first internet account exists and its max combined bytes is non-null;
		 * the later reads of getInternetAccounts().get(0) depend on this check.
		 */
		private boolean isReceivedDataValid(VideotronBean result) {
			boolean isVideotronOk = false;
			if (result != null && result.getInternetAccounts() != null) {
				if (result.getInternetAccounts().size() != 0) {
					if (result.getInternetAccounts().get(0) != null) {
						if (result.getInternetAccounts().get(0).getMaxCombinedBytes() != null) {
							isVideotronOk = true;
						}
					}
				}
			}
			return isVideotronOk;
		}

		protected void onPreExecute(VideotronBean result) {
			
			
		}
		
		@Override
		protected void onPostExecute(VideotronBean result) {
		
			Intent returnIntent = new Intent();
			returnIntent.putExtra(ID, index );

			// Si on a clique sur le compte exemple, alors on met en base un compte vide
			if (compteVideotron.getText().toString().equals("VL")) {
				getCurrentCompte().setStrCompteVideotronCourant("VLXXXXXX");
			} else {
				getCurrentCompte().setStrCompteVideotronCourant(compteVideotron.getText().toString());
			}

			// Description
			if (description.getText().toString().equals("")) {
				// An empty description is replaced by the default description string.
				getCurrentCompte().setStrDescriptionCourant(getString(R.string.label_account_default_description));
			} else {
				getCurrentCompte().setStrDescriptionCourant(description.getText().toString());
			}

			// Videotron en tace
			boolean isVideotronOk = isReceivedDataValid(result);
			if (isVideotronOk) {
				setTrackerButton(getApplicationContext(), "parametrage", "userkey", "active_valide"); 
				getCurrentCompte().setVideotronUserKeyActive(true);
			} else {
				// Separates an empty key, tracked as "inactive", from a key that failed
				// validation, tracked as "active_invalide".
				if (getTextView(R.id.userKeyEDT).equals("")) {
					setTrackerButton(getApplicationContext(), "parametrage", "userkey", "inactive"); 
				} else {
					setTrackerButton(getApplicationContext(), "parametrage", "userkey", "active_invalide"); 
				}
				getCurrentCompte().setVideotronUserKeyActive(false);
			}

			// Calcul de la capacite
			if (isVideotronOk) {
				// Si valide alors on garde le user key actuel et on ajuste le forfait
				Log.d(TAG, "La capacite de téléchargement est ajustée automatiquement: " + String.valueOf(result.getInternetAccounts().get(0).getMaxCombinedBytes() / 1024/ 1024/ 1024));
				// Bytes are divided three times by 1024 to give gigabytes; for example
				// 268435456000 bytes gives 250.
				getCurrentCompte().setStrPlafondConsommationCourant(String.valueOf(result.getInternetAccounts().get(0).getMaxCombinedBytes() / 1024/ 1024/ 1024));
			} else {
				// Si invalide alors on laisse le user key et on ne touche pas le forfait
				Log.d(TAG, "La capacite de téléchargement n'est pas valide chez Vidéotron");
				// Otherwise the capacity keeps whatever the field shows: the forfait written by
				// the first step, or the user's own entry.
				getCurrentCompte().setStrPlafondConsommationCourant(getTextView(R.id.plafondConsommationEDT));
			}

			// Si valide, on donne le bon nom au provider
			if (isVideotronOk) {
				// A valid result confirms PROVIDER_VIDEOTRON; an invalid one leaves the provider
				// as it was.
				getCurrentCompte().setStrProviderCourant(Constantes.PROVIDER_VIDEOTRON);
			}

			// Background
			if (getCurrentCompte().getBgcolorCourant() != 0x00FFFFFF) {
				setTrackerButton(getApplicationContext(), "parametrage", "bgcolor", "custom"); 
			} else {
				setTrackerButton(getApplicationContext(), "parametrage", "bgcolor", "standard"); 
			}

			// Calcul total restant du
			getCurrentCompte().setAfficheCalculTotalRestant(cbAfficheTotalRestant.isChecked());			
			if (cbAfficheTotalRestant.isChecked()) {
				setTrackerButton(getApplicationContext(), "parametrage", "total_restant", "actif"); 
			} else {
				setTrackerButton(getApplicationContext(), "parametrage", "total_restant", "inactif"); 
			}

			// User key
			getCurrentCompte().setStrVideotronUserKey(userKey.getText().toString());

			// Envoi des donnees a la fenetre appelante
			returnIntent.putExtra(Constantes.SETTINGS_COMPTE_JSON, CompteHelper.serialize(getCurrentCompte()) ); 


			setResult(RESULT_OK,returnIntent);        
			finish();
		}
	}
}
