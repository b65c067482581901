/*
 * Holds static state shared across the process: the last loaded ProviderDataBean with the time it
 * was stored, the active account and settings, and network flags. setData stamps the time, and
 * getValidite and isTimeElapsed measure the data's age from that stamp. isDataValide(boolean,int)
 * decides whether the cache must be kept whatever its age. setSettings resolves the active account
 * from the settings. If nothing is cached yet, it seeds the cache from that account's stored
 * consumption and zeroes the timestamp, so the next isTimeElapsed call asks for a refresh.
 */
package org.zentenor.mobisoft.consotronapplib.cache;

import android.util.Log;

import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.datamodel.ProviderDataBean;
import org.zentenor.mobisoft.consotronapplib.CompteModel;
import org.zentenor.mobisolutions.lib.NetworkUtils;

public class CacheManager {

    static ProviderDataBean data = null;
    static CompteBean compte = null;
    public static boolean networkUp = true;
    public static int networkStatus;
    public static String networkStatusLabel;
    static Long currentTime;
    /**
     * Sentinel returned by getValidite instead of an elapsed time when no data is cached.
     */
    public static final Long INVALIDE = 99999L;
    static SettingsConsoBean settings;

    public static ProviderDataBean getData() {
        return data;
    }

    public static void setData(ProviderDataBean data) {
        setCurrentTime(System.currentTimeMillis());
        CacheManager.data = data;
    }

    public static void invalidateData() {
        data = null;
        // A zero stamp makes isTimeElapsed compute now minus 0, a huge age, so it requests a
        // refresh.
        setCurrentTime(0L);
    }

    public static Long getValidite() {
        Long elapse = INVALIDE;
        if (getData() != null) {
            // Age in milliseconds since setData or the last setCurrentTime.
            elapse = System.currentTimeMillis() - getCurrentTime();
        }
        return elapse;
    }

    public static boolean isDataValide() {
        return getData() != null;
    }

    /**
     * @param syncFreq in minutes
     */
    public static boolean isTimeElapsed(int syncFreq) {
        // Example: syncFreq 15 gives a 900000 ms window. Data stamped 5 minutes ago has an elapse
        // of 300000, so it is still fresh and false is returned.
        Long elapse = System.currentTimeMillis() - getCurrentTime();
        Log.d("CONSO", "Cache" + " valide depuis: " + elapse / 1000 + "s" + " / " + syncFreq * 60 + "s");
        // An elapse of 0 occurs when getCurrentTime has just lazily set the stamp to now. The code
        // treats this as start-up and forces a refresh.
        if ((elapse < syncFreq * 1000 * 60) && elapse != 0) {
            Log.d("CONSO", "On ne doit pas rafraichir pour ne pas saturer le serveur.");
            return false;
        } else {
            if (elapse == 0) {
                Log.d("CONSO", "On DOIT rafraichir les données depuis le serveur: démarrage.");
            } else {
                Log.d("CONSO", "On DOIT rafraichir les données depuis le serveur.");
            }

            return true;
        }
    }

    /**
     * Le cache n'est maintenu que si le réseau est mobile alors que la
     * synchronisation est limitée au wifi.
     */
    public static boolean isDataValide(boolean syncOnlyIsWifiUp, int netStatus) {
        boolean cacheValue = false;
        Log.d("CONSO", "Net Status 0,1 (wifi) or 2 : " + netStatus);
        // The cache is forced valid only when the device is connected through a network other than
        // wifi and sync is restricted to wifi. When it is not connected or is on wifi, the cache
        // stays invalid.
        if ((netStatus != NetworkUtils.TYPE_NOT_CONNECTED) && (netStatus != NetworkUtils.TYPE_WIFI) && syncOnlyIsWifiUp) {
            Log.d("CONSO", "Le cache est maintenu en vie. Les conditions réseau ne sont pas OK. Le cache est valide coute que coute.");
            cacheValue = true;
        } else {
            Log.d("CONSO", "*** Le cache est invalide.***");
        }

        if (getData() != null) {
            // Cached data without a formatted cache date returns false, even in the kept-alive
            // case above.
            if (getData().getStrCacheDate() == null) {
                // Si on a pas de string formatée on force le rafraichissement
                return false;
            }
        } else {
            Log.d("CONSO", "Aucune donnée dans le cache.");
        }

        Log.d("CONSO", "Cache valide? = " + cacheValue);

        return cacheValue;
    }

    public static boolean isNetworkUp() {
        return networkUp;
    }

    public static void setNetworkUp(boolean networkUp) {
        CacheManager.networkUp = networkUp;
    }

    public static int getNetworkStatus() {
        return networkStatus;
    }

    public static void setNetworkStatus(int networkStatus) {
        CacheManager.networkStatus = networkStatus;
    }

    public static String getNetworkStatusLabel() {
        return networkStatusLabel;
    }

    public static void setNetworkStatusLabel(String networkStatusLabel) {
        CacheManager.networkStatusLabel = networkStatusLabel;
    }

    public static Long getCurrentTime() {
        if (currentTime == null) {
            // Lazy initialisation: if setData was never called, the first read stamps the current
            // time.
            currentTime = System.currentTimeMillis();
        }
        return currentTime;
    }

    public static void setCurrentTime(Long currentTime) {
        CacheManager.currentTime = currentTime;
    }

    public static CompteBean getCompte() {
        return compte;
    }

    public static void setCompte(CompteBean compte) {
        CacheManager.compte = compte;
    }

    public static SettingsConsoBean getSettings() {
        return settings;
    }

    public static void setSettings(SettingsConsoBean settings) {

        // The active account is resolved before the settings are stored, which requires settings
        // to be non-null.
        CompteBean compte = new CompteModel().findCompteActive(settings.getStrCompteActif(), settings.getComptes());
        setCompte(compte);
        
        CacheManager.settings = settings;

        // MISE à JOUR des données du cache
        if (data == null) {
            if ((compte != null) && (compte.getCacheValues() != null) && (compte.getCacheValues().getConsommation() != null)) {
                // setData stamps the current time, so the stamp is overwritten with 0 right after,
                // making the seeded data count as stale.
                setData(compte.getCacheValues().getConsommation());
                // On force la conso à être rechargée depuis internet
                setCurrentTime(0L);
            }
        }
    }
}
