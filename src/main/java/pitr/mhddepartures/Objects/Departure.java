/*
 * Departure is a single direct departure from the board's stop. It stores departure and arrival as
 * epoch milliseconds parsed from ISO strings, plus byte indices into the board's line-name and
 * destination tables. The origin is always the board's from name; the target is the board's to
 * name, or the line destination when the board has no to name.
 */
package pitr.mhddepartures.Objects;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Helpers.IsoDateConverter;

@Keep
public class Departure implements Serializable, IDeparture {
    static final long serialVersionUID = 1L;
    /**
     * 3 × 60 × 1000 ms.
     */
    public static final long THREE_MINUTES_IN_MILLIS = 180000L;
    public long time = 0;
    public long arrival = 0;
    /**
     * Starts at Byte.MIN_VALUE until setLineNameIndex is called, and is resolved through
     * Board.getLineName(byte).
     */
    private byte lineNameIndex = Byte.MIN_VALUE;

    private byte destinationIndex = Byte.MIN_VALUE;

    public boolean isLowDeck = false;
    public int delay = -1;
    public long timestamp;

    public Departure() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * Same preset pattern as ConnectionItem: the stream values of delay and timestamp win when
     * present.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.delay = -1;
        this.timestamp = System.currentTimeMillis();
        ois.defaultReadObject();
    }

    @Override
    public long getArrival() {
        return arrival;
    }

    @Override
    public int getChangesCount() {
        return 0;
    }

    @Override
    public ArrayList<ConnectionItem> getConnectionItems(Board board) {
        return null;
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public String getDuration() {
        // An arrival of 0 means none was parsed, shown as an empty string.
        if (arrival == 0)
            return "";
        return DisplayHelper.formatCountdown(time, arrival);
    }

    @Override
    public String getFirstDestination(Board board) {
        return getLineDestination(board);
    }

    @Override
    public String getFirstLine(Board board) {
        return getLineName(board);
    }

    @Override
    public String getFrom(Board board) {
        return board.getFromNameWithoutListId();
    }

    public String getLineDestination(Board board) {
        return board.getDestinationName(destinationIndex);
    }

    public String getLineName(Board board) {
        return board.getLineName(lineNameIndex);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getTimeSpanString() {
        // A time of 0 means no departure was set.
        if (time == 0)
            return "";
        return DisplayHelper.formatCountdown(new Date().getTime(), time);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getTo(Board b) {
        // E.g. a board with toName "Centrum#3" gives "Centrum" for every departure; with toName
        // null each departure shows its own line destination.
        if (b.toName == null)
            return getFirstDestination(b);
        else
            return b.getToNameWithoutListId();
    }

    @Override
    public boolean isLowDeck() {
        return isLowDeck;
    }

    /**
     * Null or empty input stores 0, which getDuration treats as no arrival.
     */
    public void setArrival(String arrival) {
        if (TextUtils.isEmpty(arrival)) {
            this.arrival = 0;
            return;
        }
        this.arrival = IsoDateConverter.parseIso(arrival).getTime();
    }

    @Override
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDeparture(String departure) {
        if (TextUtils.isEmpty(departure)) {
            this.time = 0;
            return;
        }
        this.time = IsoDateConverter.parseIso(departure).getTime();
    }

    /**
     * Resolved later through Board.getDestinationName(byte).
     */
    public void setDestinationIndex(byte destinationIndex) {
        this.destinationIndex = destinationIndex;
    }

    public void setLineNameIndex(byte lineNameIndex) {
        this.lineNameIndex = lineNameIndex;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
