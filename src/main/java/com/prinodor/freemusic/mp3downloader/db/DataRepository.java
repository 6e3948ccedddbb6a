/*
 * Central data access point that joins the app database and remote services behind one singleton.
 * Song rows for local and online playlists go through AppDatabase DAOs, and most writes also
 * adjust the owning playlist's song count and cover and post a "music_list_changed" EventBus
 * message. Edits to user-created and favorite online playlists are mirrored to the backend through
 * APIService under the login id, or the guest id when none is set, and bump the app's playlist
 * version. Remote and extractor calls are wrapped as RxJava Single or Completable on the io
 * scheduler, and getInstance must be called with a database and service first.
 */
package com.prinodor.freemusic.mp3downloader.db;

import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.api.APIService;
import com.prinodor.freemusic.mp3downloader.db.dao.LocalMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.LocalPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlineMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.PlayerPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.SearchHistoryDao;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.AppVersion;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.BaseResponse;
import com.prinodor.freemusic.mp3downloader.models.FeedbackReq;
import com.prinodor.freemusic.mp3downloader.models.HotSearchKeyword;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.MP3Response;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OtherPlaylist;
import com.prinodor.freemusic.mp3downloader.models.RankPlaylist;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.models.StorageData;
import com.prinodor.freemusic.mp3downloader.models.SystemInfo;
import com.prinodor.freemusic.mp3downloader.models.UserEvent;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.models.YYHotPlaylists;
import com.prinodor.freemusic.mp3downloader.models.YtVideoInfo;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.AppUtils;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;
import com.prinodor.freemusic.mp3downloader.utils.CommonUtil;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MergePlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.channel.ChannelInfo;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * The _sync variants do their database work on the calling thread, and the public wrappers run
 * them inside fromCallable or fromAction on Schedulers.io. Wrappers returning void subscribe
 * themselves with MyDisposableCompletableObserver, so the caller gets neither completion nor error
 * back; those returning Single or Completable do nothing until subscribed.
 */
public class DataRepository {

    /**
     * Lazily created by getInstance; only the first call's database and service are kept.
     */
    private static DataRepository sInstance;

    private final AppDatabase mDatabase;
    private APIService mApiService;
    /**
     * Wraps the online playlist DAO; most online playlist reads and writes here go through it,
     * though a few calls reach mDatabase.onlinePlaylistDao() directly.
     */
    private OnlinePlaylistHelper mOnlinePlaylistHelper;

    /**
     * Reference time for the one-minute gate in postEvent, set when the singleton is constructed.
     */
    private long mLastPostUserEvent = System.currentTimeMillis();

    /**
     * The helper is built from the same database's online playlist DAO, so helper calls and direct
     * DAO calls operate on the same database.
     */
    private DataRepository(final AppDatabase database, APIService apiService) {
        mDatabase = database;
        mApiService = apiService;
        mOnlinePlaylistHelper = new OnlinePlaylistHelper(database.onlinePlaylistDao());
    }

