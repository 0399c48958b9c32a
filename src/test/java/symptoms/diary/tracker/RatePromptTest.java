package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatePromptTest extends AppTest {
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void yesOpensTheStoreOnceAndIsRemembered() {
        AlertDialog dialog = backAfter(3.5, 1);
        assertEquals(context.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertTrue(prefs().getBoolean("rated", false));
        assertFalse(activity.isFinishing());

        // a second Back leaves the app without asking again
        activity.onBackPressed();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noClosesTheApp() {
        AlertDialog dialog = backAfter(3.5, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("rated", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void asksOnceForEachUsageThreshold() {
        // first open: threshold 0 is due
        assertTrue(asksOnBack(-1, -1));
        assertEquals(0f, prefs().getFloat("last_feedback_day", -1), 0f);
        // last asked on day 0, now day 2: threshold 1 is due and day 2 is stored
        assertTrue(asksOnBack(2.5, 0));
        assertEquals(2f, prefs().getFloat("last_feedback_day", -1), 0f);
        // asked on day 3 (a threshold itself), now day 5: the next threshold 7 is not reached
        assertFalse(asksOnBack(5.5, 3));
        // 6.9 days count as 6, below threshold 7
        assertFalse(asksOnBack(6.9, 3));
        assertEquals(3f, prefs().getFloat("last_feedback_day", -1), 0f);
        // asked on day 3, now day 10: threshold 7 is due and the whole day count 10 is stored
        assertTrue(asksOnBack(10.2, 3));
        assertEquals(10f, prefs().getFloat("last_feedback_day", -1), 0f);
        // asked past the last threshold (100): nothing more is due
        assertFalse(asksOnBack(150.5, 120));
    }

    /** Starts the app first opened daysAgo days ago (-1: never) and last asked on day lastAsked (-1: never), then presses Back. */
    private boolean asksOnBack(double daysAgo, float lastAsked) {
        SharedPreferences.Editor editor = prefs().edit().clear().putBoolean("showed_tutorial", true);
        if (daysAgo >= 0) {
            editor.putLong("first_time_open", System.currentTimeMillis() - (long) (daysAgo * DAY));
        }
        if (lastAsked >= 0) {
            editor.putFloat("last_feedback_day", lastAsked);
        }
        editor.commit();
        startFirst();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        boolean asked = ShadowAlertDialog.getLatestAlertDialog() != before;
        assertEquals(!asked, activity.isFinishing());
        return asked;
    }

    private AlertDialog backAfter(double daysAgo, float lastAsked) {
        assertTrue(asksOnBack(daysAgo, lastAsked));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(null, dialog);
        return dialog;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
