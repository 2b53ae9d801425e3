/*
 * Drives Main's quick-menu popup under Robolectric and checks what each item opens. menuItem
 * clicks the Menu button, finds the popup row whose tv_title text equals the given string
 * resource, clicks that row and idles the main looper so the resulting fragment work runs before
 * any assertion. back sends a Back key-up through Main.onKeyUp and idles in the same way, and
 * SettingsTest reuses both static helpers. The first test opens each screen in turn and returns
 * with back between them. The second test installs a Process shadow so that Exit can be followed
 * up to its killProcess call.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsaro.skyvault.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** Job 20: the quick menu (Menu button or menu key) and its six items. */
public class QuickMenuTest extends AppHarness {

    /**
     * Robolectric's application shadow hands back the most recently shown PopupWindow, so this
     * must be read right after the menu has been opened.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the Menu button, then the item of that title in the popup. */
    static void menuItem(Main main, int title) {
        main.findViewById(R.id.btn_Menu).performClick();
        // The popup lists its items as children of the tracks group, and each child holds its
        // label in tv_title.
        ViewGroup tracks = (ViewGroup) popup().getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            View item = tracks.getChildAt(i);
            // The label is compared with main.getString(title), so the match follows the resource
            // text and does not depend on a hard-coded label.
            if (((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals(main.getString(title))) {
                item.performClick();
                // Clicking only posts the item's work; idling runs the fragment commits and the
                // popup dismissal before the caller checks anything.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // This line is reached only when no row's label matched, and fail then throws an
        // AssertionError that names the missing title.
        fail("no menu item " + main.getString(title));
    }

    private boolean shown(int container) {
        // findFragmentById returns null when the container holds no fragment, and that case throws
        // a NullPointerException here instead of yielding false.
        return main.getSupportFragmentManager().findFragmentById(container).isVisible();
    }

    static void back(Main main) {
        // Main reacts to the key in onKeyUp, so only an ACTION_UP event is built.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void eachItemDoesItsJob() throws Exception {
        startDevice();
        launch();

        // The menu key shows the menu and hides it again.
        KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        // The same key-up event is sent twice: the first press opens the popup and the second one
        // closes it.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey);
        assertTrue(popup().isShowing());
        assertEquals(6, ((ViewGroup) popup().getContentView().findViewById(R.id.tracks)).getChildCount());
        main.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey);
        assertFalse(popup().isShowing());

        menuItem(main, R.string.quick_action_item_about);
        assertFalse(popup().isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AboutFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.content).getVisibility());
        assertEquals("Sky Vault\nversion: 1.0\nCode: 1",
                ((TextView) main.findViewById(R.id.about_title)).getText().toString());
        back(main);

        // Settings: the list, without reset and power off while their Env flags are off.
        menuItem(main, R.string.quick_action_item_setting);
        assertTrue(shown(R.id.settinglist));
        assertFalse(shown(R.id.pad_filelist));
        assertEquals(View.GONE, main.findViewById(R.id.default_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.poweroff_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_aps_layout).getVisibility());
        back(main);

        menuItem(main, R.string.quick_action_item_trans);
        assertTrue(shown(R.id.queuelist));
        back(main);

        menuItem(main, R.string.quick_action_item_playlist);
        assertTrue(shown(R.id.music_playlist));
        back(main);

        menuItem(main, R.string.quick_action_item_addplaylist);
        // There is no back after this step because this item sets a mode flag as well as showing
        // the addplaylist_menu fragment, and the test ends here.
        assertTrue(Env.isAddPlayListMode);
        assertTrue(shown(R.id.addplaylist_menu));
    }

    /**
     * Ends killProcess with an exception, so Exit stops before its System.exit and the test JVM
     * lives on.
     */
    @Implements(android.os.Process.class)
    public static class ShadowEndedProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // The exception escapes through the item's click handler and menuItem, which is why
            // the test wraps menuItem in a try block.
            throw new IllegalStateException("process killed");
        }
    }

    @Test
    @Config(shadows = ShadowEndedProcess.class)
    public void exitEmptiesTheCache() throws Exception {
        startDevice();
        launch();
        // A file is placed in the cache directory so that its removal shows Exit emptied the cache
        // before it reached killProcess.
        File cached = new File(Env.CacheDirectory, "song.mp3");
        assertTrue(cached.createNewFile());

        try {
            menuItem(main, R.string.quick_action_item_exit);
            // This is reached only if Exit returns without calling the shadowed killProcess.
            fail("the process was not killed");
        } catch (IllegalStateException e) {
            assertEquals("process killed", e.getMessage());
        }
        // Both the file removal and finish() must already have happened by the time killProcess
        // throws, so they can be checked here.
        assertFalse(cached.exists());
        assertTrue(main.isFinishing());
    }
}
