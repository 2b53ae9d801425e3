/*
 * Drives Main from launch through the phone and drive file panes, the Back key, the debug taps and
 * the check boxes of edit mode. Helpers find a pane's ListView by pane id, read the names from its
 * ListAdapter, build rows through getView and click items as the user would, idling the main
 * looper after each step. Files come from the harness folders and, for the drive, from DeviceStub
 * serving share.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calsaro.skyvault.R;
import com.wellarel.dialog.ConnectionAlertDialog;
import com.wellarel.dialog.LoadingDialog;
import com.wellarel.util.MediaContent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 4, 5, 21 and 22: start, browsing the phone and the drive, Back key, debug mode. */
public class BrowseTest extends AppHarness {
    /**
     * The two file panes, each holding a ListContent list and a ListPath label.
     */
    static final int PAD = R.id.pad_filelist, WIFI = R.id.wifi_filelist;

    private ListView list(int pane) {
        return (ListView) main.findViewById(pane).findViewById(R.id.ListContent);
    }

    private static List<String> names(List<MediaContent> items) {
        List<String> names = new ArrayList<String>();
        for (MediaContent mc : items) {
            names.add(mc.Name);
        }
        return names;
    }

    private List<String> names(int pane) {
        // Names come from the adapter's media list, so they are in the order the pane lists them
        // and leave out what it filters, such as dot files.
        return names(((ListAdapter) list(pane).getAdapter()).getMediaList());
    }

    private String path(int pane) {
        return ((TextView) main.findViewById(pane).findViewById(R.id.ListPath)).getText().toString();
    }

    /** The row of that name as the list draws it. */
    private View row(int pane, String name) {
        ListView list = list(pane);
        // A null convertView makes a fresh row each time, so a check box's state is read as the
        // adapter binds it now; a name not in the list gives position -1.
        return list.getAdapter().getView(names(pane).indexOf(name), null, list);
    }

    private void open(int pane, String name) {
        ListView list = list(pane);
        int position = names(pane).indexOf(name);
        // Clicks through the list's own listener with the freshly built row, the position, and the
        // position again as id.
        list.performItemClick(row(pane, name), position, position);
        idle();
    }

    private void back() {
        // Back goes straight to Main's onKeyUp as a key-up event.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The intent that the chooser offers, waiting up to 10 s for it. */
    private Intent chosen() throws Exception {
        // Opening may finish on another thread, so this polls: 100 tries with 100 ms sleeps make
        // the 10 s limit, and each idle runs what that thread posted to the main looper. The
        // result is the intent wrapped in the chooser's EXTRA_INTENT.
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                return started.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            Thread.sleep(100);
            idle();
        }
        throw new AssertionError("no chooser");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void startsOnPhoneLayoutWithPhoneFiles() throws Exception {
        // On this phone-sized screen the content pane is gone, and .hidden is left out of the
        // list.
        phoneFile("Music/a.mp3", "x");
        phoneFile("b.txt", "x");
        phoneFile(".hidden", "x");
        launch();
        assertEquals(View.GONE, main.findViewById(R.id.content).getVisibility());
        assertEquals(Arrays.asList("Music", "b.txt"), names(PAD));
        assertEquals(phoneRoot.getPath(), path(PAD));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void startsOnTabletLayoutWithPhoneFiles() throws Exception {
        phoneFile("b.txt", "x");
        // A dot folder is left out as a dot file is.
        phoneFile(".hidden/c.txt", "x");
        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.content).getVisibility());
        assertEquals(Arrays.asList("b.txt"), names(PAD));
    }

