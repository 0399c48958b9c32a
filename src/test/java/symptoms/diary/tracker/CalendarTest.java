/*
 * Drives the calendar page as a user would and checks both the views and the sub item files behind
 * them. Choosing a sub item makes its row bold, puts its name in the export_tag view and selects
 * its recorded days in the calendar. Tapping a day then adds that day to the file or removes it.
 * Other tests cover a row's add, edit and delete controls, the plus row and the first-start
 * tutorial. The private helpers at the end find rows, open their name field and read the state the
 * checks compare.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;
import com.takusemba.spotlight.SpotlightView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarTest extends AppTest {

    @Test
    public void tappingASubItemHighlightsItAndShowsItsDays() throws IOException {
        // Headache holds yesterday and today; Coffee holds only the day three days back.
        write("Symptoms", "Headache", -1, 0);
        write("Food", "Coffee", -3);
        start();
        FragmentCalendar cal = page(0);

        subItem(cal, "Symptoms", "Headache").performClick();
        idle();
        assertTrue(bold(subItem(cal, "Symptoms", "Headache")));
        assertEquals("Headache", tab(cal));
        assertEquals(Arrays.asList(day(-1), day(0)), selected(cal));

        // the next choice replaces the highlight and the days, it does not add to them
        subItem(cal, "Food", "Coffee").performClick();
        idle();
        assertFalse(bold(subItem(cal, "Symptoms", "Headache")));
        assertTrue(bold(subItem(cal, "Food", "Coffee")));
        assertEquals("Coffee", tab(cal));
        assertEquals(Collections.singletonList(day(-3)), selected(cal));
    }

    @Test
    public void tappingDaysRewritesTheSubItemFile() throws IOException {
        File f = write("Symptoms", "Headache");
        start();
        FragmentCalendar cal = page(0);
        subItem(cal, "Symptoms", "Headache").performClick();
        idle();

        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        // other is the 1st of this month, or the 2nd when today is the 1st, so the two days always
        // differ and share a month and year.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        List<String> both = new ArrayList<>(Arrays.asList(format(today), format(other)));
        // The file keeps its days in order; within one month and year, sorting the strings gives
        // that same order.
        Collections.sort(both);

        tap(cal, today);
        tap(cal, other);
        assertEquals(both, lines(f));
        // Tapping a recorded day again removes it from the file.
        tap(cal, today);
        assertEquals(Collections.singletonList(format(other)), lines(f));
        tap(cal, other);
        // Removing the last day leaves only init.
        assertEquals(Collections.singletonList("init"), lines(f));
    }

    @Test
    public void addButtonRecordsTodayAndSaysSo() throws IOException {
        File f = write("Food", "Coffee", -2);
        start();
        FragmentCalendar cal = page(0);

        // The add button records today without the row being chosen first, and still makes Coffee
        // the current sub item.
        subItem(cal, "Food", "Coffee").findViewById(R.id.add_button).performClick();
        idle();

        assertEquals(Arrays.asList(day(-2), day(0)), lines(f));
        assertEquals("Coffee", tab(cal));
        assertEquals(context.getString(R.string.day_added_feedback) + " Coffee", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusEntryCreatesANamedSubItemButNotAnEmptyOne() throws IOException {
        start();
        FragmentCalendar cal = page(0);
        File food = new File(context.getFilesDir(), "ITEMS/Food");
        // Number of Food files present after start, before the new one is added.
        int files = food.list().length;

        EditText name = openPlus(cal, "Food");
        assertEquals(View.VISIBLE, name.getVisibility());
        // The field drops the slash and the exclamation mark, whether they are typed at once or
        // appended, and keeps the space.
        name.setText("Green/");
        name.getText().append(new SpannableStringBuilder(" tea!"));
        assertEquals("Green tea", name.getText().toString());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        // A new sub item starts as a file holding only init and becomes the highlighted row.
        assertEquals(Collections.singletonList("init"), lines(file("Food", "Green tea")));
        assertTrue(bold(subItem(cal, "Food", "Green tea")));
        assertEquals("Green tea", tab(cal));
        assertEquals(files + 1, food.list().length);
        int rows = item(cal, "Food").getSubItemsCount();
        // One row per file plus the trailing plus row, hence files + 2.
        assertEquals(files + 2, rows);

        // an empty name adds nothing and the "+" entry stays last
        name = openPlus(cal, "Food");
        // Done on an empty field.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(files + 1, food.list().length);
        assertEquals(rows, item(cal, "Food").getSubItemsCount());
        assertEquals("+", text(item(cal, "Food").getSubItemView(rows - 1), R.id.sub_title));
    }

    @Test
    public void editButtonRenamesTheFileButNotToAnEmptyOrTakenName() throws IOException {
        File old = write("Food", "Coffee", -1);
        File tea = write("Food", "Tea", -3);
        start();
        FragmentCalendar cal = page(0);
        View row = subItem(cal, "Food", "Coffee");
        row.performClick();
        idle();

        // The edit field opens filled with the current name.
        EditText name = openEdit(row);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Coffee", name.getText().toString());
        name.setText("Espresso");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertFalse(old.exists());
        assertEquals(Collections.singletonList(day(-1)), lines(file("Food", "Espresso")));
        assertEquals("Espresso", text(row, R.id.sub_title));
        assertEquals("Espresso", tab(cal));
        // A day tapped after the rename goes to the new file, and the old file is not created
        // again.
        tap(cal, Calendar.getInstance());
        assertFalse(old.exists());
        assertEquals(Arrays.asList(day(-1), day(0)), lines(file("Food", "Espresso")));

        name = openEdit(row);
        // An empty name leaves the file and the row title as they were.
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(file("Food", "Espresso").exists());
        assertEquals("Espresso", text(row, R.id.sub_title));

        // the name of another sub item of the item leaves both files as they are
        name = openEdit(row);
        name.setText("Tea");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(Arrays.asList(day(-1), day(0)), lines(file("Food", "Espresso")));
        assertEquals(Collections.singletonList(day(-3)), lines(tea));
        assertEquals("Espresso", text(row, R.id.sub_title));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFile() throws IOException {
        File f = write("Symptoms", "Headache", 0);
        start();
        FragmentCalendar cal = page(0);

        subItem(cal, "Symptoms", "Headache").findViewById(R.id.delete_button).performClick();
        // The delete button only opens a dialog whose message names the sub item. Its negative
        // button keeps both the file and the row.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Headache"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(f.exists());
        assertNotNull(subItem(cal, "Symptoms", "Headache"));

        delete(cal, "Symptoms", "Headache");
        assertFalse(f.exists());
        assertNull(subItem(cal, "Symptoms", "Headache"));
        // The highlight passes to Itch, a Symptoms sub item this test did not write.
        assertEquals("Itch", tab(cal));
        assertTrue(bold(subItem(cal, "Symptoms", "Itch")));
    }

    @Test
    public void deletePicksTheNextSubItemToHighlight() throws IOException {
        // With this flag set, the list holds only the files written below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("files_created", true).commit();
        write("A", "a1");
        write("A", "a2");
        write("A", "a3");
        write("B", "b1");
        write("C", "c1");
        start();
        FragmentCalendar cal = page(0);

        // same position when a sub item is left there
        delete(cal, "A", "a1");
        assertEquals("a2", tab(cal));

        // else the last one of the same item
        subItem(cal, "B", "b1").performClick();
        idle();
        delete(cal, "A", "a3");
        assertEquals("a2", tab(cal));

        // else the first sub item of the first item in the list that has one
        delete(cal, "A", "a2");
        ExpandingList list = (ExpandingList) cal.getView().findViewById(R.id.expanding_list_main);
        // Each item keeps its plus row, so a count above 1 means a real sub item. A is left with
        // only that plus row, so the expected first is list item 0 unless item 0 holds nothing
        // else.
        ExpandingItem first = list.getItemByIndex(0).getSubItemsCount() > 1 ? list.getItemByIndex(0) : list.getItemByIndex(1);
        assertEquals(1, item(cal, "A").getSubItemsCount());
        assertEquals(text(first.getSubItemView(0), R.id.sub_title), tab(cal));
        assertTrue(bold(first.getSubItemView(0)));
    }

    @Test
    public void firstStartShowsTheTwoStepTutorialOnce() {
        // Without start()'s stored values the tutorial runs.
        startFirst();
        FragmentCalendar cal = page(0);
        List<SpotlightView> shown = spotlights();
        assertEquals(1, shown.size());
        SpotlightView spotlight = shown.get(0);
        assertEquals(context.getString(R.string.tutorial_title_items), spotlight.getTitleView().getText().toString());
        // The first step's text ends with the name of the sub item the calendar starts on.
        assertTrue(spotlight.getDescriptionView().getText().toString().endsWith(" " + tab(cal)));

        // Each tap on the spotlight moves one step on; after the second tap it is gone from the
        // decor view.
        spotlight.performClick();
        assertEquals(context.getString(R.string.tutorial_title_calendar), spotlight.getTitleView().getText().toString());
        spotlight.performClick();
        assertTrue(spotlights().isEmpty());

        // A second start shows no spotlight, so finishing the tutorial is remembered.
        startFirst();
        assertTrue(spotlights().isEmpty());
    }

    /**
     * Only direct children of the window's decor view are checked.
     */
    private List<SpotlightView> spotlights() {
        List<SpotlightView> found = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SpotlightView) {
                found.add((SpotlightView) decor.getChildAt(i));
            }
        }
        return found;
    }

    /**
     * Taps the row's delete button, then confirms in the dialog it opens.
     */
    private static void delete(FragmentCalendar cal, String item, String sub) {
        subItem(cal, item, sub).findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The plus row is the item's last sub row; tapping it shows the name field.
     */
    private static EditText openPlus(FragmentCalendar cal, String item) {
        ExpandingItem it = item(cal, item);
        View plus = it.getSubItemView(it.getSubItemsCount() - 1);
        assertEquals("+", text(plus, R.id.sub_title));
        plus.performClick();
        return (EditText) plus.findViewById(R.id.sub_item_edittext);
    }

    private static EditText openEdit(View row) {
        row.findViewById(R.id.edit_button).performClick();
        return (EditText) row.findViewById(R.id.sub_item_edittext);
    }

    private static ExpandingItem item(FragmentCalendar cal, String item) {
        ExpandingList list = (ExpandingList) cal.getView().findViewById(R.id.expanding_list_main);
        for (int i = 0; i < list.getItemsCount(); i++) {
            if (text(list.getItemByIndex(i), R.id.title).equals(item)) {
                return list.getItemByIndex(i);
            }
        }
        return null;
    }

    /**
     * Clicks the calendar view whose tag equals a Day built from day, since findViewWithTag
     * compares tags with equals.
     */
    private static void tap(FragmentCalendar cal, Calendar day) {
        cal.cv.findViewWithTag(new Day(day)).performClick();
        idle();
    }

    /**
     * A null typeface counts as not bold.
     */
    private static boolean bold(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.sub_title)).getTypeface();
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Name of the current sub item, as shown in the calendar page's export_tag view.
     */
    private static String tab(FragmentCalendar cal) {
        return text(cal.getView(), R.id.export_tag);
    }

    /**
     * The calendar's selected days in the files' string form, so they compare directly with day().
     */
    private static List<String> selected(FragmentCalendar cal) {
        List<String> days = new ArrayList<>();
        for (Calendar c : cal.cv.getSelectedDates()) {
            days.add(format(c));
        }
        return days;
    }
}
