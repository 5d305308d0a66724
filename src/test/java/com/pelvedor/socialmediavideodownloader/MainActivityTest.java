/*
 * Covers MainActivity's start-up and navigation. On first start it writes preferences, creates the
 * storage folder and asks for storage. The bottom tabs, back presses and the exit dialog are
 * checked in turn. The home tiles open their screens and log analytics events, and a preference
 * controls the start notification. Each test goes through prepareApp, directly or by way of
 * startMain, so the static download lists and the shared URL start empty. The preferences outlive
 * the activities built within one test, which is how the second-start checks see what the first
 * start wrote.
 */
package com.pelvedor.socialmediavideodownloader;

import static com.pelvedor.socialmediavideodownloader.AppTestSupport.idle;
import static com.pelvedor.socialmediavideodownloader.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.fragments.FacebookDownloadFragment;
import com.pelvedor.socialmediavideodownloader.fragments.FilesFragment;
import com.pelvedor.socialmediavideodownloader.fragments.HomeFragment;
import com.pelvedor.socialmediavideodownloader.fragments.InstagramDownloadFragment;
import com.pelvedor.socialmediavideodownloader.fragments.MoreFragment;
import com.pelvedor.socialmediavideodownloader.fragments.QueueFragment;
import com.pelvedor.socialmediavideodownloader.fragments.TwitterDownloadFragment;
import com.pelvedor.socialmediavideodownloader.fragments.WhatsaAppDownloadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.pref_appname), Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartWritesPreferencesAsksForStorageAndShowsHome() {
        Application app = AppTestSupport.prepareApp();
        // Denied before the first setup, so the first start must ask for storage.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        SharedPreferences prefs = prefs(app);
        String folder = Environment.getExternalStorageDirectory() + File.separator + app.getString(R.string.foldername);
        // The key is spelled as the code spells it; the true default means a false reading proves
        // the start wrote it.
        assertFalse(prefs.getBoolean("isFistTime", true));
        assertEquals(folder, prefs.getString(app.getString(R.string.pref_dir), ""));
        assertTrue(new File(folder).isDirectory());
        // On first start the start notification is off and the downloader notification on;
        // startNotificationFollowsItsPreference relies on that off default.
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_notification), true));
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_notificationdownloader), false));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.getTopFragment() instanceof HomeFragment);
        // Exactly one view is added to the unitads container.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.unitads)).getChildCount());
        assertEquals(R.id.home, ((BottomNavigationView) activity.findViewById(R.id.navigationView)).getSelectedItemId());

        prefs.edit().putString(app.getString(R.string.pref_dir), "/elsewhere").commit();
        // A second start with the preferences present must leave a changed folder as it is, so the
        // defaults are written only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("/elsewhere", prefs.getString(app.getString(R.string.pref_dir), ""));
    }

    @Test
    public void tabsMoreBackAndTheExitDialog() {
        MainActivity activity = startMain().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigationView);

        navigation.setSelectedItemId(R.id.myvideo);
        idle();
        assertTrue(activity.getTopFragment() instanceof FilesFragment);
        navigation.setSelectedItemId(R.id.queue);
        idle();
        assertTrue(activity.getTopFragment() instanceof QueueFragment);
        navigation.setSelectedItemId(R.id.moreapp);
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MoreFragment));
        // More is added as a fragment but never becomes the top fragment, so the next back press
        // leaves Queue.
        assertTrue(activity.getTopFragment() instanceof QueueFragment);

        activity.onBackPressed();
        idle();
        // Back pops tab screens in the order they were opened, and the selected tab follows the
        // screen shown.
        assertTrue(activity.getTopFragment() instanceof FilesFragment);
        assertEquals(R.id.myvideo, navigation.getSelectedItemId());
        activity.onBackPressed();
        idle();
        assertTrue(activity.getTopFragment() instanceof HomeFragment);
        assertEquals(R.id.home, navigation.getSelectedItemId());

        activity.onBackPressed();
        idle();
        // Back on Home opens the exit dialog instead of leaving.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        // The negative button only closes the dialog; the positive one at the next prompt finishes
        // the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeTilesOpenTheirScreensAndLogTheirEvents() {
        MainActivity activity = startMain().get();
        FirebaseAnalytics analytics = mock(FirebaseAnalytics.class);
        // Swapped in after start, so only the tile taps below reach the mock.
        MainActivity.mFirebaseAnalytics = analytics;
        int[] tiles = {R.id.twitterContainer, R.id.fbContainer, R.id.instaContainer, R.id.whatsContainer};
        String[] events = {"twitterContainer", "fbContainer", "instaContainer", "whatsContainer"};
        Class<?>[] screens = {TwitterDownloadFragment.class, FacebookDownloadFragment.class,
                InstagramDownloadFragment.class, WhatsaAppDownloadFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            idle();
            Fragment top = activity.getTopFragment();
            assertEquals(screens[i], top.getClass());
            final String id = events[i];
            // verify expects exactly one call with this tile's ITEM_ID, and each tile has its own
            // id, so every tap logs once.
            verify(analytics).logEvent(eq("select_content"),
                    argThat(b -> id.equals(b.getString(FirebaseAnalytics.Param.ITEM_ID))));
            // no interstitial was loaded, so none is shown over the screen
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.onBackPressed();
            idle();
            assertTrue(activity.getTopFragment() instanceof HomeFragment);
        }
        // back onto a download screen keeps it under Home once; the next Home tap goes Home
        BottomNavigationView navigation = activity.findViewById(R.id.navigationView);
        activity.findViewById(R.id.twitterContainer).performClick();
        idle();
        navigation.setSelectedItemId(R.id.myvideo);
        idle();
        activity.onBackPressed();
        idle();
        // The tile's screen is back on top, yet the Home tab is the one selected.
        assertTrue(activity.getTopFragment() instanceof TwitterDownloadFragment);
        assertEquals(R.id.home, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.home);
        idle();
        // A Home tap with a download screen on top goes to Home itself.
        assertTrue(activity.getTopFragment() instanceof HomeFragment);
    }

    @Test
    public void startNotificationFollowsItsPreference() {
        Application app = AppTestSupport.prepareApp();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startMain();
        // With the off default from first start, no notification is posted.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        prefs(app).edit().putBoolean(app.getString(R.string.pref_notification), true).commit();
        // The preference is read at start, so only a new start after setting it posts the
        // notification.
        startMain();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.click_to_start_download), shadowOf(notification).getContentText());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
