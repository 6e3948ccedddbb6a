/*
 * Merges playlists saved while the user was a guest into the logged-in user, whose id comes from
 * BasicApp.sLoginUserId. Favorite and history playlists add their songs to the user's playlist of
 * the same type. User-created playlists are matched by name, and a new playlist is created when no
 * name matches. A remote playlist is copied as a whole only when the user has none with the same
 * id. Adding songs skips any videoId the target already holds.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlineMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlinePlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import java.util.Collections;
import java.util.List;

public class MergePlaylistUtils {

    public static void mergePlaylist(OnlinePlaylistDao dao) {
        String loginId = BasicApp.sLoginUserId;
        List<OnlinePlaylistEntity> all_guestPlaylist = dao.getGuestAllPlaylist();
        for (OnlinePlaylistEntity guestPlaylist : all_guestPlaylist) {
            // Guest playlists of any type not listed here are skipped.
            switch (guestPlaylist.getType()) {
                case Constants.Playlist.FAVORITE: {
                    mergeMusics(guestPlaylist, dao.getLoginPlaylist(Constants.Playlist.FAVORITE, loginId));
                    break;
                }
                case Constants.Playlist.HISTORY: {
                    mergeMusics(guestPlaylist, dao.getLoginPlaylist(Constants.Playlist.HISTORY, loginId));
                    break;
                }
                case Constants.Playlist.USER_CREATED: {
                    // When several of the user's playlists share the name, the first one returned
                    // is used.
                    List<OnlinePlaylistEntity> temps = dao.getLoginPlaylistByName(guestPlaylist.getName(), loginId);
                    if (temps.size() > 0) {
                        mergeMusics(guestPlaylist, temps.get(0));
                    } else {
                        OnlinePlaylistEntity newPlaylist = new OnlinePlaylistEntity(Constants.Playlist.USER_CREATED);
                        newPlaylist.setName(guestPlaylist.getName());
                        dao.insert(newPlaylist);

                        mergeMusics(guestPlaylist, newPlaylist);
                    }
                    break;
                }
                // Both remote types are handled the same way: they are matched by playlist id, not
                // by name.
                case Constants.Playlist.REMOTE_YOUTUBE:
                case Constants.Playlist.REMOTE_BACKEND: {
                    // Only the playlist row is inserted here, with its userId changed and passed
                    // through addSuffix. Its songs are not merged by this branch.
                    OnlinePlaylistEntity temp = dao.getLoginPlaylist(guestPlaylist.getPlaylistId(), loginId);
                    if (temp == null) {
                        guestPlaylist.setUserId(loginId);
                        dao.insert(CollectionPlaylistIdUtils.addSuffix(guestPlaylist));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Copies guest songs into the login playlist in reverse of the DAO order, skipping any videoId
     * the login playlist already held. loginMusics is read once, so checks never see songs
     * added during this call.
     */
    private static void mergeMusics(OnlinePlaylistEntity guestPlaylist, OnlinePlaylistEntity loginPlaylist) {
        DataRepository repository = BasicApp.getInstance().getRepository();
        OnlineMusicDao dao = repository.getOnlineMusicDao();

        List<OnlineMusicVO> guestMusics = dao.getMusics(guestPlaylist.getPlaylistId());
        Collections.reverse(guestMusics);

        List<OnlineMusicVO> loginMusics = dao.getMusics(loginPlaylist.getPlaylistId());
        for (OnlineMusicVO guestMusicVO : guestMusics) {
            boolean isSame = false;
            for (OnlineMusicVO loginMusicVO : loginMusics) {
                if (loginMusicVO.getVideoId().equals(guestMusicVO.getVideoId())) {
                    isSame = true;
                    break;
                }
            }

            if (!isSame) {
                repository.insertOnlineMusic_sync(loginPlaylist.getPlaylistId(), guestMusicVO, false);
            }
        }
    }

}
