/*
 * Start screen of the editor: four seconds after onCreate it hides the top layout and shows the
 * bottom one, and it loads an ad when a network is present. Tapping the gallery icon or its label
 * checks storage permissions, which are requested at runtime above API 22, and then opens
 * ImageHomeFragmentActivity with a 20-image selection limit. The chooser reports its picks through
 * a broadcast, which the receiver registered in setupViews and unregistered in onDestroy passes to
 * handleSelectedImages; that opens ImageRemake on the first path. GetImage separately decodes a
 * path from the intent: it reads the EXIF rotation, computes a display size and decodes a sampled,
 * scaled and rotated bitmap.
 */
package com.valberex.yourself.onlineimageeditor.photo;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valberex.yourself.onlineimageeditor.R;
import com.valberex.yourself.onlineimageeditor.folder.ImageListActivity;
import com.valberex.yourself.onlineimageeditor.helper.AppRater;
import com.valberex.yourself.onlineimageeditor.helper.CheckConnectivity;
import com.valberex.yourself.onlineimageeditor.helper.MyApplication;
import com.valberex.yourself.onlineimageeditor.sketchphoto.pencil.ImageRemake;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.learnncode.mediachooser.MediaChooser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirstActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private NativeExpressAdView adView;

    private RelativeLayout topLayout, bottomLayout;

    private MyApplication app = null;
    private CheckConnectivity connectivityChecker = null;

    public static int imageFrom = 0;

    public static final int MEDIA_TYPE_IMAGE = 1;

    ImageView pickGalleryView;
    TextView galleryLabel;

    /**
     * Target display size in pixels, set by computeScaledSize and read by
     * getResizedOriginalBitmap, so it must be computed before decoding.
     */
    int scaledWidth, scaledHeight;
    private String currentImagePath;

    private Bitmap originalBitmap;
    private int screenWidth;
    /**
     * Screen width capped at 550 pixels in setupViews. It bounds the longer side of the scaled
     * image.
     */
    private int maxImageWidth;
    /**
     * Clockwise degrees taken from EXIF (0, 90, 180 or 270), applied after scaling when the final
     * bitmap is built.
     */
    private float imageRotation;

    public static String selectedImagePath;

    private FirebaseAnalytics analytics;



    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_first, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the items it handles. Home both shows the rating view through onBackPressed
     * and passes the item to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home :{
                onBackPressed();
                result = super.onOptionsItemSelected(item);
            }
            break;
            case R.id.action_rate:
                // The market scheme is tried first. If no installed app handles it,
                // ActivityNotFoundException falls back to the web store page.
                Uri uri = Uri.parse("market://details?id=com.valberex.yourself.onlineimageeditor");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack. NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as its own task, so returning lands back in this app.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.valberex.yourself.onlineimageeditor")));
                }
                break;
            case R.id.action_share:
                // Any exception from building or launching the share chooser is swallowed, so a
                // failed share leaves the screen unchanged.
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "com.valberex.yourself.onlineimageeditor";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, AppRater.sAux);
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch(Exception e) {
                }
                break;
            case R.id.action_folder:{
                AppRater.startActivityCompat(this, ImageListActivity.class);
            }
            break;
            // Reuses the uri and goToMarket variables declared in the rate case, since a switch
            // shares one scope. Both the first try and the fallback open the same web address.
            case R.id.action_more:
                uri = Uri.parse("http://moreapps.example/");
                goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://moreapps.example/")));
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cartoon Yourself");
        setSupportActionBar(toolbar);
    }

    /**
     * The chooser's broadcast carries the selected file paths under "list". They are handed on so
     * that the editor opens on the first one.
     */
    BroadcastReceiver imageSelectedReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {

            ArrayList<String> paths = intent.getStringArrayListExtra("list");
            handleSelectedImages(paths);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    protected static Uri outputFileUri = null;

    @Override
    public void onDestroy() {
        // Pairs with the registration made in setupViews during onCreate, so no broadcast reaches
        // the activity after it is destroyed.
        if(imageSelectedReceiver!=null)
            unregisterReceiver(imageSelectedReceiver);

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_activity);

        setupViews();

        analytics = FirebaseAnalytics.getInstance(this);

        // After 4000 ms on the main thread, the top layout is removed and the bottom layout, which
        // holds the gallery entry, is shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);

            }
        }, 4000);
    }

    /**
     * Finds views, sets the toolbar, requests ads only when a connection exists, registers the
     * selection receiver, sizes images to the screen and wires both gallery views to the
     * permission check.
     */
    private void setupViews(){

        topLayout = (RelativeLayout) findViewById(R.id.topRel);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomRel);

        app = (MyApplication) getApplication();
        initToolBar();

        connectivityChecker = new CheckConnectivity(this);

        if(connectivityChecker.haveNetworkConnection()) {
            loadAds();
        }

        originalBitmap = null;

        pickGalleryView = (ImageView) findViewById(R.id.PickFromGallery);
        galleryLabel = (TextView) findViewById(R.id.textGallery);

        // The receiver fires only for intents whose action equals this string, so it must match
        // the action the chooser broadcasts.
        registerReceiver(imageSelectedReceiver, new IntentFilter("lNc_imageSelectedAction"));
        // register a broadcast receiver for image selection actions

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        // adjust max image width
        maxImageWidth = screenWidth;

        // Example: a 1080-pixel-wide screen gives 550, while a 480-pixel screen keeps 480.
        if(maxImageWidth > 550)
            maxImageWidth = 550;


        // add ripple effect for the image views in API 21 and more
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Resolves the theme's borderless ripple drawable. getResourceId yields 0 if the
            // attribute is absent, and the TypedArray is recycled once it has been read.
            TypedArray typedArray = obtainStyledAttributes(new int[] { R.attr.selectableItemBackgroundBorderless });
            int backgroundResource = typedArray.getResourceId(0, 0);
            pickGalleryView.setBackgroundResource(backgroundResource);
            galleryLabel.setBackgroundResource(backgroundResource);
            typedArray.recycle();
        }

        // The icon and the label start the same permission check, so either one opens the chooser.
        pickGalleryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkStoragePermissionAndOpen();
            }

        });

        galleryLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkStoragePermissionAndOpen();
            }

        });

    }

    /**
     * The limit is set statically on MediaChooser before the gallery screen starts. The chosen
     * paths come back through the broadcast receiver, not through an activity result.
     */
    private void openImageChooser(){

        MediaChooser.setSelectionLimit(20);
        Intent imageIntent = new Intent(FirstActivity.this, ImageHomeFragmentActivity.class);
        startActivity(imageIntent);
    }


    private void checkStoragePermissionAndOpen(){
        // Up to API 22 permissions are granted at install, so the chooser opens at once. Above
        // that, both read and write must already be granted; otherwise a request with code 1 is
        // made and answered in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            openImageChooser();
        }
        else {

            int writePermission = ContextCompat.checkSelfPermission(FirstActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(FirstActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED){

                openImageChooser();

            } else {

                ActivityCompat.requestPermissions(FirstActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case 1: {

                // Only grantResults[0], which is WRITE_EXTERNAL_STORAGE as the first requested
                // permission, decides whether the picker opens. A cancelled request comes back
                // with empty arrays and is left alone.
                if (grantResults.length == 0)
                    return;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openImageChooser();

                } else {

                    // deny case
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FirstActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        // The rationale flag is true after a plain denial, so the same
                        // two-permission request is repeated at once with code 1.
                        ActivityCompat.requestPermissions(FirstActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                        Toast.makeText(this, "App needs to access your gallery to find duplicate photos, please allow next time.", Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // With the rationale flag false after a denial, the dialog will not appear
                        // again. Only the system settings page for this package can grant the
                        // permission.
                        openPermissionSettings();
                        Toast.makeText(FirstActivity.this, "The app need to access your gallery in order to find duplicate photos, please enable the permission manually", Toast.LENGTH_LONG).show();

                    }

                }
                return;
            }

        }
    }

    public void openPermissionSettings() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI from the package name, which is the form the application-details
        // settings screen expects.
        Uri uri = Uri.fromParts("package", "com.valberex.yourself.onlineimageeditor", null);
        intent.setData(uri);

        startActivity(intent);

    }

    /**
     * One AdRequest is kept in a static field on MyApplication, built on first use and reused by
     * both this screen and the gallery screen.
     */
    private void loadAds(){

        if(MyApplication.adRequest==null)
            MyApplication.adRequest = new AdRequest.Builder().build();

        adView = (NativeExpressAdView) findViewById(R.id.adView);
        adView.loadAd(MyApplication.adRequest);
    }

    /**
     * Expects at least one path. Only the first is used even though up to 20 can be selected, and
     * it is opened as a parsed URI in the editor.
     */
    private void handleSelectedImages(List<String> paths){

        currentImagePath = paths.get(0);
        startImageEditor(Uri.parse(currentImagePath));

    }

    /**
     * Reads the "imagePath" extra and runs rotation, then size, then decode, in that order,
     * because decoding needs both results. A null bitmap shows a toast and finishes.
     * OutOfMemoryError also finishes, while any other exception only clears the bitmap. A missing
     * extra does nothing.
     */
    public void GetImage() {

        try {

            currentImagePath = getIntent().getStringExtra("imagePath");

            if(currentImagePath!=null) {

                // get the rotation of the image
                imageRotation = readImageRotation(currentImagePath);

                // compute the image size to be displayed
                computeScaledSize(currentImagePath);

                // get the bitmap of resized image
                originalBitmap = getResizedOriginalBitmap();

                if (originalBitmap == null) {

                    Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        }catch (OutOfMemoryError e){

            Toast.makeText(getApplicationContext(),"Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
            originalBitmap = null;
            finish();
        }catch(Exception e){
            originalBitmap = null;
        }
    }

    /**
     * Maps EXIF orientation to degrees. Normal, flipped or transposed values and any IOException
     * while reading all give 0.
     */
    private float readImageRotation(String filePath){

        float imageRotation = 0;

        try {

            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
                imageRotation = 90;
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
                imageRotation = 180;
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
                imageRotation = 270;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageRotation;
    }

    /**
     * Decodes bounds only, so no pixels are allocated. Example with maxImageWidth 550: 4000x3000
     * has ratio 1.333 and gives 550x412. 3000x4000 has ratio 0.75 and gives 412x550. A square
     * image takes the else branch and gives 550x550.
     */
    private void computeScaledSize(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        float originalWidth = options.outWidth;
        float originalHeight = options.outHeight;

        float imageAspectRatio =  (originalWidth / originalHeight);
        float scaledIwidth, scaledIheight;

        if (imageAspectRatio > 1){
            scaledIwidth = maxImageWidth;
            scaledIheight = scaledIwidth / imageAspectRatio;
        } else {
            scaledIheight = maxImageWidth;
            scaledIwidth = scaledIheight * imageAspectRatio;
        }

        scaledWidth = (int)scaledIwidth;
        scaledHeight = (int)scaledIheight;
    }

    /**
     * Opens the file twice: once for bounds and once to decode at a power-of-two sample size. A
     * matrix then scales the result to the size from computeScaledSize and rotates it. Any
     * IOException returns null.
     */
    public Bitmap getResizedOriginalBitmap() {

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(currentImagePath)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int scaledX = scaledWidth;
            int scaledY = scaledHeight;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps
            // half the width larger than the requested width.
            int inSampleSize = 1;

            // Example: a width of 4000 with scaledX 550 halves to 2000 (sample 2), then to 1000
            // (sample 4). It stops because 500 is not greater than 550, so scaleX becomes 550/1000
            // = 0.55.
            while ((srcWidth / 2) > scaledX) {

                srcWidth /= 2;
                srcHeight /=2;
                inSampleSize *= 2;
            }

            // The scale factors are measured against the halved dimensions, so the final bitmap is
            // about scaledWidth x scaledHeight before rotation.
            float desiredScaleX = scaledX / (float) srcWidth;
            float desiredScaleY = scaledY / (float) srcHeight;
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            // inScaled false stops density scaling, so the decoded size matches what the scale
            // factors assume. ARGB_8888 keeps full colour with alpha.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try (FileInputStream imageStream = new FileInputStream(currentImagePath)) {
                Bitmap sampledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
                // An undecodable file gives null, which GetImage reports as unsupported.
                if (sampledBitmap == null)
                    return null;

                // Scale the bitmap appropriately
                Matrix matrix = new Matrix();
                // The scale is applied before the rotation. With 90 or 270 degrees, the result has
                // its width and height swapped. The final createBitmap call filters the result for
                // smoother scaling.
                matrix.postScale(desiredScaleX, desiredScaleY);

                // rotate the bitmap to be portrait if need to
                matrix.postRotate(imageRotation);

                // create the final bitmap
                Bitmap finalBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
                return finalBitmap;

            }catch(IOException e){
                e.printStackTrace();
                return null;

            }
        }catch (IOException e) {

            return null;
        }

    }
    @Override
    public void onBackPressed() {
        // Back shows AppRater's rating view. super is never called, so the activity is not
        // finished here.
        exitDidalog(getString(R.string.act_exit_txt));
    }

    public void exitDidalog(String msg) {

        AppRater.newRatingBarView(FirstActivity.this);
    }
    /**
     * Passes the image as data, the screen width as "picresolution" and a one-tool array "CROP",
     * and starts the editor for a result with request code 5.
     */
    private void startImageEditor(Uri uri){
        String tools[] = {"CROP"};
        Intent intent = new Intent(FirstActivity.this, ImageRemake.class);
        intent.setData(uri);
        intent.putExtra("picresolution", screenWidth);
        intent.putExtra("tool_title", tools);
        startActivityForResult(intent, 5);
    }

    /**
     * True when the active network is connected or connecting. No active network gives false.
     */
    public boolean checkOnlineState() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;
        }
        return false;
    }

}
