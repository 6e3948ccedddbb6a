/*
 * Keeps the online playlists in step with the backend by comparing playlist versions.
 * getBackEndPlaylist fetches the server copy on an io thread and hands it to syncWithBackEnd,
 * which either restores it into the database (recover) or sends the local data up (upload). Two
 * static flags are shared with DataRepository: sIsRecoveringPlaylist marks restore writes, and
 * sCanUpload allows only one upload at a time. updateCollectionPlaylistSongCount works on its own,
 * refreshing the song counts of collected playlists in the background.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's online playlists (favourites, own playlists, collected playlists) in step
 * with the copy the backend holds, using the playlist version: every local change adds one to the
 * local version (DataRepository), the server's copy carries the version it was uploaded with.
 */
public class PlaylistUtils {

    /**
     * False while an upload is on its way; DataRepository sets it back when the upload ends.
     */
    public static boolean sCanUpload = true;

    /**
     * True while server playlists are written into the local database, so DataRepository does not
     * send those writes back to the server or count them as local changes.
     */
    public static boolean sIsRecoveringPlaylist = false;

    /**
     * Fetches the current user's playlists from the backend and syncs (see syncWithBackEnd) on the
     * io scheduler. Does nothing while a restore is running.
     */
    public static void getBackEndPlaylist() {
        // Skipping prevents a second restore from deleting and inserting over the database while
        // the first is still running.
        if (sIsRecoveringPlaylist) {
            return;
        }
        DataRepository repository = BasicApp.getInstance().getRepository();
        // Both subscribing and observing happen on io, because syncWithBackEnd does blocking
        // database work inside onSuccess and must stay off the main thread.
        repository.getBackEndPlaylist()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<BackEndPlaylist.Data>() {
                    @Override
                    public void onSuccess(BackEndPlaylist.Data data) {
                        syncWithBackEnd(repository, data);
                    }
                });
    }

    /**
     * The first sync of a user (guest or signed-in, each with its own "recovered" flag), or a
     * server version newer than the local one, restores the server's playlists into the local
     * database and takes over the server's version. A local version newer than the server's is
     * uploaded instead. Equal versions change nothing.
     */
    static void syncWithBackEnd(DataRepository repository, BackEndPlaylist.Data data) {
        // An empty sLoginUserId means a guest; with separate flags, a user signing in for the
        // first time restores their server copy even if the guest already did.
        String recoveredKey = BasicApp.sLoginUserId.isEmpty()
                ? "key_guest_has_recovered_playlist" : "key_login_user_has_recovered_playlist";
        boolean hasRecovered = PrefsUtils.getBoolean(recoveredKey, false);
        int localVersion = BasicApp.getInstance().getPlaylistVersion();
        // Null data counts as version -1. Examples: first sync, local 3, server 5 restores and
        // sets 5; already recovered, local 7, server 5 uploads with 7; 5 and 5 do nothing.
        int serverVersion = data == null ? -1 : data.getPlaylistVer();
        LogUtils.d("---- 歌单版本 local: " + localVersion + " server: " + serverVersion);

        // A first sync restores even when the server is older: never recovered, local 7, server 5
        // replaces the local data and lowers the version to 5. With null data nothing is restored,
        // but the flag and the version -1 are still saved.
        if (!hasRecovered || serverVersion > localVersion) {
            if (data != null) {
                recover(repository, data);
            }
            // The flag goes first: setPlaylistVersion ignores writes until the user has recovered.
            PrefsUtils.putBoolean(recoveredKey, true);
            BasicApp.getInstance().setPlaylistVersion(serverVersion);
        } else if (localVersion > serverVersion) {
            upload(repository, localVersion);
        }
    }

    /**
     * Replaces the local collections and own playlists with the server's, and adds the server's
     * favourites to the local favourites playlist. The server's favourites are the playlist whose
     * id is the user's favourite-playlist id. Songs are inserted oldest first, so the lists show
     * in the server's order (newest first).
     */
    private static void recover(DataRepository repository, BackEndPlaylist.Data data) {
        // The finally block clears the flag on every exit, including an exception partway through,
        // and whatever was written up to that point stays.
        sIsRecoveringPlaylist = true;
        try {
            repository.deleteAllCollections();
            List<OnlinePlaylistEntity> collections = new ArrayList<>();
            if (data.getCollections() != null) {
                for (BackEndPlaylist.Collection collection : data.getCollections()) {
                    // addSuffix here and removeSuffix in upload convert between the server's
                    // collection id and the local one, so ids go back to the server unchanged.
                    collections.add(CollectionPlaylistIdUtils.addSuffix(
                            OnlinePlaylistEntity.parseOnlinePlaylistEntity(collection)));
                }
            }
            repository.insertAll(collections);

            // The songs of own playlists are deleted before the playlists themselves, because
            // finding them needs the old playlist ids.
            for (OnlinePlaylistEntity old : repository.getPlaylists(Constants.Playlist.USER_CREATED)) {
                repository.getOnlineMusicDao().delete(repository.getOnlineMusicDao().getMusics(old.getPlaylistId()));
            }
            repository.deleteAllUserCreated();

            String favoriteId = favoritePlaylistId();
            if (data.getPlaylists() != null) {
                for (BackEndPlaylist.Infos infos : data.getPlaylists()) {
                    String playlistId;
                    if (infos.getId() != null && infos.getId().equals(favoriteId)) {
                        // Server favourites are merged under the id of the existing local
                        // favourites playlist; they are skipped when no such playlist exists.
                        OnlinePlaylistEntity favorite = repository.getPlaylist(Constants.Playlist.FAVORITE);
                        if (favorite == null) {
                            continue;
                        }
                        playlistId = favorite.getPlaylistId();
                    } else {
                        OnlinePlaylistEntity playlist = OnlinePlaylistEntity.parseOnlinePlaylistEntity(infos);
                        repository.insert(playlist);
                        playlistId = playlist.getPlaylistId();
                    }
                    List<BackEndPlaylist.Song> songs = infos.getSongs();
                    if (songs == null) {
                        continue;
                    }
                    // Iterating backwards inserts a server list [A, B, C] as C, B, A.
                    for (int i = songs.size() - 1; i >= 0; i--) {
                        repository.insertOnlineMusic_sync(playlistId, OnlineMusicVO.parseOnlineMusic(songs.get(i)), false);
                    }
                }
            }
            LogUtils.d("---- 恢复后台歌单完成");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sIsRecoveringPlaylist = false;
        }
    }

    /**
     * Sends the local favourites, own playlists and collections with the local version, unless an
     * upload is still running.
     */
    private static void upload(DataRepository repository, int localVersion) {
        if (!sCanUpload) {
            return;
        }
        // The flag stays false after uploadMyPlaylist is called; besides DataRepository, only the
        // catch below sets it back.
        sCanUpload = false;
        try {
            List<BackEndPlaylist.Infos> playlists = new ArrayList<>();
            String favoriteId = favoritePlaylistId();
            OnlinePlaylistEntity favorite = repository.getPlaylist(Constants.Playlist.FAVORITE);
            // "-1" means no favourite-playlist id is stored, and then the favourites are left out
            // of the upload.
            if (favorite != null && !"-1".equals(favoriteId)) {
                // The favourites are sent under the server-side favourite id, not the local
                // playlist id, which is how recover recognises them on the way back.
                playlists.add(new BackEndPlaylist.Infos(favoriteId, favorite.getName(), favorite.getDesc(),
                        favorite.getCoverUrl(), songsOf(repository, favorite.getPlaylistId())));
            }
            for (OnlinePlaylistEntity playlist : repository.getPlaylists(Constants.Playlist.USER_CREATED)) {
                playlists.add(new BackEndPlaylist.Infos(playlist.getPlaylistId(), playlist.getName(), playlist.getDesc(),
                        playlist.getCoverUrl(), songsOf(repository, playlist.getPlaylistId())));
            }

            List<BackEndPlaylist.Collection> collections = new ArrayList<>();
            for (OnlinePlaylistEntity collection : repository.getCollections()) {
                // Collections of type REMOTE_BACKEND are sent as 0, and every other type as 1.
                collections.add(new BackEndPlaylist.Collection(collection.getType() == Constants.Playlist.REMOTE_BACKEND ? 0 : 1,
                        CollectionPlaylistIdUtils.removeSuffix(collection.getPlaylistId()), collection.getName(),
                        collection.getDesc(), collection.getCoverUrl(), collection.getSongCount()));
            }

            // The local version goes along with the data, so the server's copy carries it and the
            // next sync finds the versions equal.
            repository.uploadMyPlaylist(new BackEndPlaylist.Data(localVersion, collections, playlists));
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting here matters: without it, a failure while building the request would block
            // every later upload.
            sCanUpload = true;
        }
    }

    private static List<BackEndPlaylist.Song> songsOf(DataRepository repository, String playlistId) {
        List<BackEndPlaylist.Song> songs = new ArrayList<>();
        for (OnlineMusicVO music : repository.getOnlineMusicDao().getMusics(playlistId)) {
            songs.add(new BackEndPlaylist.Song(music.getVideoId(), music.getTitle(), music.getAuthor(), music.getCoverUrl()));
        }
        return songs;
    }

    private static String favoritePlaylistId() {
        // A guest and a signed-in user each keep their own favourite-playlist id.
        return BasicApp.sLoginUserId.isEmpty()
                ? PrefsUtils.getString("key_favorite_playlist_id", "-1")
                : PrefsUtils.getString("key_login_favorite_playlist_id", "-1");
    }

    /**
     * Refreshes the song counts of collected playlists from their source: a YouTube playlist
     * (type 4) from its page, a backend song list (type 5) from its first page. Only a count that
     * changed is saved, which updates the playlist screen once; a playlist that cannot be read
     * keeps its count.
     */
    public static void updateCollectionPlaylistSongCount(List<OnlinePlaylistEntity> playlists) {
        if (playlists == null || playlists.isEmpty()) {
            return;
        }
        List<OnlinePlaylistEntity> toCount = new ArrayList<>();
        for (OnlinePlaylistEntity playlist : playlists) {
            if (playlist.getType() == Constants.Playlist.REMOTE_YOUTUBE || playlist.getType() == Constants.Playlist.REMOTE_BACKEND) {
                // Clones are counted and updated, so the caller's objects are never changed from
                // the io thread.
                toCount.add((OnlinePlaylistEntity) playlist.clone());
            }
        }
        if (toCount.isEmpty()) {
            return;
        }
        DataRepository repository = BasicApp.getInstance().getRepository();
        // The playlists are handled one after another on a single io thread, which is why the
        // blocking blockingGet calls inside are allowed.
        Completable.fromAction(() -> {
                    for (OnlinePlaylistEntity playlist : toCount) {
                        try {
                            String remoteId = CollectionPlaylistIdUtils.removeSuffix(playlist.getPlaylistId());
                            int count;
                            if (playlist.getType() == Constants.Playlist.REMOTE_YOUTUBE) {
                                // getStreamCount gives a long, which is cast to int to compare
                                // with the stored count.
                                count = (int) repository.ytPlaylistInfo(remoteId).blockingGet().getStreamCount();
                            } else {
                                // Only the song number in the album's infos is read from this
                                // response.
                                Album album = repository.getAlbumVideos(remoteId, 0, 1).blockingGet();
                                count = album.getData().getInfos().getSongNum();
                            }
                            if (count != playlist.getSongCount()) {
                                playlist.setSongCount(count);
                                repository.update(playlist);
                            }
                        } catch (Exception e) {
                            // Each playlist has its own try, so a network error or missing data
                            // for one leaves its count unchanged and the loop goes on to the next.
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }
}
