/*
 * Tests the Settings pages opened from the quick menu against the DeviceStub HTTP server started
 * by startDevice, whose --networks file lists the Wi-Fi networks it reports. The server answers on
 * its own threads, so the Wi-Fi helpers poll: settle advances Robolectric's clock by 100 ms, and
 * awaitAp and rescan alternate settle with real sleeps. Rows are found by their ap_name text and
 * dialogs through ShadowDialog.getLatestDialog, so each check sees the newest row or dialog.
 * Rewriting the networks file between scans changes the list, because the server rereads that file
 * on every site survey and join request.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellarel.manager.SettingsManager;
import com.wellarel.manager.SlideshowEffectManager;
import com.wellarel.util.NetUtil;
import com.wellarel.util.StringUtil;
import com.calsaro.skyvault.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16 to 19: Settings > Slideshow, Wi-Fi networks, the device's pages, reset and power off. */
public class SettingsTest extends AppHarness {

    /**
     * Opens Settings through the quick menu and then taps one entry of its list.
     */
    private void openSettings(int entry) {
        QuickMenuTest.menuItem(main, R.string.quick_action_item_setting);
        tap(entry);
    }

    /** Idles the main looper, letting a little time pass for layouts. */
    private void settle() {
        // idleFor moves the simulated clock forward by 100 ms, which runs delayed messages due
        // within that span, such as repeat steps of a held button, as well as pending layouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        // Searches the whole decor view so that views inside fragments of the activity window are
        // found as well.
        return text(main.getWindow().getDecorView(), id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void slideshowDelayAndEffectAreKept() throws Exception {
        startDevice();
        launch();
        openSettings(R.id.slideshow_layout);
        SeekBar delay = (SeekBar) main.findViewById(R.id.slideshow_delay_setting);
        assertEquals("5 s", text(R.id.slideshow_delay_setting_value));

        // The shown seconds are the progress plus 3, as the check at 214 also assumes. Progress 7
        // would show 10 s, and one press of the minus button sets progress 6, which shows 9 s and
        // stores 9000 ms.
        delay.setProgress(7);
        tap(R.id.slideshow_delay_setting_decrease);
        assertEquals("9 s", text(R.id.slideshow_delay_setting_value));
        assertEquals(9000, SettingsManager.getSlideShowDelayTime());

        // Held down, + repeats until it is released.
        View increase = main.findViewById(R.id.slideshow_delay_setting_increase);
        int before = delay.getProgress();
        // The long click starts the repeating steps, 300 ms of real time passes, and the ACTION_UP
        // touch stops them. At least three steps must have run by then.
        increase.performLongClick();
        Thread.sleep(300);
        increase.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        int held = delay.getProgress();
        assertTrue("repeated steps: " + held, held >= before + 3);
        // A further 200 ms and another settle must leave the progress where it was, which shows
        // that releasing the button ended the repeats.
        Thread.sleep(200);
        settle();
        assertEquals(held, delay.getProgress());
        // The stored delay follows the same rule, for example held progress 9 gives 12 s, which is
        // 12000 ms.
        assertEquals((held + 3) * 1000, SettingsManager.getSlideShowDelayTime());

        ((Spinner) main.findViewById(R.id.slideshow_effect_setting)).setSelection(3);
        settle();
        // The effect is checked by the id of the fourth entry of the effect list, which is what
        // the spinner position 3 should have stored.
        String effect = SlideshowEffectManager.getSlideshowEffects(main).get(3).getId();
        assertEquals(effect, SettingsManager.getSlideShowEffect());

        // Reopened, the page shows what was kept.
        QuickMenuTest.back(main);
        tap(R.id.slideshow_layout);
        settle();
        assertEquals(held, ((SeekBar) main.findViewById(R.id.slideshow_delay_setting)).getProgress());
        assertEquals((held + 3) + " s", text(R.id.slideshow_delay_setting_value));
        assertEquals(3, ((Spinner) main.findViewById(R.id.slideshow_effect_setting)).getSelectedItemPosition());
    }

    /**
     * Writes the lines as one file under the temporary folder and overwrites it on every call;
     * each line reads name,security,signal,channel,speed,password, and a leading * marks the
     * network joined at start.
     */
    private File networks(String... lines) throws Exception {
        File file = new File(tmp.getRoot(), "networks.txt");
        Files.write(file.toPath(), String.join("\n", lines).getBytes("UTF-8"));
        return file;
    }

    /** The row of that network in the list, or null. */
    private WifiApItem ap(String name) {
        ViewGroup list = (ViewGroup) main.findViewById(R.id.wifi_aps);
        // The list can be null before the Wi-Fi page has been inflated, and then the loop ends and
        // null is returned.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children that are not WifiApItem rows are skipped, so only network rows are matched
            // by name.
            if (row instanceof WifiApItem && text(row, R.id.ap_name).equals(name)) {
                return (WifiApItem) row;
            }
        }
        return null;
    }

    /** Waits for a scan listing that network, with that description when one is given. */
    private WifiApItem awaitAp(String name, String description) throws Exception {
        // Gives up after 150 rounds, each with 100 ms of simulated time and 100 ms of real sleep,
        // so roughly 15 s of real time.
        for (int i = 0; i < 150; i++) {
            settle();
            WifiApItem row = ap(name);
            // A null description accepts the row whatever its description text says.
            if (row != null && (description == null || description.equals(text(row, R.id.ap_description)))) {
                return row;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + name + " with " + description);
    }

    /** Waits for the next scan, which makes new rows. */
    private WifiApItem rescan(String name) throws Exception {
        WifiApItem before = ap(name);
        // Rows are compared by identity: a new scan builds new row objects, so the loop stops once
        // the row is replaced, or after 100 rounds.
        for (int i = 0; i < 100 && ap(name) == before; i++) {
            Thread.sleep(100);
            settle();
        }
        // Fails when no scan replaced the row within those rounds.
        assertNotSame(before, ap(name));
        return ap(name);
    }

    private int icon(View row, int id) {
        // The shadow records the resource a drawable was created from, so icons are compared by
        // drawable id and not by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private AlertDialog openAp(String name) {
        ap(name).performClick();
        settle();
        // The cast holds only while clicking a row opens an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wifiNetworksJoinAndForget() throws Exception {
        // Home Net has WPA2PSK, signal 85, channel 6 and the password secret; Cafe is open, has
        // signal 30 and is joined at start; Office uses WEP with signal 55.
        startDevice("--networks=" + networks("Home Net,WPA2PSK,85,6,150 Mbps,secret",
                "*Cafe,NONE,30,11,54 Mbps,", "Office,WEP,55,1,54 Mbps,0a1b2c3d4e"));
        launch();
        openSettings(R.id.wifi_aps_layout);

        WifiApItem home = awaitAp("Home Net", "Secured with WPA2PSK");
        assertEquals(R.drawable.wifi_signal_4, icon(home, R.id.ap_signal_icon));
        assertEquals(R.drawable.action_item_btn, icon(home, R.id.ap_connected_icon));
        WifiApItem cafe = ap("Cafe");
        assertEquals("Connected", text(cafe, R.id.ap_description));
        assertEquals(R.drawable.action_item_ok, icon(cafe, R.id.ap_connected_icon));
        assertEquals(R.drawable.wifi_signal_1, icon(cafe, R.id.ap_signal_icon));

        // WEP asks for the key index and hex key instead of a password.
        AlertDialog dialog = openAp("Office");
        // Office's signal 55 is shown as Normal, and its speed comes straight from the file.
        assertEquals("Normal", text(dialog.getWindow().getDecorView(), R.id.ap_signal_strength_value));
        assertEquals("54 Mbps", text(dialog.getWindow().getDecorView(), R.id.ap_speed_value));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ap_wep_hex_key_layout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ap_key_index_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ap_password_layout).getVisibility());
        // The negative button closes the dialog without joining the network.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // A wrong password leaves it not joined, also two scans later.
        dialog = openAp("Home Net");
        EditText password = (EditText) dialog.findViewById(R.id.ap_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        dialog.findViewById(R.id.ap_show_password).performClick();
        // Tapping show-password removes the password transformation, so the typed text becomes
        // readable.
        assertNull(password.getTransformationMethod());
        password.setText("wrong");
        // The server's join check compares the given password with Home Net's password, secret, so
        // wrong fails and the joined network stays Cafe.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rescan("Home Net");
        // The first rescan waits out a scan that may have started before the join attempt, and the
        // second one must still show Home Net as not joined.
        assertEquals("Secured with WPA2PSK", text(rescan("Home Net"), R.id.ap_description));
        assertEquals("Connected", text(ap("Cafe"), R.id.ap_description));

        dialog = openAp("Home Net");
        ((EditText) dialog.findViewById(R.id.ap_password)).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitAp("Home Net", "Connected");
        // Joining Home Net moves the server's joined network to it, so Cafe is reported with
        // Connected 0 and its description turns empty, as an open network's does.
        assertEquals("", text(ap("Cafe"), R.id.ap_description));

        // The joined network shows the link's addresses, and Forget releases it.
        dialog = openAp("Home Net");
        assertEquals("Forget", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The link's addresses arrive in a separate request, so the IP field is polled for up to
        // 50 rounds until it is filled.
        for (int i = 0; i < 50 && text(dialog.getWindow().getDecorView(), R.id.ap_ip_address_value).isEmpty(); i++) {
            Thread.sleep(100);
            settle();
        }
        assertEquals("192.168.6.100", text(dialog.getWindow().getDecorView(), R.id.ap_ip_address_value));
        assertEquals("192.168.6.1", text(dialog.getWindow().getDecorView(), R.id.ap_gateway_ip_value));
        assertEquals("Connected", text(dialog.getWindow().getDecorView(), R.id.ap_status_title));
        // For a joined network the positive button is Forget, which clears the joined network on
        // the server, so the row goes back to Secured.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitAp("Home Net", "Secured with WPA2PSK");
    }

    @Test
    public void autoScanOffKeepsTheList() throws Exception {
        File file = networks("Home Net,WPA2PSK,85,6,150 Mbps,secret");
        startDevice("--networks=" + file);
        launch();
        openSettings(R.id.wifi_aps_layout);
        awaitAp("Home Net", null);

        // The first tap turns Env.AutoScanAP off.
        tap(R.id.wifi_aps_autoscan);
        assertTrue(!Env.AutoScanAP);
        // Garden is added to the file, and about 4 s of real time lets any scan that was still
        // running come back; Garden still being absent shows that the list was not refreshed.
        networks("Home Net,WPA2PSK,85,6,150 Mbps,secret", "Garden,NONE,10,3,11 Mbps,");
        Thread.sleep(4000);
        settle();
        assertNull(ap("Garden"));

        tap(R.id.wifi_aps_autoscan);
        // Turning auto-scan on again brings Garden in: it is open and not joined, so its
        // description is empty, and its signal of 10 shows wifi_signal_0.
        assertEquals(R.drawable.wifi_signal_0, icon(awaitAp("Garden", ""), R.id.ap_signal_icon));
    }

    /**
     * Opens each device page in turn and compares the WebView's last loaded URL with Env's tablet
     * or phone address. On a phone the test goes back after each page before it taps the next
     * entry.
     */
    private void assertPages(boolean tablet) throws Exception {
        int[] entries = { R.id.status_layout, R.id.system_layout, R.id.network_layout, R.id.security_layout };
        String[] urls = tablet
                ? new String[] { Env.Settings_Status_Pad, Env.Settings_System_Pad, Env.Settings_Network_Pad, Env.Settings_Security_Pad }
                : new String[] { Env.Settings_Status_Phone, Env.Settings_System_Phone, Env.Settings_Network_Phone, Env.Settings_Security_Phone };
        QuickMenuTest.menuItem(main, R.string.quick_action_item_setting);
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i]);
            // The WebView shadow records the URL last passed to it, so no page has to load.
            assertEquals(urls[i], shadowOf((WebView) main.findViewById(R.id.page)).getLastLoadedUrl());
            if (!tablet) {
                QuickMenuTest.back(main);
            }
        }
    }

    @Test
    public void devicePagesOnPhone() throws Exception {
        startDevice();
        launch();
        assertPages(false);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void devicePagesOnTablet() throws Exception {
        startDevice();
        launch();
        assertPages(true);
    }

    private void confirm(int entry, int button) {
        // Taps a settings entry, presses the given button of the confirmation dialog it opens, and
        // idles the main looper.
        tap(entry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void resetForgetsTheNetworkAndPowerOffStops() throws Exception {
        // Both flags are set before launch, so the reset and power-off rows are visible, while
        // QuickMenuTest sees them hidden with the flags off.
        Env.def_resetdefault = true;
        Env.def_poweroff = true;
        startDevice("--networks=" + networks("*Cafe,NONE,30,11,54 Mbps,"));
        launch();
        QuickMenuTest.menuItem(main, R.string.quick_action_item_setting);

        // Cancelling the reset must leave Cafe joined, which is read straight from the server's
        // site survey through NetUtil.
        confirm(R.id.default_layout, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(StringUtil.valueOf(NetUtil.doRequest(Env.Wifi_getSiteSurvey)).contains("<Connected>1"));
        // Confirming the reset makes the server forget the joined network, so the survey reports
        // Connected 0.
        confirm(R.id.default_layout, AlertDialog.BUTTON_POSITIVE);
        assertTrue(StringUtil.valueOf(NetUtil.doRequest(Env.Wifi_getSiteSurvey)).contains("<Connected>0"));

        // The server answers the power-off command and then stops both of its ports from a new
        // thread, so the requests below begin to fail.
        confirm(R.id.poweroff_layout, AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 30; i++) {
            try {
                // The loop makes up to 30 attempts, and the first IOException ends the test as a
                // pass.
                NetUtil.doRequest(Env.WiFi_FirmwareVersion, 500);
                Thread.sleep(100);
            } catch (java.io.IOException stopped) {
                return;
            }
        }
        fail("the device still answers");
    }
}
