/*
 * Drives the crop tool. Two drags followed by Done must give ShareActivity a 200-by-200 crop along
 * with the resolution and folder extras. A file that can't be decoded must close the screen with a
 * toast.
 */
package com.valberex.yourself.onlineimageeditor;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ImageRemake;
import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static com.valberex.yourself.onlineimageeditor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageRemakeTest {

    /** ImageRemake, opened as FirstActivity opens it. */
    private static ImageRemake openCrop(File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageRemake.class);
        // A bare path, as the gallery sends it, so getPath returns it unchanged.
        intent.setData(Uri.parse(picture.getPath()));
        // 320 leaves the 400-by-300 picture unsampled, because 400 / 2 = 200 is below 320.
        intent.putExtra("picresolution", 320);
        intent.putExtra("tool_title", new String[]{"CROP"});
        return start(ImageRemake.class, intent);
    }

    @Test
    public void doneHandsTheDraggedFrameOnToTheShareScreen() throws Exception {
        allowStorage();
        ImageRemake crop = openCrop(jpeg(Environment.getExternalStorageDirectory(), "wide.jpg", 400, 300));
        ImageView picture = (ImageView) crop.findViewById(R.id.crop_image);
        // A down at 300,250 and an up at 100,50 give the frame 100,50 to 300,250, showing that a
        // backwards drag still puts the corners in order.
        drag(picture, 300, 250, 100, 50);
        // A vertical line has width 0, so ImageRemake keeps the previous frame and the crop stays
        // 200 by 200.
        drag(picture, 50, 50, 50, 200);
        crop.findViewById(R.id.done_button).performClick();

        Intent share = nextStarted(crop);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(320, share.getIntExtra("picresolution", 0));
        assertEquals("Cartoon Yourself", share.getStringExtra("foldername"));
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(share.getData().getPath(), cropped);
        // The delta of 1 allows for rounding, both in the frame and in the mapping through the
        // image matrix.
        assertEquals(200, cropped.outWidth, 1);
        assertEquals(200, cropped.outHeight, 1);
        // The crop tool must have closed itself after starting the share screen.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aFileThatIsNotAPictureClosesWithAToast() throws Exception {
        // Written to the app's own files folder, so no storage permission is needed; the .jpg name
        // doesn't make the text decodable.
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.jpg");
        try (FileWriter out = new FileWriter(notes)) {
            out.write("not a picture");
        }
        ImageRemake crop = openCrop(notes);
        // ShadowToast reports the text of the most recent toast.
        assertEquals("Unsupported media file.", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }
}
