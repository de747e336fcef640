/*
 * Handles connectivity broadcasts. Once a network is connected, and at most once per twelve hours,
 * it scans the stored boards. If any board's validity ends within two days, it posts a single
 * notification. The last-notify time is saved before the scan, so a check that finds nothing also
 * restarts the twelve-hour wait. Tapping the notification opens HomeActivity with the UPDATE extra
 * set.
 */
package pitr.mhddepartures;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.NotificationCompat;

import com.pitr.mhdtabule.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Helpers.PrefHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;

public class WifiUpdateReceiver extends BroadcastReceiver {
    final long UPDATE_SPAN = TimeUnit.DAYS.toMillis(2);
    final long NOTIFY_INTERVAL = TimeUnit.HOURS.toMillis(12);

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = new Date().getTime();
        NetworkInfo networkInfo =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        if (networkInfo != null && networkInfo.isConnected()) {
            long last = PrefHelper.getLastNotify(context);
            // A stored value of 0 or less lets the check run. A last check at 08:00 blocks further
            // checks until 20:00.
            if (last > 0 && last + NOTIFY_INTERVAL > now)
                return;

            PrefHelper.setLastNotify(context, now);

            BoardRepository rep = BoardRepository.getBoardRepository(context);
            // check if some departure board is close to its "valid to" time
            // then suggest to the user to update it
            for (Board b : rep.boards) {
                // Boards without validTo are skipped. A board valid until Friday 00:00 triggers
                // from Wednesday 00:00 onward, and so do boards that have already expired.
                if (b.validTo != null
                        && now > b.validTo.getTime() - UPDATE_SPAN) {
                    notifyHim(context);
                    // The scan stops at the first match, so one notification covers all boards
                    // that are about to expire.
                    return;
                }
            }
        }
    }

    private void notifyHim(Context context) {
        Intent homeUpdate = new Intent(context, HomeActivity.class);
        homeUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeUpdate.putExtra("UPDATE", true);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Platnost odjezdových tabulí")
                        .setContentText("Brzy Vám vyprší platnost odjezdových tabulí, stáhněte si aktuální odjezdy.")
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(PendingIntent.getActivity(context, 0, homeUpdate, WidgetUtils.pendingIntentFlags(0, false)))
                        .setAutoCancel(true);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(123456, mBuilder.build());
    }
}
