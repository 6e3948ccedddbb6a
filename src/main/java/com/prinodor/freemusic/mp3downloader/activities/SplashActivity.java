/*
 * Runs the startup screen: it initializes the IronSource SDK with a callback that preloads an
 * interstitial, then, once read/write storage permission is known, walks a chain of network calls
 * and ends on an open ad or MainActivity. The chain is guest registration when needed, remote
 * config, and, when version checking is on, the export-music, ad and update configs; showAdPre
 * ends it. A ready ad is shown at once, otherwise a timer waits and then shows it or opens the
 * main screen, with onStop and onResume pausing that countdown. The EventBus message
 * "msg_open_ad_closed" also opens the main screen; failures offer retry or offline mode.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.models.AdConfig;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.AppVersion;
import com.prinodor.freemusic.mp3downloader.models.ExportMusicConfig;
import com.prinodor.freemusic.mp3downloader.models.UpdateConfig;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 启动页
 * 权限，注册，远程配置
 * 广告预加载
 */

public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * How long, in milliseconds, the splash waits for an open ad before the timer either shows it
     * or goes straight to the main screen.
     */
    private static final long AD_DELAY_TIME = 3500;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean mHasWritePermission = false;
    /**
     * Set once an open ad has been shown, so neither onResume, showAdPre nor the timer shows a
     * second one.
     */
    private boolean mHasShowAd = false;

    private AppVersion mAppVersion;
    /**
     * Set only when the config chain reaches showAdPre; until then onStop and onResume leave the
     * countdown alone.
     */
    private boolean mShouldShowAd = false;

    /**
     * Milliseconds left on the countdown when the activity last stopped; -1 means no stop has
     * happened, so onResume starts a full countdown.
     */
    private long mRemainingTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second registration from reaching EventBus, which throws for a
        // subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AdUtils.setISListener();

        // iron source 初始化
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", () -> {
            LogUtils.d("---- ironsource初始化完成");
            // Loading starts only inside the init callback, after the SDK reports it is ready.
            IronSource.loadInterstitial();
        });

        checkPermissionAndGetConfig();
    }

    private void checkPermissionAndGetConfig() {
        // Without the permission nothing starts here; the chain then begins only from the
        // permission callbacks for REQUEST_CODE_WRITE_READER_PERMISSION.
        if (AppPermissionUtils.isHasReadWritePermission(this)) {
            mHasWritePermission = true;
            getConfig(true);
        }
    }


    private void getConfig(boolean shouldExportMusic) {
        // Read before register, which sends it to the server and saves its version code on
        // success.
        mAppVersion = AppVersionUtils.getAppVersion(this);

        if (DownloadPermissionUtils.shouldRegister()) {
            register();
        } else {
            remoteConfig();
        }
    }

    /**
     * 游客注册
     */
    public void register() {
        // On success it stores the version code, guest id and favorite playlist id in preferences
        // before fetching remote config; on failure it shows the retry dialog.
        BasicApp.getInstance().getRepository()
                .guestRegister(mAppVersion)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SplashActivity.this)))
                .subscribe(new io.reactivex.functions.Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) {
                        LogUtils.d("---- 游客注册成功");
                        //注册成功，保存版本号，使用服务端的表示
                        PrefsUtils.putInt("key_latest_register_version_code", mAppVersion.getVersionCode());

                        PrefsUtils.putString("key_guest_user_id", userInfo.getId());
                        PrefsUtils.putString("key_favorite_playlist_id", userInfo.getFavoriteMusic());

                        remoteConfig();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.d("---- 游客注册失败");
                        throwable.printStackTrace();
                        onErrorEvent();
                    }
                });
    }

    private void remoteConfig() {
        BasicApp.getInstance().getRepository()
                .getRemoteConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SplashActivity.this)))
                .subscribe(new io.reactivex.functions.Consumer<AppConfig>() {
                    @Override
                    public void accept(AppConfig appConfig) {
                        // A code of 1 sends the app back through register, whose success calls
                        // remoteConfig again; any other code is taken as a usable config and
                        // stored.
                        if (appConfig.getCode() == 1) {
                            register();
                        } else {
                            LogUtils.d("---- remoteConfig: " + new Gson().toJson(appConfig));
                            // Stored before getUpdateConfig runs, because that method writes the
                            // update config into this same AppConfig.
                            BasicApp.getInstance().setAppConfig(appConfig);

                            if (appConfig.isShow_version_check()) {
                                getUpdateConfig();
                            } else {
                                showAdPre();
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.d("---- remoteConfig: error");
                        throwable.printStackTrace();
                        onErrorEvent();
                    }
                });
    }

    private void getUpdateConfig() {
        // Three keyValue requests start together. The export-music and ad configs are parsed and
        // stored on the io thread and nothing waits for them, so they may arrive after the splash
        // has moved on; only the update config drives the flow to showAdPre or the error dialog.
        BasicApp.getInstance().getRepository().keyValue("exportMusicConfig")
                .observeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SplashActivity.this)))
                .subscribe(new MyDisposableSingleObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            // string reads the body once; a body that cannot be read is only
                            // logged and leaves the stored export config unchanged.
                            ExportMusicConfig exportMusicConfig = new Gson().fromJson(responseBody.string(), ExportMusicConfig.class);
                            BasicApp.getInstance().setExportMusicConfig(exportMusicConfig);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

        BasicApp.getInstance().getRepository().keyValue("adConfig")
                .observeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SplashActivity.this)))
                .subscribe(new MyDisposableSingleObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            AdConfig adConfig = new Gson().fromJson(responseBody.string(), AdConfig.class);
                            BasicApp.getInstance().setAdConfig(adConfig.getData());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

        BasicApp.getInstance().getRepository().keyValue("updateConfig")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SplashActivity.this)))
                .subscribe(new DisposableSingleObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            UpdateConfig updateConfig = new Gson().fromJson(responseBody.string(), UpdateConfig.class);

                            // getAppConfig already holds the config set in remoteConfig, since
                            // getUpdateConfig is reached only from there.
                            BasicApp.getInstance().getAppConfig().setUpdateConfig(updateConfig);

                            LogUtils.d("---- updateConfig: " + new Gson().toJson(updateConfig));

                            showAdPre();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable body is treated like a network failure, so the user
                            // still gets retry or offline mode instead of a splash that never
                            // moves on.
                            onErrorEvent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        onErrorEvent();
                    }
                });
    }

    private void onErrorEvent() {
        // Posted through the app handler so the dialog is built and shown on the main thread. Retry
        // registers again only if no registration for this version has succeeded yet.
        BasicApp.getInstance().mHandler.post(() -> {
            AlertDialog dialog = new BaseAlertDialogBuilder(this)
                    .setTitle(R.string.network_error)
                    .setMessage(R.string.msg_network_error)
                    .setPositiveButton(R.string.retry, (dialog1, which) -> getConfig(mHasWritePermission))
                    .setNegativeButton(R.string.offline_mode, (dialog12, which) -> enterMainActivity())
                    .create();
            // The dialog stays until the user picks retry or offline mode; a tap outside does not
            // close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });
    }

    private void showAdPre() {
        // Marks the chain as finished, so onStop and onResume manage the countdown from now on.
        mShouldShowAd = true;
        if (MyApplicationObserver.sIsForeground) {
            // In the background no timer starts here; onResume starts one later because
            // mShouldShowAd is now true.
            setTimer(AD_DELAY_TIME);
        }

        // If the ad is ready right away it is shown now, and the timer task that fires later
        // returns early because mHasShowAd is set.
        if (!mHasShowAd && MyApplicationObserver.sIsForeground && BasicApp.getInstance().isOpenAdAvailable()) {
            LogUtils.d("---- 展示插页广告a");
            BasicApp.getInstance().showOpenAd();

            mHasShowAd = true;
        }
    }

    private void setTimer(long delayTime) {
        // Only one countdown runs: a timer started before (for example before a stop) ends here.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's own thread, so the flags are checked here and the UI work is
                // posted to the main-thread handler.
                if (mHasShowAd || !MyApplicationObserver.sIsForeground) {
                    return;
                }

                BasicApp.getInstance().mHandler.post(() -> {
                    // Example: with the full 3500 ms delay and no ad available by then, the app
                    // goes straight to MainActivity; if an ad became available in the meantime it
                    // is shown instead.
                    if (BasicApp.getInstance().isOpenAdAvailable()) {
                        LogUtils.d("---- 展示插页广告b");
                        BasicApp.getInstance().showOpenAd();
                        mHasShowAd = true;
                    } else {
                        enterMainActivity();
                        LogUtils.d("---- 插页广告超时，直接进入主页");
                    }
                });
            }
        };

        mTimer.schedule(mTimerTask, delayTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mShouldShowAd) {
            if (mTimerTask != null) {
                // Saves what is left of the countdown: stopping 1000 ms into a 3500 ms delay
                // leaves 2500 ms. Only the task is cancelled here; setTimer cancels the old Timer
                // when a new one starts.
                mRemainingTime = mTimerTask.scheduledExecutionTime() - System.currentTimeMillis();
                mTimerTask.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before showAdPre has run this does nothing, so a resume while config is still loading
        // starts no timer.
        if (mShouldShowAd) {
            if (!mHasShowAd && BasicApp.getInstance().isOpenAdAvailable()) {
                LogUtils.d("---- 展示插页广告 onResume");
                mHasShowAd = true;
                BasicApp.getInstance().showOpenAd();
            }

            //重新计时
            if (mRemainingTime == -1) {
                setTimer(AD_DELAY_TIME);
            } else {
                // A countdown that ran out while stopped gets one more second, so an ad can still
                // show before the main screen opens.
                if (mRemainingTime <= 0) {
                    setTimer(1000);
                } else {
                    setTimer(mRemainingTime);
                }
            }
        }
    }

    private void destroyAd() {
    }

    private void loadAd() {
    }

    private void enterMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its thread and drops any pending task, so no handler post runs
        // after the splash is gone.
        if (mTimer != null)
            mTimer.cancel();
        if (mTimerTask != null)
            mTimerTask.cancel();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the grant or deny callback below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == AppPermissionUtils.REQUEST_CODE_WRITE_READER_PERMISSION) {
            mHasWritePermission = true;
            getConfig(true);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == AppPermissionUtils.REQUEST_CODE_WRITE_READER_PERMISSION) {
            mHasWritePermission = false;
            // A denial still starts the config chain; only the write-permission flag differs.
            getConfig(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.getMsg()) {
            // This message opens the main screen; any other message is ignored by the switch.
            case "msg_open_ad_closed":
                enterMainActivity();
                break;
        }
    }
}
