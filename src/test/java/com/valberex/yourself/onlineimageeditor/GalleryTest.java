/*
 * Checks the gallery screen. It must list the pictures found on shared storage, skipping a file
 * whose name isn't a picture, and a tap on one must open the crop tool with that picture's path. A
 * capture result that comes back without a captured file must show no dialog.
 */
package com.valberex.yourself.onlineimageeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;

import com.learnncode.mediachooser.fragment.BucketImageFragment;
import com.valberex.yourself.onlineimageeditor.photo.FirstActivity;
import com.valberex.yourself.onlineimageeditor.photo.ImageHomeFragmentActivity;
import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ImageRemake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.valberex.yourself.onlineimageeditor.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void listsThePicturesAndATapOpensTheCropTool() throws Exception {
        allowStorage();
        // A camera folder under DCIM and a file under Pictures show that both places are scanned.
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File photo = jpeg(dcim, "photo.jpg", 40, 30);
        File saved = jpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.png", 40, 30);
        // This file holds JPEG bytes under a .txt name, so its absence from the list shows that
        // files are chosen by name, not by content.
        jpeg(dcim, "notes.txt", 4, 4);
        // The main screen is started first, as in the app, so the gallery opens over it.
        FirstActivity main = start(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        ImageHomeFragmentActivity gallery = start(ImageHomeFragmentActivity.class, new Intent(main, ImageHomeFragmentActivity.class));

        // The fragment tagged tab1 is the first tab, and its root view is the grid.
        GridView grid = (GridView) ((BucketImageFragment) gallery.getSupportFragmentManager().findFragmentByTag("tab1")).getView();
        Adapter pictures = grid.getAdapter();
        Set<Object> listed = new HashSet<>();
        for (int i = 0; i < pictures.getCount(); i++)
            listed.add(pictures.getItem(i));
        // Compared as sets, because the order of the listing isn't checked here.
        assertEquals(Set.of(photo.getPath(), saved.getPath()), listed);

        // The order isn't fixed, so the photo's index is looked up before the click.
        int position = photo.getPath().equals(pictures.getItem(0)) ? 0 : 1;
        // A null view is enough; the click reaches the grid's item-click listener with the
        // position and the id.
        grid.performItemClick(null, position, position);
        Intent crop = nextStarted(main);
        assertEquals(ImageRemake.class.getName(), crop.getComponent().getClassName());
        // The data is the bare path parsed as a URI rather than a file URI, and ImageRemake reads
        // it back with getPath.
        assertEquals(Uri.parse(photo.getPath()), crop.getData());
        assertEquals(320, crop.getIntExtra("picresolution", 0));
        assertArrayEquals(new String[]{"CROP"}, crop.getStringArrayExtra("tool_title"));
    }

    @Test
    public void aCaptureResultWithoutACapturedFileIsLeftAlone() {
        allowStorage();
        ImageHomeFragmentActivity gallery = start(ImageHomeFragmentActivity.class, new Intent(Intent.ACTION_MAIN));
        // onActivityResult is protected, so it is called by reflection, with request code 100,
        // RESULT_OK and null data, meaning no captured file.
        ReflectionHelpers.callInstanceMethod(gallery, "onActivityResult", from(int.class, 100),
                from(int.class, Activity.RESULT_OK), from(Intent.class, null));
        // Five seconds lets any delayed work posted by the result run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // Null means no dialog was shown at all, so the result was ignored.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
