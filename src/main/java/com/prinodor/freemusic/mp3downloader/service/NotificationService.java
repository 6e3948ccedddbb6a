/*
 * Exposes the app's media session to media browser clients. onCreate has MediaSessionUtils build
 * the session on this service, and onDestroy hands teardown back to it. onGetRoot gives the app
 * itself the "real_playlist" root and any other package "empty_media", and onLoadChildren answers
 * both with no items.
 */
package com.prinodor.freemusic.mp3downloader.service;

import android.os.Binder;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MediaSessionUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends MediaBrowserServiceCompat {

    @Override
    public void onCreate() {
        super.onCreate();
        MediaSessionUtils.getInstance().initMediaSession(this);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        LogUtils.d("MediaSessionManager", "onGetRoot: clientPackageName=" + clientPackageName + " clientUid=" + clientUid + " pid=" + Binder.getCallingPid() + " uid=" + Binder.getCallingUid());

        // Compares against this app's own package name, so only browsers inside the app get the
        // "real_playlist" root.
        if (clientPackageName.equals(getApplicationInfo().packageName)) {
            return new BrowserRoot("real_playlist", null);
        } else {
            return new BrowserRoot("empty_media", null);
        }

    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        LogUtils.d("MediaSessionManager", "onLoadChildren: parentId=" + parentId);

        // Detaching allows the result to be sent after this method returns; here both branches
        // still send it before returning.
        result.detach();
        if (TextUtils.equals("empty_media", parentId)) {
            // Sends null rather than a list for the empty root; every other parent id gets an
            // empty list.
            result.sendResult(null);
            return;
        }

        // 媒体的资源列表。这里可以放入本地列表，点击项目应该返回Uri
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("MediaSessionManager", "NotificationService: onDestroy");
        MediaSessionUtils.getInstance().onDestroy();
    }
}
