/*
 * Connection is an IDeparture made of ordered ConnectionItem legs: start time, delay, timestamp,
 * line and origin come from the first leg, while arrival and final stop come from the last. Stop
 * and line names are looked up through the board's tables by int index. All methods except
 * getConnectionItems and isLowDeck need at least one leg, since get(0) fails on an empty list.
 */
package pitr.mhddepartures.Objects;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.DisplayHelper;

@Keep
public class Connection implements IDeparture, Serializable {
	static final long serialVersionUID = -8507224844155058362L;
	public ArrayList<ConnectionItem> conections = new ArrayList<>();
    /*
    startTime: z getTime, konec z poslednijho endtime
     */

	@Override
	public long getArrival() {
		return conections.get(conections.size() - 1).endTime;
	}

	@Override
	public int getChangesCount() {
		// One change between each pair of legs, e.g. 3 legs give 2 changes.
		return conections.size() - 1;
	}

	@Override
	public ArrayList<ConnectionItem> getConnectionItems(Board board) {
		return conections;
	}

	@Override
	public int getDelay() {
		return conections.get(0).delay;
	}

	@Override
	public String getDuration() {
		// Spans from the first leg's start to the last leg's end, waits between legs included.
		return DisplayHelper.formatCountdown(conections.get(0).startTime, conections.get(conections.size() - 1).endTime);
	}

	@Override
	public String getFirstDestination(Board board) {
		// The short index is widened to int and resolved in the destinations table.
		return board.getName(conections.get(0).iDirection);
	}

	@Override
	public String getFirstLine(Board board) {
		return board.getLineName(conections.get(0).iLine);
	}

	@Override
	public String getFrom(Board board) {
		return board.getName(conections.get(0).iFrom);
	}

	@Override
	public long getTime() {
		return conections.get(0).startTime;
	}

	@Override
	public String getTimeSpanString() {
		return DisplayHelper.formatCountdown(new Date().getTime(), conections.get(0).startTime);
	}

	@Override
	public long getTimestamp() {
		return conections.get(0).timestamp;
	}

	@Override
	public String getTo(Board board) {
		return board.getName(conections.get(conections.size() - 1).iTo);
	}

	/**
	 * True only if every leg is low deck; an empty list gives true.
	 */
	@Override
	public boolean isLowDeck() {
		for (ConnectionItem i : conections) {
			if (!i.isLowDeck)
				return false;
		}
		return true;
	}

	/**
	 * Delay and timestamp live on the first leg only.
	 */
	@Override
	public void setDelay(int delay) {
		conections.get(0).delay = delay;
	}

	@Override
	public void setTimestamp(long timestamp) {
		conections.get(0).timestamp = timestamp;
	}
}
