/*
 * Tests the WhatsApp statuses screen: files in WhatsApp/Media/.Statuses under external storage
 * should appear in a grid newest first, with a play badge on videos and a gif badge on gifs, and
 * be savable, shareable and openable. Each check starts a fresh MainActivity and opens the screen
 * through whatsContainer. grid measures and lays out the list so row holders exist. statuses
 * writes three files whose contents and times differ, so both order and copied bytes can be
 * checked.
 */
package com.pelvedor.socialmediavideodownloader;

import static com.pelvedor.socialmediavideodownloader.AppTestSupport.idle;
import static com.pelvedor.socialmediavideodownloader.AppTestSupport.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelvedor.socialmediavideodownloader.activities.GifanimateActivity;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.fragments.ImagesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusesTest {
    private static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    /** A video, a gif, a picture, newest first. */
    private static File[] statuses() throws Exception {
        // The array order is the expected grid order.
        File[] f = {new File(dir(), "v.mp4"), new File(dir(), "g.gif"), new File(dir(), "p.jpg")};
        dir().mkdirs();
        for (int i = 0; i < 3; i++) {
            // Each file's content is its own name, so byte comparisons tell the files apart.
            Files.write(f[i].toPath(), f[i].getName().getBytes());
            // i = 0 gets 1_600_000_000_000 ms and the next files one and two minutes earlier, so
            // v.mp4 is newest and p.jpg oldest.
            f[i].setLastModified(1_600_000_000_000L - i * 60_000L);
        }
        return f;
    }

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    private static RecyclerView grid(View screen) {
        RecyclerView rv = screen.findViewById(R.id.my_recycler_view);
        // An exact 2000 by 2000 px layout is room enough for all three rows.
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 2000, 2000);
        return rv;
    }

    private static View open(MainActivity a) {
        a.findViewById(R.id.whatsContainer).performClick();
        idle();
        // After idle the statuses fragment is on top, and its view is the screen the helpers
        // search.
        return a.getTopFragment().requireView();
    }

    private static View row(View screen, int i) {
        // Lays the grid out again on every call, so the holder for position i exists.
        return grid(screen).findViewHolderForAdapterPosition(i).itemView;
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void gridShowsStatusesNewestFirstWithBadgesElseNoData() throws Exception {
        // With no folder, and again with an empty folder, the no-data text shows; each fresh
        // activity rescans.
        assertTrue(shown(open(startMain().get()), R.id.txt_no_data));
        dir().mkdirs();
        assertTrue(shown(open(startMain().get()), R.id.txt_no_data));
        statuses();
        View v = open(startMain().get());
        assertFalse(shown(v, R.id.txt_no_data));
        for (int i = 0; i < 3; i++) {
            // Only position 0 (video) has the play badge, and only position 1 (gif) has the gif
            // badge.
            assertEquals(i == 0, shown(row(v, i), R.id.iconplayer));
            assertEquals(i == 1, shown(row(v, i), R.id.iconplayergif));
        }
        // the gif's row recycled for the picture loses the gif badge
        RecyclerView.ViewHolder gifRow = grid(v).findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) grid(v).getAdapter()).onBindViewHolder(gifRow, 2);
        assertFalse(shown(gifRow.itemView, R.id.iconplayergif));

        // storage not yet allowed: the grid fills once it is
        MainActivity a = startMain().get();
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v = open(a);
        // With storage denied no adapter is set at all; after allow, the adapter appears with all
        // three items.
        assertNull(grid(v).getAdapter());
        AppTestSupport.allow(a);
        assertEquals(3, grid(v).getAdapter().getItemCount());
    }

    @Test
    public void saveCopiesIntoTheDownloadFolderAndMyFilesListsIt() throws Exception {
        File[] s = statuses();
        MainActivity a = startMain().get();
        View v = open(a);
        // The download folder is read from the static MainActivity.sharedPref.
        String dir = MainActivity.sharedPref.getString(a.getString(R.string.pref_dir), "");
        // Saves the video and the picture (positions 0 and 2); each copy keeps its name and is
        // byte-identical.
        for (int i : new int[] {0, 2}) {
            row(v, i).findViewById(R.id.save).performClick();
            assertEquals("Saved Successful.", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(read(s[i]), read(new File(dir, s[i].getName())));
        }
        ((BottomNavigationView) a.findViewById(R.id.navigationView)).setSelectedItemId(R.id.myvideo);
        idle();
        List<Fragment> pages = a.getTopFragment().getChildFragmentManager().getFragments();
        assertEquals(2, pages.size());
        for (Fragment page : pages) {
            // row lays out each page's list before reading its first holder.
            TextView title = row(page.requireView(), 0).findViewById(R.id.title);
            assertEquals(page instanceof ImagesFragment ? "p" : "v", title.getText().toString());
        }
    }

    @Test
    public void shareSendsTheFileAndTapsOpenIt() throws Exception {
        File[] s = statuses();
        MainActivity a = startMain().get();
        View v = open(a);
        // The row's view button starts a share chooser.
        row(v, 2).findViewById(R.id.view).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // EXTRA_STREAM resolves through the content resolver to the status's own bytes.
        assertArrayEquals(read(s[2]),
                a.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());

        // A card tap on the gif opens GifanimateActivity with its absolute path.
        row(v, 1).findViewById(R.id.card_view).performClick();
        Intent gif = shadowOf(a).getNextStartedActivity();
        assertEquals(GifanimateActivity.class.getName(), gif.getComponent().getClassName());
        assertEquals(s[1].getAbsolutePath(), gif.getStringExtra("gif"));

        row(v, 0).findViewById(R.id.card_view).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // A card tap on the video uses ACTION_VIEW, and its data URI reads back the file's bytes.
        assertArrayEquals(read(s[0]), a.getContentResolver().openInputStream(play.getData()).readAllBytes());
    }
}
