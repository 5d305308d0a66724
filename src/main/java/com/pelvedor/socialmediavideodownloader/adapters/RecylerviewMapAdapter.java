/*
 * A Parcelable holder for one listed file: its path, its display title and its last-modified time
 * in milliseconds. Parcelability lets lists of these travel in Bundle arguments between fragments.
 * The fields are final, so an instance never changes after construction.
 */
package com.pelvedor.socialmediavideodownloader.adapters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file row of the My files lists: its path, its name and its last-modified time in
 * milliseconds.
 */
public class RecylerviewMapAdapter implements Parcelable {
    private final String filePath;
    private final String title;
    /**
     * Boxed, but always set from the primitive constructor argument, so it is never null.
     */
    private final Long lastModifed;

    public RecylerviewMapAdapter(String filePath, String title, long lastModified) {
        this.filePath = filePath;
        this.title = title;
        this.lastModifed = lastModified;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public Long getLastModifed() {
        return lastModifed;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (path, title, time) must match the read order in createFromParcel. A
        // mismatch would swap fields or misread the long.
        dest.writeString(filePath);
        dest.writeString(title);
        dest.writeLong(lastModifed);
    }

    public static final Creator<RecylerviewMapAdapter> CREATOR = new Creator<RecylerviewMapAdapter>() {
        @Override
        public RecylerviewMapAdapter createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order in
            // writeToParcel.
            return new RecylerviewMapAdapter(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public RecylerviewMapAdapter[] newArray(int size) {
            // Used by Parcel to size arrays when unparcelling lists.
            return new RecylerviewMapAdapter[size];
        }
    };
}
