/*
 * Enables or disables an Android package or component on request. A started intent with the
 * activate action carries a name and an enable flag, and the name goes to the pm command through
 * the shared shell helper. Nothing binds to the service, and no state is kept between start
 * commands.
 */
package com.dortarix.shutdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dortarix.shutdown.helpers.Helper;

public class ActivateService extends Service {

    private final String TAG = ActivateService.class.getSimpleName();

    private final String ACTION_ACTIVATE = "com.dortarix.shutdown.ACTIVATE";
    private final String EXTRA_PACKAGE_NAME = "package";
    private final String EXTRA_ENABLE = "enable";

    public ActivateService() {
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

            if (ACTION_ACTIVATE.equals(action)) {
                String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                // A missing enable extra counts as true, so an intent that carries only a name
                // enables it.
                boolean enable = intent.getBooleanExtra(EXTRA_ENABLE, true);
                // Only package or component names may reach the shell command
                if (!TextUtils.isEmpty(packageName) && packageName.matches("[A-Za-z0-9_./]+")) {
                    if (enable) {
                        Helper.runShellCommand("/system/bin/pm enable " + packageName);
                    } else {
                        Helper.runShellCommand("/system/bin/pm disable " + packageName);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
