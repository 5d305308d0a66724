/*
 * Sends one HTTP request with a desktop browser User-Agent and returns the response body as text,
 * or "" when the request fails. A POST body is written by sendBody before the status is read. One
 * 301, 302 or 303 is followed by hand, and the request, body included, is repeated on the Location
 * URL with the same method. POST lines are joined with nothing between them; every other method
 * keeps each line with a trailing "\n".
 */
package utils;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class httpurlconnection {
    /**
     * Sends one request and returns the response body as text, sending body when the method is
     * post; a failed request gives "".
     */
    public static String httpRequest(String urlString, String method, String body) {
        // Lets network calls run on the main thread without StrictMode refusing them; this policy
        // stays on the calling thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StringBuilder response = new StringBuilder("");
        URL url;
        HttpURLConnection urlConnection;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method.toUpperCase());
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            // This static setting is the default for every HttpURLConnection the process opens
            // afterwards, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            sendBody(urlConnection, method, body);
            boolean redirect = false;

            // A 301, 302 or 303 can still arrive here when the connection does not follow it
            // itself, as when the redirect switches between http and https.
            int status = urlConnection.getResponseCode();
            // Only these three codes are redirected; any other non-200 code, such as 404, is read
            // from this connection, where getInputStream throws and the method gives "".
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    redirect = true;
                }
            }

            // Only one hop is taken, and only the second connection gets the 5500 ms read and
            // connect timeouts. A missing Location header makes new URL throw, which ends in "".
            if (redirect) {

                // get redirect url from "location" header field
                String newUrl = urlConnection.getHeaderField("Location");

                // open the new connection again
                urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();

                urlConnection.setRequestMethod(method.toUpperCase());
                urlConnection.setReadTimeout(5500);
                urlConnection.setConnectTimeout(5500);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                sendBody(urlConnection, method, body);
            }

            if (method.toLowerCase().equals("post")) {
                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // Line breaks are dropped here: a response of "a\nb" becomes "ab".
                        response.append(inputLine);
                    }
                    in.close();
                } catch (Exception e) {
                    // Any text read before the failure is discarded.
                    return "";
                } finally {
                    urlConnection.disconnect();
                }
            } else {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Every line, the last included, gets "\n": "a\nb" becomes "a\nb\n".
                        response.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    urlConnection.disconnect();
                }

            }
        } catch (IOException e) {
            // response is still empty at this point, so a bad URL, a failed connect or a failed
            // send gives "".
            e.printStackTrace();
        }
        return response.toString();
    }

    /** A POST's body has to be written before the response is asked for. */
    private static void sendBody(HttpURLConnection connection, String method, String body) throws IOException {
        // Methods other than POST send no body, even when body is not null.
        if (method.toLowerCase().equals("post")) {
            connection.setDoOutput(true);
            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                // writeBytes keeps only the low byte of each char, so the body goes out as one
                // byte per character.
                wr.writeBytes(body);
            }
        }
    }
}
