/*
 * Lists the departures of one board: onCreate resolves the board, then fills the shared departures
 * list either at once from DepartureCache or later through DepartureLoader, whose Loader callback
 * replaces the list or, for the earlier action, puts rows in front of it. The anonymous adapter
 * reads departures and board on every call, so each path only has to reassign or change the list
 * and call notifyDataSetChanged. A TimeTickReceiver registered in onResume and removed in onPause
 * redraws the rows each minute while the screen is visible. A tap goes through showRoute, which
 * either formats the legs of a connection directly or waits for ConnectionSearchTask; both paths
 * end in showRouteDialog.
 */
package pitr.mhddepartures.Activities;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pitr.mhdtabule.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.DepartureCache;
import pitr.mhddepartures.Helpers.DepartureLoader;
import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Helpers.TimeTickReceiver;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.ConnectionItem;
import pitr.mhddepartures.Objects.Departure;
import pitr.mhddepartures.Objects.IDeparture;
import pitr.mhddepartures.network.ConnectionSearchTask;
import pitr.mhddepartures.network.SearchListener;

/**
 * Departures of one board, given by the string extra "boardID" (a saved board) or the serializable
 * extra "board" (quick search, nearest stops). Offline boards that have not expired are read from
 * the cache, all others are fetched online. A tap shows the route of a departure.
 */
public class DeparturesOverview extends ThemedActivity {

    /**
     * Set once in onCreate before any load starts; the adapter, showRoute and the dialog title
     * pass it to the IDeparture getters to resolve names.
     */
    Board board;
    /**
     * The cache path and a normal load replace this with a new list, while an earlier load changes
     * it in place; the earlier action and Loader treat element 0 as the first shown departure.
     */
    ArrayList<IDeparture> departures = new ArrayList<>();
    BaseAdapter adapter;
    TextView txtError;
    View progress;

