/*
 * Converts a SettingsConsoBean to and from JSON with Gson. Both directions use the same date
 * pattern, so dates written by serialize parse back in deserialize. Any exception is printed and
 * swallowed, and then deserialize returns null and serialize returns an empty string.
 */
package org.zentenor.lib.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SettingsManagerBeanHelper {

   
    public static SettingsConsoBean deserialize(final String jsonArray) {

        SettingsConsoBean _return = null;
        try {
            
            String format = "MMM dd, yyyy HH:mm:ss";
            Gson gson = new GsonBuilder().setDateFormat(format).create();
            _return = gson.fromJson(jsonArray, SettingsConsoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _return;
    }
     
    public static String serialize(SettingsConsoBean iSetting) {

        String _return = "";

        try {
            String format = "MMM dd, yyyy HH:mm:ss";
            Gson gson = new GsonBuilder().setDateFormat(format).create();
            _return = gson.toJson(iSetting, SettingsConsoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _return;
    }
}
