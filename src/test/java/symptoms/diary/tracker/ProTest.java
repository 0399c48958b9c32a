/*
 * Checks that without the PRO state the app locks two features. MainActivity.correlatePRO is off
 * and a binder is bound for the Play Store package. Both adding a sub item and exporting must then
 * raise a dialog titled go_pro and create no file.
 */
package symptoms.diary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class ProTest extends AppTest {

    /**
     * Fails the test if no alert dialog has been shown. Otherwise returns the newest dialog's
     * title, so only the last dialog raised is seen.
     */
    private String latestDialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        return shadowOf(d).getTitle().toString();
    }

    @Test
    public void withoutAPurchaseNewSubItemsAndExportStayLocked() throws Exception {
        MainActivity.correlatePRO = false;
        // Registers a binder for the com.android.vending component so the app's bindService call
        // connects; the mService assertion below depends on it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "x"), new Binder());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("files_created", true).commit();
        write("Symptoms", "Headache", -1);
        start();
        assertNotNull(activity.mService);

        View plus = subItem(page(0), "Symptoms", "+");
        plus.performClick();
        EditText name = (EditText) plus.findViewById(R.id.sub_item_edittext);
        name.setText("Cough");
        // IME_ACTION_DONE submits the typed name the way the keyboard's Done key would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(context.getString(R.string.go_pro), latestDialogTitle());
        // The refused item must leave no file, so the lock is checked in storage and not only in
        // the UI.
        assertFalse(file("Symptoms", "Cough").exists());

        // The storage permission is granted so no permission request can block the export; only
        // the go_pro dialog is left to stop it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(3).getView().findViewById(R.id.export_tag).performClick();
        idle();
        assertEquals(context.getString(R.string.go_pro), latestDialogTitle());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Correlate Export").exists());
    }
}
