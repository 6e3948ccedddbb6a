/*
 * Adapter for the library's YouTubePlayerListener interface. A subclass overrides the callbacks it
 * handles and inherits no-ops for the rest, so it has no need to call super. The class is abstract
 * although it has no abstract method, so it is used only through such a subclass.
 */
package com.prinodor.freemusic.mp3downloader.my;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

/**
 * YouTubePlayerListener with empty bodies for every callback, so the floating player overrides
 * only the ones it handles (duration, current second, error, state).
 */
public abstract class MyYouTubePlayerListener implements YouTubePlayerListener {

    @Override
    public void onReady(@NonNull YouTubePlayer youTubePlayer) {
    }

    /**
     * State changes such as playing or paused arrive here as PlayerConstants.PlayerState values.
     */
    @Override
    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
    }

    @Override
    public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackQuality playbackQuality) {
    }

    @Override
    public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackRate playbackRate) {
    }

    /**
     * With this empty body, a player error reaches no code unless a subclass overrides the
     * callback.
     */
    @Override
    public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
    }

    @Override
    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
    }

    @Override
    public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
    }

    @Override
    public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float loadedFraction) {
    }

    @Override
    public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {
    }

    @Override
    public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {
    }
}
