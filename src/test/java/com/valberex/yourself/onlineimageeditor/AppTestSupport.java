/*
 * Shared setup for the Robolectric tests: storage access, test pictures on disk, and screen
 * launches that drain the paused main looper. It also has helpers to read what a screen started or
 * shows. Every start goes through launch, which runs AsyncTask work synchronously and then idles
 * the looper. A test therefore sees a screen whose loading has finished.
 */
package com.valberex.yourself.onlineimageeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ShareActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pictures made by the tests, and screens started the way the app starts them. */
final class AppTestSupport {

    /**
     * A uniform light grey, so the test pictures have a known colour.
     */
    static final int GREY = Color.rgb(200, 200, 200);
    /**
     * Written in the order the app requests them, so MainScreenTest can compare the request with
     * assertArrayEquals.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Shared storage mounted, and both storage permissions granted by the user. */
    static void allowStorage() {
        // Both steps are needed: storage must read as mounted, and the application must hold both
        // permissions.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static File jpeg(File folder, String name, int width, int height) throws IOException {
        // Creates any missing parent folders; the result is ignored because the folder may already
        // exist.
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are always JPEG whatever the name's extension, so saved.png and notes.txt
            // in GalleryTest both hold JPEG data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static File savedFolder() {
        // The folder name matches the foldername extra that ImageRemake and shareIntent send.
        return new File(Environment.getExternalStorageDirectory(), "Cartoon Yourself");
    }

    /** Starts a screen; its AsyncTasks run their background step at once, their result on idle. */
    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // The override is set again on every launch, so it applies to every screen that the tests
        // start through here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Runs the work posted during setup, including AsyncTask results, without advancing the
        // clock. Delayed posts such as the main screen's 4-second switch stay pending.
        idle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return launch(screen, intent).get();
    }

    /** The intent with which ImageRemake opens ShareActivity. */
    static Intent shareIntent(File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.setData(Uri.fromFile(picture));
        // Uses the same resolution and folder name that ImageRemake puts on its intent.
        intent.putExtra("picresolution", 320);
        intent.putExtra("foldername", "Cartoon Yourself");
        return intent;
    }

    static ShareActivity share(File picture) {
        return start(ShareActivity.class, shareIntent(picture));
    }

    static void idle() {
        // Runs only the tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        // Idles first, so that a start made from posted work, such as a dialog's button click, has
        // happened before the read.
        idle();
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following start, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent a chooser offers. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_INTENT carries the intent that a chooser wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static Bitmap shown(ImageView view) {
        // The cast assumes the view shows a BitmapDrawable, which is what setImageBitmap gives.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A finger dragged across the shown picture, between two points given in the picture's pixels. */
    static void drag(ImageView view, float fromX, float fromY, float toX, float toY) {
        float[] points = {fromX, fromY, toX, toY};
        // The image matrix maps picture pixels to view coordinates, the inverse of what
        // ImageRemake applies, so the screen receives back the points given here.
        view.getImageMatrix().mapPoints(points);
        // Sends a down, one move and an up, 10 ms apart; the move and the up share the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }
}
