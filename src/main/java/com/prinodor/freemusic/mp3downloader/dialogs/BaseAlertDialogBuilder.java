/*
 * Base builder for the app's alert dialogs: it creates the AlertDialog once, styles its window and
 * links its visibility to an EventBus subscription. create reads FloatingPlayerService's static
 * state to decide whether the window must be an overlay type, so the dialog can appear above the
 * full or full-floating player. show creates the dialog lazily and then reuses the same instance.
 * While the dialog is shown, a "hide_dialog" MessageEvent dismisses it, but only when it was
 * created as an overlay.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseAlertDialogBuilder extends AlertDialog.Builder {
    protected DataRepository mRepository;
    protected AlertDialog mAlertDialog;
    protected Context mContext;
    /**
     * Set once in create; later changes to the player state are not seen.
     */
    private boolean mShouldOverlay;                             // 是否需要覆盖操作栏

    public BaseAlertDialogBuilder(Context context) {
        super(context, R.style.MyAlertDialog);
        this.mContext = context;
        mRepository = BasicApp.getInstance().getRepository();
    }

    @Override
    public AlertDialog create() {
        mAlertDialog = super.create();
        // True only when the service is running and the player type is full or full-floating; any
        // other type leaves the dialog as an ordinary window.
        mShouldOverlay = FloatingPlayerService.sIsServiceRunning &&
                (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL ||
                        FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING);
        Window window = mAlertDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Anim_slide_vertical);
            if (mShouldOverlay) {
                // On Android 8.0 (O) and later, TYPE_APPLICATION_OVERLAY is the overlay type apps
                // use in place of TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
            Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        initListener();
        return mAlertDialog;
    }

    private void initListener() {
        // Registration follows visibility, so events arrive only while the dialog is on screen,
        // and each show/dismiss cycle registers and unregisters again.
        mAlertDialog.setOnShowListener(dialog -> EventBus.getDefault().register(this));
        mAlertDialog.setOnDismissListener(dialog -> EventBus.getDefault().unregister(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // Compares the message text; any other message is ignored.
        if (messageEvent.getMsg().equals("hide_dialog")) {
            if (mAlertDialog != null && mShouldOverlay)
                mAlertDialog.dismiss();
        }
    }

    @Override
    public AlertDialog show() {
        // Creates the dialog on the first call only; every later call shows the same AlertDialog.
        if (mAlertDialog == null)
            create();
        mAlertDialog.show();
        return mAlertDialog;
    }
}
