package symptoms.diary.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

// After device is rebooted->set alarm to ring on notification time
public class DeviceBootReceiver extends BroadcastReceiver {

    /**
     * Without a saved time, the fallback is 22:00.
     */
    private int defHour = 22;       // defines hour of next notification (retreived from sharedPreferences later on)
    private int defMin = 0;         // defines minute of next notification (retreived from sharedPreferences later on)

    @Override
    public void onReceive(Context context, Intent intent) {
        // Objects.equals also copes with a broadcast that has no action.
        if (Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            /* DEVICE is rebooted  */
            AlarmManager alarmMgr;
            Calendar calendar;
            // An equal PendingIntent replaces any alarm already set with it, so repeated boots
            // never stack alarms.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent(context, AlarmReceiver.class),
                            0);

            // Get instance of alarmManager
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(context));

            // Set up calendar using notification time retrieved from shared prefs
            calendar = Calendar.getInstance();
            // The alarm is set for today at the saved hour and minute, second 1. If that moment
            // has passed, it is set for tomorrow.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, sharedPrefs.getInt("dailyNotificationHour", defHour));
            calendar.set(Calendar.MINUTE, sharedPrefs.getInt("dailyNotificationMin", defMin));
            calendar.set(Calendar.SECOND, 1);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            GregorianCalendar calendar1 = new GregorianCalendar();
            calendar1.setTimeInMillis(sharedPrefs.getLong("nextNotifyTime",
                                    Calendar.getInstance().getTimeInMillis()));

            // From API 19 on, repeating alarms are inexact, so delivery may drift from the set
            // minute.
            if (alarmMgr != null) {
                // set repeating alarm
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,           // type of alarm (which clock used)
                                    calendar.getTimeInMillis(),          // millisec: time of next alarm
                                    AlarmManager.INTERVAL_DAY,           // interval: 1 day
                                    alarmIntent);                        // intent
            }
        }
    }
}
