/*
 * Exports every local playlist with its songs as one JSON document, uploads it through the
 * repository and copies the returned key to the clipboard. startExport walks the playlists one at
 * a time: each playlist's songs are loaded on an IO thread, each song becomes JSON through
 * startExportSong, and once every song has reported, backPlayListObj restores load order and hands
 * the playlist object to a listener that starts the next playlist. After the last playlist,
 * copyObjectStr compresses the document and uploads it. Progress counters are instance fields
 * shared by all these callbacks and shown in the loading dialog, and a positive test number swaps
 * each playlist's songs for generated entries.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog2;
import com.prinodor.freemusic.mp3downloader.dialogs.MsgDialog;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSongExportUtils {
    /**
     * Written as the "appName" field at the top of the exported JSON.
     */
    public String APPNAME = "com.prinodor.freemusic.awesomemusic";
    private static LocalSongExportUtils mInstance;
    private DataRepository mDataRepository;
    private LoadingDialog2 mLoadingDialog;
    private Activity mActivity;
    private ArrayList<LocalPlaylistEntity> mPlaylistList;
    /**
     * mCurListNum counts finished playlists and is also the index of the next one to export;
     * mCountListNum is the total.
     */
    private int mCurListNum = 0, mCountListNum = 0;
    /**
     * Per-playlist song counters, reset each time a playlist's songs have been loaded.
     */
    private int mCurSongNum = 0, mCountSongNum = 0;
    /**
     * When above zero, each non-empty playlist exports this many generated songs instead of its
     * real ones.
     */
    private int mTestBigNum = 0;

    /**
     * Lazily creates one shared instance, so a later export reuses it and overwrites the activity,
     * dialog and counters of an earlier one.
     */
    public static LocalSongExportUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LocalSongExportUtils();
        }
        return mInstance;
    }

    /**
     * Takes the repository from the application singleton, so the application must exist before
     * the first getInstance call.
     */
    public LocalSongExportUtils() {
        this.mDataRepository = BasicApp.getInstance().getRepository();
    }

    public void setTestBigNum(int testBigNum) {
        mTestBigNum = testBigNum;
    }

    /**
     * 设置显示
     */
    private void setDialogDesc() {
        // Without a dialog there is no progress text to update.
        if (mLoadingDialog == null) {
            return;
        }
        // Clamps the counters so the text never shows more done than the total, e.g. 3/2 would be
        // shown as 2/2.
        if (mCurListNum > mCountListNum) {
            mCurListNum = mCountListNum;
        }
        if (mCurSongNum > mCountSongNum) {
            mCurSongNum = mCountSongNum;
        }
        //使用UI主线程进行修改UI进程
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Song callbacks can run off the UI thread, so the change is posted; the fields
                // are read when the Runnable runs, so it can show newer values than at posting
                // time.
                mLoadingDialog.setDesc("Progress Bar: playlist(" + mCurListNum + "/" + mCountListNum + ")   songNum(" + mCurSongNum + "/" + mCountSongNum + ")");
            }
        });
    }

    public void startExport(Activity activity, ArrayList<LocalPlaylistEntity> playlistList) {
        LogUtils.d("bigNumTest", "exportData===>Start");
        mActivity = activity;
        mPlaylistList = playlistList;
        // A null or empty list only shows a toast: no dialog is opened and nothing is uploaded.
        if (mPlaylistList == null || mPlaylistList.size() <= 0) {
            ToastUtils.showShortToast(mActivity, "Local playlist is empty");
            return;
        }

        mCountListNum = mPlaylistList.size();

        mLoadingDialog = LoadingDialog2.getInstance();
        mLoadingDialog.showDialog(activity, "");
        mLoadingDialog.setDescVis(true);
        final JSONObject allObject = new JSONObject();
        final JSONArray array = new JSONArray();
        // Chains the playlists: each finished object is appended to array, so array order equals
        // playlist order. With three playlists, position 0 sets mCurListNum to 1 and starts index
        // 1, position 1 starts index 2, and position 2 makes mCurListNum 3, equal to the count, so
        // the array is stored and uploaded.
        final OnSaveLocalListener saveListener = new OnSaveLocalListener() {
            @Override
            public void onBackJsonObj(int postion, JSONObject object) {
                array.put(object);
                LogUtils.d("exportData", "onBackJsonObj index:" + postion);
                mCurListNum = postion + 1;
                setDialogDesc();
                if (mCurListNum < mCountListNum) {
                    startExportPlayList(mCurListNum, mPlaylistList.get(mCurListNum), this);
                } else {
                    try {
                        allObject.put("localPlayList", array);
                        copyObjectStr(allObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        try {
            // appName is set before any playlist; only index 0 is started here, the rest are
            // started from the listener.
            allObject.put("appName", APPNAME);
            mCurListNum = 0;
            startExportPlayList(mCurListNum, mPlaylistList.get(mCurListNum), saveListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyObjectStr(JSONObject allObject) {
        LogUtils.d("bigNumTest", "exportData===>End");
        // In test mode, logs each playlist's name and music count so the generated size can be
        // checked.
        if (mTestBigNum > 0) {
            try {
                JSONArray playListArr = allObject.getJSONArray("localPlayList");
                LogUtils.d("exportData", "success----playListSize:" + playListArr.length());
                for (int i = 0; i < playListArr.length(); i++) {
                    JSONObject playListObj = playListArr.getJSONObject(i);
                    LogUtils.d("exportData", "success----name:" + playListObj.getString("name") + ",musicArr:" + playListObj.getJSONArray("music").length());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The compressed text of the whole document is what gets uploaded.
        String zipStr = StrZipUtil.compress(allObject.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed on the UI thread before the upload starts; both upload callbacks
                // dismiss it again.
                mLoadingDialog.dialogDismiss();
            }
        });
        //把生成的数据存在服务器上
        mDataRepository
                .saveStorageInfo(zipStr)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String keyStr) {
                        // The key returned by the upload is copied as plain text and also
                        // formatted into the export_success_msg string of the message dialog.
                        LogUtils.d("copyObjectStr", "key:" + keyStr);
                        //复制到剪切板
                        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", keyStr);
                        clipboard.setPrimaryClip(clip);
                        mLoadingDialog.dialogDismiss();
                        new MsgDialog(mActivity,
                                mActivity.getResources().getString(R.string.export_success),
                                String.format(mActivity.getResources().getString(R.string.export_success_msg),keyStr))
                                .create().show();
                        ToastUtils.showShortToast(mActivity, mActivity.getResources().getString(R.string.export_copy_tips));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every upload error is reported with the same network-error toast.
                        ToastUtils.showShortToast(mActivity, "export local music fail : net error");
                        mLoadingDialog.dialogDismiss();
                    }
                });
    }
    /**
     * Builds mTestBigNum songs whose id and title are "<playlistId>_<i>", all sharing the given
     * path; for playlist 7 and a count of 3 this gives 7_0, 7_1 and 7_2. A count of zero or less
     * gives an empty list.
     */
    private List<LocalMusicVO> creatTestDataList(LocalPlaylistEntity playlistEntity, String oldfilePath){
        LogUtils.d("exportData", "fileUrl:" + oldfilePath);
        List<LocalMusicVO> testLocalDatas = new ArrayList<>();
        for (int i = 0; i < mTestBigNum; i++) {
            LocalMusicVO localMusicVO = new LocalMusicVO();
            String num = playlistEntity.getPlaylistId() + "_" + i;
            localMusicVO.setVideoId(num);
            localMusicVO.setTitle(num);
            localMusicVO.setFilePath(oldfilePath);
            testLocalDatas.add(localMusicVO);
        }
        return testLocalDatas;
    }

    /**
     * 导出PlayList
     */
    private void startExportPlayList(int postion, LocalPlaylistEntity playlistEntity, OnSaveLocalListener listener) {
        // Header fields of the playlist; "music" is added later by backPlayListObj.
        final JSONObject object = new JSONObject();
        try {
            object.put("playlistId", playlistEntity.getPlaylistId());
            object.put("name", playlistEntity.getName());
            object.put("coverUrl", playlistEntity.getCoverUrl());
            object.put("songCount", playlistEntity.getSongCount());
            // The database query runs on the IO scheduler and there is no observeOn, so the
            // callbacks and the song exports they start run on that thread.
            Single.fromCallable(() -> mDataRepository.getLocalMusicDao().getMusics(playlistEntity.getPlaylistId()))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                        @Override
                        public void onSuccess(List<LocalMusicVO> localMusicVOS) {
                            // An empty playlist is still emitted, with an empty "music" array, so
                            // the chain moves on to the next playlist.
                            if (localMusicVOS.size() == 0) {
                                backPlayListObj(postion, object, null, listener);
                                return;//音乐为空不执行接下来的
                            }
                            //测试模式：用 mTestBigNum 条生成的数据代替真实数据
                            if (mTestBigNum > 0) {
                                // Test mode is reached only when the playlist has at least one
                                // real song; reusing the first song's path makes the generated
                                // entries take the same path branch in startExportSong.
                                String oldfilePath = localMusicVOS.get(0).getFilePath();
                                List<LocalMusicVO> testLocalDatas = creatTestDataList(playlistEntity, oldfilePath);
                                // Resetting the shared counters here relies on playlists being
                                // exported strictly one after another.
                                mCountSongNum = testLocalDatas.size();
                                mCurSongNum = 0;
                                // A copy-on-write list because song callbacks can arrive from
                                // threads other than the one that started them.
                                final List<JsonObjectData> handleMusicList = new CopyOnWriteArrayList<>();
                                OnSongListener onSongListener = new OnSongListener() {
                                    @Override
                                    public void onSuccess(int i, JSONObject songObj) {
                                        handleMusicList.add(new JsonObjectData(songObj, i));
                                        mCurSongNum++;
                                        setDialogDesc();
                                        // Completion counts successes and errors alike, so every
                                        // started song must report exactly once; if one never
                                        // reports, this playlist never reaches backPlayListObj and
                                        // no later playlist starts.
                                        if (mCurSongNum == testLocalDatas.size()) {
                                            backPlayListObj(postion, object, handleMusicList, listener);//添加音乐和播放列表信息到列表中
                                        }
                                    }

                                    @Override
                                    public void onError(int index) {
                                        // A failed song advances progress but is left out of the
                                        // music array, so that array can be shorter than
                                        // songCount.
                                        mCurSongNum++;
                                        setDialogDesc();
                                        if (mCurSongNum == testLocalDatas.size()) {
                                            backPlayListObj(postion, object, handleMusicList, listener);//添加音乐和播放列表信息到列表中
                                        }
                                    }
                                };

                                for (int i = 0; i < testLocalDatas.size(); i++) {
                                    startExportSong(i, testLocalDatas.get(i), onSongListener);
                                }
                            } else {
                                // Same flow as the test branch, run on the real songs from the
                                // query.
                                mCountSongNum = localMusicVOS.size();
                                mCurSongNum = 0;
                                final List<JsonObjectData> handleMusicList = new CopyOnWriteArrayList<>();
                                OnSongListener onSongListener = new OnSongListener() {
                                    @Override
                                    public void onSuccess(int i, JSONObject songObj) {
                                        handleMusicList.add(new JsonObjectData(songObj, i));
                                        mCurSongNum++;
                                        setDialogDesc();
                                        if (mCurSongNum == localMusicVOS.size()) {
                                            backPlayListObj(postion, object, handleMusicList, listener);//添加音乐和播放列表信息到列表中
                                        }
                                    }

                                    @Override
                                    public void onError(int index) {
                                        mCurSongNum++;
                                        setDialogDesc();
                                        if (mCurSongNum == localMusicVOS.size()) {
                                            backPlayListObj(postion, object, handleMusicList, listener);//添加音乐和播放列表信息到列表中
                                        }
                                    }
                                };

                                // All songs are started in one loop; songs that report
                                // synchronously can finish the playlist before the loop ends.
                                for (int i = 0; i < localMusicVOS.size(); i++) {
                                    startExportSong(i, localMusicVOS.get(i), onSongListener);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed query exports the playlist with an empty music array.
                            backPlayListObj(postion, object, null, listener);//播放列表信息里面没有音乐
                        }
                    });

        } catch (Exception e) {
            // If building the header throws, no listener call follows, so no later playlist is
            // exported.
            e.printStackTrace();
        }
    }

    /**
     * 添加音乐和播放列表信息到列表中
     */
    private void backPlayListObj(int postion, JSONObject playListObj, List<JsonObjectData> list, OnSaveLocalListener listener) {
        try {
            //把音乐列表插入到PlayList中
            JSONArray musicArr = new JSONArray();
            // A null list, from an empty playlist or a failed query, yields an empty music array.
            if (list != null) {
                // 对运行结束的数据进行从小到大的排序序号
                Collections.sort(list, new Comparator<JsonObjectData>() {
                    @Override
                    public int compare(JsonObjectData objectData1, JsonObjectData objectData2) {
                        // Positions are non-negative list indices, so subtraction cannot overflow;
                        // callbacks arriving as 2, 0, 1 are put back into query order 0, 1, 2.
                        return objectData1.getPostion() - objectData2.getPostion();
                    }
                });
                //再把所有的数据添加到musicArr中
                for (JsonObjectData objectData2 : list){
                    musicArr.put(objectData2.getJsonObject());
                }
            }
            playListObj.put("music", musicArr);
            //这里插入完成后,进行接下来的步骤
            listener.onBackJsonObj(postion, playListObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出单首音乐，外部应用目录中的文件先另行处理
     */
    private void startExportSong(int num, LocalMusicVO localMusicVO, OnSongListener listener) {
        // Expects a non-null file path, since startsWith is called on it directly.
        String filePath = localMusicVO.getFilePath();
        //寻找存储在外部应用目录中的音乐文件
        if (filePath.startsWith("/storage/emulated/0/Android/data/")) {
            File videoFile = new File(filePath);
            // A file that no longer exists is reported as an error and is left out of the export.
            if (videoFile.exists()) {
                FileUtils.handleWriteExternalStorage(localMusicVO, mActivity, videoFile, new FileUtils.OnWriteExternalStorageListener() {
                    @Override
                    public void onSuccess(String filePath, LocalMusicVO localMusicVO) {
                        localMusicVO.setFilePath(filePath);
                        listener.onSuccess(num, getLocalMusicVOJsonObj(localMusicVO));
                    }

                    @Override
                    public void onFail() {
                        //没完成
                        listener.onError(num);
                    }
                });
            } else {
                //没完成
                listener.onError(num);
            }
        } else {
            // Any other path is serialised unchanged and reported synchronously on the calling
            // thread.
            listener.onSuccess(num, getLocalMusicVOJsonObj(localMusicVO));
        }
    }

    /**
     * 获取此类型的json数据
     */
    private JSONObject getLocalMusicVOJsonObj(LocalMusicVO localMusicVO) {
        // If a put throws, fields added before it stay and the partly filled object is still
        // returned.
        JSONObject musicObj = new JSONObject();
        try {
            musicObj.put("filePath", localMusicVO.getFilePath());
            musicObj.put("playlistId", localMusicVO.getPlaylistId());
            musicObj.put("title", localMusicVO.getTitle());
            musicObj.put("author", localMusicVO.getAuthor());
            musicObj.put("coverUrl", localMusicVO.getCoverUrl());
            musicObj.put("albumId", localMusicVO.getAlbumId());
            musicObj.put("videoId", localMusicVO.getVideoId());
            musicObj.put("albumName", localMusicVO.getAlbumName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicObj;
    }

    /**
     * Called once per playlist with its finished object, including its music array.
     */
    public interface OnSaveLocalListener {
        void onBackJsonObj(int postion, JSONObject object);
    }

    /**
     * startExportSong reports each song through exactly one of these, with the song's index in the
     * loaded list.
     */
    public interface OnSongListener {
        void onSuccess(int postion, JSONObject object);

        void onError(int postion);
    }

    /**
     * Pairs a song's JSON with its index in the loaded list so backPlayListObj can sort completed
     * songs back into that order.
     */
    class JsonObjectData{
        private JSONObject jsonObject;
        private int postion;
        public JsonObjectData(JSONObject jsonObject, int postion) {
            this.jsonObject = jsonObject;
            this.postion = postion;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public int getPostion() {
            return postion;
        }

        public void setPostion(int postion) {
            this.postion = postion;
        }
    }
}
