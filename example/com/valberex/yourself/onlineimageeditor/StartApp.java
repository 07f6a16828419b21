/*
 * Renders the launched main screen to an image under Robolectric, so the first screen can be
 * looked at without a device or emulator.
 */
package com.valberex.yourself.onlineimageeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valberex.yourself.onlineimageeditor.photo.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test (the normal test run leaves it out): Robolectric starts
 * FirstActivity as the launcher does, lets the main looper run past its 4-second panel switch,
 * writes a PNG of the screen to target/start.png and prints the toolbar's title.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // MAIN with the LAUNCHER category is the intent a home screen sends, so the activity sees
        // the same intent as when its icon is tapped.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, resume and visible, so the decor view is measured and laid
        // out before it is drawn below.
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        // Without this the delayed panel switch stays queued in the paused looper, and the picture
        // would show the first panel.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
