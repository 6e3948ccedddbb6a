/*
 * Carries an album or playlist's id, title, subtitle and cover between screens as a Parcelable;
 * the fields are set only by the constructors.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a list row hands to an album or playlist page: id, title, subtitle (description) and
 * cover, passed as a Parcelable in the intent or the fragment arguments.
 */
public class AlbumSummary implements Parcelable {
    private String id;
    private String title;
    private String subtitle;
    private String coverUrl;

    public AlbumSummary(String id, String title, String subtitle, String coverUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.coverUrl);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them; swapping two would swap their
     * values.
     */
    protected AlbumSummary(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.coverUrl = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild the object from a parcel.
     */
    public static final Creator<AlbumSummary> CREATOR = new Creator<AlbumSummary>() {
        @Override
        public AlbumSummary createFromParcel(Parcel in) {
            return new AlbumSummary(in);
        }

        @Override
        public AlbumSummary[] newArray(int size) {
            // Creates the array for parcelled arrays of this type; its slots start null.
            return new AlbumSummary[size];
        }
    };
}
