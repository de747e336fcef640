package pitr.mhddepartures;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;

import static org.robolectric.Shadows.shadowOf;

/** Boards stored as the app stores them, and waiting for the main looper. */
public class TestSupport {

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
}
