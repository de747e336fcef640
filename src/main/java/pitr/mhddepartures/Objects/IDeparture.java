/*
 * IDeparture is the common view over a direct Departure, a single ConnectionItem leg or a
 * multi-leg Connection; name lookups take the Board whose tables hold the indices, and
 * getConnectionItems returns null for the single forms.
 */
package pitr.mhddepartures.Objects;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public interface IDeparture {
	long getArrival();

	int getChangesCount();

	ArrayList<ConnectionItem> getConnectionItems(Board b);

	int getDelay();

	String getDuration();

	String getFirstDestination(Board b);

	String getFirstLine(Board b);

	String getFrom(Board b);

	long getTime();

	String getTimeSpanString();

	long getTimestamp();

	String getTo(Board b);

	boolean isLowDeck();

	void setDelay(int delay);

	void setTimestamp(long timestamp);
}
