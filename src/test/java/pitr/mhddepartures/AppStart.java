/*
 * Launches the home activity against a local CrwsServer and prints one block of text describing
 * the screen. The block holds the toolbar title, four text fields per board row, the empty-list
 * message when it is visible, the drawer entries, and any activity Home started. The server is
 * stopped in finally, so it is shut down even when a step throws.
 */
package pitr.mhddepartures;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pitr.mhdtabule.R;

import crws.CrwsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pitr.mhddepartures.Activities.HomeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): not a test. Runs the app from its launcher activity in Robolectric, with the
 * server URL setting pointed at the CRWS stand-in, and prints what the home screen shows.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CrwsServer server = TestSupport.startServer();
        try {
            // visible() attaches the activity's window after setup, as a real launch would.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            StringBuilder out = new StringBuilder("\n== " + home.getApplication().getClass().getSimpleName()
                    + " started, server URL " + server.url() + "\n");
            out.append("== ").append(((Toolbar) home.findViewById(R.id.toolbar)).getTitle()).append('\n');
            ListView boards = home.findViewById(R.id.boardslist);
            for (int i = 0; i < home.boardsAdapter.getCount(); i++) {
                // Rows are inflated directly from the adapter with no recycled view, so they are
                // available even before the ListView has laid them out.
                View row = home.boardsAdapter.getView(i, null, boards);
                out.append("  * ").append(text(row, R.id.stationName)).append(" | ").append(text(row, R.id.stationToName))
                        .append(" | ").append(text(row, R.id.cityName)).append(" | ").append(text(row, R.id.txtValidity)).append('\n');
            }
            TextView empty = home.findViewById(R.id.txtEmptyList);
            if (empty.getVisibility() == View.VISIBLE)
                out.append("  ").append(empty.getText()).append('\n');
            out.append("== drawer:");
            ListView nav = home.findViewById(R.id.navList);
            // The loop starts at 1, so the drawer adapter's first entry is left out of the output.
            for (int i = 1; i < nav.getAdapter().getCount(); i++)
                out.append(" [").append(text(nav.getAdapter().getView(i, null, nav), R.id.txtName)).append(']');
            // The started activity is read last, after the lists have been collected. On a first
            // run this can be the welcome screen.
            android.content.Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null)
                out.append("\n== then opened: ").append(next.getComponent().getShortClassName());
            System.out.println(out);
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the text of a child TextView. The cast throws if the id belongs to any other kind of
     * view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
