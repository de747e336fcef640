/*
 * Builds the rows of a home-screen collection widget from the departures Widget holds for one
 * appWidgetId. onDataSetChanged fetches the latest list, drops departures whose delayed time is
 * more than a minute past, and sets noLowDeck. getViewAt then looks up the board to fill each
 * row's line, time, destination, time span and delay, and attaches a fill-in intent carrying the
 * board id. Both methods rely on Widget.getBoard returning the board for the same id; without it,
 * rows fall back to the default loading view.
 */
package pitr.mhddepartures.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.pitr.mhdtabule.R;

import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.Departure;
import pitr.mhddepartures.Objects.IDeparture;
import pitr.mhddepartures.Widget;

/**
 * Supplies the rows of one widget board, chosen by appWidgetId. The constructor copies the list, so
 * later changes to the caller's list show up only after onDataSetChanged reloads it.
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private ArrayList<IDeparture> departures;
    private int appWidgetId = 0;
    /**
     * Starts true, so the wheelchair icon is GONE until onDataSetChanged finds a low-deck
     * departure among the kept ones.
     */
    private boolean noLowDeck = true;

    public WidgetViewsFactory(final Context context, final ArrayList<IDeparture> departures, int appWidgetId) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        if (departures != null) {
            this.departures = new ArrayList<>(departures);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        if (departures != null) {
            return departures.size();
        }
        return 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // Positions past the end can be requested after the list shrinks; they get the null
        // loading view, which the platform replaces with its default.
        if (position >= getCount()) {
            return getLoadingView();
        }

        // The layout follows the big-departures preference; getViewTypeCount reports these two
        // layouts.
        RemoteViews row = new RemoteViews(context.getPackageName(),
                AppPreferences.isBigDepartures(context) ? R.layout.row_widget_departure_big : R.layout.row_widget_departure);

        // When the preference is on and some departure is low-deck, the other rows use INVISIBLE
        // so the columns stay aligned; otherwise the icon is GONE on every row.
        if (AppPreferences.getBooleanPref(context, "low_deck", true) && !noLowDeck) {
            if (!departures.get(position).isLowDeck())
                row.setViewVisibility(R.id.whellchair, View.INVISIBLE);
            else
                row.setViewVisibility(R.id.whellchair, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.whellchair, View.GONE);
        }

        IDeparture departure = departures.get(position);

        Board board = Widget.getBoard(this.appWidgetId);

        if (board == null) {
            return getLoadingView();

        }

        row.setTextViewText(R.id.txtLeft, departure.getFirstLine(board));
        row.setTextViewText(R.id.txtTime, AppUtils.formatMillis(departure.getTime(), "HH:mm"));

        // With changes, the centre text is "(" followed by the count, the change string and the
        // first destination.
        row.setTextViewText(R.id.txtCenter, departure.getChangesCount() > 0 ?
                ("(" + departure.getChangesCount() + context.getResources().getString(R.string.change) + departure.getFirstDestination(board)) :
                departure.getFirstDestination(board)
        );


        row.setTextViewText(R.id.txtRight, departure.getTimeSpanString());
        // A delay of -1 means none is known, so the delay text is hidden.
        row.setViewVisibility(R.id.txtDelay, departure.getDelay() != -1 ? View.VISIBLE : View.GONE);
        // The delay text is red while the departure's fetch timestamp is within
        // THREE_MINUTES_IN_MILLIS of now, and secondary grey after that.
        row.setTextColor(R.id.txtDelay, (departure.getTimestamp() + Departure.THREE_MINUTES_IN_MILLIS > System.currentTimeMillis() ? ContextCompat.getColor(context, R.color.red) : ContextCompat.getColor(context, R.color.grayTextSecondary)));
        row.setTextViewText(R.id.txtDelay, context.getString(R.string.delay, departure.getDelay()));

        // Any theme other than BLACK gets dark text; on BLACK, txtRight keeps the colour from its
        // layout.
        if (!AppPreferences.getWidgetTheme(context).equals("BLACK")) {
            row.setTextColor(R.id.txtTime, Color.DKGRAY);
            row.setTextColor(R.id.txtCenter, Color.DKGRAY);
            row.setTextColor(R.id.txtRight, Color.parseColor("#ff1d5d18"));


        } else {
            row.setTextColor(R.id.txtTime, Color.WHITE);
            row.setTextColor(R.id.txtCenter, Color.WHITE);
        }

        // Fill-in intent carrying the board id of the clicked row
        Bundle extras = new Bundle();
        Intent fillInIntent = new Intent();

        extras.putString("boardID", board.id);

        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        fillInIntent.putExtras(extras);

        // The platform merges this intent into the collection's pending-intent template when the
        // row is clicked, adding the boardID extra.
        row.setOnClickFillInIntent(R.id.widget_item, fillInIntent);

        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are list positions, which change as departures are dropped, so they are not stable.
        return false;
    }

    @Override
    public void onDataSetChanged() {
        ArrayList<IDeparture> newDeps = Widget.getDepartures(appWidgetId);
        Log.d("lalala", "newDeps: " + newDeps);
        // A null list from Widget leaves the previous departures and noLowDeck in place.
        if (newDeps == null) {
            return;
        }
        departures = new ArrayList<>(newDeps);
        noLowDeck = true;
        // noLowDeck is first computed over the whole new list; if no board is found, that value
        // stays and the list is kept unfiltered.
        for (int i = 0; i < departures.size(); i++) {
            if (departures.get(i).isLowDeck()) {
                noLowDeck = false;
            }
        }
        if (!departures.isEmpty()) {
            Board board = Widget.getBoard(this.appWidgetId);


            if (board == null) {
                return;
            }

            //remove earlier departures

            ArrayList<IDeparture> temps = new ArrayList<>();
            // Scanned again over the kept departures only.
            noLowDeck = true;
            for (int i = 0; i < departures.size(); i++) {

                // A departure is kept while its time plus delay minutes is no more than a minute
                // ago: 10:00 with a delay of 3 counts as 10:03 and stays until 10:04, and with a
                // delay of -1 the scheduled time alone is used.
                if (departures.get(i)
                        .getTime() + (departures.get(i).getDelay() > -1 ? departures.get(i).getDelay() * 60 * 1000 : 0) >= (new Date().getTime()) - 60000) {
                    temps.add(departures.get(i));
                    if (departures.get(i).isLowDeck()) noLowDeck = false;
                }
            }
            Log.d("lalala", "new size: " + temps.size());
            departures = temps;
        }
    }
}
