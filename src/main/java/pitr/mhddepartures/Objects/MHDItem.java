/*
 * MHDItem is a serializable record of id, name and desc, whose toString returns the id, so any
 * string conversion shows the id rather than the name.
 */
package pitr.mhddepartures.Objects;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MHDItem implements Serializable {
    public String id;
    public String name;
    public String desc;

    @Override
    public String toString() {
        return id;
    }
}
