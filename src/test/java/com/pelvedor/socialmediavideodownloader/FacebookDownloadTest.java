/*
 * Drives MainActivity's fbContainer screen with the test in place of the page script. The WebView
 * loads the mobile start page, and a hand-made onPageFinished makes it load code.url(). The test
 * then calls the WebView's "set" JavaScript interface directly. Each reported video opens
 * NewDownloadDialogFragment. Its Download, Watch and Cancel buttons are checked against the shadow
 * DownloadManager, the started VideoPlayerActivity and the static downloadid and downloadidUrls
 * lists. prepareApp empties those lists, so indexes 0 and 1 are this test's own downloads. A
 * second test checks that shared text holding a status link opens the browser screen on that link.
 */
package com.pelvedor.socialmediavideodownloader;

import static com.pelvedor.socialmediavideodownloader.AppTestSupport.idle;
import static com.pelvedor.socialmediavideodownloader.AppTestSupport.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.activities.VideoPlayerActivity;
import com.pelvedor.socialmediavideodownloader.fragments.FacebookDownloadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import web.code;

@RunWith(RobolectricTestRunner.class)
public class FacebookDownloadTest {
    /**
     * No server is started for these loopback URLs; they only have to reach the recorded download
     * requests and intents unchanged.
     */
    private static final String V = "http://127.0.0.1:8000/v.mp4", W = "http://127.0.0.1:8000/w.mp4";

    /** The page's script reports a video; returns the dialog offering it. */
    private static DialogFragment report(MainActivity a, WebView web, String method, String arg) throws Exception {
        // Looks up the interface object the screen registered under the name "set", then calls its
        // method by name with three String arguments.
        Object set = shadowOf(web).getJavascriptInterface("set");
        Method m = set.getClass().getMethod(method, String.class, String.class, String.class);
        // setAccessible lets the reflective call through even when the interface's own class is
        // not public.
        m.setAccessible(true);
        // The first argument varies, the second is always "t" and the third is always V, even when
        // the first lists both V and W.
        m.invoke(set, arg, "t", V);
        // The dialog is shown by a fragment transaction posted to the main looper, so the looper
        // must run before the lookup, which returns null if no dialog appeared.
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NewDownloadDialogFragment");
    }

    private static void tap(DialogFragment d, int id) {
        d.requireView().findViewById(id).performClick();
        idle();
        // Every button must also dismiss the dialog, so the next report opens a fresh one.
        assertFalse(d.isAdded());
    }

    @Test
    public void facebookCatchesThePlayingVideoAndOffersWatchOrDownload() throws Exception {
        MainActivity a = startMain().get();
        a.findViewById(R.id.fbContainer).performClick();
        idle();
        WebView web = a.findViewById(R.id.webView);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("https://m.facebook.com/", shadowOf(web).getLastLoadedUrl());
        // Plays the end of the page load by hand; the screen answers by loading the script URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.facebook.com/");
        assertEquals(code.url(), shadowOf(web).getLastLoadedUrl());

        tap(report(a, web, "onVSI", V), R.id.btnDownload);
        var dm = shadowOf(a.getSystemService(DownloadManager.class));
        var r = shadowOf(dm.getRequest(MainActivity.downloadid.get(0)));
        assertEquals(V, r.getUri().toString());
        assertEquals(MainActivity.sharedPref.getString(a.getString(R.string.pref_dir), ""),
                new File(r.getDestination().getPath()).getParent());
        assertEquals(List.of(V), MainActivity.downloadidUrls);
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());

        tap(report(a, web, "onVSI", V), R.id.btnWatch);
        Intent watch = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(V, watch.getStringExtra("vid"));
        tap(report(a, web, "onVSI", V), R.id.btnCancel);
        // Watch and Cancel add no request, so only the first Download counts.
        assertEquals(1, dm.getRequestCount());

        // onVSSI takes a JSON array of URLs; the dialog carries them in its "videosList" argument.
        DialogFragment d = report(a, web, "onVSSI", "[\"" + V + "\",\"" + W + "\"]");
        assertTrue(d.getArguments().getStringArrayList("videosList").containsAll(List.of(V, W)));
        tap(d, R.id.btnDownload);
        String u = shadowOf(dm.getRequest(MainActivity.downloadid.get(1))).getUri().toString();
        // Either listed URL is accepted as the one downloaded, and it becomes the second entry of
        // downloadidUrls.
        assertTrue(List.of(V, W).contains(u));
        assertEquals(List.of(V, u), MainActivity.downloadidUrls);

        // An empty array shows no dialog at all.
        assertNull(report(a, web, "onVSSI", "[]"));
        // storage not yet allowed: Download waits for the answer
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report(a, web, "onVSI", W).requireView().findViewById(R.id.btnDownload).performClick();
        // With storage denied, the tap asks for permission instead of downloading, so the count
        // stays at 2.
        assertEquals(2, dm.getRequestCount());
        AppTestSupport.allow(a);
        // Once allowed, the waiting download of W starts without another tap.
        assertEquals(List.of(V, u, W), MainActivity.downloadidUrls);
    }

    @Test
    public void sharedTwitterLinkOpensTheBrowserOnIt() {
        String link = "http://127.0.0.1:8000/twitter.com/user/status/1";
        // The words around the link must be dropped, so the loaded URL is exactly the link.
        MainActivity a = InstagramDownloadTest.share("Look at this " + link + " wow").get();
        assertTrue(a.getTopFragment() instanceof FacebookDownloadFragment);
        assertEquals(link, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
