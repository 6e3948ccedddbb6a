/*
 * Binds the page's views once in the constructor and keeps one lyric load running at a time.
 * getLyric resets the page, cancels the previous load, reads the local copy on the io scheduler,
 * falls back to the repository and shows the result on the main thread. The edit button and the
 * feedback label are wired here, and updateLyrics reruns the load for the remembered video id.
 * Every view field stays null when the proxy is built without permission or without a view.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.LyricsUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Controller of the player's "Lyrics" tab page (player_lyric). The lyrics of the current online
 * song come from the local copy (LyricsUtils: a copy fetched before, or one the user edited) or
 * else from the lyrics server, whose answer is then kept as the local copy. The page can open the
 * lyrics editor (CommonActivity type 10) and report the lyrics to the server; the player toasts
 * the report's outcome. Without permission the page is player_lyric_no_permission, which is not
 * shown in the player, and every call here does nothing.
 */
public class PlayerLyricProxy {
    /**
     * Used for broadcasts and for starting the editor, so it need not be an activity.
     */
    private final Context mContext;
    private final boolean mHasPermission;

    private ScrollView mScrollView;
    private TextView mTv_lyric;
    private TextView mTv_lyricEmpty;
    private TextView mTv_lyricFeedback;
    private View mLoading;

    /**
     * Video id of the song whose lyrics the page shows or is loading; null before the first song.
     */
    private String mVideoId;
    /**
     * The current load; it is disposed when a new one starts, so a slower earlier answer cannot
     * replace a newer one.
     */
    private Disposable mLyricDisposable;

    public PlayerLyricProxy(Context context, View view, boolean hasPermission) {
        mContext = context;
        mHasPermission = hasPermission;
        // Returning early leaves every view field null; getLyric checks mHasPermission before
        // touching them, and updateLyrics does nothing while mVideoId is null.
        if (!mHasPermission || view == null) {
            return;
        }
        mScrollView = view.findViewById(R.id.lyric_scrollView);
        mTv_lyric = view.findViewById(R.id.tv_lyric);
        mTv_lyricEmpty = view.findViewById(R.id.tv_lyricEmpty);
        mTv_lyricFeedback = view.findViewById(R.id.tv_lyricFeedback);
        mLoading = view.findViewById(R.id.lyric_loading);

        view.findViewById(R.id.iv_editLyric).setOnClickListener(v -> openEditLyrics());
        mTv_lyricFeedback.setOnClickListener(v -> feedbackLyric());
    }

    /**
     * Shows the lyrics of the given song: the local copy if there is one, otherwise the server's,
     * which is stored as the local copy. An answer for an earlier song is dropped.
     */
    public void getLyric(String videoId) {
        if (!mHasPermission || videoId == null) {
            return;
        }
        // Recorded first, so any result that still arrives from an earlier call sees a different
        // id and is dropped.
        mVideoId = videoId;
        if (mLyricDisposable != null) {
            mLyricDisposable.dispose();
        }
        // While loading, the page shows the spinner and the feedback label; the empty label comes
        // back only if no lyrics turn up.
        mTv_lyric.setText("");
        mTv_lyricEmpty.setVisibility(View.GONE);
        mTv_lyricFeedback.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);

        mLyricDisposable = Single.fromCallable(() -> LyricsUtils.readLyrics(videoId))
                .subscribeOn(Schedulers.io())
                .flatMap(localLyrics -> {
                    // Blank local text, such as only spaces and line breaks, counts as no copy, so
                    // the server is asked. A null from readLyrics would fail the Single inside
                    // fromCallable and end in the error branch.
                    if (!localLyrics.trim().isEmpty()) {
                        return Single.just(localLyrics);
                    }
                    return BasicApp.getInstance().getRepository().getLyric(videoId)
                            .map(body -> {
                                String lyrics = body.string();
                                // A blank answer is not stored, so the next load of this song asks
                                // the server again.
                                if (!lyrics.trim().isEmpty()) {
                                    LyricsUtils.writeLyrics(videoId, lyrics);
                                }
                                return lyrics;
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lyrics -> {
                    if (videoId.equals(mVideoId)) {
                        showLyrics(lyrics);
                    }
                }, throwable -> {
                    // Any failure, local or remote, shows the empty state for the current song, so
                    // the spinner does not stay on.
                    LogUtils.d("---- 获取歌词失败: " + throwable);
                    if (videoId.equals(mVideoId)) {
                        showLyrics("");
                    }
                });
    }

    /**
     * Reloads the current song's lyrics, after the editor saved a new local copy
     * ("msg_update_lyrics").
     */
    public void updateLyrics() {
        if (mVideoId != null) {
            getLyric(mVideoId);
        }
    }

    private void showLyrics(String lyrics) {
        mLoading.setVisibility(View.GONE);
        if (lyrics == null || lyrics.trim().isEmpty()) {
            mTv_lyric.setText("");
            mTv_lyricEmpty.setVisibility(View.VISIBLE);
        } else {
            // The text is trimmed before display and the view scrolls back to the top, so a new
            // song's lyrics start at their first line.
            mTv_lyric.setText(lyrics.trim());
            mTv_lyricEmpty.setVisibility(View.GONE);
            mScrollView.scrollTo(0, 0);
        }
    }

    /**
     * The player shrinks to its mini window first, as it does before it opens YouTube, so the
     * editor is not hidden behind it.
     */
    private void openEditLyrics() {
        mContext.sendBroadcast(new Intent(FloatingPlayerService.MSG_SWITCH_MINI));
        Intent intent = new Intent(mContext, CommonActivity.class);
        intent.putExtra(CommonActivity.KEY_ACTIVITY_TYPE, CommonActivity.FLAG_EDIT_LYRIC);
        // Needed because mContext may be a service and not an activity, and starting an activity
        // from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void feedbackLyric() {
        if (mVideoId == null) {
            return;
        }
        // Success and failure each send their own broadcast from the main thread, so the player
        // can react without holding a reference to this proxy.
        BasicApp.getInstance().getRepository().feedbackLyric(mVideoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> mContext.sendBroadcast(new Intent(FloatingPlayerService.MSG_LYRICS_FEEDBACK_SUCCESS)),
                        throwable -> mContext.sendBroadcast(new Intent(FloatingPlayerService.MSG_LYRICS_FEEDBACK_FAILED)));
    }
}
