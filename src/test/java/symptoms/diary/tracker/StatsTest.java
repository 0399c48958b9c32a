/*
 * Checks the statistics page through the static FragmentStats.statsView. It covers bar entries for
 * a sub item's event days, a daily line of weekly averages, where the x axis starts for the chosen
 * span, the percentage change text, and the span kept across a restart. It also holds the two-way
 * smoothing filter, the day serial numbers and the dd MMM axis labels of FragmentStats and
 * FragmentCorrelations to the same hand-computed values. Event days are passed to write() as
 * offsets from today, so the expected x values are today plus those offsets.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StatsTest extends AppTest {

    private static CombinedChart chart() {
        return (CombinedChart) FragmentStats.statsView.findViewById(R.id.bar_chart);
    }

    private static List<Entry> line() {
        return chart().getData().getLineData().getDataSetByIndex(0).getEntries();
    }

    private static String stats() {
        return text(FragmentStats.statsView, R.id.stats_text);
    }

    /** Opens the spinner and taps the entry with the given text. */
    private void choose(int entry) {
        // Matches on the visible text of each entry, so the list index need not be known; if
        // nothing matches, no click happens and only idle() runs.
        MaterialSpinner spinner = (MaterialSpinner) FragmentStats.statsView.findViewById(R.id.spinner);
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(context.getString(entry))) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        idle();
    }

    /** The change from the average span days ago (or the first one) to today's, as stats_text shows it. */
    private static String change(List<Entry> line, int span) {
        // The start point is at index size - span, or index 0 when the line is shorter. With 21
        // points, span 7 gives index 14 and span 30 gives max(0, -9) = 0.
        float start = line.get(Math.max(0, line.size() - span)).getY();
        // The int cast truncates toward zero, so -46.8 becomes -46, and a zero change is shown as
        // +0 %.
        int perCent = (int) ((line.get(line.size() - 1).getY() - start) * 100 / start);
        return (perCent >= 0 ? "+" : "") + perCent + " %";
    }

    @Test
    public void subItemShowsBarsAndWeeklyAverageOverTheChosenSpan() throws Exception {
        // Thirteen event days, from 20 days ago to today, with a gap after day -11.
        write("Symptoms", "Sneezing", -20, -19, -18, -17, -16, -15, -14, -13, -12, -11, -5, -2, 0);
        start();
        FragmentStats page = page(1);
        subItem(page, "Symptoms", "Sneezing").performClick();
        idle();
        int today = page.getSerialNumber(new Date());

        List<? extends Entry> bars = chart().getData().getBarData().getDataSetByIndex(0).getEntries();
        // One bar per event day, days without events are skipped: index 10 is day -5, and index 12
        // is today with a count of 1.
        assertEquals(13, bars.size());
        assertEquals(today - 20, bars.get(0).getX(), 0);
        assertEquals(today - 5, bars.get(10).getX(), 0);
        assertEquals(today, bars.get(12).getX(), 0);
        assertEquals(1, bars.get(12).getY(), 0);
        List<Entry> line = line();
        // Unlike the bars, the line has one point per day from the first event to today, so days
        // -20 through 0 give 21 points.
        assertEquals(21, line.size());
        assertEquals(today - 20, line.get(0).getX(), 0);
        assertEquals(today, line.get(20).getX(), 0);
        // With the default 7-day span the axis starts at today - 6.5, so days today-6 through
        // today, seven in all, are in view.
        assertEquals(today - 7 + 0.5f, chart().getXAxis().getAxisMinimum(), 1e-3);
        assertEquals(change(line, 7), stats());
        // Events thin out toward today, so the weekly average falls and the text starts with a
        // minus sign.
        assertEquals('-', stats().charAt(0));

        choose(R.string.last30);
        // The span is stored as a spinner index in last_days_index: last30 is 1, and all is 5.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("last_days_index", 0));
        assertEquals(today - 30 + 0.5f, chart().getXAxis().getAxisMinimum(), 1e-3);
        assertEquals(change(line(), 30), stats());

        choose(R.string.all);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context).getInt("last_days_index", 0));
        // With all chosen, the axis starts half a day before the first event instead of at a fixed
        // span.
        assertEquals(today - 20 - 0.5f, chart().getXAxis().getAxisMinimum(), 1e-3);

        // A new start keeps the span and the sub item.
        start();
        page(1);
        // Nothing is clicked after the restart, so index 5 and the 21-point line can only come
        // from stored state.
        assertEquals(5, ((MaterialSpinner) FragmentStats.statsView.findViewById(R.id.spinner)).getSelectedIndex());
        assertEquals(today - 20 - 0.5f, chart().getXAxis().getAxisMinimum(), 1e-3);
        assertEquals(21, line().size());
    }

    @Test
    public void weeklyAverageCountsEventsPerWeekAndIsSmoothedBothWays() throws Exception {
        // An event every day for 14 days puts 7 events in every window, so each smoothed value is
        // 7 and the change is +0 %.
        write("Symptoms", "Daily", -13, -12, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 0);
        write("Symptoms", "Once", -7);
        start();
        FragmentStats page = page(1);

        subItem(page, "Symptoms", "Daily").performClick();
        assertEquals(14, line().size());
        for (Entry e : line()) {
            assertEquals(7, e.getY(), 1e-4);
        }
        assertEquals("+0 %", stats());

        // One event 7 days ago: the start-up values are 1 - t/49, day 7 weighs the two windows
        // (0 + 0.7 * 1) / 1.7, then the forward and backward passes with gain 1/1.3.
        subItem(page, "Symptoms", "Once").performClick();
        float[] expected = {1f, 0.978393f, 0.958699f, 0.937760f, 0.914218f, 0.880037f, 0.799902f, 0.520667f};
        assertEquals(expected.length, line().size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("day " + i, expected[i], line().get(i).getY(), 1e-4);
        }
        // The eight points cover days -7 to 0. With span 7, change() starts at index 1: (0.520667
        // - 0.978393) * 100 / 0.978393 = -46.8, which truncates to -46.
        assertEquals("-46 %", stats());
    }

    @Test
    public void filterSmoothsForwardThenBackwardAndKeepsTheFirstInput() {
        double g = 1 / 1.3;
        double[][] inputs = {{0, 1}, {0, 1, 0}, {1, 0}, {5}};
        // These values follow from a forward pass y[i] = y[i-1] + g*(x[i] - y[i-1]). A backward
        // pass z[i] = z[i+1] + g*(y[i] - z[i+1]) then runs from the last point, with index 0 left
        // at its input. For {0, 1, 0}, the forward pass gives {0, g, g(1-g)} and the backward pass
        // turns the middle value into g(1-g) + g*g*g.
        double[][] outputs = {{0, g}, {0, g * (1 - g) + g * g * g, g * (1 - g)}, {1, 1 - g}, {5}};
        for (int k = 0; k < inputs.length; k++) {
            ArrayList<Entry> in = new ArrayList<>();
            for (int i = 0; i < inputs[k].length; i++) {
                in.add(new Entry(10 + i, (float) inputs[k][i]));
            }
            // FragmentStats filters Entry lists and must keep each x value, while
            // FragmentCorrelations filters a plain double array; both must give the same outputs.
            List<Entry> out = new FragmentStats().filter(in, 1.3f);
            double[] outC = new FragmentCorrelations().filter(inputs[k], 1.3f);
            for (int i = 0; i < inputs[k].length; i++) {
                String at = Arrays.toString(inputs[k]) + " at " + i;
                assertEquals(at, outputs[k][i], out.get(i).getY(), 1e-5);
                assertEquals(at, 10 + i, out.get(i).getX(), 0);
                assertEquals(at, outputs[k][i], outC[i], 1e-5);
            }
        }
    }

    @Test
    public void serialNumbersCountDaysFrom1900AndLabelTheirDay() {
        TimeZone zone = TimeZone.getDefault();
        // Serial numbers and labels depend on the default time zone, so it is fixed to UTC and
        // restored in finally even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            FragmentStats stats = new FragmentStats();
            FragmentCorrelations corr = new FragmentCorrelations();
            Calendar c = Calendar.getInstance();
            // Months are 0-based, so the rows are 1 Jan 1900, 1 Mar 1900 and 1 Jan 2000. 1 Jan
            // 1900 is 2 and 1 Mar is 2 + 31 + 28 = 61, so 1900 counts as a common year. The 100
            // years to 2000 add 36524 days, giving 36526.
            int[][] known = {{1900, 0, 1, 2}, {1900, 2, 1, 61}, {2000, 0, 1, 36526}};
            for (int[] k : known) {
                // set() changes only the date and keeps the current time of day, so the serial
                // must not depend on the hour.
                c.set(k[0], k[1], k[2]);
                assertEquals(k[3], stats.getSerialNumber(c.getTime()));
                assertEquals(k[3], corr.getSerialNumber(c.getTime()));
            }
            // Day by day over month, year and leap-day ends, with their "dd MMM" labels.
            SimpleDateFormat label = new SimpleDateFormat("dd MMM");
            // Starting on 1 Dec 1999, 500 days run into April 2001, crossing month ends, two year
            // ends and 29 Feb 2000.
            c.set(1999, 11, 1);
            // Starts one below so that serial + 1 is the expected value on the first pass.
            int serial = stats.getSerialNumber(c.getTime()) - 1;
            for (int i = 0; i < 500; i++) {
                Date d = c.getTime();
                assertEquals(d.toString(), serial + 1, stats.getSerialNumber(d));
                assertEquals(d.toString(), serial + 1, corr.getSerialNumber(d));
                serial++;
                // The formatter gets the serial of date d itself, after the increment, and must
                // print that same day.
                assertEquals(label.format(d), stats.formatter.getFormattedValue(serial, null));
                assertEquals(label.format(d), corr.formatter.getFormattedValue(serial, null));
                c.add(Calendar.DATE, 1);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
