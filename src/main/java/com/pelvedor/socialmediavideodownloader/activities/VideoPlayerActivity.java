/*
 * Opens a full-screen VideoView on the "vid" extra, and tapping the video brings up a
 * MediaController bar. The action bar's up arrow ends the activity. Playback starts as soon as the
 * screen is created and needs no further call.
 */
package com.pelvedor.socialmediavideodownloader.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvedor.socialmediavideodownloader.R;

/**
 * Plays the "vid" extra, a URL or a file path, with media controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        if (getSupportActionBar() != null) {
            // Shows the up arrow; its tap arrives as android.R.id.home in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        VideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the control bar over the video view rather than at an arbitrary spot in
        // the window.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Uri.parse takes both kinds of value, so a web URL and a local file path go through the
        // same call.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("vid")));
        // May be called before the stream is prepared; VideoView records the request and begins
        // playing once preparation finishes.
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the player.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
