/*
 * Shows a picture handed in by the starting intent, lets the user tint it with GPU filters, and
 * saves or shares the result. onCreate wires the views and starts LoadImageAsycTask. That task
 * reads the intent extras, works out a target size from the requested resolution, decodes a
 * downsampled, EXIF-rotated bitmap into originalBitmap and gives it to the shared GPUImage. The
 * color buttons run EffectAsnyTask, which picks a filter through GPUImageFilterTools and renders
 * originalBitmap through it. Save, share and the menu all read the current filtered output from
 * mGPUImage. Share paths write a JPEG under folderName and record it in savedFilePath, which
 * onDestroy may later delete from disk and from the media store.
 */
package com.valberex.yourself.onlineimageeditor.sketchphoto.pencil;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valberex.yourself.onlineimageeditor.R;
import com.valberex.yourself.onlineimageeditor.folder.ImageListActivity;
import com.valberex.yourself.onlineimageeditor.helper.AppRater;
import com.valberex.yourself.onlineimageeditor.helper.CheckConnectivity;
import com.valberex.yourself.onlineimageeditor.helper.MyApplication;
import com.valberex.yourself.onlineimageeditor.photo.FirstActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The UI thread and the two AsyncTask inner classes share state through plain fields: the tasks
 * read and write originalBitmap, imagePath, targetWidth and targetHeight directly, and their
 * onPostExecute methods update the views.
 */
