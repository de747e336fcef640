/*
 * Runs the network task classes against a local CrwsServer and checks what their callbacks
 * receive. The results covered are transport systems, masked stop lists, nearby stations,
 * departures after and before a time, connections with changes, and the stops of one trip. Each
 * task is started with execute, and the test spins the main looper until its status is FINISHED,
 * so the callbacks have run before the assertions. Results and Stops collect callback values in
 * fields, where a null list with an error string marks failure. One test feeds parseConnections a
 * hand-built SOAP tree to reach the case of a stop without times.
 */
package pitr.mhddepartures.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.ListView;

import com.pitr.mhdtabule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import crws.CrwsServer;
import org.ksoap2.serialization.SoapObject;
import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.ConnectionItem;
import pitr.mhddepartures.Objects.IDeparture;
import pitr.mhddepartures.Objects.MHDItem;
import pitr.mhddepartures.Objects.Station;
import pitr.mhddepartures.ui.StationListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pitr.mhddepartures.TestSupport.board;
import static pitr.mhddepartures.TestSupport.context;
import static pitr.mhddepartures.TestSupport.startServer;
import static pitr.mhddepartures.TestSupport.waitFor;

/** The network tasks as the app calls them, against the CRWS stand-in (also its SOAP round trip). */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {
    CrwsServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Tomorrow at 08:00, Prague time. */
    static Date eight() {
        // Starts from now in the Prague zone, moves one day ahead and clears everything below the
        // hour. Searches therefore always start at 08:00 Prague time tomorrow, whatever the
        // current time or the JVM's default zone.
        Calendar c = Calendar.getInstance(AppUtils.PRAGUE_TIME_ZONE);
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static String hm(long time) {
        // Formats a millisecond time as HH:mm through AppUtils.formatMillis, the form every
        // expected time below uses.
        return AppUtils.formatMillis(time, "HH:mm");
    }

    /** A PID board as SelectMHD builds it from the listed stops. */
    static Board pid(String from, String to) {
        // Appends the list id to each name that is present. A null destination stays null, which
        // builds a board without a target.
        return board(from + "#200003", to == null ? null : to + "#200003", "PID", "Pražská integrovaná doprava");
    }

    static void run(AsyncTask<String, ?, ?> task, String... params) {
        // AsyncTask sets FINISHED only after onPostExecute returns, so waiting for that status
        // guarantees the callback has delivered its results.
        task.execute(params);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * One collector serves several task types. Searches report through onResults or onError, and
     * CircleStationsTask reports through onDone. A field left null means its callback never ran.
     */
    static class Results implements SearchListener, CircleStationsTask.StationCallback {
        ArrayList<IDeparture> list;
        ArrayList<Station> stations;
        String error;

        public void onDone(ArrayList<Station> stations) {
            this.stations = stations;
        }

        public void onResults(ArrayList<IDeparture> connections) {
            list = connections;
        }

        public void onError(String errorMsg) {
            error = errorMsg;
        }

        public void onStart() {
        }
    }

    static ArrayList<IDeparture> departures(Board b, int max, boolean before) {
        Results r = new Results();
        // Searches from tomorrow at 08:00 for at most max rows. With before set to true, the
        // search runs backwards and returns the departures leading up to 08:00.
        run(new DepartureSearchTask(context(), b, eight(), true, max, r, before));
        return r.list;
    }

    /** "HH:mm line destination" of each departure. */
    static String rows(Board b, List<IDeparture> deps) {
        List<String> rows = new ArrayList<>();
        for (IDeparture d : deps) rows.add(hm(d.getTime()) + " " + d.getFirstLine(b) + " " + d.getTo(b));
        // Rows are joined with ", " so that a whole result compares as one string in departure
        // order.
        return String.join(", ", rows);
    }

    @Test
    public void combinationInfo_systemsSortedRegionThenIntegratedThenRest() {
        final List<String> got = new ArrayList<>();
        run(new CombinationInfoTask(context(), new CombinationInfoTask.CombinationCallback() {
            public void onDone(ArrayList<MHDItem> items) {
                // Each item adds one line of the form "id name / desc". The expected order puts
                // the regional system first, then another integrated system, then the rest.
                for (MHDItem item : items) got.add(item.id + " " + item.name + " / " + item.desc);
            }

            public void onError(String msg) {
            }

            public void onStart() {
            }
        }));
        assertEquals("[PID Pražská integrovaná doprava / Praha a Středočeský kraj, "
                + "IDSJMK IDS Jihomoravského kraje / Brno a Jihomoravský kraj, "
                + "IDOL Liberec a Jablonec nad Nisou / MHD Liberec]", got.toString());
    }

    @Test
    public void timetableInfo_allRowFirstUnmasked_maskIgnoresCaseAndAccents() {
        // A plain Activity hosts a StationListAdapter in STATION mode, and TimetableInfoTask is
        // given the ListView that holds it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        StationListAdapter adapter = new StationListAdapter(activity, R.layout.row_station, list);
        adapter.mode = StationListAdapter.ListMode.STATION;
        list.setAdapter(adapter);
        List<String> names = new ArrayList<>();

        // Without a mask, the ALL row comes first, followed by every stop with its list-id suffix.
        run(new TimetableInfoTask(activity, list, new ProgressDialog(activity), true), "PID");
        for (MHDItem item : adapter.visibleItems) names.add(item.id + " " + item.name);
        assertEquals("[ALL Všechny směry, 101 Dejvická#200003, 102 Hradčanská#200003, 103 Malostranská#200003, "
                + "104 Můstek#200003, 105 Muzeum#200003, 106 Náměstí Míru#200003]", names.toString());

        // The mask "MU" matches both Můstek and Muzeum despite the differences in case and
        // accents, and no ALL row is added when a mask is given.
        run(new TimetableInfoTask(activity, list, new ProgressDialog(activity), true), "PID", "MU");
        names.clear();
        for (MHDItem item : adapter.visibleItems) names.add(item.name);
        assertEquals("[Můstek#200003, Muzeum#200003]", names.toString());
    }

    @Test
    public void circleStations_withinRadiusNearestFirstWithLines() {
        // Only stations within the task's radius come back, nearest first. So Náměstí Míru
        // precedes Muzeum, and Dejvická and Hradčanská are absent.
        Location here = new Location("test");
        here.setLatitude(50.0754);
        here.setLongitude(14.4375);
        Results r = new Results();
        run(new CircleStationsTask(context(), here, "PID", r));
        List<String> names = new ArrayList<>();
        for (Station s : r.stations) names.add(s.name + " | " + s.lines);
        assertEquals("[Náměstí Míru | Tram 22; Bus 135, Muzeum | Metro A; Bus 135, Můstek | Metro A, "
                + "Malostranská | Metro A; Tram 22]", names.toString());
        Station muzeum = r.stations.get(1);
        // Position and system id are copied from the response into the Station and compared as one
        // line of text.
        assertEquals("50.0794 14.4304 PID", muzeum.lat + " " + muzeum.lon + " " + muzeum.combID);
    }

    @Test
    public void departureSearch_afterBeforeAndViaDestination() {
        Board b = pid("Dejvická", null);
        // The forward search begins at 08:00. The backward search lists the five earlier
        // departures in time order, ending at 07:54, so 08:00 itself is excluded.
        assertEquals("08:00 A Muzeum, 08:06 A Muzeum, 08:12 A Muzeum, 08:18 A Muzeum, 08:24 A Muzeum",
                rows(b, departures(b, 5, false)));
        assertEquals("07:30 A Muzeum, 07:36 A Muzeum, 07:42 A Muzeum, 07:48 A Muzeum, 07:54 A Muzeum",
                rows(b, departures(b, 5, true)));

        Board to = pid("Hradčanská", "Náměstí Míru");
        List<IDeparture> deps = departures(to, 3, false);
        assertEquals("08:05 22 Náměstí Míru, 08:15 22 Náměstí Míru, 08:25 22 Náměstí Míru", rows(to, deps));
        assertEquals("08:17", hm(deps.get(0).getArrival()));
        assertTrue(deps.get(0).isLowDeck());
    }

    @Test
    public void searchTask_connectionDirectAndWithOneChange() {
        Board b = pid("Dejvická", "Náměstí Míru");
        b.isConnection = true;
        Results r = new Results();
        run(new SearchTask(context(), b, eight(), true, 5, r));
        assertEquals(5, r.list.size());
        assertEquals(1, r.list.get(0).getChangesCount());
        List<String> legs = new ArrayList<>();
        for (ConnectionItem leg : r.list.get(0).getConnectionItems(b))
            legs.add(leg.getFirstLine(b) + " " + hm(leg.startTime) + " " + leg.getFrom(b) + " → "
                    + hm(leg.endTime) + " " + leg.getTo(b));
        assertEquals("[A 08:00 Dejvická → 08:02 Hradčanská, 22 08:05 Hradčanská → 08:17 Náměstí Míru]", legs.toString());

        Board direct = pid("Dejvická", "Muzeum");
        // r is replaced by a fresh Results, so values left from the first search cannot satisfy
        // these checks.
        run(new SearchTask(context(), direct, eight(), true, 1, r = new Results()));
        assertEquals(0, r.list.get(0).getChangesCount());
        assertEquals("08:00 A Muzeum", rows(direct, r.list));
        assertEquals("08:09", hm(r.list.get(0).getArrival()));
    }

    static class Stops implements ConnectionSearchTask.ConnectionListener {
        List<String> rows = new ArrayList<>();

        public void onConnections(ArrayList<Pair<String, String>> timeStops, int from, int to) {
            // Each callback appends the stop rows and then "from-to", the boarding and alighting
            // indexes into those rows.
            for (Pair<String, String> p : timeStops) rows.add(p.first + " " + p.second);
            rows.add(from + "-" + to);
        }
    }

    @Test
    public void connectionSearch_stopsOfDepartureWithBoardingAndAlighting() {
        Board b = pid("Dejvická", null);
        Stops s = new Stops();
        // For a board without a destination, the whole trip is listed, from index 0 to index 4.
        run(new ConnectionSearchTask(context(), b, departures(b, 1, false).get(0), s));
        assertEquals("[08:00 Dejvická, 08:02 Hradčanská, 08:04 Malostranská, 08:07 Můstek, 08:09 Muzeum, 0-4]",
                s.rows.toString());

        Board to = pid("Malostranská", "Náměstí Míru");
        run(new ConnectionSearchTask(context(), to, departures(to, 1, false).get(0), s = new Stops()));
        assertEquals("[08:05 Hradčanská, 08:08 Malostranská, 08:17 Náměstí Míru, 1-2]", s.rows.toString());
    }

    @Test
    public void connectionSearch_stopWithoutTimesKeepsBoardingAndAlightingOnTheirStops() {
        Board b = pid("Dejvická", null);
        ConnectionSearchTask task = new ConnectionSearchTask(context(), b, departures(b, 1, false).get(0), new Stops());
        // Builds the tree that parseConnections reads: r, then SearchConnectionInfoResult,
        // oConnInfo, aoConnections, and aoTrains carrying iFrom and iTo. Inside that sits
        // oTrainData, holding oInfo and one aoRoute per stop.
        SoapObject trip = new SoapObject("", "oTrainData").addSoapObject(new SoapObject("", "oInfo"));
        // Hradčanská gets no sDepTime. iFrom 2 and iTo 3 count it as a stop, so they point at
        // Malostranská and Můstek within the four-stop route.
        for (String stop : new String[]{"Dejvická 08:00", "Hradčanská", "Malostranská 08:04", "Můstek 08:07"}) {
            String[] nameTime = stop.split(" ");
            SoapObject row = new SoapObject("", "aoRoute").addSoapObject(new SoapObject("", "oStation").addAttribute("sName", nameTime[0]));
            trip.addSoapObject(nameTime.length > 1 ? row.addAttribute("sDepTime", nameTime[1]) : row);
        }
        SoapObject trains = new SoapObject("", "aoTrains").addAttribute("iFrom", 2).addAttribute("iTo", 3).addSoapObject(trip);
        task.parseConnections(new SoapObject("", "r").addSoapObject(new SoapObject("", "SearchConnectionInfoResult").addSoapObject(
                new SoapObject("", "oConnInfo").addSoapObject(new SoapObject("", "aoConnections").addSoapObject(trains)))));
        // The untimed stop is dropped and both indexes shift down by one: 2 becomes 1 and 3
        // becomes 2. They still name the same stops in the three-row list.
        assertEquals(3, task.timeStops.size());
        assertEquals("Malostranská", task.timeStops.get(task.fromIndex).second);
        assertEquals("Můstek", task.timeStops.get(task.toIndex).second);
    }

    @Test
    public void unknownSystem_faultReachesErrorPaths() {
        // The server does not know system XXX, so every task takes its error path and leaves its
        // result null. The departure search reports a different message from the connection search
        // and the nearby-station search.
        Board b = board("Dejvická#200003", "Muzeum#200003", "XXX", "?");
        Results r = new Results();
        run(new DepartureSearchTask(context(), b, eight(), true, 5, r));
        assertNull(r.list);
        assertEquals("Nepodařilo se načíst...", r.error);

        run(new SearchTask(context(), b, eight(), true, 5, r = new Results()));
        assertNull(r.list);
        assertEquals("Chyba stahování", r.error);

        run(new CircleStationsTask(context(), new Location("test"), "XXX", r = new Results()));
        assertNull(r.stations);
        assertEquals("Chyba stahování", r.error);
    }
}
