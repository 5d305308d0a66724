/*
 * Shows media entries in a two-column grid through MyFilesAdapter, starting from the list passed
 * under the "videos" argument and replaced later by dataUpdated; a no-data text shows when the
 * list is empty.
 */
package com.pelvedor.socialmediavideodownloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.adapters.MyFilesAdapter;
import com.pelvedor.socialmediavideodownloader.adapters.RecylerviewMapAdapter;

import java.util.ArrayList;

public class FilesVideosFragment extends Fragment {
    RecyclerView mRecyclerView;
    /**
     * Starts empty, so without arguments the grid is still set up and the no-data text is shown.
     */
    private ArrayList<RecylerviewMapAdapter> files = new ArrayList<>();
    public FilesVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getParcelableArrayList returns null when the key is missing; onCreateView then sets
            // no adapter and leaves the no-data text as the layout has it.
            files=getArguments().getParcelableArrayList("videos");


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_files_videos, container, false);

        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        TextView txt_no_data = view.findViewById(R.id.txt_no_data);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        if(files!=null){
            RecyclerView.Adapter mAdapter = new MyFilesAdapter(getActivity(), files);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            if(files.size()>0)
                txt_no_data.setVisibility(View.GONE);
            else
                txt_no_data.setVisibility(View.VISIBLE);
        }

        return view;
    }
    /**
     * mRecyclerView is set only in onCreateView, so this must not be called before the view
     * exists. The empty-state text follows the new list.
     */
    public void dataUpdated(ArrayList<RecylerviewMapAdapter> files) {
        // Keeping the new list lets a rebuilt view show it in onCreateView.
        this.files=files;
        RecyclerView.Adapter mAdapter = new MyFilesAdapter(getActivity(), files);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        getView().findViewById(R.id.txt_no_data).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
