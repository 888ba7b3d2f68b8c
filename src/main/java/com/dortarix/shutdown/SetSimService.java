/*
 * Takes a started intent with the SET_SIM action and hands its "pin" extra to SimUnlock.saveSim;
 * other actions are only logged, and binding is refused.
 */
package com.dortarix.shutdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service that stores the SIM PIN for SimStateReceiver, driven by the SET_SIM action.
 */
public class SetSimService extends Service {

    private final String TAG = SetSimService.class.getSimpleName();

    private final String ACTION_SET_SIM = "com.dortarix.shutdown.SET_SIM";
    private final String EXTRA_PIN = "pin";

    public SetSimService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only works through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of a sticky service can deliver a null intent, which is skipped here.
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "action=" + action);

            if (ACTION_SET_SIM.equals(action)) {
                // A missing extra gives null, which is passed on unchanged.
                String pin = intent.getStringExtra(EXTRA_PIN);
                new SimUnlock(this).saveSim(pin);
            }
        }
        // The default result, START_STICKY, asks the system to restart the service after it is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }
}
