/*
 * Checks the screens that open without any server under Robolectric: the start list, the settings
 * form, the PDF view and a sub-folder listing. Each test builds an activity through its full
 * lifecycle and clicks buttons with performClick. It then either reads the Intent the click
 * recorded on the activity's shadow or checks that the screen is finishing. The view and folder
 * tests also put empty files in the app's external DCIM files directory, which those screens read
 * or clear.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The screens that open without a server: jobs 1, 2, 7 and 8. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void startScreenIsEmptyWithUpHiddenAndOpensSettings() {
        // setup() runs create, start and resume so the views exist; with no Intent extras the
        // activity opens as the start screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_up).getVisibility());
        // The start screen is expected to have no adapter at all, not an empty one.
        assertEquals(null, ((ListView) main.findViewById(R.id.listView)).getAdapter());
        main.findViewById(R.id.btn_setting).performClick();
        // Robolectric records the Intent instead of launching it, so the next started activity is
        // the one the Settings click asked for.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingsScreenOpensEmptyWithSaveOnAndCancelCloses() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        for (int id : new int[] {R.id.et_IP, R.id.et_User, R.id.et_pword, R.id.et_path}) {
            assertEquals("", ((EditText) setting.findViewById(id)).getText().toString());
        }
        // Save starts on; SmbJobsTest turns it off by clicking the switch.
        assertTrue(((Switch) setting.findViewById(R.id.swSave)).isChecked());
        setting.findViewById(R.id.btn_cancel).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void viewScreenShowsTheSavedFileAndBackCloses() throws Exception {
        File dcim = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // createNewFile returns false if the file already exists or cannot be made, so asserting
        // true guarantees the named file is present before the screen opens.
        assertTrue(new File(dcim, "manual.pdf").createNewFile());
        Intent intent = new Intent().putExtra("filename", "manual.pdf");
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();

        assertEquals("manual.pdf", ((TextView) view.findViewById(R.id.tvFileName)).getText().toString());
        view.findViewById(R.id.btn_back).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void upEmptiesTheCacheAndClosesTheFolder() throws Exception {
        // The "filenames" and "path" extras open MainActivity as a folder listing one entry, and a
        // path below the root is expected to show Up.
        Intent intent = new Intent().putExtra("filenames", "inner.pdf").putExtra("path", "/share/sub/");
        MainActivity folder = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        File dcim = folder.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // The file is created after setup, so the test checks that Up deletes files present when
        // it is clicked.
        assertTrue(new File(dcim, "inner.pdf").createNewFile());

        assertEquals(View.VISIBLE, folder.findViewById(R.id.btn_up).getVisibility());
        folder.findViewById(R.id.btn_up).performClick();
        // inner.pdf was the only file, so zero entries means the whole directory was emptied.
        assertEquals(0, dcim.listFiles().length);
        assertTrue(folder.isFinishing());
    }
}
