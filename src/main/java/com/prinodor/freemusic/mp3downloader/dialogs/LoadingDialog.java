/*
 * Builds a dialog that the user cannot cancel around the dialog_loading layout, either filling in
 * or hiding its message line. The constructor only configures the inherited builder, so nothing
 * appears until the caller creates and shows it.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;

/**
 * A progress dialog that the user cannot cancel. The caller keeps the created AlertDialog and
 * shows or dismisses it itself.
 */
public class LoadingDialog extends BaseAlertDialogBuilder {

    /**
     * The view is inflated with a null parent because setView attaches it to the dialog.
     * setCancelable(false) stops the back key and outside taps from closing it.
     */
    public LoadingDialog(Activity activity, String msg) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        // An empty message hides the text, so only the spinner is shown.
        if (msg == null || msg.isEmpty()) {
            tv_msg.setVisibility(View.GONE);
        } else {
            tv_msg.setText(msg);
        }
        setView(view);
        setCancelable(false);
    }
}
