/*
 * Base for the app's bottom-sheet dialogs, making the same overlay decision as the alert-dialog
 * base, but in onCreate. show and dismiss update a static showing flag and register or unregister
 * with EventBus. In bottom-bar player mode they also broadcast intents that hide and then restore
 * the floating window while the sheet is up. A "hide_dialog" event dismisses the sheet only in
 * overlay mode.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseBottomSheetDialog extends BottomSheetDialog {
    /**
     * Static, so it is shared by every instance of this class and its subclasses, and it reflects
     * the most recent show or dismiss.
     */
    public static boolean sIsShowing = false;
    protected DataRepository mRepository;
    protected Context mContext;
    private boolean mShouldOverlay;                             // 是否需要覆盖操作栏

    public BaseBottomSheetDialog(Context context) {
        super(context, R.style.MyBottomSheetDialog);
        this.mContext = context;
        this.mRepository = BasicApp.getInstance().getRepository();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Evaluated in onCreate, which runs on the first show, so it reflects the player state at
        // that moment.
        mShouldOverlay = FloatingPlayerService.sIsServiceRunning &&
                (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL ||
                        FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Anim_slide_bottom_sheet);
            if (mShouldOverlay) {
                // On Android 8.0 (O) and later, TYPE_APPLICATION_OVERLAY is the overlay type apps
                // use in place of TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getMsg().equals("hide_dialog") && mShouldOverlay) {
            dismiss();
        }
    }


    @Override
    public void show() {
        super.show();
        sIsShowing = true;
        // EventBus rejects a second registration of the same subscriber, so show and dismiss must
        // alternate on an instance.
        EventBus.getDefault().register(this);
        //隐藏悬浮窗
        if (FloatingPlayerService.sIsServiceRunning &&
                FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR) {
            // Bottom-bar mode is not covered by the overlay flag; in that mode the floating window
            // is hidden instead of the sheet being drawn over it.
            mContext.sendBroadcast(new Intent("msg_hide_floating_window"));
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        sIsShowing = false;
        //显示悬浮窗
        if (FloatingPlayerService.sIsServiceRunning &&
                FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR) {
            // Mirrors the hide broadcast sent in show.
            mContext.sendBroadcast(new Intent("msg_show_floating_window"));
        }
        // Unregisters only after the sheet is gone and the restore broadcast has been sent.
        EventBus.getDefault().unregister(this);
    }
}
