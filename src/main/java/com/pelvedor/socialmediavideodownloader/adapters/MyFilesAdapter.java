/*
 * Shows downloaded files as rows of a RecyclerView and turns presses on a row into play, rename,
 * share, move and delete actions. onBindViewHolder reads each row's path from the shared list,
 * picks a thumbnail by media type through allinone, and fills in the title, date and size. Each
 * ViewHolder listens to both the overflow button and the card. A tap on the card opens the file,
 * while a tap on the button or a long press on the card opens the same popup menu. Deleting
 * removes the file from disk and its entry from the list the caller passed in, and moving hands
 * the path to FilesFragment through a static field before the folder picker starts.
 */
package com.pelvedor.socialmediavideodownloader.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.socialmediavideodownloader.DialogRenameFragment;
import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.GifanimateActivity;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;
import com.pelvedor.socialmediavideodownloader.fragments.FilesFragment;
import com.bumptech.glide.Glide;
import com.macao.directorypicker.DirectoryPickerActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import utils.allinone;

public class MyFilesAdapter extends RecyclerView.Adapter<MyFilesAdapter.ViewHolder>   {
    /**
     * Held by reference, not copied, so removals after a delete also change the caller's list;
     * adapter positions index straight into it.
     */
    private ArrayList<RecylerviewMapAdapter> mData;
    private Activity activity;
    /**
     * Scratch File shared by onBindViewHolder and the delete actions; each use assigns it first,
     * so no value carries over between them.
     */
    private File file;
    Long size ;
    /**
     * Titles longer than this many characters are cut to their first 20 characters, extension
     * included: the 28-character "a_very_long_video_name_2.mp4" shows as "a_very_long_video_na",
     * while "holiday.mp4" shows as "holiday".
     */
    int rmCharacter=20;
    /**
     * Index 0 is the overflow button and index 1 the card; onClick and onLongClick compare the
     * pressed view's id against these to choose what to do.
     */
    private int[] clickIds = new int[]{R.id.menu,R.id.card_view};

