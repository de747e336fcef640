/*
 * Robolectric tests of the home-screen widget. The header and rows are checked against departures
 * loaded from a local CrwsServer, and refresh and AUTO_UPDATE handling is driven through
 * Widget.onReceive. Deleting or disabling the widget must clear its stored board and the minute
 * alarm. Two further tests drive the expiry reminder for offline boards, from AUTO_UPDATE and from
 * connectivity changes, controlling the local hour by replacing the default time zone and the
 * last-notify time. tearDown restores the original zone and stops the server if a test started
 * one.
 */
package pitr.mhddepartures;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.pitr.mhdtabule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import crws.CrwsServer;
import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.IDeparture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pitr.mhddepartures.TestSupport.board;
import static pitr.mhddepartures.TestSupport.context;
import static pitr.mhddepartures.TestSupport.idle;
import static pitr.mhddepartures.TestSupport.startServer;
import static pitr.mhddepartures.TestSupport.storeBoards;
import static pitr.mhddepartures.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Millisecond constants used for validity ends, last-notify times and time-zone offsets.
     */
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Captured when the test instance is created, before a test replaces the default zone, so that
     * tearDown can restore it.
     */
    final TimeZone zone = TimeZone.getDefault();
    CrwsServer server;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (server != null) server.stop();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** An offline board valid until the given time from now. */
    static Board offline(long validFor) {
        // The reminder tests vary only validTo, relative to now. One day ahead can trigger a
        // reminder, and ten days ahead does not.
        Board b = board("Muzeum#1", null, "PID", "Praha");
        b.isOffline = true;
        b.validTo = new Date(new Date().getTime() + validFor);
        return b;
    }

    /** The default time zone becomes one where it is now half past the given hour. */
    static void localTime(int hour) {
        // Finds the offset that makes the local time equal half past the given hour. Example: at
        // 10:00 UTC (36,000,000 ms into the day) with hour 12, (43,200,000 + 1,800,000 −
        // 36,000,000) % DAY is 9,000,000 ms, which is UTC+2:30 and gives 12:30.
        long offset = (hour * HOUR + HOUR / 2 - new Date().getTime() % DAY) % DAY;
        // Java's % keeps the dividend's sign, so the raw offset lies between −DAY and DAY. This
        // step folds it into the range (−12h, +12h], so for example +20h becomes −4h.
        offset = offset > DAY / 2 ? offset - DAY : offset <= -DAY / 2 ? offset + DAY : offset;
        // The offset stays within 12 hours (43,200,000 ms), so it fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /** The fill-in intent a row's tap adds to the widget's click template. */
    static Intent fillIn(RemoteViews views) {
        // Reads the RemoteViews' private action list by reflection and returns the fill-in intent
        // of the first SetOnClickResponse action, or null when there is none.
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions"))
            if (action.getClass().getSimpleName().equals("SetOnClickResponse"))
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
        return null;
    }

    static Notification reminder() {
        // Looks up the notification posted with id 123456. A null result means no reminder is
        // currently shown.
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(123456);
    }

    static void widgetBroadcast() {
        // Delivers AUTO_UPDATE straight to a new Widget, so its handler runs synchronously without
        // waiting for an alarm.
        new Widget().onReceive(context(), new Intent("AUTO_UPDATE"));
    }

    static void assertOpensUpdatePrompt(Notification n) {
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("UPDATE", false));
    }

    @Test
    public void widgetShowsBoardRowsRefreshesAndForgetsRemovedWidget() throws Exception {
        server = startServer();
        Board museum = board("Muzeum#1", null, "PID", "Praha");
        storeBoards(museum);
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        // Creating the widget starts loading departures for the single stored board from the
        // server. The wait ends once the widget holds a non-empty list.
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
        waitFor(() -> Widget.getDepartures(id) != null && !Widget.getDepartures(id).isEmpty());
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Muzeum", text(widget, R.id.tableName));
        // The time label must read "akt." followed by a newline and an HH:mm time.
        assertTrue(text(widget, R.id.actTime).matches("akt.\n\\d\\d:\\d\\d"));

        // The row factory comes from WidgetService for the same widget id. onDataSetChanged is
        // called before any row is read, as a host would call it.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onDataSetChanged();
        assertTrue(rows.getCount() > 0);
        RemoteViews first = rows.getViewAt(0);
        View row = first.apply(context(), new FrameLayout(context()));
        String line = text(row, R.id.txtLeft);
        // The expected destination is chosen from the row's line, because either kind of departure
        // may come first.
        assertEquals(line.equals("A") ? "Dejvická" : "Náměstí Míru", text(row, R.id.txtCenter));
        assertTrue(text(row, R.id.txtTime).matches("\\d\\d:\\d\\d"));
        // A tap on the row must carry the board's id in the fill-in intent under "boardID".
        assertEquals(museum.id, fillIn(first).getStringExtra("boardID"));

        // The old list reference is kept so the wait ends once the refresh installs a new list
        // object. Because the comparison is by identity, an unchanged timetable still counts as
        // refreshed.
        ArrayList<IDeparture> before = Widget.getDepartures(id);
        widget.findViewById(R.id.button).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("REFRESH", sent.get(sent.size() - 1).getAction());
        assertEquals(id, sent.get(sent.size() - 1).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        waitFor(() -> Widget.getDepartures(id) != before);

        ArrayList<IDeparture> shown = Widget.getDepartures(id);
        // AUTO_UPDATE alone must not reload: the same list object stays in place and the header
        // still names the board.
        widgetBroadcast();
        idle();
        assertSame(shown, Widget.getDepartures(id));
        assertEquals("Muzeum", text(shadowOf(manager).getViewFor(id), R.id.tableName));

        // A last board is stored first, so the empty string read back after onDeleted shows that
        // deletion cleared it.
        AppPreferences.setLastBoard(context(), id, museum.id);
        new Widget().onDeleted(context(), new int[]{id});
        assertEquals("", AppPreferences.getLastBoard(context(), id));

        // The last widget gone, the minute alarm stops.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // With exact alarms allowed, the broadcast arms the AUTO_UPDATE alarm, and the disabled
        // broadcast must then cancel it.
        widgetBroadcast();
        assertTrue(minuteAlarmArmed());
        new Widget().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(minuteAlarmArmed());
    }

    static boolean minuteAlarmArmed() {
        // An alarm counts only when its PendingIntent's saved intent has the AUTO_UPDATE action.
        // Other scheduled alarms are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context().getSystemService(AlarmManager.class)).getScheduledAlarms())
            if ("AUTO_UPDATE".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return true;
        return false;
    }

    @Test
    public void widgetBroadcastRemindsOfExpiringBoardsOncePer12Hours() {
        // At 03:30 local time, a board expiring in a day posts no reminder. At 12:30, a board
        // valid for ten days posts none either.
        storeBoards(offline(DAY));
        localTime(3);
        widgetBroadcast();
        assertNull(reminder());

        localTime(12);
        storeBoards(offline(10 * DAY));
        widgetBroadcast();
        assertNull(reminder());

        // A last notification 13 hours ago is past the 12-hour gap, so the expiring board now
        // posts a reminder. After the notifications are cancelled, the next broadcast within those
        // 12 hours must post nothing.
        AppPreferences.setLastNotify(context(), new Date().getTime() - 13 * HOUR);
        storeBoards(offline(DAY));
        widgetBroadcast();
        assertOpensUpdatePrompt(reminder());

        context().getSystemService(NotificationManager.class).cancelAll();
        widgetBroadcast();
        assertNull(reminder());
    }

    @Test
    public void connectivityBroadcastRemindsOfExpiringBoard() {
        storeBoards(offline(DAY));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same intent is reused with its network-info extra replaced. The disconnected Wi-Fi
        // state posts no reminder, and the connected state posts one for the board that expires in
        // a day.
        context().sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        // Sent broadcasts are delivered on the main looper, so idle() runs the receiver before the
        // check.
        idle();
        assertNull(reminder());
        context().sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        idle();
        assertOpensUpdatePrompt(reminder());
    }
}
