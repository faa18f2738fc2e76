/*
 * Keeps the app's settings in the private preferences file "jmschedule" behind one lazily built
 * shared instance, with typed getters that fall back to null, 0, false, true or a given default,
 * and setters that write through apply(). instance() builds over Application.sContext, so it
 * depends on Application.onCreate having set that field first.
 */
package com.calmezo.jmschedule;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, over one SharedPreferences file. */
public class SharedPre {

    private static SharedPre instance;
    private final SharedPreferences sp;
    private final Context context;

    private SharedPre(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("jmschedule", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPre instance() {
        // A new application context gets a new instance.
        if (instance == null || instance.context != Application.sContext) {
            instance = new SharedPre(Application.sContext);
        }
        return instance;
    }

    /** Returns null for a missing key. */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    /** A null value removes the key. */
    public void setString(String key, String value) {
        // Removing instead of storing null means a later getString(key) returns null and
        // getString(key, def) returns def.
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void setInt(String key, int value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // get right after a set already sees the new value.
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return sp.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * Used for switches that count as on until the user turns them off, such as set_tomato_module
     * and set_show_widget_theme.
     */
    public boolean getBooleanDefTrue(String key) {
        return sp.getBoolean(key, true);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
