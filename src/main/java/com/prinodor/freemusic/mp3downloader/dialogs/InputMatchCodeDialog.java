/*
 * Asks for a code, fetches the text stored under it through mRepository, and starts a local
 * playlist import with that text. The positive button is rebound in show(), so an empty entry can
 * be rejected without closing the dialog. Only a non-empty code dismisses the dialog and starts
 * the request, whose result comes back on the main thread. An error and an empty result both end
 * in the same failure toast.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.LocalSongImportUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 输入匹配码Dialog: the code that an export returned is looked up in the storage service and the
 * stored local playlists are imported (LocalSongImportUtils).
 */
public class InputMatchCodeDialog extends BaseAlertDialogBuilder {
    private final Activity mActivity;
    private final EditText mEt_code;

    public InputMatchCodeDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        // Inflated with a null parent, so the layout root's own layout parameters are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_text, null);
        mEt_code = view.findViewById(R.id.et_input);
        mEt_code.setHint(R.string.dialog_match_code_hint);
        setTitle(R.string.dialog_match_code_title);
        setView(view);
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        // Placeholder so the button is created; show() swaps in the real handler.
        setPositiveButton(R.string.confirm, (dialog, which) -> {
        });
    }

    @Override
    public AlertDialog show() {
        // The button exists only once the dialog is shown, so its listener can only be replaced
        // after super.show().
        AlertDialog dialog = super.show();
        // An empty code keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm(dialog));
        return dialog;
    }

    private void onConfirm(AlertDialog dialog) {
        // trim() means a code made only of spaces counts as empty.
        String code = mEt_code.getText().toString().trim();
        if (code.isEmpty()) {
            mEt_code.setError(mContext.getString(R.string.dialog_match_code_empty));
            return;
        }
        // The dialog closes before the request starts; the outcome is reported only by a toast or
        // by the import that follows.
        dialog.dismiss();
        mRepository.getStorageInfo(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d("---- match code data length " + (data == null ? 0 : data.length()));
                        if (data == null || data.isEmpty()) {
                            ToastUtils.showShortToast(mActivity, mContext.getString(R.string.dialog_match_code_failed));
                        } else {
                            // The stored text is the compressed export; the import unpacks it.
                            LocalSongImportUtils.getInstance().startImport(mActivity, data);
                        }
                        // The subscription returned by subscribe is not stored anywhere, so the
                        // observer disposes itself after its single result.
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first, then the same failure toast as for an empty
                        // result.
                        super.onError(e);
                        ToastUtils.showShortToast(mActivity, mContext.getString(R.string.dialog_match_code_failed));
                        dispose();
                    }
                });
    }
}
