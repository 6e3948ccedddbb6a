/*
 * Takes the song at PlayerData's playing index once, when the view is created, and ties the editor
 * to its video id. Reading and writing the lyrics file run on the io scheduler. Results are
 * handled on the main thread, and AutoDispose disposes them with the fragment's lifecycle so a
 * late result does not touch a destroyed page. A failed read or write only prints its stack trace,
 * and the page stays open.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.LyricsUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Edits the lyrics of the online song that is playing. They are kept in the local lyrics file of
 * that song (LyricsUtils), and the player's lyrics tab is told to reload them.
 */
public class EditLyricsFragment extends BaseFragment {

    private EditText mEtLyrics;
    private OnlineMusicVO mMusic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_lyrics, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        mEtLyrics = view.findViewById(R.id.et_lyrics);
        Button btnSave = view.findViewById(R.id.btn_save);

        // The song is fixed here. If the player moves on while the page is open, the lyrics are
        // still saved under this song's id.
        mMusic = getPlayingMusic();
        if (mMusic == null) {
            // Nothing plays, so there is no song to keep lyrics for.
            tvTitle.setText(R.string.edit_lyrics_no_music);
            // This path sets no save listener and disables both controls, so mMusic is only used
            // when it is non-null.
            mEtLyrics.setEnabled(false);
            btnSave.setEnabled(false);
            return view;
        }

        tvTitle.setText(mMusic.getTitle());
        readLyrics();
        btnSave.setOnClickListener(v -> saveLyrics());

        return view;
    }

    /**
     * The online song flagged as playing in the player's queue, or null.
     */
    private OnlineMusicVO getPlayingMusic() {
        List<OnlineMusicVO> onlineMusics = PlayerData.getInstance().getOnlineMusics();
        int index = PlayerData.getInstance().getPlayingIndex();
        // Guards an unset queue and an index outside it, for example -1, or 5 with a queue of 5
        // songs.
        if (onlineMusics == null || index < 0 || index >= onlineMusics.size()) {
            return null;
        }
        return onlineMusics.get(index);
    }

    private void readLyrics() {
        // The file is looked up by video id, the same key that saveLyrics writes under.
        String videoId = mMusic.getVideoId();
        // If readLyrics returns null, fromCallable ends with an error instead, so the field stays
        // empty and the trace is printed.
        Single.fromCallable(() -> LyricsUtils.readLyrics(videoId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(lyrics -> mEtLyrics.setText(lyrics), Throwable::printStackTrace);
    }

    /**
     * Writes the text to the song's lyrics file, asks the player to reload its lyrics tab and
     * closes the page.
     */
    private void saveLyrics() {
        String videoId = mMusic.getVideoId();
        // The text is read on the main thread before switching to io, because views belong to the
        // main thread.
        String lyrics = mEtLyrics.getText().toString();
        Completable.fromAction(() -> LyricsUtils.writeLyrics(videoId, lyrics))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(() -> {
                    // Sent only after the write completes, so a reload triggered by it finds the
                    // new text.
                    activity.sendBroadcast(new Intent(FloatingPlayerService.MSG_UPDATE_LYRICS));
                    ToastUtils.showShortToast(activity, getString(R.string.edit_lyrics_saved));
                    // Closes the page. If the write fails, this callback is skipped and the page
                    // stays open with the edited text.
                    activity.finish();
                }, Throwable::printStackTrace);
    }
}
