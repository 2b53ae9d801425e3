/*
 * Runs the main screen of a file manager that moves media between this device's storage and a
 * Wi-Fi side. It shows and hides fragments instead of starting new activities. onCreate builds
 * every pane and menu once. After that, button_Go, onKeyUp and the connection listener decide
 * which ones are visible, and they keep the current side, the saved side, the folder paths and the
 * edit, select and add-to-playlist flags in static Env fields. Picking files for Upload or
 * Download fills Env.QueueList, and startTransmission hands that queue to one transmissionFile
 * worker thread, which moves each item to the finished or failed list and posts a Toast through
 * uiHandler. A Timer started in onResume and cancelled in onPause polls the connection every three
 * seconds, and the listener registered in the same pair of callbacks updates the status icon,
 * falls back to the device list on disconnect and starts the firmware check.
 */
package com.wellarel.wifidas.pad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellarel.dialog.ConfirmDialog;
import com.wellarel.dialog.ConnectionAlertDialog;
import com.wellarel.dialog.FirmwareVersionAlertDialog;
import com.wellarel.dialog.InputDialog;
import com.wellarel.dialog.NewFolderDialog;
import com.wellarel.dialog.RenameDialog;
import com.wellarel.factory.FileManagerFactory;
import com.wellarel.manager.WifiDasConnectionManager;
import com.wellarel.quickaction.MenuQuickAction;
import com.wellarel.util.CompatibilityUtil;
import com.wellarel.util.FileUtil;
import com.wellarel.util.FragmentUtil;
import com.wellarel.util.MediaContent;
import com.wellarel.util.MediaUtil;
import com.wellarel.util.MsgUtil;
import com.wellarel.util.NetUtil;
import com.wellarel.util.QueueListItem;
import com.calsaro.skyvault.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The activity keeps one instance of each pane fragment for its whole life and shows or hides it,
 * except AboutFragment, which onAboutClick builds anew on each tap.
 */
public class Main extends FragmentActivity {

    /**
     * Popup menu opened by btn_Menu and toggled by the Menu key; its listener routes About,
     * Settings, Exit, Transfer and the two playlist entries back into this activity.
     */
    private MenuQuickAction menuQuickAction;
    /**
     * setToFullScreen is the only writer of this flag; switchFullscreenStatus and the Back key
     * read it through isFullScreen.
     */
    private boolean isFullscreen;
    private ConnectionAlertDialog connectionAlertDialog;
    /**
     * Kept so onPause can dismiss it and so the firmware check can skip opening a second alert
     * while one is already showing.
     */
    private FirmwareVersionAlertDialog firmwareCheckAlert;
    Thread DownloadThread;
    Thread UploadThread;

    TabMenu tabMenu;
    MainMenu mainMenu;
    PadList padList;
    WiFiList wifiList;
    QueueList queueList;
    PlayList playList;
    private AboutFragment about;
    private SettingsListFragment settingsList;
    QueueMenu queueMenu;
    EditMenu editMenu;
    TargetMenu targetMenu;
    /**
     * Public and static, so it can be reached without this activity's instance; each onCreate
     * replaces it with a new menu.
     */
    public static AddPlayListMenu addplaylistMenu;
    /**
     * Banner shown above the target list while the user picks a destination folder for an Upload
     * or a Download.
     */
    PromptedMessage promptedMessage;
    /**
     * Default fragment for the content pane; most code that leaves a content screen puts it back
     * with replaceFragment.
     */
    public Preview preview;

    /**
     * Set to this activity in onCreate and shared as Env.context; alerts, dialogs and the posted
     * Runnables use it.
     */
    Context context;
    static View v;

    /**
     * Selections from the device side and the Wi-Fi side, taken when Upload or Download starts;
     * btn_Select reads them after the lists have been reloaded to pick the target folder. Being
     * static, they outlive a recreated activity.
     */
    static ArrayList<MediaContent> PadCheckedList = new ArrayList<>();
    static ArrayList<MediaContent> WiFiCheckedList = new ArrayList<>();

    /**
     * Created while the activity is built on the main thread, so Runnables posted from the worker,
     * the firmware thread and the connection callbacks run on the UI thread.
     */
    public Handler uiHandler = new Handler();

