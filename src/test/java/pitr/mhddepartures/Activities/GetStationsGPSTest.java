/*
 * Robolectric tests for the nearby-stations screen. They grant location permission and switch the
 * GPS provider on or off through the LocationManager shadow, with the network provider always off.
 * A Geocoder shadow answers every reverse lookup with a Prague address. With GPS on, the test
 * feeds one simulated fix and checks the listed stops, opening departures and the map intent. With
 * GPS off, it checks the dialog that leads to location settings.
 */
package pitr.mhddepartures.Activities;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pitr.mhdtabule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import crws.CrwsServer;
import pitr.mhddepartures.Helpers.ObjectFileStore;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.MHDItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pitr.mhddepartures.TestSupport.idle;
import static pitr.mhddepartures.TestSupport.startServer;
import static pitr.mhddepartures.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetStationsGPSTest.PragueGeocoder.class)
public class GetStationsGPSTest {

    /** Robolectric's own Geocoder shadow answers only on the instance a test holds; this one answers every instance. */
    @Implements(Geocoder.class)
    public static class PragueGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(new Locale("cs"));
            address.setLocality("Praha");
            address.setAdminArea("Hlavní město Praha");
            return Collections.singletonList(address);
        }
    }

    /** The screen with location permission granted and GPS on or off, as it opens from the drawer. */
    static GetStationsGPS start(boolean gps) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // The network provider is switched off, so the gps argument alone decides whether any
        // provider is enabled.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return Robolectric.buildActivity(GetStationsGPS.class).setup().get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void nearestStopsListedWithDistanceOpenDeparturesAndMap() throws Exception {
        CrwsServer server = startServer();
        try {
            GetStationsGPS a = start(true);
            // Waits until the screen has loaded its mhdItems before a fix is simulated.
            waitFor(() -> a.mhdItems != null);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(50.0754);
            here.setLongitude(14.4375);
            // Delivers the fix to the listeners registered on the activity's LocationManager, as a
            // real update would.
            shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(here);
            ListView list = a.findViewById(R.id.listStations);
            waitFor(() -> list.getAdapter().getCount() > 0);
            String[] names = {"Náměstí Míru", "Muzeum", "Můstek", "Malostranská"};
            // Exactly these four stops are expected, in this order.
            assertEquals(names.length, list.getAdapter().getCount());
            for (int i = 0; i < names.length; i++)
                assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.txtName));
            View muzeum = list.getAdapter().getView(1, null, list);
            assertEquals("cca 675m", text(muzeum, R.id.txtDistance));
            assertEquals("Metro A; Bus 135", text(muzeum, R.id.txtLines));

            list.performItemClick(muzeum, 1, 1);
            Intent departures = shadowOf(a).getNextStartedActivity();
            assertEquals(DeparturesOverview.class.getName(), departures.getComponent().getClassName());
            // The tapped station reaches DeparturesOverview as a serialized Board in the "board"
            // extra.
            Board board = (Board) departures.getSerializableExtra("board");
            assertEquals("Muzeum", board.fromName);
            assertEquals("PID", board.combID);

            muzeum.findViewById(R.id.imgMap).performClick();
            // The map icon starts an intent with a geo URI carrying the station's coordinates to
            // six decimal places, repeated in the query with its name in brackets.
            assertEquals("geo:50.079400,14.430400?q=50.079400,14.430400(Muzeum)",
                    shadowOf(a).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void locationOffShowsDialogOpeningSettings() {
        MHDItem pid = new MHDItem();
        pid.id = "PID";
        pid.name = "Pražská integrovaná doprava";
        // Stores a one-item MHDItem list under "MHDS_SK" before the screen opens, so the test
        // starts from a known stored list.
        ObjectFileStore.writeObjectToFile(RuntimeEnvironment.getApplication(), "MHDS_SK", new ArrayList<>(Collections.singletonList(pid)));
        GetStationsGPS a = start(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.gps_error_why), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work run on the main looper so the settings intent is recorded before
        // it is read.
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
