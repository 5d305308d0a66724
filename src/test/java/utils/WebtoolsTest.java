/*
 * Plain JVM tests of webtools. builderURL picks the first http(s) link out of shared text, returns
 * the trimmed text when there is no link, and returns "" for null. getExtensionFromUrl reads the
 * extension from the URL path alone, ignoring query and fragment.
 */
package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WebtoolsTest {

    @Test
    public void builderURLTakesTheFirstLinkOfTheText() {
        // Only the first of the two links is returned, with its query kept.
        assertEquals("https://www.instagram.com/p/abc/?igshid=1",
                webtools.builderURL("Look at this https://www.instagram.com/p/abc/?igshid=1 and http://other/"));
        assertEquals("no link here", webtools.builderURL("  no link here \n"));
        assertEquals("", webtools.builderURL(null));
    }

    @Test
    public void extensionComesFromThePathAlone() {
        assertEquals(".mp4", webtools.getExtensionFromUrl("https://cdn.host.com/v/clip.mp4?token=a.b#t=1.5"));
        assertEquals(".jpg", webtools.getExtensionFromUrl("http://127.0.0.1:8080/p/x.jpg"));
        // With no path the result is "". Dots in the folder v.1 and in the query don't count, and
        // the last segment "video" has none.
        assertEquals("", webtools.getExtensionFromUrl("https://www.host.com"));
        assertEquals("", webtools.getExtensionFromUrl("https://www.host.com/v.1/video?name=a.mp4"));
    }
}
