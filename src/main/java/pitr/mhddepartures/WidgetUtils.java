/*
 * Static helpers used by the widget and other screens: PendingIntent flags for API 31+, a network
 * check, handling of "name#id" strings, HTML colour substitution, a board-expiry reminder, and an
 * email chooser. Only checkBoardExpiry keeps state, the time of its last reminder in preferences,
 * which it uses to limit how often it runs.
 */
package pitr.mhddepartures;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pitr.mhdtabule.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;

public class WidgetUtils {
    /**
     * From API 31 every PendingIntent must state its mutability, so one of the two flags is added;
     * below that the flags pass through. Example: (FLAG_UPDATE_CURRENT, true) gives
     * FLAG_UPDATE_CURRENT | FLAG_MUTABLE on API 31+.
     */
    public static int pendingIntentFlags(int origFlags, boolean mutable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return origFlags;
        return origFlags | (mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Null when there is no default network.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Parses the text after the first '#' up to any next one: "Stop#42" gives 42, "Stop#42#x" also
     * 42, and "Stop" gives 0. A non-numeric suffix throws NumberFormatException.
     */
    public static int parseListId(String name) {
        int listId = 0;
        String[] splittedName = name.split("#");
        if (splittedName.length > 1) {
            listId = Integer.parseInt(splittedName[1]);
        }
        return listId;
    }

    /**
     * "Stop#42" becomes "Stop"; names without '#' come back unchanged.
     */
    public static String stripIdSuffix(String name) {
        if (name.contains("#")) {
            name = name.split("#")[0];
        }
        return name;
    }

    public static String applyDynamicColors(Context ctx, String originalHtml) {
        String html =
                originalHtml.replaceAll("/\\*dynamic-body-color\\*/[#a-fA-F0-9]{4,9}/\\*dynamic-body-color\\*/", "#FFF");
        html = html.replaceAll("/\\*dynamic-body-background\\*/[#a-fA-F0-9]{4,9}/\\*dynamic-body-background\\*/",
                AppPreferences.getTheme(ctx).equals("BLACK") ? "#212121" : "#00101a");
        return html;
    }

    public static final long twoDaysMillis = TimeUnit.DAYS.toMillis(2);
    public static final long twelveHoursMillis = TimeUnit.HOURS.toMillis(12);
    /**
     * Runs at most once per twelve hours and only while the local hour is 8 to 20 inclusive. The
     * time is saved before the scan, so a window is used up even when no board is near expiry. The
     * first board whose validTo is less than two days away, or past, raises one notification; e.g.
     * validTo Friday 12:00 qualifies from Wednesday 12:00.
     */
    public static void checkBoardExpiry(Context ctx) {
        long currentTimeMillis = new Date().getTime();
        long lastNotify = AppPreferences.getLastNotify(ctx);
        Calendar calendar = Calendar.getInstance();
        int currentHour =  calendar.get(Calendar.HOUR_OF_DAY);
        // A stored value of 0 or less means no reminder has been shown yet.
        if (lastNotify <= 0 || lastNotify + twelveHoursMillis <= currentTimeMillis) {
            if (currentHour >= 8 && currentHour <= 20) {
                AppPreferences.setLastNotify(ctx, currentTimeMillis);
                BoardRepository boardRepository = BoardRepository.getBoardRepository(ctx);
                for (Board board: boardRepository.boards) {
                    if (board.validTo != null) {
                        long validTo = board.validTo.getTime();
                        if (currentTimeMillis > validTo - twoDaysMillis) {
                            showExpiryNotification(ctx);
                            return;
                        }
                    }
                }
            }
        }
    }

    public static void showExpiryNotification(Context ctx) {
        Intent resultIntent = new Intent(ctx, HomeActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("UPDATE", true);
        // No fill-in is merged into this intent, so it can be immutable.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, pendingIntentFlags(0, false));

        // A fixed id makes a new reminder replace the previous one instead of stacking.
        final int notificationId = 123456;
        String channelId = ctx.getResources().getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Platnost odjezdových tabulí")
                .setContentText("Brzy Vám vyprší platnost odjezdových tabulí, stáhněte si aktuální odjezdy.")
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public static Intent createEmailIntent(Context context, String to, String subject, String text, String title) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a "mailto:" URI limits the choice to email apps.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        return Intent.createChooser(emailIntent, title);
    }
}
