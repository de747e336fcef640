/*
 * Drives a home-screen widget that lists upcoming departures for one board per widget instance.
 * Broadcasts enter through onReceive: the "AUTO_UPDATE" alarm refreshes every instance through
 * onUpdate, while other actions such as "REFRESH" and "CHANGE_TABLE" rebuild only the instance
 * named in the intent extra. updateWidget builds fresh RemoteViews and wires the click intents,
 * setupBoard picks the board, and loadDepartures decides whether to reuse stored departures or
 * fetch new ones. Results go into a static per-id map that WidgetService reads through
 * getDepartures, so the list adapter shows whatever putDepartures last stored before
 * notifyAppWidgetViewDataChanged. The flags autoUpdating, isChangeTable and hardRefresh carry the
 * trigger from onReceive into loadDepartures and its callbacks.
 */
package pitr.mhddepartures;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pitr.mhdtabule.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import pitr.mhddepartures.Activities.DeparturesOverview;
import pitr.mhddepartures.Activities.WidgetSelectTable;
import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.CustomApplication;
import pitr.mhddepartures.Helpers.DepartureCache;
import pitr.mhddepartures.Helpers.DepartureLoader;
import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.IDeparture;
import pitr.mhddepartures.network.SearchListener;

public class Widget extends AppWidgetProvider {
    /**
     * True only while onReceive runs onUpdate for the minute alarm; loadDepartures then keeps
     * stored online lists and leaves the scroll position alone. Any callback that runs after that
     * call returns sees false.
     */
    private boolean autoUpdating = false;
    /**
     * Set from the action of each non-alarm broadcast and read later by loadDepartures and the
     * fetch listener; hardRefresh is cleared again only in onResults.
     */
    private boolean isChangeTable = false;
    private boolean hardRefresh = false;

    public static boolean refreshEnabled = false;
    /**
     * Departures shown by each widget id. It is static so WidgetService can read it through
     * getDepartures; writes go through the synchronized putDepartures.
     */
    private static HashMap<Integer, ArrayList<IDeparture>> departuresById = new HashMap<>();
    /**
     * Board chosen for each widget id, filled by setBoard and read by getBoard, loadDepartures and
     * showEmptyMessage. When it is empty, setupBoard falls back to the saved "last_board"
     * preference.
     */
    private static HashMap<Integer, Board> boardsById = new HashMap<>();

