/*
 * Static helpers: cache directory choice, toasts through a stored application context, random
 * track picks, mm:ss formatting, a network check, lyrics file storage and dp-to-pixel conversion.
 * displayToast needs setContext to have been called first, and the lyrics helpers build on
 * getDiskCacheDir.
 */
package com.jalnolix.bluetooth.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class Utils {
    /** The application context, set by JalnolixApp; displayToast uses it. */
    private static Context mContext;
    /**
     * One generator shared by all calls.
     */
    private static final Random random = new Random();

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * The external cache directory while external storage is mounted, else the internal cache
     * directory.
     */
    public static File getDiskCacheDir(Context context) {
        File dir = null;
        // getExternalCacheDir can also return null, which falls back to the internal directory
        // below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    public static void displayToast(int resId) {
        // Uses the stored context so it can be called without one at hand; mContext must already
        // be set.
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A random index in [0, count). With more than one entry it differs from current.
     */
    public static int generateRandom(int count, int current) {
        // count must be positive, because nextInt throws otherwise. For example, with count 3 and
        // current 1 it retries until 0 or 2 comes up; with count 1 the loop never runs and 0 is
        // returned even if current is 0.
        int index = random.nextInt(count);
        while (count > 1 && index == current) {
            index = random.nextInt(count);
        }
        return index;
    }

    /** Milliseconds as mm:ss, e.g. 83000 gives "01:23". */
    public static String showTime(int time) {
        // Integer division drops the leftover milliseconds, so 83999 is still "01:23"; minutes are
        // not capped, so 3600000 gives "60:00".
        int seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void setAlphaForView(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** True when a network connection is up. */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The lyrics folder ("lrc" in the disk cache directory), made if missing; null when it cannot
     * be made.
     */
    public static File isLrcExists(Context context) {
        File dir = new File(getDiskCacheDir(context), "lrc");
        // An existing folder is accepted as it is; mkdirs also creates any missing parent folders.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }

    /**
     * Writes the lyrics to name in the lyrics folder and returns the file's path.
     */
    public static String createLrcFile(Context context, String name, byte[] data) {
        // An existing file with the same name is overwritten.
        File file = new File(isLrcExists(context), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The absolute path of the target file inside the lrc folder.
        return file.getAbsolutePath();
    }

    public static int dpToPx(Resources res, float dp) {
        // applyDimension multiplies by the screen density, and rounding gives the nearest pixel;
        // for example, 10 dp at density 1.5 gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                res.getDisplayMetrics()));
    }
}
