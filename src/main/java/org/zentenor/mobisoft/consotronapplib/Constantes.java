/*
 * Constants shared by the activities through ActivityUtils, which implements this interface: a log
 * tag, keys for Intent extras and saved settings, message codes, colors, request and result codes,
 * and provider identifiers. Interface fields are implicitly public static final, so the modifiers
 * written on some of them change nothing.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.graphics.Color;

public interface Constantes {

	
	final boolean TEST = false; 
	
	final String TAG = "ConsoVideotron";
	final String SETTINGS_COMPTE_PROVIDER = "PROVIDER";
	
	final String SETTINGS_COMPTE_VL = "consoVideotron";
	final String SETTINGS_COMPTE_USER_KEY = "SETTINGS_COMPTE_USER_KEY";
	final String SETTINGS_COMPTE_BG = "BGCOLOR";
	/**
	 * Intent extra holding one account serialized by CompteHelper; CompteActivity reads it on
	 * start and returns it under the same key.
	 */
	final String SETTINGS_COMPTE_JSON = "SETTINGS_COMPTE_JSON";
	
	// Description du compte
	final String SETTINGS_COMPTE_DESCRIPTION = "SETTINGS_COMPTE_DESCRIPTION";
		
	final String SETTINGS_COMPTE_LAST_CALL_DATE = "SETTINGS_COMPTE_LAST_CALL_DATE";
	final String SETTINGS_COMPTE_NB_ATTENT = "SETTINGS_COMPTE_NB_ATTENT";
	final String SETTINGS_COMPTE_AFFICHE_TOTAL_RESTANT = "SETTINGS_COMPTE_AFFICHE_TOTAL_RESTANT";
	final String REFRESH_ACTION = "REFRESH_ACTION";
	final String OPEN_DASHBOARD = "OPEN_DASHBOARD";
	final String SETTINGS_COMPTE_CAPACITY = "plafondConsommation";
	// Indique si on prend en compte l'emailKey et son token
	final String SETTINGS_COMPTE_USER_KEY_ACTIVE = "SETTINGS_COMPTE_USER_KEY_ACTIVE";
	final String SETTINGS_COMPTE_VL_ACTIVE = "SETTINGS_COMPTE_VL_ACTIVE";
	
	final String PREVIOUS_DATA = "PREVIOUS_DATA";
	final String SETTINGS_NB_ACCOUNT = "SETTINGS_NB_ACCOUNT";
	final String SETTINGS_GLOBAL = "SETTINGS_GLOBAL";
	final String SETTINGS_GLOBAL_JSON = "SETTINGS_GLOBAL_JSON";

	// nom Android
	final String APP_NAME = "consoVideotron";
	final String APP_NAME_CACHE = "consoVideotronCache";
	// Timeout du Splashsreen
	final int SPLASH_TIME_OUT = 1000;
	final String MESSAGE_CODE_CACHE = "A";
	final String MESSAGE_CODE_B = "B";
	final String MESSAGE_CODE_B0 = "B-0 - result.getErreurCode()==null";
	final String MESSAGE_CODE_B1 = "B-1";
	final String MESSAGE_CODE_B2 = "B-2 - TO_MANY_REQUEST";
	final String MESSAGE_CODE_B3 = "B-3 - NO_RESPONSE";
	final String MESSAGE_CODE_B4 = "B-4 - Not registered";
	final String MESSAGE_CODE_B5 = "B-5 - ACCOUNT_NOT\u00b0INITIALIZED";
	final String MESSAGE_CODE_B6 = "B-6 - Other errors.";
	final String MESSAGE_CODE_B7 = "B-7 - result is null";
	final String MESSAGE_CODE_B8 = "B-8 - NO INTERNET";
	final String MESSAGE_CODE_C = "C - CACHE_NOT_USED";
	final String MESSAGE_CODE_D = "D - SEVERE ERROR";
	final String MESSAGE_CODE_OK = "OK";
	final String DATE_CACHE_FORMATTED = "DATE_CACHE_FORMATTED";
	final String  CACHE = "CACHE";
	final String HISTORY = "HISTORY";
	/**
	 * Intent extra for the account's position in the list; CompteActivity reads it and echoes it
	 * back with its result.
	 */
	final String ID = "id";
	final String CACHE_TOTAL_DOWNLOAD_DOUBLE = "CACHE_TOTAL_DOWNLOAD_DOUBLE";
	final String DATE_CACHE = "dateCache";
	
	// Si mets en cache
	final String METTRE_CACHE = "mettreEnCache";
    
	/**
	 * Color.rgb sets full alpha, so all three colors are opaque.
	 */
	final int VERT = Color.rgb(92, 184, 92);
	final int BLEU = Color.rgb(40, 96, 144);
    final int ROUGE = Color.rgb(217, 83, 79);
    
    final public static int INTENT_SETTINGS = 999;
    final public static int INTENT_COMPTE = 1000;
    final public static int INTENT_DASHBOARD = 997;
  
    // Strategie quand aux providers
    final public static String PROVIDER_UNKNOWN = "VI";
    // Valeur a utiliser pour le provider
    final public static String PROVIDER_VIDEOTRON = "VIDEOTRON";
    /**
     * Set by EBoxService on its result and by CompteActivity once that lookup succeeds; after that
     * the user-key lookup is skipped.
     */
    final public static String PROVIDER_EBOX = "EBOX";
    final public static String CALLER_APP_CONFIGURATION = "CALLER_APP_CONFIGURATION";
    
    // SETTINGS ACTION
    final static public int RESULT_SETTINGS_NO_CHANGE = 900;
    final static public int RESULT_SETTINGS_CHANGE_DATA = 901;
    final static public int RESULT_SETTINGS_RELOAD = 902;

}
