/*
 * Tests uploads, downloads and the transfer queue screen, with files placed in the phone root and
 * in the DeviceStub share. An upload or download starts in edit mode: files are checked, Upload or
 * Download switches to the other pane, a target folder is opened, and Select queues the transfers.
 * awaitTransfers waits for them to end, and then the test checks the received bytes and the Finish
 * and Fail tabs of the queue screen. The queue test holds the worker with a placeholder thread so
 * that its rows stay cancellable until it releases the worker.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsaro.skyvault.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 12: upload, download and the transfer queue screen. */
public class TransferTest extends EditHarness {

    /**
     * Sends a Back key-up, the event Main reacts to, and then idles so the pane switch has taken
     * place before the next check.
     */
    private void back() {
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void uploadsCheckedPhoneFilesIntoChosenDriveFolder() throws Exception {
        // The non-ASCII content and the space in the name check that bytes and names reach the
        // drive unchanged.
        phoneFile("a.txt", "alpha \u00e9");
        phoneFile("b c.txt", "beta");
        phoneFile("D/x.txt", "x");
        new File(share, "Up").mkdir();
        startDevice();
        launch();
        tap(R.id.btn_Edit);
        // Checking folder D together with a.txt makes Upload answer with the upload_dir_message
        // alert instead of going on to the drive.
        check(PAD, "D", "a.txt");
        tap(R.id.btn_Upload);
        assertAlert(R.string.upload_dir_message);

        // Checking D again and then b c.txt leaves a.txt and b c.txt checked, as the files that
        // arrive below show.
        check(PAD, "D", "b c.txt");
        tap(R.id.btn_Upload);
        assertEquals(Arrays.asList("Up"), names(WIFI));
        open(WIFI, "Up");
        tap(R.id.btn_Select);
        awaitTransfers();
        assertEquals("alpha \u00e9", read(new File(share, "Up/a.txt")));
        assertEquals("beta", read(new File(share, "Up/b c.txt")));
        tap(R.id.btn_Finish);
        assertEquals(Arrays.asList("a.txt", "b c.txt"), names(QUEUE));
    }

    /** Drive names with "+", "%" and "#" are asked for as they are. */
    @Test
    public void downloadsCheckedDriveFilesIntoChosenPhoneFolder() throws Exception {
        // The server decodes a "+" in a path as a literal plus, so a+b.txt must be asked for by
        // its real name.
        shareFile("a+b.txt", "alpha");
        shareFile("100% #1.txt", "beta");
        File gone = shareFile("gone.txt", "gone");
        shareFile("F/x.txt", "x");
        new File(phoneRoot, "In").mkdir();
        startDevice();
        launch();
        tap(R.id.btn_wifi);
        tap(R.id.btn_Edit);
        check(WIFI, "F", "a+b.txt");
        tap(R.id.btn_Download);
        assertAlert(R.string.download_dir_message);

        check(WIFI, "F", "100% #1.txt", "gone.txt");
        tap(R.id.btn_Download);
        open(PAD, "In");
        // gone.txt is deleted after it was checked but before Select, so its download fails and it
        // ends up on the Fail tab.
        assertTrue(gone.delete());
        tap(R.id.btn_Select);
        awaitTransfers();
        assertEquals("alpha", read(new File(phoneRoot, "In/a+b.txt")));
        assertEquals("beta", read(new File(phoneRoot, "In/100% #1.txt")));
        assertFalse(new File(phoneRoot, "In/gone.txt").exists());
        tap(R.id.btn_Finish);
        assertEquals(Arrays.asList("a+b.txt", "100% #1.txt"), names(QUEUE));
        tap(R.id.btn_Fail);
        assertEquals(Arrays.asList("gone.txt"), names(QUEUE));

        back();
        // Back from the queue returns to the pane the transfer started from, the drive here, with
        // MediaSource 2; the phone case at the end of the queue test gives 1.
        assertTrue(main.wifiList.isShow());
        assertFalse(main.queueList.isShow());
        assertEquals(2, Env.MediaSource);
    }

    @Test
    public void queueScreenCancelsAndDeletes() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            phoneFile(name, name);
        }
        new File(share, "d.txt").mkdir(); // the drive refuses d.txt: a folder has that name
        startDevice();
        launch();
        // The worker is still busy with an earlier transfer, so the uploads wait in the queue.
        Env.transmissionThread = new Thread();
        tap(R.id.btn_Edit);
        check(PAD, "a.txt");
        tap(R.id.btn_Upload);
        tap(R.id.btn_Select);
        choose(longPress("a.txt"), 1); // Cancel all, while nothing of these is being sent
        assertTrue(names(QUEUE).isEmpty());
        back();

