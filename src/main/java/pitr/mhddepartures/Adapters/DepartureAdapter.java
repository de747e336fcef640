/*
 * Supplies the rows of a widget's departure list through the RemoteViewsFactory contract. The host
 * calls onDataSetChanged to refresh. That method pulls this widget's departures from Widget by
 * widgetID, records whether any of them is low-deck, and drops the leading ones already more than
 * a minute past. getViewAt then builds each row from that list and the widget's Board, and
 * attaches a fill-in intent carrying the board id. The departures list and the noLowDeck flag are
 * the state shared between these calls.
 */
package pitr.mhddepartures.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.Common;
import pitr.mhddepartures.Helpers.PrefHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.IDeparture;
import com.pitr.mhdtabule.R;
import pitr.mhddepartures.Widget;

public class DepartureAdapter implements RemoteViewsService.RemoteViewsFactory {


    private final Context context;
    /**
     * Stays null until the constructor or onDataSetChanged gets a non-null list, and getCount
     * treats null as zero rows.
     */
    private ArrayList<IDeparture> departures;
    private int widgetID = 0;
    /**
     * True when no departure in the current list is low-deck, and then getViewAt hides the
     * wheelchair column on every row.
     */
    private boolean noLowDeck = true;

    public DepartureAdapter(Context c, ArrayList<IDeparture> departures, int wi) {
        context = c;
        widgetID = wi;
        // A new list is built here, so later adds or removes on the caller's list do not change
        // the rows.
        if (departures != null)
            this.departures = new ArrayList<>(departures);
    }


    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        ArrayList<IDeparture> newDeps = Widget.getDepartures(widgetID);

        // A null result keeps the previous list and flag as they were.
        if (newDeps == null) return;
        departures = new ArrayList<>(newDeps);

        // The flag is reset before the scan, otherwise one earlier low-deck departure would keep
        // it false after a refresh.
        noLowDeck = true;
        for (int i = 0; i < departures.size(); i++) {
            if (departures.get(i).isLowDeck())
                noLowDeck = false;
        }

        // remove the leading departures which are more than a minute before actual time
        if (departures.isEmpty())
            return;

        // Without a board, the stale-departure trimming below is skipped.
        Board b = Widget.getBoard(widgetID);
        if (b == null)
            return;

        int removeTo = -1;

        // The scan assumes the list is in time order. It stops at the first departure that is not
        // older than a minute, leaving removeTo at the last stale index. For example, at 10:00
        // with times 9:57, 9:58:30, 9:59:30 and 10:05, removeTo is 1 and rows from 9:59:30 on are
        // kept.
        for (int i = 0; i < departures.size(); i++) {
            if (departures.get(i).getTime() < new Date().getTime() - 1000 * 60)
                removeTo = i;
            else
                break;
        }

        // When every entry is stale, removeTo+1 equals the size and the list is emptied. When
        // removeTo is -1, neither branch runs because the list is known to be non-empty.
        if (removeTo >= 0 && removeTo + 1 < departures.size())
            departures = new ArrayList<>(departures.subList(removeTo + 1, departures.size()));
        else if (removeTo + 1 == departures.size())
            departures.clear();


    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return departures != null ? departures.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A position at or past the count gets getLoadingView, which returns null.
        if (position >= getCount())
            return getLoadingView();

        RemoteViews rv = new RemoteViews(
                context.getPackageName(),
                PrefHelper.isBigDeps(context) ? R.layout.row_widget_departure_big : R.layout.row_widget_departure
        );

        // When the low_deck preference is off (it defaults to on) or no departure is low-deck, the
        // column is GONE. Non-low-deck rows use INVISIBLE, which keeps the space so the columns
        // stay aligned.
        if (!PrefHelper.getBool(context, "low_deck", true) || noLowDeck)
            rv.setViewVisibility(R.id.whellchair, View.GONE);
        else if (!departures.get(position).isLowDeck())
            rv.setViewVisibility(R.id.whellchair, View.INVISIBLE);
        else
            rv.setViewVisibility(R.id.whellchair, View.VISIBLE);

        IDeparture d = departures.get(position);
        Board b = Widget.getBoard(widgetID);
        if (b == null)
            return getLoadingView();

        rv.setTextViewText(R.id.txtLeft, d.getFirstLine(b));
        rv.setTextViewText(R.id.txtTime, Common.formatDate(d.getTime(), "HH:mm"));
        // With changes, the centre text reads "(" followed by the count, the change string and the
        // destination. With no changes it is just the destination.
        rv.setTextViewText(R.id.txtCenter,
                d.getChangesCount() > 0
                        ? "(" + d.getChangesCount() + context.getResources().getString(R.string.change) + d.getFirstDestination(b)
                        : d.getFirstDestination(b));
        rv.setTextViewText(R.id.txtRight, d.getTimeSpanString());
        // The text colours follow the widget theme rather than the app theme.
        if (PrefHelper.getWidgetTheme(context).equals("BLACK")) {
            rv.setTextColor(R.id.txtTime, Color.WHITE);
            rv.setTextColor(R.id.txtCenter, Color.WHITE);
        } else {
            rv.setTextColor(R.id.txtTime, Color.DKGRAY);
            rv.setTextColor(R.id.txtCenter, Color.DKGRAY);
            rv.setTextColor(R.id.txtRight, Color.parseColor("#ff1d5d18"));
        }

        // Only the boardID extra and the flags are set here, and the widget's pending intent
        // template supplies the rest when a row is tapped.
        Bundle extras = new Bundle();
        Intent fillInIntent = new Intent();
        extras.putString("boardID", b.id);
        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);

        return rv;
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
        // Ids are just positions and hasStableIds is false, so rows are not tracked across
        // refreshes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
