/*
 * Lists transit stops around the device's current position. Start-up loads the list of known
 * transit systems from a file cache or a download, then asks LocationProvider for a fix. The fix
 * is reverse-geocoded on a worker thread into a city and a region, which select a primary system
 * id and a regional fallback id. One or two CircleStationsTask requests then fetch nearby stops
 * into the shared stations list that the list adapter reads. Pull-to-refresh clears this state and
 * restarts from the location check, and tapping a stop opens its departure board.
 */
package pitr.mhddepartures.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pitr.mhdtabule.R;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Helpers.ObjectFileStore;
import pitr.mhddepartures.Helpers.StationType;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.MHDItem;
import pitr.mhddepartures.Objects.Station;
import pitr.mhddepartures.location.LocationProvider;
import pitr.mhddepartures.network.CircleStationsTask;
import pitr.mhddepartures.network.CombinationInfoTask;

/**
 * Load stations within radius based on current location
 */
public class GetStationsGPS extends ThemedActivity {
  /**
   * Both values come from the geocoder, and both being null means no address was resolved. The
   * refresh handler resets them.
   */
  String city = null;
  String region = null;
  List<Address> addresses;
  /**
   * mhdId is matched from city or address names, while fallbackMhdId comes from the region name
   * alone; the fallback is used when no name matches, or as a second source whose stops are merged
   * in.
   */
  String mhdId = null;
  String fallbackMhdId = null;
  /**
   * The adapter reads this field on every call, so replacing the list and then calling
   * notifyDataSetChanged shows the new contents.
   */
  ArrayList<Station> stations = new ArrayList<>();

  SwipeRefreshLayout swipeRefresh;
  BaseAdapter adapter;
  LocationProvider locationProvider;
  TextView statusText;
  Location currentLocation;
  /**
   * The known transit systems must be set before resolveMhdId iterates them; loadMhdItems ensures
   * this by starting the location check only after assigning them.
   */
  ArrayList<MHDItem> mhdItems;

