/*
 * A playlist from an online source stored as a Room row keyed by playlist id. The
 * parseOnlinePlaylistEntity overloads and fromInfosBean each map one remote model (an extractor
 * PlaylistInfo, a YouTube search renderer, backend collection and info records, album summaries,
 * search items) onto the seven-field constructor and choose its type. Both non-default
 * constructors tag the row with the logged-in user id from BasicApp when one is set, and otherwise
 * leave userId null. clone gives an independent copy, because every field is a String or an int.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.SearchResult;
import com.prinodor.freemusic.mp3downloader.models.YYPlaylistDetail;
import com.prinodor.freemusic.mp3downloader.models.YtSearchResult;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

import java.util.UUID;

import org.schabi.newpipe.extractor.playlist.PlaylistInfo;

@Entity
public class OnlinePlaylistEntity implements Cloneable {
    @PrimaryKey
    @NonNull
    private String playlistId;               // 在线歌单唯一ID

    private String name;                    // 歌单名称

    private String desc;                    // 歌单介绍

    private String coverUrl;              // 封面

    private int songCount = 0;            // 歌曲数目

    private String userId;            // 所属用户

    private int type;                // 歌单类型

    /**
     * Room's no-argument constructor; the empty id satisfies the non-null primary key until Room
     * fills in the stored values.
     */
    public OnlinePlaylistEntity(){
        this.playlistId = "";
    }

    // 生成默认歌单
    @Ignore
    public OnlinePlaylistEntity(int type) {
        this.playlistId = UUID.randomUUID().toString();
        this.type = type;
        this.coverUrl = "null";

        if (!BasicApp.sLoginUserId.isEmpty()) this.userId = BasicApp.sLoginUserId;
    }

    @Ignore
    public OnlinePlaylistEntity(String playlistId, String name, String desc, String coverUrl, int type, int songCount) {
        this.playlistId = playlistId;
        this.name = name;
        this.desc = desc;
        this.coverUrl = coverUrl;
        this.type = type;
        this.songCount = songCount;

        if (!BasicApp.sLoginUserId.isEmpty()) this.userId = BasicApp.sLoginUserId;
    }

    /**
     * The uploader name is stored as the description, and the stream count is cast from long to
     * int.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(PlaylistInfo playlistInfo) {

        return new OnlinePlaylistEntity(playlistInfo.getId(), playlistInfo.getName(),
            playlistInfo.getUploaderName(), playlistInfo.getThumbnailUrl(),
            Constants.Playlist.REMOTE_YOUTUBE, (int) playlistInfo.getStreamCount()
        );
    }

    /**
     * The description is the localized song-count text filled with videoCount, and the cover is
     * the first URL of the first thumbnail group. Any exception, such as an empty thumbnail list
     * or a missing title, is printed and gives null, so callers must check for it.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(YtSearchResult.PlaylistRenderer playlistRenderer) {
        try {
            String subTitle = String.format(BasicApp.getInstance().getThemeContext().getString(R.string.playlist_songNum),
                playlistRenderer.videoCount);

            return new OnlinePlaylistEntity(playlistRenderer.playlistId, playlistRenderer.title.simpleText,
                subTitle, playlistRenderer.thumbnails.get(0).thumbnails.get(0).url,
               Constants.Playlist.REMOTE_YOUTUBE, playlistRenderer.videoCount
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A source of 0 gives REMOTE_BACKEND; every other source value gives REMOTE_YOUTUBE.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(BackEndPlaylist.Collection c) {
        int type = (c.getSource() == 0) ? Constants.Playlist.REMOTE_BACKEND : Constants.Playlist.REMOTE_YOUTUBE;

        return new OnlinePlaylistEntity(c.getId(), c.getName(), c.getDescription(),
                c.getCoverUrl(), type, c.getSongNum()
        );
    }

    /**
     * The type is always 3 and the song count is always 0, whatever the record holds.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(BackEndPlaylist.Infos recm) {
        return new OnlinePlaylistEntity(recm.getId(), recm.getName(), recm.getDescription(),
                recm.getCoverUrl(), 3, 0
        );
    }

    /**
     * The caller chooses the type, and the song count starts at 0.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(AlbumSummary recm, int type) {
        return new OnlinePlaylistEntity(recm.getId(), recm.getTitle(), recm.getSubtitle(),
                recm.getCoverUrl(), type, 0
        );
    }

    /**
     * The owner name becomes the description; as with Infos, the type is fixed at 3 and the count
     * at 0.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(SearchResult.SearchResultItem item) {
        return new OnlinePlaylistEntity(item.getId(), item.getTitle(), item.getOwner(),
                item.getCoverUrl(), 3, 0
        );
    }

    /**
     * Here only a source of 1 gives REMOTE_YOUTUBE and every other value gives REMOTE_BACKEND.
     * That is the reverse default of the Collection overload: a source of 2 gives YOUTUBE there
     * and BACKEND here.
     */
    public static OnlinePlaylistEntity fromInfosBean(YYPlaylistDetail.InfosBean item) {
        int type = (item.getSource() == 1) ? Constants.Playlist.REMOTE_YOUTUBE : Constants.Playlist.REMOTE_BACKEND;

        return new OnlinePlaylistEntity(item.getId(), item.getName(), item.getDescription(),
                item.getCoverUrl(), type, item.getSongNum()
        );
    }

    /**
     * Object.clone does a field-by-field copy, which is enough here because the fields are
     * immutable Strings and ints. The method returns null only if the clone is refused.
     */
    @Override
    public Object clone() {
        OnlinePlaylistEntity o = null;
        try {
            o = (OnlinePlaylistEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * As in the constructor with a type, a missing or empty cover is reported as the string
     * "null".
     */
    public String getCoverUrl() {
        if (coverUrl == null || coverUrl.isEmpty())
            return "null";
        else
            return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int count) {
        this.songCount = count;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
