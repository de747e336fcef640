/*
 * Turns transit data into display resources. It maps type strings and numeric line-type codes to
 * drawable icons and colours, maps list-id codes to categories, and merges duplicate stations into
 * one list. iconForCategory chains lineCategory with iconForTypeName for category 5, and
 * colorForIcon turns any returned icon into a colour. Every method is a static lookup with no
 * mutable state beyond the station list passed in.
 */
package pitr.mhddepartures.Helpers;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.pitr.mhdtabule.R;

import java.util.ArrayList;
import java.util.Arrays;

import pitr.mhddepartures.Objects.Station;

public class StationType {
    /**
     * The two arrays are parallel: lineIcons[i] is the icon for lineCodes[i], so both must keep
     * the same length and order.
     */
    static int[] lineCodes = new int[]{302, 300, 306, 301, 303, 307, 100, 304, 308, 309, 310, 311, 305, 312, 152, 153, 314, 200, 201, 202};
    static int[] lineIcons = new int[]{R.drawable.under, R.drawable.tram, R.drawable.trolley, R.drawable.bus, R.drawable.bus, R.drawable.bus, R.drawable.under, R.drawable.bus, R.drawable.bus, R.drawable.tram, R.drawable.bus, R.drawable.bus, R.drawable.bus, R.drawable.bus, R.drawable.under, R.drawable.under, R.drawable.bus, R.drawable.bus, R.drawable.bus, R.drawable.bus};

    public static int iconForTypeName(String typeName) {
        // Tokens are space-separated integers, and any token that fails Integer.parseInt throws
        // NumberFormatException. A string of only spaces splits to an empty list and takes the
        // tram branch, while an empty string gives one empty token.
        ArrayList<String> types = new ArrayList<>(Arrays.asList(typeName.split(" ")));
        if (types.size() == 0) {
            return R.drawable.tram;
        }
        // The outer loop walks the code table, so the earliest matching table entry wins rather
        // than the first token. For example, "301 302" gives the under icon from 302 at index 0,
        // not the bus icon for 301.
        for (int i = 0; i < lineCodes.length; i++) {
            for (int j = 0; j < types.size(); j++) {
                if (lineCodes[i] == Integer.parseInt(types.get(j))) {
                    return lineIcons[i];
                }
            }
        }
        return R.drawable.bus;
    }

    public static int colorForIcon(Context c, int icon) {
        // Icons not listed here, including 0 from iconForType, fall back to the under colour.
        switch (icon) {
            case R.drawable.bus:
                return ContextCompat.getColor(c, R.color.bus);
            case R.drawable.ic_location:
                return ContextCompat.getColor(c, R.color.black);
            case R.drawable.tram:
                return ContextCompat.getColor(c, R.color.tram);
            case R.drawable.trolley:
                return ContextCompat.getColor(c, R.color.troll);
            case R.drawable.under:
                return ContextCompat.getColor(c, R.color.under);
            default:
                return ContextCompat.getColor(c, R.color.under);
        }
    }

    /**
     * Classifies by listId % 1000; listId 8 returns before the modulo. For remainder 3 above
     * 100000: 100003 (listId / 1000 = 100) and 600003 (listId / 100000 = 6) give 3, 200003 gives
     * 5. Remainder 3 at or below 100000, such as 1003, gives 3. Unlisted remainders give -1.
     */
    public static int lineCategory(int listId) {
        if (listId == CrwsListId.ADDRESS) {
            return 8;
        }
        switch (listId % 1000) {
            case CrwsListId.CITY:
                return 1;
            case CrwsListId.CITYPART:
                return 2;
            case CrwsListId.STATIONSEXT:
                return listId > 100000 ? listId / 1000 == 100 ? 3 : listId / 100000 == 6 ? 3 : 5 : 3;
            case CrwsListId.STREET:
                return 10;
            case CrwsListId.AIRPORT:
                return 11;
            default:
                return -1;
        }
    }

    /**
     * listId is a raw code run through lineCategory; 5 falls back to the type-name lookup, and
     * every other result, including -1, shows the location icon.
     */
    public static int iconForCategory(int listId, String type) {
        switch (lineCategory(listId)) {
            case 3:
                return R.drawable.under;
            case 4:
                return R.drawable.bus;
            case 5:
                return iconForTypeName(type);
            default:
                return R.drawable.ic_location;
        }
    }

    /**
     * Expects the short names produced by normalizeType. Null and any other string give 0, which
     * as an Android colour int is fully transparent.
     */
    public static int colorForType(String type) {
        if (type == null) {
            return 0;
        }
        if (type.equals("Metro")) {
            return Color.parseColor("#132f5f");
        }
        if (type.equals("Trol")) {
            return Color.parseColor("#004614");
        }
        if (type.equals("Tram")) {
            return Color.parseColor("#8c2100");
        }
        if (type.equals("Vlak")) {
            return Color.parseColor("#132f5f");
        }
        return type.equals("Bus") ? Color.parseColor("#4E342E") : 0;
    }

    /**
     * Metro and Vlak share the under icon. Null or an unknown name gives 0, which colorForIcon
     * still maps to the under colour.
     */
    public static int iconForType(String type) {
        if (type == null) {
            return 0;
        }
        if (type.equals("Metro") || type.equals("Vlak")) {
            return R.drawable.under;
        }
        if (type.equals("Trol")) {
            return R.drawable.trolley;
        }
        if (type.equals("Tram")) {
            return R.drawable.tram;
        }
        return type.equals("Bus") ? R.drawable.bus : 0;
    }

    /**
     * Reduces a raw type string to one of the five names recognised by colorForType and
     * iconForType. Checks run in order, so text containing "Metro" wins over every prefix test.
     * Null becomes "Vlak", and any unmatched text becomes "Metro".
     */
    public static String normalizeType(String type) {
        if (type == null) {
            return "Vlak";
        }
        if (type.contains("Metro")) {
            return "Metro";
        }
        if (type.startsWith("Tra")) {
            return "Tram";
        }
        if (type.startsWith("Bus") || type.startsWith("RegBus") || type.startsWith("Elektr")) {
            return "Bus";
        }
        if (type.startsWith("Tro")) {
            return "Trol";
        }
        if (type.startsWith("Vla")) {
            return "Vlak";
        }
        return "Metro";
    }

    /**
     * Finds the duplicate through Station.equals in contains and indexOf, and updates only the
     * first equal entry.
     */
    public static void addOrMergeStation(ArrayList<Station> stations, Station station) {
        if (!stations.contains(station)) {
            stations.add(station);
            return;
        }
        Station foundStation = stations.get(stations.indexOf(station));
        String newLines = station.lines;
        // This is a substring test, so new lines already inside the old string are not appended.
        // "A,B" plus "B" stays "A,B", while "" plus "C" becomes "C" with no leading comma.
        if (!foundStation.lines.contains(newLines)) {
            if (foundStation.lines.isEmpty()) {
                foundStation.lines = newLines;
            } else {
                foundStation.lines = foundStation.lines + "," + newLines;
            }
        }
    }

    /**
     * Same values as CrwsEnums.CrwsListId; Keep preserves the names.
     */
    @Keep
    public static class CrwsListId {
        public static final int ADDRESS = 8;
        public static final int AIRPORT = 110;
        public static final int CITY = 1;
        public static final int CITYPART = 2;
        public static final int NONE = 0;
        public static final int STATIONS = 9;
        public static final int STATIONSEXT = 3;
        public static final int STREET = 10;
    }
}
