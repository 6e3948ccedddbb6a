/*
 * Keeps one shared media session, its media-button handling and the player notification for the
 * playback service, and mirrors playback state, position and track metadata into them. An activity
 * calls initNotify to connect a MediaBrowserCompat to NotificationService, while initMediaSession
 * takes the browser service, creates the session and publishes its token; initNotification needs
 * that service and so must run after it. Session transport callbacks do not drive a player
 * themselves but post EventBus MessageEvents, and the notification buttons send broadcasts. All
 * state lives in the singleton's fields, so most update methods return early until the session or
 * notification builder exists.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Size;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.palette.graphics.Palette;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.my.MyPicassoTarget;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.service.NotificationService;

import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Held as a process-wide singleton through getInstance, so the session, the notification builder
 * and the cover cache are shared by every caller.
 */
public class MediaSessionUtils {

    /**
     * The same id is used when building the notification and when the channel is deleted and
     * re-created, so both always refer to one channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "player_notification";

    public static final String NOTIFICATION_CHANNEL_NAME = "Player notification";

    /**
     * Root id returned by the browser service on connect; it is the parent the subscription is
     * made to.
     */
    private String mediaId = "";

    private MediaBrowserCompat mediaBrowserCompat;

    private MediaSessionCompat mediaSession;

    private MediaSessionConnector mediaSessionConnector;

    private NotificationCompat.Builder mNotificationBuilder;

    private NotificationManagerCompat mNotificationManager;

    /**
     * Cover URL last applied to the notification, compared in updateNotificationCover to skip
     * reloading the same image; it is reset to null when a cover cannot be shown, so the same URL
     * is tried again next time.
     */
    private String mLastCoverUrl;

    /**
     * Id of the track whose metadata was last pushed; updateMetaData returns early when the
     * incoming id equals it, and the empty start value lets the first real id through.
     */
    private String mCurMetaId = "";

    /**
     * Shared by startForeground, every notify call and cancel, so they all act on the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 2020;

    private MediaBrowserServiceCompat mMediaBrowserServiceCompat;

    /**
     * Last position passed to updatePlayingProgress; updatePlaybackState reuses it so a change of
     * state keeps the current position instead of resetting to zero.
     */
    private long mCurProgress = 0;

    /**
     * Action mask set on every playback state built here, because each new
     * PlaybackStateCompat.Builder starts with no actions and controllers only offer what the mask
     * lists.
     */
    private long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO;

    private static MediaSessionUtils mediaSessionUtils;

    /**
     * Creates the instance on the first call and returns that same instance on every later one.
     */
    public static MediaSessionUtils getInstance() {
        if (mediaSessionUtils == null) {
            mediaSessionUtils = new MediaSessionUtils();
        }
        return mediaSessionUtils;
    }

