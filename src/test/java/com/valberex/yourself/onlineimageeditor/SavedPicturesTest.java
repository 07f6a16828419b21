/*
 * Exercises the folder screen ImageListActivity: it must list saved pictures, ask again for
 * storage only when asking is still allowed, show its empty picture, offer open and share through
 * the app's content provider, and hide ads when there is no network. Most tests go through
 * openFolder. It checks that the screen asked for storage with request code 2909 and answers with
 * a grant. It then clears the started-activity list, so nextStarted afterwards returns only
 * intents caused by the test's own taps. The @Before runs before each test and sets write-settings
 * off, which is the case in which the screen requests storage.
 */
package com.valberex.yourself.onlineimageeditor;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.View;
import android.widget.GridView;

import com.valberex.yourself.onlineimageeditor.folder.ImageListActivity;
import com.valberex.yourself.onlineimageeditor.helper.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.valberex.yourself.onlineimageeditor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {

    /**
     * Expected content URIs are this prefix plus "external/Cartoon%20Yourself/" plus the file
     * name, with the space in the folder name escaped.
     */
    private static final String PROVIDER = "content://com.valberex.yourself.onlineimageeditor.provider/";

    /** As on a device where "modify system settings" is off, so the screen asks for storage. */
    @Before
    public void mountStorageWithoutSettingsAccess() {
        allowStorage();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** ImageListActivity as ShareActivity opens it, once the permission result grants. */
    private static ImageListActivity openFolder() {
        ImageListActivity folder = start(ImageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class));
        // The storage request must already be pending right after start, under code 2909, or the
        // grant below would answer nothing.
        assertEquals(2909, shadowOf(folder).getLastRequestedPermission().requestCode);
        folder.onRequestPermissionsResult(2909, STORAGE, new int[]{0, 0});
        // Drops any intents that the screen started while opening, so that a test's nextStarted
        // sees only what its own taps start.
        shadowOf(folder).clearNextStartedActivities();
        return folder;
    }

    @Test
    public void listsTheFolderNewestFirstWithoutVideos() throws Exception {
        File older = jpeg(savedFolder(), "Sketch-older.jpg", 20, 20);
        File newer = jpeg(savedFolder(), "Sketch-newer.jpg", 20, 20);
        // Fixed times of 1,000,000 and 2,000,000 ms decide the order, rather than the order in
        // which the files were written, and both calls must succeed. The newer file is then
        // expected at position 0.
        assertTrue(older.setLastModified(1_000_000) && newer.setLastModified(2_000_000));
        // An empty .mp4 is placed beside the pictures, and the count of 2 below proves the screen
        // leaves it out.
        assertTrue(new File(savedFolder(), "clip.mp4").createNewFile());

        ImageListActivity folder = openFolder();
        GridView grid = (GridView) folder.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("file://" + newer.getPath(), grid.getAdapter().getItem(0));
        assertEquals("file://" + older.getPath(), grid.getAdapter().getItem(1));
        assertEquals(View.GONE, folder.findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void aCancelledRequestOrADenialNotToBeAskedAgainAsksNoMore() {
        ImageListActivity folder = start(ImageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class));
        PermissionsRequest asked = shadowOf(folder).getLastRequestedPermission();
        // Empty arrays are how Android reports an interrupted permission dialog, which is treated
        // as a cancel, so no new request may follow.
        folder.onRequestPermissionsResult(2909, new String[0], new int[0]);
        // A denial while shouldShowRequestPermissionRationale is still false (the "don't ask
        // again" case) must not ask again either. assertSame proves the last request is still the
        // first one.
        folder.onRequestPermissionsResult(2909, STORAGE, new int[]{-1, -1});
        assertSame(asked, shadowOf(folder).getLastRequestedPermission());

        // With the rationale flag true, the same denial has to produce a fresh request.
        shadowOf(folder.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        folder.onRequestPermissionsResult(2909, STORAGE, new int[]{-1, -1});
        assertNotSame(asked, shadowOf(folder).getLastRequestedPermission());
    }

    @Test
    public void anEmptyFolderShowsTheNoContentPicture() {
        // No files have been written in this test, so the folder is empty and the noContent
        // picture shows.
        assertEquals(View.VISIBLE, openFolder().findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void aTapOffersOpenAndShareAndALongPressSharesAtOnce() throws Exception {
        File sketch = jpeg(savedFolder(), "Sketch-1.jpg", 20, 20);
        ImageListActivity folder = openFolder();
        GridView grid = (GridView) folder.findViewById(R.id.grid_view);
        String contentUri = PROVIDER + "external/Cartoon%20Yourself/" + sketch.getName();

        // A tap opens a dialog with open and share choices. ShadowDialog.getLatestDialog returns
        // it.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.openImage).performClick();
        Intent view = nextStarted(folder);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(contentUri, view.getDataString());
        // The type is expected as "image/jpg", written exactly so.
        assertEquals("image/jpg", view.getType());
        // The viewer receives only a content URI, so it needs the read grant to open the file
        // through the provider.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        grid.performItemClick(null, 0, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.shareImage).performClick();
        assertShared(contentUri, nextStarted(folder));
        // The share choice must also dismiss the options dialog.
        assertTrue(!options.isShowing());

        // performItemClick fires only the click listener, so the long-press listener is called
        // directly. It has to share at once, with no dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertShared(contentUri, nextStarted(folder));
    }

    private static void assertShared(String contentUri, Intent chooser) {
        // chosen takes the inner intent out of the started chooser. That inner intent carries the
        // SEND action, the stream URI and the recommendation text.
        Intent sent = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(contentUri, sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this app"));
    }

    @Test
    public void offlineTheBannerIsGoneAndNoAdIsAskedFor() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored for the online half of the test.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ImageListActivity offline = openFolder();
        assertEquals(View.GONE, offline.findViewById(R.id.ad_view).getVisibility());
        // With no active network, no interstitial is created, and MyApplication's
        // interstitialThird stays null.
        assertNull(MyApplication.getInstance(offline).interstitialThird);

        shadowOf(network).setActiveNetworkInfo(connected);
        ImageListActivity online = openFolder();
        assertEquals(View.VISIBLE, online.findViewById(R.id.ad_view).getVisibility());
        // The same MyApplication field is set once the screen opens with a network.
        assertNotNull(MyApplication.getInstance(online).interstitialThird);
    }
}
