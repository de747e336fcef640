/*
 * Sets up process-wide state when the app process starts. onCreate stores the application context
 * in a static field for getAppContext, then registers the default notification channel so it
 * exists before notifications are posted to it.
 */
package pitr.mhddepartures.Helpers;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;

import com.pitr.mhdtabule.R;

public class CustomApplication extends Application {
    private static Context appContext;

    private void createNotificationChannel(){
        // Notification channels exist only from API 26 (Android 8.0), so older versions skip
        // registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationChannel channel = new NotificationChannel(
                getString(R.string.default_notification_channel_id),
                getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();


        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null)
            notificationManager.createNotificationChannel(channel);
    }

    public static Context getAppContext(){
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else can ask for it; getAppContext returns null until onCreate
        // has run.
        appContext = getApplicationContext();
        createNotificationChannel();
    }
}
