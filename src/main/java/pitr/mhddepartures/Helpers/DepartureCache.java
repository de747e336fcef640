/*
 * Stores each board's departure list as a serialized file in app-private storage and filters that
 * list for display. Save, load and delete all build the file name the same way, as the board id
 * plus "_dep.bin" with whitespace removed, so the three must stay in step. filterDepartures reads
 * through Board.getDepartures, keeps departures that have not yet left, and caps how many are
 * returned.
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
import pitr.mhddepartures.Objects.Departure;
import pitr.mhddepartures.Objects.IDeparture;

public class DepartureCache {
    public static void deleteDepartures(Board b, Context ctx) {
        ctx.deleteFile((b.id + "_dep.bin").replaceAll("\\s",""));
    }

    public static ArrayList<IDeparture> loadDepartures(Board b, Context ctx) {
        // Any failure, such as a missing file or a class mismatch, falls through to return null.
        try (FileInputStream f = ctx.openFileInput(((b.id + "_dep.bin").replaceAll("\\s","")));
             BufferedInputStream buffer = new BufferedInputStream(f);
             ObjectInputStream i = new ObjectInputStream(buffer)) {

            @SuppressWarnings("unchecked")
            ArrayList<IDeparture> r = (ArrayList<IDeparture>) i.readObject();

            return r;
        } catch (Exception e) {}

        return null;
    }

    public static ArrayList<IDeparture> getUpcomingDepartures(Board b, int maxDepartures, Context ctx) {
        return filterDepartures(b, maxDepartures, ctx, new Date());
    }

    public static ArrayList<IDeparture> filterDepartures(Board b, int maxDepartures, Context ctx, Date date) {
        ArrayList<IDeparture> ds = b.getDepartures(ctx);
        if (ds == null) return null;

        ArrayList<IDeparture> ret = new ArrayList<>();
        for (int i = 0; i < ds.size(); i++) {
            // The delay in minutes is added only when it is not negative and its timestamp is
            // under three minutes old; otherwise the scheduled time is used. For example, a 10:00
            // departure with a fresh 2-minute delay counts as 10:02.
            long t = ds.get(i).getTime() + (ds.get(i).getDelay() > -1
                    && ds.get(i).getTimestamp() + Departure.THREE_MINUTES_IN_MILLIS > System.currentTimeMillis() ? (60 * 1000 * ds.get(i).getDelay()) : 0);
            // A one-minute grace keeps departures that have only just left. With date 10:01:30 the
            // cutoff is 10:00:30, so the delayed 10:02 entry stays, while a 10:00 entry with a
            // stale delay is dropped.
            if (t >= date.getTime() - 60000)
                ret.add(ds.get(i));
        }

        ArrayList<IDeparture> retListSizeLimit = ret;
        // Keeps the first maxDepartures entries in list order; a limit of 0 gives an empty list.
        if (ret.size() > maxDepartures)
            retListSizeLimit = new ArrayList<>(ret.subList(0, maxDepartures));

        return retListSizeLimit;
    }

    public static synchronized void saveDepartures(final Board b, final ArrayList<? extends IDeparture> dep, final Context ctx) {
        // The write runs on a new thread, so the method returns before the file is written, and
        // the synchronized lock covers only starting that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream f = ctx.openFileOutput(((b.id + "_dep.bin").replaceAll("\\s","")), Context.MODE_PRIVATE);
                    ObjectOutputStream aObjectOut = new ObjectOutputStream(f);

                    aObjectOut.writeObject(dep);

                    aObjectOut.close();
                    f.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
