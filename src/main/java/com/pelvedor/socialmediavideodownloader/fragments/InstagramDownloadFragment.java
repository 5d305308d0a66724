/*
 * Lets the user enter or paste a post link, fetches that page in the background, and shows a
 * preview with play and download buttons for the media found in it. A button press, the keyboard
 * action or a shared URL in the arguments leads to startFetch, which clears the old lists, pulls
 * the first http(s) link out of the text field and starts HtmlLoaderTask. Its onPostExecute
 * scrapes og:video and og:image tags, then either calls showResults or holds the lists for
 * onResume. showResults keeps only http URLs and reveals the preview. downloader then saves the
 * first video, or else the first image, to the folder from mBaseFolderPath and records the
 * download in MainActivity's lists.
 */
package com.pelvedor.socialmediavideodownloader.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.activities.VideoPlayerActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import utils.Permission;
import utils.allinone;
import utils.downloaderFile;
import utils.httpurlconnection;
import utils.webtools;

/**
 * Results from the page fetch are kept in the static fields below. If a fetch finishes while no
 * instance is active, it is held and shown on the next onResume.
 */
public class InstagramDownloadFragment extends Fragment {
    TextView example;
    Button btnPaste;
    Button btnshow;
    String html = "";
    String desc = "";
    String url = "";
    EditText textField;
    /**
     * Media URLs scraped from the last fetched page. onPostExecute, onResume and showResults
     * assign new lists to these fields, while startFetch clears the current lists in place.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    ProgressDialog prgDialog;
    SharedPreferences preferences;
    static int counter = 5;
    /**
     * Static, so it is shared by every instance. onCreate and onResume set it and onDestroy clears
     * it. HtmlLoaderTask reads it to decide whether to show results now or hold them.
     */
    static boolean active = false;
    /**
     * Set when a fetch finishes while the fragment is not active; onResume then replays
     * showResults with the held lists and clears it.
     */
    static boolean resultHeld = false;
    /**
     * Lists handed over by a fetch that finished while inactive; onResume assigns them back to
     * videolist and imagelist.
     */
    static ArrayList<String> heldVideos = new ArrayList<>(), heldImages = new ArrayList<>();
    /**
     * Shared by the paste and show buttons, so a press of either within 2000 ms of the last
     * accepted press of either is ignored.
     */
    private long mLastClickTime = 0;

    Permission mPermission;
    /**
     * Request code passed to each Permission built below for write-storage access.
     */
    final int REQUEST_WRITE_STORAGE = 123;

