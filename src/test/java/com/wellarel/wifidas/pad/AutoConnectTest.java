/*
 * Checks what Main offers at launch when no device answers, using the Wi-Fi scan set before
 * launching. The cases are a dialog for each open network of the device, a saved network of the
 * device chosen first, or the Wi-Fi settings when none is in range. confirmAndJoin answers OK and
 * reads the id that the shadow WifiManager last enabled.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.wellarel.dialog.ConnectionAlertDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: with no device, Main offers to join the device's Wi-Fi from the scan. */
public class AutoConnectTest extends AppHarness {
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    /** Each open network of the device is offered; OK joins the one its own dialog names. */
    @Test
    public void joinsAnOpenNetworkOfTheDevice() {
        // Home is not the device's and Sky-Vault-C is secured, so only A and B bring a dialog
        // each; the later one, for B, is declined, then A's is confirmed.
        setScanResults(Arrays.asList(ap("Home", "[ESS]"), ap("Sky-Vault-A", "[ESS]"), ap("Sky-Vault-B", "[ESS]"),
                ap("Sky-Vault-C", "[WPA2-PSK-CCMP][ESS]")));
        launch();
        List<Dialog> offers = ShadowDialog.getShownDialogs();
        assertEquals(2, offers.size());
        ((AlertDialog) offers.get(1)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        int id = confirmAndJoin((AlertDialog) offers.get(0), "Sky-Vault-A");
        // The configuration keeps the SSID in quotes, as WifiConfiguration stores it.
        assertEquals("\"Sky-Vault-A\"", shadowOf(wifi).getWifiConfiguration(id).SSID);
    }

    /** A saved network of the device comes before an open one. */
    @Test
    public void prefersASavedNetwork() {
        // B is saved though secured, and its dialog is the only one shown, ahead of the open A.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Sky-Vault-B\"";
        int id = wifi.addNetwork(saved);
        setScanResults(Arrays.asList(ap("Sky-Vault-A", "[ESS]"), ap("Sky-Vault-B", "[WPA2-PSK-CCMP][ESS]")));
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(id, confirmAndJoin(ShadowAlertDialog.getLatestAlertDialog(), "Sky-Vault-B"));
    }

    @Test
    public void offersTheWifiSettingsWhenNoDeviceIsNear() {
        setScanResults(Arrays.asList(ap("Home", "[ESS]")));
        launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert instanceof ConnectionAlertDialog && alert.isShowing());
        // The positive answer starts the system Wi-Fi settings activity, read back from the shadow
        // of Main.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Answers OK to the offer of ssid; returns the network id then enabled. */
    private int confirmAndJoin(AlertDialog confirm, String ssid) {
        // The dialog's message must name the network it joins.
        assertTrue(confirm.isShowing() && shadowOf(confirm).getMessage().toString().contains(ssid));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Joining leaves the loading dialog showing; the enabled network comes back as a Pair
        // whose first is its id.
        assertTrue(Env.loadingDialog.isShowing());
        return shadowOf(wifi).getLastEnabledNetwork().first;
    }

    private static ScanResult ap(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }
}
