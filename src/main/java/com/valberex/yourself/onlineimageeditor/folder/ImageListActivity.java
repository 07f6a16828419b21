package com.valberex.yourself.onlineimageeditor.folder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.yourself.onlineimageeditor.R;
import com.valberex.yourself.onlineimageeditor.helper.AppRater;
import com.valberex.yourself.onlineimageeditor.helper.CheckConnectivity;
import com.valberex.yourself.onlineimageeditor.helper.MyApplication;
import com.valberex.yourself.onlineimageeditor.helper.Pair;
import com.valberex.yourself.onlineimageeditor.photo.FirstActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageListActivity extends AppCompatActivity {

    private GridView gridView;
    private String folderPath;
    /**
     * Plain absolute paths in the same order as the adapter's URIs; rebuilt by each getAllImages
     * call and read by the click handlers with the grid position.
     */
    private ArrayList<String> imagePaths;

    /**
     * Empty-folder placeholder, made visible by getAllImages.
     */
    ImageView noContentView;
    private View rootView;
    private AdView adView;
    CheckConnectivity connectivity = null;
    private Toolbar toolbar = null;

    /**
     * Installs the layout's Toolbar as the action bar and shows the up arrow, whose press arrives
     * in onOptionsItemSelected as android.R.id.home.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2909 links this handler to the requests in onCreate and below, so all three must use the
        // same code. Only the first entry is checked. A cancelled request comes back with empty
        // arrays and is left alone. A denial asks again with the same code, unless the user has
        // chosen not to be asked again.
        if (requestCode == 2909 && grantResults.length > 1) {
            String permission = permissions[0];
            int result = grantResults[0];
            String secondPermission = permissions[1];
            int secondResult = grantResults[1];
            // Only the write permission's result decides. If it is refused for good, neither
            // branch runs and the grid is never built on this screen.
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    initImageGrid();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);
                }
            }
        }
    }

    /**
     * Chooses the folder, makes sure it exists, and binds the adapter and click handlers. With
     * shared storage mounted the folder sits at its root; otherwise it falls back to the app's
     * private files directory, where folderPath keeps a trailing slash. mkdir creates only the
     * last path segment and its result is not checked, so a folder that cannot be made just yields
     * an empty list.
     */
    private void initImageGrid() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Cartoon Yourself");
            if (!file.exists()) {
                file.mkdir();
            }
            folderPath = Environment.getExternalStorageDirectory() + File.separator + "Cartoon Yourself";
        } else {
            file = new File(getApplication().getFilesDir() + File.separator + "Cartoon Yourself/");
            if (!file.exists()) {
                file.mkdir();
            }
            folderPath = getApplication().getFilesDir() + File.separator + "Cartoon Yourself/";
        }
        Picasso.with(getApplicationContext()).setLoggingEnabled(true);
        gridView = (GridView) findViewById(R.id.grid_view);
        // getAllImages fills imagePaths as a side effect here, and the listeners below rely on it.
        ImageListAdapter imageListAdapter = new ImageListAdapter(getApplicationContext(), getAllImages(folderPath));
        imageListAdapter.notifyDataSetChanged();
        gridView.setAdapter(imageListAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes this activity rather than the application context, because a Dialog needs
                // an activity window.
                ImageListActivity.this.showOptionsDialog(ImageListActivity.this, position);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no ordinary click follows it.
                ImageListActivity.this.shareImage(ImageListActivity.this.imagePaths.get(position));
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        this.rootView = getWindow().getDecorView().getRootView();
        initToolBar();
        connectivity = new CheckConnectivity(this);
        adView = (AdView) findViewById(R.id.ad_view);
        // Must be assigned before initImageGrid runs, since getAllImages may make it visible.
        noContentView = (ImageView) rootView.findViewById(R.id.noContent);
        setupAds();
        loadInter();
        // Builds the grid at once before API 23 or when Settings.System.canWrite reports true;
        // otherwise the grid waits for onRequestPermissionsResult with request code 2909.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            initImageGrid();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);
        }
    }

    /**
     * position is captured when the dialog opens and is resolved against imagePaths only when a
     * choice is tapped. Each choice first tries to show an interstitial, then starts the open or
     * share intent, then dismisses the dialog.
     */
    private void showOptionsDialog(Activity activity, final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.open_dialog);
        dialog.setCancelable(true);
        // A transparent window, so only the dialog layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView openImageText = (TextView) dialog.findViewById(R.id.openImage);
        final TextView shareImageText = (TextView) dialog.findViewById(R.id.shareImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reads the theme's selectableItemBackground to give both labels the themed touch
            // feedback. The TypedArray is recycled once the id is read, and 0 comes back if the
            // attribute is unset.
            TypedArray typedArray = activity.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            int resourceId = typedArray.getResourceId(0, 0);
            openImageText.setBackgroundResource(resourceId);
            shareImageText.setBackgroundResource(resourceId);
            typedArray.recycle();
        } else {
            openImageText.setBackgroundResource(R.drawable.image_selector);
            shareImageText.setBackgroundResource(R.drawable.image_selector);
        }
        openImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageListActivity.this.showInter();
                ImageListActivity.this.openImage(ImageListActivity.this.imagePaths.get(position));
                dialog.dismiss();
            }
        });
        shareImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageListActivity.this.showInter();
                ImageListActivity.this.shareImage(ImageListActivity.this.imagePaths.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the image as a content URI plus a recommendation text through a chooser. The
     * authority, package name plus .provider, has to match the FileProvider declared for the app,
     * and FileProvider throws IllegalArgumentException for a file outside its configured paths.
     */
    public void shareImage(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nI have converted my photo into Cartoon easily. Let me recommend you this app\n\n");
        sb.append("https://play.google.com/store/apps/details?id=com.valberex.yourself.onlineimageeditor \n\n");
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", toFile(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // Without the read grant the receiving app cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Photo Via"));
    }

    /**
     * Loads the banner only when a connection is reported. Offline it is set GONE, so it takes no
     * layout space.
     */
    private void setupAds() {
        if (this.connectivity.haveNetworkConnection()) {
            this.adView.setVisibility(View.VISIBLE);
            this.adView.loadAd(MyApplication.adRequest);
            return;
        }
        this.adView.setVisibility(View.GONE);
    }

    /**
     * Keeps one interstitial on the MyApplication instance, so it outlives this activity. It is
     * created lazily, and a load starts only when it is neither loaded nor loading, so repeated
     * calls do not stack requests. Offline, nothing happens.
     */
    public void loadInter() {
        if (this.connectivity.haveNetworkConnection()) {
            if (MyApplication.getInstance(this).interstitialThird == null) {
                MyApplication.getInstance(this).interstitialThird = new InterstitialAd(this);
                MyApplication.getInstance(this).interstitialThird.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
            }
            if (MyApplication.getInstance(this).interstitialThird != null && !MyApplication.getInstance(this).interstitialThird.isLoaded() && !MyApplication.getInstance(this).interstitialThird.isLoading()) {
                MyApplication.getInstance(this).interstitialThird.loadAd(MyApplication.adRequest);
            }
        }
    }

    /**
     * Shows the shared interstitial only if one has finished loading; otherwise it returns without
     * waiting. The close listener starts the next load, so a later tap can show one.
     */
    public void showInter() {
        if (this.connectivity.haveNetworkConnection()) {
            if (MyApplication.getInstance(this).interstitialThird == null) {
                MyApplication.getInstance(this).interstitialThird = new InterstitialAd(this);
                MyApplication.getInstance(this).interstitialThird.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
            }
            if (MyApplication.getInstance(this).interstitialThird.isLoaded()) {
                MyApplication.getInstance(this).interstitialThird.show();
                MyApplication.getInstance(this).interstitialThird.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        ImageListActivity.this.loadInter();
                    }
                });
            }
        }
    }

    public ArrayList<String> getAllImages(String path) {
        ArrayList<String> imageUris = new ArrayList<>();
        this.imagePaths = new ArrayList<>();
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                Pair[] pairs = new Pair[files.length];
                for (int i = 0; i < files.length; i++) {
                    pairs[i] = new Pair(files[i]);
                }
                // Each File is wrapped in a Pair so Arrays.sort orders them by Pair's compareTo,
                // and the sorted Files are then read back through f.
                Arrays.sort(pairs);
                for (int i = 0; i < files.length; i++) {
                    files[i] = pairs[i].f;
                    String absolutePath = files[i].getAbsolutePath();
                    if (!absolutePath.substring(absolutePath.length() - 3).equals("mp4")) {
                        imageUris.add("file://" + absolutePath);
                        this.imagePaths.add(absolutePath);
                    }
                }
            }
        }
        // The placeholder is only ever turned on here and is not hidden again.
        if (imageUris.size() <= 0) {
            this.noContentView.setVisibility(View.VISIBLE);
        }
        return imageUris;
    }

    private File toFile(String path) {
        return new File(path);
    }

    /**
     * Opens the file in another app as a content URI with read access granted. The MIME type comes
     * from the last three characters: mp4 becomes video/mp4, and everything else becomes
     * image/jpg.
     */
    public void openImage(String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName()+".provider", toFile(filePath));
        if (filePath.substring(filePath.length() - 3).equals("mp4")) {
            intent.setDataAndType(uriForFile, "video/mp4");
        } else {
            intent.setDataAndType(uriForFile, "image/jpg");
        }
        startActivity(intent);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Store links try the market scheme first and fall back to a web URL when no app can
        // handle it. The flags keep the store page out of this app's back stack and open it as its
        // own task.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_more:
                Uri uriParse = Uri.parse("market://developer?id=Example Developer");
                Intent intent = new Intent(Intent.ACTION_VIEW, uriParse);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/apps")));
                    return true;
                }
            case R.id.action_rate:
                Uri uri = Uri.parse("market://details?id=com.valberex.yourself.onlineimageeditor");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.valberex.yourself.onlineimageeditor")));
                }
                return true;
            case R.id.action_share:
                // Any failure while starting the share chooser is swallowed, and the item still
                // counts as handled.
                try {
                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    intent2.setType("text/plain");
                    intent2.putExtra(Intent.EXTRA_SUBJECT, "com.valberex.yourself.onlineimageeditor");
                    String sAux = "\nLet me recommend you this application, Please download\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.valberex.yourself.onlineimageeditor \n\n";
                    intent2.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(intent2, "choose one"));
                } catch (Exception e) {
                }
                return true;
            case R.id.action_home:
                AppRater.startActivityCompatLeft(this, FirstActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The AdView is paused, resumed and destroyed alongside the activity, so the banner's work
        // follows the activity's lifecycle.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }
}
