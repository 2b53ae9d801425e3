/*
 * Base of the Robolectric tests that run Main end to end. Before each test, resetApp puts the
 * app's static state back to fixed values, makes fresh phoneRoot and share folders, and points
 * Env's phone paths at phoneRoot. A subclass then writes files, may start DeviceStub on the share,
 * calls launch, and drives the screen with tap and idle. After each test, closeApp takes the
 * activity down through its lifecycle and stops the device if one was started.
 */
package com.wellarel.wifidas.pad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.wellarel.dialog.ConnectionAlertDialog;
import com.wellarel.dialog.LoadingDialog;
import com.wellarel.manager.SettingsManager;
import com.wellarel.manager.WifiDasConnectionManager;
import com.wellarel.util.MediaContent;
import com.wellarel.util.QueueListItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.DeviceStub;

/**
 * Starts the app as a user would: Robolectric launches Main, the phone's home folder and the
 * device's share are temporary folders, and the device is the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File phoneRoot;
    protected File share;
    protected DeviceStub device;
    protected ActivityController<Main> controller;
    protected Main main;

    /**
     * Env.reset() runs first, and the lines after it set each flag, list and singleton field
     * explicitly, so a test sees the same start whatever ran before it in the same JVM.
     */
    @Before
    public void resetApp() throws Exception {
        // The app keeps its state in statics, which live on from one test to the next.
        Env.reset();
        Env.debug = false;
        Env.debug_backdoor_click = 0;
        Env.debug_backdoor_lasttime = 0;
        Env.def_resetdefault = false;
        Env.def_poweroff = false;
        Env.def_photofling = true;
        Env.needCheckConnection = true;
        Env.needScanAP = true;
        Env.AutoScanAP = true;
        Env.isSetDatetime = false;
        Env.isAddPlayListMode = false;
        Env.SaveMediaSource = 0;
        Env.UploadTarget = "";
        Env.ImageRotate = 0;
        Env.loadingDialog = null;
        Env.transmissionThread = null;
        Env.PlayList = new ArrayList<MediaContent>();
        Env.QueueList = new ArrayList<QueueListItem>();
        Env.QueueList_Finish = new ArrayList<QueueListItem>();
        Env.QueueList_Fail = new ArrayList<QueueListItem>();
        Main.PadCheckedList = new ArrayList<MediaContent>();
        Main.WiFiCheckedList = new ArrayList<MediaContent>();
        // These fields are cleared through setStatic, which uses reflection, so the next launch
        // finds them null rather than an object left by a previous test.
        setStatic(WifiDasConnectionManager.class, "instance", null);
        setStatic(SettingsManager.class, "settings", null);
        setStatic(LoadingDialog.class, "showedDialog", null);
        setStatic(ConnectionAlertDialog.class, "instance", null);
        SettingsWifiNetworksFragment.firstTime = true;
        QueueList.queueListType = 0;

        // TemporaryFolder deletes both folders after the test, and the download target starts at
        // the same phone root.
        phoneRoot = tmp.newFolder("sdcard");
        share = tmp.newFolder("share");
        Env.Pad_RootPath = phoneRoot.getPath();
        Env.DownloadTarget = Env.Pad_RootPath;

        // With an empty scan, launch sees no network at all; a test that wants some calls
        // setScanResults before launch.
        setScanResults(new ArrayList<ScanResult>());
    }

    @After
    public void closeApp() {
        // controller stays null when a test never launched; pause, stop and destroy in that order
        // walk the activity down the way the framework would.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (device != null) {
            device.stop();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The Wi-Fi networks the host's radio "sees". */
    protected void setScanResults(List<ScanResult> results) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    /** Starts the device stand-in on Env.WiFi_IP, serving the share folder. */
    protected DeviceStub startDevice(String... options) throws Exception {
        // Tests call this before launch, so the device is already answering on Env.WiFi_IP when
        // Main starts.
        device = DeviceStub.start(Env.WiFi_IP, share, options);
        return device;
    }

    protected Main launch() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // setup runs create, start and resume; idle then runs the tasks that startup posted to the
        // main looper, which Robolectric holds until asked.
        idle();
        return main;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the screen by id, as the user would. */
    protected void tap(int id) {
        View view = main.findViewById(id);
        view.performClick();
        idle();
    }

    protected File phoneFile(String path, String text) throws Exception {
        return write(new File(phoneRoot, path), text);
    }

    protected File shareFile(String path, String text) throws Exception {
        return write(new File(share, path), text);
    }

    private static File write(File file, String text) throws Exception {
        // mkdirs first makes the folders of nested paths such as A/B/doc.xyz; the text is written
        // as UTF-8.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }
}
