/*
 * Runs the connection and file jobs end to end against a local SMB share, reading the share's
 * directory on disk to compare bytes and to lock files. type fills a fresh settings form, and
 * wifiOn registers a connected Wi-Fi network with the shadow ConnectivityManager. connect clicks
 * Connect, and await pumps the main looper until the background task hides the progress bar. open
 * then builds the screen the finished task started from its recorded Intent, while tap and
 * position find a row by name and click it. wifiOn must come before the Connect click, and await
 * must follow each click that starts a task while progress is still visible.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 3 to 6 and 9 against the SMB server that smb-server.sh starts on 127.0.0.1, driven through
 * the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbJobsTest {
    private static final String USER = "mgviewer";
    private static final String PASSWORD = "mgviewer-pw";
    /**
     * This is the directory the server exports; reading it directly lets tests compare downloaded
     * bytes and hold a file lock on the server side.
     */
    private static final File SHARE = new File("/tmp/mgviewer-smb/share");

    @Test
    public void connectWithoutIpShowsErrorAndSavesNothing() {
        // With an empty IP the test expects validation to fail before Wi-Fi matters, so wifiOn is
        // not called.
        SettingActivity setting = type("", USER, PASSWORD, "pdfshare");
        setting.findViewById(R.id.btn_connect).performClick();

        assertEquals("入力値が不正な箇所があります。", ShadowToast.getTextOfLatestToast());
        // config.txt in internal storage is where settings are saved; its absence shows the
        // invalid input stopped everything before saving.
        assertFalse(new File(setting.getFilesDir(), "config.txt").exists());
    }

    @Test
    public void connectWithoutWifiAndSaveOffWritesBlankLinesAndStartsNothing() throws Exception {
        SettingActivity setting = type("127.0.0.1", USER, PASSWORD, "pdfshare");
        // One click flips Save from its default on to off.
        setting.findViewById(R.id.swSave).performClick();
        setting.findViewById(R.id.btn_connect).performClick();

        assertEquals("Wi-Fiに接続してください", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());
        // Four newlines are one empty line per field, so with Save off the fields are still
        // written, blanked, even though the missing Wi-Fi refuses the connection.
        assertEquals("\n\n\n\n", Files.readString(new File(setting.getFilesDir(), "config.txt").toPath()));
    }

    @Test
    public void connectListsTheShareAndSavesTheSettings() {
        MainActivity root = connect(USER, PASSWORD, "pdfshare");

        Map<String, Integer> icons = new HashMap<>();
        ListView list = root.findViewById(R.id.listView);
        // Each row is built through the adapter's getView with no recycled view, as the ListView
        // itself would do.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = row.findViewById(R.id.ivFileIcon);
            // getCreatedFromResId gives the drawable resource the icon was set from, so each
            // listed name maps to the icon the row chose.
            icons.put(((TextView) row.findViewById(R.id.txtFileName)).getText().toString(),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("manual.pdf", R.drawable.pdficon);
        expected.put("report.pdf", R.drawable.pdficon);
        expected.put("notes.txt", R.drawable.fileicon);
        // Folders are listed with a trailing slash; .pdf files get the PDF icon, other files the
        // generic file icon, and folders the folder icon.
        expected.put("sub/", R.drawable.diricon);
        expected.put("empty/", R.drawable.diricon);
        assertEquals(expected, icons);
        // The path typed as "pdfshare" is shown wrapped in slashes.
        assertEquals("/pdfshare/", ((TextView) root.findViewById(R.id.tvNowPath)).getText().toString());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_up).getVisibility());

        // A new settings screen reloads the saved values, with the path in its slash-wrapped form.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[] shown = new String[4];
        int[] fields = {R.id.et_IP, R.id.et_User, R.id.et_pword, R.id.et_path};
        for (int i = 0; i < 4; i++) {
            shown[i] = ((EditText) again.findViewById(fields[i])).getText().toString();
        }
        assertArrayEquals(new String[] {"127.0.0.1", USER, PASSWORD, "/pdfshare/"}, shown);
    }

    @Test
    public void aPasswordWithUrlCharactersConnects() {
        // The password holds @, :, / and #, characters that have meaning in a URL; listing all 5
        // entries shows the login still succeeds.
        MainActivity root = connect("mgviewer2", "p@ss:w/rd#1", "/pdfshare/");

        assertEquals(5, ((ListView) root.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void tappingFoldersListsThemWithUpShown() {
        MainActivity root = connect(USER, PASSWORD, "/pdfshare/");

        // tap returns the parent screen once its task ends, and open builds the sub-folder screen
        // from the Intent that the parent started.
        MainActivity sub = open(tap(root, "sub/"), MainActivity.class);
        assertEquals("/pdfshare/sub/", ((TextView) sub.findViewById(R.id.tvNowPath)).getText().toString());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.btn_up).getVisibility());
        ListAdapter rows = ((ListView) sub.findViewById(R.id.listView)).getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("inner.pdf", ((FileListItem) rows.getItem(0)).getFileName());

        MainActivity empty = open(tap(root, "empty/"), MainActivity.class);
        // An empty folder still opens a screen, but with no adapter set.
        assertEquals(null, ((ListView) empty.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void tappingPdfDownloadsOnceAndOpensIt() throws Exception {
        MainActivity root = connect(USER, PASSWORD, "/pdfshare/");

        tap(root, "manual.pdf");
        assertEquals("pdf保存に成功しました。", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(root).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("manual.pdf", view.getStringExtra("filename"));
        File copy = new File(root.getExternalFilesDir(Environment.DIRECTORY_DCIM), "manual.pdf");
        assertArrayEquals(Files.readAllBytes(new File(SHARE, "manual.pdf").toPath()),
                Files.readAllBytes(copy.toPath()));

        // Clearing recorded toasts lets the null check below show that the second tap raised none.
        ShadowToast.reset();
        ListView list = root.findViewById(R.id.listView);
        // This tap skips await because the cached file is expected to open at once, with no
        // progress shown, no download and no toast.
        list.performItemClick(null, position(list, "manual.pdf"), 0);
        assertEquals(View.GONE, root.findViewById(R.id.progress).getVisibility());
        assertEquals(ViewActivity.class.getName(),
                shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());

        // A non-PDF row is expected to start no task and only raise a toast.
        list.performItemClick(null, position(list, "notes.txt"), 0);
        assertEquals("pdfファイルを選択してください", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPdfThatFailsToReadIsNotKeptAndIsFetchedAgain() throws Exception {
        MainActivity root = connect(USER, PASSWORD, "/pdfshare/");

        // Another program on the server holds a lock on the whole file, so reading it fails.
        try (FileChannel file = FileChannel.open(new File(SHARE, "report.pdf").toPath(), StandardOpenOption.WRITE);
             FileLock lock = file.lock()) {
            // The tap and its wait run inside the try-with-resources, so the lock is held through
            // the whole download attempt and released before the retry.
            tap(root, "report.pdf");
        }
        // The toast shows the exception's own text, code included.
        assertEquals("jcifs.smb.SmbException: 0xC0000054", ShadowToast.getTextOfLatestToast());
        // The failed download must leave no partial copy, or the retry below would open it as if
        // it were cached.
        assertFalse(new File(root.getExternalFilesDir(Environment.DIRECTORY_DCIM), "report.pdf").exists());

        tap(root, "report.pdf");
        assertEquals("pdf保存に成功しました。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndOpensNothing() {
        SettingActivity setting = type("127.0.0.1", USER, "wrong-pw", "/pdfshare/");
        wifiOn();
        setting.findViewById(R.id.btn_connect).performClick();
        // The failed login still shows and then hides progress, so await works for it too.
        await(setting);

        assertEquals("ファイル取得に失敗しました", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    /** A new settings screen with these values typed in. */
    private static SettingActivity type(String ip, String user, String password, String path) {
        // setText overwrites whatever the screen loaded into each field.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) setting.findViewById(R.id.et_IP)).setText(ip);
        ((EditText) setting.findViewById(R.id.et_User)).setText(user);
        ((EditText) setting.findViewById(R.id.et_pword)).setText(password);
        ((EditText) setting.findViewById(R.id.et_path)).setText(path);
        return setting;
    }

    /** Connects on Wi-Fi with Save on and opens the listing screen that AccessTask starts. */
    private static MainActivity connect(String user, String password, String path) {
        SettingActivity setting = type("127.0.0.1", user, password, path);
        wifiOn();
        setting.findViewById(R.id.btn_connect).performClick();
        // await returns the settings screen after its task ends; open reads the MainActivity
        // Intent that the task started.
        return open(await(setting), MainActivity.class);
    }

    private static void wifiOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected, available Wi-Fi NetworkInfo under a new network, so the app's
        // Wi-Fi check passes.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(100), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Taps the row of that name and waits for the task that the tap starts. */
    private static MainActivity tap(MainActivity folder, String name) {
        ListView list = folder.findViewById(R.id.listView);
        // Only the position matters here; the view is null and the id 0.
        list.performItemClick(null, position(list, name), 0);
        return await(folder);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileListItem) list.getAdapter().getItem(i)).getFileName().equals(name)) return i;
        }
        // Throwing instead of returning -1 makes a missing row fail with its name.
        throw new AssertionError(name + " is not listed");
    }

    /** Runs the main looper until the AccessTask that activity started hides its progress bar. */
    private static <T extends Activity> T await(T activity) {
        View progress = activity.findViewById(R.id.progress);
        // Fails at once if the click started no task, for example when it only raised a toast.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The wait is capped at 30 seconds of wall-clock time, because the task runs on a real
        // thread talking to the server.
        long end = System.currentTimeMillis() + 30_000;
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper by 50 ms, running any callbacks the task
            // posted; the sleep gives the background thread real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached with progress still visible only after the 30-second cap, so a hung task fails
        // here.
        assertEquals(View.GONE, progress.getVisibility());
        return activity;
    }

    /** Builds the screen that activity started, from its Intent, as Android would. */
    private static <T extends Activity> T open(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A task that started a different screen fails here, before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
