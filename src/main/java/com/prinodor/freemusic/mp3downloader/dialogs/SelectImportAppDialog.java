/*
 * Lets the user pick which app export files in the download directory to import as local
 * playlists. importLoaclData narrows the configured app list to files that exist and passes them
 * to showDialog. In showDialog, a checkbox listener fills a map keyed by item position. On
 * confirm, each chosen file is read and handed to handleJsonData, which parses a JSON array of
 * playlists. For each playlist whose name is not already stored, it inserts a new row on an IO
 * thread, and each insert is followed by a "local_playlist_created" event on the default EventBus.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.ExportMusicConfig;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.FileUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectImportAppDialog {
    /**
     * Created lazily on the first getInstance call and then reused; it keeps no per-dialog state,
     * since each showDialog call builds its own selection map.
     */
    private static SelectImportAppDialog selectImportAppDialog = null;

    public static SelectImportAppDialog getInstance() {
        if (selectImportAppDialog == null) {
            selectImportAppDialog = new SelectImportAppDialog();
        }
        return selectImportAppDialog;
    }

    /**
     * list must be non-null; dialog item i shows list.get(i).getAppName(), so checkbox positions
     * index straight back into list.
     */
    public void showDialog(Context mContext, ArrayList<ExportMusicConfig.AppFileConfig> list) {
        String[] items = new String[list.size()];
        // Holds the checked positions: a position is added on check and removed on uncheck, so
        // toggling twice leaves it out. Files are imported in this map's iteration order, which
        // need not be list order.
        Map<Integer, ExportMusicConfig.AppFileConfig> selectItems = new HashMap<>();

        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).getAppName();
        }

        AlertDialog.Builder multiChoiceDialog = new BaseAlertDialogBuilder(mContext);
        multiChoiceDialog.setTitle(mContext.getResources().getString(R.string.select_import_app_title));
        // The empty listener still makes the button appear, and the dialog's own handling
        // dismisses it.
        multiChoiceDialog.setNegativeButton(mContext.getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        multiChoiceDialog.setPositiveButton(mContext.getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With nothing checked, only a toast is shown and nothing is imported.
                if (selectItems.size() > 0) {

                    Iterator iterator = selectItems.keySet().iterator();
                    while (iterator.hasNext()) {
                        int key = (Integer) iterator.next();
                        ExportMusicConfig.AppFileConfig data = selectItems.get(key);
                        // Each file is looked up again by name, so one deleted after the list was
                        // built is skipped without notice.
                        File configFile = new File(FileUtils.getDownDirs(), data.getFileName());
                        if(!configFile.exists())
                            continue;
                        String jsonStr = FileUtils.readTxt(configFile);
                        handleJsonData(jsonStr);

                    }

                } else {
                    ToastUtils.showShortToast(mContext, "No choice");
                }

            }
        });

        // Passing null as the checked array starts every box unchecked, which matches the empty
        // map.
        multiChoiceDialog.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectItems.put(which, list.get(which));
                } else {
                    selectItems.remove(which);
                }
            }
        }).create();
        multiChoiceDialog.show();
    }

    /**
     * Expects a JSON array of playlist objects with playlistId, name, desc, coverUrl, songCount
     * and a music array. getString, getInt and getJSONArray throw when a key is missing, which
     * jumps to the catch and skips that item and every later one in the same file.
     */
    private void handleJsonData(String jsonStr) {
        LogUtils.d("handleJsonData","内容读取:" + jsonStr);
        if(jsonStr.equals("")) {
            return ;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject videoItem = jsonArray.getJSONObject(i);
                // 内容处理
                LogUtils.d("handleJsonData", videoItem.toString());
                String playlistId = videoItem.getString("playlistId");
                String name = videoItem.getString("name");
                String desc = videoItem.getString("desc");
                String coverUrl = videoItem.getString("coverUrl");
                // songCount is read only so that a missing or non-numeric value fails the item;
                // the stored count comes from the parsed tracks instead.
                videoItem.getInt("songCount");
                JSONArray allMusic = videoItem.getJSONArray("music");
                if (allMusic.length() >= 0) {
                    ArrayList<LocalMusicVO> localMusics = ToMusicData(allMusic);
                    // For example, a music array of 5 entries whose 3rd fails to map gives 2,
                    // because ToMusicData stops at the first failure.
                    int finalSongCount = localMusics.size();


                    // The name lookup runs on an IO thread, and a playlist whose name already
                    // exists is left untouched, so importing the same file twice adds nothing.
                    // Each item starts its own query, so results can arrive in any order.
                    Single.fromCallable(() -> BasicApp.getInstance().getRepository().getLocalPlaylistDao().getPlaylistForName(name)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyDisposableSingleObserver<LocalPlaylistEntity>() {
                        @Override
                        public void onSuccess(LocalPlaylistEntity entity) {
                            if (entity == null) {
                                LocalPlaylistEntity localPlaylistEntity = new LocalPlaylistEntity();
                                localPlaylistEntity.setPlaylistId(playlistId);
                                localPlaylistEntity.setName(name);
                                localPlaylistEntity.setDesc(desc);
                                localPlaylistEntity.setCoverUrl(coverUrl);
                                localPlaylistEntity.setSongCount(finalSongCount);

                                createLocalPlaylist(localPlaylistEntity);
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {
                            LogUtils.d("---- create playlist fail");
                            super.onError(exception);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each element to LocalMusicVO by passing its JSON text through Gson; on the first
     * element that fails, it logs and returns the items mapped so far.
     */
    private ArrayList<LocalMusicVO> ToMusicData(JSONArray allMusic) {
        ArrayList<LocalMusicVO> arrayList = new ArrayList<>();
        try {
            for (int index = 0; index < allMusic.length(); index++) {
                JSONObject localItem = allMusic.getJSONObject(index);
                String dataStr = localItem.toString();
                Gson gson = new Gson();
                LocalMusicVO item = gson.fromJson(dataStr, LocalMusicVO.class);
                arrayList.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Runs the insert on an IO thread with no result handler, so the returned row id is dropped.
     * The event is posted from that IO thread once the insert call returns.
     */
    private void createLocalPlaylist(LocalPlaylistEntity localPlaylistEntity) {

        Single.fromCallable(() -> {
            long result = BasicApp.getInstance().getRepository().getLocalPlaylistDao().insert(localPlaylistEntity);
            EventBus.getDefault().post(new MessageEvent("local_playlist_created"));
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Shows "No Data" when the config has no app list, or when none of its files exist in the
     * download directory; otherwise opens the selection dialog.
     */
    public void importLoaclData(Context mContext){
        ExportMusicConfig.Data data =  BasicApp.getInstance().getExportMusicConfig().getData();
        if(data != null && data.getAppList() != null && data.getAppList().size() > 0) {
            ArrayList<ExportMusicConfig.AppFileConfig> list = new ArrayList<>();
            for (ExportMusicConfig.AppFileConfig app: data.getAppList()) {
                // The entry with this file name is never offered for import.
                if( app.getFileName().equals("boxr_awesomemusic.txt")){
                    continue;
                }
                File file = new File(FileUtils.getDownDirs(), app.getFileName());
                if (file.exists()) {
                    list.add(app);
                }
            }
            if(list.size() <= 0){
                ToastUtils.showShortToast(mContext, "No Data");
                return ;
            }
            SelectImportAppDialog.getInstance().showDialog(mContext, list);
        }else{
            ToastUtils.showShortToast(mContext, "No Data");
            return ;
        }
    }


}