    // data is passed into the constructor
    public MyFilesAdapter(Activity activity, ArrayList<RecylerviewMapAdapter> data) {
        mData =  data;
        this.activity=activity;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view,parent,false);
        return new ViewHolder(v);
    }

    // binds the data to the view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RecylerviewMapAdapter item = mData.get(position);
        file = new File(item.getFilePath());
        // Rows whose path is a directory skip all of the binding below.
        if (!file.isDirectory()) {
            // A recycled holder may carry the gif badge of an earlier row.
            holder.imagePlayerGif.setVisibility(View.GONE);
            // The media type is tested in the order video, audio, image, PDF, and only the first
            // match sets the thumbnail; the play icon is made visible only on video rows.
            if(allinone.isVideo(item.getFilePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    // Glide loads the video file asynchronously and shows the placeholder drawable
                    // until the thumbnail is ready.
                    Glide.with(activity).load(file)
                            .placeholder(R.drawable.thunbails)
                            .into(holder.thumbnail);
                }catch (Exception e){
                    e.getStackTrace();
                }
            }else if(allinone.isAudio(item.getFilePath())) {
                holder.imagePlayer.setVisibility(View.GONE);
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            }else if(allinone.isImage(item.getFilePath())) {
                holder.imagePlayer.setVisibility(View.GONE);
                // The gif badge is turned on only for paths ending in .gif in any letter case,
                // after the reset above.
                if(item.getFilePath().toLowerCase().endsWith(".gif")){
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                // Picasso loads the image file asynchronously into the same thumbnail view.
                Picasso.get().load(file).
                        into(holder.thumbnail);
            }else if(allinone.isPDF(item.getFilePath())) {
                holder.imagePlayer.setVisibility(View.GONE);
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }
            // long titles are cut to rmCharacter chars, short ones lose their extension
            holder.title.setText(item.getTitle().length()>rmCharacter ? item.getTitle().substring(0,rmCharacter):(item.getTitle().lastIndexOf(".") >= 0 ? item.getTitle().substring(0,item.getTitle().lastIndexOf(".")) : item.getTitle()));
            try {
                // getDate turns the row's stored modification time into a short day-and-month
                // label; the try keeps a failure here from skipping the size line below.
                holder.lastmodifed.setText(getDate(item.getLastModifed()));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                // The size is read from disk at bind time rather than from the row data, so it
                // shows the file as it is now.
                size = file.length();
                // formatShortFileSize picks the unit itself, so the text is a short number
                // followed by a unit suffix.
                holder.size.setText(Formatter.formatShortFileSize(activity,size));
            }catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The row count follows the shared list, so it drops by one after each successful delete.
        return mData.size();
    }

    /**
     * Formats a millisecond epoch time as a two-digit day and an abbreviated month: a time on 5
     * March gives "05" followed by the short name of March.
     */
    private String getDate(long timeStamp){
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The stored timestamp is File.lastModified(), in milliseconds, formatted as day and short
        // month.
        cal.setTimeInMillis(timeStamp);
        String date = DateFormat.format("dd MMM", cal).toString();
        return date;
    }


    // FilesFragment moves the file into the folder that the picker returns
    private void pickMoveFolder(String filePath) {
        // The path goes into a static field because the picker's result comes back later to the
        // fragment, not to this adapter, so it must be set before the picker starts. The result is
        // sent to MainActivity's top fragment, so the activity here must be a MainActivity.
        FilesFragment.filepath = filePath;
        ((MainActivity) activity).getTopFragment().startActivityForResult(
                new Intent(activity, DirectoryPickerActivity.class), FilesFragment.ACTIVITY_CODE_REQUEST_PATH);
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        /**
         * Gif badge, shown over the thumbnail only on .gif image rows.
         */
        private  ImageView imagePlayerGif;
        private  ImageView thumbnail;
        /**
         * Play icon, shown only on video rows.
         */
        private  ImageView imagePlayer;
        private  TextView title;
        private  TextView size;
        private  TextView lastmodifed;
        private ImageButton menu;
        private CardView cardView;

        ViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.imageView);
            imagePlayer = v.findViewById(R.id.iconplayer);
            imagePlayerGif = v.findViewById(R.id.iconplayergif);
            title = v.findViewById(R.id.title);
            size = v.findViewById(R.id.size);
            lastmodifed = v.findViewById(R.id.lastmodifed);
            menu = v.findViewById(R.id.menu);
            cardView = v.findViewById(R.id.card_view);

            // One listener object serves both views; onClick tells them apart by view id through
            // clickIds.
            menu.setOnClickListener(this);
            cardView.setOnClickListener(this);
            // Only the card has a long-press action; the overflow button reacts to taps alone.
            cardView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The row is looked up by its current adapter position, so the item matches the row
            // even after earlier rows were removed. A row being removed has none.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The item is captured once per press, so a menu choice made later in the popup acts
            // on the row that was pressed.
            final RecylerviewMapAdapter info = mData.get(getAdapterPosition());
            if (clickIds[0] == v.getId()) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(activity, menu);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {
                            // GIF files, in any letter case, open in GifanimateActivity with the
                            // path passed as the "gif" extra; every other type goes to
                            // allinone.mPlayer.
                            if(info.getFilePath().toLowerCase().endsWith(".gif")){
                                Intent pre = new Intent(activity, GifanimateActivity.class);
                                pre.putExtra("gif",info.getFilePath());
                                activity.startActivity(pre);

                            }else {
                                allinone.mPlayer(info.getFilePath(), activity);
                            }
                        }else if (item.getItemId() == R.id.menu_rename) {
                            // Rename needs the activity to be a FragmentActivity, because the
                            // dialog is shown through its support fragment manager.
                            FragmentActivity activityGrand = (FragmentActivity) activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            DialogRenameFragment alertDialog = DialogRenameFragment.newInstance(info.getFilePath());
                            // Not cancelable, so a back press or a tap outside does not close the
                            // rename dialog.
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");
                        }else if(item.getItemId() == R.id.menu_share){
                            allinone.mediaShare(info.getFilePath(),activity);
                        }else if (item.getItemId() == R.id.menu_move) {
                            pickMoveFolder(info.getFilePath());
                        }else if (item.getItemId() == R.id.menu_delete) {
                            // The delete goes ahead only if the file exists and File.delete
                            // reports success; otherwise the row stays in the list.
                            file = new File(info.getFilePath());
                            if(file.exists()){
                                if(file.delete()){
                                    try {
                                        // The media scanner takes only file URIs, on every
                                        // version. The scanner broadcast asks the media store to
                                        // notice the deleted file so other apps stop listing it;
                                        // a failure here is ignored and the row is still removed.
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    // The row is removed from the backing list before the adapter
                                    // is notified, so the list and the adapter agree on the new
                                    // count. The position is read once, as the holder has none
                                    // after notifyItemRemoved.
                                    int removed = getAdapterPosition();
                                    mData.remove(removed);
                                    MyFilesAdapter.this.notifyItemRemoved(removed);
                                    // Rebinds the rows from the removed position onward, so rows
                                    // that shifted up refresh their bound position.
                                    MyFilesAdapter.this.notifyItemRangeChanged(removed, mData.size());

                                }
                            }
                        }

                        // Returning true marks every menu choice as handled, including ids that
                        // match no branch above.
                        return true;
                    }
                });

                popup.show();
            }else if (clickIds[1] == v.getId()) {
                // A plain tap on the card opens the file directly, with the same choice between
                // the gif viewer and the player as the menu's play item.
                if(info.getFilePath().toLowerCase().endsWith(".gif")){
                    Intent pre = new Intent(activity, GifanimateActivity.class);
                    pre.putExtra("gif",info.getFilePath());
                    activity.startActivity(pre);

                }else {
                    allinone.mPlayer(info.getFilePath(), activity);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed while the row has no position, for
            // example during its removal.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            final RecylerviewMapAdapter info = mData.get(getAdapterPosition());
            if (clickIds[1] == v.getId()) {
                // Same menu as the overflow button, but anchored to the whole card.
                PopupMenu popup = new PopupMenu(activity, cardView);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {
                            if(info.getFilePath().toLowerCase().endsWith(".gif")){
                                Intent pre = new Intent(activity, GifanimateActivity.class);
                                pre.putExtra("gif",info.getFilePath());
                                activity.startActivity(pre);

                            }else {
                                allinone.mPlayer(info.getFilePath(), activity);
                            }
                        }
                        else if (item.getItemId() == R.id.menu_rename) {
                            FragmentActivity activityGrand = (FragmentActivity) activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            DialogRenameFragment alertDialog = DialogRenameFragment.newInstance(info.getFilePath());
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");
                        }else if(item.getItemId() == R.id.menu_share){
                            allinone.mediaShare(info.getFilePath(),activity);
                        }else if (item.getItemId() == R.id.menu_move) {
                            pickMoveFolder(info.getFilePath());
                        }else if (item.getItemId() == R.id.menu_delete) {
                            // Same delete steps as in onClick: the file is deleted, the media
                            // scanner is told, and then the list entry and the adapter are
                            // updated.
                            file = new File(info.getFilePath());
                            if(file.exists()){
                                if(file.delete()){
                                    try {
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    int removed = getAdapterPosition();
                                    mData.remove(removed);
                                    MyFilesAdapter.this.notifyItemRemoved(removed);
                                    MyFilesAdapter.this.notifyItemRangeChanged(removed, mData.size());

                                }
                            }
                        }
                        return true;
                    }
                });

                popup.show();

            }

            // The long press is consumed, so no tap follows it.
            return true;
        }
    }
}
