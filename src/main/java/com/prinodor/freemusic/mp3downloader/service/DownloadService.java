/*
 * Runs as a started service that records each file Aria finishes downloading. onCreate registers
 * this instance with Aria so its annotated taskComplete receives completion events, and onDestroy
 * unregisters it. In between, taskComplete reads the song's metadata from the JSON kept in the
 * task's extend field. It then asks the media scanner to index the file when scoped storage is
 * off, and inserts a DownloadedEntity into the download database on an IO thread.
 */
package com.prinodor.freemusic.mp3downloader.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class DownloadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("---- download service onCreate");
        // Must stay paired with unRegister in onDestroy; without this call no completion event
        // reaches taskComplete.
        Aria.download(this).register();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only by being started.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("---- download service onDestroy");
        Aria.download(this).unRegister();
    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {

        LogUtils.d("---- 下载完成");


        // The extend field must hold a JSON object; each value read below is cast to String, so a
        // non-string value throws ClassCastException, while a missing key just gives null.
        Map<String, Object> map = JSON.parseObject(task.getExtendField());

        String info = (String) map.get("title");
        String author = (String) map.get("author");
        String picture = (String) map.get("coverUrl");
        String videoId = (String) map.get("videoId");


        String path = task.getFilePath();

        // Make the downloaded file visible to media apps
        if (!DownloadUtils.isScopedStorage()) {
            MediaScannerConnection.scanFile(
                    this,
                    new String[]{task.getFilePath()},
                    new String[]{"audio/*", "video/*"},
                    (path1, uri) -> { }
            );
        }


        DownloadedEntity download = new DownloadedEntity();
        download.setFilePath(path);
        download.setTitle(info);
        download.setAuthor(author);
        download.setCoverUrl(picture);
        download.setVideoId(videoId);
        Completable
                .fromAction(() -> DownloadDatabase.getInstance(DownloadService.this).downloadedDao().insert(download))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());

    }
}
