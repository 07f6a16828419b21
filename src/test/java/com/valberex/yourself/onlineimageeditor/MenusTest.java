/*
 * Clicks Rate, Share and More on each screen that has an options menu, plus Home or the folder
 * item where there is one, and checks the intent each click starts. The setup gives the package
 * manager a browser that handles http views and choosers but nothing for the store scheme. Rate
 * therefore has to take its web fallback.
 */
package com.valberex.yourself.onlineimageeditor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.valberex.yourself.onlineimageeditor.folder.ImageListActivity;
import com.valberex.yourself.onlineimageeditor.helper.AppRater;
import com.valberex.yourself.onlineimageeditor.photo.FirstActivity;
import com.valberex.yourself.onlineimageeditor.photo.ImageHomeFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static com.valberex.yourself.onlineimageeditor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options menus, on a device with a browser and no store app. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Before
    public void browserButNoStore() {
        allowStorage();
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // matches, which is what makes the market link fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A made-up component; only its intent filters matter.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the http scheme is registered, so the market link finds no handler while the web
        // link does.
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        // Share wraps its intent in a chooser; without this filter, the chooser itself would find
        // no activity under checkActivities.
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(browser, chooser);
    }

    private static Intent click(Activity screen, int item) {
        // clickMenuItem calls onOptionsItemSelected with a menu item of that id.
        shadowOf(screen).clickMenuItem(item);
        return nextStarted(screen);
    }

    /** Rate falls back to the web page, Share sends the app's text, More opens the given page. */
    private static void assertRateShareAndMore(Activity screen, String morePage) {
        // The http data shows that the first start threw and the catch in AppRater.rate ran.
        assertEquals("http://play.google.com/store/apps/details?id=com.valberex.yourself.onlineimageeditor",
                click(screen, R.id.action_rate).getDataString());
        // Share starts a chooser around ACTION_SEND, and chosen unwraps it.
        Intent text = chosen(click(screen, R.id.action_share));
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // Exactly AppRater's text, so every screen shares the same words.
        assertEquals(AppRater.sAux, text.getStringExtra(Intent.EXTRA_TEXT));
        // Each screen has its own More page, which the test passes in.
        assertEquals(morePage, click(screen, R.id.action_more).getDataString());
    }

    /** Home brings back the main screen already in the task. */
    private static void assertHome(Activity screen) {
        Intent home = click(screen, R.id.action_home);
        assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
        int backToIt = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // The mask ignores any other flags but requires both of these.
        assertEquals(backToIt, home.getFlags() & backToIt);
    }

    @Test
    public void mainScreenMenu() {
        FirstActivity main = start(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        assertRateShareAndMore(main, "http://moreapps.example/");
        // The main screen has a folder item in place of Home, and it opens ImageListActivity.
        assertEquals(ImageListActivity.class.getName(), click(main, R.id.action_folder).getComponent().getClassName());
    }

    @Test
    public void galleryMenu() {
        // An empty intent, since the gallery's menu needs nothing from it.
        ImageHomeFragmentActivity gallery = start(ImageHomeFragmentActivity.class, new Intent());
        assertRateShareAndMore(gallery, "http://moreapps.example/");
        assertHome(gallery);
    }

    @Test
    public void folderMenu() {
        ImageListActivity folder = start(ImageListActivity.class, new Intent());
        assertRateShareAndMore(folder, "http://developer.example/apps");
        assertHome(folder);
    }

    @Test
    public void shareMenu() throws Exception {
        // The picture is written to external storage, which the setup has mounted, and the screen
        // opens with ShareActivity's usual extras.
        Activity share = share(jpeg(Environment.getExternalStorageDirectory(), "crop.jpg", 40, 30));
        assertRateShareAndMore(share, "http://more-apps.example");
        assertHome(share);
    }
}
