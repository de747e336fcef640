/*
 * Robolectric tests of SelectMHD, which walks from transport system to stop to destination. setUp
 * clears the stored boards and then starts a local CrwsServer that the server URL setting points
 * at. The helpers start the activity, optionally with a QUICK extra, and tap rows by name after
 * spinning the main looper until the network tasks have filled the adapter. The tests check the
 * boards the flow saves, the duplicate-board alert, the filter's handling of case and accents, and
 * quick search, which opens departures without saving anything.
 */
package pitr.mhddepartures.Activities;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import crws.CrwsServer;
import pitr.mhddepartures.Helpers.ObjectFileStore;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.MHDItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pitr.mhddepartures.TestSupport.context;
import static pitr.mhddepartures.TestSupport.startServer;
import static pitr.mhddepartures.TestSupport.storeBoards;
import static pitr.mhddepartures.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SelectMHDTest {
    CrwsServer server;

    @Before
    public void setUp() throws Exception {
        storeBoards();
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A quick value of 0 leaves the QUICK extra out, so the activity sees no extra at all rather
     * than a zero value.
     */
    static SelectMHD start(int quick) {
        Intent intent = new Intent(context(), SelectMHD.class);
        if (quick != 0) intent.putExtra("QUICK", quick);
        return Robolectric.buildActivity(SelectMHD.class, intent).setup().get();
    }

    /** Waits for a row whose name (without "#listId") is given, then taps it. */
    static void choose(SelectMHD a, String name) {
        // The position is looked up again after the wait because rows are filled asynchronously.
        // The click passes a null view and an id of 0.
        waitFor(() -> position(a, name) >= 0);
        a.listView.performItemClick(null, position(a, name), 0);
    }

    static int position(SelectMHD a, String name) {
        ArrayList<MHDItem> rows = a.adapter.visibleItems;
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).name.split("#")[0].equals(name)) return i;
        return -1;
    }

    static ArrayList<Board> boards() {
        // Invalidating first forces a reread of the board file, so the list shows what the
        // activity saved rather than a cached copy.
        BoardRepository.invalidate();
        return BoardRepository.getBoardRepository(context()).boards;
    }

    @Test
    public void boardsAreAddedAndTheSameOneAlerts() {
        SelectMHD a = start(0);
        choose(a, "Pražská integrovaná doprava");
        // After the first fetch, the system list is kept in the MHDS_SK file, and the later rounds
        // read it from there.
        assertNotNull(ObjectFileStore.readObjectFromFile(context(), "MHDS_SK"));
        choose(a, "Dejvická");
        choose(a, "Všechny směry");
        assertTrue(a.isFinishing());
        Board all = boards().get(0);
        assertEquals("Dejvická#200003", all.fromName);
        assertNull(all.toName);
        assertEquals("PID", all.combID);
        assertEquals("Pražská integrovaná doprava", all.mhdName);
        assertFalse(all.isConnection);
        assertEquals("Dejvick_PID", all.id);

        // The systems now come from the stored list; the filter ignores case and accents.
        for (int round = 0; round < 2; round++) {
            SelectMHD s = start(0);
            choose(s, "Pražská integrovaná doprava");
            choose(s, "Dejvická");
            // The seven rows are the all-directions row plus six stops. The filter must then leave
            // one row, and ticking chkConnection makes the chosen stop the board's destination.
            waitFor(() -> s.adapter.allItems.size() == 7);
            s.txtFilter.setText("namesti MIRU");
            waitFor(() -> s.adapter.visibleItems.size() == 1);
            s.chkConnection.setChecked(true);
            choose(s, "Náměstí Míru");
            // Round 0 adds the connection board and finishes. Round 1 tries the same board, so the
            // activity stays open and shows the duplicate alert checked after the loop, leaving
            // two boards stored.
            assertEquals(round == 0, s.isFinishing());
        }
        assertEquals("Snažíte se přidat tabuli, kterou již máte přidanou",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, boards().size());
        Board conn = boards().get(1);
        assertEquals("Náměstí Míru#200003", conn.toName);
        assertTrue(conn.isConnection);
        assertEquals("PID", conn.combID);
    }

    @Test
    public void quickSearchOpensDeparturesAndSavesNothing() {
        SelectMHD a = start(1);
        choose(a, "Pražská integrovaná doprava");
        choose(a, "Dejvická");
        waitFor(() -> a.adapter.allItems.size() == 7);
        // Back leaves the destination step. The wait for six rows shows that the stop list is
        // reloaded without the ALL row.
        a.onBackPressed();
        // The search key asks the server with the typed mask: only the matching stop, no "ALL" row.
        waitFor(() -> a.adapter.allItems.size() == 6);
        a.txtFilter.setText("hradcanska");
        waitFor(() -> a.adapter.visibleItems.size() == 1);
        a.txtFilter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // allItems itself drops to one row, not just visibleItems, which shows the server was
        // asked again rather than the list being filtered locally.
        waitFor(() -> a.adapter.allItems.size() == 1);
        choose(a, "Hradčanská");
        choose(a, "Náměstí Míru");

        // In quick mode, choosing the destination opens DeparturesOverview with the built board in
        // the "board" extra, and the stored board list must stay empty.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DeparturesOverview.class.getName(), next.getComponent().getClassName());
        Board b = (Board) next.getSerializableExtra("board");
        assertEquals("Hradčanská#200003", b.fromName);
        assertEquals("Náměstí Míru#200003", b.toName);
        assertEquals("PID", b.combID);
        assertTrue(boards().isEmpty());
    }
}
