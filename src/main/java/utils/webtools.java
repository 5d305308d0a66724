package utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class webtools {
    /**
     * The URL to fetch from typed, pasted or shared text: its first http(s) URL, else the text
     * trimmed, so that a caller's URL check can refuse text without one. Null gives "".
     */
    public static String builderURL(String text) {
        if (text == null) {
            return "";
        }
        Matcher match = Pattern.compile("https?://[^\\s\"']+").matcher(text);
        return match.find() ? match.group() : text.trim();
    }

    /**
     * The extension of the URL's path with its dot, for example ".mp4"; query and fragment are
     * left out, and a path without one gives "".
     */
    public static String getExtensionFromUrl(String url) {
        String path = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", "").split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
    }
}
