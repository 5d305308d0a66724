/*
 * Dialog offered for a list of video URLs passed in the "videosList" argument, with buttons to
 * cancel, watch the video or download it. Watching and downloading both run behind a storage-write
 * Permission check. Permission holds the action as a Runnable, and onRequestPermissionsResult
 * hands the grant result back to it. downloader saves into the folder from mBaseFolderPath under a
 * random name plus the URL's extension. It appends the returned download id and the URL to
 * MainActivity's static lists. onCreateView must run first, because it loads the preferences that
 * downloader and mBaseFolderPath read.
 */
package com.pelvedor.socialmediavideodownloader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.activities.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import utils.Permission;
import utils.allinone;
import utils.downloaderFile;
import utils.webtools;

public class NewDownloadDialogFragment extends DialogFragment {
    private SharedPreferences preferences;
    private ArrayList<String> videos = new ArrayList<>();
    /**
     * Holds the most recent request; each button click replaces it, and onRequestPermissionsResult
     * acts on whichever one is current.
     */
    private Permission mPermission;
    /**
     * Request code that lets onRequestPermissionsResult pick out the result of this storage
     * request.
     */
    private final int REQUEST_WRITE_STORAGE = 123;
    private int item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.newdownloaddialog, container, false);
        preferences = getActivity().getSharedPreferences(
                getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        Button btnWatchVideo = rootView.findViewById(R.id.btnWatch);
        Button btnDownloadVideo = rootView.findViewById(R.id.btnDownload);
        // May be null when the argument is missing; then the duplicate removal below is skipped.
        videos = getArguments().getStringArrayList("videosList");
        if (videos != null) {
            // Duplicates are removed through a HashSet, which drops the original order. With
            // ["a","b","a"] the list keeps two entries, and videos.get(0) is whichever one the set
            // iterated first.
            Set<String> hsvideo = new HashSet<>(videos);
            videos.clear();
            videos.addAll(hsvideo);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        btnDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        // Needs at least one URL in videos; only the first entry is downloaded.
                        downloader(videos.get(0));
                    }
                };
                mPermission = new Permission(
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        func, REQUEST_WRITE_STORAGE);
                // Permission.check decides when func runs. A grant result for this request comes
                // back through onRequestPermissionsResult.
                mPermission.check(getActivity());
            }
        });

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("vid", videos.get(0));
                        getActivity().startActivity(intent);
                    }
                };
                // Unlike the download button, this one closes the dialog before the permission
                // check, so the player starts with the dialog already gone.
                getDialog().dismiss();
                mPermission = new Permission(
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        func, REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        return rootView;
    }

    void downloader(String webAddress) {
        // The soft keyboard is hidden only when some view in the activity currently has focus.
        View view = getActivity().getCurrentFocus();

        if(view != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        try {
            // Target file is the base folder, a separator, a random name and the extension taken
            // from the URL.
            String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName()
                    + webtools.getExtensionFromUrl(webAddress);
            // When the setting was never stored, the download notification is shown, because the
            // default is true.
            boolean showNotificationDownloader = preferences.getBoolean(
                              getResources().getString(R.string.pref_notificationdownloader), true);


            // The notification download id and its URL are appended to these static lists back to
            // back, here and in the retry in the catch.
            MainActivity.downloadid.add(downloaderFile.notificationDownloader(getActivity(),
                    webAddress, pathToSave, showNotificationDownloader));
            MainActivity.downloadidUrls.add(webAddress);
            // The toast and dismissal happen only while the dialog is still shown, since the
            // download can start after the dialog is gone.
            if (isVisible()) {
                Toast.makeText(getActivity(), "Download started ...",
                        Toast.LENGTH_LONG).show();
                getDialog().dismiss();
            }
        } catch (Exception e) {
            // On any exception the same steps are tried once more, with a new random name; this
            // second try doesn't dismiss the dialog.
            try {
                String pathToSave = mBaseFolderPath() + File.separator +
                        allinone.getRandomName() + webtools.getExtensionFromUrl(webAddress);
                boolean showNotificationDownloader = preferences.getBoolean(
                        getResources().getString(R.string.pref_notificationdownloader), true);
                MainActivity.downloadid.add(downloaderFile.notificationDownloader(getActivity(),
                        webAddress, pathToSave, showNotificationDownloader));
                MainActivity.downloadidUrls.add(webAddress);
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Download started ...",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e1) {
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Failed. Please try again or try Other link.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the folder stored under pref_dir unless it holds the "DEFAULT" marker. Otherwise it
     * builds the app folder on external storage and stores it, so later calls take the first
     * branch.
     */
    String mBaseFolderPath() {
        if (!preferences.getString(getResources().getString(R.string.pref_dir),
                "DEFAULT").equals(
                "DEFAULT")) {
            String path = preferences.getString(getResources().getString(R.string.pref_dir),
                    "DEFAULT");
            if (!new File(path).exists()) {
                // mkdir makes only the last path element, and its result isn't checked, so the
                // path is returned either way.
                new File(path).mkdir();
            }
            return path;
        } else {
            String path = Environment.getExternalStorageDirectory() + File.separator +
                    getResources().getString(R.string.foldername);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            // apply writes the preference asynchronously; the in-memory value is updated at once
            // for the next read.
            editor.apply();
            return path;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which matches the single permission this
        // fragment requests.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                // new Handler() binds to the calling thread's looper; the granted or denied
                // callback runs there 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPermission.grantedPermission(getActivity());
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPermission.notgrantedPermission(getActivity());
                    }
                }, 500);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        try {
            // requestFeature must come before the dialog's content is set, which is why it runs
            // here before the view is attached; any exception is ignored.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.getMessage();
        }
        // Touching outside doesn't close the dialog; only the buttons or back do.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // The window's size is set in onStart, after the view is attached: full width, and
                // a height that follows the inflated layout.
                dialog.getWindow().
                        setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
