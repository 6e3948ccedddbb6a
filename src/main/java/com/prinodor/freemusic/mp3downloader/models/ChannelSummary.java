/*
 * Carries one channel from a search page to the channel screen: parseChannelSummary builds it from
 * the page's ChannelRenderer, and the Parcelable methods move its four strings across the activity
 * boundary in a fixed order.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube channel found by search, passed as a Parcelable to the channel page.
 */
public class ChannelSummary implements Parcelable {
    private String id;
    private String title;
    private String desc;
    private String coverUrl;

    public ChannelSummary(String id, String title, String desc, String coverUrl) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.coverUrl = coverUrl;
    }

    /**
     * Returns null instead of throwing when the title or the thumbnail is missing, so callers must
     * check for null. The description is the joined descriptionSnippet runs, or "" without one.
     * YouTube gives channel avatars as protocol-relative URLs ("//yt3..."), which get "https:".
     */
    public static ChannelSummary parseChannelSummary(YtSearchResult.ChannelRenderer channelRenderer) {
        // A null thumbnail, an empty thumbnails list, a null url or a null title all throw inside
        // this try and end in the null return below; a null channelId does not throw.
        try {
            String coverUrl = channelRenderer.thumbnail.thumbnails.get(0).url;
            if (coverUrl.startsWith("//")) {
                coverUrl = "https:" + coverUrl;
            }
            StringBuilder desc = new StringBuilder();
            // The description is optional, so its absence is checked here; otherwise the catch
            // would turn the whole channel into null.
            if (channelRenderer.descriptionSnippet != null && channelRenderer.descriptionSnippet.runs != null) {
                for (YtSearchResult.Run run : channelRenderer.descriptionSnippet.runs) {
                    // Runs are joined with no separator: runs "Hello " and "world" give "Hello
                    // world".
                    desc.append(run.text);
                }
            }
            // The title comes from simpleText only, so a title given as runs yields a null title
            // rather than an error.
            return new ChannelSummary(channelRenderer.channelId, channelRenderer.title.simpleText,
                    desc.toString(), coverUrl);
        } catch (Exception e) {
            // The failure is printed and swallowed, so the caller sees only the null.
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.coverUrl);
    }

    /**
     * Protected, so only CREATOR and subclasses build from a Parcel. A field written as null reads
     * back as null.
     */
    protected ChannelSummary(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.coverUrl = in.readString();
    }

    /**
     * Android looks this static field up by name to rebuild the object, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ChannelSummary> CREATOR = new Creator<ChannelSummary>() {
        @Override
        public ChannelSummary createFromParcel(Parcel in) {
            return new ChannelSummary(in);
        }

        @Override
        public ChannelSummary[] newArray(int size) {
            return new ChannelSummary[size];
        }
    };
}