  /**
   * Updates are handed to onLocationFound through runOnUiThread, because that method touches
   * views.
   */
  final LocationProvider.LocationListener locationListener = new LocationProvider.LocationListener() {
    @Override
    public void onLocationUpdate(final Location location) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          onLocationFound(location);
        }
      });
    }
  };

  /**
   * @return City and/or region of the current location for display
   */
  private String getLocationName() {
    // Example: city "Brno" with region "Jihomoravský kraj" gives "Brno (Jihomoravský kraj)"; when
    // neither is known the result is an empty string.
    if (city == null && region != null) {
      return region;
    }
    if (city != null && region == null) {
      return city;
    }
    if (city != null && region != null) {
      return String.format("%s (%s)", city, region);
    }
    return "";
  }

  /**
   * Determines the address from the current location
   */
  private void resolveAddress() {
    // The geocoder does blocking I/O, so this method is called only from the worker thread in
    // onLocationFound. Up to 20 results are requested: the first supplies the city and region, and
    // all of them feed the feature-name fallback in resolveMhdId.
    Geocoder geocoder = new Geocoder(this, AppUtils.CZECH_LOCALE);

    try {
      addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 20);
    } catch (IOException e) {
      e.printStackTrace();
      // the addresses of an earlier fix don't describe this one
      addresses = null;
    }
    if (addresses != null && addresses.size() > 0) {
      Address address = addresses.get(0);

      // Locality is preferred and the sub-admin area is used in its place; when neither is
      // present, city keeps its previous value.
      if (address.getLocality() != null) {
        city = address.getLocality();
      } else if (address.getSubAdminArea() != null) {
        city = address.getSubAdminArea();
      }
      region = address.getAdminArea();
    }
  }

  private void setupStationList() {
    ListView listView = findViewById(R.id.listStations);
    listView.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return stations.size();
      }

      @Override
      public Object getItem(int i) {
        return stations.get(i);
      }

      @Override
      public long getItemId(int i) {
        // Row ids are the station's hash code, not its position.
        return stations.get(i).hashCode();
      }

      @SuppressLint("DefaultLocale")
      @Override
      public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View stationRow = inflater.inflate(R.layout.row_station_gps, viewGroup, false);
        final Station station = stations.get(i);

        DisplayHelper.setTextView(stationRow.findViewById(R.id.txtName), station.name);
        DisplayHelper.setTextView(stationRow.findViewById(R.id.txtLines), station.lines);
        // The distance is truncated to whole metres, so 152.7 is shown as "cca 152m".
        DisplayHelper.setTextView(stationRow.findViewById(R.id.txtDistance), "cca " + (int) (station.getDistance(currentLocation)) + "m");

        ImageView mapBtn = stationRow.findViewById(R.id.imgMap);

        mapBtn.setColorFilter(Color.GRAY);
        mapBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The US format uses a dot as the decimal separator, so the commas in the geo: URI
            // only split latitude from longitude. Setting at least six fraction digits gives
            // exactly six here, so 50.0875 becomes "50.087500". The station name goes into the
            // marker label in parentheses.
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setMinimumFractionDigits(6);

            String uri = String.format("geo:%1$s,%2$s?q=%1$s,%2$s(%3$s)",
                    nf.format(station.lat), nf.format(station.lon), station.name);
            Log.d("URI", uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            startActivity(intent);
          }
        });

        // The type derived from the line list chooses both the icon and the tint of the circle
        // behind it.
        String normalizedType = StationType.normalizeType(station.lines);

        ((ImageView) stationRow.findViewById(R.id.imgStation)).setImageResource(StationType.iconForType(normalizedType));

        View circleView = stationRow.findViewById(R.id.circle);
        Drawable drawable = getResources().getDrawable(R.drawable.circle);

        drawable.setColorFilter(StationType.colorForType(normalizedType), PorterDuff.Mode.ADD);

        // View.setBackground exists only from Jelly Bean (API 16), so older devices use the
        // deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
          circleView.setBackgroundDrawable(drawable);
        } else {
          circleView.setBackground(drawable);
        }

        return stationRow;
      }
    });

    // Kept so that loading and refresh code can call notifyDataSetChanged later.
    adapter = (BaseAdapter) listView.getAdapter();

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The board is built from the stop's name and combination id, with the name also used as
        // the board id, and is passed to DeparturesOverview as a serializable extra.
        Board board = new Board();

        board.fromName = stations.get(i).name;
        board.combID = stations.get(i).combID;
        board.id = board.fromName;

        Intent intent = new Intent(GetStationsGPS.this, DeparturesOverview.class);

        intent.putExtra("board", board);
        startActivity(intent);
      }
    });
  }

  /**
   * Retrieve stations service
   *
   * @param location Current location
   */
  private void onLocationFound(final Location location) {
    if (location != null) {
      statusText.setText("Poloha nalezena\nHledám JŘ...");
      currentLocation = location;

      // Geocoding and id matching run on a new thread; every view update goes back through
      // runOnUiThread.
      Thread thread = new Thread() {
        @Override
        public void run() {
          resolveAddress();
          // Without a city or a region there is nothing to match, usually because geocoding needed
          // network access that failed, so the search stops here with the spinner off.
          if (city == null && region == null) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                swipeRefresh.setRefreshing(false);
                statusText.setText("Chyba stahování. Ke zjištění nejbližších zastávek je nutné být připojen k internetu.");
              }
            });
            return;
          }
          resolveMhdId();

          // A region-only match becomes the primary id when no city or address name matched; for
          // example, a region containing "středočeský" yields "PID".
          if (mhdId == null && fallbackMhdId != null) {
            mhdId = fallbackMhdId;
          }

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              statusText.setText(getLocationName() + "\nHledám zastávky...");
              getSupportActionBar().setTitle(getLocationName());

              loadStations();
            }
          });
        }
      };
      thread.start();
    } else {
      // A null location means no fix could be obtained, so the GPS error is shown and the spinner
      // stops.
      statusText.setText(R.string.gps_error);
      swipeRefresh.setRefreshing(false);
    }
  }

  private void setRefreshing(final boolean refreshing) {
    // View.post defers the change to the UI queue, so this can be called from onCreate before
    // layout and from any thread.
    swipeRefresh.post(new Runnable() {
      @Override
      public void run() {
        swipeRefresh.setRefreshing(refreshing);
      }
    });
  }

  private void loadMhdItems() {
    // The system list is cached in a file under "MHDS_SK". On a hit the location check starts at
    // once; on a miss the list is downloaded and written to the cache before the same check runs.
    Object stored = ObjectFileStore.readObjectFromFile(this, "MHDS_SK");

    if (stored != null) {
      mhdItems = (ArrayList<MHDItem>) stored;

      handleLocationStatus(locationProvider.checkStatus(this, locationListener));
    } else {
      new CombinationInfoTask(activity, new CombinationInfoTask.CombinationCallback() {
        @Override
        public void onError(String msg) {
          // After a download error the location check never starts, so the user has to reopen the
          // screen or refresh.
          DisplayHelper.showAlert(GetStationsGPS.this, "CHYBA", msg);
          swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onDone(ArrayList<MHDItem> items) {
          mhdItems = items;

          ObjectFileStore.writeObjectToFile(GetStationsGPS.this, "MHDS_SK", items);

          handleLocationStatus(locationProvider.checkStatus(GetStationsGPS.this, locationListener));
        }
      }).execute();
    }
  }

  private void handleLocationStatus(int status) {
    // With STATUS_OK a fix will arrive through locationListener, so the spinner is left running
    // until onLocationFound stops it.
    if (status == LocationProvider.STATUS_OK) {
      return;
    }
    setRefreshing(false);
    if (status == LocationProvider.STATUS_WAITING) {
      statusText.setText("Swajpnutím dolů obnovte.");
    } else {
      // Any status other than OK or waiting shows a dialog: enable opens the system location
      // settings, and cancel closes this screen.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.gps_error_why))
              .setTitle("Chyba polohy")
              .setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  statusText.setText("Swajpnutím dolů obnovte");
                  startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                  dialog.dismiss();
                }
              })
              .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  GetStationsGPS.this.finish();

                  dialog.cancel();
                }
              });

      AlertDialog alert = builder.create();

      alert.show();
    }
  }

  /**
   * The region checks are not chained with else, so a later match overwrites an earlier one.
   * fallbackMhdId is never cleared here, which is why the refresh handler resets it.
   */
  public void resolveMhdId() {
    if (region != null) {
      String normalizedRegion = region.toLowerCase();

      if (normalizedRegion.contains("středočeský")) {
        fallbackMhdId = "PID";
      }
      if (normalizedRegion.contains("jihomoravs")) {
        fallbackMhdId = "IDSJMK";
      }
      if (normalizedRegion.contains("libereck")) {
        fallbackMhdId = "IDOL";
      }
      if (normalizedRegion.contains("moravskosle")) {
        fallbackMhdId = "ODIS";
      }
      if (normalizedRegion.contains("hlavní město praha")) {
        fallbackMhdId = "PID";
      }
    }


    if (city != null) {
      // Digits are stripped and the result trimmed, so "Praha 5" becomes "Praha". Matching works
      // by substring in either direction, and since the loop never breaks, the last matching item
      // in mhdItems wins.
      String normalizedCity = city.replaceAll("\\d", "").trim();

      for (MHDItem item : mhdItems) {
        if (normalizedCity.contains(item.name) || item.name.contains(normalizedCity)) {
          mhdId = item.id;
        }
      }

      if (mhdId == null) {
        // When the city matches nothing, the feature names of all geocoder results are tried the
        // same way, and again the last match wins.
        for (Address address : addresses) {
          for (MHDItem item : mhdItems) {
            if ((address.getFeatureName() != null && (address.getFeatureName().contains(item.name) || item.name.contains(address.getFeatureName())))) {
              mhdId = item.id;
            }
          }
        }
      }
    }
  }

  public void loadStations() {
    // Neither a name match nor a regional fallback produced an id, so no request is made.
    if (mhdId == null) {
      statusText.setText(getString(R.string.stations_gps_error));
      swipeRefresh.setRefreshing(false);
    } else {
      new CircleStationsTask(activity, currentLocation, mhdId, new CircleStationsTask.StationCallback() {
        @Override
        public void onError(String msg) {
          statusText.setText(msg);
          swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onDone(ArrayList<Station> stations_dl) {
          // Replacing the shared list is enough for the adapter, which reads the field directly.
          stations = stations_dl;

          // A different regional system also gets loaded and its stations merged in
          if (fallbackMhdId == null || mhdId.equals(fallbackMhdId)) {
            // In this single-source branch the stops stay in the order the task returned them;
            // only the merged branch sorts by distance.
            statusText.setText("");
            swipeRefresh.setRefreshing(false);

            if (stations.isEmpty()) {
              statusText.append(getString(R.string.stations_gps_error));
            } else {
              adapter.notifyDataSetChanged();
            }
          } else {
            new CircleStationsTask(activity, currentLocation, fallbackMhdId, new CircleStationsTask.StationCallback() {
              @Override
              public void onError(String msg) {
                statusText.setText(msg);
                swipeRefresh.setRefreshing(false);
              }

              @Override
              public void onStart() {

              }

              @Override
              public void onDone(ArrayList<Station> stations_dl) {
                statusText.setText("");
                swipeRefresh.setRefreshing(false);

                for (Station station : stations_dl) {
                  // Stops from the fallback system are added to the primary list according to
                  // StationType.addOrMergeStation's own rules.
                  StationType.addOrMergeStation(stations, station);
                }

                if (stations.isEmpty()) {
                  statusText.append(getString(R.string.stations_gps_error));
                } else {
                  // Sorts by ascending distance from the current fix, so stops at 300 m, 120 m and
                  // 500 m end up ordered 120, 300, 500.
                  Collections.sort(stations, new Comparator<Station>() {
                    @Override
                    public int compare(Station stationA, Station stationB) {
                      if (stationA.getDistance(currentLocation) > stationB.getDistance(currentLocation)) {
                        return 1;
                      } else if (stationA.getDistance(currentLocation) < stationB.getDistance(currentLocation)) {
                        return -1;
                      } else return 0;
                    }
                  });

                  adapter.notifyDataSetChanged();
                }
              }
            }).execute();
          }

        }
      }).execute();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: setupStationList assigns adapter, and swipeRefresh and locationProvider must
    // exist before loadMhdItems, whose callbacks use both.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_stations_gps);
    Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

    if (myToolbar != null) {
      setSupportActionBar(myToolbar);
    }

    statusText = findViewById(R.id.txtStatus);
    setupStationList();

    locationProvider = new LocationProvider(this);
    swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

    setRefreshing(true);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {

        // mhdId must be cleared, because resolveMhdId assigns it only on a match and loadStations
        // checks it for null. The cached mhdItems are reused and not reloaded.
        currentLocation = null;
        mhdId = null;
        fallbackMhdId = null;
        city = region = null;
        stations = new ArrayList<>();

        adapter.notifyDataSetChanged();
        statusText.setText("Zjišťování polohy...");

        handleLocationStatus(locationProvider.checkStatus(GetStationsGPS.this, locationListener));
      }
    });

    // Set the color scheme of the SwipeRefreshLayout by providing 4 colors
    swipeRefresh.setColorSchemeColors(
            Color.parseColor("#0277BD"),
            Color.parseColor("#C62828"),
            Color.parseColor("#00695C"),
            Color.parseColor("#881cc9")
    );

    loadMhdItems();
  }

  @Override
  protected void onStop() {
    // Location updates stop while the screen is hidden; if no stops were loaded, a hint tells the
    // user to swipe to retry.
    locationProvider.stop();
    swipeRefresh.setRefreshing(false);

    if (stations == null || stations.isEmpty()) {
      statusText.setText("Swajpnutím obnovte.");
    }

    super.onStop();
  }
}
