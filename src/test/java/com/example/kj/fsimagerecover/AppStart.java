/*
 * Before launching, the start makes an empty APK file and hands it, together with the installed
 * version name, to an AppServer. The server's URL goes into the system property named by
 * QxqHttpUtil.BASE_PROPERTY, so the app's requests go to that server. Because the server is given
 * the installed version, the update check finds no newer one.
 */
package com.example.kj.fsimagerecover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.qxq.http.QxqHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.AppServer;

/**
 * The start, not a test (mvn test -Pstart): Robolectric is the host that launches the app here.
 * It starts the server stand-in, launches IndexActivity from the launcher intent, runs the main
 * looper a few seconds, writes a PNG of the screen and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File("target/start-update.apk");
        new FileOutputStream(apk).close();
        AppServer server = new AppServer(Public_object.getCurrentVersion(app), apk);
        System.setProperty(QxqHttpUtil.BASE_PROPERTY, server.url());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        // Forty rounds each move the main looper on 100 ms and also sleep 100 ms of real time,
        // about 4 s in all. This lets replies from the server's threads be posted and handled
        // before the screen is captured.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // This relies on the decor view having been laid out, since a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png);
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that isn't visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
