/*
 * Wraps one private preferences file holding a single new-user flag that reads true until
 * setOldUser stores false.
 */
package com.brinelia.device.android.service.data;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferenceSettings {
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String NEW_USER = "pref_new_user";
    private final SharedPreferences settings;

    public MyPreferenceSettings(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        settings = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public boolean isNewUser() {
        // An absent key, as after clearSettings, counts as a new user.
        return settings.getBoolean(NEW_USER, true);
    }

    public void setOldUser() {
        // apply() writes in the background; this process reads the new value at once.
        settings.edit().putBoolean(NEW_USER, false).apply();
    }

    public void clearSettings() {
        settings.edit().clear().apply();
    }
}
