/*
 * Requests a single location fix from Android's LocationManager and passes it to a caller-supplied
 * listener. checkStatus first checks the fine-location permission, then picks GPS, falling back to
 * the network provider. It registers a platform listener that unregisters itself on the first fix
 * before handing that fix on. The `updates` field links checkStatus and stop: it holds the one
 * live registration, and stop clears it.
 */
package pitr.mhddepartures.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks Android's LocationManager for one fix and hands it to the listener.
 */
public class LocationProvider {
    /**
     * Return codes of checkStatus; only STATUS_OK means a fix will be delivered later.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DISABLED = 2;

    public interface LocationListener {
        void onLocationUpdate(Location location);
    }

    private final LocationManager locationManager;
    /**
     * The registered platform listener, or null when none is active; stop() nulls it so a second
     * stop is a no-op.
     */
    private android.location.LocationListener updates;

    public LocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * STATUS_WAITING when the permission had to be asked for, STATUS_DISABLED when no provider is
     * on, else STATUS_OK with the fix coming later through the listener.
     */
    public int checkStatus(Context context, final LocationListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // A non-Activity context cannot show the permission prompt, so it only gets
            // STATUS_WAITING and nothing is requested.
            if (context instanceof Activity)
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return STATUS_WAITING;
        }
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            provider = LocationManager.GPS_PROVIDER;
        else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            provider = LocationManager.NETWORK_PROVIDER;
        else
            return STATUS_DISABLED;

        // Drops any earlier registration so repeated calls never leave two listeners receiving
        // fixes.
        stop();
        updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // One fix is enough for one search.
                stop();
                // Called after stop(), so a listener that calls checkStatus again keeps its new
                // registration instead of having it removed here.
                listener.onLocationUpdate(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Zero minimum time and distance ask for the first fix as soon as the provider has one;
        // the listener ends the updates after it.
        locationManager.requestLocationUpdates(provider, 0, 0, updates);
        return STATUS_OK;
    }

    public void stop() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }
}
