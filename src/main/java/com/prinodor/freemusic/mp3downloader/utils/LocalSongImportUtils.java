/*
 * Imports playlists and their songs from a compressed text payload into the local database,
 * showing progress in a loading dialog. startImport parses the payload and walks its playlist
 * array one entry at a time. Each startImportPlaylist call reports back through an
 * OnPlaylistListener, whose callback starts the next entry. A second listener chains importSong
 * over a playlist's songs in the same way. Progress lives in counters on the shared instance,
 * which are reset for each import and each playlist and shown by setDialogDesc, and stopImport
 * ends a run with a toast and closes the dialog.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog2;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSongImportUtils {

    /**
     * Shared instance, created on the first getInstance call; its fields hold the state of the
     * import in progress.
     */
    private static LocalSongImportUtils localSongImportUtils;

    private Activity mActivity;

    private DataRepository mDataRepository;

    private LoadingDialog2 mLoadingDialog;

    /**
     * Playlists finished so far and the total in the payload; a callback sets the first to the
     * finished index plus one, so the two are equal once the last playlist is done.
     */
    private int mCurListNum = 0;
    private int mCountListNum = 0;

    /**
     * Songs finished and the song total for the playlist being imported; both are reset at the
     * start of each playlist.
     */
    private int mCurSongNum = 0;
    private int mCountSongNum = 0;

    /**
     * Playlist that the current songs are attached to, either one found by name or a newly built
     * one; it is set in the lookup callback before the first song is imported.
     */
    private LocalPlaylistEntity mCurLocalPlaylistEntity = null;

    public LocalSongImportUtils() {
        mDataRepository = BasicApp.getInstance().getRepository();
    }

    public static LocalSongImportUtils getInstance() {
        if (localSongImportUtils == null) {
            localSongImportUtils = new LocalSongImportUtils();
        }
        return localSongImportUtils;
    }

    /**
     * Uncompresses str with StrZipUtil, parses it as a JSON object and starts the playlist chain;
     * a JSON error while starting ends the run with an error toast.
     */
    public void startImport(Activity activity, String str) {

        LogUtils.d("bigNumTest", "importData===>Start");

        String jsonStr = StrZipUtil.uncompress(str);

        mActivity = activity;

        // An empty result shows a toast and returns before any dialog is shown.
        if (jsonStr.equals("")) {

            ToastUtils.showShortToast(activity, "Error matching code");

            return;
        }

        mLoadingDialog = LoadingDialog2.getInstance();
        mLoadingDialog.showDialog(activity, "");
        mLoadingDialog.setDescVis(true);

        try {

            JSONObject Master = new JSONObject(jsonStr);

            String AppName = Master.getString("appName");

            // When appName equals the export utility's APPNAME, the run ends with a success toast
            // and no playlists are read.
            if (AppName.equals(LocalSongExportUtils.getInstance().APPNAME)) {

                stopImport("import success");

                return;
            }

            final JSONArray localPlayList = Master.getJSONArray("localPlayList");

            mCurListNum = 0;
            mCountListNum = localPlayList.length();

            OnPlaylistListener onPlaylistListener = new OnPlaylistListener() {

                // Called with the index of the playlist just finished. With 3 playlists,
                // onSuccess(0) sets 1 and starts entry 1, and onSuccess(2) sets 3, which equals
                // the total, so the update event is posted and the run ends.
                @Override
                public void onSuccess(int postion) {

                    mCurListNum = postion + 1;
                    setDialogDesc();

                    if (mCurListNum == mCountListNum) {

                        EventBus.getDefault().post(new MessageEvent("update_local_song_num"));

                        stopImport("import local music success");//全部导入完成
                    } else {

                        try {
                            startImportPlaylist(mCurListNum, localPlayList.getJSONObject(mCurListNum), this);
                        } catch (JSONException e) {

                            e.printStackTrace();
                            // An entry that is not a playlist is skipped, so the chain still ends.
                            onSuccess(mCurListNum);
                        }
                    }
                }
            };

            // With an empty array the total is 0 and getJSONObject(0) throws, so the catch below
            // ends the run with the error toast.
            startImportPlaylist(mCurListNum, localPlayList.getJSONObject(mCurListNum), onPlaylistListener);


        } catch (Exception e) {

            LogUtils.d("startImport", "error:" + e.getLocalizedMessage());

            stopImport("Error matching data");

            e.printStackTrace();
        }

    }

    /**
     * Both the toast and the dismissal run on the UI thread; nothing happens when no activity or
     * dialog has been set.
     */
    private void stopImport(final String tips) {

        if (mActivity != null && mLoadingDialog != null) {

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ToastUtils.showShortToast(mActivity, tips);

                    mLoadingDialog.dialogDismiss();

                    LogUtils.d("bigNumTest", "importData===>End");
                }
            });

        }
    }

    private void startImportPlaylist(final int postion, JSONObject Playlist, final OnPlaylistListener onPlaylistListener) {

        try {

            // The keys playlistId, name and coverUrl and an int songCount are required, and the
            // songCount value is discarded. A missing or mistyped key throws into the catch at the
            // end, which reports the playlist as finished.
            String playlistId = Playlist.getString("playlistId");
            String name = Playlist.getString("name");
            String coverUrl = Playlist.getString("coverUrl");
            Playlist.getInt("songCount");

            final JSONArray musics = Playlist.getJSONArray("music");

            if (musics.length() <= 0) {

                onPlaylistListener.onSuccess(postion);

                return;
            }

            // A bad entry stops the conversion, so only the songs before it are imported. With a
            // bad first entry none are, and the playlist is reported finished like an empty one.
            final ArrayList<LocalMusicVO> listMusic = ToMusicData(musics);
            if (listMusic.isEmpty()) {

                onPlaylistListener.onSuccess(postion);

                return;
            }
            // Reversal imports the songs from the last array entry to the first, so entries a, b,
            // c import as c, b, a.
            Collections.reverse(listMusic);

            mCountSongNum = listMusic.size();
            mCurSongNum = 0;

            setDialogDesc();

            // Counts the same way as the playlist listener. With 2 songs, index 0 sets 1 and
            // imports song 1, then index 1 sets 2 and reports the playlist finished to the outer
            // listener.
            final OnPlaylistListener onSongListener = new OnPlaylistListener() {

                @Override
                public void onSuccess(int index) {

                    mCurSongNum = index + 1;

                    setDialogDesc();

                    if (mCurSongNum == mCountSongNum) {

                        onPlaylistListener.onSuccess(postion);

                    } else {
                        importSong(mCurSongNum, mCurLocalPlaylistEntity, listMusic.get(mCurSongNum), this);
                    }
                }
            };

            // The lookup is by name, so an existing playlist with the same name is reused and the
            // songs go under its playlistId rather than the imported one.
            Single<LocalPlaylistEntity> observableLocaList = Single.fromCallable(() -> mDataRepository.getLocalPlaylistDao().getPlaylistForName(name));
            observableLocaList.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<LocalPlaylistEntity>() {

                        @Override
                        public void onSuccess(LocalPlaylistEntity data) {

                            LogUtils.d("loadMusic", "歌单:" + name + ",是否不存在:" + String.valueOf(data == null));

                            if (data == null) {
                                mCurLocalPlaylistEntity = new LocalPlaylistEntity();
                                mCurLocalPlaylistEntity.setPlaylistId(playlistId);
                                mCurLocalPlaylistEntity.setName(name);
                                mCurLocalPlaylistEntity.setDesc("");
                                mCurLocalPlaylistEntity.setCoverUrl(coverUrl);
                                mCurLocalPlaylistEntity.setSongCount(0);

                                // The insert is not awaited: it runs on the single thread ahead
                                // of the first song's lookup, so the songs find their playlist.
                                createLocalPlaylist(mCurLocalPlaylistEntity);
                            } else {
                                mCurLocalPlaylistEntity = data;
                            }

                            importSong(mCurSongNum, mCurLocalPlaylistEntity, listMusic.get(mCurSongNum), onSongListener);
                        }

                        // A failed lookup is treated like a missing playlist: a new one is built
                        // and created.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                            mCurLocalPlaylistEntity = new LocalPlaylistEntity();
                            mCurLocalPlaylistEntity.setPlaylistId(playlistId);
                            mCurLocalPlaylistEntity.setName(name);
                            mCurLocalPlaylistEntity.setDesc("");
                            mCurLocalPlaylistEntity.setCoverUrl(coverUrl);
                            mCurLocalPlaylistEntity.setSongCount(0);

                            createLocalPlaylist(mCurLocalPlaylistEntity);

                            importSong(mCurSongNum, mCurLocalPlaylistEntity, listMusic.get(mCurSongNum), onSongListener);
                        }
                    });


        } catch (Exception e) {

            // Any failure while reading the entry counts the playlist as done, so the outer chain
            // moves on.
            onPlaylistListener.onSuccess(postion);
        }
    }

    /**
     * Each element's JSON text is handed to Gson, which maps its fields onto LocalMusicVO by name.
     */
    private ArrayList<LocalMusicVO> ToMusicData(JSONArray array) {

        ArrayList<LocalMusicVO> data = new ArrayList<>();

        try {

            for (int i = 0; i < array.length(); i++) {

                String jsonItem = array.getJSONObject(i).toString();
                data.add(new Gson().fromJson(jsonItem, LocalMusicVO.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Runs on the single thread, where the song lookups queued after it wait for it. The event is
     * posted from that thread, and the returned id is discarded.
     */
    private void createLocalPlaylist(LocalPlaylistEntity localPlaylistEntity) {

        Single.fromCallable(() -> {

            long id = BasicApp
                    .getInstance()
                    .getRepository()
                    .getLocalPlaylistDao()
                    .insert(localPlaylistEntity);

            EventBus.getDefault().post(new MessageEvent("local_playlist_created"));

            return id;

        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    /**
     * Skips songs whose file path no longer exists and songs already stored under the same
     * playlistId and videoId; in every case it reports postion, so the song chain advances.
     */
    private void importSong(final int postion, final LocalPlaylistEntity entity, final LocalMusicVO localMusicVO, final OnPlaylistListener onSongListener) {

        File reFile = new File(localMusicVO.getFilePath());

        // A missing file reports at once inside this call, so a run of missing files nests the
        // next imports on the same call stack.
        if (!reFile.exists()) {

            onSongListener.onSuccess(postion);

        } else {

            Single<List<LocalMusicVO>> observable = Single.fromCallable(() -> mDataRepository.getLocalMusicDao().checkExist(entity.getPlaylistId(), localMusicVO.getVideoId()));
            observable.subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                        @Override
                        public void onSuccess(final List<LocalMusicVO> localMusics) {
                            super.onSuccess(localMusics);

                            if (localMusics == null || localMusics.size() == 0) {

                                localMusicVO.setPlaylistId(entity.getPlaylistId());

                                // The insert is not awaited, so the next song starts as soon as
                                // this callback reports.
                                mDataRepository.insertLocalMusic(localMusicVO)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe();
                            }

                            onSongListener.onSuccess(postion);

                        }

                        @Override
                        public void onError(Throwable e) {

                            LogUtils.d("loadMusic", "---- loadMusic checkExist fail:" + e.getLocalizedMessage());

                            // A failed check still advances the chain, so the song is neither
                            // inserted nor retried.
                            onSongListener.onSuccess(postion);

                            super.onError(e);
                        }
                    });
        }


    }

    /**
     * Clamps each current count to its total, then posts text such as "playlist(1/3)
     * songNum(4/10)" to the UI thread. mActivity is assigned before mLoadingDialog in startImport,
     * so a non-null dialog means the activity is set.
     */
    private void setDialogDesc() {

        if (mLoadingDialog == null) {
            return;
        }

        if (mCurListNum > mCountListNum) {
            mCurListNum = mCountListNum;
        }

        if (mCurSongNum > mCountSongNum) {
            mCurSongNum = mCountSongNum;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mLoadingDialog.setDesc("Progress Bar: playlist(" + mCurListNum + "/" + mCountListNum + ")   songNum(" + mCurSongNum + "/" + mCountSongNum + ")");
            }
        });

    }


    /**
     * Completion callback for both playlists and songs; the argument is the index of the item just
     * finished, and the listener decides what runs next.
     */
    public interface OnPlaylistListener {

        void onSuccess(int postion);
    }
}
