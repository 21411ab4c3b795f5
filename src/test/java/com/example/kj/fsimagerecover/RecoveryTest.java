/*
 * Covers what happens when recover is pressed on the scan screen. A device that is not marked as a
 * member on the local AppServer is sent to PayActivity and nothing is written, while a member's
 * selected files are copied into the recovery folder on external storage. Before each test the
 * shared selection in AppApplication is cleared and a fresh server is started; after each test the
 * server is stopped. Scans and cell lookups reuse ScanImageActivityTest's helpers, recover presses
 * the button and waits, and recovered lists what landed in the folder.
 */
package com.example.kj.fsimagerecover;

import static com.example.kj.fsimagerecover.ScanImageActivityTest.cell;
import static com.example.kj.fsimagerecover.ScanImageActivityTest.scan;
import static com.example.kj.fsimagerecover.Support.external;
import static com.example.kj.fsimagerecover.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.example.kj.fsimagerecover.public_obj.DeviceIdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.AppServer;

/** The membership gate in front of recovery, and the recovery itself. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    /**
     * A new server per test, so a membership marked in one test does not carry into the next.
     */
    private AppServer server;

    @Before
    public void start() throws Exception {
        // choose_indexs and choose_paths are static, so without clearing they would keep
        // selections from an earlier test.
        AppApplication.choose_indexs.clear();
        AppApplication.choose_paths.clear();
        // Support.server points the app's HTTP client at this server through a system property,
        // announcing version "1.0" with no apk.
        server = Support.server("1.0", null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Marks this device's id, taken from the application context, as a member on the server, so
     * the membership check lets recovery run.
     */
    private void member() {
        server.markMember(DeviceIdUtil.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    private static File[] recovered() {
        // listFiles returns null when the folder does not exist yet, as before any recovery, and
        // that case becomes an empty array so callers can read length.
        File[] files = new File(Environment.getExternalStorageDirectory(), "[万能图片恢复]").listFiles();
        return files == null ? new File[0] : files;
    }

    private static void recover(ScanImageActivity activity, String done) throws Exception {
        activity.findViewById(R.id.recover_btn).performClick();
        // The wait ends on whichever comes first: a latest toast equal to done, or a started
        // activity such as the pay screen. The unpaid test passes "", so in effect only the
        // started intent ends its wait.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()) || shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void unpaidDeviceIsSentToPayAndNothingIsWritten() throws Exception {
        external("DCIM/Camera/a.jpg", 10 * 1024, 1);
        ScanImageActivity activity = scan(0, 1);
        cell(activity, 0).performClick();
        recover(activity, "");
        Intent pay = Support.started(activity);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // image_size counts the selected files: one touched cell gives 1, and the pay screen's
        // text is expected to show that number.
        assertEquals(1, pay.getIntExtra("image_size", 0));
        assertEquals(0, recovered().length);
        PayActivity shown = Support.launch(PayActivity.class, pay);
        assertTrue(((TextView) shown.findViewById(R.id.pay_text)).getText().toString().contains("1"));
    }

    @Test
    public void memberRecoversTheSelectedFilesWithTheSameBytes() throws Exception {
        member();
        // The original bytes are kept so the copy can be compared byte for byte.
        byte[] bytes = Files.readAllBytes(external("Pictures/a.png", 10 * 1024, 7).toPath());
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        // A thumbnail-cache file holding one 12 KB JPEG sits beside the PNG. The scan is expected
        // to list the PNG first and the carved image second, for two rows.
        ScanImageActivityTest.record(cache, ScanImageActivityTest.jpeg(12 * 1024, 0x33));
        external("Pictures/sub/imgcache.3", cache.toByteArray());
        ScanImageActivity activity = scan(0, 2);
        assertEquals("a.png", activity.adapter.getItem(0).getName());
        cell(activity, 0).performClick();
        cell(activity, 1).performClick();
        recover(activity, "恢复已完成!");
        // The done toast and the start of RecoverActivity may arrive in different looper passes,
        // so the test waits again for the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RecoverActivity.class.getName(), Support.started(activity).getComponent().getClassName());
        assertEquals("恢复已完成!", ShadowToast.getTextOfLatestToast());
        File[] files = recovered();
        assertEquals(2, files.length);
        // Sorting by length puts the 10 KB PNG before the 12 KB carved JPEG, so files[0] is the
        // PNG.
        Arrays.sort(files, (a, b) -> Long.compare(a.length(), b.length()));
        assertTrue(files[0].getName().endsWith(".png"));
        assertArrayEquals(bytes, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void aFileGoneBeforeRecoveryStillEndsTheRunAndTheRunCanBeRepeated() throws Exception {
        member();
        external("DCIM/Camera/a.jpg", 10 * 1024, 1);
        File gone = external("DCIM/Camera/b.jpg", 11 * 1024, 1);
        ScanImageActivity activity = scan(0, 2);
        // recover_ok_text selects every row, so both files are chosen before one of them is
        // deleted.
        activity.findViewById(R.id.recover_ok_text).performClick();
        // b.jpg is gone when the copy runs. The run must still finish: the done toast,
        // RecoverActivity started and the progress dialog closed.
        assertTrue(gone.delete());
        recover(activity, "恢复已完成!");
        assertEquals(RecoverActivity.class.getName(), Support.started(activity).getComponent().getClassName());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, recovered().length);
        // Clears the earlier toast so the second run's wait cannot be met by the first run's
        // message.
        ShadowToast.reset();
        recover(activity, "恢复已完成!");
        // The second run copies a.jpg again and the count rises to 2, so a repeat is written under
        // a new name rather than over the first copy.
        assertEquals(2, recovered().length);
    }

    @Test
    public void nothingSelectedAsksNothing() throws Exception {
        ScanImageActivity activity = scan(0, 0);
        activity.findViewById(R.id.recover_btn).performClick();
        assertEquals("您没有选择需要恢复的图片!", ShadowToast.getTextOfLatestToast());
        // With nothing selected, only the hint toast appears and no ProgressDialog is opened.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }

    @Test
    public void carvedThumbnailsAreWrittenAndComplete() throws Exception {
        member();
        // Two records are written back to back into one cache file, and each is expected to become
        // its own row and its own recovered file.
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        byte[] first = ScanImageActivityTest.jpeg(10 * 1024, 0x11);
        byte[] second = ScanImageActivityTest.jpeg(11 * 1024, 0x22);
        ScanImageActivityTest.record(cache, first);
        ScanImageActivityTest.record(cache, second);
        external("cache/imgcache.1", cache.toByteArray());
        ScanImageActivity activity = scan(0, 2);
        // Carved rows carry type 1, the same value as the byte-backed ImageData in
        // RecoverActivityTest.
        assertEquals(1, activity.adapter.getItem(0).getType());
        assertEquals("全部图片(2张)", activity.scan_num.getText().toString());
        activity.findViewById(R.id.recover_ok_text).performClick();
        recover(activity, "恢复已完成!");
        assertEquals(RecoverActivity.class.getName(), Support.started(activity).getComponent().getClassName());
        File[] files = recovered();
        assertEquals(2, files.length);
        // Sorted by length, 10 KB before 11 KB. Each written file must equal its record's JPEG
        // exactly, with no length prefix or key left in it.
        Arrays.sort(files, (a, b) -> Long.compare(a.length(), b.length()));
        assertArrayEquals(first, Files.readAllBytes(files[0].toPath()));
        assertArrayEquals(second, Files.readAllBytes(files[1].toPath()));
    }

    @Test
    public void documentsKeepTheirExtensionAndPointAtTheFolder() throws Exception {
        member();
        byte[] bytes = Files.readAllBytes(external("Documents/report.docx", 2048, 3).toPath());
        // Type 3 is the document scan.
        ScanImageActivity activity = scan(3, 1);
        cell(activity, 0).performClick();
        recover(activity, "恢复已完成!");
        // For documents, an alert dialog is shown whose message names the recovery folder.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("[万能图片恢复]"));
        // The document keeps its .docx extension and its bytes, unlike the images, which are
        // checked only by content.
        assertTrue(recovered()[0].getName().endsWith(".docx"));
        assertArrayEquals(bytes, Files.readAllBytes(recovered()[0].toPath()));
    }
}
