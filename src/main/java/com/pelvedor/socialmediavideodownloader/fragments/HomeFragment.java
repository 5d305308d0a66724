/*
 * Home screen with four tappable containers, one per platform. A tap replaces the current fragment
 * with that platform's download fragment through allinone.replaceFragment. It then shows
 * MainActivity's shared interstitial ad if that ad has loaded, and logs a select_content event
 * naming the button.
 */
package com.pelvedor.socialmediavideodownloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;

import utils.allinone;

public class HomeFragment extends Fragment implements View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Each container is wired in onCreateView to this fragment's onClick, which tells them apart
     * by view id.
     */
    RelativeLayout whatsContainer,instaContainer,fbContainer,twitterContainer;
    public HomeFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        twitterContainer=view.findViewById(R.id.twitterContainer);
        fbContainer=view.findViewById(R.id.fbContainer);
        whatsContainer=view.findViewById(R.id.whatsContainer);
        instaContainer=view.findViewById(R.id.instaContainer);
        twitterContainer.setOnClickListener(this);
        fbContainer.setOnClickListener(this);
        whatsContainer.setOnClickListener(this);
        instaContainer.setOnClickListener(this);
        // Runs on every view creation, so returning to this screen closes a keyboard left open.
        allinone.hideKeyboard(getActivity());
        return view;
    }
    private void openFacebook(){
        try{
            allinone.replaceFragment(getContext(),new FacebookDownloadFragment());
        }
        catch (IllegalStateException exception){
            exception.printStackTrace();
        }
        // isLoaded guards the show call, so a tap before the ad is ready switches screens with no
        // ad.
        if (MainActivity.mInterstitialAd.isLoaded()) {
            MainActivity.mInterstitialAd.show();
        }
    }
    /**
     * Same steps as openFacebook, with the Instagram download fragment.
     */
    private void openInstagram(){

        try{
            allinone.replaceFragment(getContext(),new InstagramDownloadFragment());
        }
        catch (IllegalStateException exception){
            exception.printStackTrace();
        }
        if (MainActivity.mInterstitialAd.isLoaded()) {
            MainActivity.mInterstitialAd.show();
        }
    }
    /**
     * Same steps as openFacebook, with the Twitter download fragment.
     */
    private void openTwitter(){
        try{
            allinone.replaceFragment(getContext(),new TwitterDownloadFragment());
        }
        catch (IllegalStateException exception){
            exception.printStackTrace();
        }
        if (MainActivity.mInterstitialAd.isLoaded()) {
            MainActivity.mInterstitialAd.show();
        }
    }
    /**
     * Same steps as openFacebook, with the WhatsApp download fragment.
     */
    private void openWhatsApp(){
        try{
            allinone.replaceFragment(getContext(),new WhatsaAppDownloadFragment());
        }
        catch (IllegalStateException exception){
            exception.printStackTrace();
        }
        if (MainActivity.mInterstitialAd.isLoaded()) {
            MainActivity.mInterstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four containers fall through and do nothing. Each case opens the
        // screen first and then logs the container's id name, a button label, "button" and
        // "select_content".
        switch (v.getId()) {
            case R.id.twitterContainer:
                openTwitter();
                allinone.logEvent("twitterContainer", "TwitterButton", "button", "select_content");
                break;
            case R.id.fbContainer:
                openFacebook();
                allinone.logEvent("fbContainer", "FacebookButton", "button", "select_content");
                break;
            case R.id.instaContainer:
                openInstagram();
                allinone.logEvent("instaContainer", "InstagramButton", "button", "select_content");
                break;
            case R.id.whatsContainer:
                openWhatsApp();
                allinone.logEvent("whatsContainer", "WhatsAppButton", "button", "select_content");
                break;
        }
    }
}
