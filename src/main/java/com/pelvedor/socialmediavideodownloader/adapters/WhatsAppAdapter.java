/*
 * Shows a list of files in a RecyclerView with a native ad row at every position divisible by
 * AD_DISPLAY_FREQUENCY, starting at position 0. getItemCount and getItemViewType set that layout.
 * Both the bind code and the click code turn a list position back into an mData index by
 * subtracting the ad rows that come before it. Ad rows take ads from the NativeAdsManager and keep
 * them per ad slot in mAdItems. File rows pick a thumbnail by file type, and their buttons save
 * the file into a folder kept in shared preferences, share it, or open it in a gif screen or a
 * player.
 */
package com.pelvedor.socialmediavideodownloader.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.GifanimateActivity;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.allinone;

public class WhatsAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;
    /**
     * Positions 0, 5, 10 and so on are ad rows, so each ad row is followed by up to four file
     * rows. getItemCount, getItemViewType and both index conversions rely on this value.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;
    /**
     * Files in display order; a file row's position maps to an index here once the ad rows before
     * it are subtracted.
     */
    private File[] mData;
    private Activity activity;
    /**
     * Set on every bind of a file row to the file just bound; it carries nothing between binds.
     */
    private File file;
    private NativeAdsManager mNativeAdsManager;
    /**
     * Maps an ad slot number (position / AD_DISPLAY_FREQUENCY, so 0 for position 0 and 1 for
     * position 5) to the ad shown there.
     */
    private Map<Integer, NativeAd> mAdItems;
    /**
     * Reassigned on every call to mBaseFolderPath.
     */
    SharedPreferences sharedPref;
    /**
     * Replaced by a new dialog on each save click.
     */
    ProgressDialog prgDialog;

    /**
     * Starts with no cached ads; each ad row caches the ad it first shows.
     */
    public WhatsAppAdapter(Activity activity, File[] ItemList, NativeAdsManager nativeAdsManager) {
        this.mData = ItemList;
        this.activity = activity;
        this.mNativeAdsManager = nativeAdsManager;
        this.mAdItems = new HashMap<>();
    }

    /**
     * Returns the save folder: the path stored under pref_dir if one was stored, otherwise
     * external storage plus the foldername string. That second path is then stored so later calls
     * take the first branch. In both branches mkdir creates the folder if it is missing; mkdir
     * makes only the last path level and its result is not checked.
     */
    String mBaseFolderPath() {

        sharedPref = activity.getSharedPreferences(
                activity.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        String mBaseFolderPath;
        // "DEFAULT" marks a path not yet set; the same key is read once to test it and again to
        // take its value.
        if (!sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").
                equals("DEFAULT")) {
            mBaseFolderPath = sharedPref.getString(activity.getResources().getString(R.string.pref_dir),
                    "DEFAULT");

            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator
                    + activity.getResources().getString(R.string.foldername);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            // Storing the computed path makes the stored-path branch run on later calls; apply
            // writes it in the background.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), mBaseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }


    /**
     * The ad layout's root must be a NativeAdLayout for this cast to work. File rows are inflated
     * with the activity, not the parent's context.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_TYPE) {
            NativeAdLayout adView = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_unit, parent, false);
            return new AdHolder(adView);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.whatsapp_recylcer_children, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == AD_TYPE) {
            // Ad rows sit at multiples of AD_DISPLAY_FREQUENCY, so position / AD_DISPLAY_FREQUENCY
            // gives slot 0, 1, 2 and so on; position 10, for example, uses slot 2.
            NativeAd ad;
            // Check if an ad is already cached for this ad slot.
            if (mAdItems.containsKey(position / AD_DISPLAY_FREQUENCY)) {
                ad = mAdItems.get(position / AD_DISPLAY_FREQUENCY);
            } else {
                // Retrieve a NativeAd from the NativeAdsManager.
                ad = mNativeAdsManager.nextNativeAd();

                // Add the ad to the ad list.
                if (ad != null) {
                    // An invalidated ad is neither cached nor shown, so the next bind of this slot
                    // asks the manager again.
                    if (ad.isAdInvalidated()) {
                        Log.w(WhatsAppAdapter.class.getSimpleName(), "Ad is invalidated!");
                        ad = null;
                    } else {
                        // Caching lets the slot show the same ad when the row is bound again after
                        // scrolling, instead of taking a new ad from the manager.
                        mAdItems.put(position / AD_DISPLAY_FREQUENCY, ad);
                    }
                }
            }
            AdHolder adHolder = (AdHolder) holder;

            // Clear the previous ad options view
            adHolder.adChoicesContainer.removeAllViews();

            if (ad != null) {
                // Setting the Text.
                adHolder.tvAdTitle.setText(ad.getAdvertiserName());
                adHolder.tvAdBody.setText(ad.getAdBodyText());
                adHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
                adHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
                adHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                adHolder.btnAdCallToAction.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                // Create a AdOptionsView.
                AdOptionsView adOptionsView = new AdOptionsView(activity, ad, adHolder.nativeAdLayout);
                // Added to the container cleared above, so a recycled holder never shows a second
                // options view.
                adHolder.adChoicesContainer.addView(adOptionsView, 0);
                // Register the icon, media and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adHolder.ivAdIcon);
                clickableViews.add(adHolder.mvAdMedia);
                clickableViews.add(adHolder.btnAdCallToAction);
                // Registers the whole NativeAdLayout together with its media and icon views, and
                // limits clicks to the three views in the list.
                ad.registerViewForInteraction(
                        adHolder.nativeAdLayout, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
            }
        } else {
            ViewHolder holder1 = (ViewHolder) holder;
            // A file at position p has p / 5 + 1 ad rows before it (ads at 0, 5, ... up to p). So
            // p = 1 maps to index 0, p = 4 to 3, p = 6 to 4 and p = 9 to 7.
            int adRows = position / AD_DISPLAY_FREQUENCY;
            position = position - adRows - 1;
            file = mData[position];
            // Directories get no thumbnail or icon change.
            if (!file.isDirectory()) {
                // A recycled holder may carry the gif badge of an earlier row.
                holder1.imagePlayerGif.setVisibility(View.GONE);
                // Only the first match among video, audio, image and PDF applies. Video shows the
                // play icon and loads a frame through Glide, with a placeholder while it loads.
                if (allinone.isVideo(file.getAbsolutePath())) {
                    holder1.imagePlayer.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder1.thumbnail);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else if (allinone.isAudio(file.getAbsolutePath())) {
                    // Audio and PDF files get fixed drawables instead of a preview.
                    holder1.imagePlayer.setVisibility(View.GONE);
                    holder1.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
                } else if (allinone.isImage(file.getAbsolutePath())) {
                    holder1.imagePlayer.setVisibility(View.GONE);
                    // As in the card click handler, ".GIF" counts as a gif too.
                    if (file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                        holder1.imagePlayerGif.setVisibility(View.VISIBLE);
                    }
                    // Picasso loads the image file itself into the thumbnail.
                    Picasso.get().load(file).into(holder1.thumbnail);
                } else if (allinone.isPDF(file.getAbsolutePath())) {
                    holder1.imagePlayer.setVisibility(View.GONE);
                    holder1.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
                }
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is an ad, so a list with any files begins with an ad row.
        return (position % AD_DISPLAY_FREQUENCY == 0) ? AD_TYPE : POST_TYPE;
    }

    /**
     * Holds one file row. The holder itself is the click listener for its save, view and card
     * views, set once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private CardView cardView;
        private ImageView imagePlayer;
        private ImageView imagePlayerGif;
        private ImageView save, view;

        ViewHolder(final View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
            imagePlayer = v.findViewById(R.id.iconplayer);
            imagePlayerGif = v.findViewById(R.id.iconplayergif);
            save = v.findViewById(R.id.save);
            view = v.findViewById(R.id.view);
            cardView = v.findViewById(R.id.card_view);
            save.setOnClickListener(this);
            view.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The file is looked up at click time, so a holder reused for another row acts on the
            // file it shows now.
            int position = getAdapterPosition();
            // A row in the middle of a layout change has no position.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Same position-to-index conversion as in onBindViewHolder; position 7 gives 7 - 1 - 1
            // = index 5.
            int adRows = position / AD_DISPLAY_FREQUENCY;
            position = position - adRows - 1;
            File statusFile = mData[position];
            if (R.id.save == v.getId()) {
                File src = new File(statusFile.getAbsolutePath());
                // Getting the folder may create it and store its path in preferences.
                File destination = new File(mBaseFolderPath());
                prgDialog = new ProgressDialog(activity);
                prgDialog.setCancelable(false);
                // The dialog is shown and dismissed within this call, on the same thread, around
                // the move.
                prgDialog.show();
                try {
                    // The success toast, gallery update and event log run only if moveFile returns
                    // without an IOException.
                    allinone.moveFile(src, destination, false);
                    Toast.makeText(activity, "Saved Successful.", Toast.LENGTH_SHORT).show();
                    allinone.addTogallery(destination, activity);
                    allinone.logEvent("save", "WhatsAppSavetButton", "Button", "download_button_click");
                } catch (IOException ex) {
                    Toast.makeText(activity, "Sorry we can't save file. try again!", Toast.LENGTH_LONG).show();
                }
                // Reached after both success and failure, so the dialog closes either way.
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
            } else if (R.id.view == v.getId()) {

                // Passes the file path to the shared helper from the view button.
                allinone.mediaShare(statusFile.getAbsolutePath(), activity);
                allinone.logEvent("view", "WhatsAppViewtButton", "Button", "view_button_click");
            } else if (R.id.card_view == v.getId()) {
                // The ".gif" match ignores letter case; other files go to mPlayer.
                if (statusFile.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    Intent pre = new Intent(activity, GifanimateActivity.class);
                    pre.putExtra("gif", statusFile.getAbsolutePath());
                    activity.startActivity(pre);
                } else {
                    allinone.mPlayer(statusFile.getAbsolutePath(), activity);
                }
            }
        }
    }

    /**
     * Looks up every ad view once, when the holder is created; onBindViewHolder fills them for
     * each ad.
     */
    private static class AdHolder extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdLayout;
        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        Button btnAdCallToAction;
        MediaView ivAdIcon;
        LinearLayout adChoicesContainer;

        AdHolder(NativeAdLayout layout) {
            super(layout);
            nativeAdLayout = layout;
            mvAdMedia = layout.findViewById(R.id.native_ad_media);
            tvAdTitle = layout.findViewById(R.id.native_ad_title);
            tvAdBody = layout.findViewById(R.id.native_ad_body);
            tvAdSocialContext = layout.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = layout.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = layout.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = layout.findViewById(R.id.native_ad_icon);
            adChoicesContainer = layout.findViewById(R.id.ad_choices_container);
        }
    }


    @Override
    public int getItemCount() {
        // An event is logged each time the RecyclerView asks for the count. With n files the total
        // is n + (n + 3) / 4 in integer division: n = 0 gives 0, n = 4 gives 5 (one ad, then four
        // files), and n = 5 gives 7 (a second ad at position 5, then the fifth file at 6).
        allinone.logEvent("getItemCount", "count=" + mData.length + mAdItems.size(),"count","whatsapp_item_count");
        // One ad row comes before each group of AD_DISPLAY_FREQUENCY - 1 files.
        return mData.length + (mData.length + AD_DISPLAY_FREQUENCY - 2) / (AD_DISPLAY_FREQUENCY - 1);
    }
}
