package org.zentenor.mobisoft.consovideotron;

/**
 * Names this app adds to the shared constants; any class implementing this interface sees both
 * sets.
 */
public interface Constantes extends org.zentenor.mobisoft.consotronapplib.Constantes {
	
	public final static String SETTINGS_COMPTE_VL = "consoVideotron";

	public final static String TAG = "ConsoVideotron";

	public final static String APP_NAME = "consoVideotron";

	public final static String APP_NAME_CACHE = "consoVideotronCache";




	/** 
	 * Clé publique de licence Google Play de l'application.
	 * Pour compiler cette application, il faudra générer
	 * votre propre clé de licence sur votre compte Google Play. 
	 */
	public final static String LICENCE = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

}
