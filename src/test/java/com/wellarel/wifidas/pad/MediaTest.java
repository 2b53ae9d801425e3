/*
 * Tests the media screens of the running app: the player for phone music, drive music, video and
 * photos; the swipe photo viewer with its timed slideshow; and the playlist, which is saved to
 * playlist.xml and read back after a restart. The helpers register durations with Robolectric's
 * ShadowMediaPlayer, write real PNG files, and click list rows by name. They move the main
 * looper's clock with later and send seek and back events straight to their listeners. Playback
 * time under ShadowMediaPlayer follows that clock, so later(n) advances a playing track by n ms.
 */
package com.wellarel.wifidas.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calsaro.skyvault.R;
import com.wellarel.manager.SettingsManager;
import com.wellarel.manager.SlideshowEffectManager;
import com.wellarel.util.MediaContent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

/** Jobs 13 to 15: the player, the swipe photo viewer and its slideshow, the playlist. */
public class MediaTest extends AppHarness {

    /** Makes a file playable for the host's MediaPlayer, lasting the given milliseconds. */
    private static void playable(String source, int millis) {
        // The duration given here is what the player reports; bad.mp3, never registered, is the
        // file the player test expects to fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(millis, 0));
    }

    private static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank, since only its width and height are read back later; PNG is
            // lossless, so the quality argument of 100 is ignored.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void open(int pane, String name) {
        ListView list = (ListView) main.findViewById(pane).findViewById(R.id.ListContent);
        // Rows are found through this package's ListAdapter media list, every row with that name
        // is clicked, and idle then lets the click's work finish.
        ArrayList<MediaContent> items = ((ListAdapter) list.getAdapter()).getMediaList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).Name.equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private MediaPlayer player() {
        // The player is read from the fragment in R.id.content and can be null, as it is for a
        // video before its surface exists.
        return ((MultiMediaPlayer) main.getSupportFragmentManager().findFragmentById(R.id.content)).mediaPlayer;
    }

    private static void playing(MediaPlayer player, String source) {
        // toDataSource builds the same key used when registering, so this checks the exact path or
        // URL the player was given.
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** A finger's tap on the screen, at the middle of where that view shows. */
    private void tapWhereItShows(int id) {
        View view = main.findViewById(id);
        // The location is taken in window coordinates because the events go to the decor view,
        // which hands them to whatever view lies under that point.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View screen = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one down time, so the pair counts as an instant tap at the view's
            // centre.
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down, action, at[0] + view.getWidth() / 2,
                    at[1] + view.getHeight() / 2, 0));
        }
        idle();
    }

    private void later(int millis) {
        // Runs the main looper while its clock moves forward by millis, so timers and progress
        // updates due in that span fire.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private void userSeeks(int id, int millis) {
        SeekBar bar = (SeekBar) main.findViewById(id);
        // The listener is called with fromUser true, as a drag would, without moving the bar
        // through touch.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, millis, true);
        idle();
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void back() {
        // The back key goes straight to the activity's onKeyUp.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void playerPlaysPhoneMusicPausesSeeksAndSteps() throws Exception {
        String a = phoneFile("Music/a.mp3", "x").getPath();
        String b = phoneFile("Music/b.mp3", "x").getPath();
        phoneFile("Music/c.txt", "x");
        playable(a, 180000);
        playable(b, 120000);
        launch();
        open(R.id.pad_filelist, "Music");
        open(R.id.pad_filelist, "a.mp3");
        playing(player(), a);
        assertEquals("a.mp3", text(R.id.media_fileName));
        // 180000 ms is three minutes, shown as 03:00.
        assertEquals("03:00", text(R.id.media_totalTime));
        assertEquals("Pause", text(R.id.media_play));

        tap(R.id.media_play);
        assertFalse(player().isPlaying());
        assertEquals("Play", text(R.id.media_play));
        tap(R.id.media_play);
        assertTrue(player().isPlaying());

        userSeeks(R.id.media_seekBar, 60000);
        later(5500);
        // Seeking to 60000 and then letting 5500 ms pass gives 65.5 s, shown as 01:05 and as
        // progress 65 after dividing by 1000.
        assertEquals("01:05", text(R.id.media_currentTime));
        assertEquals(65, ((SeekBar) main.findViewById(R.id.media_seekBar)).getProgress() / 1000);
        tap(R.id.media_volume);
        // One tap on the volume button leaves the left volume at 0.75, and the next track keeps
        // that level.
        assertEquals(0.75f, shadowOf(player()).getLeftVolume(), 0.001);

        tap(R.id.media_next);
        playing(player(), b);
        assertEquals("02:00", text(R.id.media_totalTime));
        assertEquals(0.75f, shadowOf(player()).getLeftVolume(), 0.001);
        tap(R.id.media_next); // round past c.txt to the first
        playing(player(), a);
        // Previous from the first music file wraps back to the last one, b.mp3, skipping c.txt
        // again.
        tap(R.id.media_previous);
        playing(player(), b);
        // b is the last music file: when it ends, playing stops.
        MediaPlayer last = player();
        // 120000 ms lets b.mp3 play to its two-minute end.
        later(120000);
        // The same player remains and stands stopped, so the end of the last file does not start
        // a.mp3.
        assertSame(last, player());
        assertFalse(last.isPlaying());
    }

    @Test
    public void playerPlaysDriveMusicFromTheDevicesUrl() throws Exception {
        shareFile("Music/my song.mp3", "x");
        // A drive file plays from Env.WiFi_PlayRoot plus its path with the space written as %20;
        // only that exact URL is registered, so any other form would not play.
        String url = Env.WiFi_PlayRoot + "Music/my%20song.mp3";
        playable(url, 60000);
        startDevice();
        launch();
        tap(R.id.btn_wifi);
        open(R.id.wifi_filelist, "Music");
        open(R.id.wifi_filelist, "my song.mp3");
        playing(player(), url);
        assertEquals("01:00", text(R.id.media_totalTime));
    }

    @Test
    public void playerShowsVideoOnSurfaceRotatesPhotoAndGoesFullScreen() throws Exception {
        // With this off, pic.png opens in the player's media_image, while the swipe test, which
        // leaves it alone, gets PhotoFling.
        Env.def_photofling = false;
        String clip = phoneFile("clip.mp4", "x").getPath();
        phoneFile("bad.mp3", "x");
        png(new File(phoneRoot, "pic.png"), 20, 10);
        png(new File(phoneRoot, "pic2.png"), 20, 10);
        png(new File(phoneRoot, "pic3.png"), 20, 10);
        playable(clip, 30000);
        launch();
        open(R.id.pad_filelist, "clip.mp4");
        SurfaceView surface = (SurfaceView) main.findViewById(R.id.media_surface);
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.media_image).getVisibility());
        assertNull(player()); // until the surface exists
        // The shadow's surface holder creates no surface by itself, so the test calls
        // surfaceCreated on each registered callback, and the player is made only then.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        playing(player(), clip);

        tap(R.id.media_fullscreen);
        assertTrue(main.isFullScreen());
        assertEquals(View.GONE, main.findViewById(R.id.media_footer).getVisibility());
        tap(R.id.media_fullscreen);
        assertFalse(main.isFullScreen());
        assertEquals(View.VISIBLE, main.findViewById(R.id.media_footer).getVisibility());

        MediaPlayer video = player();
        back(); // the phone's list comes back and the player goes
        // Leaving with back releases the video's player, which puts the shadow in state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(video).getState());

        open(R.id.pad_filelist, "pic.png");
        ImageView image = (ImageView) main.findViewById(R.id.media_image);
        // The 20 by 10 image shows 20 wide; one left rotation sets ImageRotate to 270, and the
        // turned bitmap is 10 wide.
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        tap(R.id.media_rotate_left);
        assertEquals(270, Env.ImageRotate);
        assertEquals(10, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Play is hidden for a photo, which leaves Next where the next tap lands.
        assertEquals(View.GONE, main.findViewById(R.id.media_play).getVisibility());
        // Without Play between them, a tap at Next's place still reaches Next.
        tapWhereItShows(R.id.media_next);
        assertEquals("pic2.png", text(R.id.media_fileName));

        back();
        open(R.id.pad_filelist, "bad.mp3");
        // bad.mp3 has no registered info, so opening it brings up the can't-be-played alert.
        assertEquals("This file can't be played.", alert());
    }

    private static MotionEvent touch(long down, int action, int x, long at) {
        // Every event is at height 100, and its event time is the down time plus at milliseconds.
        return MotionEvent.obtain(down, down + at, action, x, 100, 0);
    }

    private void swipe(View view, int from, int to) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, from, 0));
        // The first move covers a quarter of the distance, for example 60 + 190 / 4 = 107 when
        // going from 60 to 250. Moves come 100 ms apart, the lift is at 300 ms, and later(500)
        // lets the page animation end.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, from + (to - from) / 4, 100));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, to, 200));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, to, 300));
        later(500);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipeViewerShowsDrivePhotosAndRunsTheSlideshow() throws Exception {
        png(new File(share, "p+1.png"), 20, 10);
        png(new File(share, "p2.png"), 20, 10);
        png(new File(share, "p3.png"), 20, 10);
        startDevice();
        // The screen is drawn frame by frame, and view animations run in those frames.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        launch();
        SettingsManager.setSlideShowDelayTime(4000);
        SettingsManager.setSlideShowEffect(SlideshowEffectManager.MoveLeft);
        tap(R.id.btn_wifi);
        open(R.id.wifi_filelist, "p2.png");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PhotoFling);
        assertEquals("p2.png", text(R.id.media_fileName));

        // The finger goes right, then left, across more than a fifth of the width, and lets go.
        FlingView fling = (FlingView) main.findViewById(R.id.fling_view);
        // A swipe to the right shows the previous photo, p+1.png, which sorts before p2.png
        // because '+' comes before '2'; a swipe to the left returns.
        swipe(fling, 60, 250);
        assertEquals("p+1.png", text(R.id.media_fileName));
        swipe(fling, 250, 60);
        assertEquals("p2.png", text(R.id.media_fileName));

        tap(R.id.media_ss);
        // At 3900 of the 4000 ms delay the photo is unchanged and no effect is set yet; the last
        // 100 ms brings p3.png with the MoveLeft effect.
        later(3900);
        assertEquals("p2.png", text(R.id.media_fileName));
        assertNull(fling.slideshowEffect);
        later(100);
        assertEquals("p3.png", text(R.id.media_fileName));
        assertEquals(SlideshowEffectManager.MoveLeft, fling.slideshowEffect.getId());
        // Another 4000 ms from the last photo wraps to the first.
        later(4000); // and round to the first
        assertEquals("p+1.png", text(R.id.media_fileName));

        // A photo larger than the view, of the view's own shape, is fitted to it.
        Bitmap big = Bitmap.createBitmap(fling.viewWidth * 2, fling.viewHeight * 2, Bitmap.Config.ARGB_8888);
        // A bitmap twice the view's size on both sides is halved and so fills the view exactly,
        // from its top-left corner.
        assertEquals(new Rect(0, 0, fling.viewWidth, fling.viewHeight), fling.reSizeImage(big));
    }

    @After
    public void drawNoMore() {
        // ShadowView's drawing switches are static, so a test that ran with native graphics turns
        // them off again before the next test.
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(false);
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private ListView playlist() {
        return (ListView) main.findViewById(R.id.playlist_content);
    }

    private View row(int position) {
        return playlist().getAdapter().getView(position, null, playlist());
    }

    private void check(String name) {
        ListView list = (ListView) main.findViewById(R.id.pad_filelist).findViewById(R.id.ListContent);
        ArrayList<MediaContent> items = ((ListAdapter) list.getAdapter()).getMediaList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).Name.equals(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.List_Check).performClick();
            }
        }
    }

    private String savedPlaylist() throws Exception {
        // The playlist file is read as UTF-8 text to look for the Name elements of entries.
        return new String(Files.readAllBytes(new File(Env.DataDirectory, "playlist.xml").toPath()), "UTF-8");
    }

    @Test
    public void checkedFilesGoToThePlaylistWhichOutlivesARestart() throws Exception {
        phoneFile("a.mp3", "x");
        phoneFile("b.mp3", "x");
        phoneFile("c.mp3", "x");
        launch();
        // addPlayList starts add mode, in which the rows' check boxes pick files for the playlist.
        main.addPlayList();
        tap(R.id.btn_PlayListAdd);
        // Adding with nothing checked gives an alert and adds nothing.
        assertEquals("Nothing is checked.", alert());
        check("a.mp3");
        check("b.mp3");
        tap(R.id.btn_PlayListAdd);
        assertEquals("Added to the playlist.", ShadowToast.getTextOfLatestToast());
        // A successful add ends add mode and writes the playlist file at once.
        assertFalse(Env.isAddPlayListMode);
        assertTrue(savedPlaylist().contains("<Name>b.mp3</Name>"));

        // The app ends, and its statics go with the process.
        controller.pause().stop().destroy();
        // Env.reset and a new empty PlayList clear the statics, so after relaunch only
        // playlist.xml can bring a.mp3 and b.mp3 back.
        Env.reset();
        Env.PlayList = new ArrayList<MediaContent>();
        launch();
        main.addPlayList();
        check("c.mp3");
        tap(R.id.btn_PlayListAdd);
        // a.mp3 is still in the file after adding c.mp3, so the saved entries were loaded and
        // written again together with the new one.
        assertTrue(savedPlaylist().contains("<Name>a.mp3</Name>"));
        main.showPlayList();
        idle();
        // Two entries from before plus c.mp3 make three rows, with c.mp3 last and its delete
        // button showing.
        assertEquals(3, playlist().getCount());
        assertEquals("c.mp3", ((TextView) row(2).findViewById(R.id.List_Text)).getText().toString());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.List_Del).getVisibility());
    }

    private static MediaContent entry(String name, String path) {
        MediaContent mc = new MediaContent();
        mc.Name = name;
        mc.Path = path;
        return mc;
    }

    private MediaPlayer playlistPlayer() {
        return main.playList.mediaPlayer;
    }

    @Test
    public void playlistPlaysInOrderRepeatsAndDeletes() throws Exception {
        String a = phoneFile("a.mp3", "x").getPath();
        String b = phoneFile("b.mp3", "x").getPath();
        String c = Env.WiFi_PlayRoot + "c.mp3";
        playable(a, 10000);
        playable(b, 10000);
        playable(c, 10000);
        // The drive entry's Path starts with Env.WiFi_RootPath, while the player must use
        // Env.WiFi_PlayRoot plus the name, the only form registered above.
        Env.PlayList.addAll(Arrays.asList(entry("a.mp3", a), entry("b.mp3", b), entry("c.mp3", Env.WiFi_RootPath + "c.mp3")));
        launch();
        main.showPlayList();
        idle();
        tap(R.id.playlist_play);
        playing(playlistPlayer(), a);
        assertEquals("00:10", text(R.id.playlist_totalTime));
        userSeeks(R.id.playlist_seekBar, 4000);
        later(1500);
        // Seeking to 4000 and waiting 1500 ms gives 5.5 s, shown as 00:05; 4500 ms more reaches
        // a's 10 s end, and b starts.
        assertEquals("00:05", text(R.id.playlist_currentTime));
        later(4500); // a ends and b follows
        playing(playlistPlayer(), b);

        // Each tap moves the repeat mode on: Single, then Random, then All.
        tap(R.id.playlist_replay);
        assertEquals("Single", text(R.id.playlist_replay));
        // In Single mode, b's end plays b again.
        later(10000);
        playing(playlistPlayer(), b);
        tap(R.id.playlist_replay);
        assertEquals("Random", text(R.id.playlist_replay));
        tap(R.id.playlist_next);
        // In Random mode, next picks an entry other than the one playing.
        assertNotEquals(DataSource.toDataSource(b), shadowOf(playlistPlayer()).getDataSource());
        tap(R.id.playlist_replay);
        assertEquals("All", text(R.id.playlist_replay));
        playlist().performItemClick(row(2), 2, 2);
        idle();
        // A row click plays that entry at once.
        playing(playlistPlayer(), c); // a drive entry plays from the device's URL
        tap(R.id.playlist_next); // round to the first
        playing(playlistPlayer(), a);
        tap(R.id.playlist_previous);
        playing(playlistPlayer(), c);

        // Deleting a row that is not playing leaves c.mp3 playing, and c.mp3 moves up to row 1.
        row(0).findViewById(R.id.List_Del).performClick();
        idle();
        playing(playlistPlayer(), c);
        row(1).findViewById(R.id.List_Del).performClick(); // the entry that plays
        idle();
        // Deleting the playing entry leaves no playlist player, one row, and a saved file with
        // only b.mp3.
        assertNull(playlistPlayer());
        assertEquals(1, playlist().getCount());
        assertFalse(savedPlaylist().contains("c.mp3"));
        assertTrue(savedPlaylist().contains("b.mp3"));
    }
}
