/*
 * Base for the app's Robolectric tests. Each test first writes sub item files under ITEMS in the
 * app's files dir, then starts MainActivity and reaches a page through the main ViewPager. The
 * helpers build days as month-day-year strings, read files back line by line and find list rows by
 * their titles. idle runs the paused main looper so that posted work has finished before a check.
 */
package symptoms.diary.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Starts the app as its launcher does, on sub item files that each test writes first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    protected MainActivity activity;

    /**
     * Static fields of app classes keep their values from one test to the next, so each test sets
     * them back to the same start values first.
     */
    @Before
    public void resetStatics() {
        context = RuntimeEnvironment.getApplication();
        MainActivity.correlatePRO = true;
        FragmentCalendar.pro_version = false;
        FragmentCalendar.itemCheck = null;
        FragmentCalendar.updateItemStats = false;
        FragmentCalendar.updateItemCorrelation = false;
        FragmentCalendar.updateItemExport = false;
    }

    /** Starts MainActivity past the first start: tutorial seen, app rated. */
    protected MainActivity start() {
        // commit, not apply, so the values are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("showed_tutorial", true).putBoolean("rated", true).commit();
        return startFirst();
    }

    protected MainActivity startFirst() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the main-looper tasks due within the next second of the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    protected File file(String item, String sub) {
        return new File(context.getFilesDir(), "ITEMS/" + item + "/" + sub + ".txt");
    }

    /** Writes a sub item file with the days given as offsets from today. */
    protected File write(String item, String sub, int... offsets) throws IOException {
        // Creates ITEMS/item when needed. Days are written in the order given, not sorted.
        File f = file(item, sub);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        for (int offset : offsets) {
            w.write(day(offset) + "\n");
        }
        // A file with no days holds the single line init, the same content the app leaves once
        // every day is removed.
        if (offsets.length == 0) {
            w.write("init\n");
        }
        w.close();
        return f;
    }

    protected static String day(int offset) {
        // Offset 0 is today and -1 is yesterday; Calendar.add rolls the month and year over as
        // needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return format(c);
    }

    protected static String format(Calendar c) {
        // Two-digit month, two-digit day and four-digit year joined by dashes; in this form,
        // string order matches date order only within one year.
        return new SimpleDateFormat("MM-dd-yyyy").format(c.getTime());
    }

    protected static List<String> lines(File f) throws IOException {
        return Files.readAllLines(f.toPath());
    }

    /**
     * Moves the main pager to index and idles so that the page's fragment is attached. It then
     * returns the attached fragment of exactly that page's class, or null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T page(int index) {
        ((ViewPager) activity.findViewById(R.id.vp_horizontal_ntb)).setCurrentItem(index);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == pageClass(index)) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * Page order of the main pager; an index outside 0 to 4 throws.
     */
    private static Class<?> pageClass(int index) {
        return new Class<?>[]{FragmentCalendar.class, FragmentStats.class, FragmentCorrelations.class,
                FragmentExport.class, FragmentSettings.class}[index];
    }

    /** The sub item row named sub under the item named item, in a page's list. */
    protected static View subItem(Fragment page, String item, String sub) {
        ExpandingList list = (ExpandingList) page.getView().findViewById(R.id.expanding_list_main);
        // Every item with a matching title is searched in list order. The first sub item whose
        // name matches is returned, and null means there is none.
        for (int i = 0; i < list.getItemsCount(); i++) {
            ExpandingItem it = list.getItemByIndex(i);
            if (!text(it, R.id.title).equals(item)) {
                continue;
            }
            for (int j = 0; j < it.getSubItemsCount(); j++) {
                if (text(it.getSubItemView(j), R.id.sub_title).equals(sub)) {
                    return it.getSubItemView(j);
                }
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        // Throws if root has no view with this id or that view is no TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
