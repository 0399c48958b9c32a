/*
 * Exercises the settings page, page(4). The reminder switch must cancel and restore the daily
 * alarm together with the enabled state of DeviceBootReceiver. The time picker must store the hour
 * and minute, show them formatted and move the alarm. The rate and share entries must start the
 * expected store intents, falling back to the web store page when only a browser resolves. Each
 * tap goes through tap(), which clicks a view of the settings fragment and then runs idle(), so
 * results are checked only after queued work has run.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsTest extends AppTest {

    /**
     * Each test sets this before calling tap(), which looks its views up here.
     */
    private Fragment settings;

    private void tap(int id) {
        settings.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the package manager's enabled state for DeviceBootReceiver, which the reminder switch
     * is expected to toggle.
     */
    private int bootReceiver() {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, DeviceBootReceiver.class));
    }

    @Test
    public void switchTurnsTheDailyAlarmAndBootReceiverOffAndOnAndThePickedTimeIsUsed() {
        start();
        settings = page(4);
        // One alarm right after start means the reminder is on in this setup before any tap.
        assertEquals(1, alarms().size());

        tap(R.id.reminder_switch);
        assertEquals(0, alarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver());

        tap(R.id.reminder_switch);
        assertEquals(1, alarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        tap(R.id.timer_time_tv);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:30 is set on the dialog and confirmed with its positive button, the same path a user's
        // OK takes.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(7, prefs.getInt("dailyNotificationHour", -1));
        assertEquals(30, prefs.getInt("dailyNotificationMin", -1));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 30);
        // The label uses a 12-hour pattern with AM/PM, so in an English locale 7:30 shows as 07:30
        // AM.
        assertEquals(new SimpleDateFormat("hh:mm a").format(c.getTime()), text(settings.getView(), R.id.timer_time_tv));

        assertEquals(1, alarms().size());
        long now = Calendar.getInstance().getTimeInMillis();
        c.setTimeInMillis(alarms().get(0).getTriggerAtMs());
        assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        // The next trigger must lie after now and within a day plus one hour. For example, at
        // 08:00 the alarm must fall on tomorrow's 07:30, 23.5 hours ahead.
        assertTrue(c.getTimeInMillis() > now && c.getTimeInMillis() <= now + AlarmManager.INTERVAL_DAY + 3600000);
    }

    @Test
    public void rateOpensTheStorePageAndRemembersItAndShareSendsTheStoreLink() {
        start();
        // rated is forced to false so that reading true afterwards proves the tap stored it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rated", false).commit();
        settings = page(4);

        tap(R.id.rate_app);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=symptoms.diary.tracker", rate.getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rated", false));

        tap(R.id.share_app);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                ": https://play.google.com/store/apps/details?id=symptoms.diary.tracker"));

        // Without a store app, the store's web page opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=symptoms.diary.tracker"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        tap(R.id.rate_app);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
