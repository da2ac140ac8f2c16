/*
 * Wraps the private USER_PREFS SharedPreferences file with typed getters and setters for theme
 * ids, splash, disclaimer and GCM registration values, plus an in-app purchase flag. One editor is
 * created per instance and reused, and each setter commits synchronously before returning.
 */
package com.ixdanex.caller.screen;

import android.content.Context;
import android.content.SharedPreferences;

public class CallerPrefs {

    public static final String USER_PREFS = "USER_PREFS";
    public SharedPreferences appSharedPref;
    public SharedPreferences.Editor prefEditor;
    /**
     * These fields hold preference keys, not values. Getters fall back to "0" for theme and
     * splash, "false" for the disclaimer, and an empty default for the GCM id.
     */
    public String theme_id = "theme_id";
    public String default_theme = "default_theme";
    public String splash_flag = "splash_flag";
    public String Gcm_id = "gcm_id";
    public String disclaimer_flag ="disclaimer_flag";
    public boolean isinapppro=false;

    public CallerPrefs(Context context) {
        appSharedPref = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        prefEditor = appSharedPref.edit();
    }


    public String getDisclaimer_flag() {
        return appSharedPref.getString(disclaimer_flag, "false");
    }

    public void setDisclaimer_flag(String _disclaimer_flag) {
        prefEditor.putString(this.disclaimer_flag, _disclaimer_flag).commit();
    }

    public String getTheme_id() {
        return appSharedPref.getString(theme_id, "0");
    }

    public void setTheme_id(String _theme_id) {
        prefEditor.putString(this.theme_id, _theme_id).commit();
    }

    public String getDefault_theme() {
        return appSharedPref.getString(default_theme, "0");
    }

    public void setDefault_theme(String _default_theme) {
        prefEditor.putString(this.default_theme, _default_theme).commit();
    }

    public String getSplash_flag() {
        return appSharedPref.getString(splash_flag, "0");
    }

    public void setSplash_flag(String _splash_flag) {
        prefEditor.putString(this.splash_flag, _splash_flag).commit();
    }

    public String getGcm_id() {
        return appSharedPref.getString(Gcm_id, "");
    }

    public void setGcm_id(String _gcm_id) {
        prefEditor.putString(this.Gcm_id, _gcm_id).commit();
    }

    /**
     * Reads a literal "inapppro" key rather than any field and defaults to false, so a user
     * without a stored purchase is treated as non-pro.
     */
    public boolean isIsinapppro() {
        return appSharedPref.getBoolean("inapppro",false);
    }

    public void setIsinapppro(boolean _isinapppro) {
        prefEditor.putBoolean("inapppro",_isinapppro).commit();
    }
}