    // Redraws the countdowns once a minute while the screen is shown.
    final TimeTickReceiver timeTick = new TimeTickReceiver() {
        @Override
        public void onTick() {
            // The receiver is registered only from onResume, which runs after onCreate has set
            // adapter, so adapter is never null here.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departures_overview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtError = (TextView) findViewById(R.id.txtError);
        progress = findViewById(R.id.progress);
        ListView listView = (ListView) findViewById(R.id.listDepartures);
        // Assigned inside the call so that the cache branch, the ticker and Loader all notify the
        // same adapter the ListView holds.
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return departures.size();
            }

            @Override
            public Object getItem(int position) {
                return departures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row keeps its old texts, so every field below is set on each call,
                // including the delay text while its view is hidden.
                View v = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.row_departure, parent, false);
                IDeparture d = departures.get(position);
                DisplayHelper.setTextView(v.findViewById(R.id.txtLine), d.getFirstLine(board));
                // Connections show their change count before the direction, as the widget does.
                DisplayHelper.setTextView(v.findViewById(R.id.txtDestination), d.getChangesCount() > 0
                        ? "(" + d.getChangesCount() + getString(R.string.change) + d.getFirstDestination(board)
                        : d.getFirstDestination(board));
                DisplayHelper.setTextView(v.findViewById(R.id.txtTime), AppUtils.formatMillis(d.getTime(), "HH:mm"));
                DisplayHelper.setTextView(v.findViewById(R.id.txtTimeSpan), d.getTimeSpanString());
                // A delay of -1 means the server sent none; it is red while under 3 minutes old.
                TextView delay = (TextView) v.findViewById(R.id.txtDelay);
                delay.setVisibility(d.getDelay() != -1 ? View.VISIBLE : View.GONE);
                delay.setText(getString(R.string.delay, d.getDelay()));
                // Example: a timestamp of 10:00:00 stays red until 10:03:00 and turns gray at the
                // first redraw after that, either from the minute tick or from a reload.
                delay.setTextColor(ContextCompat.getColor(activity,
                        d.getTimestamp() + Departure.THREE_MINUTES_IN_MILLIS > System.currentTimeMillis() ? R.color.red : R.color.grayTextSecondary));
                return v;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes departures directly because the adapter has no filter.
                showRoute(departures.get(position));
            }
        });

        // A saved board id takes precedence over the "board" extra; if the repository has no board
        // with that id, or neither extra is present, board stays null.
        String boardID = getIntent().getStringExtra("boardID");
        if (boardID != null)
            board = BoardRepository.getBoardRepository(getApplicationContext()).getBoard(boardID);
        else
            board = (Board) getIntent().getSerializableExtra("board");
        if (board == null) {
            // finish only schedules the close, so the return is needed to keep the code below from
            // using the null board.
            finish();
            return;
        }
        getSupportActionBar().setTitle(board.getBoardName());
        getSupportActionBar().setSubtitle(board.getBoardDescription());

        int count = AppPreferences.getDepartureCount(this);
        // The cache path runs synchronously and never touches the progress view or the error text,
        // so an empty result shows an empty list without the not-found message.
        if (board.isOffline && !board.isExpired()) {
            departures = DepartureCache.getUpcomingDepartures(board, count, this);
            adapter.notifyDataSetChanged();
        } else {
            // Same request as the refresh action; Loader(false) replaces whatever is shown.
            DepartureLoader.fetchDepartures(this, board, null, true, count, new Loader(false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so ticks only redraw while the screen is in the
        // foreground.
        timeTick.register(this, true);
    }

    @Override
    protected void onPause() {
        timeTick.unregister(this);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.departures, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_refresh) {
            DepartureLoader.fetchDepartures(this, board, null, true, AppPreferences.getDepartureCount(this), new Loader(false));
            return true;
        }
        if (id == R.id.action_earlier) {
            // Searches back from the first shown departure; the results go before the shown ones.
            Date from = departures.isEmpty() ? new Date() : new Date(departures.get(0).getTime());
            // With an empty list the search starts from the current time, and Loader(true) then
            // keeps every result because there is nothing to compare against.
            DepartureLoader.fetchDeparturesForced(this, board, from, AppPreferences.getDepartureCount(this), new Loader(true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A connection shows its legs; a single departure asks the server for the stops of its trip,
     * with the boarding and alighting stops in bold.
     */
    void showRoute(final IDeparture departure) {
        ArrayList<ConnectionItem> legs = departure.getConnectionItems(board);
        // Non-null legs mark a connection; each leg becomes a three-line row, for example "9 (směr
        // X)\n10:02  A\n10:15  B", with no network request.
        if (legs != null) {
            CharSequence[] rows = new CharSequence[legs.size()];
            for (int i = 0; i < legs.size(); i++) {
                ConnectionItem leg = legs.get(i);
                rows[i] = leg.getFirstLine(board) + " (směr " + leg.getFirstDestination(board) + ")\n"
                        + AppUtils.formatMillis(leg.startTime, "HH:mm") + "  " + leg.getFrom(board) + "\n"
                        + AppUtils.formatMillis(leg.endTime, "HH:mm") + "  " + leg.getTo(board);
            }
            showRouteDialog(departure, rows);
            return;
        }
        new ConnectionSearchTask(this, board, departure, new ConnectionSearchTask.ConnectionListener() {
            @Override
            public void onConnections(ArrayList<Pair<String, String>> timeStops, int from, int to) {
                // The answer can arrive after the screen has started closing; in that case no
                // dialog is shown.
                if (isFinishing())
                    return;
                // An empty stop list means the route could not be loaded, so only an alert is
                // shown.
                if (timeStops.isEmpty()) {
                    DisplayHelper.showAlert(activity, "Chyba", "Trasu spoje se nepodařilo načíst.");
                    return;
                }
                CharSequence[] rows = new CharSequence[timeStops.size()];
                for (int i = 0; i < timeStops.size(); i++) {
                    SpannableString row = new SpannableString(timeStops.get(i).first + "  " + timeStops.get(i).second);
                    // from and to index the boarding and alighting stops; for example, from 2 and
                    // to 5 make rows 2 and 5 bold, and an index outside the list makes nothing
                    // bold.
                    if (i == from || i == to)
                        row.setSpan(new StyleSpan(Typeface.BOLD), 0, row.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rows[i] = row;
                }
                showRouteDialog(departure, rows);
            }
        }).execute();
    }

    void showRouteDialog(IDeparture departure, CharSequence[] rows) {
        // The title joins the first line and the destination; the rows are only listed and have no
        // item listener.
        new AlertDialog.Builder(this)
                .setTitle(departure.getFirstLine(board) + " → " + departure.getTo(board))
                .setItems(rows, null)
                .setPositiveButton("OK", null)
                .create().show();
    }

    /**
     * Shows fetched departures; with earlier set, puts them before the shown ones.
     */
    class Loader implements SearchListener {
        /**
         * Fixed per request, so a refresh and an earlier search each carry their own Loader.
         */
        final boolean earlier;

        Loader(boolean earlier) {
            this.earlier = earlier;
        }

        @Override
        public void onStart() {
            // Hides any error left from a previous load before the progress view appears.
            txtError.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResults(ArrayList<IDeparture> results) {
            progress.setVisibility(View.GONE);
            if (earlier) {
                // The search back may also return the first shown departure; only earlier ones
                // are added, in time order.
                ArrayList<IDeparture> before = new ArrayList<>();
                for (IDeparture d : results) {
                    // Example: with 10:00 shown first, results 9:40, 10:00 and 9:50 keep 9:40 and
                    // 9:50, which are sorted and placed ahead of 10:00; with an empty list every
                    // result is kept.
                    if (departures.isEmpty() || d.getTime() < departures.get(0).getTime())
                        before.add(d);
                }
                Collections.sort(before, new Comparator<IDeparture>() {
                    @Override
                    public int compare(IDeparture a, IDeparture b) {
                        return Long.compare(a.getTime(), b.getTime());
                    }
                });
                departures.addAll(0, before);
            } else {
                // Copied so that a later in-place addAll from an earlier load never changes the
                // list the loader passed in.
                departures = new ArrayList<>(results);
            }
            adapter.notifyDataSetChanged();
            // The not-found text appears only when the list is empty after the merge; an earlier
            // search that adds nothing to a non-empty list shows nothing.
            if (departures.isEmpty())
                onError("Spoj nenalezen");
        }

        @Override
        public void onError(String errorMsg) {
            progress.setVisibility(View.GONE);
            // The list keeps what it showed before; only the progress view and the error text
            // change.
            txtError.setText(errorMsg);
            txtError.setVisibility(View.VISIBLE);
        }
    }
}
