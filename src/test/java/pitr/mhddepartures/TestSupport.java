package pitr.mhddepartures;

import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pitr.mhdtabule.R;

import org.robolectric.RuntimeEnvironment;

import crws.CrwsServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;

import static org.robolectric.Shadows.shadowOf;

/** Boards stored as the app stores them, the CRWS stand-in, and waiting for the main looper. */
public class TestSupport {

    /** Starts the CRWS stand-in on a free port and points the server URL setting at it. */
    public static CrwsServer startServer() throws IOException {
        CrwsServer server = CrwsServer.start(0, "stubs/crws/timetable.txt");
        AppPreferences.setServerUrl(context(), server.url());
        return server;
    }

    /** Runs the main looper until the condition holds; network tasks answer on a worker thread. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A board as SelectMHD builds it: names carry "#listId", the id comes from boardFileName. */
    public static Board board(String from, String to, String combID, String mhdName) {
        Board b = new Board();
        b.fromName = from;
        b.toName = to;
        b.combID = combID;
        b.mhdName = mhdName;
        b.id = DisplayHelper.boardFileName(b);
        return b;
    }

    /** Stores the boards and forgets the repository, so the app reads them back from its file. */
    public static void storeBoards(Board... boards) {
        BoardRepository.invalidate();
        BoardRepository repository = BoardRepository.getBoardRepository(context());
        repository.boards.clear();
        for (Board b : boards) repository.boards.add(b);
        repository.saveRepository();
        BoardRepository.invalidate();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the board menu of a Home row and picks an item by its id, as a tap would. */
    public static void pickBoardMenu(HomeActivity home, int position, int itemId) {
        ListView boards = home.findViewById(R.id.boardslist);
        home.boardsAdapter.getView(position, null, boards).findViewById(R.id.btnMore).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(list, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
