/*
 * Checks the export page. Sub items chosen in its list appear as chips in a RecyclerView. Tapping
 * export_tag writes their recorded days to a CSV in the Correlate Export folder of external
 * storage and then offers the file for sharing. Each test lists only its own files, grants or
 * withholds the storage permission and reaches page 3. Writing happens off the main thread, so
 * exported polls until the export dialog shows before it reads the file.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.diegodobelo.expandingview.ExpandingList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class ExportTest extends AppTest {

    private Fragment export;
    private RecyclerView chips;

    private void open(boolean granted) {
        // With this flag set, only the files the test writes are listed, so the chip counts below
        // are exact.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("files_created", true).commit();
        start();
        if (granted) {
            // The grant comes after start and before any export tap.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        export = page(3);
        chips = (RecyclerView) export.getView().findViewById(R.id.my_recycler_view);
    }

    private void tap(int id) {
        export.getView().findViewById(id).performClick();
        idle();
    }

    /** The chip whose data is "<path>/ITEMS/<item>/<sub>.txt,<index of item>" (checks its title), after a layout pass. */
    private View chip(String item, String sub) {
        // A RecyclerView has no child views until it is measured and laid out; 1000 by 1000 pixels
        // leaves room for every chip here.
        chips.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 1000, 1000);
        // The item's list index is part of the data, which tells apart sub items of the same name
        // under different items.
        String data = context.getFilesDir().getPath() + "/ITEMS/" + item + "/" + sub + ".txt," + itemIndex(item);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (text(chips.getChildAt(i), R.id.data_tv).equals(data)) {
                assertEquals(sub, text(chips.getChildAt(i), R.id.title));
                return chips.getChildAt(i);
            }
        }
        return null;
    }

    private int itemIndex(String item) {
        ExpandingList list = (ExpandingList) export.getView().findViewById(R.id.expanding_list_main);
        for (int i = 0; i < list.getItemsCount(); i++) {
            if (text(list.getItemByIndex(i), R.id.title).equals(item)) {
                return i;
            }
        }
        // -1 when no item has that title.
        return -1;
    }

    private static String selected(View row) {
        return text(row, R.id.selected_metadata);
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "Correlate Export");
    }

    /** Waits (bounded) for the writing thread, until the export dialog shows; returns the CSV. */
    private File exported() throws InterruptedException {
        String title = context.getString(R.string.export_title);
        // Up to 500 rounds of idle plus a 10 ms sleep, at least five seconds in all, before giving
        // up.
        for (int i = 0; i < 500; i++) {
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                File[] files = folder().listFiles();
                // Only one export ran, so the folder must hold exactly one file.
                assertEquals(1, files.length);
                return files[0];
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no export dialog");
    }

    @Test
    public void chosenSubItemsBecomeChipsAndAreExportedToACsvThatCanBeShared() throws Exception {
        write("Symptoms", "Headache", -2, -1);
        write("Food", "Coffee", 0);
        open(true);

        tap(R.id.select_all_tag);
        // Select all adds one chip for each of the two files.
        assertEquals(2, chips.getAdapter().getItemCount());
        assertNotNull(chip("Symptoms", "Headache"));

        // Tapping a chip removes it and unselects its row, whose selected_metadata text becomes
        // false; tapping the row brings the chip back.
        chip("Food", "Coffee").performClick();
        assertEquals(1, chips.getAdapter().getItemCount());
        assertEquals("false", selected(subItem(export, "Food", "Coffee")));
        assertNull(chip("Food", "Coffee"));

        subItem(export, "Food", "Coffee").performClick();
        assertEquals(2, chips.getAdapter().getItemCount());
        assertNotNull(chip("Food", "Coffee"));

        tap(R.id.export_tag);
        File csv = exported();
        // Eight digits, space, dash, space, six digits, then Export.csv.
        assertTrue(csv.getName(), csv.getName().matches("\\d{8} - \\d{6} Export\\.csv"));
        // A header, then one Item,Day row per recorded day, every line ending in a comma.
        assertEquals(Arrays.asList("Item,Day,", "Headache," + day(-2) + ",", "Headache," + day(-1) + ",",
                "Coffee," + day(0) + ","), lines(csv));

        // The positive button opens a chooser around a SEND intent that carries the file as a
        // content URI; Uri.encode escapes the spaces in its name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://symptoms.diary.tracker/export/" + Uri.encode(csv.getName()), uri.toString());
    }

    @Test
    public void removingAChipUnselectsOnlyItsOwnItemsRowAndRowsHoldOnlyRecordedDays() throws Exception {
        write("Food", "Coffee", -1);
        write("Other", "Coffee", -3, -2);
        write("Symptoms", "Headache");
        open(true);

        // After two taps, all three sub items are chips.
        tap(R.id.select_all_tag);
        tap(R.id.select_all_tag);
        assertEquals(3, chips.getAdapter().getItemCount());

        // Both Food and Other have a Coffee, and only Other's loses its selection.
        chip("Other", "Coffee").performClick();
        assertEquals(2, chips.getAdapter().getItemCount());
        assertEquals("false", selected(subItem(export, "Other", "Coffee")));
        assertEquals("true", selected(subItem(export, "Food", "Coffee")));
        assertNotNull(chip("Food", "Coffee"));

        tap(R.id.export_tag);
        // Other's Coffee is no longer chosen and Headache has no days, so Food's Coffee on
        // yesterday is the only row.
        assertEquals(Arrays.asList("Item,Day,", "Coffee," + day(-1) + ","), lines(exported()));
    }

    /** Taps Export without the permission and answers the request it makes as the system would. */
    private void answer(boolean grant) throws Exception {
        write("Symptoms", "Headache", -1);
        open(false);
        tap(R.id.export_tag);
        // Without the permission, the export tap asks for exactly the storage permission instead
        // of writing.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        if (grant) {
            // The shadow application records the grant too, matching the result passed below.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // the request's own code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void exportWithoutThePermissionAsksForItAndWritesOnceGranted() throws Exception {
        answer(true);
        assertEquals(Arrays.asList("Item,Day,", "Headache," + day(-1) + ","), lines(exported()));
    }

    @Test
    public void aRefusedPermissionShowsAToastAndWritesNothing() throws Exception {
        answer(false);
        assertEquals(context.getString(R.string.missing_permission), ShadowToast.getTextOfLatestToast());
        // With the permission refused, the folder is not even created.
        assertFalse(folder().exists());
    }
}
