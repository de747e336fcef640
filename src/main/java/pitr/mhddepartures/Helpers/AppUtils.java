/*
 * Holds shared formatting settings and small static helpers: date formatting fixed to the Prague
 * time zone, a check for a board by combID, a cached Android ID, and an offset mapping between
 * signed bytes and ints from 0 to 255.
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

public class AppUtils {
    public static final TimeZone PRAGUE_TIME_ZONE = TimeZone.getTimeZone("Europe/Prague");
    public static final Locale CZECH_LOCALE = new Locale("cs", "CZ");

    public static ArrayList<String> regionNames = new ArrayList<>(Arrays.asList(
            "Bratislava", "Košice", "Brno", "Ostrava", "Praha (bez vlaků)", "Pražská integrovaná doprava"
    ));

    /**
     * Stays empty until loadAndroidId runs, so getAndroidId returns "" before that call.
     */
    private static String androidId = "";

    public static String formatMillis(long time, String format) {
        return formatDate(new Date(time), format);
    }

    /**
     * A new SimpleDateFormat is built on each call with its zone set to Prague, so the output does
     * not depend on the device's zone.
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(PRAGUE_TIME_ZONE);
        return sdf.format(date);
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static boolean boardExists(String combId, Context ctx) {
        for (Board b: BoardRepository.getBoardRepository(ctx).boards)
            if (b.combID.equals(combId))
                return true;
        return false;
    }

    public static void loadAndroidId(Context ctx) {
        androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int byteToUnsigned(byte b) {
        // Shifts by 128 instead of reinterpreting the bits: -128 maps to 0 and 127 maps to 255.
        // unsignedToByte undoes this.
        return b + 128;
    }

    public static byte unsignedToByte(int b) {
        return (byte)(b - 128);
    }
}
