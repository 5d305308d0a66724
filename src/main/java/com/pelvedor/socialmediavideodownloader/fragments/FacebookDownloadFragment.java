/*
 * Hosts a WebView that starts on a shared link or on the mobile Facebook home page. After each
 * page finishes loading, a script URL from web.code is loaded into the page. The page calls back
 * into a Java object registered under the name "set". Those callbacks run off the UI thread, so
 * the URLs they gather are passed to showDownloadDialog, which posts the NewDownloadDialogFragment
 * onto the UI thread. The back arrow delegates to the activity's back handling and logs an
 * analytics event.
 */
package com.pelvedor.socialmediavideodownloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelvedor.socialmediavideodownloader.NewDownloadDialogFragment;
import com.pelvedor.socialmediavideodownloader.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import utils.allinone;
import utils.webtools;
import web.code;

/**
 * The in-app browser: after each page loads, web.code's script reports the video that starts
 * playing through the "set" interface, which offers it in NewDownloadDialogFragment.
 */
public class FacebookDownloadFragment extends Fragment {
    /**
     * Assigned in onCreateView; it is used only after the view exists.
     */
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_download, container, false);
        ImageView back_arrow = view.findViewById(R.id.back_arrow);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                // Logged after the back press, so it still runs when there is no activity to go
                // back in.
                allinone.logEvent("back_arrow", "FacebookBackButton", "ImageView", "back_button_pressed");
            }
        });

        webView = view.findViewById(R.id.webView);
        // JavaScript must be on both for the injected script to run and for window.set to be
        // reachable.
        webView.getSettings().setJavaScriptEnabled(true);
        // "set" is the global name the page's script uses; renaming it breaks every callback.
        webView.addJavascriptInterface(new VideoSourceInterface(), "set");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-injects the script after every finished page load, because navigation
                // discards what earlier pages ran.
                view.loadUrl(code.url());
            }
        });
        // A non-null "sharedurl" argument means the screen was opened for a shared link, which is
        // rewritten by webtools.builderURL before loading.
        String sharedurl = getArguments() != null ? getArguments().getString("sharedurl") : null;
        webView.loadUrl(sharedurl != null ? webtools.builderURL(sharedurl) : "https://m.facebook.com/");
        return view;
    }

    /**
     * Interface callbacks arrive on a WebView background thread, so the dialog is shown through
     * runOnUiThread. An empty list or a detached fragment returns without showing anything.
     */
    private void showDownloadDialog(final ArrayList<String> videos) {
        if (getActivity() == null || videos.isEmpty()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewDownloadDialogFragment dialog = new NewDownloadDialogFragment();
                Bundle b = new Bundle();
                // The dialog reads the URLs from the "videosList" key.
                b.putStringArrayList("videosList", videos);
                dialog.setArguments(b);
                dialog.show(getActivity().getSupportFragmentManager(), NewDownloadDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Called by the injected script as window.set.onVSI and window.set.onVSSI.
     */
    class VideoSourceInterface {
        @JavascriptInterface
        public void onVSI(String url, String title, String pageUrl) {
            ArrayList<String> videos = new ArrayList<>();
            videos.add(url);
            showDownloadDialog(videos);
        }

        @JavascriptInterface
        public void onVSSI(String sources, String title, String pageUrl) {
            ArrayList<String> videos = new ArrayList<>();
            try {
                // sources must be a JSON array of strings, for example ["a.mp4","b.mp4"], which
                // gives two entries. Malformed JSON returns before any dialog is shown.
                JSONArray array = new JSONArray(sources);
                for (int i = 0; i < array.length(); i++) {
                    videos.add(array.getString(i));
                }
            } catch (JSONException e) {
                return;
            }
            showDownloadDialog(videos);
        }
    }
}
