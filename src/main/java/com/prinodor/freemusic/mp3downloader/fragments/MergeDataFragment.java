/*
 * Shows a prompt whose confirm button posts "msg_import_old_data" on the default EventBus. Apart
 * from that, the fragment only reacts to show and hide messages by toggling a loading dialog that
 * is built once in onCreateView.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class MergeDataFragment extends BaseFragment {

    private AlertDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_data, container, false);
        // Built once with empty text, then shown and dismissed as many times as the messages below
        // arrive.
        mLoadingDialog = (new LoadingDialog(activity, "")).create();
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirm());
        return view;
    }

    private void confirm() {
        // Confirming only posts the message; this fragment does no import work itself.
        EventBus.getDefault().post(new MessageEvent("msg_import_old_data"));
    }

    @Override
    public void onEvent(MessageEvent event) {
        String msg = event.getMsg();
        // Any message other than these two falls through with no effect.
        switch (msg) {
            case "msg_show_loading_dialog":
                mLoadingDialog.show();
                break;
            case "msg_hide_loading_dialog":
                mLoadingDialog.dismiss();
                break;
        }
    }
}