    /**
     * Double-checked locking on the class object: the outer check skips the lock once the instance
     * exists, and the inner one stops two threads that both saw null from building two instances.
     * Arguments of later calls are ignored, so a different database or service passed after the
     * first call has no effect.
     */
    public static DataRepository getInstance(final AppDatabase database, APIService apiService) {
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(database, apiService);
                }
            }
        }
        return sInstance;
    }

    /**
     * Raw DAO accessors; writes made through them skip the song count, cover and EventBus updates
     * that this class's own methods perform.
     */
    public SearchHistoryDao getSearchHistoryDao() {
        return mDatabase.searchHistoryDao();
    }

    public OnlineMusicDao getOnlineMusicDao() {
        return mDatabase.onlineMusicDao();
    }

    /**
     * Returns the OnlinePlaylistHelper, not the raw DAO, whatever the getter's name says;
     * updateOnlinePlaylistOrder and updateCollectionPlaylistOrder rely on its delete and insertAll
     * calls.
     */
    public OnlinePlaylistHelper getOnlinePlaylistDao() {
        return mOnlinePlaylistHelper;
    }

    public LocalMusicDao getLocalMusicDao() {
        return mDatabase.localMusicDao();
    }

    public PlayerPlaylistDao getPlayerPlaylistDao() {
        return mDatabase.playerPlaylistDao();
    }

    public LocalPlaylistDao getLocalPlaylistDao() {
        return mDatabase.localPlaylistDao();
    }

    /**
     * Thin delegates to the helper; whatever extra handling it applies to online playlist writes
     * lives there, not here.
     */
    public int update(OnlinePlaylistEntity entity) {
        return mOnlinePlaylistHelper.update(entity);
    }

    public long insert(OnlinePlaylistEntity entity) {
        return mOnlinePlaylistHelper.insert(entity);
    }

    public void insertAll(List<OnlinePlaylistEntity> playlistEntityList) {
        mOnlinePlaylistHelper.insertAll(playlistEntityList);
    }

    /**
     * These two query the DAO directly rather than through the helper; the login variant passes
     * the user id on to the DAO query.
     */
    public List<OnlinePlaylistEntity> getGuestAllPlaylist() {
        return mDatabase.onlinePlaylistDao().getGuestAllPlaylist();
    }

    public List<OnlinePlaylistEntity> getLoginAllPlaylist(String userId) {
        return mDatabase.onlinePlaylistDao().getLoginAllPlaylist(userId);
    }

    public List<OnlinePlaylistEntity> getPlaylistByName(String name) {
        return mOnlinePlaylistHelper.getPlaylistByName(name);
    }

    /**
     * The _rx suffix marks observable forms: LiveData for the type-based and whole-list queries,
     * an RxJava Observable for the id-based lookup; the plain forms return a value on the calling
     * thread.
     */
    public LiveData<List<OnlinePlaylistEntity>> getAllPlaylists_rx() {
        return mOnlinePlaylistHelper.getAllPlaylists_rx();
    }

    public List<OnlinePlaylistEntity> getPlaylists(int type) {
        return mOnlinePlaylistHelper.getPlaylists(type);
    }

    public LiveData<List<OnlinePlaylistEntity>> getPlaylists_rx(int type) {
        return mOnlinePlaylistHelper.getPlaylists_rx(type);
    }

    public List<OnlinePlaylistEntity> getCollections() {
        return mOnlinePlaylistHelper.getCollections();
    }

    public LiveData<List<OnlinePlaylistEntity>> getCollections_rx() {
        return mOnlinePlaylistHelper.getCollections_rx();
    }

    public OnlinePlaylistEntity getPlaylist(int type) {
        return mOnlinePlaylistHelper.getPlaylist(type);
    }

    public LiveData<OnlinePlaylistEntity> getPlaylist_rx(int type) {
        return mOnlinePlaylistHelper.getPlaylist_rx(type);
    }

    public Observable<OnlinePlaylistEntity> getPlaylist_rx(String playlistId) {
        return mOnlinePlaylistHelper.getPlaylist_rx(playlistId);
    }

    public OnlinePlaylistEntity getPlaylist(String playlistId) {
        return mOnlinePlaylistHelper.getPlaylist(playlistId);
    }

    public int delete(String playlistId) {
        return mOnlinePlaylistHelper.delete(playlistId);
    }

    public void deleteAllCollections() {
        mOnlinePlaylistHelper.deleteAllCollections();
    }

    public void deleteAllUserCreated() {
        mOnlinePlaylistHelper.deleteAllUserCreated();
    }

    public void updatePlaylistId(String newPlaylistId, String oldPlaylistId) {
        mOnlinePlaylistHelper.updatePlaylistId(newPlaylistId, oldPlaylistId);
    }

    /**
     * Runs insertLocalMusic_sync on the io scheduler and emits its row id, or -1 when the DAO
     * reports no insert.
     */
    public Single<Long> insertLocalMusic(LocalMusicVO localMusicVO) {
        return Single.fromCallable(() -> insertLocalMusic_sync(localMusicVO)).subscribeOn(Schedulers.io());
    }

    /**
     * Stores a copy produced by parseLocalMusic, with the playlist id set on it explicitly from
     * the input. The playlist row for that id is read and dereferenced, so it must exist before
     * any song is added to it.
     */
    public long insertLocalMusic_sync(LocalMusicVO localMusicVO) {
        LocalMusicVO savedLocalMusic = LocalMusicVO.parseLocalMusic(localMusicVO);
        savedLocalMusic.setPlaylistId(localMusicVO.getPlaylistId());
        long result = mDatabase.localMusicDao().insert(savedLocalMusic);
        // Only a real insert bumps the count and cover. Example: a playlist with 4 songs gets a
        // new row, so its count becomes 5 and its cover becomes the new song's cover.
        if (result != -1) {
            LocalPlaylistEntity localMusicsList = mDatabase.localPlaylistDao().getPlaylist(savedLocalMusic.getPlaylistId());
            localMusicsList.setSongCount(localMusicsList.getSongCount() + 1);
            localMusicsList.setCoverUrl(savedLocalMusic.getCoverUrl());
            mDatabase.localPlaylistDao().update(localMusicsList);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));
        }
        return result;
    }

    /**
     * Recounts instead of incrementing, so the stored count matches the song rows even after
     * writes made elsewhere. Runs and subscribes itself on io, and posts no EventBus message.
     */
    public void updatePlaylistCount(String playlistId) {
        Completable.fromAction(() -> {
                    int count = mDatabase.localMusicDao().getMusicsCount(playlistId);
                    mDatabase.localPlaylistDao().updateSongCount(playlistId, count);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Rewrites song rows in the order given so a reordering persists. The list is reversed in
     * place before insertAll, which also changes the caller's list. It must be non-empty, since
     * the last element after reversal (the first as passed) picks the playlist and cover; an empty
     * list makes get(-1) throw and the Completable fail. Only that element's playlist has its
     * cover updated.
     */
    public Completable updateLocalMusicOrder(List<LocalMusicVO> list) {
        return Completable.fromAction(() -> {
                    Collections.reverse(list);
                    mDatabase.localMusicDao().insertAll(list);

                    LocalMusicVO lastLocalMusicVO = list.get(list.size() - 1);
                    LocalPlaylistEntity localPlaylistEntity = mDatabase.localPlaylistDao().getPlaylist(lastLocalMusicVO.getPlaylistId());
                    localPlaylistEntity.setCoverUrl(lastLocalMusicVO.getCoverUrl());
                    mDatabase.localPlaylistDao().update(localPlaylistEntity);

                    EventBus.getDefault().post(new MessageEvent("music_list_changed"));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same reverse-then-insertAll pattern as the other order methods, but against the separate
     * DownloadDatabase singleton rather than mDatabase, and with no EventBus message. The caller's
     * list is reversed in place.
     */
    public Completable updateDownloadedMusicOrder(List<DownloadedEntity> list) {
        return Completable.fromAction(() -> {
                    Collections.reverse(list);
                    DownloadDatabase.getInstance(BasicApp.getInstance()).downloadedDao().insertAll(list);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Removes the file's row from every local playlist that holds it, running
     * deleteLocalMusic_sync once per playlist id so each playlist's count and cover are refreshed
     * and one message is posted per playlist.
     */
    public void deleteLocalMusic(String musicPath) {
        Completable.fromAction(() -> {
                    List<String> playlistIds = mDatabase.localMusicDao().getPlaylistId(musicPath);
                    for (String playlistId : playlistIds) {
                        deleteLocalMusic_sync(playlistId, musicPath);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    public void deleteLocalMusic(String playlistId, String musicPath) {
        Completable.fromAction(() -> deleteLocalMusic_sync(playlistId, musicPath))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Batch form of deleteLocalMusic_sync: all rows are deleted first, then the playlist's cover
     * and count are recomputed once and a single message is posted, instead of once per path.
     */
    public void deleteLocalMusicList(String playlistId, List<String> musicPathList) {
        Completable.fromAction(() -> {
                    for (String musicPath : musicPathList) {
                        mDatabase.localMusicDao().delete(playlistId, musicPath);
                    }
                    LocalPlaylistEntity localMusicsList = mDatabase.localPlaylistDao().getPlaylist(playlistId);
                    List<LocalMusicVO> localMusicVOList = mDatabase.localMusicDao().getMusics(playlistId);
                    // Count and cover are rebuilt from the remaining rows rather than decremented,
                    // so paths that matched no row do not skew the count. Example: 5 songs, 2
                    // paths deleted, 3 rows remain; the count becomes 3 and the cover comes from
                    // the first remaining row.
                    if (localMusicVOList != null
                            && localMusicVOList.size() != 0) {
                        localMusicsList.setCoverUrl(localMusicVOList.get(0).getCoverUrl());
                        localMusicsList.setSongCount(localMusicVOList.size());
                    } else {
                        // An emptied playlist stores the literal string "null" as its cover, not a
                        // Java null, and a count of 0.
                        localMusicsList.setCoverUrl("null");
                        localMusicsList.setSongCount(0);
                    }
                    mDatabase.localPlaylistDao().update(localMusicsList);
                    EventBus.getDefault().post(new MessageEvent("music_list_changed"));
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Deletes one song from one playlist and resynchronizes that playlist from its remaining rows.
     * The playlist row is read and dereferenced, so it must exist; both callers here run this on
     * the io scheduler.
     */
    private void deleteLocalMusic_sync(String playlistId, String musicPath) {
        mDatabase.localMusicDao().delete(playlistId, musicPath);
        LocalPlaylistEntity localMusicsList = mDatabase.localPlaylistDao().getPlaylist(playlistId);
        List<LocalMusicVO> localMusicVOList = mDatabase.localMusicDao().getMusics(playlistId);
        if (localMusicVOList != null
                && localMusicVOList.size() != 0) {
            localMusicsList.setCoverUrl(localMusicVOList.get(0).getCoverUrl());
            localMusicsList.setSongCount(localMusicVOList.size());
        } else {
            localMusicsList.setCoverUrl("null");
            localMusicsList.setSongCount(0);
        }
        mDatabase.localPlaylistDao().update(localMusicsList);
        EventBus.getDefault().post(new MessageEvent("music_list_changed"));
    }

    /**
     * Rows for the keyword are deleted before the insert, so repeating a search replaces its entry
     * with the new model instead of adding a duplicate.
     */
    public void insertSearchHistory(SearchHistoryEntity model) {
        Completable.fromAction(() -> {
                    mDatabase.searchHistoryDao().delete(model.getKeyword());
                    mDatabase.searchHistoryDao().insert(model);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    public void clearSearchHistory() {
        Completable.fromAction(() -> mDatabase.searchHistoryDao().deleteAll())
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Uses the playlist id carried by the music object itself.
     */
    public Single<Long> insertOnlineMusic(OnlineMusicVO onlineMusicVO) {
        return insertOnlineMusic(onlineMusicVO.getPlaylistId(), onlineMusicVO);
    }

    /**
     * Passes showToast as true, so this path shows the result messages; calling
     * insertOnlineMusic_sync directly with false adds silently.
     */
    public Single<Long> insertOnlineMusic(String playlistId, IOnlineMusic onlineMusic) {
        return Single.fromCallable(() -> insertOnlineMusic_sync(playlistId, onlineMusic, true))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns -2 when the playlist does not exist, -3 when it already holds 2000 or more songs, -1
     * when the DAO inserts nothing, otherwise the DAO's result. setFavorite_sync and addFavorite
     * test result >= 0, so every negative code counts as failure there. showToast only controls
     * the user-facing messages; the checks and writes are the same.
     */
    public long insertOnlineMusic_sync(String playlistId, IOnlineMusic onlineMusic, boolean showToast) {
        OnlinePlaylistEntity playlist = mOnlinePlaylistHelper.getPlaylist(playlistId);
        if (playlist == null) {
            if (showToast) {
                ToastUtils.showShortToast(AppUtils.getResource().getString(R.string.playlist_empty));
            }
            return -2;
        } else if (playlist.getSongCount() >= 2000) {
            if (showToast) {
                ToastUtils.showShortToast(String.format(AppUtils.getResource().getString(R.string.max_playlist_song_count), 2000));
            }
            return -3;
        }
        // The playlist id is set on the parsed copy so the song lands in the requested playlist
        // whatever id the source object carried.
        OnlineMusicVO savedOnlineMusic = OnlineMusicVO.parseOnlineMusic(onlineMusic);
        savedOnlineMusic.setPlaylistId(playlistId);

        long result = mDatabase.onlineMusicDao().insert(savedOnlineMusic);

        // On success the cover becomes the newly added song's and the count grows by one, then the
        // change is mirrored remotely.
        if (result != -1) {
            playlist.setCoverUrl(savedOnlineMusic.getCoverUrl());
            playlist.setSongCount(playlist.getSongCount() + 1);
            mOnlinePlaylistHelper.update(playlist);
            EventBus.getDefault().post(new MessageEvent("music_list_changed"));

            // type 3: user-created playlist
            if (playlist.getType() == Constants.Playlist.USER_CREATED) {
                // For a user-created playlist the local playlist id is sent as the backend song
                // list id.
                addSongFromPlaylist(onlineMusic.getVideoId(), playlistId);
            }
            // type 1: favorites
            if (playlist.getType() == Constants.Playlist.FAVORITE) {
                // The favorites list is sent under a stored backend id: the guest key when no
                // login id is set, the login key otherwise, and "-1" when the preference is
                // missing.
                if (BasicApp.sLoginUserId.isEmpty()) {
                    addSongFromPlaylist(onlineMusic.getVideoId(), PrefsUtils.getString("key_favorite_playlist_id", "-1"));
                } else {
                    addSongFromPlaylist(onlineMusic.getVideoId(), PrefsUtils.getString("key_login_favorite_playlist_id", "-1"));
                }
            }
        }
        // The message choice follows only the DAO result: -1 takes the add-failed path, any other
        // value reaching here the success path.
        if (result == -1) {
            if (showToast) {
                showAddFailToast();
            }
        } else {
            if (showToast) {
                showAddSuccessToast();
            }
        }
        return result;
    }

    /**
     * While the floating player service runs in a full player mode, the outcome is sent as a
     * "msg_add_failed" broadcast instead of a toast; otherwise a toast with the already-exists
     * message is shown.
     */
    private void showAddFailToast() {
        if (FloatingPlayerService.sIsServiceRunning
                && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
            AppUtils.getAppContext().sendBroadcast(new Intent("msg_add_failed"));
        } else {
            ToastUtils.showShortToast(AppUtils.getResource().getString(R.string.msg_playlist_already_exist));
        }
    }

    /**
     * Mirrors showAddFailToast with the "msg_add_success" broadcast and the add-success toast.
     */
    private void showAddSuccessToast() {
        if (FloatingPlayerService.sIsServiceRunning
                && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
            AppUtils.getAppContext().sendBroadcast(new Intent("msg_add_success"));
        } else {
            ToastUtils.showShortToast(AppUtils.getResource().getString(R.string.msg_add_success));
        }
    }

    /**
     * Runs deleteOnlineMusic_sync on io, so count, cover, remote removal and the message all
     * follow the single delete.
     */
    public void deleteOnlineMusic(String playlistId, String videoId) {
        Completable.fromAction(() -> deleteOnlineMusic_sync(playlistId, videoId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Deletes several songs from one online playlist; the remote removal call is made per song,
     * but the count and cover are recomputed and the message posted once at the end.
     */
    public void deleteOnlineMusicList(String playlistId, List<String> videoIdList) {
        Completable.fromAction(() -> {
                    // The playlist is read once before the loop to decide which remote list each
                    // removal targets, and read again after the deletes so the update starts from
                    // the current row.
                    OnlinePlaylistEntity onlinePlaylistEntity = getPlaylist(playlistId);
                    for (String videoId : videoIdList) {
                        mDatabase.onlineMusicDao().delete(playlistId, videoId);
                        if (onlinePlaylistEntity.getType() == Constants.Playlist.USER_CREATED) {
                            removeSongFromPlaylist(videoId, playlistId);
                        }
                        if (onlinePlaylistEntity.getType() == Constants.Playlist.FAVORITE) {
                            if (BasicApp.sLoginUserId.isEmpty()) {
                                removeSongFromPlaylist(videoId, PrefsUtils.getString("key_favorite_playlist_id", "-1"));
                            } else {
                                removeSongFromPlaylist(videoId, PrefsUtils.getString("key_login_favorite_playlist_id", "-1"));
                            }
                        }
                    }
                    // Count and cover come from the remaining rows, as in the local playlist
                    // methods: an emptied playlist gets cover "null" and count 0.
                    OnlinePlaylistEntity playlist = getPlaylist(playlistId);
                    List<OnlineMusicVO> onlineMusicVOList = mDatabase.onlineMusicDao().getMusics(playlistId);
                    if (onlineMusicVOList != null
                            && onlineMusicVOList.size() != 0) {
                        playlist.setCoverUrl(onlineMusicVOList.get(0).getCoverUrl());
                        playlist.setSongCount(onlineMusicVOList.size());
                    } else {
                        playlist.setCoverUrl("null");
                        playlist.setSongCount(0);
                    }
                    mDatabase.onlinePlaylistDao().update(playlist);
                    EventBus.getDefault().post(new MessageEvent("music_list_changed"));
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * The local delete comes first; the remote removal for user-created and favorite playlists is
     * chosen the same way as in insertOnlineMusic_sync. removeFavorite, setFavorite_sync and
     * deletePlayHistory all route through here.
     */
    private void deleteOnlineMusic_sync(String playlistId, String videoId) {
        mDatabase.onlineMusicDao().delete(playlistId, videoId);
        OnlinePlaylistEntity onlinePlaylistEntity = mOnlinePlaylistHelper.getPlaylist(playlistId);
        if (onlinePlaylistEntity.getType() == Constants.Playlist.USER_CREATED) {
            removeSongFromPlaylist(videoId, playlistId);
        }
        if (onlinePlaylistEntity.getType() == Constants.Playlist.FAVORITE) {
            if (BasicApp.sLoginUserId.isEmpty()) {
                removeSongFromPlaylist(videoId, PrefsUtils.getString("key_favorite_playlist_id", "-1"));
            } else {
                removeSongFromPlaylist(videoId, PrefsUtils.getString("key_login_favorite_playlist_id", "-1"));
            }
        }
        OnlinePlaylistEntity playlist = getPlaylist(playlistId);
        List<OnlineMusicVO> onlineMusicVOList = mDatabase.onlineMusicDao().getMusics(playlistId);
        if (onlineMusicVOList != null
                && onlineMusicVOList.size() != 0) {
            playlist.setCoverUrl(onlineMusicVOList.get(0).getCoverUrl());
            playlist.setSongCount(onlineMusicVOList.size());
        } else {
            playlist.setCoverUrl("null");
            playlist.setSongCount(0);
        }
        mDatabase.onlinePlaylistDao().update(playlist);
        EventBus.getDefault().post(new MessageEvent("music_list_changed"));
    }

    /**
     * Same reverse-then-insertAll rewrite as updateLocalMusicOrder, with the same non-empty
     * requirement and in-place reversal; it also bumps the playlist version.
     */
    public Completable updateOnlineMusicOrder(List<OnlineMusicVO> list) {
        return Completable.fromAction(() -> {
                    Collections.reverse(list);
                    mDatabase.onlineMusicDao().insertAll(list);

                    OnlineMusicVO lastOnlineMusicVO = list.get(list.size() - 1);
                    OnlinePlaylistEntity onlinePlaylistEntity = mOnlinePlaylistHelper.getPlaylist(lastOnlineMusicVO.getPlaylistId());
                    onlinePlaylistEntity.setCoverUrl(lastOnlineMusicVO.getCoverUrl());
                    mOnlinePlaylistHelper.update(onlinePlaylistEntity);

                    EventBus.getDefault().post(new MessageEvent("music_list_changed"));
                    BasicApp.getInstance().playlistVersionPlusOne();
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Persists a new order of local playlists. The list is reversed in place, each playlist's
     * songs are read while their rows still exist, all playlist rows are deleted and the reversed
     * list re-inserted, then the collected songs are reversed back and re-inserted.
     */
    public Completable updateLocalPlaylistOrder(List<LocalPlaylistEntity> list) {
        return Completable.fromAction(() -> {
                    Collections.reverse(list);
                    ArrayList<LocalMusicVO> localMusicVOList = new ArrayList<>();
                    for (LocalPlaylistEntity localPlaylistEntity : list) {
                        List<LocalMusicVO> localMusicVOS = getLocalMusicDao().getMusics(localPlaylistEntity.getPlaylistId());
                        localMusicVOList.addAll(localMusicVOS);
                    }
                    getLocalPlaylistDao().deleteAll();
                    getLocalPlaylistDao().insertAll(list);
                    // Reversing the gathered songs undoes the playlist-level reversal for them:
                    // with playlists A then B passed in and songs a1, a2 and b1, gathering yields
                    // b1, a1, a2 and the reverse writes a2, a1, b1.
                    Collections.reverse(localMusicVOList);
                    getLocalMusicDao().insertAll(localMusicVOList);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Online counterpart of updateLocalPlaylistOrder, limited to user-created playlists:
     * deleteAllUserCreated clears those rows before the reordered list is re-inserted, so any
     * user-created playlist missing from the list stays deleted. Songs go through the same double
     * reversal, and the playlist version is bumped.
     */
    public Completable updateOnlinePlaylistOrder(List<OnlinePlaylistEntity> list) {
        return Completable.fromAction(() -> {
                    Collections.reverse(list);
                    ArrayList<OnlineMusicVO> onlineMusicVOList = new ArrayList<>();
                    for (OnlinePlaylistEntity onlinePlaylistEntity : list) {
                        List<OnlineMusicVO> onlineMusicVOS = getOnlineMusicDao().getMusics(onlinePlaylistEntity.getPlaylistId());
                        onlineMusicVOList.addAll(onlineMusicVOS);
                    }
                    getOnlinePlaylistDao().deleteAllUserCreated();
                    getOnlinePlaylistDao().insertAll(list);
                    Collections.reverse(onlineMusicVOList);
                    getOnlineMusicDao().insertAll(onlineMusicVOList);
                    BasicApp.getInstance().playlistVersionPlusOne();
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Reorders collected playlists only: all collection rows are deleted and the reversed list
     * re-inserted; their songs are not touched here. Bumps the playlist version.
     */
    public Completable updateCollectionPlaylistOrder(List<OnlinePlaylistEntity> list) {
        return Completable.fromAction(() -> {
                    Collections.reverse(list);
                    getOnlinePlaylistDao().deleteAllCollections();
                    getOnlinePlaylistDao().insertAll(list);
                    BasicApp.getInstance().playlistVersionPlusOne();
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Records a play in the history playlist, which must exist. Any earlier row for the same video
     * is deleted first and the song re-inserted, so a replay refreshes the entry instead of
     * duplicating it.
     */
    public void insertPlayHistory(IOnlineMusic onlineMusic) {
        Completable.fromAction(() -> {
                    /* 播放历史 */
                    OnlinePlaylistEntity historyPlaylist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.HISTORY);
                    OnlineMusicVO savedOnlineMusic = OnlineMusicVO.parseOnlineMusic(onlineMusic);
                    savedOnlineMusic.setPlaylistId(historyPlaylist.getPlaylistId());

                    int deletedCount = mDatabase.onlineMusicDao().delete(historyPlaylist.getPlaylistId(), savedOnlineMusic.getVideoId());
                    // The count grows only for a video not yet in history. Example: history holds
                    // 7 songs; replaying one of them deletes 1 row and the count stays 7, while a
                    // new video deletes 0 rows and the count becomes 8.
                    if (deletedCount == 0) {
                        historyPlaylist.setSongCount(historyPlaylist.getSongCount() + 1);
                    }
                    mDatabase.onlineMusicDao().insert(savedOnlineMusic);
                    // The cover follows the latest played song, new or repeated.
                    historyPlaylist.setCoverUrl(savedOnlineMusic.getCoverUrl());
                    mOnlinePlaylistHelper.update(historyPlaylist);
                    EventBus.getDefault().post(new MessageEvent("music_list_changed"));
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Removes one video from history through deleteOnlineMusic_sync, so count and cover are
     * recomputed from what remains.
     */
    public void deletePlayHistory(String videoId) {
        Completable.fromAction(() -> {
                    OnlinePlaylistEntity playlist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.HISTORY);
                    deleteOnlineMusic_sync(playlist.getPlaylistId(), videoId);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Deletes all history rows in one call, then sets cover "null" and count 0 directly instead of
     * recounting. A null song list skips the delete but still resets the playlist.
     */
    public void clearPlayHistory() {
        Completable.fromAction(() -> {
                    OnlinePlaylistEntity playlist = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.HISTORY);
                    List<OnlineMusicVO> list = mDatabase.onlineMusicDao().getMusics(playlist.getPlaylistId());
                    if (list != null) {
                        mDatabase.onlineMusicDao().delete(list);
                    }
                    playlist.setCoverUrl("null");
                    playlist.setSongCount(0);
                    mOnlinePlaylistHelper.update(playlist);
                    EventBus.getDefault().post(new MessageEvent("music_list_changed"));
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Checks membership by loading every video id of the favorites playlist and searching that
     * list, so the cost grows with playlist size. The favorites playlist must exist; a null id
     * list counts as not favorite.
     */
    private boolean isFavorite_sync(String videoId) {
        OnlinePlaylistEntity onlinePlaylistEntity = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
        List<String> favoriteVideoId = mDatabase.onlineMusicDao().getVideoId(onlinePlaylistEntity.getPlaylistId());
        if (favoriteVideoId == null) {
            return false;
        }
        return favoriteVideoId.contains(videoId);
    }

    /**
     * Emits isFavorite_sync's answer, computed on io.
     */
    public Single<Boolean> isFavorite(String videoId) {
        return Single.fromCallable(() -> isFavorite_sync(videoId))
                .subscribeOn(Schedulers.io());
    }

    public Single<Boolean> setFavorite(IOnlineMusic onlineMusic) {
        return Single.fromCallable(() -> setFavorite_sync(onlineMusic))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Toggles favorite state and returns the new state: a favorite is removed and false returned;
     * otherwise it is added and true returned only when insertOnlineMusic_sync gives a
     * non-negative result. Example: favorites already at 2000 songs makes the insert return -3, so
     * the result is false and nothing changes.
     */
    private Boolean setFavorite_sync(IOnlineMusic onlineMusic) {
        OnlinePlaylistEntity onlinePlaylistEntity = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
        boolean isFavorite = isFavorite_sync(onlineMusic.getVideoId());
        if (isFavorite) {
            deleteOnlineMusic_sync(onlinePlaylistEntity.getPlaylistId(), onlineMusic.getVideoId());
            return false;
        }
        return insertOnlineMusic_sync(onlinePlaylistEntity.getPlaylistId(), onlineMusic, true) >= 0;
    }

    /**
     * Add-only form of setFavorite: a song already in favorites is not removed; the add-failed
     * toast or broadcast is shown and false emitted.
     */
    public Single<Boolean> addFavorite(IOnlineMusic onlineMusic) {
        return Single.fromCallable(() -> {
                    if (isFavorite_sync(onlineMusic.getVideoId())) {
                        showAddFailToast();
                    } else {
                        OnlinePlaylistEntity onlinePlaylistEntity = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
                        return insertOnlineMusic_sync(onlinePlaylistEntity.getPlaylistId(), onlineMusic, true) >= 0;
                    }
                    return false;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Deletes unconditionally; if the song is not in favorites the local delete removes nothing,
     * but the count and cover are still recomputed and the remote removal is still sent for the
     * favorite type.
     */
    public void removeFavorite(IOnlineMusic onlineMusic) {
        Completable.fromAction(() -> {
                    OnlinePlaylistEntity onlinePlaylistEntity = mOnlinePlaylistHelper.getPlaylist(Constants.Playlist.FAVORITE);
                    deleteOnlineMusic_sync(onlinePlaylistEntity.getPlaylistId(), onlineMusic.getVideoId());
                }).subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Registers the device as a guest by posting a JSON SystemInfo built from locale, device id,
     * build fields, time zone and the given app version, and emits the returned user info.
     */
    public Single<UserInfo> guestRegister(AppVersion appVersion) {
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setLang(CommonUtil.getSystemLanguage());
        systemInfo.setId(BasicApp.getInstance().getAppDeviceId());
        systemInfo.setManufacturer(Build.MANUFACTURER);
        systemInfo.setModel(Build.MODEL);
        systemInfo.setSysVer(Build.VERSION.RELEASE);
        systemInfo.setTimeZone(CommonUtil.getDefaultTz());
        systemInfo.setAppVer(appVersion.getVersionName());
        systemInfo.setAppVerCode("" + appVersion.getVersionCode());
        String json = systemInfo.toJson();
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        LogUtils.d("---- 游客注册json " + json);
        // The request fails with a timeout error if no response arrives within 10 seconds; the
        // response is unwrapped to its data field, and in RxJava 2 a null data value makes map
        // signal an error.
        return mApiService.register(body)
                .timeout(10, TimeUnit.SECONDS)
                .map(BaseResponse::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches remote config for the current language, time zone and device id, with the same
     * 10-second timeout.
     */
    public Single<AppConfig> getRemoteConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("lang", CommonUtil.getSystemLanguage());
        params.put("timeZone", CommonUtil.getDefaultTz());
        params.put("deviceId", BasicApp.getInstance().getAppDeviceId());
        return mApiService.getRemoteConfig(params)
                .timeout(10, TimeUnit.SECONDS)
                .map(baseResponse -> {
                    AppConfig config = baseResponse.getData();
                    String message = baseResponse.getMessage();
                    // When data is missing and the message starts with the fixed prefix checked
                    // here, a fresh AppConfig with code 1 is emitted instead. With missing data
                    // and any other message the mapper returns null, which RxJava 2 reports as an
                    // error.
                    if (config == null
                            && message != null
                            && message.startsWith("设备未注册")) {
                        // 填充默认值
                        config = new AppConfig();
                        config.setCode(1);
                    }
                    return config;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Pages through hot playlists; page_no and page_count are sent as decimal strings.
     */
    public Single<YYHotPlaylists> getHotPlaylists(int page_no, int page_count) {
        Map<String, String> params = new HashMap<>();
        params.put("page_no", "" + page_no);
        params.put("page_count", "" + page_count);
        // The channel language is "*" when DownloadPermissionUtils.reviewRes() is true, otherwise
        // the app locale's language code; getOtherPlaylist and getRankPlaylist choose it the same
        // way.
        params.put("channel_lang", DownloadPermissionUtils.reviewRes() ? "*" : BasicApp.getInstance().mLocale.getLanguage());
        return mApiService.getHotPlaylists(params)
                .timeout(10, TimeUnit.SECONDS)
                .map(BaseResponse::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns the raw Album response with no unwrapping or timeout, unlike the BaseResponse-based
     * calls above.
     */
    public Single<Album> getAlbumVideos(String albumId, int page_no, int page_count) {
        Map<String, String> params = new HashMap<>();
        params.put("song_list_id", albumId);
        params.put("page_no", "" + page_no);
        params.put("page_count", "" + page_count);
        return mApiService.getAlbumVideos(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Unwraps with OtherPlaylist::getData; no timeout is applied.
     */
    public Single<OtherPlaylist.OtherPlaylistData> getOtherPlaylist() {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", DownloadPermissionUtils.reviewRes() ? "*" : BasicApp.getInstance().mLocale.getLanguage());
        return mApiService.getOtherPlaylist(params)
                .map(OtherPlaylist::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends fixed paging values, page_count 20 and page_no -1, instead of taking them as
     * arguments.
     */
    public Single<RankPlaylist.Data> getRankPlaylist() {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", DownloadPermissionUtils.reviewRes() ? "*" : BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_count", "20");
        params.put("page_no", "-1");
        return mApiService.getRankPlaylist(params)
                .map(RankPlaylist::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Requests the stored playlists for the login id, or the guest id when no login id is set.
     * Unlike most calls here no scheduler is set, leaving that to the caller.
     */
    public Single<BackEndPlaylist.Data> getBackEndPlaylist() {
        Map<String, String> params = new HashMap<>();
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        LogUtils.d("---- 获取后台歌单ing");
        return mApiService.getBackEndPlaylist(params)
                .map(BackEndPlaylist::getData);
    }

    /**
     * Serializes the playlist data with Gson and posts it. Success records the upload time under
     * "key_latest_upload_playlist_time"; both success and failure set PlaylistUtils.sCanUpload
     * back to true, so an error does not block later uploads.
     */
    public void uploadMyPlaylist(BackEndPlaylist.Data data) {
        RequestBody body = RequestBody.create(new Gson().toJson(data), MediaType.parse("application/json"));
        LogUtils.d("---- 上传歌单ing");
        mApiService.uploadMyPlaylist(body)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        LogUtils.d("---- 上传歌单成功");
                        PrefsUtils.putLong("key_latest_upload_playlist_time", System.currentTimeMillis());
                        PlaylistUtils.sCanUpload = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.d("---- 上传歌单失败");
                        PlaylistUtils.sCanUpload = true;
                    }
                });
        // The app's playlist version is set to the uploaded one right after the request is
        // started, without waiting for its result.
        BasicApp.getInstance().setPlaylistVersion(data.getPlaylistVer());
    }

    /**
     * Mirrors adding one song to a backend song list and bumps the playlist version. While
     * PlaylistUtils.sIsRecoveringPlaylist is set, nothing is sent and the version is unchanged, so
     * inserts made during recovery stay local.
     */
    public void addSongFromPlaylist(String videoIdStr, String songListId) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_id", videoIdStr);
        params.put("song_list_id", songListId);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        // The request is not awaited: the version bump below happens right away, whether or not it
        // succeeds.
        mApiService.addSongFromPlaylist(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Removal counterpart of addSongFromPlaylist, with the same recovery guard, user id choice and
     * immediate version bump.
     */
    public void removeSongFromPlaylist(String videoIdStr, String songListId) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_id", videoIdStr);
        params.put("song_list_id", songListId);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.removeSongFromPlaylist(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    public void createPlaylist(String name, String oldPlaylistId, IOnlineMusic onlineMusic) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Deletes a backend song list by id, with the same recovery guard, user id choice and version
     * bump as the song calls.
     */
    public void deletePlaylist(String songListId) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("song_list_id", songListId);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.deletePlaylist(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Registers a collected playlist on the backend; CollectionPlaylistIdUtils.removeSuffix strips
     * a suffix from the local id before it is sent.
     */
    public void addCollectionPlaylist(String originalId) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        String playlistId = CollectionPlaylistIdUtils.removeSuffix(originalId);
        HashMap<String, String> params = new HashMap<>();
        params.put("song_list_id", playlistId);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.addCollectionPlaylist(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Counterpart of addCollectionPlaylist, sending the same suffix-stripped id.
     */
    public void removeCollectionPlaylist(String originalId) {
        if (PlaylistUtils.sIsRecoveringPlaylist) {
            return;
        }
        String playlistId = CollectionPlaylistIdUtils.removeSuffix(originalId);
        HashMap<String, String> params = new HashMap<>();
        params.put("song_list_id", playlistId);
        if (BasicApp.sLoginUserId.isEmpty()) {
            params.put("user_id", BasicApp.sGuestUserId);
        } else {
            params.put("user_id", BasicApp.sLoginUserId);
        }
        mApiService.removeCollectionPlaylist(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
        BasicApp.getInstance().playlistVersionPlusOne();
    }

    /**
     * Loads channel info through the NewPipe extractor from a channel URL built from the id; the
     * blocking getInfo call runs inside fromCallable on io, and extraction errors arrive as Single
     * errors.
     */
    public Single<ChannelInfo> ytChannelInfo(String channelId) {
        String baseUrl = "https://www.youtube.com/channel/";
        String url = baseUrl + channelId;
        return Single.fromCallable(() -> ChannelInfo.getInfo(url))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Playlist counterpart of ytChannelInfo, with the same blocking call on io.
     */
    public Single<PlaylistInfo> ytPlaylistInfo(String playlistId) {
        String baseUrl = "https://www.youtube.com/playlist?list=";
        String url = baseUrl + playlistId;
        return Single.fromCallable(() -> PlaylistInfo.getInfo(url))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Loads several playlists one by one. A failing id is logged and skipped rather than failing
     * the whole Single, so the result can be shorter than the input and keeps the input order of
     * the ids that succeeded. Example: three ids where the second fails yield a two-element list
     * of the first and third.
     */
    public Single<List<PlaylistInfo>> ytPlaylistInfos(List<String> playlistIdList) {
        List<PlaylistInfo> playlistInfos = new ArrayList<>();
        return Single.fromCallable(() -> {
                    String baseUrl = "https://www.youtube.com/playlist?list=";
                    for (String playlistId : playlistIdList) {
                        String url = baseUrl + playlistId;
                        try {
                            playlistInfos.add(PlaylistInfo.getInfo(url));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return playlistInfos;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the next page of a playlist's items from a Page taken from an earlier result, using
     * the extractor's YouTube service.
     */
    public Single<ListExtractor.InfoItemsPage<StreamInfoItem>> ytPlaylistMoreItems(String playlistId, Page nextPage) {
        String baseUrl = "https://www.youtube.com/playlist?list=";
        String url = baseUrl + playlistId;
        return Single.fromCallable(() -> PlaylistInfo.getMoreItems(ServiceList.YouTube, url, nextPage))
                .subscribeOn(Schedulers.io());
    }

    public Single<ListExtractor.InfoItemsPage<StreamInfoItem>> ytChannelMoreItems(String channelId, Page nextPage) {
        return null;
    }

    /**
     * Requests the search results page with the query and a filter chosen by searchType: each of
     * the three known types maps to its own fixed sp value, passed through unchanged.
     */
    public Single<ResponseBody> ytSearch(String searchStr, int searchType) {
        String baseUrl = "https://www.youtube.com/results";
        String sp = "";
        switch (searchType) {
            case Constants.SearchType.VIDEO:
                sp = "EgIQAQ%3D%3D";
                break;
            case Constants.SearchType.PLAYLIST:
                sp = "EgIQAw%3D%3D";
                break;
            case Constants.SearchType.CHANNEL:
                sp = "EgIQAg%3D%3D";
                break;
        }
        // Without the permission checked by hasBbPermission, " music" is appended unless the text
        // already contains "music". The check is case-sensitive: "lofi" becomes "lofi music",
        // "music box" is unchanged, but "Music" becomes "Music music".
        if (!DownloadPermissionUtils.hasBbPermission()) {
            if (!searchStr.contains("music")) {
                searchStr = searchStr + " music";
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("search_query", searchStr);
        params.put("sp", sp);
        return mApiService.ytSearch(baseUrl, params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Posts the caller-built JSON body as is to the search API URL, with the key in the query
     * string, and returns the raw response body.
     */
    public Single<ResponseBody> ytSearchMore(String apikey, String postData) {
        String url = "https://www.youtube.com/youtubei/v1/search?key=" + apikey;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData);
        return mApiService.ytSearchMore(url, body)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Exchanges an access token plus the device id for user info. As in getBackEndPlaylist, no
     * scheduler is set here.
     */
    public Single<UserInfo> googleLogin(String googleAccessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", BasicApp.getInstance().getAppDeviceId());
        params.put("token", googleAccessToken);
        return mApiService.googleLogin(params)
                .map(BaseResponse::getData);
    }

    /**
     * Fetches audio playlists with language fixed to "en" and songCount 10, unwrapping MP3Response
     * data.
     */
    public Single<List<Album.AlbumData>> audioPlaylist() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", "en");
        params.put("songCount", "10");
        return mApiService.audioPlaylist(params)
                .map(MP3Response::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns suggestions for the text from the extractor's suggestion extractor, run blocking on
     * io.
     */
    public Single<List<String>> searchSuggest(String s) {
        return Single.fromCallable(() ->
                NewPipe.getService(ServiceList.YouTube.getServiceId())
                        .getSuggestionExtractor()
                        .suggestionList(s)
        ).subscribeOn(Schedulers.io());
    }

    /**
     * Reads a value by key from the backend key-value path and returns the raw body for the caller
     * to parse.
     */
    public Single<ResponseBody> keyValue(String key) {
        String url = "https://api.backend-one.example/app/v2/kv/" + key;
        return mApiService.keyValue(url)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Unlike the playlist calls, the channel language here is the locale language, with no "*"
     * case.
     */
    public Single<HotSearchKeyword> getHotSearchKeyword() {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        return mApiService.getHotSearchKeyword(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns the raw lyric body for a video id; parsing is left to the caller.
     */
    public Single<ResponseBody> getLyric(String videoId) {
        String url = "https://res.backend-two.example/lyrics/" + videoId;
        return mApiService.getLyric(url)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Reports a lyric problem for a video; completes with no body.
     */
    public Completable feedbackLyric(String videoId) {
        String url = "https://api.backend-three.example/lyric/feedback/" + videoId;
        return mApiService.feedbackLyric(url)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Posts feedback as JSON and emits the response data string.
     */
    public Single<String> postFeedback(FeedbackReq feedbackReq) {
        RequestBody requestBody = RequestBody.create(feedbackReq.toJson(), MediaType.parse("application/json"));
        return mApiService.feedback(requestBody)
                .map(BaseResponse::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends a usage event unless filtered out, without waiting for the result.
     */
    public void postEvent(String eventName, String videoId) {
        // The gate compares now with mLastPostUserEvent: with 1 * 60 * 1000 = 60000 ms, an event
        // 45 seconds after that time is dropped and one 90 seconds after it passes.
        if (System.currentTimeMillis() - mLastPostUserEvent < 1 * 60 * 1000) {
            return;
        }
        try {
            // No config, or events disabled, drops everything; "download" and "play" events also
            // need their own flag, while other names need only the global one. Any exception while
            // reading the config drops the event too.
            AppConfig appConfig = BasicApp.getInstance().getAppConfig();
            if (appConfig == null
                    || !appConfig.isEvent_enable()) {
                return;
            }
            if (!appConfig.isEvent_download() && "download".equals(eventName)) {
                return;
            }
            if (!appConfig.isEvent_play() && "play".equals(eventName)) {
                return;
            }
        } catch (Exception ignore) {
            return;
        }
        // The payload holds the device id, the event name and the video id, posted as JSON.
        UserEvent userEvent = new UserEvent();
        userEvent.setDeviceId(BasicApp.getInstance().getAppDeviceId());
        userEvent.setName(eventName);
        UserEvent.Content content = new UserEvent.Content();
        content.setVideoId(videoId);
        userEvent.setContent(content);
        RequestBody body = RequestBody.create(userEvent.toJson(), MediaType.parse("application/json"));
        mApiService.postEvent(body)
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Runs MergePlaylistUtils.mergePlaylist against the online playlist DAO on io; completion
     * means the merge returned without throwing.
     */
    public Completable mergePlaylist() {
        return Completable.fromAction(() ->
                MergePlaylistUtils.mergePlaylist(mDatabase.onlinePlaylistDao())
        ).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches video info for an id from the backend and unwraps YtVideoInfo data.
     */
    public Single<YtVideoInfo.Data> ytVideoInfo(String videoId) {
        String url = "https://api.backend-three.example/ytvideo/" + videoId;
        return mApiService.ytVideoInfo(url)
                .map(YtVideoInfo::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Home page songs for the locale language, paged like getHotPlaylists but without the "*"
     * language case or a timeout.
     */
    public Single<Album> homepageMP3(int page_no, int page_count) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_no", "" + page_no);
        params.put("page_count", "" + page_count);
        return mApiService.homepageMP3(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same paging and language as homepageMP3, plus the search text as query.
     */
    public Single<Album> searchMP3(int page_no, int page_count, String keywords) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_no", "" + page_no);
        params.put("page_count", "" + page_count);
        params.put("query", keywords);
        return mApiService.searchMP3(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Paged artist list; genre is "2" when reviewRes() is true and "1" otherwise.
     */
    public Single<Singer> artists(int page_no, int page_count) {
        Map<String, String> params = new HashMap<>();
        params.put("genre", DownloadPermissionUtils.reviewRes() ? "2" : "1");
        params.put("lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("page_no", "" + page_no);
        params.put("page_count", "" + page_count);
        return mApiService.artists(params)
                .map(BaseResponse::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Artist search by query text, unwrapped from BaseResponse.
     */
    public Single<List<Singer.Artist>> artistsSearch(String key) {
        Map<String, String> params = new HashMap<>();
        params.put("query", key);
        return mApiService.artistsSearch(params)
                .map(BaseResponse::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Topic songs for the locale language with songCount fixed at 10, returned without unwrapping.
     */
    public Single<Album> topicMusic() {
        Map<String, String> params = new HashMap<>();
        params.put("lang", BasicApp.getInstance().mLocale.getLanguage());
        params.put("songCount", "10");
        return mApiService.topicMusic(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The user path ends with the login id when one is set, otherwise the guest id, the same
     * choice the playlist sync calls make.
     */
    public Single<UserInfo> userInfo() {
        String url = "https://api.backend-one.example/app/user/" + (BasicApp.sLoginUserId.isEmpty() ? BasicApp.sGuestUserId : BasicApp.sLoginUserId);
        return mApiService.userInfo(url)
                .map(BaseResponse::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Logs the payload, then posts it as JSON to the storage path and emits the returned data
     * string.
     */
    public Single<String> saveStorageInfo(String s) {
        LogUtils.d("copyObjectStr", "compress result:" + s);
        RequestBody requestBody = RequestBody.create(s, MediaType.parse("application/json"));
        String url = "https://api.backend-three.example/storage";
        return mApiService.saveStorageData(url, requestBody)
                .map(StorageData::getData)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Reads stored data by key from the same storage path saveStorageInfo writes to, emitting the
     * data string.
     */
    public Single<String> getStorageInfo(String key) {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        return mApiService.getStorageData("https://api.backend-three.example/storage", params)
                .map(StorageData::getData)
                .subscribeOn(Schedulers.io());
    }
}
