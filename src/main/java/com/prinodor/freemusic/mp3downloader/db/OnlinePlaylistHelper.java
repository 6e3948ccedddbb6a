/*
 * Sends every online-playlist query to the guest form or the signed-in form of the DAO, depending
 * on whether BasicApp.sLoginUserId is empty when the call is made. Callers never pass a user id,
 * and the helper keeps no state besides the DAO. Whole-entity writes (insert, insertAll, update)
 * go straight through without a user check, so the rows they touch are scoped only by the userId
 * the entity already carries.
 */
package com.prinodor.freemusic.mp3downloader.db;

import androidx.lifecycle.LiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlinePlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

import io.reactivex.Observable;

import java.util.List;

/**
 * The online-playlist DAO as the app uses it: every read and delete sees only the current user's
 * rows. With BasicApp.sLoginUserId set, those are the rows whose userId is that id; with it empty
 * (guest), the rows without a userId. The user is read at each call, so LiveData handed out before
 * a sign-in or sign-out keeps showing the previous user's rows until it is fetched again.
 * Inserted rows keep the userId they carry: the entity constructors stamp the signed-in user, and
 * collection ids get the "+userId" suffix from CollectionPlaylistIdUtils before they come here.
 */
public class OnlinePlaylistHelper {

    private final OnlinePlaylistDao mDao;

    public OnlinePlaylistHelper(OnlinePlaylistDao dao) {
        mDao = dao;
    }

    /**
     * sLoginUserId must not be null here, or isEmpty throws; a signed-out state has to be the
     * empty string.
     */
    private static boolean isGuest() {
        return BasicApp.sLoginUserId.isEmpty();
    }

    /**
     * No user filter: Room matches the row by the entity's key, whatever userId the stored row
     * has. Returns the number of rows changed.
     */
    public int update(OnlinePlaylistEntity entity) {
        return mDao.update(entity);
    }

    /**
     * Callers must check for -1: a duplicate id leaves the stored row, including its userId, as it
     * was.
     */
    public long insert(OnlinePlaylistEntity entity) {
        return mDao.insert(entity);
    }

    public void insertAll(List<OnlinePlaylistEntity> list) {
        mDao.insertAll(list);
    }

    /**
     * Names are not unique, so several rows may come back, newest first; an empty list means the
     * user has no playlist with that name.
     */
    public List<OnlinePlaylistEntity> getPlaylistByName(String name) {
        return isGuest() ? mDao.getGuestPlaylistByName(name)
                : mDao.getLoginPlaylistByName(name, BasicApp.sLoginUserId);
    }

    /**
     * Room's LiveData runs the query off the main thread and runs it again after any write to the
     * table, including writes to other users' rows.
     */
    public LiveData<List<OnlinePlaylistEntity>> getAllPlaylists_rx() {
        return isGuest() ? mDao.getGuestAllPlaylist_rx()
                : mDao.getLoginAllPlaylist_rx(BasicApp.sLoginUserId);
    }

    /**
     * The single type goes into the DAO's varargs, which becomes an IN list of one value.
     */
    public List<OnlinePlaylistEntity> getPlaylists(int type) {
        return isGuest() ? mDao.getGuestPlaylists(type)
                : mDao.getLoginPlaylists(BasicApp.sLoginUserId, type);
    }

    public LiveData<List<OnlinePlaylistEntity>> getPlaylists_rx(int type) {
        return isGuest() ? mDao.getGuestPlaylists_rx(type)
                : mDao.getLoginPlaylists_rx(BasicApp.sLoginUserId, type);
    }

    /**
     * Collections are the YouTube and backend playlists the user keeps (types 4 and 5).
     */
    public List<OnlinePlaylistEntity> getCollections() {
        // Both constants go into one IN list, so the result mixes the two kinds, ordered newest
        // first across both.
        return isGuest() ? mDao.getGuestPlaylists(Constants.Playlist.REMOTE_YOUTUBE, Constants.Playlist.REMOTE_BACKEND)
                : mDao.getLoginPlaylists(BasicApp.sLoginUserId, Constants.Playlist.REMOTE_YOUTUBE, Constants.Playlist.REMOTE_BACKEND);
    }

    public LiveData<List<OnlinePlaylistEntity>> getCollections_rx() {
        return isGuest() ? mDao.getGuestPlaylists_rx(Constants.Playlist.REMOTE_YOUTUBE, Constants.Playlist.REMOTE_BACKEND)
                : mDao.getLoginPlaylists_rx(BasicApp.sLoginUserId, Constants.Playlist.REMOTE_YOUTUBE, Constants.Playlist.REMOTE_BACKEND);
    }

    /**
     * The user's one playlist of this type (favorites or history), or null.
     */
    public OnlinePlaylistEntity getPlaylist(int type) {
        // If a user has two playlists of this type, the DAO's ascending rowid order returns the
        // older one.
        return isGuest() ? mDao.getGuestPlaylist(type)
                : mDao.getLoginPlaylist(type, BasicApp.sLoginUserId);
    }

    public LiveData<OnlinePlaylistEntity> getPlaylist_rx(int type) {
        return isGuest() ? mDao.getGuestPlaylist_rx(type)
                : mDao.getLoginPlaylist_rx(type, BasicApp.sLoginUserId);
    }

    /**
     * Unlike the LiveData forms, this is an RxJava Observable that emits again on every table
     * change; while no matching row exists it emits nothing.
     */
    public Observable<OnlinePlaylistEntity> getPlaylist_rx(String playlistId) {
        return isGuest() ? mDao.getGuestPlaylist_rx(playlistId)
                : mDao.getLoginPlaylist_rx(playlistId, BasicApp.sLoginUserId);
    }

    /**
     * Null when the current user has no playlist with this id.
     */
    public OnlinePlaylistEntity getPlaylist(String playlistId) {
        return isGuest() ? mDao.getGuestPlaylist(playlistId)
                : mDao.getLoginPlaylist(playlistId, BasicApp.sLoginUserId);
    }

    /**
     * Returns the number of rows removed: 0 when the id does not exist or belongs to another user.
     */
    public int delete(String playlistId) {
        return isGuest() ? mDao.deleteGuestPlaylist(playlistId)
                : mDao.deleteLoginPlaylist(playlistId, BasicApp.sLoginUserId);
    }

    /**
     * Both collection types are removed in one statement; favorites, history and user-created
     * playlists stay.
     */
    public void deleteAllCollections() {
        if (isGuest()) {
            mDao.deleteGuestPlaylists(Constants.Playlist.REMOTE_YOUTUBE, Constants.Playlist.REMOTE_BACKEND);
        } else {
            mDao.deleteLoginPlaylists(BasicApp.sLoginUserId, Constants.Playlist.REMOTE_YOUTUBE, Constants.Playlist.REMOTE_BACKEND);
        }
    }

    /**
     * Only USER_CREATED rows of the current user are removed.
     */
    public void deleteAllUserCreated() {
        if (isGuest()) {
            mDao.deleteGuestPlaylists(Constants.Playlist.USER_CREATED);
        } else {
            mDao.deleteLoginPlaylists(BasicApp.sLoginUserId, Constants.Playlist.USER_CREATED);
        }
    }

    /**
     * The new id comes first, then the old one. If the old id is not the current user's, no row
     * changes and no error is raised.
     */
    public void updatePlaylistId(String newPlaylistId, String oldPlaylistId) {
        if (isGuest()) {
            mDao.updateGuestPlaylistId(newPlaylistId, oldPlaylistId);
        } else {
            mDao.updateLoginPlaylistId(newPlaylistId, oldPlaylistId, BasicApp.sLoginUserId);
        }
    }
}