    /**
     * Records the screen facts and the language in Env, builds every fragment with its container
     * view, sets up the popup menu and the status icon, resets the three transfer queues and
     * starts a first connection check. Only the tab menu, the device list and the main menu are
     * shown; the rest are added hidden so that later code only has to show or hide them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WifiDasApp.v("Main Activity Create.");
        super.onCreate(savedInstanceState);
        context = this;
        Env.context = context;

        // Build.VERSION.SDK is the API level as a string. From Honeycomb (11) on, the thread
        // policy logs disk and network access on this thread, and the VM policy logs leaked SQLite
        // or closeable objects and then ends the process because of penaltyDeath.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

        // The diagonal in inches comes from the pixel counts divided by the physical dpi. Worked
        // example: 1280 x 800 pixels at 160 dpi on both axes gives 8 in and 5 in, and sqrt(64 +
        // 25) is about 9.43 in.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double wPix = dm.widthPixels;
        double hPix = dm.heightPixels;
        double xDpi = dm.xdpi;
        double yDpi = dm.ydpi;
        double screenSize = Math.sqrt(Math.pow(wPix / xDpi, 2) + Math.pow(hPix / yDpi, 2));

        Env.ScreenSize = screenSize;
        Env.deviceScreenWidth = dm.widthPixels;
        Env.deviceScreenHeight = dm.heightPixels;

        WifiDasApp.v("Screen Size: " + wPix + " x " + hPix);
        WifiDasApp.v("Screen Size: " + screenSize + " in");

        // Tablets get the main layout and other devices get main_phone; all the findViewById calls
        // below look up the same ids whichever layout was chosen, so both layouts need them.
        if (CompatibilityUtil.isTablet()) {
            setContentView(R.layout.main);
        } else {
            setContentView(R.layout.main_phone);
        }

        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        WifiDasApp.d("conf.locale: " + conf.locale);

        // Maps the system locale to the short code kept in Env.Locale_Language. Locale.equals
        // needs the language and the country to match, so zh_HK or fr_CA, for example, falls
        // through to "en". Locale has no constant for Spain, which is why es_ES is compared as a
        // string.
        if (conf.locale.equals(Locale.TRADITIONAL_CHINESE)) {
            Env.Locale_Language = "tw";
        } else if (conf.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            Env.Locale_Language = "cn";
        } else if (conf.locale.equals(Locale.FRANCE)) {
            Env.Locale_Language = "fr";
        } else if (conf.locale.equals(Locale.GERMANY)) {
            Env.Locale_Language = "de";
        } else if (conf.locale.toString().equals("es_ES")) {
            Env.Locale_Language = "es";
        } else if (conf.locale.equals(Locale.KOREA)) {
            Env.Locale_Language = "kr";
        } else if (conf.locale.equals(Locale.JAPAN)) {
            Env.Locale_Language = "jp";
        } else {
            Env.Locale_Language = "en";
        }

        WifiDasApp.d("Env.Locale_Language: " + Env.Locale_Language);

        // Each callback runs when the user taps an entry in the popup. It either swaps fragments
        // directly or goes through button_Go and the playlist methods, so the same state changes
        // happen as for the on-screen buttons.
        menuQuickAction = new MenuQuickAction(this);
        menuQuickAction.setListener(new MenuQuickAction.MenuQuickActionListener() {

            @Override
            public void onAboutClick() {
                // A new AboutFragment is built on every tap and replaces whatever the content pane
                // holds; the field keeps only the latest one.
                about = new AboutFragment(findViewById(R.id.content));
                FragmentUtil.replaceFragment(about, getSupportFragmentManager());

                // On phones the content pane shares the screen with the lists, so the list and tab
                // areas are hidden and the content pane is shown; the Back key's branch for a
                // hidden left pane restores them.
                if (CompatibilityUtil.isPhone()) {
                    findViewById(R.id.left).setVisibility(View.GONE);
                    findViewById(R.id.top).setVisibility(View.GONE);
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSettingsClick() {

                // Shows the settings list and resets the content area to the preview, hiding the
                // tab menu, both file panes, the queue pane and the queue and main menus.
                FragmentUtil.showFragment(settingsList, getSupportFragmentManager());
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
                FragmentUtil.hideFragment(tabMenu, getSupportFragmentManager());

                FragmentUtil.hideFragment(padList, getSupportFragmentManager());
                FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
                FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
                FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
                FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
            }

            @Override
            public void onExitClick() {
                // Cached files are deleted, then the process is killed, so no static Env state
                // carries over to the next launch.
                FileUtil.deleteCacheFiles();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onTransClick() {
                // Passing the transfer button's view through button_Go means the queue view gets
                // the same MediaSource bookkeeping as a real button press.
                button_Go(findViewById(R.id.btn_tran));
            }

            @Override
            public void onPlaylistClick() {
                showPlayList();
            }

            @Override
            public void onAddPlaylistClick() {
                addPlayList();
            }
        });

        // Each fragment is added and then shown or hidden in one place. The device list starts
        // visible, and Env.MediaSource is set to the device side to match it.
        tabMenu = new TabMenu(findViewById(R.id.tab_menu));
        FragmentUtil.addFragment(tabMenu, getSupportFragmentManager());
        FragmentUtil.showFragment(tabMenu, getSupportFragmentManager());

        padList = new PadList(findViewById(R.id.pad_filelist));
        Env.MediaSource = Env.MediaSource_Pad;
        FragmentUtil.addFragment(padList, getSupportFragmentManager());
        FragmentUtil.showFragment(padList, getSupportFragmentManager());


        wifiList = new WiFiList(findViewById(R.id.wifi_filelist));
        FragmentUtil.addFragment(wifiList, getSupportFragmentManager());
        FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());

        queueList = new QueueList(findViewById(R.id.queuelist));
        FragmentUtil.addFragment(queueList, getSupportFragmentManager());
        FragmentUtil.hideFragment(queueList, getSupportFragmentManager());

        playList = new PlayList(findViewById(R.id.music_playlist));
        FragmentUtil.addFragment(playList, getSupportFragmentManager());
        FragmentUtil.hideFragment(playList, getSupportFragmentManager());

        settingsList = new SettingsListFragment(findViewById(R.id.settinglist));
        FragmentUtil.addFragment(settingsList, getSupportFragmentManager());
        FragmentUtil.hideFragment(settingsList, getSupportFragmentManager());

        queueMenu = new QueueMenu(findViewById(R.id.queue_menu));
        FragmentUtil.addFragment(queueMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());

        mainMenu = new MainMenu(findViewById(R.id.main_menu));
        FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
        FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());


        editMenu = new EditMenu(findViewById(R.id.edit_menu));
        FragmentUtil.addFragment(editMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());


        targetMenu = new TargetMenu(findViewById(R.id.target_menu));
        FragmentUtil.addFragment(targetMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());


        addplaylistMenu = new AddPlayListMenu(findViewById(R.id.addplaylist_menu));
        FragmentUtil.addFragment(addplaylistMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(addplaylistMenu, getSupportFragmentManager());

        promptedMessage = new PromptedMessage(findViewById(R.id.prompted_message));
        FragmentUtil.addFragment(promptedMessage, getSupportFragmentManager());
        FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());

        // The preview is added with no hide call on tablets, so there it fills the content pane
        // from the start; phones hide it until a content screen is opened.
        preview = new Preview(findViewById(R.id.content));
        FragmentUtil.addFragment(preview, getSupportFragmentManager());

        if (CompatibilityUtil.isPhone()) {
            FragmentUtil.hideFragment(preview, getSupportFragmentManager());
        }

        // The three queues are recreated on every create, so earlier queue state is dropped. The
        // worker and the screen both change them, so each is a synchronized list.
        Env.QueueList = Collections.synchronizedList(new ArrayList<QueueListItem>());
        Env.QueueList_Finish = Collections.synchronizedList(new ArrayList<QueueListItem>());
        Env.QueueList_Fail = Collections.synchronizedList(new ArrayList<QueueListItem>());

        // Tapping the connection icon opens the system Wi-Fi settings in a new task so the user
        // can join a network by hand; devices matched by the CompatibilityUtil check in the first
        // branch get the general wireless settings screen instead.
        connectionStatusView = (ImageView) findViewById(R.id.connection_status);
        connectionStatusView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
                Intent intent = null;
				if (CompatibilityUtil.isKindleFire()) {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

        // One check runs right away, and if it does not report a connection an automatic Wi-Fi
        // connect is tried. Regular polling starts later, in onResume.
        WifiDasConnectionManager.instance().doCheck();
        if (!WifiDasConnectionManager.instance().isConnect()) {
            WifiDasConnectionManager.instance().autoConnectWiFi();
        }
    }

    /**
     * The connection manager is reached through a static instance(), so the listener is taken off
     * here to stop callbacks into a destroyed activity.
     */
    @Override
    public void onDestroy() {
        WifiDasApp.d("main onDestroy");

        WifiDasConnectionManager.instance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        WifiDasApp.v("Main Activity Restart.");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        WifiDasApp.v("Main Activity Start.");
        super.onStart();
    }


