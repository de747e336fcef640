/*
 * Holds app-wide constants for the time zone, locale and time spans, a cached device identifier,
 * and small helpers that format dates in Prague time and map indexes into signed bytes.
 * setDeviceId must run before getDeviceId returns anything but its initial empty value. isCityUsed
 * asks the board repository whether any board uses a given combID.
 */
package pitr.mhddepartures.Helpers;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;

public class Common
{
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String USERID = "{00000000-0000-0000-0000-000000000000}";
    public static final String QUICK = "QUICK";

    public static final int MODE_APP = 1;
    public static final int MODE_WIDGET = 2;

    /**
     * One day and one minute in milliseconds, for arithmetic on epoch times.
     */
    public static final long DAY = 86400000L;
    public static final long MINUTE = 60000;

    public static final int CHANGE_THEME = 123;
    public static final String CHANGE_TABLE = "CHANGE_TABLE";
    public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";

    public static final TimeZone TIMEZONE = TimeZone.getTimeZone("Europe/Prague");
    public static final Locale LOCALE = new Locale("cs", "CZ");

    private static String deviceId = "";

    public static void setDeviceId(Context c)
    {
        deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId()
    {
        return deviceId;
    }

    public static ArrayList<String> MAIN_MHDS = new ArrayList<>(Arrays.asList("Bratislava", "Košice", "Brno", "Ostrava", "Praha (bez vlaků)", "Pražská integrovaná doprava"));

    public static byte indexToByte(int index)
    {
        // Shifts 0..255 into the signed byte range -128..127, so index 0 becomes -128 and 200
        // becomes 72; byteToIndex undoes this.
        return (byte) (index - 128);
    }

    public static int byteToIndex(byte b)
    {
        return b + 128;
    }

    public static String formatDate(long dateTime, String format)
    {
        return formatDate(new Date(dateTime), format);
    }

    public static String formatDate(Date dateTime, String format)
    {
        // A new formatter is built on each call and set to Prague time, so the output does not
        // depend on the device's own zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(Common.TIMEZONE);
        return sdf.format(dateTime);
    }

    public static boolean isCityUsed(String combID, Context c)
    {
        BoardRepository rep = BoardRepository.getBoardRepository(c);
        // Linear scan that returns true at the first board whose combID equals the argument; an
        // empty repository gives false.
        for (Board b : rep.boards)
        {
            if (b.combID.equals(combID))
            {
                return true;
            }
        }
        return false;
    }
}
