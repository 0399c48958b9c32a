package symptoms.diary.tracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Objects;

// responsible for sending notifications

@SuppressWarnings("ConstantConditions")
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Open a shared preference file (stores notification time for comparison)
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(context));
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // notifyMgr = NotificationManager class to handle notifications
        // i = an intent
        // pi = a pending intent which is triggered when notifyMgr executes

        // get notification manager instance and set up intent to be linked to pending intent
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification reopens MainActivity through this intent.
        Intent i = new Intent(context, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy on each tap.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and flags 0 mean an equal PendingIntent that already exists is reused
        // rather than duplicated.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        // Channels exist only from API 26 and are required there. Re-creating channel "default" on
        // every alarm does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Daily Notification";               // requires string resource
            String description = "Daily Notification";              // requires string resource
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must match the channel id passed to the builder, or the notification is not
            // shown on API 26 and up.
            NotificationChannel mChannel = new NotificationChannel("default", name, importance);
            mChannel.setDescription(description);
            if (notifyMgr != null) {
                notifyMgr.createNotificationChannel(mChannel);
            }
        }

        // Set up notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("{" + context.getString(R.string.notification_message) + "}")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_message))
                .setContentInfo("INFO")
                .setContentIntent(pi);

        if (notifyMgr != null) {
            // The fixed id 1 means each day's notification replaces the previous one instead of
            // piling up.
            notifyMgr.notify(1, builder.build());

            // Set time for next repeating alarm (tomorrow same time)
            Calendar cal = Calendar.getInstance();
            // This is the time of firing plus one day, not the configured hour and minute. It is
            // stored only when a notification was posted.
            cal.add(Calendar.DATE, 1);

            editor.putLong("nextNotifyTime", cal.getTimeInMillis());
            editor.apply();
        }
    }
}
