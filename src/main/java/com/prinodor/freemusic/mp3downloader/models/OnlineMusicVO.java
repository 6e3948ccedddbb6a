/*
 * Represents one online video or track as a Room row keyed by playlist id plus video id, linked to
 * an online playlist. The many parseOnlineMusic overloads turn each source into the five-field
 * constructor with playlistId "". Those sources are extractor stream items, player-playlist rows,
 * search renderers, backend playlists, album songs, search results and video info. The caller then
 * sets the playlist before storing. downloadUrl, isFavorite, isPlaying and position are ignored by
 * Room but kept in parcels so they survive passing between components.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Composite key: the same videoId can sit in several playlists but only once in each. Deleting or
 * re-keying the parent playlist cascades to these rows.
 */
@Entity(primaryKeys = {"playlistId", "videoId"},
        foreignKeys = @ForeignKey(entity = OnlinePlaylistEntity.class, parentColumns = "playlistId", childColumns = "playlistId",
                onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE))
public class OnlineMusicVO implements IOnlineMusic, Parcelable {
    @NonNull
    private String videoId;
    @NonNull
    private String playlistId;
    private String title;
    private String author;
    private String coverUrl;
    // Never stored. Only the Album.Song factory or setDownloadUrl fills it, so otherwise it is
    // null.
    @Ignore
    private String downloadUrl;
    @Ignore
    private boolean isFavorite;
    @Ignore
    private boolean isPlaying;
    // An in-memory list index, ignored by Room and carried only through parcels.
    @Ignore
    private int position;

    // Room builds rows through this constructor because the Parcel constructor is marked @Ignore.
    // The parameter names match the stored fields.
    public OnlineMusicVO(String playlistId ,String videoId, String title, String author, String coverUrl) {
        this.playlistId = playlistId;
        this.videoId = videoId;
        this.title = title;
        this.author = author;
        this.coverUrl = coverUrl;
    }
    public static OnlineMusicVO parseOnlineMusic(StreamInfoItem streamInfoItem ) {
        // Takes everything after the first "v=" in the item URL. For example "?v=abc" yields
        // "abc", and any later query text stays attached.
        String videoId = streamInfoItem.getUrl().substring( streamInfoItem.getUrl().indexOf("v=")+2);
        return new OnlineMusicVO("",videoId
                ,streamInfoItem.getName(),streamInfoItem.getUploaderName(),streamInfoItem.getThumbnailUrl() );
    }
    public static OnlineMusicVO parseOnlineMusic(PlayerPlaylistEntity playerPlaylistEntity ) {
        OnlineMusicVO o = new OnlineMusicVO("",playerPlaylistEntity.getVideoId()
                ,playerPlaylistEntity.getTitle(),playerPlaylistEntity.getAuthor()
                , playerPlaylistEntity.getCoverUrl() );
        // Favorite and playing state come from the player row but will not be saved if this object
        // is stored.
        o.setFavorite(playerPlaylistEntity.isFavorite());
        o.setPlaying(playerPlaylistEntity.isPlaying());
        return o;
    }
    public static OnlineMusicVO parseOnlineMusic(YtSearchResult.VideoRenderer videoRenderer){
        // Any missing nested part, such as a null renderer field or an empty runs or thumbnails
        // list, throws and makes this return null, so callers must check for null.
        try {
            // Uses only the first text run of the title and owner and the first thumbnail listed.
            return new OnlineMusicVO("",videoRenderer.videoId, videoRenderer.title.runs.get(0).text,
                    videoRenderer.ownerText.runs.get(0).text,videoRenderer.thumbnail.thumbnails.get(0).url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    public static OnlineMusicVO parseOnlineMusic(BackEndPlaylist.Song song){
        return new OnlineMusicVO("" ,song.getSid(), song.getTitle(), song.getChannelTitle(),song.getCoverUrl() );
    }
    public static OnlineMusicVO parseOnlineMusic(Album.Song song){

        String title =  song.getTitle();
        String channelTitle =  song.getChannelTitle();
        String sid =  song.getSid();
        // Starts as "", so a song with no thumbnail at all gets a cover that getCoverUrl reports
        // as "null".
        String url = "";
        // The first non-null size wins, in the order medium, high, default, standard, maxres. For
        // example, a song with no medium but with high and maxres gets the high URL.
        if(song.getMedium() != null)
            url = song.getMedium().getUrl();
        else if(song.getHigh() != null)
            url = song.getHigh().getUrl();
        else if( song.getDefault_() != null)
            url = song.getDefault_().getUrl();
        else if( song.getStandard() != null)
            url = song.getStandard().getUrl();
        else if( song.getMaxres() != null)
            url = song.getMaxres().getUrl();
        OnlineMusicVO om = new OnlineMusicVO("" ,
                sid, title , channelTitle ,url );
        // Only this factory carries a download URL across; the other overloads leave downloadUrl
        // null.
        if(song.getDownloadUrl() != null)
            om.setDownloadUrl(song.getDownloadUrl());
        return  om;
    }
    public static OnlineMusicVO parseSearchResultItem(SearchResult.SearchResultItem song){
        return new OnlineMusicVO("" ,song.getVideoId(), song.getTitle(),song.getOwner() , song.getCoverUrl() );
    }

    public static OnlineMusicVO parseOnlineMusic(IOnlineMusic onlineMusic){
        return new OnlineMusicVO("" ,onlineMusic.getVideoId(), onlineMusic.getTitle(),onlineMusic.getAuthor() ,onlineMusic.getCoverUrl() );
    }
    public static OnlineMusicVO parseOnlineMusic(YtVideoInfo.Data data){
        return new OnlineMusicVO("" ,data.getId(), data.getTitle(),data.getOwner() ,data.getCover() );
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getCoverUrl() {
        // Null and "" both come back as the literal "null"; writeToParcel sends the raw field
        // instead.
        if(coverUrl == null || coverUrl.isEmpty())
            return "null";
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must line up with the read at the same position in the Parcel constructor.
        // The ignored fields are included here, unlike in the database.
        dest.writeString(this.videoId);
        dest.writeString(this.playlistId);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.coverUrl);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeString(this.downloadUrl);
    }

    @Ignore
    protected OnlineMusicVO(Parcel in) {
        this.videoId = in.readString();
        this.playlistId = in.readString();
        this.title = in.readString();
        this.author = in.readString();
        this.coverUrl = in.readString();
        this.isFavorite = in.readByte() != 0;
        this.isPlaying = in.readByte() != 0;
        this.position = in.readInt();
        this.downloadUrl = in.readString();
    }

    public static final Creator<OnlineMusicVO> CREATOR = new Creator<OnlineMusicVO>() {
        @Override
        public OnlineMusicVO createFromParcel(Parcel in) {
            return new OnlineMusicVO(in);
        }

        @Override
        public OnlineMusicVO[] newArray(int size) {
            return new OnlineMusicVO[size];
        }
    };
}
