/*
 * Exercises ShareActivity alone, started on a 400 by 200 JPEG that is written to the root of
 * shared storage before each test. The tests cover display size and EXIF turn, rejection of files
 * it cannot take, the colour buttons and reset, save and done, the share copy and its removal, the
 * social buttons and back. The expected values show the untinted centre at about 200 on every
 * channel. A colour button keeps its own channel at about 200 and leaves about 100 on the other
 * two. Each save passes through assertSavedSketch, which deletes the file, so a later save in the
 * same test again finds exactly one.
 */
package com.valberex.yourself.onlineimageeditor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.valberex.yourself.onlineimageeditor.folder.ImageListActivity;
import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.valberex.yourself.onlineimageeditor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /**
     * Written afresh by makePicture before every test.
     */
    private File picture;

    @Before
    public void makePicture() throws Exception {
        allowStorage();
        picture = jpeg(Environment.getExternalStorageDirectory(), "crop.jpg", 400, 200);
    }

    /**
     * Integer division picks the middle pixel, for example (160, 80) in a 320 by 160 bitmap.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Each channel may be off by up to 8, which allows for JPEG loss and rounding in the colour
     * matrix.
     */
    private static void assertTint(int pixel, int red, int green, int blue) {
        assertEquals(red, Color.red(pixel), 8);
        assertEquals(green, Color.green(pixel), 8);
        assertEquals(blue, Color.blue(pixel), 8);
    }

    @Test
    public void showsThePictureWithItsLongSideAtTheResolutionTurnedByExif() throws Exception {
        // The 400 by 200 source is shown at 320 by 160: its long side comes down to 320 and the
        // 2:1 shape is kept.
        Bitmap plain = shown((ImageView) share(picture).findViewById(R.id.finalimg));
        assertEquals(320, plain.getWidth());
        assertEquals(160, plain.getHeight());

        ExifInterface exif = new ExifInterface(picture.getPath());
        // saveAttributes rewrites the file, so the second screen reads a 90 degree turn and has to
        // swap the sides, giving 160 by 320.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = shown((ImageView) share(picture).findViewById(R.id.finalimg));
        assertEquals(160, turned.getWidth());
        assertEquals(320, turned.getHeight());
    }

    @Test
    public void unsupportedFilesCloseTheScreen() throws Exception {
        // The content is still a JPEG, so only the .gif name makes the screen refuse the file and
        // finish.
        File gif = new File(picture.getParent(), "crop.gif");
        assertTrue(picture.renameTo(gif));
        ShareActivity share = share(gif);
        assertEquals("Unsupported media file.", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // A 400 by 4 JPEG is a supported type, yet its shape is refused with a different toast.
        share = share(jpeg(gif.getParentFile(), "line.jpg", 400, 4));
        assertEquals("Image Format not supported .", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void colourButtonsTintThePictureAndResetTakesTheTintAway() {
        ShareActivity share = share(picture);
        View colours = share.findViewById(R.id.top_color_button);
        ImageView shown = (ImageView) share.findViewById(R.id.finalimg);
        // The colour row stays hidden until the filter menu item is chosen.
        assertEquals(View.INVISIBLE, colours.getVisibility());
        shadowOf(share).clickMenuItem(R.id.action_filter_share);
        assertEquals(View.VISIBLE, colours.getVisibility());

        share.findViewById(R.id.green_button).performClick();
        idle();
        assertTint(centre(shown(shown)), 100, 200, 100);
        share.findViewById(R.id.blue_button).performClick();
        idle();
        // Blue after green gives 100,100,200 rather than a mix of the two, so each tint works from
        // the untinted picture and does not stack.
        assertTint(centre(shown(shown)), 100, 100, 200);
        share.findViewById(R.id.red_button).performClick();
        idle();
        assertTint(centre(shown(shown)), 200, 100, 100);

        shadowOf(share).clickMenuItem(R.id.action_reset_share);
        idle();
        // Reset restores the untinted centre and hides the colour row again, and the file saved
        // afterwards is untinted too.
        assertTint(centre(shown(shown)), 200, 200, 200);
        assertEquals(View.INVISIBLE, colours.getVisibility());
        share.findViewById(R.id.save_btn).performClick();
        assertSavedSketch(share, 200, 200, 200);
    }

    @Test
    public void saveAndDoneWriteTheTintedSketchAndOpenTheFolder() {
        ShareActivity share = share(picture);
        share.findViewById(R.id.red_button).performClick();
        idle();
        share.findViewById(R.id.save_btn).performClick();
        assertSavedSketch(share, 200, 100, 100);

        share.findViewById(R.id.blue_button).performClick();
        idle();
        // The done menu item saves just as the save button does. The red file was already deleted,
        // so this blue file is the only one in the folder.
        shadowOf(share).clickMenuItem(R.id.action_done_share);
        assertSavedSketch(share, 100, 100, 200);
    }

    private static void assertSavedSketch(ShareActivity share, int red, int green, int blue) {
        File[] saved = savedFolder().listFiles();
        assertEquals(1, saved.length);
        // Saved names have the form Sketch-*.jpg.
        assertTrue(saved[0].getName().startsWith("Sketch-") && saved[0].getName().endsWith(".jpg"));
        assertTint(centre(BitmapFactory.decodeFile(saved[0].getPath())), red, green, blue);
        assertTrue(saved[0].delete());
        // Every save also starts the folder screen.
        assertEquals(ImageListActivity.class.getName(), nextStarted(share).getComponent().getClassName());
    }

    @Test
    public void shareSendsANewCopyThatLeavingTheScreenDeletes() {
        // launch returns the controller, so the test can later drive the screen through pause,
        // stop and destroy.
        ActivityController<ShareActivity> controller = launch(ShareActivity.class, shareIntent(picture));
        ShareActivity share = controller.get();
        share.findViewById(R.id.share_btn).performClick();
        Intent sent = chosen(nextStarted(share));
        // The stream URI's path is a new file in the saved folder, not the original picture.
        File copy = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(savedFolder(), copy.getParentFile());
        assertTrue(copy.exists());

        // Leaving the screen has to delete the copy that was made for sharing.
        controller.pause().stop().destroy();
        assertFalse(copy.exists());
    }

    @Test
    public void socialButtonsNeedTheirAppInstalled() throws Exception {
        ShareActivity share = share(picture);
        share.findViewById(R.id.insta).performClick();
        assertEquals("Instagram is not Installed", ShadowToast.getTextOfLatestToast());
        // Without the Instagram app there is only a toast, and nothing is started.
        assertNull(nextStarted(share));

        ComponentName composer = new ComponentName("com.facebook.katana", "com.facebook.katana.Composer");
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addDataType("image/jpeg");
        // A Facebook composer activity that accepts ACTION_SEND for image/jpeg is registered, so
        // the package manager finds the app. The button then targets that package with an existing
        // file.
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(composer, images);
        share.findViewById(R.id.fb).performClick();
        Intent sent = chosen(nextStarted(share));
        assertEquals("com.facebook.katana", sent.getPackage());
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }

    @Test
    public void backAsksForARatingAndExitClosesTheScreen() {
        // Reuses the back-button check that MainScreenTest defines.
        MainScreenTest.assertBackOffersRatingThenExit(share(picture));
    }
}
