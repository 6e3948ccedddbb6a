/*
 * Builds a dialog that offers a rewarded video ad in exchange for either extra free downloads or a
 * period without ads, depending on the Type passed in. The constructor sets the texts, creates the
 * dialog and starts loading the ad at once. The ad's callbacks go to onAdCompleted,
 * onAdNotCompleted, onAdError and a handler that closes the dialog. Dismissing the dialog then
 * destroys the ad and drops the dialog and context references. Rewards are stored through
 * PrefsUtils and announced with a toast, and changes to the download count are posted on the
 * EventBus.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.utils.ActivityUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class RewardedAdDialog extends BaseAlertDialogBuilder {

    /**
     * Created in the constructor and destroyed when the dialog is dismissed. The positive button
     * shows it directly when it is loaded, and otherwise through showAdByListener.
     */
    private RewardedAd mRewardedAd;
    /**
     * Chooses both the dialog text and which reward the ad callbacks grant.
     */
    private Type mType;
    /**
     * Cleared by the dismiss listener, so the close handler checks it for null before use.
     */
    private Context mContext;

    public RewardedAdDialog(Context context, Type type) {
        super(context);
        mType = type;
        mContext = context;
        // Both download types use the same title with the configured number of extra downloads and
        // differ only in the message. REMOVE_AD shows the configured ad-free hours instead.
        switch (type) {
            case NO_FREE_COUNT:
                setTitle(String.format(mContext.getResources().getString(R.string.add_5_download_count),
                        BasicApp.getInstance().getAdConfig().getAdAddDownloadNum()));
                setMessage(String.format(mContext.getString(R.string.msg_reward_download_no_free_count),
                        DownloadUtils.getDefaultFreeDownloadCount()));
                break;
            case GET_MORE_FREE_COUNT:
                setTitle(String.format(mContext.getResources().getString(R.string.add_5_download_count),
                        BasicApp.getInstance().getAdConfig().getAdAddDownloadNum()));
                setMessage(String.format(mContext.getString(R.string.msg_reward_download),
                        DownloadUtils.getDefaultFreeDownloadCount()));
                break;
            case REMOVE_AD:
                setTitle(R.string.remove_ad);
                setMessage(String.format(mContext.getResources().getString(R.string.msg_remove_ad),
                        BasicApp.getInstance().getAdConfig().getAdCloseHours()));
                break;
        }

        // The negative button only closes the dialog. The positive listener is empty here because
        // show() replaces the button's click handler once the dialog is on screen.
        setView(R.layout.dialog_reward_ad);
        setNegativeButton(R.string.no_thanks, (dialog, which) -> {
        });
        setPositiveButton(R.string.watch_now, (dialog, which) -> {

        });
        // create() comes before the dismiss listener, which is attached to mAlertDialog.
        create();
        // Any dismissal, by either button or by the close handler, destroys the ad and then clears
        // the dialog and context fields.
        mAlertDialog.setOnDismissListener(dialog -> {
            LogUtils.d("---- dismiss");
            mRewardedAd.destroy();
            mAlertDialog = null;
            mContext = null;
        });

        // The four callbacks are the completed, not-completed and error handlers below, plus a
        // handler that closes the dialog. Loading starts here so the ad may be ready by the time
        // the positive button is tapped.
        mRewardedAd = new ISRewardedAd(mContext, this::onAdCompleted, this::onAdNotCompleted, this::onAdError,
                () -> {
                    // Dismisses only while the dialog is still showing and its activity is not
                    // finishing. The null checks cover a dismissal that has already cleared these
                    // fields.
                    if (mAlertDialog != null && mContext != null && mAlertDialog.isShowing()) {
                        Activity activity = ActivityUtils.findActivity(mContext);
                        if (activity != null && !activity.isFinishing()) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }
                    }
                });
        mRewardedAd.load();

    }

    /**
     * Grants the reward for the dialog's Type after the ad is watched to the end. Download types
     * get more free downloads and a refresh event; REMOVE_AD gets a timestamp for the start of ad
     * removal.
     */
    private void onAdCompleted() {
        switch (mType) {
            case NO_FREE_COUNT:
            case GET_MORE_FREE_COUNT:
                try {
                    increaseFreeDownloadCount();
                    ToastUtils.showShortToast(mContext, mContext.getString(R.string.download_reward_success));
                    EventBus.getDefault().post(new MessageEvent("free_download_count_refresh"));
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                break;
            case REMOVE_AD:
                try {
                    // Records the start of the ad-free period as epoch milliseconds.
                    PrefsUtils.putLong("key_remove_ad_time", System.currentTimeMillis());
                    ToastUtils.showShortToast(mContext,
                            String.format(mContext.getString(R.string.remove_ad_reward_success), BasicApp.getInstance().getAdConfig().getAdCloseHours()));
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                break;
        }
    }

    /**
     * Only tells the user that no reward was given; nothing is stored.
     */
    private void onAdNotCompleted() {
        switch (mType) {
            case NO_FREE_COUNT:
            case GET_MORE_FREE_COUNT:
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.download_reward_failed));
                break;
            case REMOVE_AD:
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.remove_ad_reward_failed));
                break;
        }
    }

    /**
     * On an ad error the download types still get the same reward and refresh event as a completed
     * ad. REMOVE_AD only reports the load failure.
     */
    private void onAdError() {
        switch (mType) {
            case NO_FREE_COUNT:
            case GET_MORE_FREE_COUNT:
                increaseFreeDownloadCount();
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.download_reward_success));
                EventBus.getDefault().post(new MessageEvent("free_download_count_refresh"));
                break;
            case REMOVE_AD:
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_ad_load_failed));
                break;
        }
    }

    /**
     * Adds the configured bonus to the stored count but never lets the result exceed the default
     * free count; with no stored value, the default is the starting point. For example, with a
     * default of 10 and a bonus of 5, a stored 3 becomes 8, while a stored 8 becomes 13 and is
     * capped at 10.
     */
    private void increaseFreeDownloadCount() {
        int defaultFreeDownloadCount = DownloadUtils.getDefaultFreeDownloadCount();
        int freeDownloadCount = PrefsUtils.getInt("key_free_download_count", defaultFreeDownloadCount);
        freeDownloadCount += BasicApp.getInstance().getAdConfig().getAdAddDownloadNum();
        PrefsUtils.putInt("key_free_download_count",
                freeDownloadCount > defaultFreeDownloadCount ? defaultFreeDownloadCount : freeDownloadCount);
    }

    /**
     * Replaces the positive button's listener after super.show(), because AlertDialog buttons can
     * only be reached once the dialog is shown. A listener set this way does not close the dialog
     * automatically.
     */
    @Override
    public AlertDialog show() {
        AlertDialog alertDialog = super.show();
        Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
            if (mRewardedAd.isReady()) {
                mRewardedAd.show();
            } else {
                mRewardedAd.showAdByListener(true);
            }
        });

        return alertDialog;
    }

    /**
     * Selects the wording and the reward. NO_FREE_COUNT and GET_MORE_FREE_COUNT differ only in
     * their message text.
     */
    public enum Type {
        NO_FREE_COUNT,
        GET_MORE_FREE_COUNT,
        REMOVE_AD
    }
}
