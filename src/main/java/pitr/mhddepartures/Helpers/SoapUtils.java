/*
 * Converts dates to and from the yyyy-MM-dd'T'HH:mm:ss text used in SOAP exchanges, with both
 * directions in Prague time.
 */
package pitr.mhddepartures.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SoapUtils
{
    private static final String csharpDateFormat = "yyyy-MM-dd'T'HH:mm:ss";

    public static String DateToString(Date what)
    {
        return Common.formatDate(what, csharpDateFormat);
    }

    public static Date StringToDate(String what)
    {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(csharpDateFormat);
        simpleDateFormat.setTimeZone(Common.TIMEZONE);
        try
        {
            // Unparseable or null input is swallowed, so the method returns null.
            date = simpleDateFormat.parse(what);
        }
        catch (Exception e)
        {
        }
        return date;
    }
}
