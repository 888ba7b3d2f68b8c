/*
 * Keeps a SIM PIN in the app's default shared preferences and supplies it to the telephony
 * service. saveSim stores the PIN, and loadSim reads it back or returns null when none was saved.
 * unlock reaches the PIN entry method by reflection.
 */
package com.dortarix.shutdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimUnlock {

    private static final String BUNDLE_KEY_SIM_PIN = "BUNDLE_KEY_SIM_PIN";

    private final Context mContext;

    public SimUnlock(final Context context) {
        mContext = context;
    }

    // Supplies the PIN through the hidden ITelephony interface
    public void unlock(final String pin) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getITelephony is looked up by name and made accessible. A platform that lacks it throws
        // NoSuchMethodException to the caller.
        Method getITelephony = tm.getClass().getDeclaredMethod("getITelephony");
        getITelephony.setAccessible(true);
        Object iTelephony = getITelephony.invoke(tm);
        Method supplyPin = iTelephony.getClass().getDeclaredMethod("supplyPin", String.class);
        supplyPin.invoke(iTelephony, pin);
    }

    public void saveSim(final String pin) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(BUNDLE_KEY_SIM_PIN, pin);
        // commit writes synchronously, so the PIN is saved before saveSim returns.
        prefsEditor.commit();
    }

    public String loadSim() {
        SharedPreferences appSharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        return appSharedPrefs.getString(BUNDLE_KEY_SIM_PIN, null);
    }
}
