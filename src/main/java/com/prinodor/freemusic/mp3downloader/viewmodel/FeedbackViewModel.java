/*
 * Builds a feedback request from the user's text and contact details. It adds the app version name
 * and code, the device id, two flags from the app config, and the device maker, model and OS
 * release. The request is sent through the repository. The returned Single delivers the result on
 * the main thread and does nothing until the caller subscribes.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;
import android.os.Build;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.AppVersion;
import com.prinodor.freemusic.mp3downloader.models.FeedbackReq;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FeedbackViewModel extends BaseViewModel {

    public FeedbackViewModel(Application application) {
        super(application);
    }

    public Single<String> sendSuggestions(String suggestions, String contact) {
        AppVersion appVersion = AppVersionUtils.getAppVersion(mContext);
        String appVersionName = appVersion.getVersionName();
        String appVersionCode = appVersion.getVersionCode() + "";
        // Both flags are false when the app config has not been loaded, which avoids a null
        // dereference.
        boolean blackBoxEnable = BasicApp.getInstance().getAppConfig() != null && BasicApp.getInstance().getAppConfig().isBb_enable();
        boolean downloadAble = BasicApp.getInstance().getAppConfig() != null && BasicApp.getInstance().getAppConfig().isDownloadable();

        FeedbackReq feedbackReq = new FeedbackReq(
                appVersionName,
                appVersionCode,
                blackBoxEnable,
                contact,
                BasicApp.getInstance().getAppDeviceId(),
                downloadAble,
                Build.MANUFACTURER,
                Build.MODEL,
                suggestions,
                Build.VERSION.RELEASE);
        return mDataRepository.postFeedback(feedbackReq)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
