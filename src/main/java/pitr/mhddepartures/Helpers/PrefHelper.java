/*
 * Wraps the app's default SharedPreferences with typed getters and setters for display options,
 * widget-to-board links, notification settings and the last seen app version. Each getter supplies
 * its own default when the key is absent. Most writes use apply, which saves in the background,
 * while setBoard uses commit, which writes synchronously before returning.
 */
package pitr.mhddepartures.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

public class PrefHelper
{
    private static SharedPreferences getPrefs(Context c)
    {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static void removePref(Context c, String key)
    {
        getPrefs(c).edit().remove(key).apply();
    }

    public static final String LOW_DECK = "low_deck";

    public static final String LAST_BOARD = "last_board";

    public static String getString(Context c, String key)
    {
        return getPrefs(c).getString(key, "");
    }

    public static void setLastNotify(Context c, Long value)
    {
        getPrefs(c).edit().putLong("last_notify", value).apply();
    }

    public static long getLastNotify(Context c)
    {
        // -1 when no notification time has ever been stored.
        return getPrefs(c).getLong("last_notify", -1);
    }

    public static boolean getBool(Context c, String key, boolean def)
    {
        return getPrefs(c).getBoolean(key, def);
    }

    public static int getDeparturesCount(Context c)
    {
        // Stored as a string and parsed here, with 20 as the default; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(getPrefs(c).getString("departure_count", "20"));
    }

    public static boolean isBigDeps(Context c)
    {
        return getPrefs(c).getBoolean("big_deps", false);
    }

    public static boolean isAutorefresh(Context c)
    {
        return getPrefs(c).getBoolean("autorefresh", true);
    }

    public static void setBoard(Context c, int widgetID, String boardID)
    {
        // One key per widget, so widget 7 uses last_board7; commit makes the link persisted by the
        // time this returns.
        getPrefs(c).edit().putString("last_board" + widgetID, boardID).commit();
    }

    public static String getBoard(Context c, int widgetID)
    {
        return getPrefs(c).getString("last_board" + widgetID, "");
    }

    public static String getTheme(Context c)
    {
        return getPrefs(c).getString("theme", "BLUE");
    }

    public static String getWidgetTheme(Context c)
    {
        return getPrefs(c).getString("widget_theme", "BLACK");
    }

    public static int getDepartureNotifySpan(Context c)
    {
        return getPrefs(c).getInt("dep_notify", 10);
    }

    public static void setDepartureNotifySpan(Context c, int span)
    {
        getPrefs(c).edit().putInt("dep_notify", span).apply();
    }

    public static String getNotifSound(Context c)
    {
        // null when no sound has been chosen.
        return getPrefs(c).getString("notif_sound", null);
    }

    public static boolean getColorHeader(Context c)
    {
        return true;
    }

    public static boolean displayChangelist(Context c)
    {
        try
        {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            int version = pInfo.versionCode;
            // The MIN_VALUE default makes the very first run count as a new version.
            int last = getPrefs(c).getInt("last_ver", Integer.MIN_VALUE);
            // The new version is stored before the comparison, so only the first call after an
            // update returns true.
            getPrefs(c).edit().putInt("last_ver", version).apply();
            return version > last;
        }
        catch (Exception e)
        {
            // If the package info cannot be read, the changelog is not shown.
            return false;
        }
    }
}