    public void initNotify(Activity activity) {
        // When notifications are disabled a dialog offers to open the app's notification settings;
        // cancel only closes it, and the browser connection below is attempted either way.
        if (!NotifyManagerUtils.isNotifyEnabled(activity)) {
            new BaseAlertDialogBuilder(activity)
                    .setTitle(R.string.notification_permission_title)
                    .setMessage(R.string.notification_permission_desc)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {

                    })
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // Runs only on the confirm button.
                        NotifyManagerUtils.openNotificationSettingsForApp(activity);
                    })
                    .show();
        }
        // connect is asynchronous, and its outcome arrives through browserConnectionCallback; any
        // exception here is printed and swallowed, leaving the browser unconnected.
        try {
            mediaBrowserCompat = new MediaBrowserCompat(activity,
                    new ComponentName(activity
                            , NotificationService.class),
                    browserConnectionCallback,
                    null);
            mediaBrowserCompat.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initMediaSession(MediaBrowserServiceCompat service) {
        // Kept for initNotification, thumbnail loading and the default cover in setMediaMeta,
        // which all need this service as their Context.
        mMediaBrowserServiceCompat = service;

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // With a null receiver component this PendingIntent is handed to the session as its
        // media-button intent; FLAG_IMMUTABLE supplies the explicit mutability flag Android 12 and
        // later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, mediaButtonIntent,
                PendingIntent.FLAG_IMMUTABLE);
        mediaSession = new MediaSessionCompat(service, "media_button", null, pendingIntent);
        // The session must be active to receive media buttons and to be offered to controllers.
        mediaSession.setActive(true);
        // Legacy flags asking the framework to route media buttons, transport controls and queue
        // commands to this session.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // This first state sets no playback state, only the action mask, so controllers can show
        // their buttons before anything has played.
        PlaybackStateCompat initialState = new PlaybackStateCompat.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .build();
        mediaSession.setPlaybackState(initialState);

        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // Returns true, marking the button event as handled, whenever hasBbPermission is false,
        // and returns false when it is true.
        mediaSessionConnector.setMediaButtonEventHandler(new MediaSessionConnector.MediaButtonEventHandler() {
            @Override
            public boolean onMediaButtonEvent(Player player, Intent mediaButtonEvent) {
                if (DownloadPermissionUtils.hasBbPermission()) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        // Each callback acts only while the app is in the foreground or hasDownloadPermission is
        // true, and is otherwise silently ignored. Both onPlay and onPause post the same toggle
        // message, so the subscriber decides which one applies from its own state.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            public void onPlay() {
                if (MyApplicationObserver.sIsForeground || DownloadPermissionUtils.hasDownloadPermission()) {
                    LogUtils.d("MediaSessionManager", "onPlay");
                    EventBus.getDefault().post(new MessageEvent("msg_player_play_pause"));
                }
            }

            public void onPause() {
                if (MyApplicationObserver.sIsForeground || DownloadPermissionUtils.hasDownloadPermission()) {
                    LogUtils.d("MediaSessionManager", "onPause");
                    EventBus.getDefault().post(new MessageEvent("msg_player_play_pause"));
                }
            }

            public void onSkipToNext() {
                if (MyApplicationObserver.sIsForeground || DownloadPermissionUtils.hasDownloadPermission()) {
                    LogUtils.d("MediaSessionManager", "onSkipToNext");
                    EventBus.getDefault().post(new MessageEvent("msg_player_next"));
                }
            }

            public void onSkipToPrevious() {
                if (MyApplicationObserver.sIsForeground || DownloadPermissionUtils.hasDownloadPermission()) {
                    LogUtils.d("MediaSessionManager", "onSkipToPrevious");
                    EventBus.getDefault().post(new MessageEvent("msg_player_pre"));
                }
            }

            public void onStop() {
                if (MyApplicationObserver.sIsForeground || DownloadPermissionUtils.hasDownloadPermission()) {
                    LogUtils.d("MediaSessionManager", "onStop");
                    EventBus.getDefault().post(new MessageEvent("msg_player_close"));
                }
            }

            public void onSeekTo(long pos) {
                if (MyApplicationObserver.sIsForeground || DownloadPermissionUtils.hasDownloadPermission()) {
                    LogUtils.d("MediaSessionManager", "onSeekTo:" + pos);
                    MessageEvent msg = new MessageEvent("msg_user_tracking_seek_bar");
                    // The session reports the seek position in milliseconds and the event carries
                    // whole seconds; for example 95800 ms becomes 95, the fraction dropped by
                    // integer division.
                    msg.setExtraInt((int) (pos / 1000));
                    EventBus.getDefault().post(msg);
                }
            }
        });
        // Publishing the token is what lets MediaBrowserCompat clients, such as the one created in
        // initNotify, reach this session.
        service.setSessionToken(mediaSession.getSessionToken());
        LogUtils.e("MediaSessionManager", "sessionToken------" + mediaSession.getSessionToken());
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Returns early until initMediaSession has created the connector.
     */
    public void setPlayer(Player player) {
        if (mediaSessionConnector == null) {
            return;
        }
        LogUtils.d("MediaSessionManager", "setPlayer");
    }

    /**
     * Once connected, reads the service's root id and subscribes to it with
     * browserSubscriptionCallback.
     */
    private MediaBrowserCompat.ConnectionCallback browserConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        @Override
        public void onConnected() {
            LogUtils.e("MediaSessionManager", "onConnected------");
            if (mediaBrowserCompat.isConnected()) {
                mediaId = mediaBrowserCompat.getRoot();
                LogUtils.e("MediaSessionManager", "onConnected------mediaId:" + mediaId);
                // Removing any earlier subscription to the same root first means a repeated
                // connect leaves just one subscription in place.
                mediaBrowserCompat.unsubscribe(mediaId);
                mediaBrowserCompat.subscribe(mediaId, browserSubscriptionCallback);
            }
        }

        @Override
        public void onConnectionSuspended() {
            LogUtils.e("MediaSessionManager", "onConnectionSuspended------");
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.e("MediaSessionManager", "onConnectionFailed------");
        }
    };

    /**
     * Loaded children are only handed on to the default implementation; nothing here keeps them.
     */
    private MediaBrowserCompat.SubscriptionCallback browserSubscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
        }
    };

    /**
     * Disconnects the browser and releases the session; nulling the session makes the playback,
     * metadata and pending cover callbacks that check it return early. The notification builder
     * and manager are left as they are, so cancelNotification keeps working afterwards.
     */
    public void onDestroy() {
        try {
            if (mediaBrowserCompat != null && mediaBrowserCompat.isConnected()) {
                mediaBrowserCompat.disconnect();
            }
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the notification once: it does nothing when a builder already exists or before
     * initMediaSession has stored the service. Actions are added in a fixed order, Favorite at
     * index 0, Previous 1, Play|Pause 2, Next 3, close 4, and updateNotification relies on these
     * indexes; compact view 2, 3, 4 therefore shows play/pause, next and close.
     */
    @SuppressLint("RestrictedApi")
    public void initNotification() {
        if (mNotificationBuilder == null) {
            if (mMediaBrowserServiceCompat != null) {
                LogUtils.d("MediaSessionManager", "initNotification-----session");
                try {
                    // Each button sends a broadcast with its own action string; all use request
                    // code 0, but because the actions differ the system keeps them as separate
                    // PendingIntents.
                    Intent intentPre = new Intent("com.kuri.music.floating_player_prev");
                    PendingIntent piPre = PendingIntent.getBroadcast(mMediaBrowserServiceCompat, 0, intentPre,
                            PendingIntent.FLAG_IMMUTABLE);

                    Intent intentNext = new Intent("com.kuri.music.floating_player_next");
                    PendingIntent piNext = PendingIntent.getBroadcast(mMediaBrowserServiceCompat, 0, intentNext,
                            PendingIntent.FLAG_IMMUTABLE);

                    Intent intentClose = new Intent("com.kuri.music.floating_player_close");
                    PendingIntent piClose = PendingIntent.getBroadcast(mMediaBrowserServiceCompat, 0, intentClose,
                            PendingIntent.FLAG_IMMUTABLE);

                    Intent intentPlayPause = new Intent("com.kuri.music.floating_player_play_pause");
                    PendingIntent piPlayPause = PendingIntent.getBroadcast(mMediaBrowserServiceCompat, 0, intentPlayPause,
                            PendingIntent.FLAG_IMMUTABLE);

                    Intent intentOpen = new Intent("com.kuri.music.floating_player_open");
                    PendingIntent piOpen = PendingIntent.getBroadcast(mMediaBrowserServiceCompat, 0, intentOpen,
                            PendingIntent.FLAG_IMMUTABLE);

                    Intent intentFavorite = new Intent("com.kuri.music.floating_player_favorite");
                    PendingIntent pendingIntentFavorite = PendingIntent.getBroadcast(mMediaBrowserServiceCompat, 0, intentFavorite,
                            PendingIntent.FLAG_IMMUTABLE);
                    // Colorized, with the color itself filled in later by setNotificationIcon from
                    // the cover's palette.
                    mNotificationBuilder = new NotificationCompat.Builder(mMediaBrowserServiceCompat, NOTIFICATION_CHANNEL_ID)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setShowWhen(false)
                            .setColorized(true)
                            .setSmallIcon(R.drawable.notification_small_icon)
                            .addAction(new NotificationCompat.Action(R.drawable.ic_favorite_border_black_24dp, "Favorite", pendingIntentFavorite))
                            .addAction(new NotificationCompat.Action(R.drawable.ic_skip_previous_black_30dp, "Previous", piPre))
                            .addAction(new NotificationCompat.Action(R.drawable.ic_play_arrow_black_24dp, "Play|Pause", piPlayPause))
                            .addAction(new NotificationCompat.Action(R.drawable.ic_skip_next_black_30dp, "Next", piNext))
                            .addAction(new NotificationCompat.Action(R.drawable.ic_close_black_24dp, "close", piClose))
                            .setContentIntent(piOpen)
                            .setPriority(NotificationCompat.PRIORITY_MAX);

                    // The style is linked to the session token only when the session exists and
                    // hasBbPermission is true; otherwise a plain MediaStyle with the same compact
                    // actions is used.
                    if (mediaSession != null && mediaSession.getSessionToken() != null && DownloadPermissionUtils.hasBbPermission()) {
                        mNotificationBuilder.setStyle(new MediaStyle()
                                .setMediaSession(mediaSession.getSessionToken())
                                .setShowActionsInCompactView(2, 3, 4));
                    } else {
                        mNotificationBuilder.setStyle(new MediaStyle()
                                .setShowActionsInCompactView(2, 3, 4));
                    }

                    mNotificationManager = NotificationManagerCompat.from(mMediaBrowserServiceCompat);
                    // On Android O and later the channel is deleted and re-created so this name
                    // and low importance apply even if it already existed with other settings;
                    // startForeground is called only in this branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mNotificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
                        NotificationChannel channel = new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID,
                                NOTIFICATION_CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_LOW);
                        mNotificationManager.createNotificationChannel(channel);
                        mMediaBrowserServiceCompat.startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
                    }

                } catch (Exception e) {
                    // Resetting the builder on any failure lets a later call try again, and until
                    // then every update method returns early.
                    mNotificationBuilder = null;
                    e.getLocalizedMessage();
                }
            }
        }
    }

    /**
     * Switches between five actions with Favorite first, used when isYtMusic is true, and four
     * without it, moving the compact view indexes by one to match, then sets the play/pause icon
     * and text and reposts. The icon is changed by writing the resource id into the action's
     * IconCompat field, a restricted API, hence the SuppressLint.
     */
    @SuppressLint("RestrictedApi")
    public void updateNotification(boolean isPlaying, boolean isYtMusic, String name, String artist, String cover) {
        if (mNotificationBuilder == null) {
            return;
        }
        int playIconId = isPlaying ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp;
        if (isYtMusic) {
            // Favorite is re-inserted only when exactly four actions are present, so repeated
            // calls never add it twice.
            if (mNotificationBuilder.mActions.size() == 4) {
                Intent intentFavorite = new Intent("com.kuri.music.floating_player_favorite");
                PendingIntent pendingIntentFavorite = PendingIntent.getBroadcast(mMediaBrowserServiceCompat, 0, intentFavorite,
                        PendingIntent.FLAG_IMMUTABLE);
                mNotificationBuilder.mActions.add(0, new NotificationCompat.Action(R.drawable.ic_favorite_border_black_24dp, "Favorite", pendingIntentFavorite));
                if (mediaSession != null && mediaSession.getSessionToken() != null && DownloadPermissionUtils.hasBbPermission()) {
                    mNotificationBuilder.setStyle(new MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(2, 3, 4));
                } else {
                    mNotificationBuilder.setStyle(new MediaStyle()
                            .setShowActionsInCompactView(2, 3, 4));
                }
            }
            // With five actions play/pause is at index 2; writing mInt1 swaps the drawn icon
            // resource without creating a new Action.
            mNotificationBuilder.mActions.get(2).getIconCompat().mInt1 = playIconId;
        } else {
            // Removing index 0 drops Favorite, which moves play/pause to index 1 and next and
            // close to 2 and 3.
            if (mNotificationBuilder.mActions.size() == 5) {
                mNotificationBuilder.mActions.remove(0);
                if (mediaSession != null && mediaSession.getSessionToken() != null && DownloadPermissionUtils.hasBbPermission()) {
                    mNotificationBuilder.setStyle(new MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(1, 2, 3));
                } else {
                    mNotificationBuilder.setStyle(new MediaStyle()
                            .setShowActionsInCompactView(1, 2, 3));
                }
            }
            mNotificationBuilder.mActions.get(1).getIconCompat().mInt1 = playIconId;
        }
        mNotificationBuilder.setContentTitle(name).setContentText(artist);
        // Text and buttons are posted at once; the cover follows separately and may reach the
        // notification later.
        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        updateNotificationCover(cover);
    }

    @SuppressLint("RestrictedApi")
    public void updateNotificationFavoriteIcon(boolean isFavorite) {
        if (mNotificationBuilder == null) {
            return;
        }
        if (mNotificationBuilder.mActions.size() == 5) {
            if (isFavorite) {
                mNotificationBuilder.mActions.get(0).getIconCompat().mInt1 = R.drawable.ic_favorite_black_24dp;
            } else {
                mNotificationBuilder.mActions.get(0).getIconCompat().mInt1 = R.drawable.ic_favorite_border_black_24dp;
            }
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        }
    }

    public void updateNotificationCover(String coverUrl) {
        if (mNotificationBuilder == null) {
            return;
        }
        // Nothing is loaded when the URL equals the last one applied; the new URL is recorded
        // before loading so overlapping calls for it are skipped.
        if ((mLastCoverUrl == null || !mLastCoverUrl.equals(coverUrl))) {
            mLastCoverUrl = coverUrl;
            // Video content URIs are read synchronously from the media store on this thread; any
            // other URL goes to Picasso and completes asynchronously.
            if (coverUrl.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                try {
                    Bitmap bitmap;
                    // With scoped storage the thumbnail is read through the content resolver at
                    // 100x100. Otherwise the media store's mini thumbnail of the video's id is read.
                    if (DownloadUtils.isScopedStorage()) {
                        bitmap = mMediaBrowserServiceCompat.getContentResolver().loadThumbnail(Uri.parse(coverUrl), new Size(100, 100), null);
                    } else {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(mMediaBrowserServiceCompat.getContentResolver(),
                                ContentUris.parseId(Uri.parse(coverUrl)), MediaStore.Video.Thumbnails.MINI_KIND, null);
                    }
                    // Any failure in either branch falls back to the notification without a cover.
                    setNotificationIcon(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    setNotificationIcon(null);
                }
            } else {
                // Both outcomes of the asynchronous load end in setNotificationIcon, with null on
                // failure.
                Picasso.get()
                        .load(coverUrl)
                        .into(new MyPicassoTarget() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                setNotificationIcon(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                setNotificationIcon(null);
                            }
                        });
            }
        }
    }

    /**
     * With a bitmap, the palette is generated asynchronously and its dominant color, white when
     * none is found, is applied together with the large icon before reposting. Without one, the
     * color goes back to white, the large icon is removed and mLastCoverUrl is cleared so the same
     * URL is loaded again on the next call.
     */
    private void setNotificationIcon(Bitmap bitmap) {
        if (mNotificationBuilder == null) {
            return;
        }
        if (bitmap != null) {
            Palette.from(bitmap).generate(palette -> {
                if (palette != null) {
                    mNotificationBuilder.setColor(palette.getDominantColor(Color.WHITE));
                }
                mNotificationBuilder.setLargeIcon(bitmap);
                mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            });
        } else {
            mNotificationBuilder.setColor(Color.WHITE);
            mNotificationBuilder.setLargeIcon(null);
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            mLastCoverUrl = null;
        }
    }

    /**
     * Cancels only once the notification has been built; the builder is kept, so a later update
     * posts the notification again.
     */
    public void cancelNotification() {
        LogUtils.d("MediaSessionManager", "cancelNotification");
        if (mNotificationBuilder != null) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }
    }

    /**
     * Speed 1 lets controllers extrapolate the position from the time of this update, starting
     * from the last stored progress.
     */
    public void updatePlaybackState(int state) {
        if (mediaSession != null) {
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(MEDIA_SESSION_ACTIONS)
                    .setState(state, mCurProgress, 1)
                    .build());
        }
    }

    /**
     * Always publishes STATE_PLAYING, so calling this while paused changes the published state to
     * playing; the stored position is what updatePlaybackState reuses later.
     */
    public void updatePlayingProgress(long pos) {
        mCurProgress = pos;
        if (mediaSession != null) {
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(MEDIA_SESSION_ACTIONS)
                    .setState(PlaybackStateCompat.STATE_PLAYING, mCurProgress, 1)
                    .build());
        }
    }

    /**
     * Needs both the session and the notification builder. When both items are null the session
     * metadata is cleared; otherwise the online item is used only when sIsYtMusic is true and it
     * is non-null, and the local item is used in every other case.
     */
    public void updateMetaData(OnlineMusicVO musicVO, LocalMusicVO localMusicVO, long duration) {
        if (mediaSession == null || mNotificationBuilder == null) {
            return;
        }
        if (musicVO == null && localMusicVO == null) {
            mediaSession.setMetadata(null);
            return;
        }
        String name;
        String artist;
        String songId;
        String albumName;
        String cover;
        if (FloatingPlayerService.sIsYtMusic && musicVO != null) {
            songId = musicVO.getVideoId();
            name = musicVO.getTitle();
            artist = musicVO.getAuthor();
            // The author also serves as the album name, since neither item supplies one here.
            albumName = musicVO.getAuthor();
            cover = musicVO.getCoverUrl();
        } else {
            songId = localMusicVO.getVideoId();
            name = localMusicVO.getTitle();
            artist = localMusicVO.getAuthor();
            albumName = localMusicVO.getAuthor();
            cover = localMusicVO.getCoverUrl();
        }

        // The same id twice in a row is skipped; a null id never matches, so it is always pushed
        // and then stored as the current id.
        if (songId != null && songId.equals(mCurMetaId)) {
            return;
        }

        mCurMetaId = songId;
        LogUtils.d("MediaSessionManager", "updateMetaData------name:" + name + ",duration:" + duration);

        // Metadata is published at once with the default cover and published again when Picasso
        // delivers or fails to deliver the real one.
        setMediaMeta(null, songId, name, artist, albumName, duration);
        Picasso.get()
                .load(cover)
                .into(new MyPicassoTarget() {
                    @Override
                    public void onBitmapLoaded(android.graphics.Bitmap bitmap, Picasso.LoadedFrom from) {
                        setMediaMeta(bitmap, songId, name, artist, albumName, duration);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        setMediaMeta(null, songId, name, artist, albumName, duration);
                    }
                });
    }

    private void setMediaMeta(Bitmap bitmap, String songId, String name, String artist, String albumName, long duration) {
        // Picasso can deliver the cover after onDestroy has released the session.
        if (mediaSession == null) {
            // Returning here drops a late callback instead of writing to a session that no longer
            // exists.
            return;
        }
        if (bitmap == null) {
            // Without a bitmap the default cover is decoded from the raw resource and its stream
            // closed, so the album-art key always holds an image.
            InputStream inputStream = mMediaBrowserServiceCompat.getResources().openRawResource(R.drawable.default_cover);
            BitmapDrawable drawable = new BitmapDrawable(inputStream);
            bitmap = drawable.getBitmap();
            StreamUtils.closeQuietly(inputStream);
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, songId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);

        if (duration > 0) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        }
        // Replaces the whole metadata set, so each call must carry every field again.
        mediaSession.setMetadata(builder.build());
    }
}
