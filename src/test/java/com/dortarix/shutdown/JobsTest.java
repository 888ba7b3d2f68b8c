/*
 * Robolectric tests for the app's action services and its SIM unlock. Each test starts a service
 * by resolving an action intent through the manifest, then checks what the service left behind:
 * shell commands logged under the "Utils.shell" tag, Settings.System values, system properties, or
 * the PIN handed to a stub telephony service. setUp clears the log and installs a fresh
 * PinTelephony before every test, so assertions only see that test's commands and PIN. The SIM
 * tests broadcast state changes and drain the main looper before asserting, and the last test runs
 * real shell commands through Helper.runShellCommand.
 */
package com.dortarix.shutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.dortarix.shutdown.helpers.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /** Telephony service of a device whose ITelephony still takes supplyPin(String). */
    public static class PinTelephony extends ITelephony.Default {
        /**
         * Stays null until supplyPin is called, so assertNull proves no unlock was attempted.
         */
        public String pin;

        /**
         * Records the PIN and reports success, so the unlock path sees an accepted PIN.
         */
        public boolean supplyPin(String pin) {
            this.pin = pin;
            return true;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private PinTelephony telephony;

    @Before
    public void setUp() {
        // shellCommands reads every logged item for the tag, so without this clear, commands from
        // earlier tests would leak into the assertions.
        ShadowLog.clear();
        telephony = new PinTelephony();
        // Each test gets a new stub, so a PIN recorded by one test cannot satisfy another.
        TelephonyManager.setupITelephonyForTest(telephony);
    }

    /** Resolves the intent through the manifest's intent-filters and starts that service. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        // Restricting the intent to this package makes resolveService match only this app's own
        // manifest filters; when nothing matches it returns null and the next line throws
        // NullPointerException.
        intent.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        Class<? extends Service> service =
                (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // Runs onCreate and then onStartCommand with flags 0 and startId 1 synchronously, so the
        // effects exist when start returns.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private List<String> shellCommands() {
        List<String> commands = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Utils.shell")) {
            // Only entries of the form run "…" count; substring drops the five-character prefix
            // and the closing quote, so run "svc power reboot" becomes svc power reboot.
            if (item.msg.startsWith("run \"")) {
                commands.add(item.msg.substring(5, item.msg.length() - 1));
            }
        }
        return commands;
    }

    private void sendSimState(String state) {
        context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", state));
        // The broadcast is only queued until the main looper is idled, which runs the receiver
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int setting(String name) throws Exception {
        return Settings.System.getInt(resolver, name);
    }

    @Test
    public void activateEnablesOrDisablesThePackage() throws Exception {
        // Without the enable extra the package is enabled; the component form with a slash is
        // passed through unchanged.
        start(new Intent("com.dortarix.shutdown.ACTIVATE").putExtra("package", "com.example.app"));
        start(new Intent("com.dortarix.shutdown.ACTIVATE").putExtra("package", "com.example.app/.Main")
                .putExtra("enable", false));
        assertEquals(List.of("/system/bin/pm enable com.example.app",
                "/system/bin/pm disable com.example.app/.Main"), shellCommands());
    }

    @Test
    public void activateRefusesNamesOutsideTheAllowedCharacters() throws Exception {
        // A name with a semicolon and an intent with no package extra must both produce no shell
        // command at all.
        start(new Intent("com.dortarix.shutdown.ACTIVATE").putExtra("package", "com.example;reboot"));
        start(new Intent("com.dortarix.shutdown.ACTIVATE"));
        assertEquals(List.of(), shellCommands());
    }

    @Test
    public void shutdownPowersOffOrReboots() throws Exception {
        start(new Intent("com.dortarix.shutdown.SHUTDOWN"));
        start(new Intent("com.dortarix.shutdown.SHUTDOWN").putExtra("reboot", true));
        assertEquals(List.of("svc power shutdown", "svc power reboot"), shellCommands());
    }

    @Test
    public void rotationIsFixedOrAutomatic() throws Exception {
        // A rotation of 2 turns the accelerometer off and fixes USER_ROTATION at 2; an
        // out-of-range 7 falls back to 0, and -1 switches back to automatic rotation.
        start(new Intent("com.dortarix.shutdown.SCREEN_ROTATION").putExtra("rotation", 2));
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(2, setting(Settings.System.USER_ROTATION));

        start(new Intent("com.dortarix.shutdown.SCREEN_ROTATION").putExtra("rotation", 7));
        assertEquals(0, setting(Settings.System.USER_ROTATION));

        start(new Intent("com.dortarix.shutdown.SCREEN_ROTATION").putExtra("rotation", -1));
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void timeoutIndexMapsToMilliseconds() throws Exception {
        // Index 3 gives 120000 ms, a missing extra gives 30000, -1 gives Integer.MAX_VALUE, and an
        // out-of-range 6 stores -1.
        start(new Intent("com.dortarix.shutdown.SCREEN_TIMEOUT").putExtra("timeout", 3));
        assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        start(new Intent("com.dortarix.shutdown.SCREEN_TIMEOUT"));
        assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        start(new Intent("com.dortarix.shutdown.SCREEN_TIMEOUT").putExtra("timeout", -1));
        assertEquals(Integer.MAX_VALUE, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        start(new Intent("com.dortarix.shutdown.SCREEN_TIMEOUT").putExtra("timeout", 6));
        assertEquals(-1, setting(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void brightnessPercentIsScaledOrAutomatic() throws Exception {
        // 50 percent scales to 127 (50 × 255 / 100 = 127.5, truncated), 140 is capped at 255, and
        // -1 switches to automatic mode.
        start(new Intent("com.dortarix.shutdown.SCREEN_BRIGHTNESS").putExtra("brightness", 50));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(127, setting(Settings.System.SCREEN_BRIGHTNESS));

        start(new Intent("com.dortarix.shutdown.SCREEN_BRIGHTNESS").putExtra("brightness", 140));
        assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));

        start(new Intent("com.dortarix.shutdown.SCREEN_BRIGHTNESS").putExtra("brightness", -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void usbHostModeSwitchesTheProperties() throws Exception {
        // With no activate extra, host mode is switched on in both the runtime and the persist
        // properties.
        start(new Intent("com.dortarix.shutdown.HOST"));
        assertEquals("true", SystemProperties.get("sys.usb.host"));
        assertEquals("true", SystemProperties.get("persist.sys.usb.host"));
        assertEquals("host", SystemProperties.get("sys.usb.mode"));
        assertEquals("host", SystemProperties.get("persist.sys.usb.mode"));

        start(new Intent("com.dortarix.shutdown.HOST").putExtra("activate", false));
        assertEquals("false", SystemProperties.get("persist.sys.usb.host"));
        assertEquals("device", SystemProperties.get("persist.sys.usb.mode"));
    }

    @Test
    public void lockedSimIsUnlockedOnlyWithAStoredPin() {
        // A locked SIM with no stored PIN is left alone, and a stored PIN is not used on a READY
        // state; only LOCKED with a stored PIN supplies it.
        sendSimState("LOCKED");
        assertNull(telephony.pin);

        new SimUnlock(context).saveSim("4321");
        sendSimState("READY");
        assertNull(telephony.pin);

        sendSimState("LOCKED");
        assertEquals("4321", telephony.pin);
    }

    @Test
    public void pinStoredThroughSetSimReachesTheUnlock() throws Exception {
        // A PIN stored through the SET_SIM service must be the one the broadcast receiver later
        // supplies.
        start(new Intent("com.dortarix.shutdown.SET_SIM").putExtra("pin", "1234"));
        sendSimState("LOCKED");
        assertEquals("1234", telephony.pin);
    }

    @Test
    public void shellCommandsReturnOutputAndRedirectThroughAShell() throws Exception {
        // Output comes back verbatim, trailing newline included.
        assertEquals("one\ntwo\n", Helper.runShellCommand("printf one\\ntwo\\n"));
        // more stderr than a pipe holds must not stall the command before it writes stdout
        FutureTask<String> noisy = new FutureTask<>(
                () -> Helper.runShellCommand("head -c 200000 /dev/zero >&2; echo done"));
        // A daemon thread lets the JVM exit even if the command hangs, and the 20-second get fails
        // the test instead of blocking forever.
        Thread runner = new Thread(noisy);
        runner.setDaemon(true);
        runner.start();
        assertEquals("done\n", noisy.get(20, TimeUnit.SECONDS));

        File out = File.createTempFile("shell", ".txt");
        out.deleteOnExit();
        // The redirect only works if the command goes through a shell; stdout then goes to the
        // file, so the returned output is empty.
        assertEquals("", Helper.runShellCommand("echo redirected > " + out.getPath()));
        assertEquals("redirected\n", new String(Files.readAllBytes(out.toPath())));
        assertTrue(out.delete());
    }
}
