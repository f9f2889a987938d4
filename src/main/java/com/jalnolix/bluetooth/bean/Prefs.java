/*
 * Settings store that wraps one private SharedPreferences file behind a lazily built singleton.
 * The typed getters take a default for missing keys. Each saver writes one key and commits with
 * apply. Serializable objects are stored as a Java-serialised, Base64-encoded string under an
 * ordinary key and are read back by the reverse steps.
 */
package com.jalnolix.bluetooth.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class Prefs {
    /**
     * Name of the preferences file; every stored setting lives under this name.
     */
    private static final String NAME = "bluetooth_prefs";
    private static Prefs instance;

    /**
     * Application context, used to open sp and compared in getInstance.
     */
    private final Context context;
    private final SharedPreferences sp;

    private Prefs(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context, so a new Application gets its own preferences.
     */
    public static synchronized Prefs getInstance(Context context) {
        // Using the application context means the static instance never holds an Activity.
        Context app = context.getApplicationContext();
        // The contexts are compared by identity, so a different application context replaces the
        // instance.
        if (instance == null || instance.context != app) {
            instance = new Prefs(app);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    /** "" when nothing is stored under key. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void saveInt(String key, int value) {
        // apply returns at once and writes to disk in the background, while the new value is
        // visible to getters immediately.
        sp.edit().putInt(key, value).apply();
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a Serializable object (a play list) as a Base64 string under key, so
     * getString(key, "") is empty only while nothing is stored.
     */
    public void storeComplexDataInPreference(String key, Object object) {
        try {
            // writeObject throws if the object or any field it reaches is not Serializable; the
            // exception is printed, nothing is saved, and any older value under key stays.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP keeps the string on one line; the reader decodes with the same flag.
            saveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored by storeComplexDataInPreference, or null when none is stored or it
     * cannot be read back.
     */
    public Object getComplexDataInPreference(String key) {
        String data = sp.getString(key, "");
        // A stored value is never empty, because serialisation always writes a stream header, so
        // an empty string means nothing is stored.
        if (data.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            // The caller casts the result, so a stored object of another type fails at that cast,
            // not here.
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            // Corrupt data, or a class that can no longer be read as stored, ends here and gives
            // null.
            e.printStackTrace();
            return null;
        }
    }
}
