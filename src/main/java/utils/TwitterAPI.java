/*
 * Fetches one tweet with twitter4j using application-only OAuth2 and collects its text, media URLs
 * and .mp4 video variant URLs into a MediaObjects. twitter first tries to obtain a bearer token
 * and builds the client from it. If that fails, it falls back to a client that requests the token
 * itself. It then reads the status and fills the instance lists. getTweetId extracts the ID from a
 * twitter.com address for use as twitter's argument.
 */
package utils;

import android.os.StrictMode;

import java.util.ArrayList;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterAPI {
    private Twitter twitter;
    private OAuth2Token token;
    /**
     * These lists and mediaentities are instance fields and are never cleared, so each call on the
     * same object appends to them and adds another MediaObjects sharing the same lists.
     */
    private ArrayList<String> videolist = new ArrayList<String>();
    private ArrayList<String> imagelist = new ArrayList<String>();
    private ArrayList<MediaObjects> mediaentities = new ArrayList<MediaObjects>();
    private String text;

    public ArrayList<MediaObjects>  twitter(String tweetID){
        String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
        String CONSUMER_KEY_SECRET = "YOUR_CONSUMER_KEY_SECRET";

        // Allows network access on the calling thread, which Android otherwise rejects on the main
        // thread; the policy stays set for that thread after this returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_KEY_SECRET)
                .setApplicationOnlyAuthEnabled(true);

        try {
            token = new TwitterFactory(cb.build()).getInstance().getOAuth2Token();
        } catch (TwitterException e) {
            e.printStackTrace();
        }

        if (token != null){
            ConfigurationBuilder cb1 = new ConfigurationBuilder();
            cb1.setOAuthConsumerKey(CONSUMER_KEY)
                    .setOAuthConsumerSecret(CONSUMER_KEY_SECRET)
                    .setOAuth2AccessToken(token.getAccessToken())
                    .setOAuth2TokenType(token.getTokenType())
                    .setApplicationOnlyAuthEnabled(true);

            twitter = new TwitterFactory(cb1.build()).getInstance();
        }
        else {
            ConfigurationBuilder cb2 = new ConfigurationBuilder();
            cb2.setOAuthConsumerKey(CONSUMER_KEY)
                    .setOAuthConsumerSecret(CONSUMER_KEY_SECRET)
                    .setApplicationOnlyAuthEnabled(true);
            twitter = new TwitterFactory(cb2.build()).getInstance();
            try {
                try {
                    twitter.getOAuth2Token();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            }catch (Exception e){

            }

        }
        try {
            // A non-numeric ID throws NumberFormatException, which is not caught here.
            Status status = twitter.showStatus(Long.parseLong(tweetID));

            if(status != null) {

                if(status.getText() != null) {
                    this.text = status.getText();
                }

                for (MediaEntity me: status.getMediaEntities()) {

                    // Every media entity with an HTTPS media URL adds it to the image list,
                    // whether or not it also has video variants.
                    if(me.getMediaURLHttps() != null){

                        this.imagelist.add(me.getMediaURLHttps());

                    }

                    for ( MediaEntity.Variant vr :me.getVideoVariants() ) {

                        // Only variants whose URL contains .mp4, in any letter case, are kept;
                        // other variants are dropped.
                        if(vr.getUrl().toLowerCase().contains(".mp4")) {
                            this.videolist.add(vr.getUrl());

                        }
                    }

                }
            }
        } catch (TwitterException e) {
            // A tweet that cannot be read is not returned as an empty one.
            throw new IllegalStateException(e);
        }


        this.mediaentities.add(new MediaObjects(this.imagelist,this.videolist,this.text));

        return this.mediaentities;
    }
    public static String getTweetId(String webAdress) {

        String tweetId = "";
        if(webAdress.contains("twitter.com")) {

            // The pattern's first group takes the text after status/ up to an optional query
            // string, for example 123 from .../status/123?s=20; which group is returned is up to
            // allinone.getRegexBack. Addresses without twitter.com give an empty string.
            tweetId = allinone.getRegexBack(webAdress, "status\\/((.+?))(\\?.+?)?$");

        }
        return tweetId;
    }
}
