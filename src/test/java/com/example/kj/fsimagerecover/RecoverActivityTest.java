/*
 * Checks the screen that lists recovered files and the two viewers it opens, each driven under
 * Robolectric. The first test writes files into the recovery folder through Support, launches
 * RecoverActivity, then reads the grid, the size labels and the intents started by clicking each
 * cell. The viewer tests build their intents with show, which passes an ImageData under "data" and
 * a mode under "state". The video test keeps an ActivityController so it can pause the activity
 * and check that the player registered as first floor is released.
 */
package com.example.kj.fsimagerecover;

import static com.example.kj.fsimagerecover.Support.external;
import static com.example.kj.fsimagerecover.Support.started;
import static com.example.kj.fsimagerecover.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.example.kj.fsimagerecover.adapter.My2Holder2;
import com.example.kj.fsimagerecover.model.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

/** The recovered files and the two viewers they open. */
@RunWith(RobolectricTestRunner.class)
public class RecoverActivityTest {

    /**
     * Builds the intent both viewers read. The ImageData goes under the "data" extra and an int
     * under "state"; the image viewer test shows that state 1 hides the shuiyin view and state 0
     * shows it.
     */
    private static Intent show(Class<?> viewer, ImageData data, int state) {
        return new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra("data", data).putExtra("state", state);
    }

    @Test
    public void listsTopLevelImagesAndVideosAndOpensTheirViewers() throws Exception {
        // Five files are written but two rows are expected. The .mp3 and .txt are expected to be
        // left out, and sub/e.jpg sits in a subfolder, so the listing reads only the top level of
        // the folder.
        external("[万能图片恢复]/a.jpg", 2048, 1);
        external("[万能图片恢复]/b.mp4", 1536 * 1024, 1);
        external("[万能图片恢复]/c.mp3", 2048, 1);
        external("[万能图片恢复]/d.txt", 2048, 1);
        external("[万能图片恢复]/sub/e.jpg", 2048, 1);
        RecoverActivity activity = Support.launch(RecoverActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecoverActivity.class));
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(4, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        // The assertions do not fix the order of the two rows, so each pass decides by name
        // whether its row holds the image.
        for (int i = 0; i < 2; i++) {
            final int position = i;
            // A view holder exists only after layout has run on the main looper, which waitFor
            // idles.
            waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null);
            My2Holder2 cell = (My2Holder2) activity.recyclerView.findViewHolderForAdapterPosition(i);
            boolean image = activity.adapter.getItem(i).getName().equals("a.jpg");
            // 2048 bytes is expected to read "2KB" and 1536 * 1024 bytes "1MB", so the 1.5 MB file
            // is shown without its fraction.
            assertEquals(image ? "2KB" : "1MB", cell.size.getText().toString());
            cell.layout.performClick();
            Intent opened = started(activity);
            assertEquals((image ? ShowImageActivity.class : ShowVideoActivity.class).getName(), opened.getComponent().getClassName());
            if (image) {
                // Opening from this screen passes state 1, the mode that hides the shuiyin view.
                assertEquals(1, opened.getIntExtra("state", 0));
            } else {
                // The thumbnail's Glide Request is kept as the image view's tag. Rebinding the
                // cell to the other row (1 - i turns 0 into 1 and 1 into 0) is expected to cancel
                // that request.
                Request request = (Request) cell.imageView.getTag();
                activity.adapter.onBindViewHolder(cell, 1 - i);
                assertTrue(request.isCancelled());
            }
        }
    }

    @Test
    public void imageViewerShowsPathsGifsAndBytes() throws Exception {
        // A real PNG from the app's resources is copied so that a drawable can actually be
        // decoded; bytes made by filling would not decode.
        File png = external("a.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/app_icon.png")));
        ShowImageActivity path = Support.launch(ShowImageActivity.class, show(ShowImageActivity.class, new ImageData("a.png", 2, 127, png.getAbsolutePath(), "0"), 1));
        assertEquals(View.GONE, path.shuiyin.getVisibility());
        waitFor(() -> path.imageView.getDrawable() != null);
        // The gif path does not exist, so the test checks only that a Glide request was started
        // and that state 0 shows the shuiyin view.
        ShowImageActivity gif = Support.launch(ShowImageActivity.class, show(ShowImageActivity.class, new ImageData("b.gif", 2, 9, "/sdcard/b.gif", "0"), 0));
        assertEquals(View.VISIBLE, gif.shuiyin.getVisibility());
        assertTrue(gif.imageView.getTag() instanceof Request);
        // This ImageData holds a byte array rather than a path, and it is still loaded through a
        // Request.
        ShowImageActivity bytes = Support.launch(ShowImageActivity.class, show(ShowImageActivity.class, new ImageData("imgcache.0", 1, 3, new byte[]{1, 2, 3}, "0"), 0));
        assertTrue(bytes.imageView.getTag() instanceof Request);
        bytes.findViewById(R.id.back_btn).performClick();
        assertTrue(bytes.isFinishing());
    }

    @Test
    public void videoViewerSetsUpThePlayerAndReleasesItOnLeaving() {
        // An ActivityController is kept instead of Support.launch, so the test can pause the
        // activity after setup.
        ActivityController<ShowVideoActivity> controller = Robolectric.buildActivity(ShowVideoActivity.class,
                show(ShowVideoActivity.class, new ImageData("v.mp4", 2, 9, "/sdcard/v.mp4", "0"), 2)).setup();
        JZVideoPlayerStandard player = controller.get().findViewById(R.id.videoplayer);
        // The player takes the ImageData's data as its URL and its name as the title.
        assertEquals("/sdcard/v.mp4", player.getCurrentUrl());
        assertEquals("v.mp4", player.titleTextView.getText().toString());
        assertTrue(player.thumbImageView.getTag() instanceof Request);
        // The player is registered as first floor by hand, so the null check after pause shows
        // that pausing released it.
        JZVideoPlayerManager.setFirstFloor(player);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        controller.pause();
        assertNull(JZVideoPlayerManager.getFirstFloor());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
