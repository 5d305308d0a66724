/*
 * Lists the downloads started elsewhere by giving MainActivity.downloadid to a QueueAdapter in a
 * RecyclerView. A no-data label is shown only when that list is empty.
 */
package com.pelvedor.socialmediavideodownloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.adapters.QueueAdapter;

import utils.allinone;

public class QueueFragment extends Fragment{
    TextView txt_no_data;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_que, container, false);
        initView(view);
        allinone.hideKeyboard(getActivity());
        return view;
    }

    private void initView(View view) {
       mRecyclerView = view.findViewById(R.id.my_recycler_queue);
       txt_no_data = view.findViewById(R.id.txt_no_data);

        // The label's visibility is set only here, once, when the view is built.
        if(MainActivity.downloadid.size() > 0){
            txt_no_data.setVisibility(View.GONE);
        }else if(MainActivity.downloadid.size() == 0){
            txt_no_data.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is handed MainActivity.downloadid, the list that downloader appends each
        // started download's id to.
        mAdapter = new QueueAdapter(getActivity(),MainActivity.downloadid);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

}