    @Test
    public void browsesPhoneFoldersAndOpensFiles() throws Exception {
        File doc = phoneFile("A/B/doc.xyz", "x");
        phoneFile("A/song.mp3", "x");
        launch();
        open(PAD, "A");
        assertEquals(new File(phoneRoot, "A").getPath(), path(PAD));
        assertEquals(Arrays.asList("B", "song.mp3"), names(PAD));
        open(PAD, "B");
        assertEquals(Arrays.asList("doc.xyz"), names(PAD));
        // Up from B shows A; Home goes to the root, and Up there stays at the root.
        tap(R.id.btn_Up);
        assertEquals(new File(phoneRoot, "A").getPath(), path(PAD));
        tap(R.id.btn_Home);
        assertEquals(phoneRoot.getPath(), Env.PadCurrentPath);
        tap(R.id.btn_Up);
        assertEquals(phoneRoot.getPath(), path(PAD));

        open(PAD, "A");
        open(PAD, "B");
        open(PAD, "doc.xyz");
        // doc.xyz goes to the chooser, whose intent carries the file's own URI.
        Intent view = chosen();
        assertEquals(Uri.fromFile(doc), view.getData());

        // Music plays in the content pane, which takes the phone's screen until Back.
        tap(R.id.btn_Up);
        // Opening the song puts MultiMediaPlayer in the content pane, sets curFileList and
        // MediaCurrentPosition to it, and hides the left pane until Back.
        open(PAD, "song.mp3");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MultiMediaPlayer);
        assertEquals(1, Env.MediaSource);
        assertEquals("song.mp3", Env.curFileList.get(Env.MediaCurrentPosition).Name);
        assertEquals(View.GONE, main.findViewById(R.id.left).getVisibility());
        back();
        assertEquals(View.VISIBLE, main.findViewById(R.id.left).getVisibility());
    }

    @Test
    public void backWalksUpFoldersThenGoesHome() throws Exception {
        phoneFile("A/B/c.txt", "x");
        launch();
        open(PAD, "A");
        open(PAD, "B");
        // Back walks from B to A to the root; one more Back at the root starts the home screen and
        // leaves the path where it is.
        back();
        assertEquals(new File(phoneRoot, "A").getPath(), path(PAD));
        back();
        assertEquals(phoneRoot.getPath(), path(PAD));
        back();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(phoneRoot.getPath(), path(PAD));
    }

    @Test
    public void browsesDrive() throws Exception {
        shareFile("Docs/Sub/x.txt", "x");
        shareFile("top.txt", "x");
        // The drive hides .dot too and lists its root as /.
        shareFile(".dot", "x");
        startDevice();
        launch();
        tap(R.id.btn_wifi);
        assertTrue(main.wifiList.isShow());
        assertFalse(main.padList.isShow());
        assertEquals("/", path(WIFI));
        assertEquals(Arrays.asList("Docs", "top.txt"), names(WIFI));
        open(WIFI, "Docs");
        assertEquals("/Docs", path(WIFI));
        assertEquals(Arrays.asList("Sub"), names(WIFI));
        open(WIFI, "Sub");
        assertEquals(Arrays.asList("x.txt"), names(WIFI));
        tap(R.id.btn_Up);
        assertEquals("/Docs", path(WIFI));
        tap(R.id.btn_Home);
        assertEquals("/", path(WIFI));
    }

    @Test
    public void fetchesUnknownDriveFileIntoCacheAndOpensIt() throws Exception {
        shareFile("Docs/read me.xyz", "hello");
        startDevice();
        launch();
        tap(R.id.btn_wifi);
        open(WIFI, "Docs");
        open(WIFI, "read me.xyz");
        // The fetch shows a LoadingDialog, writes the file with its contents into
        // Env.CacheDirectory, and dismisses the dialog by the time the chooser is up.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        File cached = new File(chosen().getData().getPath());
        assertEquals(Env.CacheDirectory, cached.getParentFile());
        assertEquals("hello", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        assertFalse(loading.isShowing());

        // Back closes a loading dialog with one cancel, and the next one does not cancel it again.
        int[] cancels = {0};
        // The array lets the lambda count, as a local int could not be changed from inside it.
        LoadingDialog dialog = LoadingDialog.createDialog(main, true);
        dialog.setLoadingDialogListener(d -> cancels[0]++);
        dialog.show();
        dialog.onBackPressed();
        LoadingDialog.createDialog(main, true);
        assertEquals(1, cancels[0]);
    }

    @Test
    public void wifiTabWhileNotConnectedTriesToConnect() throws Exception {
        launch();
        // With no device, launch shows ConnectionAlertDialog; after it is dismissed, the Wi-Fi tab
        // shows the same dialog again, the phone pane stays and MediaSource stays 1.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof ConnectionAlertDialog);
        alert.dismiss();
        tap(R.id.btn_wifi);
        assertTrue(alert.isShowing());
        assertEquals(1, Env.MediaSource);
        assertTrue(main.padList.isShow());
        assertFalse(main.wifiList.isShow());
    }

    @Test
    public void fiveQuickDeviceTapsToggleDebugMode() throws Exception {
        launch();
        // Five taps in a row turn debug mode on. Zeroing the last tap time makes the next tap
        // count as coming after a pause, so four more taps are not enough and the fifth turns it
        // off.
        for (int i = 0; i < 5; i++) {
            tap(R.id.btn_device);
        }
        assertTrue(Env.debug);
        assertEquals("Debug Mode = true", ShadowToast.getTextOfLatestToast());
        Env.debug_backdoor_lasttime = 0; // the user pauses
        for (int i = 0; i < 4; i++) {
            tap(R.id.btn_device);
        }
        assertTrue(Env.debug);
        tap(R.id.btn_device);
        assertFalse(Env.debug);
        assertEquals("Debug Mode = false", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Check boxes show only in edit (and add-to-playlist) mode and fill the checked list of the
     * shown folder; Select all checks every row; a new list starts with nothing checked.
     */
    @Test
    public void checkBoxesBindToTheShownFoldersCheckedList() throws Exception {
        phoneFile("a.txt", "x");
        phoneFile("b.txt", "x");
        // Edit mode shows check boxes; .h is not listed, so Select all checks the folder D and the
        // two files, in list order.
        phoneFile(".h", "x");
        phoneFile("D/c.txt", "x");
        launch();
        assertEquals(View.GONE, row(PAD, "a.txt").findViewById(R.id.List_Check).getVisibility());
        tap(R.id.btn_Edit);
        CheckBox box = (CheckBox) row(PAD, "b.txt").findViewById(R.id.List_Check);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        assertEquals(Arrays.asList("b.txt"), names(Env.getCheckedList()));
        assertTrue(((CheckBox) row(PAD, "b.txt").findViewById(R.id.List_Check)).isChecked());
        tap(R.id.btn_SelectAll);
        assertEquals(Arrays.asList("D", "a.txt", "b.txt"), names(Env.getCheckedList()));
        assertTrue(((CheckBox) row(PAD, "a.txt").findViewById(R.id.List_Check)).isChecked());

        // Back from edit mode empties the checked list, and D's list then starts with none
        // checked.
        back(); // leaves edit mode
        assertFalse(Env.isEditMode);
        assertTrue(Env.getCheckedList().isEmpty());
        open(PAD, "D");
        tap(R.id.btn_Edit);
        assertTrue(Env.getCheckedList().isEmpty());
        assertFalse(((CheckBox) row(PAD, "c.txt").findViewById(R.id.List_Check)).isChecked());

        back();
        // After addPlayList the rows show check boxes again.
        main.addPlayList();
        assertEquals(View.VISIBLE, row(PAD, "c.txt").findViewById(R.id.List_Check).getVisibility());
    }
}
