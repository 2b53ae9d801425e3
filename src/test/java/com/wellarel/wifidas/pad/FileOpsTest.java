/*
 * Drives new folder, delete, rename and select all through the edit buttons, on the phone's files
 * and on the drive's share folder. After each step it checks both the files on disk and the names
 * in the list. Refusals are checked too: a blank folder name, an item the phone may not write, a
 * rename onto an existing name, and pressing Delete or Rename with the wrong number of checked
 * items.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calsaro.skyvault.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** Jobs 6 to 9: new folder, delete, rename and select all, on the phone and on the drive. */
public class FileOpsTest extends EditHarness {

    @Test
    public void createsFolderOnPhoneAndDrive() throws Exception {
        // A folder whose name has a space and a plus sign; the drive part later opens it and
        // creates a folder inside.
        new File(share, "Rock + Pop").mkdir();
        startDevice();
        launch();
        tap(R.id.btn_Edit);
        tap(R.id.btn_Create);
        // A name of a single space is refused with the permission-denied alert, and the empty
        // phone root shows nothing was made.
        ok(" ");
        assertAlert(R.string.alert_permission_denied);
        assertEquals(0, phoneRoot.list().length);

        tap(R.id.btn_Create);
        ok("New folder");
        assertTrue(new File(phoneRoot, "New folder").isDirectory());
        assertEquals(Arrays.asList("New folder"), names(PAD));
        // A successful create leaves edit mode, which is why the drive part taps Edit again.
        assertFalse(Env.isEditMode);

        tap(R.id.btn_wifi);
        open(WIFI, "Rock + Pop");
        tap(R.id.btn_Edit);
        tap(R.id.btn_Create);
        ok("Box");
        assertTrue(new File(share, "Rock + Pop/Box").isDirectory());
        assertEquals(Arrays.asList("Box"), names(WIFI));
    }

    @Test
    public void deletesCheckedItemsOnPhoneAndDrive() throws Exception {
        phoneFile("D/x.txt", "x");
        phoneFile("a.txt", "a");
        phoneFile("keep.txt", "k");
        // The phone may not write this item: a link to a kernel file that no one may write.
        File locked = Files.createSymbolicLink(new File(phoneRoot, "locked").toPath(),
                Paths.get("/proc/sys/kernel/osrelease")).toFile();
        shareFile("100%/S/y.txt", "y");
        shareFile("100%/t.txt", "t");
        startDevice();
        launch();
        tap(R.id.btn_Edit);
        tap(R.id.btn_Delete);
        // Delete with nothing checked gives only the no-selection alert.
        assertAlert(R.string.dialog_delete_no_select);

        check(PAD, "a.txt", "locked");
        tap(R.id.btn_Delete);
        // One unwritable item among the checked ones refuses the whole delete, so a.txt survives
        // too.
        assertAlert(R.string.alert_permission_denied);
        assertTrue(new File(phoneRoot, "a.txt").exists());
        assertTrue(Files.isSymbolicLink(locked.toPath()));

        // check taps each box: locked, still checked from before, becomes unchecked while a.txt
        // stays checked, so this delete removes a.txt and D with the file inside it.
        check(PAD, "locked", "D");
        tap(R.id.btn_Delete);
        assertEquals(main.getString(R.string.dialog_delete_message),
                shadowOf(dialog()).getMessage().toString());
        // Passing null presses OK on the confirm dialog without typing.
        ok(null);
        assertEquals(Arrays.asList("keep.txt", "locked"), names(PAD));
        assertFalse(new File(phoneRoot, "D").exists());

        tap(R.id.btn_wifi);
        open(WIFI, "100%");
        tap(R.id.btn_Edit);
        check(WIFI, "S");
        tap(R.id.btn_Delete);
        ok(null);
        // Only S and its file are gone; t.txt beside it is left.
        assertArrayEquals(new String[] {"t.txt"}, new File(share, "100%").list());
        assertEquals(Arrays.asList("t.txt"), names(WIFI));
    }

    @Test
    public void renamesOneCheckedPhoneItem() throws Exception {
        phoneFile("a.txt", "alpha");
        phoneFile("b.txt", "beta");
        launch();
        tap(R.id.btn_Edit);
        tap(R.id.btn_Rename);
        assertAlert(R.string.dialog_rename_no_select);
        check(PAD, "a.txt", "b.txt");
        tap(R.id.btn_Rename);
        // With two items checked, rename asks for exactly one.
        assertAlert(R.string.dialog_rename_confirm_select_one_file);

        // Tapping b.txt again unchecks it, leaving a.txt, which is then renamed to the existing
        // name b.txt and refused; both files keep their contents.
        check(PAD, "b.txt");
        tap(R.id.btn_Rename);
        ok("b.txt");
        assertAlert(R.string.alert_permission_denied);
        assertEquals("alpha", read(new File(phoneRoot, "a.txt")));
        assertEquals("beta", read(new File(phoneRoot, "b.txt")));

        tap(R.id.btn_Edit);
        check(PAD, "a.txt");
        tap(R.id.btn_Rename);
        // The rename dialog opens filled with the checked item's current name.
        assertEquals("a.txt", ((EditText) dialog().findViewById(R.id.mEdit)).getText().toString());
        ok("c.txt");
        assertEquals("alpha", read(new File(phoneRoot, "c.txt")));
        assertEquals(Arrays.asList("b.txt", "c.txt"), names(PAD));
    }

    /** Select all checks every row. */
    @Test
    public void selectAllChecksEveryItem() throws Exception {
        shareFile("D/x.txt", "x");
        shareFile("D/y.txt", "y");
        startDevice();
        launch();
        tap(R.id.btn_wifi);
        open(WIFI, "D");
        tap(R.id.btn_Edit);
        tap(R.id.btn_SelectAll);
        assertTrue(box(WIFI, "x.txt").isChecked());
        assertTrue(box(WIFI, "y.txt").isChecked());
        tap(R.id.btn_Delete);
        ok(null);
        // Select all plus delete empties D, but D itself remains.
        assertEquals(0, new File(share, "D").list().length);
    }
}
