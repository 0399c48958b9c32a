/*
 * Drives the two broadcast paths of the daily reminder. Firing the alarm that start() leaves
 * scheduled must post one notification with the app name and reminder text, and must store a next
 * time about a day ahead. A boot broadcast must set a daily repeating alarm again, at the hour and
 * minute kept in preferences, aimed at AlarmReceiver. Receivers are reached only through
 * PendingIntent.send and sendBroadcast, and each send is followed by idle() before anything is
 * checked.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

public class ReceiversTest extends AppTest {

    @Test
    public void theDailyAlarmPostsTheReminderAndStoresTheNextTime() throws Exception {
        start();
        // Sends the PendingIntent of the first scheduled alarm, as the alarm manager would at its
        // trigger time.
        alarms().get(0).operation.send();
        idle();

        List<Notification> posted = shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(context.getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_message),
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        long next = PreferenceManager.getDefaultSharedPreferences(context).getLong("nextNotifyTime", 0);
        long inADay = Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_DAY;
        // Allows one hour plus one minute of slack. For example, a stored time 30 minutes short of
        // now plus a day differs by 1,800,000 ms, which is under 3,660,000, and passes.
        assertTrue(next + " vs " + inADay, Math.abs(next - inADay) <= AlarmManager.INTERVAL_HOUR + 60000);
    }

    @Test
    public void afterRebootTheDailyAlarmIsSetAgainAtTheSavedTime() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dailyNotificationHour", 6).putInt("dailyNotificationMin", 15).commit();

        // An explicit intent with no action must not reschedule anything; only the
        // ACTION_BOOT_COMPLETED broadcast below is expected to set the alarm.
        context.sendBroadcast(new Intent(context, DeviceBootReceiver.class));
        idle();
        assertEquals(0, alarms().size());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, c.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
