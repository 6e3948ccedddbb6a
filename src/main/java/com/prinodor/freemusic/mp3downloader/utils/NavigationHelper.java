/*
 * Builds the intents that open CommonActivity and starts them from any context. Every method goes
 * through commonIntent, which sets the screen type and adds FLAG_ACTIVITY_NEW_TASK when the
 * context has no activity behind it; each method then adds the extras its screen reads.
 * openLocalMusicGroupDetail passes its group through a static field of LocalMediaUtils rather than
 * through the intent, so that field must be set before the activity starts.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.Intent;

import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;

/**
 * Opens the screens hosted by CommonActivity. type is one of CommonActivity's FLAG_* values; the
 * extras are the ones CommonActivity reads for that type.
 */
public class NavigationHelper {

    /**
     * Only the type extra is sent, for screens that need no other data.
     */
    public static void openCommonActivity(Context context, @CommonActivity.FRAG_TYPE int type) {
        context.startActivity(commonIntent(context, type));
    }

    /**
     * An album, search album, MP3 or singer page for the summary, with the favourite button.
     */
    public static void openAlbum(Context context, @CommonActivity.FRAG_TYPE int type, AlbumSummary albumSummary) {
        Intent intent = commonIntent(context, type);
        // putExtra needs the summary to be Parcelable or Serializable, so it reaches the screen as
        // a copy, not as the same object.
        intent.putExtra(CommonActivity.KEY_DATA, albumSummary);
        context.startActivity(intent);
    }

    /**
     * The same as openAlbum, without the favourite button (charts and home shortcuts).
     */
    public static void openAlbum_noFavorite(Context context, @CommonActivity.FRAG_TYPE int type, AlbumSummary albumSummary) {
        Intent intent = commonIntent(context, type);
        intent.putExtra(CommonActivity.KEY_DATA, albumSummary);
        intent.putExtra(CommonActivity.KEY_FAVORITE_BUTTON, false);
        context.startActivity(intent);
    }

    /**
     * A playlist detail page (local, online, favourites or history) for the playlist id.
     */
    public static void openPlaylist(Context context, @CommonActivity.FRAG_TYPE int type, String playlistId) {
        Intent intent = commonIntent(context, type);
        // The key is the literal "playlistId", not a CommonActivity constant, so the reading side
        // has to use the same string.
        intent.putExtra("playlistId", playlistId);
        context.startActivity(intent);
    }

    /**
     * The playlist editing page for one section: 0 online, 1 local, 2 collections.
     */
    public static void openEditPlaylist(Context context, int editType) {
        Intent intent = commonIntent(context, CommonActivity.FLAG_EDIT_PLAYLIST);
        intent.putExtra(CommonActivity.KEY_EDIT_PLAYLIST_TYPE, editType);
        context.startActivity(intent);
    }

    /**
     * A local music group (singer, album or folder). The group itself is handed over in
     * LocalMediaUtils.mCurIGroupMusic, which the detail page reads and clears; its title goes in
     * the "title" extra.
     */
    public static void openLocalMusicGroupDetail(Context context, @CommonActivity.FRAG_TYPE int type,
                                                 LocalMediaUtils.IGroupMusic group) {
        // The static hand-off is set before startActivity, so it is already in place when the
        // screen reads it; a second call before that screen opens replaces it.
        LocalMediaUtils.mCurIGroupMusic = group;
        Intent intent = commonIntent(context, type);
        intent.putExtra("title", group.getTitle());
        context.startActivity(intent);
    }

    private static Intent commonIntent(Context context, int type) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra(CommonActivity.KEY_ACTIVITY_TYPE, type);
        // Adapters may hold a service or application context; starting from one needs a new task.
        if (ActivityUtils.findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
