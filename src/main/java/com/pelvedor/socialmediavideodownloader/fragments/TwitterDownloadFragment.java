package com.pelvedor.socialmediavideodownloader.fragments;

import android.os.AsyncTask;
import android.widget.Toast;

import utils.MediaObjects;
import utils.TwitterAPI;

/**
 * The Twitter screen: the Instagram screen's controls and flow, with the media of the tweet read
 * through TwitterAPI instead of the page's tags.
 */
public class TwitterDownloadFragment extends InstagramDownloadFragment {

    @Override
    void loadContent(String url) {
        String tweetId = TwitterAPI.getTweetId(url);
        if (tweetId.isEmpty()) {
            refuseUrl();
        } else {
            new TweetLoaderTask().execute(tweetId);
        }
    }

    private void refuseUrl() {
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        Toast.makeText(getContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
    }

    private class TweetLoaderTask extends AsyncTask<String, Void, MediaObjects> {
        @Override
        protected MediaObjects doInBackground(String... params) {
            // TwitterAPI reads the tweet on the calling thread, and leaves an id that is not a
            // number (a link with more path after the id), and a token or tweet it could not get,
            // to its caller.
            try {
                return new TwitterAPI().twitter(params[0]).get(0);
            } catch (NumberFormatException | IllegalStateException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MediaObjects media) {
            // A screen that is gone by now has no context for the message.
            if (media == null) {
                if (getContext() != null) {
                    refuseUrl();
                }
                return;
            }
            imagelist = media.getImagelist();
            videolist = media.getVideolist();
            desc = media.getText() == null ? "" : media.getText();
            if (active) {
                showResults();
            } else {
                resultHeld = true;
                heldVideos = videolist;
                heldImages = imagelist;
            }
        }
    }
}
