/*
 * Gallery screen that hosts a FragmentTabHost with a BucketImageFragment image tab, added when
 * MediaChooserConstants.showImage is set, and styles the tab titles. Each resume with a network
 * either starts loading or shows a shared interstitial ad kept on the application object. Activity
 * results with code 1000 append picked paths to selectedPaths. Code 100 triggers a media scan of a
 * capture, shows a dialog and, five seconds later, adds the capture to the image tab's adapter
 * through a Handler whose callbacks are cleared in onDestroy.
 */
package com.valberex.yourself.onlineimageeditor.photo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valberex.yourself.onlineimageeditor.R;
import com.valberex.yourself.onlineimageeditor.helper.AppRater;
import com.valberex.yourself.onlineimageeditor.helper.CheckConnectivity;
import com.valberex.yourself.onlineimageeditor.helper.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.learnncode.mediachooser.Utilities.MediaChooserConstants;
import com.learnncode.mediachooser.fragment.BucketImageFragment;

import java.util.ArrayList;

public class ImageHomeFragmentActivity extends AppCompatActivity{

    Toolbar toolbar;
    /**
     * Runs the delayed capture update posted in onActivityResult. onDestroy drops its pending
     * callbacks.
     */
    private final Handler handler = new Handler();

    private static Uri capturedImageUri;
    private MyApplication app;

