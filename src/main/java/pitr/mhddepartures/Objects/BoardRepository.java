/*
 * BoardRepository keeps one process-wide repository of saved boards, loaded lazily from the
 * private file "boardRep.bin" by Java serialization. A failed read, including a missing file,
 * gives an empty repository. The Context from the latest getBoardRepository call is kept in a
 * static field and used by remove and saveRepository, so that call must come first. invalidate
 * drops the instance so the next call reads the file again.
 */
package pitr.mhddepartures.Objects;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import pitr.mhddepartures.Helpers.DepartureCache;
import pitr.mhddepartures.Widget;

@Keep
public class BoardRepository implements Serializable {
    private static BoardRepository instance;
    static Context context;
    public ArrayList<Board> boards = new ArrayList<>();

    protected BoardRepository() {
    }

    public static BoardRepository getBoardRepository(Context context) {
        // The context is replaced on every call, even when the cached instance is returned.
        BoardRepository.context = context;
        try {
            if (instance == null) {
                try (FileInputStream fis = context.openFileInput("boardRep.bin");
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    instance = (BoardRepository) ois.readObject();
                }
            }
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            instance = new BoardRepository();
            return instance;
        }
    }

    public static void invalidate() {
        instance = null;
    }

    public Board getBoard(String id) {
        for (Board b : boards) {
            if (b.id.equals(id))
                return b;
        }
        return null;
    }

    public void remove(String id) {
        Board b = getBoard(id);
        if (b != null) {
            boards.remove(b);
            DepartureCache.deleteDepartures(b, context);
        }
        // The flag is set even when no board matched the id; the change is not written to disk
        // until saveRepository.
        Widget.refreshEnabled = true;
    }

    public void saveRepository() {
        try {
            FileOutputStream fos = context.openFileOutput("boardRep.bin", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Writes the static instance, not this, and replaces the whole file.
            oos.writeObject(instance);
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
