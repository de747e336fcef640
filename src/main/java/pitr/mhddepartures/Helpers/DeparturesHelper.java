/*
 * Caches each board's departure list in a private file, serialized with Java object streams and
 * named from the board id with all whitespace removed. saveDepartures writes on a new background
 * thread and returns at once, so a read straight after it may still see the older file or no file.
 * getRecentDepartures gets the list through Board.getDepartures and returns a window of up to
 * count entries, starting at the first one that is no more than a minute old.
 */
package pitr.mhddepartures.Helpers;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.IDeparture;

public class DeparturesHelper
{
    /**
     * One minute of grace, so a departure up to 60 s in the past still counts as recent.
     */
    public static final long SPAN_TOLERANCE = 60000;

    public static ArrayList<IDeparture> getDepartures(Board b, Context context)
    {
        ArrayList<IDeparture> list = null;
        // All three methods must build the file name the same way, or saved data will not be found
        // or deleted.
        try (FileInputStream fis = context.openFileInput((b.id +  "_dep.bin").replaceAll("\\s", ""));
             BufferedInputStream bis = new BufferedInputStream(fis);
             ObjectInputStream ois = new ObjectInputStream(bis))
        {
            // Any failure, such as a missing file or a class mismatch, leaves list null, so
            // callers get null instead of an exception.
            list = (ArrayList<IDeparture>) ois.readObject();
        }
        catch (Exception e)
        {
            //ignore
        }

        return list;
    }

    public static void saveDepartures(final Board b, final ArrayList<? extends IDeparture> departs, final Context context)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                FileOutputStream fos;
                try
                {
                    fos = context.openFileOutput((b.id +  "_dep.bin").replaceAll("\\s", ""), Context.MODE_PRIVATE);
                    ObjectOutputStream ous = new ObjectOutputStream(fos);
                    ous.writeObject(departs);
                    ous.close();
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    public static void deleteDepartures(Board b, Context context)
    {
        context.deleteFile((b.id +  "_dep.bin").replaceAll("\\s", ""));
    }

    public static ArrayList<IDeparture> getRecentDepartures(Board board, int count, Context context, Date now)
    {
        ArrayList<IDeparture> all = board.getDepartures(context);
        if (all == null)
        {
            return null;
        }

        // Example: at 10:00:00 the threshold is 9:59:00, and the window starts at the first entry
        // in list order whose time is at or after it.
        long toleranceTime = now.getTime() - SPAN_TOLERANCE;
        for (int i = 0; i < all.size(); i++)
        {
            if (all.get(i).getTime() >= toleranceTime)
            {
                // Clamps the end to the list size: with 5 entries, a first match at index 3 and
                // count 10, end becomes 5 and entries 3 and 4 are returned.
                int end = i + count >= all.size() ? all.size() : i + count;
                return new ArrayList<>(all.subList(i, end));
            }
        }

        // Also null when every departure is older than the threshold.
        return null;
    }

    public static ArrayList<IDeparture> getRecentDepartures(Board board, int count, Context context)
    {
        return getRecentDepartures(board, count, context, new Date());
    }
}
