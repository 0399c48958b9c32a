/*
 * Builds the settings tab: a daily reminder switch, the reminder time, and links to rate or share
 * the app. The switch state is stored under "reminder" and the time under "dailyNotificationHour"
 * and "dailyNotificationMin", defaulting to 22:00. Every change to these preferences goes through
 * setReminderNotification. That method reads the saved time back, then either schedules a daily
 * AlarmManager broadcast to AlarmReceiver and enables DeviceBootReceiver, or cancels the alarm and
 * disables that receiver. Analytics events go through the static
 * FragmentCalendar.mFirebaseAnalytics, which must be set before any handler here runs.
 */
package symptoms.diary.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentSettings extends Fragment {

    private View settingsView;
    /**
     * Fallback reminder time of 22:00, used whenever no hour or minute has been saved yet.
     */
    private int defHour = 22;
    private int defMin = 0;
    private TextView timeTV, descTV;
    private SwitchCompat sw;
    /**
     * In-memory copy of the "reminder" preference, kept in step by the switch listener.
     */
    private boolean reminderEnabled;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        settingsView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Defaults to true, so on a fresh install the reminder starts on and is scheduled a few
        // lines below.
        reminderEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("reminder", true);

        descTV = (TextView) settingsView.findViewById(R.id.set_time_tv);
        timeTV = (TextView) settingsView.findViewById(R.id.timer_time_tv);
        sw = (SwitchCompat) settingsView.findViewById(R.id.reminder_switch);


        // Greys out or restores the time labels to match the switch; the labels stay clickable
        // either way.
        setTextviewEnabled(reminderEnabled);

        // Runs every time the view is created, so the alarm is rescheduled (or cancelled) from the
        // saved preferences each time this tab is inflated.
        setReminderNotification(reminderEnabled);

        // The switch is checked before the listener is attached, so restoring the saved state does
        // not trigger a save, a reschedule or an analytics event.
        sw.setChecked(reminderEnabled);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save switch state
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putBoolean("reminder", isChecked);
                // commit writes synchronously, so the preference is on disk before the alarm is
                // changed below.
                editor.commit();

                reminderEnabled = isChecked;

                setTextviewEnabled(isChecked);

                setReminderNotification(isChecked);

               if (isChecked){
                   FragmentCalendar.mFirebaseAnalytics.logEvent("turn_alarm_on", null);

               } else {
                   FragmentCalendar.mFirebaseAnalytics.logEvent("turn_alarm_off", null);

               }

            }
        });

        // Show saved time
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        Calendar c = Calendar.getInstance();
        // Only the time part of this Calendar is shown, so the date is irrelevant; a saved 22:00
        // displays as "10:00 PM" with the "hh:mm a" pattern in an English locale.
        c.set(Calendar.HOUR_OF_DAY, PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("dailyNotificationHour", defHour));
        c.set(Calendar.MINUTE, PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("dailyNotificationMin", defMin));

        timeTV.setText(sdf.format(c.getTime()));

        timeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current clock time, not the saved reminder time, and the
                // last argument (true) gives it a 24-hour layout.
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                // Show time picker dialog
                TimePickerDialog tpd = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener(){

                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minutes) {

                        // Save time
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        editor.putInt("dailyNotificationHour", hour);
                        editor.putInt("dailyNotificationMin", minutes);
                        // These keys must be saved before setReminderNotification below, because
                        // that method reads the hour and minute back from preferences rather than
                        // taking them as arguments.
                        editor.commit();

                        // Show selected time
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minutes);

                        timeTV.setText(sdf.format(c.getTime()));

                        // Schedules the alarm for the new time and enables the boot receiver;
                        // neither the switch nor the "reminder" preference is changed here.
                        setReminderNotification(true);

                        Bundle params = new Bundle();
                        params.putInt("alarm_hour", hour);
                        params.putInt("alarm_min", minutes);
                        FragmentCalendar.mFirebaseAnalytics.logEvent("set_alarm_time", params);

                    }

                }, mHour, mMinute, true);

                tpd.setTitle(getString(R.string.select_time));

                tpd.show();

            }
        });

        TextView rateApp = (TextView) settingsView.findViewById(R.id.rate_app);
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate();
            }
        });

        TextView tvShareApp = (TextView) settingsView.findViewById(R.id.share_app);
        tvShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });


        return settingsView;
    }

    /**
     * Sends plain text ending in the app's store page address, built from the package name, to
     * whatever app handles ACTION_SEND; no chooser is created here.
     */
    private void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hey_check_app) + ": https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);

        FragmentCalendar.mFirebaseAnalytics.logEvent("click_share_app", null);

    }

    /**
     * Pass true to schedule the daily alarm at the saved time and enable DeviceBootReceiver; pass
     * false to cancel the alarm and disable that receiver. Both branches build the same
     * PendingIntent, which is what lets the cancel match the alarm that was scheduled earlier.
     */
    private void setReminderNotification(boolean b) {

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        PackageManager packageManager = getContext().getPackageManager();
        ComponentName component = new ComponentName(getContext(),
                DeviceBootReceiver.class);

        Intent alarmIntent = new Intent(getContext(),
                AlarmReceiver.class);
        // Request code 0, flags 0 and an identical intent make this PendingIntent equal to the one
        // used when scheduling, which AlarmManager.cancel depends on.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(getContext(), 0, alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getActivity()
                .getSystemService(Context.ALARM_SERVICE);

        if (b) {
            // time every 24 hours
            Calendar alarmStartTime = Calendar.getInstance();
            alarmStartTime.setTimeInMillis(System.currentTimeMillis());
            alarmStartTime.set(Calendar.HOUR_OF_DAY, PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("dailyNotificationHour", defHour));
            alarmStartTime.set(Calendar.MINUTE, PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("dailyNotificationMin", defMin));
            // Second 1 of the chosen minute, built on today's date.
            alarmStartTime.set(Calendar.SECOND, 1);

            // If today's slot has already passed it moves to tomorrow. For example, with a saved
            // time of 22:00 and a current time of 23:15, the alarm starts tomorrow at 22:00:01; at
            // 21:00 it starts today at 22:00:01.
            if (alarmStartTime.before(Calendar.getInstance())) {
                alarmStartTime.add(Calendar.DAY_OF_MONTH, 1);

            }

            if (alarmManager != null) {
                // RTC_WAKEUP wakes the device at wall-clock time, repeating every INTERVAL_DAY
                // from the start time.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        alarmStartTime.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);

                // setExactAndAllowWhileIdle exists only from API 23, so the exact alarm is added
                // only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent);
                }
            }
            // DONT_KILL_APP changes the receiver's enabled state without stopping the app's
            // process.
            packageManager.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {

            // Daily alarm was set
            if (PendingIntent.getBroadcast(getContext(), 0, alarmIntent, 0) != null) {
                if (alarmManager != null) {
                    // AlarmManager.cancel matches by PendingIntent equality, so the intent built
                    // above cancels the alarm set in the other branch.
                    alarmManager.cancel(pendingIntent);
                }

            }
            packageManager.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }

    }

    /**
     * Changes only the text colour of the two time labels: gradientDark when false, colorItemText
     * when true.
     */
    private void setTextviewEnabled(boolean b) {

        if (b == false) {
            descTV.setTextColor(ContextCompat.getColor(getContext(), R.color.gradientDark));

            timeTV.setTextColor(ContextCompat.getColor(getContext(), R.color.gradientDark));

        } else {
            descTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));

            timeTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorItemText));


        }
    }

    /**
     * Opens the store listing through the market scheme, and falls back to the web page when no
     * app handles that scheme. It then records "rated", which MainActivity.onBackPressed checks to
     * stop showing its rating dialog.
     */
    public void rate() {

        Uri marketUri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // Set once the store has been opened, whether or not a rating was actually left.
        editor.putBoolean("rated", true);
        editor.commit();

        FragmentCalendar.mFirebaseAnalytics.logEvent("click_rate_app", null);

        FragmentCalendar.mFirebaseAnalytics.logEvent("rate_app", null);
    }

}
