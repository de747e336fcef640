/*
 * Callbacks from a SearchTask on the UI thread: onStart first, then either onResults or onError.
 */
package pitr.mhddepartures.network;

import java.util.ArrayList;

import pitr.mhddepartures.Objects.IDeparture;

public interface SearchListener {
    public void onStart();

    void onResults(ArrayList<IDeparture> connections);

    void onError(String errorMsg);
}
