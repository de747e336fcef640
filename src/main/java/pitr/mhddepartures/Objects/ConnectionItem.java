/*
 * ConnectionItem is one leg of a Connection: iFrom, iTo and iDirection are positions in the
 * board's destinations table, iLine is a position in its line table, and startTime and endTime are
 * epoch milliseconds. It also implements IDeparture by itself, with zero changes and no sub-items,
 * so a single leg can be shown like a departure.
 */
package pitr.mhddepartures.Objects;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.DisplayHelper;

@Keep
public class ConnectionItem implements Serializable, IDeparture {
	static final long serialVersionUID = -8562109710439869914L;
	public short iFrom = 0;
	public short iTo = 0;
	public short iDirection = 0;
	public short iLine = 0;
	public byte type = 0;
	public long startTime = 0;
	public long endTime = 0;
	public boolean isLowDeck = false;
	public int delay = -1;
	public long timestamp = System.currentTimeMillis();

	/**
	 * delay and timestamp are not transient, so stream values overwrite these presets; the presets
	 * stay only when the stream lacks those fields.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		this.delay = -1;
		this.timestamp = System.currentTimeMillis();
		ois.defaultReadObject();
	}

	@Override
	public long getArrival() {
		return endTime;
	}

	@Override
	public int getChangesCount() {
		return 0;
	}

	@Override
	public ArrayList<ConnectionItem> getConnectionItems(Board board) {
		// Null rather than an empty list, so callers must check before iterating.
		return null;
	}

	@Override
	public int getDelay() {
		return delay;
	}

	@Override
	public String getDuration() {
		return DisplayHelper.formatCountdown(startTime, endTime);
	}

	@Override
	public String getFirstDestination(Board board) {
		return board.getName(iDirection);
	}

	@Override
	public String getFirstLine(Board board) {
		return board.getLineName(iLine);
	}

	@Override
	public String getFrom(Board board) {
		return board.getName(iFrom);
	}

	@Override
	public long getTime() {
		return startTime;
	}

	@Override
	public String getTimeSpanString() {
		// Countdown from now until this leg starts.
		return DisplayHelper.formatCountdown(new Date().getTime(), startTime);
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String getTo(Board board) {
		return board.getName(iTo);
	}

	@Override
	public boolean isLowDeck() {
		return isLowDeck;
	}

	@Override
	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