    /**
     * Returns null for a widget id whose board has not been set yet.
     */
    public static Board getBoard(int appWidgetId) {
        return boardsById.get(appWidgetId);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // The last widget is gone: the minute alarm armed in scheduleAutoUpdate stops.
        PendingIntent pi = PendingIntent.getBroadcast(context, 123, new Intent(context, getClass()).setAction("AUTO_UPDATE"), WidgetUtils.pendingIntentFlags(0, true));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context ctx, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Removes the per-widget key, e.g. "last_board17" for id 17; the entries in the static
            // maps stay.
            AppPreferences.removePref(ctx, "last_board"+appWidgetId);
        }
        super.onDeleted(ctx, appWidgetIds);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // super.onReceive first dispatches framework actions to onUpdate, onDeleted, onEnabled or
        // onDisabled, so a framework update broadcast also runs the else branch below afterwards.
        super.onReceive(ctx, intent);
        Log.d("lalala", "onReceive");
        // Runs on every broadcast; checkBoardExpiry limits itself to one reminder per twelve
        // hours.
        WidgetUtils.checkBoardExpiry(ctx);
        if ("AUTO_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
            // The alarm intent carries no widget ids, so every instance of this provider is looked
            // up.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx.getPackageName(),
                    getClass().getName()));
            Log.d("lalala", "appWidgetIds: " + Arrays.toString(appWidgetIds));
            autoUpdating = true;
            onUpdate(ctx, appWidgetManager, appWidgetIds);
            autoUpdating = false;
        } else {
            // Every other action ends here, including framework updates that super.onReceive
            // already dispatched. An intent without a widget id updates no widget, and the
            // disable broadcast arms no new alarm.
            if (!AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction()))
                scheduleAutoUpdate(ctx);
            // Each broadcast overwrites both flags, so a "REFRESH" clears a previous isChangeTable
            // and the other way round.
            isChangeTable = intent.getAction().equals("CHANGE_TABLE");
            hardRefresh = intent.getAction().equals("REFRESH");
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
                updateWidget(ctx, AppWidgetManager.getInstance(ctx), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The alarm is one-shot, so re-arming here keeps the chain going: each "AUTO_UPDATE" runs
        // onUpdate, which arms the next full minute.
        scheduleAutoUpdate(ctx);
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(ctx, appWidgetManager, appWidgetIds[i]);
        }
        super.onUpdate(ctx, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds completely new RemoteViews on each call and pushes them at the end; showEmptyMessage
     * and the loader callbacks capture the same RemoteViews object and may push intermediate
     * states of it before or after that.
     */
    void updateWidget(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId) {
        AppUtils.loadAndroidId(ctx);
        RemoteViews widget = buildRemoteViews(ctx);

        setupRefreshButton(ctx, appWidgetId, widget);

        Intent adapterIntent = new Intent(ctx, WidgetService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent matching ignores extras, so putting the intent's own URI form into its data makes
        // the adapter intent differ per widget id; otherwise every widget would share the first
        // factory the service created.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widget.setRemoteAdapter(R.id.listView, adapterIntent);

        setupTableClick(ctx, appWidgetId, widget);

        // Shows "akt." and the time at which these views were built.
        widget.setTextViewText(R.id.actTime, "akt.\n" + DisplayHelper.currentTime());

        setupBoard(ctx, appWidgetManager, appWidgetId, widget);


        // event click
        Intent eventIntent = new Intent(ctx, DeparturesOverview.class);
        eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Rows complete this template with their own fill-in intents; it must be mutable on API
        // 31+ for the fill-in to be merged, hence pendingIntentFlags(0, true).
        PendingIntent eventPendingIntent = PendingIntent.getActivity(ctx, 555, eventIntent, WidgetUtils.pendingIntentFlags(0, true));
        widget.setPendingIntentTemplate(R.id.listView, eventPendingIntent);

        Board board = boardsById.get(appWidgetId);
        // With the big-departures preference the header takes the board's colour; otherwise the
        // theme colour from buildRemoteViews stays.
        if (board != null && AppPreferences.isBigDepartures(ctx)) {
            widget.setInt(R.id.header, "setBackgroundColor", DisplayHelper.getBoardColor(board));
        }
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    /**
     * Arms a one-shot "AUTO_UPDATE" broadcast for the next full minute when auto refresh is on.
     * Request code 123 and the same action as in onDisabled make both refer to one PendingIntent,
     * so a new alarm replaces the previous one and the cancel there matches it.
     */
    void scheduleAutoUpdate(Context ctx) {
        if (AppPreferences.isAutoRefresh(ctx)) {
            Intent intent = new Intent(ctx, getClass()).setAction("AUTO_UPDATE");
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 123, intent, WidgetUtils.pendingIntentFlags(0, true));

            // Calculate time to the next full minute
            long currentTimeMillis = System.currentTimeMillis();
            long oneMinuteInMillis = 1000 * 60;
            // Example: at 12:34:56.789 the remainder is 56789 ms, so the wait is 3211 ms and the
            // alarm fires at 12:35:00.000. Exactly on a minute the remainder is 0 and the wait is
            // a full minute, never zero.
            long timeToNextMinute = oneMinuteInMillis - (currentTimeMillis % oneMinuteInMillis);
            long startTime = currentTimeMillis + timeToNextMinute;

            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // Before KitKat set is exact; from KitKat set may be deferred, so setExact is used.
            // From API 31 the exact-alarm permission is required, and without it no alarm is
            // armed, so auto refresh pauses until another broadcast calls this again. RTC alarms
            // do not wake the device.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC, startTime, pi);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                alarmManager.setExact(AlarmManager.RTC, startTime, pi);
            } else {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExact(AlarmManager.RTC, startTime, pi);
                }
            }
        }
    }

    /**
     * Resolves the board in this order: the cached entry in boardsById, the board named by the
     * widget's saved "last_board" preference, then the first board of the repository. With no
     * boards at all a prompt is shown and nothing is loaded.
     */
    void setupBoard(Context ctx, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews widget) {
        Board board = null;
        Log.d("lalala", "setDepartures 1");
        board = boardsById.get(appWidgetId);
        if (board == null) {
            Log.d("lalala", "setDepartures 2");
            BoardRepository boardRepository = BoardRepository.getBoardRepository(ctx);
            if (!boardRepository.boards.isEmpty()) {
                String lastBoard = AppPreferences.getLastBoard(ctx, appWidgetId);
                if (lastBoard != null) {
                    board = boardRepository.getBoard(lastBoard);
                    if (board == null) {
                        // A saved name that no longer matches any board falls back to the first
                        // board.
                        board = boardRepository.boards.get(0);
                    }
                } else {
                    board = boardRepository.boards.get(0);
                }
            }
        }
        if (board == null) {
            Log.d("lalala", "setDepartures 3a");
            widget.setTextViewText(R.id.tableName, "Přidejte si tabuli v aplikaci.");
        } else {
            Log.d("lalala", "setDepartures 3");
            widget.setTextViewText(R.id.tableName, board.getBoardName());
            // Caching the board lets the next update skip the repository and lets loadDepartures
            // read the same board.
            setBoard(board, appWidgetId);
            loadDepartures(appWidgetManager, widget, appWidgetId, ctx);
        }
    }

    /**
     * Picks a path by board kind and trigger. Offline boards are served from DepartureCache where
     * possible; online boards keep their stored list on minute updates. Paths that do not return
     * fall through to fetchDepartures at the end.
     */
    private void loadDepartures(AppWidgetManager appWidgetManager, RemoteViews widget, int appWidgetId, Context ctx) {
        int departureCount = AppPreferences.getDepartureCount(ctx);
        Board board = boardsById.get(appWidgetId);
        Log.d("lalala", "getDepartures 1 widgetId: " + appWidgetId);
        Log.d("lalala", "hardRefresh: " + hardRefresh);
        Log.d("lalala", "isChangeTable: " + isChangeTable);
        if (board != null) {
            // Clears any message left by an earlier empty or failed state.
            widget.setTextViewText(R.id.widgetEmptyText, "");
            final ArrayList<IDeparture> widgetDepartures = departuresById.get(appWidgetId);
            if (board.isOffline) {
                Log.d("lalala", "getDepartures 2 offline");
                // An offline hard refresh shows nothing new here and falls through to the fetch,
                // whose results are merged into the stored timetable.
                if (hardRefresh) {
                    Log.d("lalala", "getDepartures 3 offline hard Refresh");
                } else if (isChangeTable) {
                    Log.d("lalala", "getDepartures 3 offline isChangeTable board id: " + board.id);
                    putDepartures(DepartureCache.getUpcomingDepartures(board, departureCount, ctx), appWidgetId);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                } else if (!board.isExpired()) {
                    Log.d("lalala", "getDepartures 4 offline not expired autorefresh");
                    putDepartures(DepartureCache.getUpcomingDepartures(board, departureCount, ctx), appWidgetId);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                    if (!autoUpdating)
                        widget.setScrollPosition(R.id.listView, 0);
                    return;
                } else if (!DepartureCache.getUpcomingDepartures(board, departureCount, ctx).isEmpty()) {
                    Log.d("lalala", "getDepartures 5 offline expired, but from online");
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                    return;
                } else {
                    Log.d("lalala", "getDepartures 4 offline expired a neaktualizovana tabule");
                    Log.d("lalala", "getDepartures 4 offline expired a neaktualizovana tabule2 " + board.getDepartures(ctx).size());
                    Log.d("lalala", "getDepartures 4 offline expired a neaktualizovana tabule3 " + DepartureCache.getUpcomingDepartures(board, departureCount, ctx).size());
                    putDepartures(new ArrayList<>(), appWidgetId);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                    showEmptyMessage("Neaktualizovaná tabule.", appWidgetManager, appWidgetId, widget);
                    return;
                }
            } else {
                Log.d("lalala", "getDepartures 2 online");
                if (board.getDepartures(ctx) != null) {
                    Log.d("lalala", "getDepartures 2 online size: " + board.getDepartures(ctx).size());
                } else {
                    Log.d("lalala", "getDepartures 2 online null");
                }
                Log.d("lalala", "getDepartures 22 " + widgetDepartures);
                if (widgetDepartures != null) {
                    Log.d("lalala", "getDepartures 23 " + widgetDepartures.isEmpty());
                }
                // Clears the list so the previous board's departures do not show while the new
                // board is fetched.
                if (isChangeTable) {
                    Log.d("lalala", "getDepartures 3 online isChangeTable");
                    putDepartures(new ArrayList<IDeparture>(), appWidgetId);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                } else if (autoUpdating && widgetDepartures != null && !widgetDepartures.isEmpty()) {
                    // strip old departures
                    ArrayList<IDeparture> upcoming = filterRecent(widgetDepartures);
                    if (upcoming.isEmpty()) {
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                        showEmptyMessage("Neaktualizovaná tabule.", appWidgetManager, appWidgetId, widget);
                        return;
                    } else {
                        Log.d("lalala", "getDepartures 5 online autorefresh");
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                        return;
                    }
                } else {
                    Log.d("lalala", "getDepartures 3 online hard refresh");
                }
            }
            DepartureLoader.fetchDepartures(ctx, board, null, true, departureCount, new SearchListener() {
                @Override
                public void onStart() {
                    Log.d("lalala", "getDepartures Nacitani z online");
                    // The loading text goes into the shared RemoteViews and becomes visible only
                    // when a later updateAppWidget pushes them.
                    if (WidgetUtils.isNetworkAvailable(ctx)) {
                        widget.setTextViewText(R.id.tableName, "Načítám...");
                    }
                }

                @Override
                public void onResults(ArrayList<IDeparture> departures) {
                    if (departures.isEmpty()) {
                        showEmptyMessage("Spoj nenalezen", appWidgetManager, appWidgetId, widget);
                    } else {
                        Log.d("lalala", "pred bombou");
                        // For an offline board with a stored timetable, a manual refresh or table
                        // change merges the online data into it instead of replacing the list.
                        if (board.isOffline && (hardRefresh || isChangeTable) && board.getDepartures(ctx) != null && !board.getDepartures(ctx).isEmpty()) {
                            // Expired with nothing upcoming: the fetched departures are appended,
                            // then the board and repository are saved.
                            if (board.isExpired() && DepartureCache.getUpcomingDepartures(board, departureCount, ctx).isEmpty()) {
                                board.addDepartures(departures);
                                board.saveDepartures(ctx);
                                BoardRepository.getBoardRepository(ctx).saveRepository();
                                Log.d("lalala", "pred bombou save");
                            } else {
                                // Otherwise each stored departure takes the delay and timestamp of
                                // a fetched one with the same time and an equal duration; with
                                // several matches the last one wins.
                                for (IDeparture departure : board.getDepartures(ctx)) {
                                    for (IDeparture fetchedDeparture : departures) {
                                        if (departure.getTime() == fetchedDeparture.getTime() && departure.getDuration().equals(fetchedDeparture.getDuration())) {
                                            departure.setDelay(fetchedDeparture.getDelay());
                                            departure.setTimestamp(fetchedDeparture.getTimestamp());
                                        }
                                    }
                                }
                                board.saveDepartures(ctx);
                                BoardRepository.getBoardRepository(ctx).saveRepository();
                            }
                            Log.d("lalala", "po prvni bombe");
                            // The widget shows the upcoming part of the merged timetable, not the
                            // raw fetched list.
                            putDepartures(DepartureCache.getUpcomingDepartures(board, departureCount, ctx), appWidgetId);
                            Log.d("lalala", "po druhe bombe");
                        } else {
                            // Online boards, or offline ones without a stored timetable, show the
                            // fetched list as it came.
                            putDepartures(departures, appWidgetId);

                        }
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                        widget.setTextViewText(R.id.tableName, board.getBoardName());
                        appWidgetManager.updateAppWidget(appWidgetId, widget);
                    }
                    hardRefresh = false;
                }

                @Override
                public void onError(String s) {
                    // An online board with nothing to show gets the message in the widget;
                    // otherwise the existing list stays, a toast shows the error, and the board
                    // name replaces the loading text.
                    if (!board.isOffline && (Widget.getDepartures(appWidgetId) == null || Widget.getDepartures(appWidgetId).isEmpty())) {
                        showEmptyMessage("Nepodařilo se načíst...", appWidgetManager, appWidgetId, widget);
                    } else {
                        Toast.makeText(ctx, s, Toast.LENGTH_LONG).show();
                        Log.d("lalala", "nastav");
                        widget.setTextViewText(R.id.tableName, board.getBoardName());
                        appWidgetManager.updateAppWidget(appWidgetId, widget);
                        Log.d("lalala", "nastav 2");
                    }
                }
            });
        }
    }

    /**
     * Synchronized on the class, like putDepartures. With a non-empty map it returns the entry for
     * the id, or null when there is none. With an empty map it returns null and arms a "REFRESH"
     * broadcast one second later, using the widget id as request code.
     */
    public static synchronized ArrayList<IDeparture> getDepartures(int appWidgetId) {
        Log.d("lalala", "departuresAll: " + departuresById.size());
        ArrayList<IDeparture> widgetDepartures = null;
        if (departuresById != null && !departuresById.isEmpty()) {
            widgetDepartures = departuresById.get(appWidgetId);
        } else {
            Intent intent = new Intent(CustomApplication.getAppContext(), Widget.class);
            intent.setAction("REFRESH");
            // Request code, component and action match the refresh button's PendingIntent and
            // matching ignores extras, so when that one exists the system returns it, widget id
            // extra included.
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(CustomApplication.getAppContext(), appWidgetId, intent, WidgetUtils.pendingIntentFlags(0, true));
            AlarmManager alarmManager = (AlarmManager) CustomApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
            // From API 31 nothing is armed without exact-alarm permission, as in scheduleAutoUpdate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms())
                alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + 1000, refreshPendingIntent);
        }
        return widgetDepartures;
    }

    /**
     * Keeps departures whose time plus delay in minutes, with a negative delay counted as none, is
     * no earlier than one minute ago. Example: time 10:00 with delay 3 gives 10:03; at 10:03:59 it
     * is kept, at 10:04:01 it is dropped.
     */
    private ArrayList<IDeparture> filterRecent(ArrayList<IDeparture> departures) {
        ArrayList<IDeparture> upcoming = new ArrayList<>();
        for (int i = 0; i < departures.size(); i++) {
            if (departures.get(i).getTime() + (departures.get(i).getDelay() > -1 ? departures.get(i).getDelay() * 60 * 1000 : 0) >=
                    new Date().getTime() - (1000 * 60)) {
                upcoming.add(departures.get(i));
            }
        }
        return upcoming;
    }

    /**
     * The widget theme "WHITE" selects the white layout, which gets a drawable header only for the
     * "GREEN" app theme; any other value selects the dark layout with a green or blue header
     * colour.
     */
    static RemoteViews buildRemoteViews(Context ctx) {
        RemoteViews widget;
        if (AppPreferences.getWidgetTheme(ctx).equals("WHITE")) {
            widget = new RemoteViews(ctx.getPackageName(), R.layout.widget_white);
            if(AppPreferences.getTheme(ctx).equals("GREEN")) {
                widget.setInt(R.id.header, "setBackgroundResource", R.drawable.widget_header_green);
            }
        } else {
            widget = new RemoteViews(ctx.getPackageName(), R.layout.widget);
            if(AppPreferences.getTheme(ctx).equals("GREEN")) {
                widget.setInt(R.id.header, "setBackgroundColor", ctx.getResources().getColor(R.color.green));
            } else {
                widget.setInt(R.id.header, "setBackgroundColor", ctx.getResources().getColor(R.color.blue));
            }
        }
        return widget;
    }

    /**
     * Replaces any earlier board for the id; the stored departures are not touched here.
     */
    public static void setBoard(Board board, int appWidgetId) {
        boardsById.put(appWidgetId, board);
    }

    private static synchronized void putDepartures(ArrayList<IDeparture> departures, int appWidgetId) {
        departuresById.put(appWidgetId, departures);
    }

    /**
     * Reads the board name from boardsById, so it needs setBoard to have run for this id; it
     * pushes the whole RemoteViews at once.
     */
    void showEmptyMessage(String message, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews widget) {
        widget.setTextViewText(R.id.widgetEmptyText, message);
        widget.setTextViewText(R.id.tableName, boardsById.get(appWidgetId).getBoardName());
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    void setupTableClick(Context ctx, int appWidgetId, RemoteViews widget) {
        Intent intent = new Intent(ctx, WidgetSelectTable.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The widget id as request code keeps one PendingIntent per widget, since extras alone
        // would not tell them apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, appWidgetId, intent, WidgetUtils.pendingIntentFlags(0, true));

        widget.setOnClickPendingIntent(R.id.tableName, pendingIntent);
    }

    void setupRefreshButton(Context ctx, int appWidgetId, RemoteViews widget) {
        // setup refresh on widget when clicked on refresh button
        Log.d("lalala", "refreeeeeeesh button");
        Intent intent = new Intent(ctx, Widget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setAction("REFRESH");

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code and action, so the click always carries this widget id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, appWidgetId, intent, WidgetUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, true));

        widget.setOnClickPendingIntent(R.id.button, pendingIntent);
    }
}
