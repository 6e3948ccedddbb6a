/*
 * Builds a dialog with a title, a message and one confirm button that only closes it. The caller
 * still has to show it, because the constructor only configures the builder.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.Activity;

import com.prinodor.freemusic.mp3downloader.R;

/**
 * A plain message with a title and one confirm button.
 */
public class MsgDialog extends BaseAlertDialogBuilder {

    public MsgDialog(Activity activity, String title, String msg) {
        super(activity);
        setTitle(title);
        setMessage(msg);
        setPositiveButton(R.string.confirm, (dialog, which) -> {
        });
    }
}
