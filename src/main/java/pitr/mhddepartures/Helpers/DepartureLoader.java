/*
 * Picks the network task that fetches a board's data. Plain boards use DepartureSearchTask and
 * connection boards use SearchTask; each task starts at once and reports to the caller's listener.
 */
package pitr.mhddepartures.Helpers;

import android.content.Context;

import java.util.Date;

import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.network.DepartureSearchTask;
import pitr.mhddepartures.network.SearchListener;
import pitr.mhddepartures.network.SearchTask;

public class DepartureLoader {

    public static void fetchDepartures(Context ctx, Board b, Date date, boolean useTimesLimit,
                                       int departuresLimit, SearchListener listener) {
        if (!b.isConnection) {
            new DepartureSearchTask(ctx, b, date, useTimesLimit, departuresLimit, listener).execute();
        } else {
            // Without the time limit, connection searches are capped at 200 results whatever
            // departuresLimit is.
            int limit = useTimesLimit ? departuresLimit : 200;
            new SearchTask(ctx, b, date, useTimesLimit, limit, listener).execute();
        }
    }

    public static void fetchDeparturesForced(Context ctx, Board b, Date date,
                                             int departuresLimit, SearchListener listener) {
        if (!b.isConnection) {
            new DepartureSearchTask(ctx, b, date, true, departuresLimit, listener, true).execute();
        } else {
            new SearchTask(ctx, b, date, true, departuresLimit, listener, true).execute();
        }
    }

    public static void fetchDeparturesDefault(Context ctx, Board b, Date date, SearchListener listener) {
        // Because useTimesLimit is false, the 10000 reaches DepartureSearchTask unchanged but
        // becomes 200 for connection boards.
        fetchDepartures(ctx, b, date, false, 10000, listener);
    }
}
