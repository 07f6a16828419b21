/*
 * Static helpers that the screens share for navigation, the Back dialog and the store page. The
 * two startActivity helpers open another screen, and newRatingBarView builds the Back dialog. That
 * dialog's Rate button goes through rate, which tries the store app first and then the web page.
 * sAux is the text that the share items send. Nothing is kept between calls except that constant
 * text.
 */
package com.valberex.yourself.onlineimageeditor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.valberex.yourself.onlineimageeditor.R;

/**
 * Holds no state; every method works on the activity it is given.
 */
public class AppRater {

    /** The app's share text, the same words as ImageListActivity's share item. */
    public static String sAux = "\nLet me recommend you this application, Please download\n\n"
            + "https://play.google.com/store/apps/details?id=com.valberex.yourself.onlineimageeditor \n\n";

    /**
     * A plain start with the default transition and no flags, so a second instance of the screen
     * can stack on top of the first.
     */
    public static void startActivityCompat(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * Slides the screen in from the left. The one already in the task is brought back, with the
     * screens above it closed, instead of stacking a second one.
     */
    public static void startActivityCompatLeft(Activity activity, Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        // With both flags, an existing instance gets the intent through onNewIntent rather than
        // being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // overridePendingTransition must come right after startActivity to apply to that
        // transition.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * What Back opens instead of leaving: Rate opens the store page, Exit finishes the activity,
     * and cancelling keeps it.
     */
    public static void newRatingBarView(final Activity activity) {
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        FrameLayout frame = new FrameLayout(activity);
        // Wrapped in a FrameLayout so that the centre gravity can place the bar at its own width
        // inside the dialog's custom view area.
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // There is no neutral button; cancelling with Back or a touch outside only dismisses the
        // dialog, so the activity stays open.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.act_exit_txt)
                .setView(frame)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate(activity);
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() closes only this activity; any screens below it in the task
                        // remain.
                        activity.finish();
                    }
                })
                .show();
    }

    private static void rate(Activity activity) {
        try {
            // The market scheme is handled only by a store app. Where none is installed,
            // startActivity throws ActivityNotFoundException, and the catch opens the same page
            // over HTTP.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.valberex.yourself.onlineimageeditor")));
        } catch (ActivityNotFoundException e) {
            // This second start has no catch, so on a device with neither a store app nor a
            // browser the exception reaches the button's caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.valberex.yourself.onlineimageeditor")));
        }
    }
}
