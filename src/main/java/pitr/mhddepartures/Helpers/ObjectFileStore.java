/*
 * Reads and writes one Java-serialized object per file in app-private storage. Both methods
 * swallow every exception: reading then returns null and writing reports nothing, so callers
 * cannot tell a missing file from an unreadable one.
 */
package pitr.mhddepartures.Helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileStore {
    public static Object readObjectFromFile(Context ctx, String filename) {
        try (FileInputStream f = ctx.openFileInput(filename);
             ObjectInputStream i = new ObjectInputStream(f)) {
            return i.readObject();
        } catch (Exception e) { }

        return null;
    }

    public static void writeObjectToFile(Context ctx, String filename, Object obj) {
        try {
            FileOutputStream f = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream o = new ObjectOutputStream(f);
            o.writeObject(obj);
            o.close();
            f.close();
        } catch (Exception e) { }
    }
}
