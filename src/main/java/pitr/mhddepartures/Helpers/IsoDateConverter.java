/*
 * Converts between Date and "yyyy-MM-dd'T'HH:mm:ss" text read and written in Prague time, with no
 * zone offset in the text. parseIso returns null when the text does not match the pattern.
 */
package pitr.mhddepartures.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IsoDateConverter {
    public static String formatIso(Date d) {
        return AppUtils.formatDate(d, "yyyy-MM-dd'T'HH:mm:ss");
    }

    public static Date parseIso(String s) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(AppUtils.PRAGUE_TIME_ZONE);

        try {
            return format.parse(s);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