    /**
     * Collects paths from every result with code 1000 in arrival order. Duplicates are kept.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    CheckConnectivity connectivityChecker = null;

    private FragmentTabHost tabHost;


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Same rate, share and more-apps actions as the start screen. Home returns to FirstActivity
     * through AppRater's left transition.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Uri uri;
        Intent goToMarket;
        switch (item.getItemId())
        {
            case android.R.id.home :{

               onBackPressed();
               result = super.onOptionsItemSelected(item);
            }
                break;
            case R.id.action_rate:

                uri = Uri.parse("market://details?id=com.valberex.yourself.onlineimageeditor");
                goToMarket = new Intent(Intent.ACTION_VIEW, uri);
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
            case R.id.action_home:{

                AppRater.startActivityCompatLeft(ImageHomeFragmentActivity.this, FirstActivity.class);
            }
                break;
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

    /**
     * Shows the up arrow, whose android.R.id.home item routes to onBackPressed in
     * onOptionsItemSelected.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Gallery");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * The interstitial lives on the application object, so it outlives this activity. The first
     * call creates it and starts loading, and a later call finds it loaded and shows it. The ad
     * therefore appears on a resume after the one that started loading. Any exception is
     * swallowed.
     */
    private void loadInterstitialAd(){

        if(connectivityChecker.haveNetworkConnection()) {


            if (MyApplication.adRequest == null)
                MyApplication.adRequest = new AdRequest.Builder().build();

            try {
                if (app.interstitialSecond == null) {

                    app.interstitialSecond = new InterstitialAd(this);
                    app.interstitialSecond.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
                }

                // Starts a load only when the ad is neither loaded nor already loading, so
                // repeated resumes do not stack requests.
                if (app.interstitialSecond != null && !app.interstitialSecond.isLoaded()) {
                    if (!app.interstitialSecond.isLoading()) {
                        app.interstitialSecond.loadAd(MyApplication.adRequest);
                    }

                } else if (app.interstitialSecond.isLoaded()) {

                    app.interstitialSecond.show();
                }

            } catch (Exception e){}
        }
    }

    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_chooser);

        initToolBar();

        app = (MyApplication) getApplication();
        connectivityChecker = new CheckConnectivity(this);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realTabcontent);

        // Later code reads tab child 0, so it expects this tab to have been added.
        if(MediaChooserConstants.showImage)
            tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("Images      "), BucketImageFragment.class, null);

        tabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.colorPrimary1));

        // Centres titles that sit in a LinearLayout, then sets each title's colour and its pixel
        // size from 10 dp.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                p.addRule(RelativeLayout.LEFT_OF);
                p.addRule(RelativeLayout.LEFT_OF);
                p.height = 0;
                p.width = 0;

                tv.setLayoutParams(p); // causes layout update
            } else if (tv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
                p.gravity = Gravity.CENTER;

                tv.setLayoutParams(p); // causes layout update
            }
            tv.setTextColor(getResources().getColor(R.color.tabs_title_color));
            // The size is given in pixels, so the titles are 10 dp on every screen density.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDipToPixels(10));
        }

        // The first tab's title starts out white.
        final TextView textView1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        textView1.setTextColor(Color.WHITE);


        // Selecting "tab1" adds a BucketImageFragment under that tag if none exists, or shows the
        // existing one, and highlights its title. The else branch reads tab child 1, so it only
        // applies when a second tab exists.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                FragmentManager fragManager = getSupportFragmentManager();
                BucketImageFragment bucketImageFragment = (BucketImageFragment) fragManager.findFragmentByTag("tab1");

                FragmentTransaction trans = fragManager.beginTransaction();

                if (tabId.equalsIgnoreCase("tab1")) {

                    if (bucketImageFragment == null)
                        trans.add(R.id.realTabcontent, new BucketImageFragment(), "tab1");
                    else
                        trans.show(bucketImageFragment);

                    TextView textView = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                    textView.setTextColor(getResources().getColor(R.color.headerbar_selected_tab_color));
                }
                else

                {
                    // reset the first tab's title color and highlight the second tab's title
                    TextView textView1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                    textView1.setTextColor(Color.WHITE);

                    TextView textView2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
                    textView2.setTextColor(getResources().getColor(R.color.headerbar_selected_tab_color));


                }

                // Commits on every change. For tabs other than "tab1" the transaction is empty.
                trans.commit();
            }
        });

    }

    @Override
    protected  void onResume() {
        super.onResume();

        // Network is checked here and again inside loadInterstitialAd.
        if(connectivityChecker.haveNetworkConnection())
            loadInterstitialAd();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Code 1000 returns picked paths in "list", which are appended to selectedPaths. Code
            // 100 means a capture was written to capturedImageUri; without one there is no file
            // to scan or add.
            if (requestCode == 1000) {

                // Expects a non-null result intent carrying a "list" extra.
                ArrayList<String> returnedPaths = data.getStringArrayListExtra("list");
                appendPaths(selectedPaths, returnedPaths);

            } else if (requestCode == 100 && capturedImageUri != null) {

                // Asks the media scanner to index the new file so that it shows up in gallery
                // queries.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, capturedImageUri);
                sendBroadcast(mediaScanIntent);


                final AlertDialog alertDialog = MediaChooserConstants.getDialog(ImageHomeFragmentActivity.this)
                        .create();
                alertDialog.show();

                handler.postDelayed(new Runnable() {
                    public void run() {

                        String path = capturedImageUri.toString().replaceFirst("file:///", "/").trim();

                        // add the captured image to the tab1 adapter
                        BucketImageFragment bucketImageFragment = (BucketImageFragment) getSupportFragmentManager().findFragmentByTag("tab1");

                        if (bucketImageFragment != null) {
                            bucketImageFragment.getAdapter().addLatestEntry(path);
                            bucketImageFragment.getAdapter().notifyDataSetChanged();
                        }

                        alertDialog.dismiss();
                    }
                }, 5 * 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A capture's pending update must not run on the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Appends each new path to the end of the existing list in order, without removing duplicates.
     */
    private void appendPaths(ArrayList<String> existingPaths, ArrayList<String> newlyAddedPaths) {

        for (String newpath : newlyAddedPaths) {
            existingPaths.add(newpath);
        }

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density
     * 2.0 gives 20, and at density 1.5 gives 15.5, which truncates to 15.
     */
    public int convertDipToPixels(float dips) {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }
}
