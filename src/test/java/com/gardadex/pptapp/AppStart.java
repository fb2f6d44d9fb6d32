/*
 * Builds QuestionsActivity through Robolectric with the username and an empty message as intent
 * extras, after pointing Utils.serverUrl at the server property. The main looper is then pumped in
 * 100 ms steps, in both virtual and real time, until the seconds run out. The decor view is then
 * drawn into a bitmap and the lifecycle is finished.
 */
package com.gardadex.pptapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start: Robolectric is its host here. It opens QuestionsActivity for a listener, runs
 * it for a while, writes the screen to a PNG and leaves. The test command does not run it; the
 * README does, with the settings server, username, seconds and png as -D properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        Utils.serverUrl = System.getProperty("server", Utils.serverUrl);
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("username", System.getProperty("username", "listener"))
                .putExtra("message", "");
        ActivityController<QuestionsActivity> controller =
                Robolectric.buildActivity(QuestionsActivity.class, intent).setup();
        // The run length is in real milliseconds, so the default of 30 puts the end 30000 ms from
        // now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        while (System.currentTimeMillis() < end) {
            // idleFor advances the paused looper's clock so that delayed posts run, while the
            // sleep gives network threads real time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View screen = controller.get().getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup; the quality of 100 does not matter,
        // since PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Walking through to destroy runs the activity's teardown before the JVM ends the test.
        controller.pause().stop().destroy();
    }
}
