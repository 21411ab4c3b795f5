/*
 * Drives the launcher screen under Robolectric and checks the category list and buttons, the
 * carousel, the storage permission answers, the double-back exit and the update check. Each test
 * launches IndexActivity with the Support helpers. The two update tests start an AppServer with a
 * given version and stop it in finally.
 */
package com.example.kj.fsimagerecover;

import static com.example.kj.fsimagerecover.Support.started;
import static com.example.kj.fsimagerecover.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kj.fsimagerecover.public_obj.Public_object;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * The package's launcher intent starts the activity the same way the home screen would.
     */
    static IndexActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Support.launch(IndexActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void launcherShowsTheFourCategoriesAndEachOpensItsScan() {
        IndexActivity activity = launch();
        ListView list = activity.findViewById(R.id.list_type_id);
        assertEquals(4, list.getAdapter().getCount());
        String[] titles = {"图片恢复", "视频恢复", "音频恢复", "文档恢复"};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.type_title_id)).getText().toString());
            // The click for each row must start ScanImageActivity with recover_type equal to that
            // row's index, from 0 for the first title to 3 for the last.
            list.performItemClick(row, i, i);
            Intent scan = started(activity);
            assertEquals(ScanImageActivity.class.getName(), scan.getComponent().getClassName());
            assertEquals(i, scan.getIntExtra("recover_type", -1));
        }
        activity.findViewById(R.id.setting_id).performClick();
        assertEquals(SettingActivity.class.getName(), started(activity).getComponent().getClassName());
        activity.findViewById(R.id.recover_ok_btn).performClick();
        assertEquals(RecoverActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void carouselShowsOneOfFourteenRowsAndMovesOn() throws Exception {
        IndexActivity activity = launch();
        RelativeLayout rows = activity.findViewById(R.id.user_layout);
        // The carousel has fourteen rows and only the first is visible at the start. After the
        // wait the second shows, the first carries an animation and the third is still gone, so it
        // moves on one row at a time.
        assertEquals(14, rows.getChildCount());
        for (int i = 0; i < 14; i++) {
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, rows.getChildAt(i).getVisibility());
        }
        waitFor(() -> rows.getChildAt(1).getVisibility() == View.VISIBLE);
        assertTrue(rows.getChildAt(0).getAnimation() != null);
        assertEquals(View.GONE, rows.getChildAt(2).getVisibility());
    }

    @Test
    public void storageIsAskedForAndTheAnswerIsActedOn() throws Exception {
        IndexActivity activity = launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // A grant makes the app's folder on external storage. An empty result shows a dialog. A
        // denial shows a dialog whose negative button reads 退出 and whose positive button opens
        // this app's details page in system settings.
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(Environment.getExternalStorageDirectory(), "[万能图片恢复]").isDirectory());
        activity.onRequestPermissionsResult(123, new String[0], new int[0]);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent details = started(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinAMomentExits() {
        IndexActivity activity = launch();
        // Moving the clock 5 s ahead first means this press counts as a first press, so it only
        // warns with a toast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // Turning System.exit into a SecurityException lets the test read the exit code instead of
        // the JVM ending. The empty checkPermission allows every other check, including putting
        // the previous manager back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second press 1.4 s after the first is expected to call System.exit(0).
            ShadowSystemClock.advanceBy(Duration.ofMillis(1400));
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        // Four known bytes let the saved file be compared byte for byte after the download.
        Files.write(apk.toPath(), new byte[]{1, 2, 3, 4});
        // The server reports 9.0, which this test needs to be newer than the installed versionName
        // so that the dialog appears.
        AppServer server = Support.server("9.0", apk);
        try {
            IndexActivity activity = launch();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = started(activity, Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The test expects the download at the root of external storage under this name,
            // holding exactly the bytes served.
            File saved = new File(Environment.getExternalStorageDirectory(), "万能图片恢复.apk");
            assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void installedVersionIsNotOffered() throws Exception {
        // Serving the installed version name makes isNewer return false, so no dialog should
        // appear.
        AppServer server = Support.server(Public_object.getCurrentVersion(RuntimeEnvironment.getApplication()), null);
        try {
            launch();
            // Twenty rounds of 50 ms looper time plus 50 ms of real sleep give the check about 1 s
            // to answer.
            for (int i = 0; i < 20; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop();
        }
    }
}
