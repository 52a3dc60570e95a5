/*
 * Runs the launcher path under Robolectric and saves what the first screen draws. The activity
 * goes through its full start-up and pending main-looper work is run. The window's decor view is
 * then drawn into a bitmap of its own size and written out as a PNG.
 */
package com.elvatra.newphotolab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvatra.newphotolab.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in Robolectric, its host (mvn -B test -Dtest=StartApp): launches MainActivity as
 * the launcher does and writes a PNG of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elvatra.newphotolab", MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the tasks posted during start-up, so the picture includes their effects.
        shadowOf(activity.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the window must already have been
        // laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the absolute path of the written image.
        System.out.println(file);
    }
}
