/*
 * Shows the files in the WhatsApp/Media/.Statuses folder on external storage as a two-column grid,
 * newest first, with a no-data label when there is nothing to show. onCreateView inflates the
 * layout and initView wires the grid and back arrow. loadMediaAsync then asks Permission to check
 * write-storage access and run loadMedia once access is held. If a request has to be made,
 * onRequestPermissionsResult handles the same request code and either reloads after 500 ms or
 * shows the refusal toast. loadMedia fills the shared file array, sorts it and hands it to
 * WhatsAppAdapterOld.
 */
package com.pelvedor.socialmediavideodownloader.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.adapters.WhatsAppAdapterOld;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import utils.Permission;

public class WhatsaAppDownloadFragment extends Fragment {

    Permission mPermission;
    TextView txt_no_data;

    Uri whatsappStatusUri;
    String whatsappStatus;
    File whatsappStatusFile, file;
    /**
     * Kept between loadMedia calls, so a later call that skips listing still sees the previous
     * array; loadMedia re-checks the directory before using it.
     */
    File[] whatsappStatusFiles;


    private RecyclerView mRecyclerView;

    /**
     * Ties the storage request made in loadMediaAsync to the matching case in
     * onRequestPermissionsResult.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;

    public WhatsaAppDownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsa_app_download, container, false);
        initView(view);
        loadMediaAsync();
        return view;
    }
    private void loadMediaAsync(){
        Runnable func = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };
        // When the permission is already held, or the device is below Android M, Permission runs
        // func straight away on this thread, so loadMedia runs before onCreateView returns.
        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},func,CODE_REQUEST_PERMISSION_STORAGE);
        // With no attached activity nothing is checked or loaded, and the no-data label stays
        // hidden.
        if (getActivity() != null) {
            mPermission.check(getActivity());
        }
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        txt_no_data =  view.findViewById(R.id.txt_no_data);
        txt_no_data.setVisibility(View.GONE);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));


        ImageView back_arrow = view.findViewById(R.id.back_arrow);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

    }

    private void loadMedia(){

        whatsappStatus  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        whatsappStatusFile = new File(whatsappStatus);
        whatsappStatusUri = Uri.fromFile(whatsappStatusFile);

        String state = Environment.getExternalStorageState();
        ArrayList<String> fileNames = new ArrayList<>();
        // Listing only happens when external storage is mounted and the status path is a
        // directory; listFiles can still return null, for example on an I/O error.
        if ((Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory())) {
            whatsappStatusFiles = whatsappStatusFile.listFiles();
            if (whatsappStatusFiles != null) {
                for (int i = 0; i < whatsappStatusFiles.length; i++) {
                    file = whatsappStatusFiles[i];
                    fileNames.add(file.getName());
                }
            }
        }

        if(whatsappStatusFiles != null) {
            // Repeats the mount and directory check because whatsappStatusFiles may still hold an
            // array from an earlier call.
            if ((Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory())) {

                // newest first
                Arrays.sort(whatsappStatusFiles, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                });
                // An empty directory gives a zero-length array, which shows the no-data label
                // instead of an empty grid.
                if (whatsappStatusFiles.length <= 0) {
                    txt_no_data.setVisibility(View.VISIBLE);
                } else {
                    txt_no_data.setVisibility(View.GONE);

                    RecyclerView.Adapter mAdapter = new WhatsAppAdapterOld(getActivity(), whatsappStatusFiles);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                }
            }else {
                txt_no_data.setVisibility(View.VISIBLE);
            }
        }else {
            txt_no_data.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE:{
                // A cancelled request gives an empty grantResults and is treated as a refusal;
                // only the first result is read, since one permission is requested.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // new Handler() binds to this thread's looper, so loadMedia runs on this
                    // thread 500 ms later.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            loadMedia();
                        }
                    },500);
                } else {
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            mPermission.notgrantedPermission(getActivity());
                        }
                    },500);
                }
                return;
            }

        }
    }

}
