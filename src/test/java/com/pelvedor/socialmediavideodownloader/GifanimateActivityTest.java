/*
 * Checks GifanimateActivity on its two ways in: a "gif" extra holding a file path, and an
 * ACTION_VIEW intent carrying a content URI. Both must end the same way. The image view must hold
 * the same provider URI and a drawable read from the registered stream. The action-bar title must
 * be the file name without ".gif". The home menu item then finishes the activity.
 */
package com.pelvedor.socialmediavideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.pelvedor.socialmediavideodownloader.activities.GifanimateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class GifanimateActivityTest {

    private static GifanimateActivity start(Intent intent) {
        // setup runs create, start and resume, so the views and action bar exist on return.
        return Robolectric.buildActivity(GifanimateActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGifWithItsNameAndUpCloses() throws Exception {
        Application app = AppTestSupport.prepareApp();
        File gif = new File(Environment.getExternalStorageDirectory(), "cat.gif");
        // The URI the activity must build for cat.gif in the external storage root; the second
        // intent passes it directly.
        Uri uri = Uri.parse("content://com.pelvedor.socialmediavideodownloader.provider/external_files/cat.gif");
        // Robolectric's legacy graphics cannot decode a file opened through the provider, so no file is
        // there and the picture is served as a stream for its URI alone
        byte[] picture = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs=");
        // The stream is registered for this exact URI only, so an activity that asks for any other
        // URI gets no drawable.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));

        GifanimateActivity activity = start(new Intent().putExtra("gif", gif.getAbsolutePath()));
        ImageView view = activity.findViewById(R.id.gif);
        // mUri is the ImageView's private field holding the URI it was last given.
        assertEquals(uri, ReflectionHelpers.getField(view, "mUri"));
        assertNotNull(view.getDrawable());
        assertEquals("cat", activity.getSupportActionBar().getTitle());

        activity = start(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/gif"));
        view = activity.findViewById(R.id.gif);
        assertEquals(uri, ReflectionHelpers.getField(view, "mUri"));
        assertNotNull(view.getDrawable());
        // Here the title comes from the URI's last segment, which is still "cat" once ".gif" is
        // removed.
        assertEquals("cat", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
