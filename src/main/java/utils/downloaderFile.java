package utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class downloaderFile {
    /**
     * Enqueues the URL with the system DownloadManager to be saved at pathToSave, with its
     * notification shown while running and when done, or hidden, and returns the download id.
     */
    public static long notificationDownloader(Context context, String url, String pathToSave,
                                              boolean showNotification) {
        File file = new File(pathToSave);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(file.getName());
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
