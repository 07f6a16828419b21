/*
 * Checks FirstActivity: its title, and the timed swap from the top panel to the bottom one. It
 * also covers the gallery opening from its picture or label once storage is granted, and the three
 * ways a permission request can end. The last test covers the Back dialog. A fresh main screen is
 * started before each test. The Back checks sit in a static helper so that tests for other screens
 * can reuse them.
 */
package com.valberex.yourself.onlineimageeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valberex.yourself.onlineimageeditor.photo.FirstActivity;
import com.valberex.yourself.onlineimageeditor.photo.ImageHomeFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.valberex.yourself.onlineimageeditor.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Both permissions refused, one entry for each of STORAGE's two.
     */
    private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private FirstActivity main;

    @Before
    public void startMainScreen() {
        // launch idles without advancing the clock, so each test begins at time zero with the
        // 4-second switch still pending.
        main = start(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void startShowsTheTitleThenSwapsThePanelsAfterFourSeconds() {
        assertEquals("Cartoon Yourself", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // At 3.9 seconds the switch is still pending, so the top panel is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(3900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.topRel).getVisibility());
        // The extra 100 ms reaches exactly 4 seconds, when the posted switch runs.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.topRel).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomRel).getVisibility());
    }

    @Test
    public void pictureAndLabelOpenTheGalleryOnceStorageIsAllowed() {
        allowStorage();
        // The picture and its label have the same click handling, so both are checked the same
        // way.
        for (int id : new int[]{R.id.PickFromGallery, R.id.textGallery}) {
            main.findViewById(id).performClick();
            // nextStarted removes each intent it reads, so the second pass sees only its own
            // start.
            assertEquals(ImageHomeFragmentActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void withoutStorageTheTapAsksAndAGrantOpensTheGallery() {
        // Without allowStorage the permissions aren't granted, so the tap only asks for them.
        main.findViewById(R.id.textGallery).performClick();
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Cleared so that the intent read below can only have come from the grant.
        shadowOf(main).clearNextStartedActivities();

        // Called directly because Robolectric doesn't answer the request; both results are 0,
        // which is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        assertEquals(ImageHomeFragmentActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aRefusalAsksAgainWhenARationaleIsDue() {
        // Makes the rationale check return true for the write permission, the case where the user
        // may still be asked again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        main.onRequestPermissionsResult(1, STORAGE, REFUSED);
        // A new request with code 1 shows that the screen asked again.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("please allow next time"));
    }

    @Test
    public void aRefusalWithNoRationaleOpensTheAppSettings() {
        // With no rationale due, the refusal is treated as final, so the user is sent to the app's
        // settings page.
        main.onRequestPermissionsResult(1, STORAGE, REFUSED);
        Intent settings = nextStarted(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: scheme with the app's package name opens the settings page of this app.
        assertEquals("package:com.valberex.yourself.onlineimageeditor", settings.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("enable the permission manually"));
    }

    @Test
    public void backAsksForARatingAndExitClosesTheScreen() {
        assertBackOffersRatingThenExit(main);
    }

    /** Back shows the rating dialog; cancelling keeps the screen, Exit closes it. */
    static void assertBackOffersRatingThenExit(Activity screen) {
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // cancel() stands for Back or a touch outside the dialog, and runs neither button.
        dialog.cancel();
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // The negative button is Exit, and its listener in AppRater finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a posted message, so the listener runs only
        // when the looper idles.
        idle();
        assertTrue(screen.isFinishing());
    }
}
