/*
 * Drives the My Files screen under Robolectric. Each test writes sample files into the download
 * folder named by the pref_dir preference, switches the bottom navigation to the files tab, and
 * reads the laid-out rows of the Images and Videos pages. From those rows it checks order, labels,
 * taps, and the rename, share, delete and move menu actions. fill and put fix each file's size and
 * modified time so row order and dates are predictable, and tab forces a layout so view holders
 * exist before rows are read. setUp must run first because dir comes from the preference of the
 * started activity.
 */
package com.pelvedor.socialmediavideodownloader;

import static android.os.Looper.getMainLooper;
import static com.pelvedor.socialmediavideodownloader.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.macao.directorypicker.DirectoryPickerActivity;
import com.macao.directorypicker.directoryPickerConfig;
import com.pelvedor.socialmediavideodownloader.activities.GifanimateActivity;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.fragments.FilesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {
    /**
     * Prefix of the content URI that open and share intents are expected to carry; the tests
     * append "VideoDownloader/" and a file name to it.
     */
    private static final String URI = "content://com.pelvedor.socialmediavideodownloader.provider/external_files/";
    private MainActivity activity;
    private SharedPreferences prefs;
    private File dir;

    @Before
    public void setUp() {
        activity = AppTestSupport.startMain().get();
        prefs = activity.getSharedPreferences(activity.getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // Read after the activity starts, so this is the folder the files screen lists and the one
        // fill writes into.
        dir = new File(prefs.getString(activity.getString(R.string.pref_dir), ""));
    }

    /** Pictures, a gif, videos and other files, each with its own size and date (noon UTC, 2020-month-day). */
    private void fill(File folder) throws IOException {
        // Sizes and dates make each expected row string distinct: 1000 bytes shows as "1.0 kB" and
        // month 1, day 5 shows as "05 Jan". notes.txt and song.mp3 are neither pictures nor
        // videos, so no tab should list them.
        put(folder, "old.jpg", 1000, 1, 5);
        put(folder, "anim.gif", 2000, 2, 10);
        put(folder, "new.png", 3000, 3, 15);
        put(folder, "clip.mp4", 4000, 4, 20);
        put(folder, "movie.mkv", 5000, 5, 25);
        put(folder, "notes.txt", 10, 6, 1);
        put(folder, "song.mp3", 10, 6, 2);
    }

    private static File put(File folder, String name, int size, int month, int day) throws IOException {
        File f = new File(folder, name);
        // Writes size zero bytes, so the file length is exactly size.
        Files.write(f.toPath(), new byte[size]);
        // Noon UTC keeps the shown day unchanged for any zone offset under twelve hours either
        // way.
        f.setLastModified(LocalDateTime.of(2020, month, day, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        return f;
    }

    private void openFiles() {
        ((BottomNavigationView) activity.findViewById(R.id.navigationView)).setSelectedItemId(R.id.myvideo);
        // Runs pending main-looper work so the files fragment and its pager pages are attached
        // before tab looks them up.
        idle();
    }

    /** The list of tab 0 (Images) or 1 (Videos), laid out. */
    private RecyclerView tab(int position) {
        // Only valid after openFiles, when FilesFragment is the top fragment.
        FilesFragment files = (FilesFragment) activity.getTopFragment();
        // The pager pages are found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its child fragments, so position 0 or 1 selects a page
        // without going through the adapter.
        View page = files.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        RecyclerView rv = page.findViewById(R.id.my_recycler_view);
        // Robolectric does no real layout pass, so an exact 1000 by 4000 px measure and layout
        // make the RecyclerView create holders for the few rows here; rows that are not laid out
        // have no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private int noData(int position) {
        // The no-data text is a sibling of the list, so it is looked up from the list's parent.
        return ((View) tab(position).getParent()).findViewById(R.id.txt_no_data).getVisibility();
    }

    /** Each row's texts of the given views, "a b;c d;". */
    private static String rows(RecyclerView rv, int... ids) {
        StringBuilder s = new StringBuilder();
        // Ids in a row are joined by a space and the row is closed by ";". For example, title,
        // size and date of new.png give "new 3.0 kB 15 Mar;". An empty adapter gives "".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            for (int id : ids) {
                s.append(((TextView) row(rv, i).findViewById(id)).getText()).append(id == ids[ids.length - 1] ? ";" : " ");
            }
        }
        return s.toString();
    }

    private static View row(RecyclerView rv, int i) {
        // Returns the holder's view for a laid-out position; callers always go through tab first
        // so the holder exists.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Opens the row's menu and picks the item, as a tap on it in the popup would. */
    private static void menu(View row, int id) {
        // The tap shows a popup menu; Robolectric keeps the latest popup window, whose content is
        // a ListView of MenuItems.
        row.findViewById(R.id.menu).performClick();
        idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks the entry whose id matches; if none matches, nothing is clicked and the test
            // fails later on its own checks.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    private Intent picked(File folder) {
        // Builds the result data the directory picker returns: the absolute path under
        // GET_DIRECTORY_FROM_RESULTS.
        return new Intent().putExtra(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS, folder.getAbsolutePath());
    }

    @Test
    public void tabsListPicturesAndVideosNewestFirstWithSizeAndDate() throws IOException {
        openFiles();
        // Before any file exists, both tabs show the no-data text.
        assertEquals(View.VISIBLE, noData(0));
        assertEquals(View.VISIBLE, noData(1));

        fill(dir);
        ((BottomNavigationView) activity.findViewById(R.id.navigationView)).setSelectedItemId(R.id.home);
        // Leaving for home and coming back rebuilds the files screen, so it rescans the folder
        // that now holds the files.
        idle();
        openFiles();
        // Newest first: new.png (15 Mar), anim.gif (10 Feb), old.jpg (05 Jan). Titles drop the
        // extension, and 3000 bytes shows as "3.0 kB". The gif counts as a picture; the txt and
        // mp3 files appear in neither tab.
        assertEquals("new 3.0 kB 15 Mar;anim 2.0 kB 10 Feb;old 1.0 kB 05 Jan;",
                rows(tab(0), R.id.title, R.id.size, R.id.lastmodifed));
        assertEquals("movie 5.0 kB 25 May;clip 4.0 kB 20 Apr;", rows(tab(1), R.id.title, R.id.size, R.id.lastmodifed));
        // the gif's row recycled for a picture loses the gif badge
        RecyclerView.ViewHolder gifRow = tab(0).findViewHolderForAdapterPosition(1);
        // Position 1 of the pictures is anim.gif.
        assertEquals(View.VISIBLE, gifRow.itemView.findViewById(R.id.iconplayergif).getVisibility());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) tab(0).getAdapter()).onBindViewHolder(gifRow, 0);
        // Rebinding the same holder to position 0 (new.png) acts like recycling, so the bind must
        // hide the badge again and not only show it for gifs.
        assertEquals(View.GONE, gifRow.itemView.findViewById(R.id.iconplayergif).getVisibility());
        assertEquals(View.GONE, noData(0));
        assertEquals(View.GONE, noData(1));

        // storage not yet allowed: the lists fill once it is
        activity = AppTestSupport.startMain().get();
        // Storage is denied before the screen opens on this fresh activity.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openFiles();
        // Denied storage leaves the list empty; after AppTestSupport.allow the same page fills
        // without being reopened.
        assertEquals("", rows(tab(1), R.id.title));
        AppTestSupport.allow(activity);
        assertEquals("movie;clip;", rows(tab(1), R.id.title));
        assertEquals(View.GONE, noData(1));
    }

    @Test
    public void tapOpensGifInViewerAndOthersInAnotherApp() throws IOException {
        fill(dir);
        openFiles();
        // Gifs open in GifanimateActivity with the plain absolute path in the "gif" extra, not a
        // content URI.
        row(tab(0), 1).performClick();
        Intent gif = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifanimateActivity.class.getName(), gif.getComponent().getClassName());
        assertEquals(new File(dir, "anim.gif").getAbsolutePath(), gif.getStringExtra("gif"));

        row(tab(0), 0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Other pictures open through ACTION_VIEW with the provider URI and a read grant, so the
        // receiving app can read the file.
        assertEquals(Uri.parse(URI + "VideoDownloader/new.png"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(tab(1), 1).performClick();
        // Videos tab position 1 is clip.mp4, because movie.mkv is newer.
        assertEquals(Uri.parse(URI + "VideoDownloader/clip.mp4"), shadowOf(activity).getNextStartedActivity().getData());

        // a long press opens the menu and plays nothing
        View card = row(tab(1), 1);
        // A long press is a down event, one second of main-looper time past the long-press
        // timeout, then an up event with the same down time. It must show the popup and start no
        // activity, so it may not also count as a click.
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void renameKeepsExtensionAndRefusesAnUnchangedName() throws IOException {
        fill(dir);
        openFiles();
        // Position 1 of the videos is clip.mp4.
        menu(row(tab(1), 1), R.id.menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The .mp4 extension is kept.
        assertTrue(new File(dir, "holiday.mp4").exists());
        assertFalse(new File(dir, "clip.mp4").exists());
        // The list refreshes in place; holiday keeps clip's date, so it stays after movie.
        assertEquals("movie;holiday;", rows(tab(1), R.id.title));
        assertEquals("Renamed Successful.", ShadowToast.getTextOfLatestToast());

        menu(row(tab(1), 1), R.id.menu_rename);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Sorry we aren't able to rename your file.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "holiday.mp4").exists());
    }

    @Test
    public void shareSendsTheFileAndDeleteRemovesIt() throws IOException {
        fill(dir);
        openFiles();
        // Position 2 of the pictures is old.jpg, the oldest.
        menu(row(tab(0), 2), R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose EXTRA_STREAM is the file's provider URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(URI + "VideoDownloader/old.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(row(tab(0), 1), R.id.menu_delete);
        // No confirmation step: the gif is gone right after the menu pick, and the list drops it.
        assertFalse(new File(dir, "anim.gif").exists());
        assertEquals("new;old;", rows(tab(0), R.id.title));
    }

    @Test
    public void moveToThePickedFolderOrToastWithoutOne() throws IOException {
        // Other is a sibling of the download folder.
        File other = new File(dir.getParentFile(), "Other");
        other.mkdir();
        fill(dir);
        openFiles();
        // Position 0 of the videos is movie.mkv.
        menu(row(tab(1), 0), R.id.menu_move);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryPickerActivity.class.getName(), pick.getComponent().getClassName());
        // Delivers the picker's result to the activity as an activity result; the move happens
        // there.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked(other));
        idle();
        assertTrue(new File(other, "movie.mkv").exists());
        assertFalse(new File(dir, "movie.mkv").exists());
        assertEquals("clip;", rows(tab(1), R.id.title));
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast());

        menu(row(tab(1), 0), R.id.menu_move);
        // A cancelled pick with no data must show the failure toast and leave clip.mp4 in place.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Sorry we can't move file. try Other file!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "clip.mp4").exists());
    }

    @Test
    public void downloadFolderPickedFromTheMenuIsListedAndKept() throws IOException {
        File other = new File(dir.getParentFile(), "Other");
        other.mkdir();
        fill(dir);
        // Other holds one July video and no pictures.
        put(other, "elsewhere.mp4", 100, 7, 1);
        openFiles();
        ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.download_folder, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryPickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked(other));
        idle();
        // The picked folder is stored in pref_dir and the lists rescan it. Only elsewhere.mp4 is
        // listed, and the pictures tab shows no-data.
        assertEquals(other.getAbsolutePath(), prefs.getString(activity.getString(R.string.pref_dir), ""));
        assertEquals("elsewhere;", rows(tab(1), R.id.title));
        assertEquals("", rows(tab(0), R.id.title));
        assertEquals(View.VISIBLE, noData(0));

        // A new activity reads the stored preference, so the choice persists.
        activity = AppTestSupport.startMain().get();
        openFiles();
        assertEquals("elsewhere;", rows(tab(1), R.id.title));
    }
}
