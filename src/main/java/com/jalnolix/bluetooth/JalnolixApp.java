/*
 * Sets up process-wide state at startup: it hands the application context to Utils, creates the
 * static activity list, resolves the disk cache folder and installs a handler for uncaught
 * exceptions. On a crash the handler appends the stack trace to a date-named log file in that
 * folder and then kills the process. The static helpers log only while DEBUG is true, and they let
 * activities register, unregister and be finished together.
 */
package com.jalnolix.bluetooth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.jalnolix.bluetooth.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JalnolixApp extends Application {


    public static boolean DEBUG = true;

    private static File dir;
    /**
     * Evaluated once when the class loads, so every crash logged by the same process goes into the
     * file named with that day's date.
     */
    private static final String LOG_NAME = "bluex(" + getCurrentDateString() + ").log";
    private static ArrayList<Activity> activities;

    public Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Utils.setContext(context);
        // Must exist before any addActivity, removeActivity or finish call, because those use the
        // list without a null check.
        activities = new ArrayList<Activity>();
        dir = Utils.getDiskCacheDir(context);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * The process is killed right after logging, so no other handler sees the exception.
     */
    Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            writeErrorLog(ex);

            ex.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    protected void writeErrorLog(Throwable ex) {
        String info = null;
        ByteArrayOutputStream baos = null;
        PrintStream printStream = null;
        try {
            // Renders the stack trace into memory so the same text can go to logcat and to the
            // file.
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            ex.printStackTrace(printStream);
            info = new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("xing", "崩溃信息\n" + info);

        //创建文件
        File file = new File(dir, LOG_NAME);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos;
        try {
            // Opens in append mode, so later crashes are added to the same day's file instead of
            // replacing it.
            fos = new FileOutputStream(file, true);
            fos.write(info.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static String getCurrentDateString() {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date nowDate=new Date();
        return sdf.format(nowDate);
    }

    public static void logd(String message) {
        if (DEBUG) {
            Log.d("xing", message);
        }
    }

    public static void logd(Class<?> cls, String message) {
        if (DEBUG) {
            Log.d(cls.getName(), message);
        }
    }


    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes the activity only if it was registered; an unknown activity is ignored.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes every registered activity that is not already finishing, then empties the list.
     */
    public static void finish() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
