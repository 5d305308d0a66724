/*
 * Lists files in a RecyclerView with one row per file and no ad rows, so list positions and mData
 * indexes are the same. Binding picks a thumbnail and a play or gif icon by file type. Each row's
 * save, view and card clicks move the file to a folder kept in shared preferences, share it, or
 * open it in a gif screen or a player.
 */
package com.pelvedor.socialmediavideodownloader.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.GifanimateActivity;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import utils.allinone;

public class WhatsAppAdapterOld extends RecyclerView.Adapter<WhatsAppAdapterOld.ViewHolder> {
    /**
     * Files in display order; position n shows mData[n].
     */
    private File[] mData;
    private Activity activity;
    /**
     * Overwritten on every bind with the file just bound.
     */
    private File file;
    /**
     * Reassigned on every call to mBaseFolderPath.
     */
    SharedPreferences sharedPref;
    ProgressDialog prgDialog;

    /**
     * Keeps the array as passed; getItemCount, binding and clicks all read it later.
     */
    public WhatsAppAdapterOld(Activity activity, File[] ItemList) {
        this.mData = ItemList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public WhatsAppAdapterOld.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_recylcer_children, parent, false);
        return new WhatsAppAdapterOld.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The position is used directly as the mData index. Directories leave the holder as it
        // was.
        file = mData[position];
        if (!file.isDirectory()) {
            // A recycled holder may carry the gif badge of an earlier row.
            holder.imagePlayerGif.setVisibility(View.GONE);
            // The first match among video, audio, image and PDF sets the row. Video shows the play
            // icon and a Glide thumbnail, with a placeholder while it loads.
            if (allinone.isVideo(file.getAbsolutePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder.thumbnail);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else if (allinone.isAudio(file.getAbsolutePath())) {
                // Audio and PDF rows hide the play icon and show fixed drawables.
                holder.imagePlayer.setVisibility(View.GONE);
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            } else if (allinone.isImage(file.getAbsolutePath())) {
                holder.imagePlayer.setVisibility(View.GONE);
                // As in onClick, ".GIF" counts as a gif too.
                if (file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                // Picasso loads the image file itself into the thumbnail.
                Picasso.get().load(file).into(holder.thumbnail);
            } else if (allinone.isPDF(file.getAbsolutePath())) {
                holder.imagePlayer.setVisibility(View.GONE);
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }
        }
    }

    /**
     * Returns the stored pref_dir path if it is not the "DEFAULT" marker. Otherwise it builds
     * external storage plus the foldername string and stores that path so later calls reuse it.
     * mkdir creates only the last path level, and its result is not checked.
     */
    String mBaseFolderPath() {

        sharedPref = activity.getSharedPreferences(
                activity.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        String mBaseFolderPath;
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
            // Storing the path makes the first branch run from the next call on.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), mBaseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }

    @Override
    public int getItemCount() {
        // One row per file, with no extra rows.
        return mData.length;
    }

    /**
     * Holds one file row. The holder listens for clicks on its save, view and card views,
     * registered once when it is created.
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
            // getAdapterPosition is used directly as the mData index, since this list has no ad
            // rows. A row in the middle of a layout change has none.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Looked up at click time, so a recycled holder acts on the row it shows now.
            File statusFile = mData[getAdapterPosition()];
            if (R.id.save == v.getId()) {
                File src = new File(statusFile.getAbsolutePath());
                // Getting the folder may create it and store its path.
                File destination = new File(mBaseFolderPath());
                prgDialog = new ProgressDialog(activity);
                prgDialog.setCancelable(false);
                // The dialog is shown and dismissed on this thread around the move; unlike the ad
                // adapter, no event is logged.
                prgDialog.show();
                try {
                    allinone.moveFile(src, destination, false);
                    Toast.makeText(activity, "Saved Successful.", Toast.LENGTH_SHORT).show();
                    // Runs only when moveFile returned without an IOException.
                    allinone.addTogallery(destination,activity);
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
            } else if (R.id.card_view == v.getId()) {
                // The ".gif" match ignores letter case. Every other path goes to mPlayer.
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
}
