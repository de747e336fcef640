/*
 * Robolectric tests of the offline download of departure boards, started from HomeActivity's menus
 * against an in-process CrwsServer. setUp clears the static TableUpdater.isRunning flag, starts
 * the server, saves a board without a destination and one with a destination, and only then builds
 * the activity. Each test starts a download from the UI and polls with waitFor until it visibly
 * ends (a toast, a changed repository instance, a board turned offline). It then reads the board
 * back through stored and checks its cache with assertCachedTwoWeeks.
 */
package pitr.mhddepartures.network;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import crws.CrwsServer;
import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Helpers.DepartureCache;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.IDeparture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pitr.mhddepartures.TestSupport.board;
import static pitr.mhddepartures.TestSupport.context;
import static pitr.mhddepartures.TestSupport.pickBoardMenu;
import static pitr.mhddepartures.TestSupport.startServer;
import static pitr.mhddepartures.TestSupport.storeBoards;
import static pitr.mhddepartures.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TableUpdaterTest {
    /**
     * Milliseconds in one day; 13 * DAY and 16 * DAY bound how far ahead validTo may lie.
     */
    static final long DAY = 24 * 3600000L;
    CrwsServer server;
    Board museum, tram;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The flag is static and so survives from one test to the next; it is cleared before the
        // activity can start a download.
        TableUpdater.isRunning = false;
        server = startServer();
        museum = board("Muzeum#1", null, "PID", "Praha");
        tram = board("Hradčanská#1", "Náměstí Míru#1", "PID", "Praha");
        // Saved before the activity is built so that its list shows them; the tests take list row
        // 0 to be museum.
        storeBoards(museum, tram);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The board as saved, read back from the repository's file. */
    static Board stored(Board b) {
        BoardRepository.invalidate();
        return BoardRepository.getBoardRepository(context()).getBoard(b.id);
    }

    static void assertCachedTwoWeeks(Board b) {
        assertTrue(b.isOffline);
        // Exactly two weeks ahead is 14 * 86,400,000 = 1,209,600,000 ms, inside the open window
        // from 1,123,200,000 to 1,382,400,000 ms.
        long ahead = b.validTo.getTime() - new Date().getTime();
        assertTrue(ahead > 13 * DAY && ahead < 16 * DAY);
        // Polled until the saved departures can be loaded; getUpcomingDepartures is then asked for
        // five and must return five.
        waitFor(() -> DepartureCache.loadDepartures(b, context()) != null);
        ArrayList<IDeparture> upcoming = DepartureCache.getUpcomingDepartures(b, 5, context());
        assertEquals(5, upcoming.size());
    }

    @Test
    public void downloadOneBoardCachesTwoWeeks() {
        pickBoardMenu(home, 0, 666);
        waitFor(() -> "Odjezdy staženy do režimu offline ".equals(ShadowToast.getTextOfLatestToast()));
        Board saved = stored(museum);
        assertCachedTwoWeeks(saved);
        // A row view built fresh from the adapter must show the validity end as "do " followed by
        // validTo in dd.MM.yyyy.
        View row = home.boardsAdapter.getView(0, null, (ListView) home.findViewById(R.id.boardslist));
        assertEquals("do " + new SimpleDateFormat("dd.MM.yyyy").format(saved.validTo),
                ((TextView) row.findViewById(R.id.txtValidity)).getText().toString());
        // The progress dialog must be closed once the download has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelStopsPagingAndKeepsBoardOnline() {
        pickBoardMenu(home, 0, 666);
        // The instance held before cancelling. The wait below ends when getBoardRepository hands
        // out a different one, which the test takes as the sign that the cancelled run is over.
        BoardRepository before = BoardRepository.getBoardRepository(context());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> BoardRepository.getBoardRepository(context()) != before);
        assertFalse(stored(museum).isOffline);
        assertNull(DepartureCache.loadDepartures(museum, context()));
    }

    @Test
    public void downloadAllBoardsWithNotificationProgress() {
        shadowOf(home).clickMenuItem(R.id.refresh_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first wake lock taken is kept so that its release can be checked after the whole
        // run.
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
        PowerManager.WakeLock firstBoardLock = ShadowPowerManager.getLatestWakeLock();
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        // Waits for notification 123456 to report progress above zero before its maximum and text
        // are read.
        waitFor(() -> shadowOf(notifications).getNotification(123456) != null
                && shadowOf(notifications).getNotification(123456).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        Notification progress = shadowOf(notifications).getNotification(123456);
        assertEquals(28, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Stahování... (tabule "));

        BoardRepository repository = BoardRepository.getBoardRepository(context());
        waitFor(() -> repository.getBoard(museum.id).isOffline);
        waitFor(() -> "Stahování tabulí dokončeno".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TableUpdater.isRunning);
        assertCachedTwoWeeks(stored(museum));
        assertCachedTwoWeeks(stored(tram));
        // After the run the progress notification is removed and the first wake lock is no longer
        // held.
        assertNull(shadowOf(notifications).getNotification(123456));
        assertFalse(firstBoardLock.isHeld());

        // Started twice in a row, the download runs once.
        int toasts = ShadowToast.shownToastCount();
        new TableUpdater().startAll(home);
        new TableUpdater().startAll(home);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Waits for the single run to end before tearDown stops the server.
        waitFor(() -> !TableUpdater.isRunning);
    }
}
