/*
 * Loads the picture whose path the intent carries, shows a copy of it with the crop frame painted
 * on, and lets touches on the image move the frame in picture pixels. Touch points go through the
 * inverse of the ImageView's image matrix. Every change repaints the framed copy from the clean
 * picture. On Done the frame is rounded to whole pixels and cut from the clean picture. The cut is
 * saved as a JPEG in the cache and passed on with the same resolution extra.
 */
package com.valberex.yourself.onlineimageeditor.sketchphoto.pencil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valberex.yourself.onlineimageeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The CROP tool that FirstActivity opens with the picked picture as the intent's data. The frame
 * starts as the whole picture; a drag across the picture sets it, from where the finger goes
 * down to where it lifts. Done hands the cropped picture on to ShareActivity.
 */
public class ImageRemake extends AppCompatActivity {

    /**
     * The decoded, upright picture that crops are cut from. Nothing is ever drawn on it, so the
     * frame outline never reaches the output.
     */
    private Bitmap picture;
    // The picture with the frame drawn on it, as shown.
    private Bitmap framedPicture;
    /**
     * Kept in picture pixels, not view pixels, and held within 0..width and 0..height by the
     * clamping in the touch listener.
     */
    private final RectF frame = new RectF();
    /**
     * Where the last ACTION_DOWN fell, already clamped, in picture pixels.
     */
    private float startX, startY;
    private ImageView imageView;
    /**
     * Read from the intent and handed on unchanged to ShareActivity.
     */
    private int targetResolution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_remake);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The extra must be a non-empty string array; without it, the indexing throws and the
        // screen fails to open.
        toolbar.setTitle(getIntent().getStringArrayExtra("tool_title")[0]);
        setSupportActionBar(toolbar);

        // When the extra is missing, the screen's width in pixels is used as the target size.
        targetResolution = getIntent().getIntExtra("picresolution", getResources().getDisplayMetrics().widthPixels);
        // The data URI's path is used as a file path, so the sender must pass a bare path or a
        // file URI.
        picture = loadPicture(getIntent().getData().getPath(), targetResolution);
        if (picture == null) {
            Toast.makeText(getApplicationContext(), "Unsupported media file.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The first frame covers the whole picture, so Done without a drag crops nothing off.
        frame.set(0, 0, picture.getWidth(), picture.getHeight());
        // drawFrame paints on this copy, and the picture from loadPicture comes from createBitmap
        // with a matrix, which returns an immutable bitmap.
        framedPicture = picture.copy(Bitmap.Config.ARGB_8888, true);
        imageView = (ImageView) findViewById(R.id.crop_image);
        imageView.setImageBitmap(framedPicture);
        drawFrame();

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // From the view's coordinates to the picture's.
                float[] point = {event.getX(), event.getY()};
                // Inverting the image matrix maps view coordinates back to picture pixels. For
                // example, at half size with no offset, a touch at 100,50 maps to 200,100.
                Matrix toPicture = new Matrix();
                imageView.getImageMatrix().invert(toPicture);
                toPicture.mapPoints(point);
                // Clamping keeps a drag that leaves the image inside the picture, so the frame
                // never reaches past the bitmap's edges.
                float x = Math.max(0, Math.min(point[0], picture.getWidth()));
                float y = Math.max(0, Math.min(point[1], picture.getHeight()));
                // Every other action, MOVE and UP alike, updates the frame. The outline therefore
                // follows the finger, and the lift point settles it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = x;
                    startY = y;
                } else {
                    // min and max put the corners in order, so dragging up and left works too. A
                    // down at 300,250 and an up at 100,50 give the frame 100,50 to 300,250.
                    RectF dragged = new RectF(Math.min(startX, x), Math.min(startY, y),
                            Math.max(startX, x), Math.max(startY, y));
                    // A tap without a drag keeps the frame there is.
                    if (dragged.width() >= 1 && dragged.height() >= 1) {
                        frame.set(dragged);
                        drawFrame();
                    }
                }
                // Returning true claims the gesture, so the view keeps receiving MOVE and UP after
                // DOWN.
                return true;
            }
        });
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndShare();
            }
        });
    }

    /**
     * The picture sampled down to about the resolution on its long side and turned upright as its
     * EXIF orientation says, or null when it can't be decoded.
     */
    private static Bitmap loadPicture(String path, int resolution) {
        // This first decode only reads the size into outWidth and outHeight, without allocating
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while the halved long side still reaches the target. For a
        // 4000-pixel side and a target of 1000, 2000 gives 2, then 1000 gives 4, and 500 stops, so
        // the decode yields 1000. An unreadable file leaves the size at -1, which ends the loop at
        // once for a positive resolution, and the next decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= resolution)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        Matrix matrix = new Matrix();
        // The angle from ShareActivity.getExifRotation is applied with filtering; at 0 degrees the
        // result keeps the decoded size.
        matrix.postRotate(ShareActivity.getExifRotation(path));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void drawFrame() {
        // The clean picture is repainted first, which wipes the previous outline before the new
        // one is drawn.
        Canvas canvas = new Canvas(framedPicture);
        canvas.drawBitmap(picture, 0, 0, null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The 4-pixel stroke is centred on the frame's edge, so on the whole-picture frame half of
        // it falls outside the bitmap.
        paint.setStrokeWidth(4);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(frame, paint);
        // The ImageView shows this same bitmap object, so an invalidate is all the new pixels need
        // to appear.
        imageView.invalidate();
    }

    /** Writes the frame's part of the picture into the cache folder and opens ShareActivity with it. */
    private void cropAndShare() {
        Rect crop = new Rect();
        // round moves each edge to the nearest integer, so the crop can differ from the frame by
        // up to half a pixel on each side.
        frame.round(crop);
        // Every frame is at least one pixel each way, and round(x + 1) equals round(x) + 1, so the
        // rounded crop is never empty.
        Bitmap cropped = Bitmap.createBitmap(picture, crop.left, crop.top, crop.width(), crop.height());
        // The name is fixed, so each Done overwrites the previous crop.
        File file = new File(getCacheDir(), "crop.jpg");
        try {
            // If the write fails, the toast shows and the screen stays open, so the user can press
            // Done again.
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Could not save the picture.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(Uri.fromFile(file));
        intent.putExtra("picresolution", targetResolution);
        intent.putExtra("foldername", "Cartoon Yourself");
        startActivity(intent);
        // Finishing after the start means Back from the share screen skips the crop tool.
        finish();
    }
}
