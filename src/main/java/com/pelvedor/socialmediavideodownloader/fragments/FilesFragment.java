/*
 * Lists downloaded images and videos from one folder in a two-tab pager. The folder comes from the
 * app's shared preferences. On first use it is a default folder under external storage, which is
 * then saved. loadMedia clears and refills imagesData and videosData from that folder, newest
 * first, and pushes the lists into pages that already have a view. It runs after the storage
 * permission check, a granted permission request, a folder choice from the options menu, a file
 * move and a finished rename.
 */
package com.pelvedor.socialmediavideodownloader.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvedor.socialmediavideodownloader.DialogRenameFragment;
import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.adapters.RecylerviewMapAdapter;
import com.google.android.material.tabs.TabLayout;
import com.macao.directorypicker.DirectoryPickerActivity;
import com.macao.directorypicker.directoryPickerConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import utils.Permission;
import utils.allinone;

public class FilesFragment extends Fragment implements DialogRenameFragment.OnCompleteListener {
    public String folderName="";
    /**
     * Source path for a move; it is static and onActivityResult reads it on the
     * ACTIVITY_CODE_REQUEST_PATH result, so it must be non-empty by then or the move is refused.
     */
    public static String filepath="";
    public final int CODE_REQUEST_PERMISSION_STORAGE=123;
    public final int REQUEST_DIRECTORY = 8729;
    /**
     * The same list objects go into page arguments and into dataUpdated; loadMedia clears and
     * refills them rather than replacing them.
     */
    ArrayList<RecylerviewMapAdapter> imagesData=new ArrayList<>();
    ArrayList<RecylerviewMapAdapter> videosData=new ArrayList<>();
    Permission mPermission;
    SharedPreferences sharedPref;
    public static int ACTIVITY_CODE_REQUEST_PATH=234;
    ViewPager viewPager;
    public FilesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_files, container, false);
        initViews(view);
        allinone.hideKeyboard(getActivity());
        return view;
    }

    private void initViews(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(new SectionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        folderName=getResources().getString(R.string.foldername);
        // sharedPref must be set before the permission check below, because loadMedia reads the
        // folder through mBaseFolderPath, which uses this field.
        sharedPref = getActivity().getSharedPreferences(getResources().
                getString(R.string.pref_appname), Context.MODE_PRIVATE);
        viewPager.setCurrentItem(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        Runnable func = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };
        // The helper gets loadMedia to run and the same request code that
        // onRequestPermissionsResult matches, so a grant from the system dialog also loads the
        // lists.
        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, CODE_REQUEST_PERMISSION_STORAGE);
        if (getActivity() != null)
            mPermission.check(getActivity());
    }

    /**
     * Puts videosData under the key "videos", which FilesVideosFragment reads in onCreate; later
     * changes reach the page through dataUpdated.
     */
    private Fragment returnVideoFragment(){
        Fragment fragment=new FilesVideosFragment();
        Bundle b=new Bundle();
        b.putParcelableArrayList("videos",videosData);
        fragment.setArguments(b);
        return fragment;
    }
    private Fragment returnImagesFragment(){
        Fragment fragment=new ImagesFragment();
        Bundle b=new Bundle();
        b.putParcelableArrayList("images",imagesData);
        fragment.setArguments(b);
        return fragment;
    }

    private void loadMedia(){
        // Clearing first keeps entries of an earlier folder or of deleted files out of the rescan.
        imagesData.clear();
        videosData.clear();
        loadFiles();
        // pages already shown get the new lists
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // A page gets imagesData when it is also an ImagesFragment, otherwise videosData;
            // pages without a view are skipped because dataUpdated needs the RecyclerView made in
            // onCreateView.
            if (page instanceof FilesVideosFragment && page.getView() != null) {
                ((FilesVideosFragment) page).dataUpdated(page instanceof ImagesFragment ? imagesData : videosData);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_files, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "Download folder": the picked folder comes back as REQUEST_DIRECTORY
        if (item.getItemId() == R.id.download_folder) {
            startActivityForResult(new Intent(getActivity(), DirectoryPickerActivity.class), REQUEST_DIRECTORY);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans only the folder's direct children, without recursion. Audio and PDF files pass the
     * filter but match neither branch, so they end up in neither list. If listFiles returns null,
     * nothing is added and no sort runs.
     */
    private void loadFiles() {
        File file = new File(mBaseFolderPath());
        File[] children = file.listFiles();
        if(children!=null){
            for(File mfile:children){
                if(!mfile.isDirectory() && (allinone.isVideo(mfile.getAbsolutePath())|| allinone.isAudio(mfile.getAbsolutePath())|| allinone.isImage(mfile.getAbsolutePath()) || allinone.isPDF(mfile.getAbsolutePath())))
                {
                    RecylerviewMapAdapter mdData = new RecylerviewMapAdapter(mfile.getAbsolutePath(), mfile.getName(),
                            (mfile.lastModified()));
                    if(!mfile.isDirectory()) {
                        // A file that counts as both video and image goes only to videosData,
                        // since video is tested first.
                        if (allinone.isVideo(mdData.getFilePath())){
                            videosData.add(mdData);
                        }
                        else if(allinone.isImage(mdData.getFilePath())){
                            imagesData.add(mdData);
                        }
                    }

                }

            }
            // Newest files first
            Collections.sort(imagesData, new Comparator<RecylerviewMapAdapter>() {
                @Override
                public int compare(RecylerviewMapAdapter m1, RecylerviewMapAdapter m2) {
                    // The arguments are swapped for descending order: times 200 and 100 put the
                    // file at 200 first.
                    return m2.getLastModifed().compareTo(m1.getLastModifed());
                }
            });
            Collections.sort(videosData, new Comparator<RecylerviewMapAdapter>() {
                @Override
                public int compare(RecylerviewMapAdapter m1, RecylerviewMapAdapter m2) {
                    return m2.getLastModifed().compareTo(m1.getLastModifed());
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ACTIVITY_CODE_REQUEST_PATH){
            // Only a null Intent or an empty filepath counts as failure here; resultCode is not
            // looked at.
            if(!filepath.isEmpty() && data!=null){
                File src = new File(filepath);
                File destination = new File(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                try {
                    // The lists are reloaded right after the move. The gallery is then updated
                    // from src to destination, and an IOException skips all of these steps.
                    allinone.moveFile(src, (destination), true);
                    loadMedia();
                    Toast.makeText(getContext(), "Moved Successful.", Toast.LENGTH_SHORT).show();
                    allinone.removeFromGallery(src, getContext());
                    allinone.addTogallery(destination, getContext());
                } catch (IOException e) {
                    Toast.makeText(getContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(getContext(),"Sorry we can't move file. try Other file!",Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == REQUEST_DIRECTORY && data!=null) {

            // Saved under pref_dir in the same preferences file as sharedPref, so the loadMedia
            // below reads it through mBaseFolderPath; a null Intent keeps the old folder.
            SharedPreferences sharedpref= getContext().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedpref.edit();
            editor.putString(getResources().getString(R.string.pref_dir),data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
            editor.apply();
            loadMedia();


        }
    }

    // Returns the saved download folder; on first use creates and saves the default one
    private String mBaseFolderPath(){
        String path = "";
        // The string "DEFAULT" marks that no folder is saved; any other stored value is used as
        // the path.
        if(!sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")) {
            path=sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            File mfile=new File(path);
            if(!mfile.exists()){
                // mkdir creates only the last level and its result is ignored; if it fails,
                // listFiles gives null and the lists stay empty.
                mfile.mkdir();
            }
        }
        else{
            // The external storage root plus the foldername resource; saving it makes later calls
            // take the first branch.
            path= Environment.getExternalStorageDirectory() +File.separator+getResources().getString(R.string.foldername);
            File mfile=new File(path);
            if(!mfile.exists()){
                mfile.mkdir();
            }
            SharedPreferences.Editor editor=sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir),path);
            editor.apply();
        }
        return path;
    }
    // A grant of the storage request made in initViews loads the lists into the pages.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested in initViews;
        // a denial or an empty array loads nothing.
        if (requestCode == CODE_REQUEST_PERMISSION_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        }
    }

    @Override
    public void renameFromDialog() {
        loadMedia();
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position it has no fragment for yet. Position
     * 0 gives Images and any other position gives Videos, matching getPageTitle, and getCount
     * limits the pager to two pages.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment=null;
            switch (i) {
                case 0:
                    fragment =returnImagesFragment();
                    break;
                default:
                    fragment = returnVideoFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public java.lang.CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Images";
                default:
                    return "Videos";
            }
        }
    }
}
