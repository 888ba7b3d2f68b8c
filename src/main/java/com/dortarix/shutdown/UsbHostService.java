package com.dortarix.shutdown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Switches the USB port between host and device mode by writing system properties.
 */
public class UsbHostService extends Service {

    private final String TAG = UsbHostService.class.getSimpleName();

    private final String ACTION_USB = "com.dortarix.shutdown.HOST";
    private final String EXTRA_ACTIVATE = "activate";

    public UsbHostService(){
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Sets a system property through the hidden SystemProperties class
    private void setSystemProperty(String key, String value) {
        Class<?> clazz;
        try {
            clazz = Class.forName("android.os.SystemProperties");
            Method methodGet = clazz.getDeclaredMethod("get", new Class[]{String.class, String.class});
            Method methodSet = clazz.getDeclaredMethod("set", new Class[]{String.class, String.class});
            // The current value is read only for logging; "N/A" marks a property that is unset.
            String val = (String) methodGet.invoke(null, key, "N/A");
            Log.i(TAG, "setSystemProperty: " + key + "=" + val + ", set to " + value);
            methodSet.invoke(null, key, value);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "action=" + action);

            if (ACTION_USB.equals(action)) {
                boolean activate = intent.getBooleanExtra(EXTRA_ACTIVATE, true);
                // Each mode writes both runtime and persist properties, so the setting holds now
                // and after reboot; activate defaults to true.
                if (activate) {
                    setSystemProperty("sys.usb.host", "true");
                    setSystemProperty("persist.sys.usb.host", "true");
                    setSystemProperty("sys.usb.mode", "host");
                    setSystemProperty("persist.sys.usb.mode", "host");
                } else {
                    setSystemProperty("sys.usb.host", "false");
                    setSystemProperty("persist.sys.usb.host", "false");
                    setSystemProperty("sys.usb.mode", "device");
                    setSystemProperty("persist.sys.usb.mode", "device");
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