        tap(R.id.btn_Edit);
        check(PAD, "a.txt", "b.txt", "c.txt", "d.txt");
        tap(R.id.btn_Upload);
        tap(R.id.btn_Select);
        TextView title = (TextView) main.findViewById(R.id.QueueListType);
        assertEquals(main.getString(R.string.queue_transmissionList), title.getText().toString());
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt", "d.txt"), names(QUEUE));

        // While the screen is paused, the list is not refreshed.
        controller.pause();
        Thread.sleep(600);
        idle();
        ListView shown = (ListView) main.findViewById(R.id.QueueListContent);
        Adapter paused = shown.getAdapter();
        Thread.sleep(1100);
        idle();
        assertSame(paused, shown.getAdapter());
        controller.resume();

        AlertDialog menu = longPress("b.txt");
        // While transfers are still waiting, the long-press menu offers only Cancel and Cancel
        // all.
        assertEquals(Arrays.asList("Cancel", "Cancel all"), Arrays.asList(shadowOf(menu).getItems()));
        choose(menu, 0);
        assertEquals(Arrays.asList("a.txt", "c.txt", "d.txt"), names(QUEUE));
        // The Cancel button on a row removes that transfer just as the menu item does.
        row(QUEUE, "c.txt").findViewById(R.id.QueueList_Cancel).performClick();
        assertEquals(Arrays.asList("a.txt", "d.txt"), names(QUEUE));
        assertEquals(2, Env.QueueList.size());

        // Every listed transfer ends while the menu is open, so its Cancel has nothing to do.
        menu = longPress("d.txt");
        // Clearing the placeholder and calling startTransmission lets the worker run the two
        // waiting uploads.
        Env.transmissionThread = null; // the earlier transfer ends
        main.startTransmission();
        awaitTransfers();
        choose(menu, 0);
        assertTrue(ShadowToast.showedToast("a.txt Upload Finish!"));
        // d.txt fails because the server refuses an upload whose target is an existing folder.
        assertTrue(ShadowToast.showedToast("d.txt Upload Fail!"));
        assertEquals("a.txt", read(new File(share, "a.txt")));
        // The share then holds only a.txt and the folder d.txt.
        assertEquals(2, share.list().length); // and the folder d.txt
        tap(R.id.btn_Finish);
        assertEquals(Arrays.asList("a.txt"), names(QUEUE));
        // Finished rows hide their Cancel button, and their long-press menu offers Delete and
        // Delete all instead.
        assertEquals(View.GONE, row(QUEUE, "a.txt").findViewById(R.id.QueueList_Cancel).getVisibility());
        menu = longPress("a.txt");
        assertEquals(Arrays.asList("Delete", "Delete all"), Arrays.asList(shadowOf(menu).getItems()));
        choose(menu, 0);
        assertTrue(names(QUEUE).isEmpty());
        tap(R.id.btn_Fail);
        assertEquals(Arrays.asList("d.txt"), names(QUEUE));
        // Delete all on the Fail tab empties Env.QueueList_Fail.
        choose(longPress("d.txt"), 1);
        assertTrue(Env.QueueList_Fail.isEmpty());

        back();
        assertTrue(main.padList.isShow());
        assertFalse(main.queueList.isShow());
        assertEquals(1, Env.MediaSource);
    }

    /** On a multi-partition drive its top can't be edited nor be an upload's target. */
    @Test
    public void multiPartitionDriveRefusesItsTop() throws Exception {
        phoneFile("a.txt", "alpha");
        new File(share, "P1").mkdir();
        // With this option the server's partition scan reports a second partition, which makes the
        // drive count as multi-partition.
        startDevice("--multi-partition");
        launch();
        tap(R.id.btn_wifi);
        tap(R.id.btn_Edit);
        // Edit at the drive's top answers with upload_root_message and leaves edit mode off, while
        // inside P1 it turns edit mode on.
        assertAlert(R.string.upload_root_message);
        assertFalse(Env.isEditMode);
        open(WIFI, "P1");
        tap(R.id.btn_Edit);
        assertTrue(Env.isEditMode);

        tap(R.id.btn_device);
        tap(R.id.btn_Edit);
        check(PAD, "a.txt");
        tap(R.id.btn_Upload);
        tap(R.id.btn_Select);
        // Select at the drive's top is refused as well: the app stays in select mode, nothing is
        // queued, and the share still holds only P1.
        assertAlert(R.string.upload_root_message);
        assertTrue(Env.isSelectMode);
        assertTrue(Env.QueueList.isEmpty());
        assertArrayEquals(new String[] {"P1"}, share.list());
    }
}
