/*
 * Shows one row per download id in a RecyclerView. Each row pairs the URL at the same index in
 * MainActivity.downloadidUrls with a status string. The status comes from querying the system
 * DownloadManager each time the row is bound. The adapter keeps no status of its own, so a row
 * only shows a new state when it is bound again.
 */
package com.pelvedor.socialmediavideodownloader.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.activities.MainActivity;

import java.util.ArrayList;

/**
 * One row per queued download id: its URL and its state as DownloadManager reports it.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {
    /**
     * The caller's list of DownloadManager ids, held by reference. Ids the caller adds appear on
     * the next bind.
     */
    private ArrayList<Long> mData;
    private Activity activity;

    public QueueAdapter(Activity activity, ArrayList<Long> data) {
        this.activity = activity;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The URL list runs beside the id list, but a retried download may have added only its id.
        holder.url.setText(position < MainActivity.downloadidUrls.size() ? MainActivity.downloadidUrls.get(position) : "");
        // Queries DownloadManager on the UI thread at every bind, so the text always reflects the
        // current state.
        holder.status.setText(status(mData.get(position)));
    }

    private String status(long id) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // try-with-resources closes the cursor on every return path, including the early "Failed".
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            // An id DownloadManager no longer knows, for example one removed from its list,
            // returns no row and is shown as "Failed".
            if (cursor == null || !cursor.moveToFirst()) {
                return "Failed";
            }
            switch (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    return "Done";
                case DownloadManager.STATUS_FAILED:
                    return "Failed";
                case DownloadManager.STATUS_RUNNING:
                    // Example: 3,145,728 of 10,485,760 bytes renders as roughly "Downloading 3.1
                    // MB of 10 MB", depending on locale and platform units.
                    return "Downloading " + Formatter.formatShortFileSize(activity,
                            cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)))
                            + " of " + Formatter.formatShortFileSize(activity,
                            cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                default:
                    // Paused and pending downloads, and any other status, fall here.
                    return "Pending";
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView url;
        private TextView status;

        ViewHolder(View v) {
            super(v);
            url = v.findViewById(R.id.queue_url);
            status = v.findViewById(R.id.queue_status);
        }
    }
}
