package com.example.kj.fsimagerecover;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.qxq.http.QxqHttpUtil;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** What the tests share: files on external storage, the server stand-in, waiting on the app. */
final class Support {
    private Support() {
    }

    static File external(String path, int size, int fill) throws IOException {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) fill);
        return external(path, bytes);
    }

    static File external(String path, byte[] bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** Starts the server stand-in announcing version and points the app's HTTP client at it. */
    static AppServer server(String version, File apk) throws IOException {
        AppServer server = new AppServer(version, apk);
        System.setProperty(QxqHttpUtil.BASE_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper, as the app's worker threads post to it, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for an activity started with action, passing over the others started before it. */
    static Intent started(Activity activity, String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent = started(activity); intent != null && found[0] == null; intent = started(activity)) {
                found[0] = action.equals(intent.getAction()) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
