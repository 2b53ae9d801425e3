/*
 * Checks the connection watch from launch. With the device started as low on battery, it expects
 * the connected icon, a date set on the device and the low-battery alert. It then waits for the
 * firmware dialog from a separate thread and opens the drive's file list. Next it stops the device
 * and forces a check, expecting the disconnected icon, the phone's list again and a Wi-Fi settings
 * screen when the icon is tapped.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.ImageView;

import com.calsaro.skyvault.R;
import com.wellarel.dialog.FirmwareVersionAlertDialog;
import com.wellarel.manager.WifiDasConnectionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the connection watch, from the app's start with the device stand-in. */
public class ConnectionTest extends AppHarness {

    @Test
    public void watchesTheDevice() throws Exception {
        startDevice("--battery-low", "--version=01010100");
        launch();
        ImageView icon = (ImageView) main.findViewById(R.id.connection_status);
        // getCreatedFromResId gives the drawable resource the icon was built from, so icons are
        // compared by resource id.
        assertEquals(R.drawable.connect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(device.date());
        assertTrue(shown(main.getString(R.string.dialog_low_battery_title, main.getString(R.string.app_name))));

        // The firmware is asked for on a thread of its own.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof FirmwareVersionAlertDialog); i++) {
            // Each of at most 100 rounds sleeps 50 ms, about 5 s in all, then runs idle so a
            // dialog posted from the firmware thread can be shown; if it never appears, the cast
            // below fails.
            Thread.sleep(50);
            idle();
        }
        AlertDialog firmware = (AlertDialog) ShadowDialog.getLatestDialog();
        String versions = String.valueOf(shadowOf(firmware).getMessage());
        // The message is also the assertion's text, so a failure prints what the dialog said.
        assertTrue(versions, firmware.isShowing() && versions.contains("1.1.1") && versions.contains("1.1.2"));

        // Losing the device while its files are shown brings back the phone's.
        tap(R.id.btn_wifi);
        // Tapping the drive button sets MediaSource to 2; after the loss below it must read 1.
        assertEquals(2, Env.MediaSource);
        device.stop();
        // doCheck is called directly instead of waiting for the watch's own timing, and idle then
        // runs what it posted to the main thread.
        WifiDasConnectionManager.instance().doCheck();
        idle();
        assertEquals(R.drawable.disconnect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(1, Env.MediaSource);
        assertTrue(main.padList.isShow());

        tap(R.id.connection_status);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Searches every dialog shown so far, not only the latest, so the alert is still found when
     * another dialog has opened above it.
     */
    private static boolean shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }
}
