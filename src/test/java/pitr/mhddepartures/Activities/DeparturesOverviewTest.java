/*
 * Robolectric tests for the departures screen, run against a local CRWS test server started before
 * each test and stopped after it. Each test opens the activity with a "boardID" or "board" extra,
 * polls until departures arrive, and then reads rendered row views from the activity's adapter.
 * Together the tests cover paging to earlier departures, refresh, minute redraws, route and
 * connection dialogs, offline reading from the cache and the error state. Shared helpers render
 * rows, tap the first row to open its dialog and detect bold text.
 */
package pitr.mhddepartures.Activities;

import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pitr.mhdtabule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import crws.CrwsServer;
import pitr.mhddepartures.Helpers.DepartureCache;
import pitr.mhddepartures.Helpers.DepartureLoader;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.Departure;
import pitr.mhddepartures.Objects.IDeparture;
import pitr.mhddepartures.network.SearchListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pitr.mhddepartures.TestSupport.board;
import static pitr.mhddepartures.TestSupport.context;
import static pitr.mhddepartures.TestSupport.idle;
import static pitr.mhddepartures.TestSupport.startServer;
import static pitr.mhddepartures.TestSupport.storeBoards;
import static pitr.mhddepartures.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class DeparturesOverviewTest {
    /**
     * A fresh server per test, so one test's stop() in tearDown does not affect the next test.
     */
    CrwsServer server;
    /**
     * A board with no destination; setUp stores it so the "boardID" tests can find it by id.
     */
    Board dejvicka = board("Dejvická#200003", null, "PID", "Praha");

    @Before
    public void setUp() throws Exception {
        server = startServer();
        storeBoards(dejvicka);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passing wait as false suits screens that either fill without network or are expected to
     * fail; otherwise it polls until at least one departure is loaded.
     */
    static DeparturesOverview open(String extra, java.io.Serializable value, boolean wait) {
        Intent intent = new Intent(context(), DeparturesOverview.class).putExtra(extra, value);
        DeparturesOverview a = Robolectric.buildActivity(DeparturesOverview.class, intent).setup().get();
        if (wait) waitFor(() -> !a.departures.isEmpty());
        return a;
    }

    static String text(DeparturesOverview a, int row, int id) {
        // A null convertView makes the adapter inflate a new row, so each call reads fresh text
        // for that position.
        View v = a.adapter.getView(row, null, (ListView) a.findViewById(R.id.listDepartures));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Every row shows the line and destination, an HH:mm time, and the rows go in time order. */
    static void assertRows(DeparturesOverview a, String line, String destination) {
        for (int i = 0; i < a.departures.size(); i++) {
            assertEquals(line, text(a, i, R.id.txtLine));
            assertEquals(destination, text(a, i, R.id.txtDestination));
            assertTrue(text(a, i, R.id.txtTime).matches("\\d\\d:\\d\\d"));
            // Equal times are allowed; only a later departure before an earlier one fails.
            if (i > 0) assertTrue(a.departures.get(i - 1).getTime() <= a.departures.get(i).getTime());
        }
        // A screen with listed departures must not also show the error text.
        assertEquals(View.GONE, a.txtError.getVisibility());
    }

    /**
     * Clicks position 0 and returns the adapter of the list inside the latest alert dialog, i.e.
     * the route stops or the connection legs.
     */
    static ListAdapter tapRoute(DeparturesOverview a) {
        ListView list = a.findViewById(R.id.listDepartures);
        list.performItemClick(null, 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    }

    static boolean bold(Object row) {
        // Only spans over the first character are checked, so a row counts as bold when its start
        // is styled.
        return row instanceof Spanned && ((Spanned) row).getSpans(0, 1, StyleSpan.class).length > 0;
    }

    @Test
    public void stopBoardListsEarlierRefreshesAndRedrawsEachMinute() {
        DeparturesOverview a = open("boardID", dejvicka.id, true);
        assertEquals(20, a.departures.size());
        assertRows(a, "A", "Muzeum");
        IDeparture first = a.departures.get(0);

        shadowOf(a).clickMenuItem(R.id.action_earlier);
        waitFor(() -> a.departures.size() > 20);
        // After loading earlier departures, the original first departure is exactly 20 from the
        // end, so the new ones were inserted in front of the original 20.
        assertSame(first, a.departures.get(a.departures.size() - 20));
        assertRows(a, "A", "Muzeum");

        shadowOf(a).clickMenuItem(R.id.action_refresh);
        // Refresh drops the earlier page and returns to a 20-item list that starts no earlier than
        // before.
        waitFor(() -> a.departures.size() == 20);
        assertTrue(a.departures.get(0).getTime() >= first.getTime());

        // A one-element array so the anonymous observer can increment a count the test reads
        // afterwards.
        final int[] redraws = {0};
        a.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        context().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // One TIME_TICK broadcast must cause exactly one adapter change notification.
        assertEquals(1, redraws[0]);

        // A departure that left two minutes ago shows the under-a-minute placeholder.
        ((Departure) a.departures.get(0)).time = System.currentTimeMillis() - 2 * 60000;
        assertEquals("**", text(a, 0, R.id.txtTimeSpan));
    }

    @Test
    public void destinationBoardShowsTram22AndItsRouteWithBoardingAndAlighting() {
        DeparturesOverview a = open("board", board("Hradčanská#200003", "Náměstí Míru#200003", "PID", "Praha"), true);
        assertRows(a, "22", "Náměstí Míru");

        ListAdapter stops = tapRoute(a);
        assertEquals(3, stops.getCount());
        String[] names = {"Hradčanská", "Malostranská", "Náměstí Míru"};
        for (int i = 0; i < 3; i++) {
            assertTrue(stops.getItem(i).toString().matches("\\d\\d:\\d\\d  " + names[i]));
            // In the three-stop route, the first and last stops (boarding and alighting) are bold
            // and the middle stop is not.
            assertEquals(i != 1, bold(stops.getItem(i)));
        }
    }

    @Test
    public void connectionBoardShowsChangesAndLegs() {
        Board b = board("Dejvická#200003", "Náměstí Míru#200003", "PID", "Praha");
        // The same from/to pair, flagged as a connection, makes rows show the number of changes
        // before the destination.
        b.isConnection = true;
        DeparturesOverview a = open("board", b, true);
        assertEquals("(1 přest.) Muzeum", text(a, 0, R.id.txtDestination));
        assertEquals("A", text(a, 0, R.id.txtLine));

        ListAdapter legs = tapRoute(a);
        assertEquals(2, legs.getCount());
        String firstLeg = legs.getItem(0).toString(), lastLeg = legs.getItem(1).toString();
        assertTrue(firstLeg.matches("A \\(směr Muzeum\\)\n\\d\\d:\\d\\d  Dejvická\n\\d\\d:\\d\\d  .+"));
        // (?s) lets .+ span the newlines of the earlier lines of the leg, so only the final
        // arrival line is pinned.
        assertTrue(lastLeg.matches("(?s).+\n\\d\\d:\\d\\d  Náměstí Míru"));
    }

    @Test
    public void offlineBoardIsReadFromCache() {
        Board b = BoardRepository.getBoardRepository(context()).getBoard(dejvicka.id);
        // Loads departures from the live server once and saves them, which fills the cache the
        // offline open then reads.
        DepartureLoader.fetchDepartures(context(), b, null, true, 20, new SearchListener() {
            public void onStart() {
            }

            public void onResults(ArrayList<IDeparture> departures) {
                b.addDepartures(departures);
                b.saveDepartures(context());
                BoardRepository.getBoardRepository(context()).saveRepository();
            }

            public void onError(String message) {
            }
        });
        waitFor(() -> DepartureCache.loadDepartures(b, context()) != null);
        // Forces the next repository access to read from storage instead of reusing the in-memory
        // boards.
        BoardRepository.invalidate();
        // With the server down, the departures asserted below can come only from the cache.
        server.stop();

        DeparturesOverview a = open("boardID", dejvicka.id, false);
        // Checked without waiting, so the cached departures must already be present when setup()
        // returns.
        assertEquals(20, a.departures.size());
        assertRows(a, "A", "Muzeum");
    }

    @Test
    public void errorTextWhenTheServerFails() {
        // With combID "XYZ" the request is expected to fail, leaving the error text shown and the
        // progress indicator not visible.
        DeparturesOverview a = open("board", board("Dejvická#200003", null, "XYZ", "Praha"), false);
        waitFor(() -> a.txtError.getVisibility() == View.VISIBLE);
        assertEquals("Nepodařilo se načíst...", a.txtError.getText().toString());
        assertFalse(a.progress.getVisibility() == View.VISIBLE);
    }
}
