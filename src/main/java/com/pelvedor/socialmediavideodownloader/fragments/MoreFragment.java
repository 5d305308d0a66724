package com.pelvedor.socialmediavideodownloader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelvedor.socialmediavideodownloader.R;

/**
 * The bottom sheet of the "more" tab; "More apps" opens the app's store listing.
 */
public class MoreFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        view.findViewById(R.id.more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getPackageName())));
                // Dismissed after starting the activity, so the sheet is gone when the user
                // returns.
                dismiss();
            }
        });
        return view;
    }
}
