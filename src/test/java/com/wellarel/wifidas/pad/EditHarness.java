package com.wellarel.wifidas.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calsaro.skyvault.R;
import com.wellarel.util.MediaContent;
import com.wellarel.util.QueueListItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the edit and transfer tests do on the screen: rows, check boxes, dialogs, the queue. */
public abstract class EditHarness extends AppHarness {
    static final int PAD = R.id.pad_filelist, WIFI = R.id.wifi_filelist, QUEUE = R.id.queuelist;

    ListView list(int pane) {
        return (ListView) main.findViewById(pane).findViewById(pane == QUEUE ? R.id.QueueListContent : R.id.ListContent);
    }

    List<String> names(int pane) {
        List<String> names = new ArrayList<String>();
        Adapter adapter = list(pane).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof MediaContent ? ((MediaContent) item).Name : ((QueueListItem) item).Name);
        }
        return names;
    }

    /** The row of that name as the list draws it. */
    View row(int pane, String name) {
        ListView list = list(pane);
        return list.getAdapter().getView(names(pane).indexOf(name), null, list);
    }

    CheckBox box(int pane, String name) {
        return (CheckBox) row(pane, name).findViewById(R.id.List_Check);
    }

    /** Taps the check box of each named row. */
    void check(int pane, String... names) {
        for (String name : names) {
            box(pane, name).performClick();
        }
    }

    void open(int pane, String name) {
        int position = names(pane).indexOf(name);
        list(pane).performItemClick(row(pane, name), position, position);
        idle();
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The alert showing now says that message; the user closes it. */
    void assertAlert(int message) {
        AlertDialog alert = dialog();
        assertTrue(alert.isShowing());
        assertEquals(main.getString(message), shadowOf(alert).getMessage().toString());
        alert.dismiss();
    }

    /** Types text into the input dialog (unless null) and presses OK. */
    void ok(String text) {
        if (text != null) {
            ((EditText) dialog().findViewById(R.id.mEdit)).setText(text);
        }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses a row of the queue screen and returns the menu it opens. */
    AlertDialog longPress(String name) {
        ListView list = list(QUEUE);
        int position = names(QUEUE).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, row(QUEUE, name), position, position);
        idle();
        return dialog();
    }

    void choose(AlertDialog menu, int item) {
        shadowOf(menu).clickOnItem(item);
        idle();
    }

    /** Waits (at most 20 s) for Main's transfer worker to work through the queue. */
    void awaitTransfers() throws InterruptedException {
        Thread worker = Env.transmissionThread;
        if (worker != null) {
            worker.join(20000);
        }
        assertTrue(Env.QueueList.isEmpty());
        idle();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
