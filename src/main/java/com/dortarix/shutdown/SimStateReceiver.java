/*
 * Unlocks the SIM automatically when the system reports it as locked. On a SIM state change whose
 * ss extra is LOCKED, the receiver loads the stored PIN through SimUnlock and supplies it. If no
 * PIN has been saved, it does nothing.
 */
package com.dortarix.shutdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class SimStateReceiver extends BroadcastReceiver {

    private static final String TAG = SimStateReceiver.class.getSimpleName();

    private final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(ACTION_SIM_STATE_CHANGED)) {
                if (intent.getExtras() != null) {
                    if (intent.getExtras().get("ss") != null) {
                        if (intent.getExtras().get("ss").equals("LOCKED")) {
                            SimUnlock sim = new SimUnlock(context);
                            String pin = sim.loadSim();
                            if (pin != null) {
                                sim.unlock(pin);
                            }
                        }
                    }
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException |
                NullPointerException e) {
            // Reflection failures from SimUnlock.unlock are logged here instead of thrown. So are
            // null values, such as a broadcast with no action.
            Log.e(TAG, "Sim unlock: ", e);
        }
    }
}