    /**
     * Pairs with onPause: the listener and the polling Timer are set up here and removed there, so
     * callbacks and checks happen only while the activity is between resume and pause.
     */
    @Override
    public void onResume() {
        WifiDasApp.v("Main Activity Resume.");
        super.onResume();

        WifiDasConnectionManager.instance().addConnectionListener(connectionListener);

        Env.isSetDatetime = false;

        // Orientation is locked by device class, with tablets in landscape and phones in portrait;
        // full-screen mode and the player layouts later loosen this lock.
        if (CompatibilityUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        WifiDasApp.d("Main : onResume --> Start doCheck()");

        // A new Timer is made on every resume, because onPause cancels the old one and a cancelled
        // java.util.Timer cannot schedule again. The first check runs now and then every 3000 ms
        // on the Timer's own thread, not the UI thread.
        checkConnectionTimer = new Timer();
        checkConnectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WifiDasConnectionManager.instance().doCheck();
            }
        }, new Date(System.currentTimeMillis()), 3000);
    }

    /**
     * Body of the single transfer thread that startTransmission creates. As an inner class it uses
     * this activity's uiHandler and base context for its Toasts.
     */
    public class transmissionFile implements Runnable {
        @Override
        public void run() {

            // Worker loop. It always takes the head of Env.QueueList, so items run in the order
            // they were queued. Every item leaves the queue whether it succeeds or fails:
            // STATUS_FINISH moves it to QueueList_Finish and STATUS_FAIL to QueueList_Fail. Items
            // added while the loop runs are picked up, because the size is checked again on each
            // pass.
            while (true) {
                final QueueListItem qItem;
                // Taking the next item, or ending the worker, is one step with startTransmission's
                // check, so an item queued meanwhile is sent by this worker or by a new one.
                synchronized (Env.QueueList) {
                    if (Env.QueueList.isEmpty()) {
                        // Clearing the reference lets startTransmission create a new worker.
                        Env.transmissionThread = null;
                        break;
                    }
                    qItem = Env.QueueList.get(0);
                }
                // Each item starts with the flag clear, so a cancel taken while nothing was being
                // sent stops no later transfer.
                NetUtil.stopTransmission = false;
                currentTransmissionFileName = qItem.Name;
                currentTransmissionType = qItem.Type;
                // A download also needs the saved file's length to equal qItem.Size, which
                // btn_Select parsed from the listing. A transfer that returns true but leaves a
                // file of another size counts as failed. Worked example: Size 1048576 and a file
                // of 1048000 bytes sends the item to QueueList_Fail.
                if (qItem.Type == QueueListItem.TYPE_DOWNLOAD) {
                    boolean status = NetUtil.downloadFile(qItem);
                    File fi = new File(qItem.TargetPath);
                    if (status && qItem.Size == fi.length()) {
                        Env.QueueList.remove(qItem);
                        qItem.Status = QueueListItem.STATUS_FINISH;
                        Env.QueueList_Finish.add(qItem);
                    } else {
                        Env.QueueList.remove(qItem);
                        qItem.Status = QueueListItem.STATUS_FAIL;
                        Env.QueueList_Fail.add(qItem);
                    }
                } else {
                    // Uploads have no size check; the boolean from NetUtil.uploadFile alone
                    // decides which list the item goes to.
                    boolean status = NetUtil.uploadFile(qItem);
                    if (status) {
                        Env.QueueList.remove(qItem);
                        qItem.Status = QueueListItem.STATUS_FINISH;
                        Env.QueueList_Finish.add(qItem);
                    } else {
                        Env.QueueList.remove(qItem);
                        qItem.Status = QueueListItem.STATUS_FAIL;
                        Env.QueueList_Fail.add(qItem);
                    }
                }
                // Both status strings start with a space because the Toast appends them after "
                // Download" or " Upload", giving for example "a.mp3 Download Finish!".
                if (qItem.Status == QueueListItem.STATUS_FINISH) {
                    currentTransmissionStatus = " Finish!";
                } else {
                    currentTransmissionStatus = " Fail!";
                }
                // The Toast is posted to uiHandler because this code runs on the worker thread.
                // The message text is built from this item and its result, since the static
                // current* fields move on to the next item before the Runnable runs.
                final String result = currentTransmissionStatus;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        String msg = qItem.Name;
                        if (qItem.Type == QueueListItem.TYPE_DOWNLOAD) {
                            msg += " Download";
                        } else {
                            msg += " Upload";
                        }
                        msg += result;
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Written by the worker thread, the name and type before each transfer and the status after
     * it; they describe the most recent item.
     */
    static String currentTransmissionFileName;
    static String currentTransmissionStatus;
    static int currentTransmissionType;

    /**
     * Writes the whole Env.PlayList as one XML document. A DirList root holds one File element per
     * entry, and each File holds one child element per name in MediaContent.Nodes, with its text
     * from mc.get(name). An empty play list still produces a file with an empty DirList. Any
     * failure, from building the document to writing the file, is only logged, so callers get no
     * sign of whether the save worked.
     */
    public static void savePlayList() {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document;
        TransformerFactory transformerFactory;
        Transformer transformer;
        DOMSource domSource;
        StreamResult result;

        try {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();

            // root
            Element eleRoot = document.createElement("DirList");
            document.appendChild(eleRoot);	//<DirList>

            for (int i = 0; i < Env.PlayList.size(); i++) {
                MediaContent mc = Env.PlayList.get(i);

                Element emFile = document.createElement("File");
                for (int j = 0; j < MediaContent.Nodes.length; j++) {
                    String name = MediaContent.Nodes[j];
                    Node child = document.createElement(name);
                    child.setTextContent(mc.get(name));
                    emFile.appendChild(child);
                }
                eleRoot.appendChild(emFile);
            }

            // Output is indented UTF-8 XML version 1.0, set through the standard
            // javax.xml.transform OutputKeys.
            Properties properties = new Properties();
            properties.setProperty(OutputKeys.INDENT, "yes");
            properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");
            properties.setProperty(OutputKeys.VERSION, "1.0");
            properties.setProperty(OutputKeys.ENCODING, "utf-8");
            properties.setProperty(OutputKeys.METHOD, "xml");

            transformerFactory = TransformerFactory.newInstance();
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperties(properties);

            domSource = new DOMSource(document);
            // The path is the data directory's absolute path with Env.PLAYLIST_NAME appended
            // directly; no separator is added between them.
            File f = new File(Env.DataDirectory.getAbsolutePath() + Env.PLAYLIST_NAME);

            result = new StreamResult(f);
            transformer.transform(domSource, result);

        } catch (Exception e) {
            WifiDasApp.e(e.toString());
        }
    }

    /**
     * Switches the screen to the play list. Its data is reloaded first, then the list is shown and
     * the content pane is reset to the preview, and the tab bar, both file lists, the prompt and
     * the main, edit, target and add-to-playlist menus are hidden. The Back key's play-list branch
     * undoes this.
     */
    public void showPlayList() {
        WifiDasApp.d("Show Play List");

        playList.initPlayList();

        // Show PlayList Fragment for Display
        FragmentUtil.showFragment(playList, getSupportFragmentManager());
        FragmentUtil.replaceFragment(preview, getSupportFragmentManager());

        // Hide Other Fragment
        FragmentUtil.hideFragment(tabMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(padList, getSupportFragmentManager());
        FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
        FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());
        FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(addplaylistMenu, getSupportFragmentManager());
    }

    /**
     * Enters add-to-playlist mode on the current side. The Env checked lists are cleared, the main
     * menu is swapped for the add menu, and the current folder is reloaded so it is drawn in that
     * mode. btn_PlayListAdd, btn_PlayListBack and the Back key leave the mode through
     * showMainMenu.
     */
    public void addPlayList() {
        WifiDasApp.d("Add Play List");
        Env.PadCheckedList = null;
        Env.WiFiCheckedList = null;

        //切換選單
        FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
        FragmentUtil.showFragment(addplaylistMenu, getSupportFragmentManager());
        Env.isAddPlayListMode = true;

        if (Env.MediaSource == Env.MediaSource_Pad) {
            padList.getFileDir(Env.PadCurrentPath);
        } else {
            wifiList.getXML(Env.WiFiCurrentPath);
        }
    }

    /**
     * Starts a worker only when none is running. It holds the Env.QueueList lock, which the worker
     * also takes before it clears Env.transmissionThread and stops. While a worker is busy this
     * call does nothing, and new items are picked up by the running loop. The priority is lowered
     * just after start, so the thread may run briefly at the default priority.
     */
    public void startTransmission() {
        synchronized (Env.QueueList) {
            if (Env.transmissionThread == null) {
                Env.transmissionThread = new Thread(new transmissionFile());
                Env.transmissionThread.start();
                Env.transmissionThread.setPriority(Thread.MIN_PRIORITY);
            }
        }
    }

    /**
     * Single click handler for the buttons in the layouts, chosen by view id; each case keeps
     * Env's source, mode and path fields in step with the fragments it shows. Code also calls it
     * with a looked-up view to replay a button, even from inside itself, as btn_device and
     * btn_wifi do when they end by running btn_Back. An exception in a case is logged and ends
     * that case at the failing line.
     */
    public void button_Go(View v) {
        try {
            switch (v.getId()) {
                // Taps on the device tab also count toward toggling Env.debug. A tap that comes
                // more than Env.debug_backdoor_timer ms after the previous one resets the count to
                // 0, and each quicker tap adds one. Worked example: if Env.debug_backdoor_count
                // were 5, the first tap leaves 0 and the fifth quick tap reaches 4 = 5 - 1, which
                // flips the flag and restarts the count.
                case R.id.btn_device:
                    Env.debug_backdoor_click++;
                    long nowTime = new Date().getTime();
                    if (nowTime - Env.debug_backdoor_lasttime > Env.debug_backdoor_timer) {
                        Env.debug_backdoor_click = 0;
                    }
                    if (Env.debug_backdoor_click >= Env.debug_backdoor_count - 1) {
                        if (!Env.debug) {
                            Env.debug = true;
                        } else {
                            Env.debug = false;
                        }
                        Env.debug_backdoor_click = 0;
                        MsgUtil.alertToast(context, "Debug Mode = " + Env.debug);
                    }
                    Env.debug_backdoor_lasttime = nowTime;

                    // While a target folder is being picked the tab does nothing more, and
                    // pressing the side that is already current does nothing either.
                    if (Env.isSelectMode)
                        break;

                    if (Env.MediaSource == Env.MediaSource_Pad) {
                        break;
                    }

                    // The side being left is saved in SaveMediaSource; the Back key uses it to
                    // return from the queue view.
                    Env.SaveMediaSource = Env.MediaSource;
                    Env.MediaSource = Env.MediaSource_Pad;
                    tabMenu.buttonDeviceClicked();
                    FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
                    FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
                    QueueList.updateProgressTimer.purge();

                    // A fragment that is not attached yet is added, otherwise it is just shown;
                    // the list is then reloaded from Env.PadCurrentPath.
                    if (padList.isAdded()) {
                        FragmentUtil.showFragment(padList, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(padList, getSupportFragmentManager());
                    }

                    WifiDasApp.d("Env.PadCurrentPath:" + Env.PadCurrentPath);
                    padList.getFileDir(Env.PadCurrentPath);

                    FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
                    FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());

                    if (mainMenu.isAdded()) {
                        FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
                    }

                    // Running btn_Back here resets the menus through showMainMenu, which clears
                    // edit and add-to-playlist mode and reloads the list once more.
                    button_Go(findViewById(R.id.btn_Back));  //改變Main Menu的Button狀態

                    editMenu.setMediaSource(Env.MediaSource);
                    break;
                // Without a connection this tab only starts an automatic connect and leaves the
                // view as it is; a later tap switches once the connection is up.
                case R.id.btn_wifi:
                    if (Env.isSelectMode)
                        break;

                    if (!WifiDasConnectionManager.instance().isConnect()) {
                        WifiDasConnectionManager.instance().autoConnectWiFi();
                        break;
                    }

                    if (Env.MediaSource == Env.MediaSource_Wifi) {
                        break;
                    }

                    Env.SaveMediaSource = Env.MediaSource;
                    Env.MediaSource = Env.MediaSource_Wifi;
                    tabMenu.buttonWifiClicked();
                    FragmentUtil.hideFragment(padList, getSupportFragmentManager());
                    FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
                    QueueList.updateProgressTimer.purge();

                    if (wifiList.isAdded()) {
                        FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(wifiList, getSupportFragmentManager());
                    }

                    wifiList.getXML(Env.getCurrentPath());
                    FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
                    FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
                    if (mainMenu.isAdded()) {
                        FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
                    }

                    button_Go(findViewById(R.id.btn_Back));  //改變Main Menu的Button狀態

                    editMenu.setMediaSource(Env.MediaSource);
                    break;
                case R.id.btn_tran:
                    WifiDasApp.d("Show Queue List");
                    // MediaSource_Queue marks the queue view. The previous source is kept in
                    // SaveMediaSource so that the back key can return to it. Pressing this again
                    // while already on the queue only hides the menus.
                    if (Env.MediaSource != Env.MediaSource_Queue) {
                        Env.SaveMediaSource = Env.MediaSource;
                        Env.MediaSource = Env.MediaSource_Queue;
                        showQueueList(3);
                    }
                    FragmentUtil.hideFragment(tabMenu, getSupportFragmentManager());
                    FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());
                    FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
                    FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
                    FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());
                    break;

                case R.id.media_fullscreen:
                    WifiDasApp.d("Switch Full Screen.");
                    switchFullscreenStatus();
                    break;

                case R.id.btn_Menu:
                    menuQuickAction.show(v);
                    break;

                // Edit mode is refused at the Wi-Fi top level, where the path is "" or "/", when
                // the manager reports several partitions; btn_Select shows the same message for
                // uploads aimed at that level.
                case R.id.btn_Edit:
                    if (Env.MediaSource == Env.MediaSource_Wifi && WifiDasConnectionManager.instance().isMultiPartition()
                            && ("".equals(Env.WiFiCurrentPath) || "/".equals(Env.WiFiCurrentPath))) {
                        MsgUtil.alert(context, getString(R.string.upload_root_message));
                    } else {
                        //切換選單
                        FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
                        if (editMenu.isAdded()) {
                            FragmentUtil.showFragment(editMenu, getSupportFragmentManager());
                        } else {
                            FragmentUtil.addFragment(editMenu, getSupportFragmentManager());
                        }
                        editMenu.setMediaSource(Env.MediaSource);
                        Env.isEditMode = true;
                        // Edit mode sets both select modes to SelectMode_NULL. btn_SelectAll sets
                        // the current side's mode to SelectMode_ALL and reloads, so the list is
                        // redrawn with that mode.
                        Env.PadSelectMode = Env.SelectMode_NULL;
                        Env.WiFiSelectMode = Env.SelectMode_NULL;

                        if (Env.MediaSource == Env.MediaSource_Pad) {
                            padList.getFileDir(Env.PadCurrentPath);
                        } else {
                            wifiList.getXML(Env.WiFiCurrentPath);
                        }
                    }
                    break;
                // Confirms the target folder picked during Upload or Download. MediaSource still
                // names the source side here, because Upload and Download change only which list
                // is shown. So MediaSource_Pad means upload from this device to Env.UploadTarget, and anything
                // else means download into Env.DownloadTarget.
                case R.id.btn_Select:
                    if (Env.MediaSource == Env.MediaSource_Pad) {
                        boolean isMultiPartition = WifiDasConnectionManager.instance().isMultiPartition();
                        if (isMultiPartition
                                && ("".equals(Env.UploadTarget) || "/".equals(Env.UploadTarget))) {
                            MsgUtil.alert(context, getString(R.string.upload_root_message));
                            break;
                        } else {
                            // Each checked local file becomes one waiting upload item. Worked
                            // example: UploadTarget "Music" and the name "a.mp3" give TargetPath
                            // "Music/a.mp3", while an empty target gives just "a.mp3".
                            for (int i = 0; i < PadCheckedList.size(); i++) {
                                MediaContent mc = PadCheckedList.get(i);
                                String uploadfile = mc.Path;
                                String savepath = Env.UploadTarget;

                                if ("".equals(savepath)) {
                                    savepath = mc.Name;
                                } else {
                                    savepath += "/" + mc.Name;
                                }

                                QueueListItem qItem = new QueueListItem();
                                qItem.Type = QueueListItem.TYPE_UPLOAD;
                                qItem.SourcePath = uploadfile;
                                qItem.TargetPath = savepath;
                                qItem.Name = mc.Name;
                                // The size comes from the listing's text. A value
                                // Double.parseDouble cannot read throws, and the outer catch logs
                                // it. The queue view and startTransmission are then skipped, but
                                // items already added stay queued.
                                qItem.Size = Double.parseDouble((mc.Size));
                                qItem.Progress = 0;
                                qItem.Status = QueueListItem.STATUS_WAITING;
                                Env.QueueList.add(qItem);
                            }
                        }
                    } else {
                        // Downloads are built the same way, with the device folder picked in
                        // DownloadTarget. An entry whose name would land outside that folder after
                        // canonicalising, such as one containing "../", is logged and left out,
                        // and the rest are still queued.
                        for (int i = 0; i < WiFiCheckedList.size(); i++) {
                            MediaContent mc = WiFiCheckedList.get(i);
                            // The download URL keeps only the part of mc.Path after the first
                            // occurrence of the fixed server-side prefix, encoded as the player's
                            // URLs are, so that names with "+", "%" or "#" are asked for as they are.
                            String url = NetUtil.convertWiFiPlayPath(mc.Path);
                            String savepath = Env.DownloadTarget + "/" + mc.Name;
                            if (!isInsideFolder(Env.DownloadTarget, savepath)) {
                                WifiDasApp.e("button_Go: download path outside target folder: " + mc.Name);
                                continue;
                            }

                            QueueListItem qItem = new QueueListItem();
                            qItem.Type = QueueListItem.TYPE_DOWNLOAD;
                            qItem.SourcePath = url;
                            qItem.TargetPath = savepath;
                            qItem.Name = mc.Name;
                            qItem.Size = Double.parseDouble(mc.Size);
                            qItem.Progress = 0;
                            qItem.Status = QueueListItem.STATUS_WAITING;
                            Env.QueueList.add(qItem);
                        }
                    }
                    // Both modes are cleared before the queue view is shown. The nested btn_tran
                    // call then records the source in SaveMediaSource and switches MediaSource to
                    // MediaSource_Queue.
                    Env.isEditMode = false;
                    Env.isSelectMode = false;
                    button_Go(findViewById(R.id.btn_tran));
                    // Every item is queued before the worker starts, so the worker finds them on
                    // its first pass.
                    startTransmission();
                    WifiDasApp.d("startTransmission");
                    break;

                // Cancel during target picking returns to edit mode on the source side. The prompt
                // and the target menu go away, the tab bar comes back, and the source list is
                // shown and reloaded together with the edit menu.
                case R.id.btn_Cancel:
                    Env.isSelectMode = false;
                    Env.isEditMode = true;

                    FragmentUtil.hideFragment(promptedMessage, getSupportFragmentManager());
                    FragmentUtil.showFragment(tabMenu, getSupportFragmentManager());

                    if (Env.MediaSource == Env.MediaSource_Pad) {
                        FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
                        FragmentUtil.showFragment(padList, getSupportFragmentManager());
                        padList.getFileDir(Env.PadCurrentPath);
                    } else {
                        FragmentUtil.hideFragment(padList, getSupportFragmentManager());
                        FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
                        wifiList.getXML(Env.WiFiCurrentPath);
                    }

                    FragmentUtil.hideFragment(targetMenu, getSupportFragmentManager());
                    if (editMenu.isAdded()) {
                        FragmentUtil.showFragment(editMenu, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(editMenu, getSupportFragmentManager());
                    }
                    break;

                // Appends each checked item to Env.PlayList in order, with no check for entries
                // already there, then rewrites the play-list file and returns to the main menu.
                case R.id.btn_PlayListAdd:
                    WifiDasApp.d("Click AddPlayList - Add");
                    if (Env.getCheckedList().size() < 1) {
                        MsgUtil.alert(context, getString(R.string.dialog_delete_no_select));
                    } else {
                        MediaContent mc;
                        for (int i = 0; i < Env.getCheckedList().size(); i++) {
                            mc = Env.getCheckedList().get(i);
                            Env.PlayList.add(mc);
                        }

                        savePlayList();

                        showMainMenu();

                        MsgUtil.alertToast(context, getString(R.string.alert_added_to_playlist), true);
                    }

                    break;

                case R.id.btn_PlayListBack:
                    WifiDasApp.d("Click AddPlayList - Back");
                    showMainMenu();
                    break;

                case R.id.List_Del:
                    WifiDasApp.d("PlayList Delete");
                    break;

                // The folder is created in the current folder of the current side through the
                // FileManagerFactory manager. A null or blank name is refused with the permission
                // message before any call is made. On success or failure the finally block returns
                // to the main menu, while Cancel leaves the edit menu as it is.
                case R.id.btn_Create:
                    final NewFolderDialog newFolderDialog = new NewFolderDialog(this);

                    newFolderDialog.setInputDialogListener(new InputDialog.InputDialogListener() {
                        @Override
                        public void onOkClick(final DialogInterface dialog, final String inputText) {
                            if (inputText == null || inputText.trim().equals("")) {
                                MsgUtil.alert(context, getString(R.string.alert_permission_denied));
                                return;
                            }

                            try {
                                FileManagerFactory.getManager().create(Env.getCurrentPath(), inputText);
                                reloadFileList();
                            } catch (Exception e) {
                                WifiDasApp.printStackTrace("create folder fail.", e);
                                MsgUtil.alert(context, getString(R.string.alert_permission_denied));
                            } finally {
                                //切換選單
                                showMainMenu();
                            }
                        }

                        @Override
                        public void onCancelClick(final DialogInterface dialog, final String inputText) {

                        }
                    });

                    newFolderDialog.show();

                    break;

                // Upload needs a live connection; without one it only starts an automatic connect.
                // Folders cannot be uploaded, so if any checked entry has Dir "1" the whole action
                // stops with a message.
                case R.id.btn_Upload:
                    if (!WifiDasConnectionManager.instance().isConnect()) {
                        WifiDasConnectionManager.instance().autoConnectWiFi();
                        break;
                    }

                    if (Env.PadCheckedList.size() <= 0) {
                        MsgUtil.alert(this, getString(R.string.download_no_select));
                        break;
                    }

                    boolean upload_dir = false;

                    for (int i = 0; i < Env.getCheckedList().size(); i++) {
                        MediaContent mc = Env.getCheckedList().get(i);
                        if ("1".equals(mc.Dir)) {
                            upload_dir = true;
                            break;
                        }
                    }

                    if (upload_dir) {
                        MsgUtil.alert(context, getString(R.string.upload_dir_message));
                        break;
                    }

                    // The selection is assigned by reference to the static PadCheckedList before
                    // the Wi-Fi list is reloaded for picking the target. The Wi-Fi list opens at
                    // its top level (UploadTarget "") while MediaSource stays on the device side,
                    // and btn_Select depends on that to tell the direction.
                    PadCheckedList = Env.PadCheckedList;
                    FragmentUtil.hideFragment(tabMenu, getSupportFragmentManager());

                    if (promptedMessage.isAdded()) {
                        FragmentUtil.showFragment(promptedMessage, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(promptedMessage, getSupportFragmentManager());
                    }

                    promptedMessage.setMessage(R.string.upload_list_title);
                    FragmentUtil.hideFragment(padList, getSupportFragmentManager());
                    Env.isSelectMode = true;
                    Env.isEditMode = false;
                    if (wifiList.isAdded()) {
                        FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(wifiList, getSupportFragmentManager());
                    }

                    Env.UploadTarget = "";
                    wifiList.getXML(Env.UploadTarget);
                    FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());

                    if (targetMenu.isAdded()) {
                        FragmentUtil.showFragment(targetMenu, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(targetMenu, getSupportFragmentManager());
                    }
                    break;
                // Download mirrors Upload: a non-empty Wi-Fi selection with no folders, kept in
                // WiFiCheckedList, and a target picker on the device side that starts at
                // Env.Pad_RootPath.
                case R.id.btn_Download:
                    if (Env.WiFiCheckedList.size() <= 0) {
                        MsgUtil.alert(this, getString(R.string.download_no_select));
                        break;
                    }

                    boolean download_dir = false;

                    for (int i = 0; i < Env.getCheckedList().size(); i++) {
                        MediaContent mc = Env.getCheckedList().get(i);
                        if ("1".equals(mc.Dir)) {
                            download_dir = true;
                            break;
                        }
                    }

                    if (download_dir) {
                        MsgUtil.alert(context, getString(R.string.download_dir_message));
                        break;
                    }

                    WiFiCheckedList = Env.WiFiCheckedList;
                    FragmentUtil.hideFragment(tabMenu, getSupportFragmentManager());
                    FragmentUtil.showFragment(promptedMessage, getSupportFragmentManager());
                    promptedMessage.setMessage(R.string.download_list_title);
                    FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
                    Env.isSelectMode = true;
                    Env.isEditMode = false;
                    FragmentUtil.showFragment(padList, getSupportFragmentManager());

                    Env.DownloadTarget = Env.Pad_RootPath;
                    padList.getFileDir(Env.DownloadTarget);
                    FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());

                    if (targetMenu.isAdded()) {
                        FragmentUtil.showFragment(targetMenu, getSupportFragmentManager());
                    } else {
                        FragmentUtil.addFragment(targetMenu, getSupportFragmentManager());
                    }
                    break;
                // Deletion has two passes. First each checked name is checked against the current
                // folder, and any exception counts as permission denied and stops the action
                // before the dialog opens. Only after the user confirms are the names deleted one
                // by one. An exception stops the loop at that item, so earlier items stay deleted
                // and later ones are not tried, and the screen returns to the main menu either
                // way.
                case R.id.btn_Delete:
                    if (Env.getCheckedList().size() == 0) {
                        MsgUtil.alert(context, getString(R.string.dialog_delete_no_select));
                    } else {
                        boolean isPermissionDenied = false;
                        for (int i = 0; i < Env.getCheckedList().size(); i++) {
                            final MediaContent mc = Env.getCheckedList().get(i);
                            try {
                                FileManagerFactory.getManager().check(Env.getCurrentPath(), mc.Name);
                            } catch (Exception e) {
                                isPermissionDenied = true;
                                continue;
                            }
                        }

                        if (isPermissionDenied) {
                            MsgUtil.alert(context, getString(R.string.alert_permission_denied));
                        } else {
                            final ConfirmDialog confirmDialog = new ConfirmDialog(this,
                                    getString(R.string.dialog_delete_title), getString(R.string.dialog_delete_message));
                            confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

                                @Override
                                public void onOkClick(final DialogInterface dialog) {
                                    try {
                                        for (int i = 0; i < Env.getCheckedList().size(); i++) {
                                            final MediaContent mc = Env.getCheckedList().get(i);
                                            FileManagerFactory.getManager().delete(Env.getCurrentPath(), mc.Name);
                                        }
                                        reloadFileList();
                                    } catch (Exception e) {
                                        WifiDasApp.printStackTrace("delete file fail.", e);
                                        MsgUtil.alert(context, getString(R.string.alert_permission_denied));
                                    } finally {
                                        //切換選單
                                        showMainMenu();
                                    }
                                }

                                @Override
                                public void onCancelClick(final DialogInterface dialog) {

                                }
                            });

                            confirmDialog.show();
                        }
                    }
                    break;
                // Rename needs exactly one checked item, so after the loop mc holds that item.
                // oldName is final so the dialog callback can use it.
                case R.id.btn_Rename:
                    if (Env.getCheckedList().size() == 0) {
                        MsgUtil.alert(context, getString(R.string.dialog_rename_no_select));
                    } else if (Env.getCheckedList().size() != 1) {
                        MsgUtil.alert(context, getString(R.string.dialog_rename_confirm_select_one_file));
                    } else {
                        boolean isPermissionDenied = false;
                        MediaContent mc = null;

                        for (int i = 0; i < Env.getCheckedList().size(); i++) {
                            mc = Env.getCheckedList().get(i);

                            try {
                                FileManagerFactory.getManager().check(Env.getCurrentPath(), mc.Name);
                            } catch (Exception e) {
                                isPermissionDenied = true;
                                continue;
                            }
                        }

                        if (isPermissionDenied) {
                            MsgUtil.alert(context, getString(R.string.alert_permission_denied));
                        } else {
                            final String oldName = mc.Name;
                            final RenameDialog renameDialog = new RenameDialog(this, mc.Name);

                            renameDialog.setInputDialogListener(new InputDialog.InputDialogListener() {
                                @Override
                                public void onOkClick(final DialogInterface dialog, final String inputText) {
                                    try {
                                        FileManagerFactory.getManager().rename(Env.getCurrentPath(), oldName, inputText);
                                        reloadFileList();
                                    } catch (Exception e) {
                                        WifiDasApp.printStackTrace("rename file fail.", e);
                                        MsgUtil.alert(context, getString(R.string.alert_permission_denied));
                                    } finally {
                                        //切換選單
                                        showMainMenu();
                                    }
                                }

                                @Override
                                public void onCancelClick(final DialogInterface dialog, final String inputText) {
                                }
                            });

                            renameDialog.show();
                        }
                    }

                    break;
                // The device side reloads the folder held by padList.pad_CurrentFile rather than
                // Env.PadCurrentPath.
                case R.id.btn_SelectAll:
                    if (Env.MediaSource == Env.MediaSource_Pad) {
                        Env.PadSelectMode = Env.SelectMode_ALL;
                        padList.getFileDir(padList.pad_CurrentFile.getPath());
                    } else {
                        Env.WiFiSelectMode = Env.SelectMode_ALL;
                        wifiList.getXML(Env.WiFiCurrentPath);
                    }
                    break;

                // Up inside the target picker. During an upload the source is the device side but
                // the Wi-Fi list is shown, so the Wi-Fi list moves up; during a download the
                // device list does. Neither list goes above its root or home folder.
                case R.id.btn_SelectUP:
                    if (Env.MediaSource == Env.MediaSource_Pad) {
                        if (wifiList.inRoot()) {
                            break;
                        }

                        if (wifiList.inHome()) {
                            break;
                        }

                        // Wi-Fi paths start with "/", and the parent is passed on without that
                        // slash. "/Music/Rock" has its last "/" at index 6 and becomes "Music",
                        // while "/Music" has it at 0 and becomes "".
                        String parent = Env.WiFiCurrentPath;
                        int end = parent.lastIndexOf("/");

                        if (end > 0) {
                            wifiList.getXML(parent.substring(1, end));
                        } else {
                            wifiList.getXML("");
                        }
                    } else if (Env.MediaSource == Env.MediaSource_Wifi) {
                        if (padList.inRoot()) {
                            break;
                        }

                        if (padList.inHome()) {
                            break;
                        }

                        padList.getFileDir(padList.pad_CurrentFile.getParent());
                    }
                    break;
                // Home goes to Env.Pad_RootPath on the device side and to "" on the Wi-Fi side.
                case R.id.btn_Home:
                    if (Env.MediaSource == Env.MediaSource_Pad) {
                        padList.getFileDir(Env.Pad_RootPath);
                    } else {
                        wifiList.getXML("");
                    }
                    break;
                // goToParentDir chooses the side itself, so both branches make the same call.
                case R.id.btn_Up:
                    if (Env.MediaSource == Env.MediaSource_Pad) {
                        goToParentDir();
                    } else {
                        goToParentDir();
                    }
                    break;
                // The queue tabs map to showQueueList codes: Finish is 1, Fail is 2 and
                // Transmission is 3, the code btn_tran also uses.
                case R.id.btn_Finish:
                    WifiDasApp.d("Click QueueList - Finish");
                    showQueueList(1);
                    break;
                case R.id.btn_Fail:
                    WifiDasApp.d("Click QueueList - Fail");
                    showQueueList(2);
                    break;
                case R.id.btn_Transmission:
                    WifiDasApp.d("Click QueueList - Transmission");
                    showQueueList(3);
                    break;

                // Returns to the main menu and reloads the current side's folder.
                case R.id.btn_Back:
                    showMainMenu();

                    if (Env.MediaSource == Env.MediaSource_Wifi) {    //Download
                    } else {    //upload
                    }
                    break;
            }
        } catch (Exception ex) {
            WifiDasApp.e("button_Go: " + ex);
        }
    }

    /**
     * True when path, after getCanonicalPath has resolved "." and ".." segments, lies strictly
     * below base. getCanonicalPath can throw IOException, which reaches the catch in button_Go.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Worked example: base "/sdcard/Music" and path "/sdcard/Music/../a.mp3" canonicalise to
        // "/sdcard/Music" (prefix "/sdcard/Music/") and "/sdcard/a.mp3". The prefix does not
        // match, so the result is false. A path equal to the base itself is also false, because
        // the base lacks the trailing separator.
        return targetPath.startsWith(prefix);
    }

    /**
     * Shows the queue pane and the queue menu in place of both file lists and the main and edit
     * menus, then asks QueueList to show the list chosen by queueType.
     */
    private void showQueueList(final int queueType) {
        tabMenu.buttonTranClicked();
        FragmentUtil.hideFragment(padList, getSupportFragmentManager());
        FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());

        if (queueList.isAdded()) {
            FragmentUtil.showFragment(queueList, getSupportFragmentManager());
        } else {
            FragmentUtil.addFragment(queueList, getSupportFragmentManager());
        }

        FragmentUtil.hideFragment(mainMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());

        if (queueMenu.isAdded()) {
            FragmentUtil.showFragment(queueMenu, getSupportFragmentManager());
        } else {
            FragmentUtil.addFragment(queueMenu, getSupportFragmentManager());
        }

        queueList.showDownloadQueue(queueType);
    }

    /**
     * Common return point after edit mode, add-to-playlist mode, the dialogs and btn_Back. Both
     * alternative menus are hidden, the main menu is shown, the two mode flags are cleared and the
     * current side's folder is reloaded; Env.isSelectMode is left as it is.
     */
    private void showMainMenu() {
        //切換選單
        FragmentUtil.hideFragment(editMenu, getSupportFragmentManager());
        FragmentUtil.hideFragment(addplaylistMenu, getSupportFragmentManager());

        if (mainMenu.isAdded()) {
            FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
        } else {
            FragmentUtil.addFragment(mainMenu, getSupportFragmentManager());
        }

        Env.isEditMode = false;
        Env.isAddPlayListMode = false;
        if (Env.MediaSource == Env.MediaSource_Pad) {
            padList.getFileDir(Env.PadCurrentPath);
        } else {
            wifiList.getXML(Env.WiFiCurrentPath);
        }
    }

    /**
     * Moves the current side one folder up unless it is already at its root; the device side also
     * stops at its home folder.
     */
    private void goToParentDir() {
        if (Env.MediaSource == Env.MediaSource_Pad) {
            if (padList.inRoot()) {
                return;
            }

            if (padList.inHome()) {
                return;
            }

            // The device parent comes from java.io.File, so "/sdcard/Music/Rock" becomes
            // "/sdcard/Music".
            String parentFolder = new File(Env.PadCurrentPath).getParent();
            padList.getFileDir(parentFolder);
        } else if (Env.MediaSource == Env.MediaSource_Wifi) {
            if (wifiList.inRoot()) {
                return;
            }

            String parent = Env.WiFiCurrentPath;
            int end = parent.lastIndexOf("/");

            if (end > 0) {
                wifiList.getXML(parent.substring(1, end));
            } else {
                wifiList.getXML("");
            }
        }
    }

    public void switchFullscreenStatus() {
        if (isFullscreen == false) {
            setToFullScreen(true);
        } else {
            setToFullScreen(false);
        }
    }

    public boolean isFullScreen() {
        return isFullscreen;
    }

    /**
     * Enters or leaves full screen and tells a MultiMediaPlayer in the content pane to match.
     * Entering lets the orientation follow the sensor and, on tablets, hides the top and left bars
     * and removes the body's background and padding. Leaving restores the window flags and the
     * orientation lock for the device class.
     */
    public void setToFullScreen(final boolean setToFullScreen) {
        isFullscreen = setToFullScreen;

        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            if (CompatibilityUtil.isTablet()) {
                findViewById(R.id.top).setVisibility(View.GONE);
                findViewById(R.id.left).setVisibility(View.GONE);

                LinearLayout body = (LinearLayout) findViewById(R.id.body);
                body.setBackgroundDrawable(null);
                body.setPadding(0, 0, 0, 0);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            if (CompatibilityUtil.isPhone()) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);

                // On phones, leaving full screen keeps a video player in landscape and lets other
                // player content follow the sensor; any other content goes back to portrait.
                if (f instanceof MultiMediaPlayer) {
                    MultiMediaPlayer multiMediaPlayer = (MultiMediaPlayer) f;
                    if (multiMediaPlayer.getCurrentMediaType() == MediaUtil.mediaType_Video) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                // Tablets return to landscape and get back their bars, background and padding of
                // 0, 25, 15, 0 pixels, undoing the full-screen branch above.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                findViewById(R.id.top).setVisibility(View.VISIBLE);
                findViewById(R.id.left).setVisibility(View.VISIBLE);

                LinearLayout body = (LinearLayout) findViewById(R.id.body);
                body.setBackgroundResource(R.drawable.background);
                body.setPadding(0, 25, 15, 0);
            }
        }

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);

        if (f instanceof MultiMediaPlayer) {
            MultiMediaPlayer multiMediaPlayer = (MultiMediaPlayer) f;
            multiMediaPlayer.setFullScreenLayout(setToFullScreen);
        }
    }

    /**
     * Refreshes the current side after a create, delete or rename, showing its list and hiding the
     * other one.
     */
    private void reloadFileList() {
        if (Env.MediaSource == Env.MediaSource_Pad) {
            FragmentUtil.hideFragment(wifiList, getSupportFragmentManager());
            FragmentUtil.showFragment(padList, getSupportFragmentManager());
            padList.getFileDir(Env.PadCurrentPath);
        } else {
            FragmentUtil.hideFragment(padList, getSupportFragmentManager());
            FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
            wifiList.getXML(Env.WiFiCurrentPath);
        }
    }

    /**
     * Reverses onResume. The polling Timer is cancelled and dropped so the next resume builds a
     * new one, the listener is removed, resetNotify is called and open dialogs are dismissed.
     * firmwareCheckAlert is dismissed but kept, so the firmware check's isShowing test sees it as
     * closed.
     */
    @Override
    protected void onPause() {
        WifiDasApp.d("main onPause");
        super.onPause();

        if (checkConnectionTimer != null) {
            WifiDasApp.d("Main -> onPause -> checkConnectionTimer.cancel()");
            checkConnectionTimer.cancel();
            checkConnectionTimer = null;
        }

        WifiDasConnectionManager.instance().removeConnectionListener(connectionListener);
        WifiDasConnectionManager.instance().resetNotify();

        if (connectionAlertDialog != null) {
            connectionAlertDialog.dismiss();
            connectionAlertDialog = null;
        }

        if (firmwareCheckAlert != null) {
            firmwareCheckAlert.dismiss();
        }
    }

    /**
     * Each callback posts its view work through uiHandler, so that work runs on the UI thread
     * whichever thread calls the listener.
     */
    private WifiDasConnectionManager.ConnectionListener connectionListener = new WifiDasConnectionManager.ConnectionListener() {
        @Override
        public void onConnected() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectionStatusView.setImageResource(R.drawable.connect);
                }
            });
            // The request for the device's firmware blocks, so it runs on a thread of its own.
            new Thread(firmwareCheck).start();
        }

        // Losing the connection while the Wi-Fi list is on screen switches to the device list
        // through btn_device, which runs while MediaSource is still the Wi-Fi side. Both Wi-Fi
        // paths are then reset to "/", so the next visit starts at the top.
        @Override
        public void onDisconnected() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectionStatusView.setImageResource(R.drawable.disconnect);

                    if (Env.MediaSource == Env.MediaSource_Wifi && wifiList.isShow()) {
                        button_Go(findViewById(R.id.btn_device));
                        Env.UploadTarget = "/";
                        Env.WiFiCurrentPath = "/";
                    }
                }
            });
        }

        // The low-battery warning is shown as an alert; if showing it throws, the exception is
        // only logged.
        @Override
        public void onLowBattery() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgUtil.alert(context, context.getString(R.string.dialog_low_battery_title, context.getString(R.string.app_name)));
                    } catch (Exception ex) {
                        WifiDasApp.printStackTrace(ex);
                    }
                }
            });
        }
    };

    /**
     * Asks the connected device for its firmware version. The versions are eight digits, so they
     * compare as text: one older than Env.WiFi_Now_FirmwareVersion raises the firmware alert,
     * unless it is already showing (a resume tells the listener again).
     */
    private Runnable firmwareCheck = new Runnable() {
        @Override
        public void run() {
            final String version = NetUtil.getFirmwareVersion();
            if (version != null && version.trim().compareTo(Env.WiFi_Now_FirmwareVersion) < 0) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (firmwareCheckAlert == null || !firmwareCheckAlert.isShowing()) {
                            firmwareCheckAlert = new FirmwareVersionAlertDialog(context, version.trim());
                            firmwareCheckAlert.show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles the Back key and always consumes it, checking from the most specific screen state to
     * the least: full screen, phone settings pages, the settings list, a phone content screen,
     * target picking, edit or add-to-playlist mode, the play list, a folder below the root, the
     * queue, and last the home screen. Other keys, including Menu after its popup toggle, go on to
     * the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        final LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.left);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WifiDasApp.d("---- Key Back Click ----");

            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
            boolean isPhone = CompatibilityUtil.isPhone();

            if (isFullScreen()) {
                switchFullscreenStatus();
            } else if (isPhone && f instanceof SettingsSlideshowFragment) {
                // On phones each settings detail page goes back by showing the list and top areas
                // again and putting the preview back in the content pane.
                hideContentForPhone();
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
            } else if (isPhone && f instanceof SettingsWifiNetworksFragment) {
                hideContentForPhone();
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
            } else if (isPhone && f instanceof SettingsStatusFragment) {
                hideContentForPhone();
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
            } else if (isPhone && f instanceof SettingsSystemFragment) {
                hideContentForPhone();
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
            } else if (isPhone && f instanceof SettingsNetworkFragment) {
                hideContentForPhone();
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
            } else if (isPhone && f instanceof SettingsSecurityFragment) {
                hideContentForPhone();
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
            } else if (settingsList.isShow()) {	//切換到檔案管理
                FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
                FragmentUtil.hideFragment(settingsList, getSupportFragmentManager());
                FragmentUtil.showFragment(tabMenu, getSupportFragmentManager());
                if (WifiDasConnectionManager.instance().isConnect()) {
                    if (Env.MediaSource == Env.MediaSource_Wifi) {
                        FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
                        Env.MediaSource = Env.MediaSource_Wifi;
                        tabMenu.buttonWifiClicked();
                    } else {
                        FragmentUtil.showFragment(padList, getSupportFragmentManager());
                        Env.MediaSource = Env.MediaSource_Pad;
                        tabMenu.buttonDeviceClicked();
                    }
                } else {
                    FragmentUtil.showFragment(padList, getSupportFragmentManager());
                    Env.MediaSource = Env.MediaSource_Pad;
                    tabMenu.buttonDeviceClicked();
                }
                FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
            } else if (layoutLeft.getVisibility() == View.GONE) {
                layoutLeft.setVisibility(View.VISIBLE);
                findViewById(R.id.top).setVisibility(View.VISIBLE);
                findViewById(R.id.content).setVisibility(View.GONE);

                if (f instanceof MultiMediaPlayer) {
                    MultiMediaPlayer multiMediaPlayer = (MultiMediaPlayer) f;
                    multiMediaPlayer.clearMediaImageView();

                    FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
                } else if (f instanceof AboutFragment) {
                    FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
                } else if (f instanceof SettingsListFragment) {
                    FragmentUtil.replaceFragment(preview, getSupportFragmentManager());
                }

                setToFullScreen(false);

                if (CompatibilityUtil.isPhone()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (CompatibilityUtil.isTablet()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (Env.isSelectMode) {
                // During target picking Back acts as Cancel; in edit or add-to-playlist mode it
                // returns to the main menu.
                button_Go(findViewById(R.id.btn_Cancel));
            } else if (Env.isEditMode || Env.isAddPlayListMode) {
                showMainMenu();
            } else {
                // An open play list is closed back to the current side. For the device side
                // btn_device runs first, and it stops early because the device side is already
                // current.
                if (!playList.isHidden()) {
                    if (Env.MediaSource == Env.MediaSource_Wifi) {    //wifi
                        FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
                        Env.MediaSource = Env.MediaSource_Wifi;
                    } else {    //device
                        button_Go(findViewById(R.id.btn_device));
                        FragmentUtil.showFragment(padList, getSupportFragmentManager());
                        Env.MediaSource = Env.MediaSource_Pad;
                        tabMenu.buttonDeviceClicked();
                    }
                    FragmentUtil.hideFragment(playList, getSupportFragmentManager());
                    FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
                    FragmentUtil.showFragment(tabMenu, getSupportFragmentManager());
                } else {
                    // Otherwise Back first climbs folders on the current side; the device side
                    // stops at its root or home folder and the Wi-Fi side at its root.
                    if (Env.MediaSource == Env.MediaSource_Pad && !padList.inRoot() && !padList.inHome()) {
                        goToParentDir();
                    } else if (Env.MediaSource == Env.MediaSource_Wifi && !wifiList.inRoot()) {
                        WifiDasApp.d("Go Back to Parent Folder.");
                        goToParentDir();
                    } else if (queueList.isShow()) {
                        if (WifiDasConnectionManager.instance().isConnect()) {
                            if (Env.SaveMediaSource == Env.MediaSource_Wifi) {
                                button_Go(findViewById(R.id.btn_wifi));
                                FragmentUtil.showFragment(wifiList, getSupportFragmentManager());
                                Env.MediaSource = Env.MediaSource_Wifi;
                                tabMenu.buttonWifiClicked();
                            } else {
                                button_Go(findViewById(R.id.btn_device));
                                FragmentUtil.showFragment(padList, getSupportFragmentManager());
                                Env.MediaSource = Env.MediaSource_Pad;
                                tabMenu.buttonDeviceClicked();
                            }
                        } else {
                            button_Go(findViewById(R.id.btn_device));
                            FragmentUtil.showFragment(padList, getSupportFragmentManager());
                            Env.MediaSource = Env.MediaSource_Pad;
                            tabMenu.buttonDeviceClicked();
                        }

                        FragmentUtil.hideFragment(queueList, getSupportFragmentManager());
                        FragmentUtil.hideFragment(queueMenu, getSupportFragmentManager());
                        FragmentUtil.showFragment(tabMenu, getSupportFragmentManager());
                        FragmentUtil.showFragment(mainMenu, getSupportFragmentManager());
                    } else {
                        // At the top level Back opens the home screen instead of finishing, so
                        // this activity is not finished.
                        final Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    }
                }
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The Menu key toggles the popup only while the main menu and the left pane are both
            // showing.
            WifiDasApp.d("---- Menu Back Click ----");

            if (mainMenu.isShow() && layoutLeft.getVisibility() == View.VISIBLE) {
                menuQuickAction.switchDisplay(mainMenu.getMenuButton());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * On phones any configuration change outside the player layout locks portrait again before the
     * default handling runs.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        WifiDasApp.v("Main Activity Configuration Changed.");

        if (CompatibilityUtil.isPhone() && ! inMultiMediaPlayerLayout()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Non-null only between onResume and onPause.
     */
    private Timer checkConnectionTimer;
    /**
     * Set once in onCreate; the connection callbacks switch its image between the connected and
     * the disconnected drawable.
     */
    private ImageView connectionStatusView;

    /**
     * Phone-only switch between the list screen and the content pane; on tablets both this method
     * and hideContentForPhone do nothing.
     */
    public void showContentForPhone() {
        if (CompatibilityUtil.isPhone()) {

            findViewById(R.id.left).setVisibility(View.GONE);
            findViewById(R.id.top).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.VISIBLE);
        }
    }

    public void hideContentForPhone() {
        if (CompatibilityUtil.isPhone()) {

            findViewById(R.id.left).setVisibility(View.VISIBLE);
            findViewById(R.id.top).setVisibility(View.VISIBLE);
            findViewById(R.id.content).setVisibility(View.GONE);
        }
    }

    /**
     * True only on phones whose content pane is showing in place of the lists and holds a
     * MultiMediaPlayer or a PhotoFling; onConfigurationChanged uses it to leave those screens free
     * to rotate.
     */
    private boolean inMultiMediaPlayerLayout() {
        if (CompatibilityUtil.isPhone()) {
            LinearLayout left = ((LinearLayout) findViewById(R.id.left));
            FrameLayout content = ((FrameLayout) findViewById(R.id.content));
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);

            if (left.getVisibility() == View.GONE && content.getVisibility() == View.VISIBLE) {
                if (currentFragment instanceof MultiMediaPlayer || currentFragment instanceof PhotoFling) {
                    return true;
                }
            }
        }

        return false;
    }

}
