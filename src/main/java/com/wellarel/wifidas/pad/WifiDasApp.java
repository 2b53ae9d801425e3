/*
 * Application class that sets up shared state at start and offers static logging helpers under one
 * tag. d, i, v and w write only when Env.debug is on, while e and the printStackTrace forms always
 * write. The constructor records the instance so instance() can return the running application.
 */
package com.wellarel.wifidas.pad;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wellarel.util.FileUtil;

public class WifiDasApp extends Application {

    static final public String TAG = "WiFi-DAS";
    private static WifiDasApp instance;

    public static void d(String message) {
        if (Env.debug)
            Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
        if (Env.debug)
            Log.i(TAG, message);
    }

    /**
     * Returns the object recorded by the constructor; a new one is made only if none has been
     * constructed yet.
     */
    public static WifiDasApp instance() {
        if (instance == null) {
            instance = new WifiDasApp();
        }
        return instance;
    }

    /**
     * Logs the message and exception text, then one error line per stack frame.
     */
    public static void printStackTrace(Exception exception) {
        Log.e(TAG, exception.getMessage() + ":" + exception.toString());
        for (StackTraceElement s : exception.getStackTrace()) {
            Log.e(TAG, s.toString());
        }
    }


    /**
     * The priority forms pass the given Log level to Log.println for every line instead of using
     * error level.
     */
    public static void printStackTrace(Exception exception, int priority) {
        Log.println(priority, TAG, exception.toString());
        for (StackTraceElement s : exception.getStackTrace()) {
            Log.println(priority, TAG, s.toString());
        }
    }

    public static void printStackTrace(String message, Exception exception) {
        Log.e(TAG, message);
        Log.e(TAG, exception.toString());
        for (StackTraceElement s : exception.getStackTrace()) {
            Log.e(TAG, s.toString());
        }
    }

    public static void printStackTrace(String message, Exception exception, int priority) {
        Log.println(priority, TAG, message);
        Log.println(priority, TAG, exception.toString());
        for (StackTraceElement s : exception.getStackTrace()) {
            Log.println(priority, TAG, s.toString());
        }
    }

    public static void Trace() {
        Exception exception = new Exception();
        for (StackTraceElement s : exception.getStackTrace()) {
            // Keeps only frames whose text contains "wellarel". Trace's own frame is one of them.
            if (s.toString().contains("wellarel"))
                Log.d(TAG, s.toString());
        }
    }


    /**
     * Unlike Trace, this logs every frame, including TraceAll's own and the framework's.
     */
    public static void TraceAll() {
        Exception exception = new Exception();
        for (StackTraceElement s : exception.getStackTrace()) {
            Log.d(TAG, s.toString());
        }
    }

    public static void v(String message) {
        if (Env.debug)
            Log.v(TAG, message);
    }


    public static void w(String message) {
        if (Env.debug)
            Log.w(TAG, message);
    }

    public WifiDasApp() {
        instance = this;
    }

    /**
     * Reads the app-wide default preferences through the application context.
     */
    public SharedPreferences getSettings(){
        return PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    }

    public void onCreate() {

        Env.PackageName = getPackageName();
        // Becomes "/Android/data/<package>/cache/", built from the package name stored just above.
        Env.Cache_Path = "/Android/data/" + Env.PackageName + "/cache/";
        FileUtil.initCacheDirectory(getCacheDir());
        // Browsing and selection state starts clean, with empty checked lists.
        Env.reset();

        super.onCreate();
    }

}
