/*
 * Exercises the Twitter link flow of the main screen against the local HTTP server that
 * TwitterApiStandIn.start returns, which serves tweets from the JSON files in the tweets resource
 * folder. start points twitter4j's REST base URL and OAuth2 token URL at that server through
 * system properties, then opens the Twitter screen. stop shuts the server and clears both
 * properties so later tests see the defaults. show, waitPreview, shown, v, assertDownload, open
 * and main come from InstagramDownloadTest.
 */
package com.pelvedor.socialmediavideodownloader;

import static com.pelvedor.socialmediavideodownloader.InstagramDownloadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.pelvedor.socialmediavideodownloader.activities.VideoPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import twitterstandin.TwitterApiStandIn;
import utils.TwitterAPI;

@RunWith(RobolectricTestRunner.class)
public class TwitterDownloadTest {
    /**
     * Prefix of the media URLs that the served tweets are expected to carry; it is only compared
     * as a string.
     */
    static final String MEDIA = "http://127.0.0.1:9/media/";
    HttpServer standIn;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port; the folder of one known tweet file is the
        // folder it serves.
        standIn = TwitterApiStandIn.start(0, new File(getClass().getResource("/tweets/1111111111111111111.json").toURI()).getParentFile());
        String api = "http://127.0.0.1:" + standIn.getAddress().getPort();
        // Set before any tweet request, since twitter4j takes these settings from system
        // properties.
        System.setProperty("twitter4j.restBaseURL", api + "/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", api + "/oauth2/token");
        open(R.id.twitterContainer);
    }

    @After
    public void stop() {
        standIn.stop(0);
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("twitter4j.oauth2.tokenURL");
    }

    @Test
    public void tweetsPreviewDownloadAndPlayTheirMedia() {
        // The ?s=20 query after the status id is accepted.
        show("https://twitter.com/standin_user/status/1111111111111111111?s=20");
        waitPreview();
        // This tweet carries a video, so the play icon shows and the download takes the mp4.
        assertTrue(shown(R.id.imageViewVideoIcon));
        v(R.id.imgDownload).performClick();
        assertDownload(MEDIA + "vid1.mp4", ".mp4");
        v(R.id.imageViewVideoIcon).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(MEDIA + "vid1.mp4", play.getStringExtra("vid"));

        // Cancel clears the preview before the next link.
        v(R.id.imgCancel).performClick();
        show("https://twitter.com/standin_user/status/2222222222222222222");
        waitPreview();
        // This tweet has only a photo: there is no play icon, and the download is a .jpg.
        assertFalse(shown(R.id.imageViewVideoIcon));
        v(R.id.imgDownload).performClick();
        assertDownload(MEDIA + "photo2.jpg", ".jpg");
    }

    @Test
    public void notATweetToastsAndAnUnknownTweetShowsNothing() {
        // A link with no status number gives the toast at once.
        show("https://twitter.com/someone");
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        show("https://twitter.com/someone/status/3333333333333333333?s=20");
        // The loading dialog stays up while the request runs, so the test waits for it to close.
        // An unknown tweet leaves the preview hidden.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !loading.isShowing());
        assertFalse(shown(R.id.container_content_image));
        // more path after the id: no number for TwitterAPI, the same message
        int toasts = ShadowToast.shownToastCount();
        show("https://twitter.com/someone/status/2222222222222222222/photo/1");
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        // no API token can be had: the same message
        System.setProperty("twitter4j.oauth2.tokenURL", "http://127.0.0.1:9/oauth2/token");
        int before = ShadowToast.shownToastCount();
        show("https://twitter.com/someone/status/2222222222222222222");
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweetIdIsTheStatusNumberOfATwitterLinkOnly() {
        // getTweetId takes the digits after /status/ and drops the query; a host that is not
        // twitter.com gives "".
        assertEquals("123", TwitterAPI.getTweetId("https://twitter.com/u/status/123?s=20"));
        assertEquals("", TwitterAPI.getTweetId("http://127.0.0.1/u/status/123"));
    }
}
