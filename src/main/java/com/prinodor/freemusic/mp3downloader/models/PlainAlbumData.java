/*
 * A row model for a playlist or album list that holds either a header carrying an online playlist
 * or a track row carrying a LocalMusicVO. Each row also has a download status and a display
 * position. parsePlainAlbumData turns a list of tracks into numbered non-header rows.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import java.util.ArrayList;
import java.util.List;

public class PlainAlbumData {
    /**
     * These three constants are the only values downloadStatus takes in the code shown; new rows
     * start at DOWNLOAD_NOT.
     */
    public static final int DOWNLOAD_NOT = 0; //默认状态
    public static final int DOWNLOAD_ING = 1; //下载中
    public static final int DOWNLOAD_DONE = 2;//下载完成
    /**
     * When true the row is expected to use playlist; when false it uses music. parsePlainAlbumData
     * only produces false.
     */
    private boolean isHeader;
    private OnlinePlaylistEntity playlist;
    private LocalMusicVO music;
    private int downloadStatus = DOWNLOAD_NOT;
    /**
     * A 1-based display number when set by parsePlainAlbumData, not a list index.
     */
    private int position;

    public PlainAlbumData() {

    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public OnlinePlaylistEntity getPlaylist() {
        return playlist;
    }

    public void setPlaylist(OnlinePlaylistEntity playlist) {
        this.playlist = playlist;
    }

    public LocalMusicVO getMusic() {
        return music;
    }

    public void setMusic(LocalMusicVO music) {
        this.music = music;
    }

    /**
     * Builds one track row per input item in order, leaving playlist null and status DOWNLOAD_NOT.
     * For 3 items the positions are 1, 2, 3. An empty list gives an empty result.
     */
    public static List<PlainAlbumData> parsePlainAlbumData(List<LocalMusicVO> online) {
        List<PlainAlbumData> data = new ArrayList<>();
        for(int i = 0; i < online.size(); i ++){
            PlainAlbumData  album = new PlainAlbumData();
            album.setHeader(false);
            album.setMusic(online.get(i));
            album.setPosition(i + 1);
            data.add(album);
        }
        return data;
    }
}
