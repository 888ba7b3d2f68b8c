/*
 * Powers the device off or restarts it when started with the shutdown action, handing the matching
 * svc power command to the shared shell helper. The reboot extra chooses between the two and
 * defaults to false, so an intent without it shuts the device down.
 */
package com.dortarix.shutdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dortarix.shutdown.helpers.Helper;

public class ShutdownService extends Service {

    private final String TAG = ShutdownService.class.getSimpleName();

    private final String ACTION_SHUTDOWN = "com.dortarix.shutdown.SHUTDOWN";
    private final String EXTRA_REBOOT = "reboot";

    public ShutdownService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "action=" + action);

            if (ACTION_SHUTDOWN.equals(action)) {
                boolean reboot = intent.getBooleanExtra(EXTRA_REBOOT, false);
                shutdown(reboot);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs reboot when asked and shutdown otherwise; no result from the helper is checked.
     */
    private void shutdown(boolean reboot) {
        if (reboot) {
            Helper.runShellCommand("svc power reboot");
        } else {
            Helper.runShellCommand("svc power shutdown");
        }
    }
}
