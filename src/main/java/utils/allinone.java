/*
 * Static helpers shared across the app. They cover fragment navigation in MainActivity's
 * container, analytics events, keyboard and clipboard access, notifications, regex and XML-entity
 * text handling, extension-based file typing, moving and copying files, media-scanner requests,
 * and opening or sharing a file through an intent. For files, a path is mapped to a URI
 * (FileProvider on Android 7+) and to a MIME type from its extension, and these feed the view and
 * send intents. The class keeps no mutable state, except that logEvent depends on MainActivity's
 * static analytics instance.
 */
package utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class allinone {
    /**
     * Extensions are compared in lower case, as produced by extension().
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    /**
     * Shows the fragment in MainActivity's container, on the back stack under its tag, the class
     * name. When that tag is already on the back stack, the screens above it are popped instead,
     * so a screen never stands twice and reselecting the shown one changes nothing. A fragment
     * with arguments (a shared link) takes the place of its screen instead.
     */
    public static void replaceFragment(Context context, Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        if (fragment.getArguments() != null) {
            // Example with back stack A, B: passing a new B with arguments pops B inclusively, so
            // the next check finds no B and the new one is pushed.
            manager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Example with back stack A, B, C: reselecting B pops C and returns true, so nothing is
        // added. Reselecting C pops nothing but finds C by tag, so nothing is added. A new D
        // matches neither check and is pushed.
        if (!manager.popBackStackImmediate(tag, 0) && manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    public static void logEvent(String id, String name, String type, String event) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        // Needs MainActivity.mFirebaseAnalytics to be non-null before the first call.
        MainActivity.mFirebaseAnalytics.logEvent(event, bundle);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a fresh View gives the call a receiver for getWindowToken.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts a notification whose tap opens the given activity class.
     */
    public static void notifications(String title, String text, int icon, Context context, Class<?> cls) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The package name serves as the channel id; channels exist only from Android 8 (O), hence
        // the version check.
        String channel = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target.
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Fixed id 1, so each new notification replaces the previous one instead of stacking.
        manager.notify(1, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Group 1 of the first match, or "" when nothing matches.
     */
    public static String getRegexBack(String text, String pattern) {
        // The pattern is compiled on every call and must contain at least one capture group for
        // group(1).
        Matcher match = Pattern.compile(pattern).matcher(text);
        return match.find() ? match.group(1) : "";
    }

    public static ArrayList<String> getRegexBackArray(String text, String pattern) {
        // Delegates to regex.getBackArray.
        return regex.getBackArray(text, pattern);
    }

    public static String getRandomName() {
        return UUID.randomUUID().toString();
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public static String pasteText(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        return text == null ? "" : text.toString();
    }

    /**
     * Turns XML character entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and numeric ones) back into
     * their characters.
     */
    public static String xmlCharacterConverter(String text) {
        // Example: "&lt;b&gt; &#65;&#x42;" becomes "<b> AB". An unlisted named entity such as
        // &nbsp; is left as is.
        Matcher match = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(text);
        StringBuffer converted = new StringBuffer();
        while (match.find()) {
            String entity = match.group(1);
            String character;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                character = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else if (entity.startsWith("#")) {
                character = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            } else {
                // Position in the name list picks the character: "quot" is index 3, the substring
                // starts at '"', and its first character is taken.
                character = "&<>\"'".substring(Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(entity)).substring(0, 1);
            }
            // quoteReplacement keeps a decoded "$" or "\" from being read as a group reference.
            match.appendReplacement(converted, Matcher.quoteReplacement(character));
        }
        match.appendTail(converted);
        return converted.toString();
    }

    private static String extension(String path) {
        String name = new File(path).getName();
        // Only the last name segment is examined, so "my.dir/file" gives "". Example: "Clip.MP4"
        // gives "mp4". Locale.ENGLISH keeps lower-casing independent of the device language.
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
    }

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isImage(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isPDF(String path) {
        return extension(path).equals("pdf");
    }

    /**
     * Puts src into folder under its own name; the source is removed when deleteSource is true
     * and kept (a copy) when it is false.
     */
    public static void moveFile(File src, File folder, boolean deleteSource) throws IOException {
        File destination = new File(folder, src.getName());
        // Renaming is tried first when moving. If it fails, for example across storage volumes,
        // the code falls back to copy and delete.
        if (deleteSource && src.renameTo(destination)) {
            return;
        }
        // An existing file with the same name at the destination is overwritten. If the copy
        // throws, the source is still in place.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // When deletion fails after a successful copy, both files exist and the error is reported.
        if (deleteSource && !src.delete()) {
            throw new IOException("Cannot remove " + src);
        }
    }

    /**
     * Asks the media scanner to scan the path, so the media store lists the new file.
     */
    public static void addTogallery(File file, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * A scan of a path that is gone removes its media store entry.
     */
    public static void removeFromGallery(File file, Context context) {
        addTogallery(file, context);
    }

    private static Uri mediaUri(String path, Activity activity) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        return type == null ? "*/*" : type;
    }

    /**
     * Opens the file in a viewer or player app.
     */
    public static void mPlayer(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mediaUri(path, activity), mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app can open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void mediaShare(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, mediaUri(path, activity));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the target app each time.
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
