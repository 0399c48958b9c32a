/*
 * Checks the correlations page, where two sub items of Other chosen into two slots give a
 * percentage, a ring and a sentence. Each test writes day lists as offsets from today and opens
 * page 2. It then fills the slots with pair or through the best-correlations dialog. The expected
 * texts fix the page's rules: one decimal with the sign in the text, the ring showing the size
 * without the sign, wording set by strength and sign, and a notice naming a sub item with too
 * little data.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CorrelationsTest extends AppTest {
    /**
     * Fourteen days over the last month, in runs. Copies and shifted copies of it give known
     * results.
     */
    private static final int[] BASE = {-30, -29, -28, -27, -20, -19, -12, -11, -10, -9, -8, -2, -1, 0};
    private FragmentCorrelations page;

    private FragmentCorrelations open() {
        // Stores the page so that view and the text helpers can read it.
        start();
        return page = page(2);
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private static void settle() {
        // The ring steps every 24 ms until it reaches the value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Clears both slots, taps the two sub items of Other and lets the ring fill. */
    private void pair(String first, String second) {
        // Clearing both slots first makes the next two taps fill slot one and then slot two,
        // whatever was chosen before.
        view(R.id.clear_1).performClick();
        view(R.id.clear_2).performClick();
        subItem(page, "Other", first).performClick();
        subItem(page, "Other", second).performClick();
        settle();
    }

    private float ring() {
        return ((ColorfulRingProgressView) view(R.id.circle)).getPercent();
    }

    private String percent() {
        return text(page.getView(), R.id.perc_text);
    }

    private String description() {
        return text(page.getView(), R.id.correlation_description);
    }

    @Test
    public void twoChosenSubItemsShowTheirCorrelation() throws Exception {
        write("Other", "Base", BASE);
        write("Other", "Twin", BASE);
        open();
        pair("Base", "Twin");

        // Identical day lists give 100 percent.
        assertEquals(100, ring(), 0.01);
        assertEquals("100.0 %", percent());
        assertEquals("Strong correlation\nWhen you have more Base, you have more Twin", description());
    }

    @Test
    public void bestCorrelationsListTheSubItemsStrongestFirstAndATapChoosesOne() throws Exception {
        write("Other", "Base", BASE);
        write("Other", "Twin", BASE);
        write("Other", "Opposite", -30, -26, -25, -24, -23, -22, -21, -18, -17, -16, -15, -14, -13, -7, -6, -5, -4, -3);
        write("Other", "Weak", -30, -28, -25, -24, -18, -10, -8, -5);
        write("Other", "None", -29, -27, -18, -17, -16, -14, -11, -9, -8, -3, -2, -1);
        write("Other", "Few", -20, -5);
        open();

        view(R.id.clear_1).performClick();
        // With slot one empty, asking for the best matches only shows a toast.
        view(R.id.current_item_tag2).performClick();
        assertEquals(context.getString(R.string.select_one_first), ShadowToast.getTextOfLatestToast());

        subItem(page, "Other", "Base").performClick();
        view(R.id.current_item_tag2).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list_view);
        // Rows are ranked by size without sign, so -92.3 comes before 49.6. None and Few are not
        // listed.
        String[][] rows = {{"Twin", "100.0 %"}, {"Opposite", "-92.3 %"}, {"Weak", "49.6 %"}};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("Base", text(row, R.id.text_left));
            assertEquals(rows[i][1], text(row, R.id.text_center));
            assertEquals(rows[i][0], text(row, R.id.text_right));
        }

        // Choosing row 1 puts Opposite into slot two and closes the dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle();
        assertEquals(false, dialog.isShowing());
        assertEquals("Opposite", text(page.getView(), R.id.current_item_tag2));
        // The ring shows 92.28, the size without the minus sign.
        assertEquals(92.28, ring(), 0.01);
        assertEquals("-92.3 %", percent());
        assertEquals("Strong correlation\nWhen you have more Base, you have less Opposite", description());
    }

    @Test
    public void missingDataIsNamedWithTheMinimum() throws Exception {
        write("Other", "Base", BASE);
        write("Other", "Few", -20, -5);
        write("Other", "Short", -5, -3, 0);
        open();

        // Few has two days against a minimum of 3 events. It is named in either slot, and the ring
        // and text stay at 0.
        pair("Few", "Base");
        assertEquals("Need more data for Few (minimum 3 events)", description());
        assertEquals(0, ring(), 0);
        assertEquals("0.0 %", percent());
        pair("Base", "Few");
        assertEquals("Need more data for Few (minimum 3 events)", description());
        // Short has three days, but they run only from five days back to today.
        pair("Base", "Short");
        assertEquals("Need more data for Short (minimum 10 days)", description());
        pair("Short", "Base");
        assertEquals("Need more data for Short (minimum 10 days)", description());
        assertEquals(0, ring(), 0);
    }

    @Test
    public void strengthSignAndLeadSetTheWording() throws Exception {
        write("Other", "Base", BASE);
        write("Other", "Weak", -30, -28, -25, -24, -18, -10, -8, -5);
        write("Other", "WeakLess", -24, -22, -21, -19, -18, -16, -15, -13, -7);
        write("Other", "None", -29, -27, -18, -17, -16, -14, -11, -9, -8, -3, -2, -1);
        // Early is Base moved two days earlier.
        int[] early = new int[BASE.length];
        for (int i = 0; i < BASE.length; i++) {
            early[i] = BASE[i] - 2;
        }
        write("Other", "Early", early);
        open();

        // With these files, 49.6 and -54.1 count as weak and 6.0 as no correlation.
        pair("Base", "Weak");
        assertEquals("49.6 %", percent());
        assertEquals("Weak correlation\nWhen you have more Base, you have more Weak", description());
        pair("Base", "WeakLess");
        assertEquals("-54.1 %", percent());
        assertEquals(54.08, ring(), 0.01);
        assertEquals("Weak correlation\nWhen you have more Base, you have less WeakLess", description());
        pair("Base", "None");
        assertEquals("6.0 %", percent());
        assertEquals("No correlation between Base and None", description());
        // Early runs two days ahead of Base, so it comes first whichever slot it is in.
        pair("Base", "Early");
        assertEquals("100.0 %", percent());
        assertEquals("Strong correlation\nWhen you have more Early, you have more Base", description());
        pair("Early", "Base");
        assertEquals("Strong correlation\nWhen you have more Early, you have more Base", description());
    }
}
