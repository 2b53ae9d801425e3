/*
 * Starts DeviceStub on Env.WiFi_IP over the folder named by -Dshare, points Env.Pad_RootPath at
 * -Dphone, and builds Main through Robolectric. It then prints the phone list and, after switching
 * panes, the drive list, and draws the window into a PNG file. With NATIVE graphics mode, drawing
 * to the canvas produces real pixels. The finally block stops the server even when a step fails,
 * so its ports are freed.
 */
package com.wellarel.wifidas.pad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calsaro.skyvault.R;
import com.wellarel.manager.WifiDasConnectionManager;
import com.wellarel.util.MediaContent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.DeviceStub;

/**
 * Starts the app, the host's part only: the device stand-in serves -Dshare, Robolectric launches
 * Main from the manifest with the phone's home at -Dphone, and the first screen is printed and
 * drawn to the build folder. Run: mvn -B -q test -Dtest=Start -Dshare=FOLDER [-Dphone=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Both folder properties default to the working directory.
        File share = new File(System.getProperty("share", "."));
        DeviceStub device = DeviceStub.start(Env.WiFi_IP, share);
        // The phone root is set before the activity is built, and the canonical path removes
        // relative parts such as the dot.
        Env.Pad_RootPath = new File(System.getProperty("phone", ".")).getCanonicalPath();
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            // Idling runs work posted during setup before the connection state and the lists are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Device: " + (WifiDasConnectionManager.instance().isConnect() ? "connected" : "not connected"));
            print("Phone " + Env.PadCurrentPath, main.findViewById(R.id.pad_filelist));
            main.findViewById(R.id.btn_wifi).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            print("Drive " + Env.WiFiCurrentPath, main.findViewById(R.id.wifi_filelist));

            View screen = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, with ARGB_8888 giving four bytes
            // per pixel.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File(System.getProperty("build.dir", "target"), "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png);
        } finally {
            device.stop();
        }
    }

    private static void print(String title, View pane) {
        System.out.println(title + ":");
        ListAdapter list = ((ListView) pane.findViewById(R.id.ListContent)).getAdapter();
        // A pane with no adapter prints only its title.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            MediaContent mc = (MediaContent) list.getItem(i);
            // A Dir value of "1" marks a folder, which is printed with a trailing slash.
            System.out.println("  " + mc.Name + ("1".equals(mc.Dir) ? "/" : ""));
        }
    }
}
