/*
 * Plain JVM tests of the static helpers in allinone: regex group extraction, XML entity decoding,
 * media-kind checks by extension, and moveFile, which copies or moves a file into a folder under
 * its own name. TemporaryFolder gives each test an empty folder that is removed afterwards.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AllinoneTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void regexBackGivesTheCapturedGroupOrNothing() {
        // Group 1 of ([^/]+$) is the last path segment, with its inner dots kept; no match gives
        // "" rather than null.
        assertEquals("clip.v1.mp4", allinone.getRegexBack("/x/y/clip.v1.mp4", "([^/]+$)"));
        assertEquals("", allinone.getRegexBack("no url", "(http(s)?:\\/\\/[^\\s\"']+)"));
    }

    @Test
    public void xmlEntitiesOfAUrlBecomeCharacters() {
        // Named (&amp; &lt; &quot; &gt;), decimal (&#38;) and hex (&#x27;) entities all decode.
        assertEquals("https://h/a.jpg?x=1&y=2&z=<'\">",
                allinone.xmlCharacterConverter("https://h/a.jpg?x=1&amp;y=2&#38;z=&lt;&#x27;&quot;&gt;"));
    }

    @Test
    public void mediaKindsGoByExtensionInAnyCase() {
        assertTrue(allinone.isVideo("/d/A.MP4"));
        assertTrue(allinone.isImage("/d/b.Gif"));
        assertTrue(allinone.isAudio("/d/c.mp3"));
        assertTrue(allinone.isPDF("/d/d.PDF"));
        // Only the extension after the last dot of the last segment counts: "/d/mp4" has no dot,
        // and "/d.jpg/notes.txt" is txt whatever its folder is called.
        assertFalse(allinone.isVideo("/d/mp4"));
        assertFalse(allinone.isImage("/d.jpg/notes.txt"));
    }

    @Test
    public void moveFileMovesOrCopiesAndFailsOnAMissingSource() throws IOException {
        File src = folder.newFile("a.mp4");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        File copies = folder.newFolder("copies");
        File moved = folder.newFolder("moved");

        // false keeps the source; true removes it after the copy.
        allinone.moveFile(src, copies, false);
        assertTrue(src.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copies, "a.mp4").toPath()));

        allinone.moveFile(src, moved, true);
        assertFalse(src.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(moved, "a.mp4").toPath()));

        try {
            // src was moved away just before, so a missing source must raise IOException.
            allinone.moveFile(src, copies, true);
            throw new AssertionError("a missing source must fail");
        } catch (IOException expected) {
            // the caller shows its failure message
        }
    }
}
