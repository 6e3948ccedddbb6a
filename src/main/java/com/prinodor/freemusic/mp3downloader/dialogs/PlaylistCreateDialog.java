/*
 * Builds a name-input dialog for a new playlist, local or online depending on the constructor.
 * After show, the positive button is rewired so that a bad name keeps the dialog open. A non-empty
 * name is checked and inserted on an io thread, and the boolean result comes back on the main
 * thread. Success posts a created event and closes the dialog, while a taken name shows a toast.
 * When a song model was passed in, the same background step also adds that song to the new
 * playlist.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 新建歌单Dialog. Creates a local playlist or a user-created online playlist (type 3). Opened from
 * Add2PlaylistDialog, it also adds that song to the new playlist.
 */
public class PlaylistCreateDialog extends BaseAlertDialogBuilder {
    private final boolean mIsLocal;                             // 本地还是网络歌单
    private LocalMusicVO mLocalMusicVO;                         // 创建后要添加的本地音乐
    private OnlineMusicVO mOnlineMusicVO;                       // 创建后要添加的网络音乐
    private EditText mEt_name;

    /**
     * This constructor leaves both song fields null, so only an empty playlist is created.
     */
    public PlaylistCreateDialog(Context context, boolean isLocal) {
        super(context);
        this.mIsLocal = isLocal;
        init();
    }

    public PlaylistCreateDialog(Context context, LocalMusicVO vo) {
        super(context);
        this.mIsLocal = true;
        this.mLocalMusicVO = vo;
        init();
    }

    public PlaylistCreateDialog(Context context, OnlineMusicVO vo) {
        super(context);
        this.mIsLocal = false;
        this.mOnlineMusicVO = vo;
        init();
    }

    /**
     * The EditText is kept in a field because onConfirm reads it long after init has returned.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_text, null);
        mEt_name = view.findViewById(R.id.et_input);
        mEt_name.setHint(R.string.dialog_playlist_name_hint);
        setTitle(R.string.playlist_create);
        setView(view);
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        // Placeholder so the button is created; show() swaps in the real handler.
        setPositiveButton(R.string.confirm, (dialog, which) -> {
        });
    }

    @Override
    public AlertDialog show() {
        // getButton only returns a button once the dialog is shown, so the listener must be set
        // after super.show. Setting it on the button view replaces the builder's handling, which
        // would otherwise close the dialog on every tap.
        AlertDialog dialog = super.show();
        // The dialog stays open while the name is empty or already taken.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm(dialog));
        return dialog;
    }

    private void onConfirm(AlertDialog dialog) {
        // Trimmed so that a name of only spaces counts as empty. For example, "  " becomes "" and
        // shows the error on the field.
        String name = mEt_name.getText().toString().trim();
        if (name.isEmpty()) {
            mEt_name.setError(mContext.getString(R.string.dialog_playlist_name_empty));
            return;
        }
        // The name check, the insert and the song insert run together on an io thread. The result
        // is false when a playlist of the same kind already has this name.
        Single.fromCallable(() -> mIsLocal ? createLocalPlaylist(name) : createOnlinePlaylist(name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean created) {
                        // created is false only for a duplicate name. A failing insert goes to
                        // onError instead, and in both cases the dialog stays open.
                        if (created) {
                            EventBus.getDefault().post(new MessageEvent(mIsLocal ?
                                    "local_playlist_created" : "online_playlist_created"));
                            dialog.dismiss();
                        } else {
                            ToastUtils.showShortToast(mContext, mContext.getString(R.string.dialog_playlist_name_exists));
                        }
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dispose();
                    }
                });
    }

    /**
     * Runs on the io thread from onConfirm. A new random UUID becomes the playlist id, and the row
     * starts with zero songs until the optional song is added below.
     */
    private boolean createLocalPlaylist(String name) {
        if (mRepository.getLocalPlaylistDao().getPlaylistForName(name) != null) {
            return false;
        }
        LocalPlaylistEntity entity = new LocalPlaylistEntity();
        entity.setPlaylistId(UUID.randomUUID().toString());
        entity.setName(name);
        entity.setDesc("");
        entity.setCoverUrl("null");
        entity.setSongCount(0);
        mRepository.getLocalPlaylistDao().insert(entity);
        LogUtils.d("---- local playlist created " + entity.getPlaylistId());
        if (mLocalMusicVO != null) {
            // insertLocalMusic_sync updates the new playlist's count and cover.
            mLocalMusicVO.setPlaylistId(entity.getPlaylistId());
            mRepository.insertLocalMusic_sync(mLocalMusicVO);
        }
        return true;
    }

    /**
     * Any online playlist that getPlaylistByName returns for this name blocks creation, even a
     * single match.
     */
    private boolean createOnlinePlaylist(String name) {
        List<OnlinePlaylistEntity> sameName = mRepository.getPlaylistByName(name);
        if (sameName != null && sameName.size() > 0) {
            return false;
        }
        // type 3: user-created playlist, with a new random id
        OnlinePlaylistEntity entity = new OnlinePlaylistEntity(Constants.Playlist.USER_CREATED);
        entity.setName(name);
        entity.setDesc("");
        mRepository.insert(entity);
        LogUtils.d("---- online playlist created " + entity.getPlaylistId());
        // createPlaylist also receives the song model, which is null when no song was passed in.
        // The song insert below is guarded on its own.
        mRepository.createPlaylist(name, entity.getPlaylistId(), mOnlineMusicVO);
        if (mOnlineMusicVO != null) {
            mRepository.insertOnlineMusic_sync(entity.getPlaylistId(), mOnlineMusicVO, true);
        }
        return true;
    }
}
