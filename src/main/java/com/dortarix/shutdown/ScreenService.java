/*
 * Applies screen settings from started intents: rotation, screen-off timeout or brightness. The
 * intent action picks the setting, and each setting reads one integer extra. Every change is
 * written straight into Settings.System through the content resolver, so the app needs permission
 * to write system settings. The service itself stores nothing, and it ignores null intents and
 * unknown actions.
 */
package com.dortarix.shutdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class ScreenService extends Service {

    private final String TAG = ScreenService.class.getSimpleName();

    private final String ACTION_ROTATION = "com.dortarix.shutdown.SCREEN_ROTATION";
    private final String ACTION_TIMEOUT = "com.dortarix.shutdown.SCREEN_TIMEOUT";
    private final String ACTION_BRIGHTNESS = "com.dortarix.shutdown.SCREEN_BRIGHTNESS";

    private final String EXTRA_ROTATION = "rotation";
    private final String EXTRA_TIMEOUT = "timeout";
    private final String EXTRA_BRIGHTNESS = "brightness";

    public ScreenService() {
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

            if (ACTION_ROTATION.equals(action)) {
                int rotation = intent.getIntExtra(EXTRA_ROTATION, 0);
                // Values above 3 fall back to 0, because USER_ROTATION holds the four quarter-turn
                // positions 0 to 3.
                if (rotation > 3) {
                    rotation = 0;
                }
                // -1 means automatic rotation
                if (rotation == -1) {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                } else {
                    // Auto-rotation is switched off before the fixed position is written, since
                    // USER_ROTATION only takes effect while accelerometer rotation is off.
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                    Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION,
                            rotation);
                }
            } else if (ACTION_TIMEOUT.equals(action)) {
                // A missing timeout extra gives index 1, which setTimeout turns into 30 seconds.
                setTimeout(intent.getIntExtra(EXTRA_TIMEOUT, 1));
            } else if (ACTION_BRIGHTNESS.equals(action)) {
                int brightness = intent.getIntExtra(EXTRA_BRIGHTNESS, 75);
                // -1 means automatic brightness, otherwise a percentage
                if (brightness == -1) {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    if (brightness > 100) {
                        brightness = 100;
                    }
                    // Scales a 0–100 percentage to the 0–255 setting range. For example, 75 gives
                    // 255 × 0.75 = 191.25, which is truncated to 191.
                    brightness = (int) (255.0f * (brightness / 100.0f));
                    Log.i(TAG, "onStartCommand: set brightness to " + brightness);
                    // Manual mode is set before the level, so the written level is used instead of
                    // the automatic one.
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Maps a timeout index to milliseconds; -1 means never
    private void setTimeout(int timeoutIndex) {
        int timeout = -1;
        // Indexes 0 to 5 give 15 s, 30 s, 1 min, 2 min, 10 min and 30 min. Index -1 writes
        // Integer.MAX_VALUE milliseconds as the never value.
        switch (timeoutIndex) {
            case -1:
                timeout = Integer.MAX_VALUE;
                break;
            case 0:
                timeout = 15000;
                break;
            case 1:
                timeout = 30000;
                break;
            case 2:
                timeout = 60000;
                break;
            case 3:
                timeout = 120000;
                break;
            case 4:
                timeout = 600000;
                break;
            case 5:
                timeout = 1800000;
                break;
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }
}
