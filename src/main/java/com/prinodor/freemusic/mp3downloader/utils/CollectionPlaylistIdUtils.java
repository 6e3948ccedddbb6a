/*
 * Adds or strips a "+userId" suffix on playlist ids so remote playlists can be told apart per
 * signed-in user. The entity methods work on the entity's clone() result and change only
 * REMOTE_BACKEND and REMOTE_YOUTUBE playlists. They leave the id as is when no user is signed in.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

public class CollectionPlaylistIdUtils {

    public static OnlinePlaylistEntity addSuffix(OnlinePlaylistEntity entity) {
        OnlinePlaylistEntity result = (OnlinePlaylistEntity) entity.clone();

        if (BasicApp.sLoginUserId.isEmpty()) {
            return result;
        }

        // 只有在线列表和youtube列表才需要添加后缀
        if (entity.getType() == Constants.Playlist.REMOTE_BACKEND || entity.getType() == Constants.Playlist.REMOTE_YOUTUBE) {
            if (!entity.getPlaylistId().contains("+")) {
                // E.g. id "PL1" with user "u9" becomes "PL1+u9"; an id already containing "+" is
                // left as is, so repeated calls add only one suffix.
                result.setPlaylistId(entity.getPlaylistId() + "+" + BasicApp.sLoginUserId);
            }
        }
        return result;
    }

    public static OnlinePlaylistEntity removeSuffix(OnlinePlaylistEntity entity) {
        OnlinePlaylistEntity result = (OnlinePlaylistEntity) entity.clone();
        if (BasicApp.sLoginUserId.isEmpty()) {
            return result;
        }

        // 只有在线列表和youtube列表才需要去除后缀
        if (entity.getType() == Constants.Playlist.REMOTE_BACKEND || entity.getType() == Constants.Playlist.REMOTE_YOUTUBE) {
            String alternativeId = entity.getPlaylistId();
            if (entity.getPlaylistId().contains("+")) {
                alternativeId = alternativeId.substring(0, alternativeId.indexOf("+"));
            }
            result.setPlaylistId(alternativeId);
        }
        return result;
    }

    /**
     * Cuts at the first "+" whatever the login state or playlist type: "PL1+u9" gives "PL1", and
     * an id without "+" is returned unchanged.
     */
    public static String removeSuffix(String id) {
        String result = id;
        if (result.contains("+")) {
            result = result.substring(0, result.indexOf("+"));
        }
        return result;
    }
}
