/*
 * Keeps one lazily created holder for a single loading dialog, so export and import code can show
 * it, change its second line and dismiss it from different places without passing a reference
 * around. showDialog rebuilds both the view and the dialog every time, and the text-view fields
 * then point at that new view. setDescVis and setDesc do nothing before the first showDialog,
 * because both fields are still null then.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;

/**
 * Shared progress dialog of the local playlist export and import. It has a second text line for
 * the progress, hidden until setDescVis(true). All calls must come from the main thread.
 */
public class LoadingDialog2 {
    /**
     * The lazy null check in getInstance has no locking, so it depends on every call coming from
     * the main thread.
     */
    private static LoadingDialog2 sInstance;
    private AlertDialog mDialog;
    /**
     * These fields point at views of the last dialog built. dialogDismiss does not clear them, so
     * a later setDesc still updates those views.
     */
    private TextView mTv_msg;
    private TextView mTv_desc;

    public static LoadingDialog2 getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingDialog2();
        }
        return sInstance;
    }

    /**
     * A dialog that is still open is closed first, so only one is ever shown.
     */
    public void showDialog(Activity activity, String msg) {
        dialogDismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        mTv_msg = view.findViewById(R.id.tv_msg);
        mTv_desc = view.findViewById(R.id.tv_desc);
        if (msg == null || msg.isEmpty()) {
            mTv_msg.setVisibility(View.GONE);
        } else {
            mTv_msg.setText(msg);
        }
        mDialog = new BaseAlertDialogBuilder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
        mDialog.show();
    }

    public void setDescVis(boolean visible) {
        if (mTv_desc != null) {
            mTv_desc.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDesc(String desc) {
        if (mTv_desc != null) {
            mTv_desc.setText(desc);
        }
    }

    /**
     * Safe to call more than once; the export calls it before and after the upload.
     */
    public void dialogDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                // the activity may already be gone
                e.printStackTrace();
            }
        }
        // Cleared even when the dialog was not showing, so the next showDialog never tries to
        // dismiss an old instance.
        mDialog = null;
    }
}
