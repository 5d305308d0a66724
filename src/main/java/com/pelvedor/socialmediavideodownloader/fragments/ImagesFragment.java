package com.pelvedor.socialmediavideodownloader.fragments;

import android.os.Bundle;

/**
 * The Images page: the same grid as the Videos page, over the "images" list.
 */
public class ImagesFragment extends FilesVideosFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            getArguments().putParcelableArrayList("videos", getArguments().getParcelableArrayList("images"));
        }
        super.onCreate(savedInstanceState);
    }
}