public class ShareActivity extends AppCompatActivity
{
    /**
     * Subfolder of external storage for share copies, taken from the "foldername" extra; it stays
     * null until readIntentExtras runs.
     */
    private String folderName = null;
    private Toolbar toolbar;
    /**
     * Checked first in onDestroy: when true, the decoded bitmap is recycled and the share copy in
     * savedFilePath is left on disk.
     */
    public Boolean savedok = false;
    /**
     * Holds the loaded picture and the current filter; every save and share path takes its pixels
     * from getBitmapWithFilterApplied on this object.
     */
    public GPUImage mGPUImage;
    /**
     * Last filter accepted by switchFilterTo; while it is null, even a null filter is passed on to
     * mGPUImage.
     */
    public GPUImageFilter mFilter;
    ImageButton redButton, blueButton, greenButton, saveButton, shareButton, facebookButton, instaButton;
    LinearLayout topColorLayout;
    /**
     * Decoded, scaled and rotated base image. Each effect renders from this bitmap, not from the
     * previous result, so picking a second color replaces the first tint rather than stacking on
     * it.
     */
    Bitmap originalBitmap;
    // Uri received with the starting intent
    Uri imageUri = null;
    // Path of the last image saved for sharing
    private String savedFilePath = null;
    // User picture Resolution to be saved
    int targetResolution;
    ImageView finalImage;
    // SDKVersion
    int sdkVersion;
    // Device ScreenWidth
    int screenWidth;
    private CheckConnectivity connectivity = null;
    private MyApplication app;
    String imagePath;
    /**
     * Written by calculateTargetSize and read by getResizedOriginalBitmap, so the size must be
     * computed before the decode.
     */
    int targetWidth,targetHeight;
    /**
     * The ad object lives on the application, so its loaded state carries across activities; on
     * one call it starts a load, and on a later call it shows the ad if that load has finished.
     */
    private void showInterstitialAd() {
        if (connectivity.haveNetworkConnection()) {
            // A single static request is built once and reused for every later load.
            if (MyApplication.adRequest == null)
                MyApplication.adRequest = new AdRequest.Builder().build();

            try {
                if (app.interstitialThird == null) {
                    app.interstitialThird = new InterstitialAd(this);
                    app.interstitialThird.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
                }
                // isLoading keeps a second call from issuing a duplicate request while one is in
                // flight; if the ad is neither loadable nor loaded, nothing happens.
                if (app.interstitialThird != null && !app.interstitialThird.isLoaded() && !app.interstitialThird.isLoading())
                    app.interstitialThird.loadAd(MyApplication.adRequest);
                else if (app.interstitialThird.isLoaded()) {
                    app.interstitialThird.show();
                }

            } catch (Exception e) {

            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_rate:
                // Tries the store app through the market scheme first; if no activity handles it,
                // the catch below opens the same listing as a web URL.
                Uri uri = Uri.parse("market://details?id=" + "com.valberex.yourself.onlineimageeditor");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the target as its own document in a separate task and keeps it out of this
                // app's back stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + "com.valberex.yourself.onlineimageeditor")));
                }
                return true;
            case R.id.action_share:
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "com.valberex.yourself.onlineimageeditor");
                    // The shared text is supplied by AppRater.sAux; any failure to start the
                    // chooser is swallowed so the menu tap has no visible effect.
                    i.putExtra(Intent.EXTRA_TEXT, AppRater.sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
                return true;

            case R.id.action_home:
                // Uses the AppRater helper to move to FirstActivity rather than calling
                // startActivity directly.
                AppRater.startActivityCompatLeft(ShareActivity.this,
                        FirstActivity.class);
                return true;
            case R.id.action_more:
                Uri uri1 = Uri.parse("http://more-apps.example");
                Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
                goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://more-apps.example")));
                }
                return true;

            case R.id.action_filter_share:
                // Only shows the row of color buttons; the effect itself is applied when one of
                // them is tapped.
                topColorLayout.setVisibility(View.VISIBLE);
                return true;

            case R.id.action_reset_share:
                // A plain GPUImageFilter clears any tint. The reload task then reads the intent
                // again and decodes the file afresh, so originalBitmap and the GPU image are
                // rebuilt from the source picture.
                switchFilterTo(new GPUImageFilter());
                new LoadImageAsycTask().execute();
                topColorLayout.setVisibility(View.INVISIBLE);
                return true;
            case R.id.action_done_share:
                topColorLayout.setVisibility(View.INVISIBLE);
                // Hides the color row before saving; saveImage writes the currently filtered
                // bitmap and then opens the image list.
                saveImage(mGPUImage.getBitmapWithFilterApplied());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Must run after setContentView so the toolbar view exists; the up arrow it enables is routed
     * to onBackPressed through android.R.id.home.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Share");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        initToolBar();
        // The application object holds the interstitial ad shared with showInterstitialAd.
        app = (MyApplication) getApplication();
        connectivity = new CheckConnectivity(ShareActivity.this);
        topColorLayout = (LinearLayout) findViewById(R.id.top_color_button);
        redButton = (ImageButton) findViewById(R.id.red_button);
        blueButton = (ImageButton) findViewById(R.id.blue_button);
        greenButton = (ImageButton) findViewById(R.id.green_button);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The GPUImage must exist before LoadImageAsycTask finishes, because its onPostExecute
        // hands the decoded bitmap to it.
        mGPUImage = new GPUImage(this);
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // screenWidth is set here, before the load task starts, because readIntentExtras uses it
        // as the default for the "picresolution" extra.
        screenWidth = displaymetrics.widthPixels;
        targetResolution = screenWidth;
        sdkVersion = Build.VERSION.SDK_INT;

        finalImage = (ImageView) findViewById(R.id.finalimg);
        saveButton = (ImageButton) findViewById(R.id.save_btn);
        shareButton = (ImageButton) findViewById(R.id.share_btn);
        facebookButton = (ImageButton) findViewById(R.id.fb);
        instaButton = (ImageButton) findViewById(R.id.insta);
        // From Lollipop on, the layout and every button get the theme's borderless selectable
        // background; the TypedArray is recycled once the id is read.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            TypedArray outValue = obtainStyledAttributes(new int[]{
                    R.attr.selectableItemBackgroundBorderless});
            int backgroundResource = outValue.getResourceId(0, 0);
            topColorLayout.setBackgroundResource(backgroundResource);
            redButton.setBackgroundResource(backgroundResource);
            blueButton.setBackgroundResource(backgroundResource);
            greenButton.setBackgroundResource(backgroundResource);
            saveButton.setBackgroundResource(backgroundResource);
            shareButton.setBackgroundResource(backgroundResource);
            facebookButton.setBackgroundResource(backgroundResource);
            instaButton.setBackgroundResource(backgroundResource);
            outValue.recycle();

        }
        // Loading starts before the listeners are attached; a tap on a color button before it
        // finishes renders against a still-null originalBitmap, which EffectAsnyTask catches.
        new LoadImageAsycTask().execute();

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The buttons pass indices 0, 1 and 2 to GPUImageFilterTools.Applyeffects, which
                // maps each index to a filter.
                new EffectAsnyTask().execute(0);
            }
        });
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new EffectAsnyTask().execute(1);
            }
        });
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new EffectAsnyTask().execute(2);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The ad call comes first, so a loaded interstitial can appear while the file is
                // being written.
                showInterstitialAd();
                saveImage(mGPUImage.getBitmapWithFilterApplied());
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap writes a new quality-100 JPEG with a random name under folderName.
                // savedFilePath then points at this latest copy, and it is shared as a file: URI.
                File fileDirectory = new File(saveBitmapToFolder(folderName,
                        100, mGPUImage.getBitmapWithFilterApplied()));
                imageUri = Uri.parse("file:" + fileDirectory);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // folderName is also put in as the message body and subject for apps that read
                // those extras.
                intent.putExtra("sms_body", folderName);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, folderName);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent,
                        "Share image by..."));

            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both social buttons follow one pattern: check that the package is installed,
                // write a fresh copy, then pass the package name to share(), which limits the
                // chooser to activities matching that name.
                if (isPackageInstalled("com.facebook.katana")) {

                    File fileDirectory = new File(saveBitmapToFolder(
                            folderName, 100, mGPUImage
                            .getBitmapWithFilterApplied()));
                    imageUri = Uri.parse("file:" + fileDirectory);
                    share("com.facebook.katana", imageUri);
                } else {
                    Toast.makeText(ShareActivity.this,
                            "Facebook is not Installed", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        instaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.instagram.android")) {

                    File fileDirectory = new File(saveBitmapToFolder(
                            folderName, 100, mGPUImage
                            .getBitmapWithFilterApplied()));
                    imageUri = Uri.parse("file:" + fileDirectory);
                    share("com.instagram.android", imageUri);
                } else {
                    Toast.makeText(ShareActivity.this,
                            "Instagram is not Installed", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Second place the ad is triggered; on first entry this normally just starts loading it.
        showInterstitialAd();

    }
    /**
     * Runs from LoadImageAsycTask.onPreExecute on the UI thread, so the fields are set before the
     * background decode reads them; a missing "picresolution" falls back to the screen width.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        imageUri = i.getData();
        targetResolution = i.getIntExtra("picresolution", screenWidth);
        folderName = i.getStringExtra("foldername");
    }
    /**
     * Resolves a URI to a file path: content URIs are looked up through the resolver's DATA
     * column, and when the query returns no cursor the URI's own path is used.
     */
    private String getPathFromUri(Uri photoUri) {
        Cursor c = getContentResolver().query(photoUri, null, null, null, null);
        String path;
        if (c == null) {
            path = photoUri.getPath();
            return path;
        }
        // Content Uris are expected to expose the DATA column. If it is absent, getColumnIndex
        // returns -1 and getString throws, which the loading task catches; the cursor is closed
        // either way.
        try {
            c.moveToFirst();
            path = c.getString(c
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        } finally {
            c.close();
        }
        return path;
    }
    /**
     * Maps the EXIF orientation tag to clockwise degrees: only the 90, 180 and 270 rotation tags
     * give a non-zero result. Normal, flipped or missing tags return 0, and an unreadable file is
     * logged and also returns 0.
     */
    static float getExifRotation(String image) {
        int orientation = 1;
        float rotation = 0.0f;
        try {
            ExifInterface exif = new ExifInterface(image);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }
    // Compute the target size, keeping the image's aspect ratio
    private void calculateTargetSize(String imagePath, float resolution) {
        // Only the header is read here (no pixels), which is enough to get outWidth and outHeight.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        // The longer side is set to the resolution and the other side keeps the ratio. For
        // example, 4000x3000 at 1080 gives ratio 1.333, so 1080x810; a 3000x4000 portrait gives
        // ratio 0.75, so 810x1080. A square image takes the else branch and becomes 1080x1080.
        float aspectRatio = (float) bounds.outWidth / bounds.outHeight;
        float width;
        float height;
        if (aspectRatio > 1) {
            width = resolution;
            height = resolution / aspectRatio;
        } else {
            height = resolution;
            width = aspectRatio * resolution;
        }
        targetWidth = (int) width;
        targetHeight = (int) height;
    }
    // Scale Bitmap as per ImageSize
    public Bitmap getResizedOriginalBitmap(String imagePath,
                                           float orientation) {
        // Decodes in two passes, first bounds, then pixels at a power-of-two sample size, and then
        // applies an exact scale to targetWidth x targetHeight plus the EXIF rotation. A failure
        // in the bounds pass returns null, which the load task treats as unsupported.
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes this stream, so the real decode below opens a new
            // FileInputStream. Each stream is closed once its decode is done.
            try (FileInputStream boundsStream = new FileInputStream(imagePath)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            // Calculate inSampleSize
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            int reqWidth = targetWidth;
            int reqHeight = targetHeight;
            // Halves while the width would still exceed the target after halving, and checks only
            // the width. For example, 4000 wide with a target of 1080: 2000 > 1080, so the size
            // halves once; 1000 is not > 1080, so inSampleSize stays 2 and the decode is about
            // 2000x1500.
            while (width / 2 > reqWidth) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }

            // These scales map the sampled size onto the target. In the 2000x1500 case with a
            // target of 1080x810, both come out at 0.54.
            float widthScale = (float) reqWidth / (float) width;
            float heightScale = (float) reqHeight / (float) height;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap scaledBitmap = null;
            try (FileInputStream imageStream = new FileInputStream(imagePath)) {

                scaledBitmap = BitmapFactory.decodeStream(
                        imageStream, null, options);

                // Scaling is applied before rotation, so for 90 or 270 degrees the resulting
                // bitmap has width and height swapped relative to the target size.
                Matrix matrix = new Matrix();
                matrix.postScale(widthScale, heightScale);
                matrix.postRotate(orientation);
                bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        matrix, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
        }
        return bitmap;
    }
    /**
     * Turns path separators, spaces, colons and ampersands into safe file-name characters so the
     * timestamp text can be a single file name; null is returned unchanged.
     */
    public static String encodeString(String s) {
        if (s != null) {
            s = s.replace("/", "-");
            s = s.replace(" ", "_");
            s = s.replace(":", "-");
            s = s.replace("&", "-");
        }
        return s;
    }
    /**
     * Writes the bitmap as a quality-90 JPEG into a fixed folder on external storage, asks the
     * media scanner to index it, then opens ImageListActivity. Any exception is only printed, so
     * on failure neither the toast nor the navigation happens.
     */
    public void saveImage(Bitmap originalImageBitmap) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, File.separator + "Cartoon Yourself");
        dir.mkdirs();
        Calendar now = Calendar.getInstance();
        String month = String.valueOf(now.get(Calendar.MONTH) + 1);
        String date = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        String year = String.valueOf(now.get(Calendar.YEAR));
        String hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
        String min = String.valueOf(now.get(Calendar.MINUTE));
        String sec;
        int sc = now.get(Calendar.SECOND);
        // Only seconds are zero-padded; hour, minute, month and day are not. For example, 9 h, 5
        // min, 7 s gives "9:5:07", which encodeString turns into "9-5-07".
        if (sc < 10) {
            sec = "0" + sc;
        } else {
            sec = String.valueOf(sc);
        }
        // The slash and colons in this text become dashes, so the whole thing is one file name
        // rather than a subfolder; two saves within the same second map to the same name.
        String fileName = encodeString("Sketch-" + hour + ":" + min + ":" + sec
                + "/" + month + "-" + date + "-" + year + ".jpg");
        File file = new File(dir, fileName);
        // An existing file with the same name is removed first, so the newer save replaces it.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            originalImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            String[] imagePath = {file.toString()};
            String[] mimeType = {"image/jpeg"};
            Toast.makeText(getApplicationContext(), "Image Saved to" + imagePath[0], Toast.LENGTH_LONG).show();
            // Registers the new file with the media store so gallery apps can list it; no
            // completion callback is used.
            MediaScannerConnection.scanFile(this, imagePath, mimeType,
                    null);
            AppRater.startActivityCompat(ShareActivity.this,
                    ImageListActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Three exclusive cases: when savedok is set, or when no image URI is held, the decoded
        // bitmap is recycled and state reset. Otherwise, if a share copy was written, that copy is
        // deleted and its media entry cleared. In the last case the bitmap is not recycled here.
        if (savedok) {
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
                System.gc();
            }
            savedok = false;
            imageUri = null;
        } else if (imageUri == null) {
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
                System.gc();
            }
            savedok = false;
            imageUri = null;
        } else if (savedFilePath != null) {
            File f = new File(savedFilePath);
            if (f.exists())
                f.delete();
            // Tell the media scanner time for delete the deleted pic from
            // Gallery
            if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2)
                scanAndDeleteMedia(savedFilePath, true);

            // On API 18 and below the media store is told about the removed file through the
            // scan-file broadcast instead of scanAndDeleteMedia.
            if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(savedFilePath)));
                    ShareActivity.this.sendBroadcast(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();
    }
    /**
     * Asks the media scanner to rescan a path and, when delete is true and the scanner reports a
     * content URI, removes that row through the content resolver. If the scanner returns no URI,
     * no row is deleted.
     */
    private void scanAndDeleteMedia(final String path, final boolean delete) {
        try {
            MediaScannerConnection.scanFile(
                    ShareActivity.this.getApplicationContext(),
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(
                                String newPath, Uri uri) {

                            if (delete && uri != null) {
                                ShareActivity.this.getApplicationContext()
                                        .getContentResolver()
                                        .delete(uri, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the bitmap as a JPEG with a random UUID name into external storage under the given
     * folder, records the path in savedFilePath for later cleanup in onDestroy, and returns that
     * path. A null folder name produces a directory literally named "null".
     */
    private String saveBitmapToFolder(String foldername, int quality,
                                      Bitmap outputBitmap) {
        String fullpath = Environment.getExternalStorageDirectory()
                + File.separator + foldername + File.separator;
        File newFile = new File(fullpath);
        // mkdirs creates any missing parent folders and does nothing when the folder is already
        // there.
        newFile.mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;

        // A random name means repeated shares do not overwrite each other, so each tap adds a new
        // file.
        savedFilePath = fullpath + UUID.randomUUID().toString() + ".jpg";
        File saveFile = new File(savedFilePath);
        // The file is recreated empty before writing; IO errors here are only printed, and the
        // write below is still attempted.
        if (saveFile.exists()) {
            try {
                saveFile.delete();
                saveFile.createNewFile();
            } catch (NullPointerException ex) {

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedOutputStream bsStream = new BufferedOutputStream(
                    new FileOutputStream(saveFile));
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bsStream);
            bsStream.flush();
            bsStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan makes the copy visible to other apps through the media store; the empty
        // callback means nothing waits for it to finish.
        MediaScannerConnection.scanFile(this,
                new String[]{saveFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

        return savedFilePath;
    }

    /**
     * Builds a chooser limited to image/jpeg send targets whose package or activity name contains
     * pkgname; errors are logged rather than shown.
     */
    public void share(String pkgname, Uri imageFileToShare) {
        try {
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            List<ResolveInfo> resInfos = getPackageManager()
                    .queryIntentActivities(shareIntent, 0);

            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    Intent targetShare = new Intent(Intent.ACTION_SEND);
                    targetShare.setType("image/jpeg");
                    // The installed names are lowercased but pkgname is compared as given, so the
                    // match is a case-sensitive substring test against a lowercase name.
                    if (resInfo.activityInfo.packageName.toLowerCase().contains(
                            pkgname)
                            || resInfo.activityInfo.name.toLowerCase().contains(
                            pkgname)) {
                        targetShare.putExtra(Intent.EXTRA_SUBJECT,
                                "Sample Photo");
                        targetShare.putExtra(Intent.EXTRA_TEXT,
                                "This photo is created by App Name");
                        targetShare.putExtra(Intent.EXTRA_STREAM,
                                imageFileToShare);
                        targetShare.setPackage(resInfo.activityInfo.packageName);
                        targetShareIntents.add(targetShare);
                    }
                }
                // The first matching intent becomes the chooser's main target and the rest are
                // added as initial intents. If nothing matched, remove(0) throws, the catch logs
                // it, and no chooser appears.
                Intent chooserIntent = Intent.createChooser(
                        targetShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
            Log.v("VM", "Exception while sending image on" + pkgname + " "
                    + e.getMessage());
        }
    }
    // Applies the chosen effect to the GPU image
    protected void Image_effect(int effectindex) {
        // The chosen filter comes back through the listener, which installs it and asks GPUImage
        // to render.
        GPUImageFilterTools.Applyeffects(effectindex, this,
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                    @Override
                    public void onGpuImageFilterChosenListener(
                            GPUImageFilter filter) {
                        switchFilterTo(filter);
                        mGPUImage.requestRender();
                    }
                });
    }
    /**
     * A null filter is ignored once a filter is set; before that, it is stored and passed to
     * setFilter.
     */
    public void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || filter != null) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }

    }
    /**
     * Picks a filter in the background and then renders the filtered image on the UI thread.
     */
    public class EffectAsnyTask extends AsyncTask<Integer, Void, Void> {
        Bitmap previousBitmap;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Integer... params) {

            // Runs the filter selection off the UI thread; the rendered bitmap is produced later
            // in onPostExecute.
            Image_effect(params[0]);
            return null;
        }

        /**
         * Renders from originalBitmap with the current filter and shows the result; the bitmap
         * this task showed before is recycled afterwards.
         */
        protected void onPostExecute(Void result) {
            final Bitmap bitmapToRecycle = previousBitmap;

            try {
                previousBitmap = mGPUImage
                        .getBitmapWithFilterApplied(originalBitmap);
                finalImage.setImageBitmap(previousBitmap);
            } catch (NullPointerException e) {
                // If rendering fails because originalBitmap is null or memory runs out, the view
                // falls back to the unfiltered base image and the GPU image is reset to it.
                finalImage.setImageBitmap(originalBitmap);
                mGPUImage.setImage(originalBitmap);
            } catch (OutOfMemoryError e) {
                finalImage.setImageBitmap(originalBitmap);
                mGPUImage.setImage(originalBitmap);
                System.gc();
            } catch (Exception e) {

            }
            if (bitmapToRecycle != null && !bitmapToRecycle.isRecycled()) {
                bitmapToRecycle.recycle();
                System.gc();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Loads and prepares the picture behind a progress dialog; the activity finishes if the
     * picture cannot be used.
     */
    public class LoadImageAsycTask extends AsyncTask<Void, Void, Void> {
        Boolean loadSuccess;
        ProgressDialog progressDialog;
        Float rotation;

        protected void onPreExecute() {
            // The dialog cannot be dismissed by the user, so it blocks interaction until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ShareActivity.this, "",
                    "Loading...");
            progressDialog.setCancelable(false);
            // Intent extras are read here, on the UI thread, before doInBackground uses imageUri
            // and targetResolution.
            readIntentExtras();
            super.onPreExecute();

        }

        protected Void doInBackground(Void... params) {
            // A null URI makes getPathFromUri throw below, and the catch also reports failure.
            if (imageUri == null) {
                loadSuccess = false;
            }
            try {
                imagePath = getPathFromUri(imageUri);
                // Only paths with these extensions are decoded; any other path, or an error in the
                // check, ends with loadSuccess false.
                if (imagePath != null && imagePath.endsWith(".png")
                        || imagePath.endsWith(".jpg")
                        || imagePath.endsWith(".jpeg")
                        || imagePath.endsWith(".bmp")) {

                    // Order matters: rotation and target size are needed by
                    // getResizedOriginalBitmap.
                    rotation = getExifRotation(imagePath);
                    calculateTargetSize(imagePath, targetResolution);
                    originalBitmap = getResizedOriginalBitmap(imagePath,
                            rotation);
                    loadSuccess = true;
                } else {
                    loadSuccess = false;
                }


            } catch (OutOfMemoryError oom) {
                // Every failure, including running out of memory, ends as an unsupported-file
                // message instead of a crash.
                loadSuccess = false;
            } catch (NullPointerException e) {
                loadSuccess = false;
            } catch (Exception e) {
                loadSuccess = false;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // A failed load shows a toast and closes the activity.
            if (!loadSuccess) {
                Toast.makeText(getApplicationContext(),
                        "Unsupported media file.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A missing bitmap, or one of 5 pixels or fewer on a side, is treated as an
                // unsupported format and also closes the activity.
                if (originalBitmap != null && originalBitmap.getHeight() > 5
                        && originalBitmap.getWidth() > 5) {
                    finalImage.setImageBitmap(originalBitmap);
                    mGPUImage.setImage(originalBitmap);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Image Format not supported .", Toast.LENGTH_SHORT)
                            .show();
                    finish();

                }
            }
            // Dismissed on every path, including when finish() was called just before.
            progressDialog.dismiss();
            super.onPostExecute(result);

        }

    }

    /**
     * The default back handling is not called here; what happens next is left to
     * AppRater.newRatingBarView.
     */
    @Override
    public void onBackPressed() {
        AppRater.newRatingBarView(ShareActivity.this);
    }

    /**
     * Assumes the package is installed unless the package manager throws NameNotFoundException for
     * that name.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.getPackageManager();
        boolean isInstalled = true;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }
}
