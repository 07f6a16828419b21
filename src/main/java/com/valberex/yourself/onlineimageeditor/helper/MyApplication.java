/*
 * The application object also holds ad state that must outlive any one screen. It keeps a static
 * shared ad request and two interstitials on the instance, which the screens reach through
 * getInstance.
 */
package com.valberex.yourself.onlineimageeditor.helper;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyApplication extends Application {

    /** Built lazily by the first screen that loads an ad, then shared by all of them. */
    public static AdRequest adRequest;

    /** Created lazily by the screens and kept on the one instance, so that they outlive a screen. */
    public InterstitialAd interstitialSecond, interstitialThird;

    /**
     * The cast holds only when the manifest names this class as the application; otherwise it
     * throws ClassCastException.
     */
    public static MyApplication getInstance(Context context) {
        return (MyApplication) context.getApplicationContext();
    }
}
