/*
 * Walks the app's main path from its launcher screen under Robolectric, building each next screen
 * from the intent the previous screen started, so the test follows the app's own navigation. A 400
 * by 300 JPEG goes into shared Pictures, is picked in the gallery grid, cropped to a 200 by 300
 * box, tinted green and saved. The checks then read the single file in the saved folder for its
 * aspect and its centre colour. Last, the folder screen that saving opens must list that file
 * first once storage is granted.
 */
package com.valberex.yourself.onlineimageeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;

import com.learnncode.mediachooser.fragment.BucketImageFragment;
import com.valberex.yourself.onlineimageeditor.folder.ImageListActivity;
import com.valberex.yourself.onlineimageeditor.photo.FirstActivity;
import com.valberex.yourself.onlineimageeditor.photo.ImageHomeFragmentActivity;
import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ImageRemake;
import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.valberex.yourself.onlineimageeditor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main path from the app's own start: pick, crop, tint, save, see it in the folder. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJourneyTest {

    @Test
    public void pickCropTintSaveAndFindItFirstInTheFolder() throws Exception {
        allowStorage();
        // BucketImageFragment scans Pictures, and the tap below selects grid item 0, which is
        // expected to be this picture.
        File picture = jpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "holiday.jpg", 400, 300);
        FirstActivity main = start(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        // Runs whatever the main looper has queued for the next four seconds before the gallery
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        main.findViewById(R.id.PickFromGallery).performClick();

        ImageHomeFragmentActivity gallery = start(ImageHomeFragmentActivity.class, nextStarted(main));
        // "tab1" is the tag of the image tab, and its view is the GridView that the fragment
        // builds.
        BucketImageFragment images = (BucketImageFragment) gallery.getSupportFragmentManager().findFragmentByTag("tab1");
        ((GridView) images.getView()).performItemClick(null, 0, 0);

        // The crop intent is taken from FirstActivity's started list, not from the gallery's,
        // because the tap only sends a broadcast and FirstActivity is the screen that starts
        // ImageRemake.
        ImageRemake crop = start(ImageRemake.class, nextStarted(main));
        assertEquals("CROP", ((Toolbar) crop.findViewById(R.id.toolbar)).getTitle());
        // The saved file's width over height is checked below against 200/300 (about 0.667, within
        // 0.02), so this drag must mark a 200 by 300 region of the 400 by 300 picture.
        drag((ImageView) crop.findViewById(R.id.crop_image), 0, 0, 200, 300);
        crop.findViewById(R.id.done_button).performClick();

        ShareActivity share = start(ShareActivity.class, nextStarted(crop));
        share.findViewById(R.id.green_button).performClick();
        // Lets the queued tint work finish, so the save writes the tinted picture rather than the
        // plain one.
        idle();
        share.findViewById(R.id.save_btn).performClick();

        File[] saved = savedFolder().listFiles();
        // Exactly one file is expected, so the saved folder has to start out empty.
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200 / 300f, result.getWidth() / (float) result.getHeight(), 0.02);
        int pixel = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        // A green tint is shown by green beating both red and blue at the centre pixel by more
        // than 60.
        assertTrue(Color.green(pixel) > Color.red(pixel) + 60 && Color.green(pixel) > Color.blue(pixel) + 60);

        Intent toFolder = nextStarted(share);
        assertEquals(ImageListActivity.class.getName(), toFolder.getComponent().getClassName());
        ImageListActivity folder = start(ImageListActivity.class, toFolder);
        // 2909 is the request code that the folder screen uses for storage, and 0 is
        // PackageManager.PERMISSION_GRANTED for each of the two permissions.
        folder.onRequestPermissionsResult(2909, STORAGE, new int[]{0, 0});
        assertEquals("file://" + saved[0].getPath(), ((GridView) folder.findViewById(R.id.grid_view)).getAdapter().getItem(0));
    }
}
