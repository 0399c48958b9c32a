/*
 * After start(), checks that the fragment manager holds five distinct page classes, including the
 * calendar and settings pages. It also checks that the ITEMS folder in the files directory holds
 * six entries, each non-empty, with Symptoms/Headache among them.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class StartTest extends AppTest {

    @Test
    public void startsWithFivePagesAndTheDefaultItems() {
        start();

        Set<Class<?>> pages = new HashSet<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertEquals(5, pages.size());
        assertTrue(pages.contains(FragmentCalendar.class));
        assertTrue(pages.contains(FragmentSettings.class));

        File[] items = new File(context.getFilesDir(), "ITEMS").listFiles();
        assertEquals(6, items.length);
        for (File item : items) {
            // list() gives null for a plain file, so an entry that is not a folder fails here with
            // an exception.
            assertTrue(item.getName(), item.list().length > 0);
        }
        assertTrue(file("Symptoms", "Headache").exists());
    }
}
