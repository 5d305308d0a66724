/*
 * Exercises the instaContainer screen against a local HttpServer whose post pages carry og:image
 * and og:video meta tags. A test types or pastes a link and taps Show or paste. waitPreview then
 * runs the main looper until the background fetch reveals the preview. Download taps add
 * DownloadManager requests, tracked by MainActivity.downloadid and downloadidUrls. The static
 * helpers work on the latest activity in main; share and sendText are also used from
 * FacebookDownloadTest. Other tests cover the queue tab, the video player, a fetch that finishes
 * after the activity is rebuilt, and links shared into the app.
 */
package com.pelvedor.socialmediavideodownloader;

import static android.os.Looper.getMainLooper;
import static com.pelvedor.socialmediavideodownloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.*;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelvedor.socialmediavideodownloader.activities.*;
import com.pelvedor.socialmediavideodownloader.fragments.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstagramDownloadTest {
    /**
     * Both paths carry a two-parameter query, so the "&" must survive the page's "&amp;" encoding,
     * while file names take only the path's extension: ".mp4" for VID.
     */
    static final String VID = "/v.mp4?a=1&b=2", IMG = "/i.jpg?x=1&y=2";
    /**
     * Static so the static helpers act on whichever activity the test last opened; every opener
     * reassigns it.
     */
    static MainActivity main;
    HttpServer server;
    String base;

    @Before
    public void serve() throws Exception {
        Map<String, String> pages = new HashMap<>();
        // The handler reads the map on each request, so pages put in after the server starts are
        // still served; each test gets a new server on a free port, hence a new base.
        server = AppTestSupport.serve(pages);
        base = base(server);
        // The "/p/gone/" path used later is left out, so the server answers it with 404.
        pages.put("/instagram.com/p/v/", og("image", IMG) + og("video", VID));
        pages.put("/instagram.com/p/i/", og("image", IMG));
        pages.put("/instagram.com/p/s/", og("image", "/s150x150/i.jpg"));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** A meta tag as pages write it, with &amp; for &. */
    String og(String tag, String path) {
        // For example og("image", IMG) writes content="<base>/i.jpg?x=1&amp;y=2", which the app
        // must turn back into base + IMG.
        return "<meta property=\"og:" + tag + "\" content=\"" + base + path.replace("&", "&amp;") + "\" />\n";
    }

    static void open(int tile) {
        main = startMain().get();
        v(tile).performClick();
        idle();
    }

    /** Types the text and taps Show, 3 s after any earlier tap. */
    static void show(String text) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) v(R.id.webobo)).setText(text);
        v(R.id.btnshow).performClick();
    }

    static View v(int id) {
        return main.findViewById(id);
    }

    static boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    static String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    static void waitPreview() {
        waitFor(() -> shown(R.id.container_content_image));
    }

    static SharedPreferences prefs() {
        return main.getSharedPreferences(main.getString(R.string.pref_appname), 0);
    }

    static DownloadManager.Request request(int i) {
        // i indexes downloadid, which prepareApp empties, so 0 is the test's first download.
        return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(MainActivity.downloadid.get(i));
    }

    /** The last download: the URL, into the download folder, under a fresh name with the extension. */
    static String assertDownload(String url, String ext) {
        int last = MainActivity.downloadid.size() - 1;
        assertEquals(url, MainActivity.downloadidUrls.get(last));
        assertEquals(url, shadowOf(request(last)).getUri().toString());
        File file = new File(shadowOf(request(last)).getDestination().getPath());
        assertEquals(prefs().getString(main.getString(R.string.pref_dir), ""), file.getParent());
        // The name must be at least eight characters followed by the extension; \Q…\E makes the
        // extension's dot a literal dot.
        assertTrue(file.getName(), file.getName().matches(".{8,}\\Q" + ext + "\\E"));
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());
        return file.getName();
    }

    @Test
    public void showPreviewsDownloadsAndPlaysTheVideoAndCancelHides() {
        open(R.id.instaContainer);
        show(base + "/instagram.com/p/v/");
        waitPreview();
        // The video icon appears only for a post with an og:video tag.
        assertTrue(shown(R.id.imageViewVideoIcon));
        v(R.id.imgDownload).performClick();
        assertDownload(base + VID, ".mp4");
        v(R.id.imageViewVideoIcon).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + VID, play.getStringExtra("vid"));
        v(R.id.imgCancel).performClick();
        assertFalse(shown(R.id.container_content_image));

        // a failed Show does not leave the previous post behind
        show(base + "/instagram.com/p/v/");
        waitPreview();
        // The server has no page for "gone", so this fetch fails right after a successful preview.
        show(base + "/instagram.com/p/gone/");
        // Captured at once, before the fetch ends, so the wait watches this Show's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog closing marks the end of the failed fetch, after which neither part of the
        // earlier preview may be shown.
        waitFor(() -> !loading.isShowing());
        assertFalse(shown(R.id.container_content_image) || shown(R.id.imageViewVideoIcon));
    }

    @Test
    public void pasteOfAnImagePostDownloadsTheImageIntoTheChosenFolderUnderFreshNames() {
        open(R.id.instaContainer);
        String chosen = Environment.getExternalStorageDirectory() + "/Chosen";
        // commit writes at once, so the download path read from the preferences already holds the
        // chosen folder.
        prefs().edit().putString(main.getString(R.string.pref_dir), chosen).commit();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "see " + base + "/instagram.com/p/i/ now"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // btndl takes the text from the clipboard, and the field receives only the URL found in
        // it.
        v(R.id.btndl).performClick();
        waitPreview();
        assertEquals(base + "/instagram.com/p/i/", text(R.id.webobo));
        assertFalse(shown(R.id.imageViewVideoIcon));
        v(R.id.imgDownload).performClick();
        String first = assertDownload(base + IMG, ".jpg");
        v(R.id.imgDownload).performClick();
        // A second download of the same URL gets a different file name.
        assertNotEquals(first, assertDownload(base + IMG, ".jpg"));
        // The chosen folder did not exist beforehand; downloading into it creates it.
        assertTrue(new File(chosen).isDirectory());
    }

    @Test
    public void textWithoutUrlAndA150pxImageShowNothing() {
        open(R.id.instaContainer);
        show("no link here");
        // Text without a URL is refused at once with a toast, before any fetch.
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        show(base + "/instagram.com/p/s/");
        // Instead of a preview, this page ends in an AlertDialog shown after the background fetch.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("not be public"));
        assertFalse(shown(R.id.container_content_image));
    }

    @Test
    public void queueListsEachDownloadWithItsState() {
        main = startMain().get();
        BottomNavigationView nav = (BottomNavigationView) v(R.id.navigationView);
        nav.setSelectedItemId(R.id.queue);
        idle();
        assertTrue(shown(R.id.txt_no_data));
        nav.setSelectedItemId(R.id.home);
        idle();
        v(R.id.instaContainer).performClick();
        show(base + "/instagram.com/p/v/");
        waitPreview();
        // Status 0 is no DownloadManager status; the queue shows such a request as "Pending".
        int[] states = {0, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED};
        for (int i = 0; i < 4; i++) {
            // Each tap adds one request, so request i is the one this iteration just added.
            v(R.id.imgDownload).performClick();
            shadowOf(request(i)).setStatus(states[i]);
            shadowOf(request(i)).setBytesSoFar(1000);
            shadowOf(request(i)).setTotalSize(5000);
        }
        nav.setSelectedItemId(R.id.queue);
        idle();
        assertFalse(shown(R.id.txt_no_data));
        RecyclerView rv = (RecyclerView) v(R.id.my_recycler_queue);
        rv.measure(0, 0);
        // The RecyclerView gets no layout pass on its own here; measuring and laying it out 4000
        // px tall binds all four rows.
        rv.layout(0, 0, 1000, 4000);
        String[] rows = {"Pending", "Downloading " + Formatter.formatShortFileSize(main, 1000) + " of "
                + Formatter.formatShortFileSize(main, 5000), "Done", "Failed"};
        assertEquals(4, rv.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(base + VID, ((TextView) row.findViewById(R.id.queue_url)).getText().toString());
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.queue_status)).getText().toString());
        }
    }

    @Test
    public void videoPlayerPlaysItsVidAndUpCloses() {
        Intent intent = new Intent(prepareApp(), VideoPlayerActivity.class).putExtra("vid", base + VID);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals(base + VID, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFetchThatEndsAfterTheScreenIsRebuiltShowsWhenTheScreenOpensAgain() {
        // the page is read at once; its result waits on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> c = startMain();
        // The "s" post is fetched first and "v" last, so the final preview with its video icon
        // shows the later fetch's result.
        for (String post : new String[] {"s", "v"}) {
            main = c.get();
            v(R.id.instaContainer).performClick();
            idle();
            show(base + "/instagram.com/p/" + post + "/");
            // recreate destroys the activity and builds a new one, which is why main is read again
            // from the controller.
            c.recreate();
            idle();
        }
        main = c.get();
        v(R.id.instaContainer).performClick();
        idle();
        assertTrue(shown(R.id.container_content_image) && shown(R.id.imageViewVideoIcon));
    }

    /** Shares the link into the app and starts MainActivity as SharedFileActivity asks. */
    static ActivityController<MainActivity> share(String text) {
        prepareApp();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, sendText(text)).setup();
        idle();
        main = c.get();
        // prepareApp set this to "" and the shared link set it, so "" again means MainActivity
        // used the link up.
        assertEquals("", SharedFileActivity.url);
        return c;
    }

    /** Shares the text into the app; returns the intent with which SharedFileActivity opens MainActivity. */
    static Intent sendText(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Only create runs; the activity finishes there and leaves behind the intent it started.
        SharedFileActivity shared = Robolectric.buildActivity(SharedFileActivity.class, send).create().get();
        assertTrue(shared.isFinishing());
        return shadowOf(shared).getNextStartedActivity();
    }

    @Test
    public void sharedLinksOpenTheirScreenOnce() {
        String link = base + "/instagram.com/p/v/";
        ActivityController<MainActivity> c = share(link);
        assertTrue(main.getTopFragment() instanceof InstagramDownloadFragment);
        assertEquals(link, text(R.id.webobo));
        waitPreview();
        v(R.id.imgCancel).performClick();
        ((EditText) v(R.id.webobo)).setText("");
        int screens = main.getSupportFragmentManager().getBackStackEntryCount();
        c.pause().stop().restart().start().resume();
        idle();
        // Coming back to the foreground must neither push the screen again nor refill the field.
        assertEquals(screens, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("", text(R.id.webobo));

        // a second link shared while the app runs replaces the screen's link
        link = base + "/instagram.com/p/i/";
        c.pause().stop();
        // The returned intent is dropped; the running activity must still take up the new link
        // when it resumes.
        sendText("see " + link);
        c.restart().start().resume();
        idle();
        // The new link fills the screen already open, without adding a screen.
        assertEquals(screens, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(link, text(R.id.webobo));
        waitPreview();
        assertFalse(shown(R.id.imageViewVideoIcon));
    }
}
