/*
 * Station is a stop with a name, its lines, a combined id and coordinates. Equality and hashCode
 * use the name only, so two stations with the same name but different coordinates count as one in
 * sets and maps. getDistance returns the distance in meters through Android's Location.distanceTo.
 */
package pitr.mhddepartures.Objects;

import android.location.Location;

import androidx.annotation.Keep;

@Keep
public class Station {
    public String name;
    public String lines;
    public String combID;
    public double lat;
    public double lon;

    @Override
    public boolean equals(Object o) {
        return o instanceof Station && ((Station) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public float getDistance(Location location) {
        // The provider string is only a label on this temporary Location.
        Location tmp = new Location("LOL");
        tmp.setLatitude(lat);
        tmp.setLongitude(lon);
        return tmp.distanceTo(location);
    }
}
