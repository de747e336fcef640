/*
 * Board holds one departure board: its names, where fromName and toName may carry a "#"-suffixed
 * list id, plus a transient departure list and two string tables, destinations and lineNames, that
 * departures point into by index. Departures are added with addDepartures and persisted by
 * saveDepartures through DepartureCache, which marks the board offline and sets validTo. Because
 * the list is transient, getDepartures reloads it from the cache for offline boards after
 * deserialization. Indices handed out by getDestinationIndex and getLineIndex are read back by
 * byte or by int, and any out-of-range index yields "CHYBA".
 */
package pitr.mhddepartures.Objects;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.CrwsEnums;
import pitr.mhddepartures.Helpers.DepartureCache;

@Keep
public class Board implements Serializable {
	static final long serialVersionUID = 1L;
	public String id;
	public String combID;
	public String name;
	public String fromName;
	public String toName;
	public String mhdName;
	public Date validTo;
	public String listID;
	/**
	 * Not serialized, so it is null after deserialization until getDepartures (offline boards
	 * only) or addDepartures fills it.
	 */
	private transient ArrayList<IDeparture> departures = null;
	public boolean isOffline = false;
	private ArrayList<String> destinations = new ArrayList<>();
	private ArrayList<String> lineNames = new ArrayList<>();
	public int color = 0;
	public boolean isConnection = false;
	private int iconType = 1;

	/**
	 * Deserialization skips field initializers, so iconType is preset to 1 here; a value in the
	 * stream then overwrites it, and only streams without the field keep 1 instead of 0.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		iconType = 1;
		ois.defaultReadObject();
	}

	public synchronized void addDepartures(ArrayList<IDeparture> newDepartures) {
		if (departures == null)
			departures = new ArrayList<>();
		departures.addAll(newDepartures);
	}

	/**
	 * Also empties both name tables, so indices held by earlier departures no longer point at the
	 * names they were given for.
	 */
	public void clearDepartures() {
		if (departures == null)
			departures = new ArrayList<>();
		departures.clear();
		lineNames.clear();
		destinations.clear();
	}

	/**
	 * Equality is by id alone; BoardRepository.remove relies on this through ArrayList.remove.
	 */
	@Override
	public boolean equals(Object o) {
		return this.id.equals(((Board) o).id);
	}

	/**
	 * Example: name "Home", fromName "Muzeum#5", toName null gives "Muzeum > Všechny směry"; with
	 * an empty name only the to-part or "Všechny směry" is returned.
	 */
	public String getBoardDescription() {
		if (name == null || name.equals("")) {
			if (toName == null)
				return "Všechny směry";
			else
				return getToNameWithoutListId();
		} else if (toName == null)
			return getFromNameWithoutListId() + " > Všechny směry";
		else
			return getFromNameWithoutListId() + " > " + getToNameWithoutListId();
	}

	public String getBoardName() {
		if (name == null || name.equals("")) {
			return getFromNameWithoutListId();
		} else
			return name;
	}

	/**
	 * For a board that is not offline and has never been filled, this returns null rather than an
	 * empty list.
	 */
	public ArrayList<IDeparture> getDepartures(Context context) {
		if (departures == null && isOffline) {
			ArrayList<IDeparture> cachedDepartures = DepartureCache.loadDepartures(this, context);
			if (cachedDepartures == null) {
				cachedDepartures = new ArrayList<>();
			}
			departures = cachedDepartures;
		}
		return departures;
	}

	/**
	 * Returns the existing position or appends; e.g. with [A, B], "C" is added and 2 is returned,
	 * while "A" returns 0.
	 */
	public int getDestinationIndex(String name) {
		int index = destinations.indexOf(name);
		if (index < 0) {
			destinations.add(name);
			return destinations.size() - 1;
		} else {
			return index;
		}
	}

	public String getDestinationName(byte index) {
		int ind = AppUtils.byteToUnsigned(index);
		if (ind >= 0 && ind < destinations.size())
			return destinations.get(ind);
		else return "CHYBA";
	}

	/**
	 * "Name#12" gives 12, and a name without "#" gives STATIONSEXT; a non-numeric suffix makes
	 * parseInt throw.
	 */
	public int getFromListId() {
		if (fromName.contains("#"))
			return Integer.parseInt(fromName.split("#")[1]);
		else return CrwsEnums.CrwsListId.STATIONSEXT;
	}

	public String getFromNameWithoutListId() {
		if (fromName.contains("#"))
			return fromName.split("#")[0];
		else return fromName;
	}

	public int getIconType() {
		return iconType;
	}

	/**
	 * Spaces are removed before taking two characters, e.g. "Na Knížecí" becomes "NaKnížecí" and
	 * then "Na".
	 */
	public String getInitials() {
		if (getBoardName().length() == 1) {
			return getBoardName();
		} else {
			return getBoardName().replace(" ", "").substring(0, 2);
		}
	}

	public int getLineIndex(String name) {
		int index = lineNames.indexOf(name);
		if (index < 0) {
			lineNames.add(name);
			return lineNames.size() - 1;
		} else {
			return index;
		}
	}

	public String getLineName(byte index) {
		int ind = AppUtils.byteToUnsigned(index);
		if (ind >= 0 && ind < lineNames.size())
			return lineNames.get(ind);
		else return "CHYBA";
	}

	public String getLineName(int index) {
		if (index >= 0 && index < lineNames.size())
			return lineNames.get(index);
		else return "CHYBA";
	}

	public String getName(int index) {
		if (index >= 0 && index < destinations.size())
			return destinations.get(index);
		else return "CHYBA";
	}

	public int getToListId() {
		if (toName.contains("#"))
			return Integer.parseInt(toName.split("#")[1]);
		else return CrwsEnums.CrwsListId.STATIONSEXT;
	}

	public String getToNameWithoutListId() {
		if (toName.contains("#"))
			return toName.split("#")[0];
		else return toName;
	}

	/**
	 * Three cases: offline without validTo, offline with a date shown as dd.MM.yyyy, or online
	 * only.
	 */
	public String getValidityMessage() {
		if (isOffline && validTo == null)
			return "Bez aktuálních odjezdů";
		else {
			return isOffline ? ("do " + new SimpleDateFormat("dd.MM.yyyy").format(validTo.getTime()))
					: "pouze on-line";
		}
	}

	/**
	 * Only offline boards with a validTo already in the past count as expired.
	 */
	public boolean isExpired() {
		return validTo != null && isOffline && validTo.getTime() < new Date().getTime();
	}

	/**
	 * Needs departures to be non-null. An empty list only clears validTo and leaves the cache and
	 * isOffline untouched; otherwise validTo is the time of the last element, so the list's order
	 * decides the date.
	 */
	public void saveDepartures(Context context) {
		if (departures.isEmpty())
			this.validTo = null;
		else {
			DepartureCache.saveDepartures(this, departures, context);
			this.isOffline = true;
			this.validTo = new Date(departures.get(departures.size() - 1).getTime());
		}
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}
}
