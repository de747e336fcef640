/*
 * Wraps the app's default SharedPreferences in static getters and setters. Each one is bound to a
 * fixed key and has a default that is used when the key is absent. Every method fetches the store
 * again through getPrefs, so the class holds no state of its own. Most setters write with apply,
 * which returns before the data reaches disk; setLastBoard and setServerUrl use commit, which
 * writes synchronously.
 */
package pitr.mhddepartures.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    public static String getStringPref(Context ctx, String name) {
        return getPrefs(ctx).getString(name, "");
    }
    public static void setLastBoard(Context ctx, int i, String lastBoard) {
        // The index i is appended to the key, so slot 2 is stored under "last_board2";
        // getLastBoard must be given the same index to read it back.
        getPrefs(ctx).edit().putString("last_board" + i, lastBoard).commit();
    }
    public static String getLastBoard(Context ctx, int i) {
        return getPrefs(ctx).getString("last_board" + i, "");
    }
    public static boolean isAutoRefresh(Context ctx) {
        return getPrefs(ctx).getBoolean("autorefresh", true);
    }
    public static String getTheme(Context ctx) {
        return getPrefs(ctx).getString("theme", "BLUE");
    }
    public static String getWidgetTheme(Context ctx) {
        return getPrefs(ctx).getString("widget_theme", "BLACK");
    }
    public static void removePref(Context ctx, String key) {
        getPrefs(ctx).edit().remove(key).apply();
    }
    public static boolean isBigDepartures(Context ctx) {
        return getPrefs(ctx).getBoolean("big_deps", false);
    }
    public static long getLastNotify(Context ctx) {
        return getPrefs(ctx).getLong("last_notify", -1);
    }

    /**
     * The count is stored as a string and parsed here, so a stored value that is not a number
     * throws NumberFormatException.
     */
    public static int getDepartureCount(Context ctx) {
        return Integer.valueOf(getPrefs(ctx).getString("departure_count", "20"));
    }

    public static int getDepNotify(Context ctx) {
        return getPrefs(ctx).getInt("dep_notify", 10);
    }

    public static String getNotifSound(Context ctx) {
        return getPrefs(ctx).getString("notif_sound", null);
    }

    public static boolean getBooleanPref(Context ctx, String key, boolean defaultValue) {
        return getPrefs(ctx).getBoolean(key, defaultValue);
    }

    public static boolean isEnabled(Context ctx) {
        return true;
    }

    public static void setLastNotify(Context ctx, Long value) {
        getPrefs(ctx).edit().putLong("last_notify", value).apply();
    }

    public static void setDepNotify(Context ctx, int value) {
        getPrefs(ctx).edit().putInt("dep_notify", value).apply();
    }

    /**
     * Saves the current versionCode before returning. Only the first call after an upgrade
     * therefore sees version > last. On a fresh install the missing key reads as
     * Integer.MIN_VALUE, so the first call returns true. Any exception gives false.
     */
    public static boolean isAppUpdated(Context ctx) {
        try {
            int version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            int last = getPrefs(ctx).getInt("last_ver", Integer.MIN_VALUE);

            getPrefs(ctx).edit().putInt("last_ver", version).apply();
            if (version > last) return true;
        } catch (Exception e) {}

        return false;
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static String getServerUrl(Context ctx) {
        return getPrefs(ctx).getString("server_url", "https://ext.crws.cz/CR.svc");
    }

    public static void setServerUrl(Context ctx, String value) {
        getPrefs(ctx).edit().putString("server_url", value).commit();
    }
}
