/*
 * Drives ScanImageActivity, which walks external storage for the kind set by the "recover_type"
 * extra (0 images, 1 video, 2 audio, 3 documents) and adds each hit to a RecyclerView grid. Tests
 * write files through Support and launch with scan, which waits until the adapter count settles at
 * the expected value. They then check size and location rules, the popups that filter and sort,
 * the selection held in AppApplication's static lists, the preview, the back dialog and the timer
 * thread. jpeg and record build raw JPEG bytes and thumbnail-cache records; RecoveryTest reuses
 * these helpers along with scan and cell.
 */
package com.example.kj.fsimagerecover;

import static com.example.kj.fsimagerecover.Support.external;
import static com.example.kj.fsimagerecover.Support.started;
import static com.example.kj.fsimagerecover.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.kj.fsimagerecover.model.ImageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanImageActivityTest {

    /**
     * The selection lives in static lists on AppApplication, so it is cleared before each test.
     */
    @Before
    public void clearSelection() {
        AppApplication.choose_indexs.clear();
        AppApplication.choose_paths.clear();
    }

    /**
     * Waits for the expected count, sleeps 300 ms of real time, then checks again. If the worker
     * thread were still adding rows, the count would pass expected and the second wait would time
     * out, so a test never runs against a scan that is still growing.
     */
    static ScanImageActivity scan(int type, final int expected) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanImageActivity.class);
        final ScanImageActivity activity = Support.launch(ScanImageActivity.class, intent.putExtra("recover_type", type));
        waitFor(() -> activity.adapter.getItemCount() == expected);
        Thread.sleep(300);
        waitFor(() -> activity.adapter.getItemCount() == expected);
        return activity;
    }

    /**
     * The view holder exists only once layout has run on the main looper, which waitFor drives.
     */
    static View cell(ScanImageActivity activity, int position) throws Exception {
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects row names in adapter order, so tests can compare both the content and the order
     * after sorting.
     */
    private static List<String> names(ScanImageActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            names.add(activity.adapter.getItem(i).getName());
        }
        return names;
    }

    @Test
    public void imageScanKeepsListedFoldersAndJpegHeadersInTheSizeRange() throws Exception {
        external("DCIM/Camera/a.jpg", 10 * 1024, 1);
        external("Pictures/sub/b.png", 20 * 1024, 1);
        // plain.jpg in Download has a .jpg name but no JPEG header and is expected to be skipped.
        // hidden.dat in the same folder starts FF D8 FF and is expected to be kept, so outside the
        // listed folders the header decides, not the name.
        external("Download/plain.jpg", 20 * 1024, 1);
        byte[] jpeg = new byte[12 * 1024];
        jpeg[0] = (byte) 0xFF;
        jpeg[1] = (byte) 0xD8;
        jpeg[2] = (byte) 0xFF;
        external("Download/hidden.dat", jpeg);
        // The lower bound is 10 KB: a.jpg at exactly 10 * 1024 bytes is kept and small.jpg, one
        // byte shorter, is dropped.
        external("DCIM/Camera/small.jpg", 10 * 1024 - 1, 1);
        // At 8 MB big.jpg is expected to fall above the upper bound, which the test does not pin
        // down more exactly.
        external("DCIM/Camera/big.jpg", 8 * 1024 * 1024, 1);
        ScanImageActivity activity = scan(0, 3);
        assertTrue(names(activity).containsAll(java.util.Arrays.asList("a.jpg", "b.png", "hidden.dat")));
        assertEquals(4, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals("全部图片(3张)", activity.scan_num.getText().toString());
        // The scan dialog's counter is expected to show the same total of 3.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_scan_num)).getText().toString().contains("3"));
    }

    @Test
    public void videoAudioAndDocumentScansUseTheirExtensionsAndLowerBounds() throws Exception {
        // Each pair is one file at the lower bound and one a byte under it: video and audio start
        // at 10 KB and documents at 1 KB (1024 is kept, 1023 is dropped).
        external("Movies/v.mp4", 10 * 1024, 1);
        external("Movies/v.avi", 10 * 1024 - 1, 1);
        external("Music/s.mp3", 10 * 1024, 1);
        external("Music/s.wav", 10 * 1024 - 1, 1);
        external("Documents/d.docx", 1024, 1);
        external("Documents/d.pdf", 1023, 1);
        assertEquals(java.util.Arrays.asList("v.mp4"), names(scan(1, 1)));
        ScanImageActivity audio = scan(2, 1);
        assertEquals(java.util.Arrays.asList("s.mp3"), names(audio));
        // Audio and document results use a single column, while images use four.
        assertEquals(1, ((GridLayoutManager) audio.recyclerView.getLayoutManager()).getSpanCount());
        ScanImageActivity documents = scan(3, 1);
        assertEquals(java.util.Arrays.asList("d.docx"), names(documents));
        assertEquals(1, ((GridLayoutManager) documents.recyclerView.getLayoutManager()).getSpanCount());
    }

    /**
     * Fills the array and then sets the first two bytes to FF D8. With fill 0xFF the third byte is
     * also 0xFF, which gives the FF D8 FF start that lets other.jpg in Download be listed.
     */
    static byte[] jpeg(int length, int fill) {
        byte[] bytes = new byte[length];
        java.util.Arrays.fill(bytes, (byte) fill);
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xD8;
        return bytes;
    }

    /** One thumbnail-cache record: little-endian length, the UTF-16 key, an item id, the JPEG. */
    static void record(java.io.ByteArrayOutputStream out, byte[] jpeg) throws Exception {
        // The length goes first as four bytes, lowest first. For 12 * 1024 = 12288 = 0x3000 they
        // are 00 30 00 00.
        int n = jpeg.length;
        out.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        out.write("/local/image/item/7".getBytes("UTF-16LE"));
        // The JPEG follows the key directly, with nothing between them.
        out.write(jpeg);
    }

    /**
     * Presses a filter button, takes the latest PopupWindow's content as a ViewGroup and clicks
     * its child at index row; the calls here use rows from 1 upward.
     */
    private static void choose(ScanImageActivity activity, int button, int row) {
        activity.findViewById(button).performClick();
        View table = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.view.ViewGroup) table).getChildAt(row).performClick();
    }

    @Test
    public void popupsFilterAndSortTheGrid() throws Exception {
        // day is a long, so 30 * day (2,592,000,000 ms) and 40 * day are computed as long instead
        // of overflowing int.
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        // Four sources, with sizes of 30, 20, 40 and 15 KB and ages of 0, 30, 3 and 40 days. This
        // gives each filter a single expected hit and each sort a distinct order.
        external("DCIM/Camera/album.jpg", 30 * 1024, 1).setLastModified(now);
        external("tencent/MicroMsg/wx.jpg", 20 * 1024, 1).setLastModified(now - 30 * day);
        external("tencent/MobileQQ/qq.jpg", 40 * 1024, 1).setLastModified(now - 3 * day);
        external("Download/other.jpg", jpeg(15 * 1024, 0xFF)).setLastModified(now - 40 * day);
        ScanImageActivity activity = scan(0, 4);
        // Source rows 1 to 4 each set the button label to the first string and leave only the file
        // in the second.
        String[][] sources = {{"手机相册", "album.jpg"}, {"微信图片", "wx.jpg"}, {"QQ图片", "qq.jpg"}, {"其他图片", "other.jpg"}};
        for (int i = 0; i < sources.length; i++) {
            choose(activity, R.id.allphoto_btn, i + 1);
            assertEquals(sources[i][0], ((TextView) activity.findViewById(R.id.allphoto_btn)).getText().toString());
            assertEquals(sources[i][0] + "(1张)", activity.scan_num.getText().toString());
            assertEquals(java.util.Arrays.asList(sources[i][1]), names(activity));
        }
        // Only other.jpg is shown, so select all picks just it.
        activity.findViewById(R.id.recover_ok_text).performClick();
        assertEquals("已选1张", ((TextView) activity.findViewById(R.id.choose_num)).getText().toString());
        assertEquals("other.jpg", AppApplication.choose_paths.get(0).getName());
        // Time row 1 works over all four files, not only the source-filtered one. It keeps today's
        // and the 3-day-old file and drops the ones 30 and 40 days old.
        choose(activity, R.id.deletetime_btn, 1);
        assertEquals("最近删除(2张)", activity.scan_num.getText().toString());
        assertTrue(names(activity).containsAll(java.util.Arrays.asList("album.jpg", "qq.jpg")));
        // Row 2 keeps only the 40-day file, so the 30-day wx.jpg falls in neither time range.
        choose(activity, R.id.deletetime_btn, 2);
        assertEquals(java.util.Arrays.asList("other.jpg"), names(activity));
        // Size row 1 sorts largest first (40, 30, 20, 15 KB) over all four files, and row 2
        // reverses that.
        choose(activity, R.id.photosize_btn, 1);
        assertEquals(java.util.Arrays.asList("qq.jpg", "album.jpg", "wx.jpg", "other.jpg"), names(activity));
        choose(activity, R.id.photosize_btn, 2);
        assertEquals("从小到大", ((TextView) activity.findViewById(R.id.photosize_btn)).getText().toString());
        assertEquals(java.util.Arrays.asList("other.jpg", "wx.jpg", "album.jpg", "qq.jpg"), names(activity));
    }

    @Test
    public void touchingCellsAndSelectAllToggleTheSelection() throws Exception {
        external("DCIM/Camera/a.jpg", 10 * 1024, 1);
        external("DCIM/Camera/b.jpg", 11 * 1024, 1);
        ScanImageActivity activity = scan(0, 2);
        TextView chosen = activity.findViewById(R.id.choose_num);
        cell(activity, 0).performClick();
        // The selection mark is redrawn through the main looper, so the test waits for hide_layout
        // instead of reading it at once.
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hide_layout).getVisibility() == View.VISIBLE);
        assertEquals("已选1张", chosen.getText().toString());
        cell(activity, 0).performClick();
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hide_layout).getVisibility() == View.GONE);
        assertEquals("已选0张", chosen.getText().toString());
        // One cell is selected again before select all, which still ends at 2, so select all does
        // not add a duplicate of an already chosen file.
        cell(activity, 0).performClick();
        TextView all = activity.findViewById(R.id.recover_ok_text);
        all.performClick();
        assertEquals("取消", all.getText().toString());
        assertEquals(2, AppApplication.choose_paths.size());
        assertEquals("已选2张", chosen.getText().toString());
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hide_layout).getVisibility() == View.VISIBLE);
        // The second press on the same view clears both static lists and resets its label.
        all.performClick();
        assertEquals("全选", all.getText().toString());
        assertTrue(AppApplication.choose_indexs.isEmpty());
        assertEquals("已选0张", chosen.getText().toString());
    }

    @Test
    public void hitsAreInsertedIntoTheGridAndLeavingStopsTheIdleTimer() throws Exception {
        external("DCIM/Camera/a.jpg", 10 * 1024, 1);
        external("DCIM/Camera/b.jpg", 10 * 1024, 1);
        // The threads are recorded before create. Afterwards, any new thread named "Timer-", the
        // default name of a java.util.Timer thread, is taken as the activity's idle timer.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ScanImageActivity> controller = Robolectric.buildActivity(ScanImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanImageActivity.class)).create();
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            timer = !before.contains(thread) && thread.getName().startsWith("Timer-") ? thread : timer;
        }
        int[] inserted = {0};
        // Counts rows announced through onItemRangeInserted, so the two hits must arrive as
        // insertions, not only through a full data change.
        controller.get().adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        waitFor(() -> inserted[0] == 2);
        // Destroying the activity must end the timer thread, which is given up to 2 s to exit.
        controller.destroy();
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void longPressPreviewsTheImageWithTheWatermark() throws Exception {
        File file = external("DCIM/Camera/a.jpg", 10 * 1024, 1);
        ScanImageActivity activity = scan(0, 1);
        // A long press opens the preview with state 0, which shows the shuiyin view, and passes
        // the file's absolute path as the ImageData's data.
        cell(activity, 0).performLongClick();
        Intent preview = started(activity);
        assertEquals(ShowImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra("state", -1));
        ShowImageActivity shown = Support.launch(ShowImageActivity.class, preview);
        assertEquals(file.getAbsolutePath(), ((ImageData) preview.getSerializableExtra("data")).getData());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.shuiyin).getVisibility());
    }

    @Test
    public void leavingClearsTheSelectionAndStoppingKeepsWhatWasFound() throws Exception {
        external("DCIM/Camera/a.jpg", 10 * 1024, 1);
        ScanImageActivity activity = scan(0, 1);
        Dialog scanDialog = ShadowDialog.getLatestDialog();
        scanDialog.findViewById(R.id.cancel_btn).performClick();
        // Cancelling the scan dialog opens a second dialog whose back_btn label depends on whether
        // a scan is being stopped or the screen is being left.
        Dialog back = ShadowDialog.getLatestDialog();
        TextView stop = back.findViewById(R.id.back_btn);
        assertEquals("退出", stop.getText().toString());
        // Stopping closes the dialog but keeps the activity open with the row already found.
        stop.performClick();
        assertFalse(back.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.adapter.getItemCount());
        cell(activity, 0).performClick();
        // The back key shows the same dialog object again, now with the leaving label.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("离开", stop.getText().toString());
        assertTrue(back.isShowing());
        // Cancel closes it, and the on-screen back button brings it up again. Confirming then
        // clears the selected cell from AppApplication and finishes the activity.
        back.findViewById(R.id.cancel_btn).performClick();
        activity.findViewById(R.id.back_btn).performClick();
        stop.performClick();
        assertTrue(AppApplication.choose_indexs.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerServiceWithoutQqShowsAHint() throws Exception {
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so
        // opening QQ fails and the hint toast appears instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScanImageActivity activity = scan(0, 0);
        activity.findViewById(R.id.kefu_img_id).performClick();
        assertEquals("请检查是否安装QQ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