    ImageView imgCancel, imgDownload, imageViewContentImage, imageViewVideoIcon;
    LinearLayout container_content_image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_instagram_download, container, false);
        // Opened here because mBaseFolderPath and downloader read the download folder and the
        // notification setting from these preferences.
        preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        initView(view);
        return view;
    }

    private void initView(View view) {
        textField = view.findViewById(R.id.webobo);
        btnPaste = view.findViewById(R.id.btndl);
        btnshow = view.findViewById(R.id.btnshow);

        imageViewContentImage = view.findViewById(R.id.imageViewContentImage);
        imageViewVideoIcon = view.findViewById(R.id.imageViewVideoIcon);
        imgCancel = view.findViewById(R.id.imgCancel);
        imgDownload = view.findViewById(R.id.imgDownload);

        container_content_image = view.findViewById(R.id.container_content_image);
        // The preview starts hidden until showResults finds an image. INVISIBLE keeps the
        // container's space in the layout, while the video icon is GONE.
        hideDownloadContainer();
        hideVideoIcon();
        // One dialog is reused for every fetch. It is not cancelable, so it stays up until
        // showResults or the invalid-URL branch of startFetch dismisses it.
        prgDialog = new ProgressDialog(getContext());

        prgDialog.setCancelable(false);
        ImageView back_arrow = view.findViewById(R.id.back_arrow);

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                allinone.logEvent("back_arrow", "InstagramBackButton", "ImageView", "back_button_pressed");
            }
        });

        imageViewVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The player launch is wrapped in a Runnable and handed to Permission together
                // with the write-storage permission, so whether and when it runs is decided by
                // that check.
                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        Intent vViewImage = new Intent(getContext(), VideoPlayerActivity.class);
                        // Only the first video URL is passed. showResults shows this icon only
                        // when videolist is non-empty.
                        vViewImage.putExtra("vid", videolist.get(0));
                        startActivity(vViewImage);
                        allinone.logEvent("imageViewVideoIcon", "InstagramVideoIcon", "ImageView", "play_video_clicked");
                    }
                };

                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, REQUEST_WRITE_STORAGE);
                if (getActivity() != null) {
                    mPermission.check(getActivity());
                }
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideoIcon();
                hideDownloadContainer();
                allinone.logEvent("imgCancel", "InstagramCancelImageButton", "ImageButton", "cancel_download_button_click");
            }
        });

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Runnable functionVideo = new Runnable() {
                    public void run() {
                        downloader(videolist.get(0), container_content_image);
                    }
                };

                final Runnable functionImage = new Runnable() {
                    public void run() {
                        downloader(imagelist.get(0), container_content_image);
                    }
                };

                // Video takes priority: when a post has both, only the first video is downloaded,
                // and the image is used only when no video was found.
                if (videolist.size() > 0) {
                    mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, functionVideo, REQUEST_WRITE_STORAGE);
                } else if (imagelist.size() > 0) {
                    mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, functionImage, REQUEST_WRITE_STORAGE);
                }
                if (getActivity() != null) {
                    mPermission.check(getActivity());
                }

                allinone.logEvent("imgDownload", "InstagramDownloadImageButton", "ImageButton", "download_button_click");
            }
        });

        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (!textView.getText().toString().isEmpty()) {
                    // Fetches only for non-empty text. The url set here is replaced inside
                    // startFetch, which rereads the field. Returning false leaves the event
                    // unconsumed, so default editor handling still runs.
                    url = webtools.builderURL(textView.getText().toString());
                    if (prgDialog != null) {
                        prgDialog.setMessage("Loading...");
                        prgDialog.show();
                    }
                    startFetch();
                }
                return false;
            }
        });

        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (textField != null) {
                    // The clipboard text is normalised by builderURL and written into the field,
                    // because startFetch reads the link from the field rather than from url.
                    textField.setText(webtools.builderURL(allinone.pasteText(getActivity())));
                    url = textField.getText().toString();
                    if (prgDialog != null) {
                        prgDialog.setMessage("Loading...");
                        prgDialog.show();
                    }
                    startFetch();
                }
                allinone.logEvent("btnPaste", "InstagramPasteButton", "Button", "paste_button_click");
            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // As with paste, what startFetch uses is the field's text, not this url value.
                url = webtools.builderURL(textField.getText().toString());
                if (prgDialog != null) {
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                }
                startFetch();
                allinone.logEvent("btnshow", "InstagramShowContentButton", "Button", "show_content_button_click");
            }
        });
    }

    private void showDownloadContainer() {
        if (container_content_image != null) {
            container_content_image.setVisibility(LinearLayout.VISIBLE);
        }
    }

    private void hideDownloadContainer() {
        if (container_content_image != null) {
            container_content_image.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    private void showVideoIcon() {
        if (imageViewVideoIcon != null) {
            imageViewVideoIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideoIcon() {
        if (imageViewVideoIcon != null) {
            imageViewVideoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the request off the main thread with URL, method and body in that order, then parses
     * the page on the main thread in onPostExecute.
     */
    private class HtmlLoaderTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return httpurlconnection.httpRequest(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            html = output;
            Log.e("INSTA HTML", html);
            videolist = allinone.getRegexBackArray(html, "property=\"og:video\" content=\"([^\"]+)\"");
            imagelist = allinone.getRegexBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            desc = allinone.getRegexBack(html, "\"caption\": \"([^\"]+)\"");

            if (imagelist.size() > 0) {
                // A 150x150 thumbnail as the first image is treated as a post with no content: the
                // user is told there are no results and the image list is emptied, so showResults
                // shows no preview.
                if (imagelist.get(0).toLowerCase().contains("/s150x150/")) {
                    // A fetch that ends after its screen is gone has no context for the dialog.
                    if (getContext() != null) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("There is No results")
                                .setMessage("There might be many reasons for that\n1) Post might not be public\n2) Post might have been deleted")
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                    imagelist.clear();
                }
            }

            // Posting results touches views, so it runs only while the fragment is active;
            // otherwise it is deferred through resultHeld.
            if (active) {
                if (counter != 5) {
                    counter++;
                }

                showResults();
            } else {
                resultHeld = true;
                // The lists are handed over by reference, not copied.
                heldVideos = videolist;
                heldImages = imagelist;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only here, not in onPause, so a paused fragment still counts as active and
        // receives results directly.
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A shared URL is loaded once: it is taken out of the arguments when read.
            if (getArguments() != null && getArguments().containsKey("sharedurl")) {
                if (textField != null) {
                    textField.setText(webtools.builderURL(getArguments().getString("sharedurl")));
                    getArguments().remove("sharedurl");
                    url = textField.getText().toString();
                    if (prgDialog != null) {
                        prgDialog.setMessage("Loading...");
                        prgDialog.show();
                        startFetch();
                    }
                }
            }

            // Marks the fragment active before the held-result check below.
            active = true;
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Replays a result that arrived while the fragment was inactive; resultHeld is cleared
        // first so it is shown only once.
        if (active & resultHeld) {
            resultHeld = false;
            videolist = heldVideos;
            imagelist = heldImages;
            showResults();
        }
    }

    void showResults() {
        // removeAll drops every null and every empty-string entry, not only the first match.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        ArrayList<String> httpImages = new ArrayList<>();
        String image;
        if (imagelist.size() > 0) {
            for (int v = 0; v < imagelist.size(); v++) {
                image = imagelist.get(v);
                if (image.toLowerCase().startsWith("http")) {
                    // URLs taken from the page are converted for XML character entities before use.
                    httpImages.add(allinone.xmlCharacterConverter(image));
                }
            }
        }
        imagelist = httpImages;

        ArrayList<String> httpVideos = new ArrayList<>();
        String video;
        // Same filter for videos. A video found without any image is never shown, because the
        // preview below depends on imagelist.
        for (int e = 0; e < videolist.size(); e++) {
            video = videolist.get(e);
            if (video.toLowerCase().startsWith("http")) {
                httpVideos.add(allinone.xmlCharacterConverter(video));
            }
        }
        videolist = httpVideos;

        // m3u8 entries are filtered the same way but not passed through the converter.
        ArrayList<String> httpM3u8 = new ArrayList<>();
        String m3u8 = "";
        for (int e = 0; e < m3u8list.size(); e++) {
            m3u8 = m3u8list.get(e);
            if (m3u8.toLowerCase().startsWith("http")) {
                httpM3u8.add(m3u8);
            }
        }
        m3u8list = httpM3u8;

        if (prgDialog != null) {
            if (prgDialog.isShowing())
                prgDialog.dismiss();
        }

        // The preview appears only if at least one image survived the filter, and the video icon
        // is added when a video is also present.
        if (imagelist.size() > 0) {
            showDownloadContainer();
            if (videolist.size() > 0) {
                showVideoIcon();
            } else {
                hideVideoIcon();
            }

            // Picasso loads the first image asynchronously into the preview view.
            Picasso.get().load(imagelist.get(0)).into(imageViewContentImage);

        }
    }

    /**
     * Hides the keyboard, builds a random file name in the download folder and queues the download
     * through notificationDownloader. The returned id goes into MainActivity.downloadid, the list
     * QueueFragment displays. If the first attempt throws, the same steps run once more, and on
     * that success the container is also hidden. A second failure only shows a toast.
     */
    private void downloader(String webAddress, LinearLayout linear) {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        try {
            // The path is folder, separator, random name, then whatever getExtensionFromUrl
            // returns; no dot is added here, so any dot must come from that extension string.
            String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(webAddress);
            // Notifications default to shown when the preference was never set.
            boolean showNotificationDownloader = preferences.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            MainActivity.downloadid.add(downloaderFile.notificationDownloader(getContext(),webAddress,pathToSave,showNotificationDownloader));
            // The id list and the URL list are appended as a pair here and in the second attempt
            // below.
            MainActivity.downloadidUrls.add(webAddress);
            Toast.makeText(getContext(), "Download started ...", Toast.LENGTH_LONG).show();
        }catch (Exception ed){
            try{
                String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(webAddress);
                boolean showNotificationDownloader = preferences.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
                MainActivity.downloadid.add(downloaderFile.notificationDownloader(getContext(),webAddress,pathToSave,showNotificationDownloader));
                MainActivity.downloadidUrls.add(webAddress);
                Toast.makeText(getContext(), "Download started ...", Toast.LENGTH_LONG).show();
                linear.setVisibility(View.INVISIBLE);
            }catch (Exception exception){
                Toast.makeText(getContext(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the folder saved under pref_dir, with "DEFAULT" marking that none was chosen yet.
     * Otherwise it uses the foldername resource under external storage and saves that path, so
     * later calls take the first branch. In either branch a missing folder is made with mkdir,
     * which creates only the last directory and not missing parents.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT")
                .equals("DEFAULT")) {
            mBaseFolderPath = preferences.getString(getResources().getString(R.string.pref_dir),
                    "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                //If File is not present create directory
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment
                    .getExternalStorageDirectory()
                    + File.separator
                    + getResources().getString(R.string.foldername);
            if (!new File(mBaseFolderPath).exists()) {
                // Create New Directory
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }

    private void startFetch() {
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        hideVideoIcon();
        hideDownloadContainer();

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        url = textField.getText().toString();
        if (allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null) {
                if (prgDialog.isShowing())
                    prgDialog.dismiss();
            }
            Toast.makeText(getContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            url = allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            loadContent(url);
        }
    }

    /**
     * Fetches the post's page; its og:video and og:image tags give the media.
     */
    void loadContent(String url) {
        // Sends a GET with an empty body; the page comes back in HtmlLoaderTask.onPostExecute.
        new HtmlLoaderTask().execute(url, "get", "");
    }
}
