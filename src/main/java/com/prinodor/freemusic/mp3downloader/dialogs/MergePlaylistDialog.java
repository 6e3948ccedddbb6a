/*
 * Builds a confirm dialog for moving the guest user's online playlists into the signed-in account.
 * On confirm, and only when there is a user id, it runs the repository merge and receives the
 * result on the main thread. Success raises the app's playlist version and shows a toast, and
 * failure shows another toast. The observer disposes itself after either outcome, so nothing stays
 * subscribed once the merge ends.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.Activity;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;

/**
 * Asks before moving the guest user's online playlists (favorites, history, created playlists and
 * collections) into the signed-in account, see MergePlaylistUtils.
 */
public class MergePlaylistDialog extends BaseAlertDialogBuilder {

    public MergePlaylistDialog(Activity activity) {
        super(activity);
        setTitle(R.string.dialog_merge_playlist_title);
        setMessage(R.string.dialog_merge_playlist_msg);
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        // The builder's button closes the dialog on click, so onConfirm runs after it is already
        // gone. The toasts therefore use mContext, not the dialog.
        setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm());
    }

    private void onConfirm() {
        // Only a signed-in user has an account to merge into.
        if (BasicApp.sLoginUserId.isEmpty()) return;
        // The repository decides which thread the merge runs on. Only the callbacks move to the
        // main thread, because they show toasts.
        mRepository.mergePlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        LogUtils.d("---- merge playlist success");
                        // The account's playlists changed, so its version moves on and the next
                        // upload carries the merged lists.
                        BasicApp.getInstance().playlistVersionPlusOne();
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.dialog_merge_playlist_success));
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.dialog_merge_playlist_failed));
                        dispose();
                    }
                });
    }
}
