/*
 * Checks the five-tab bar ntb_horizontal against the ViewPager: each tab's title, that tapping a
 * tab moves the pager, and badge visibility. Once a page has been selected, by a tab tap or by
 * setting the pager directly, its badge stays hidden.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class TabBarTest extends AppTest {

    private ViewGroup tab(int i) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ntb_horizontal)).getChildAt(i);
    }

    /**
     * Child 2 of each tab is the badge and child 1 the title; the listed indices must be INVISIBLE
     * and all others VISIBLE.
     */
    private void assertBadgesShownBut(Integer... hidden) {
        for (int i = 0; i < 5; i++) {
            assertEquals("badge " + i, Arrays.asList(hidden).contains(i) ? View.INVISIBLE : View.VISIBLE,
                    tab(i).getChildAt(2).getVisibility());
        }
    }

    @Test
    public void fiveTabsMoveThePagerAndTheSelectedPageHidesItsBadge() {
        start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_horizontal_ntb);
        int[] titles = {R.string.calendar_badge_name, R.string.stats_badge_name, R.string.correlations_badge_name,
                R.string.export_badge_name, R.string.settings_badge_name};
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.ntb_horizontal)).getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(context.getString(titles[i]), ((TextView) tab(i).getChildAt(1)).getText().toString());
        }
        assertBadgesShownBut();

        tab(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertBadgesShownBut(3);

        pager.setCurrentItem(1);
        idle();
        assertBadgesShownBut(1, 3);
    }
}
