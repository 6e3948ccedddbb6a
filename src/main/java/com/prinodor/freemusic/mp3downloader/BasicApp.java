/*
 * Sets up process-wide state when the app starts and keeps it for the rest of the code, reached
 * through getInstance. onCreate stores the instance and app id, loads the guest and login user ids
 * from prefs, and starts analytics and the ad SDK. It then reads the language and dark-theme
 * choices and initializes the extractor, download and blur libraries, a process lifecycle observer
 * and the LoadSir state views. PrefsUtils.initPrefs must run before anything reads prefs, and
 * initConfig must run before getThemeContext, because it sets mLocale. The playlist version is
 * kept under separate pref keys for guests and logged-in users.
 */
package com.prinodor.freemusic.mp3downloader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.arialyy.aria.core.Aria;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.ironsource.mediationsdk.IronSource;
import com.kingja.loadsir.core.LoadSir;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.api.RetrofitClient;
import com.prinodor.freemusic.mp3downloader.db.AppDatabase;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.extract.DownloaderImpl;
import com.prinodor.freemusic.mp3downloader.models.AdConfig;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.ExportMusicConfig;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.utils.AppUtils;
import com.prinodor.freemusic.mp3downloader.utils.CommonUtil;
import com.prinodor.freemusic.mp3downloader.utils.DeviceUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.blurkit.BlurKit;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.EmptyCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.ErrorCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import java.util.Locale;

import org.schabi.newpipe.extractor.NewPipe;

public class BasicApp extends Application {
    /**
     * Assigned at the start of onCreate, so it is null before the Application is created.
     */
    public static BasicApp sInstance;
    public static String sAppId = "";

    /**
     * Stays "-1" when no guest id has been stored under "key_guest_user_id".
     */
    public static String sGuestUserId = "-1";
    public static String sLoginUserId = "";                         // 如果此值为空则不是登录用户

    public static boolean sShowUpdateRedPoint = false;              // 更新红点

    public static boolean sIsOpenFloatingWindow = false;            // 是否开启了悬浮窗权限

    public static String sVersionName = "";

    /**
     * Cache filled on first use by getAppDeviceId and rebuilt whenever it is blank.
     */
    private String mDeviceId = "";

    // 本地歌单版本号
    private int mPlaylistVersion = -1;

    private AdConfig.Data mAdConfig = new AdConfig.Data();    // 广告配置数据

    /**
     * Loaded by initConfig from "key_dark_theme" and read by getThemeId to pick the night or light
     * style.
     */
    public boolean mIsDarkTheme = false;

    private AppConfig mAppConfig;

    private ExportMusicConfig exportMusicConfig;

    /**
     * Set by initConfig during onCreate and applied by getThemeContext.
     */
    public Locale mLocale;

    /**
     * Bound to the main looper, so any Runnable posted here runs on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null if called before onCreate has run; synchronized only covers this read.
     */
    public static synchronized BasicApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init steps below, so code reached from them through getInstance sees
        // this object.
        sInstance = this;
        sAppId = getPackageName();

        AppUtils.init(this);
        // Must come before the two reads below and before any playlist-version method, since they
        // all go through PrefsUtils.
        PrefsUtils.initPrefs(this);
        sGuestUserId = PrefsUtils.getString("key_guest_user_id", "-1");
        sLoginUserId = PrefsUtils.getString("key_login_user_id", "");
        initAd();
        initConfig();

        NewPipe.init(DownloaderImpl.init(null));
        Aria.init(this);
        BlurKit.init(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyApplicationObserver(this));
        initLoadSir();
    }

    public int getThemeId() {
        return mIsDarkTheme ? R.style.NightTheme : R.style.LightTheme;
    }

    /**
     * applyStyle with force=true overwrites attributes already on the theme, so the dark or light
     * style wins on every call.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        theme.applyStyle(getThemeId(), true);
        return theme;
    }

    /**
     * Builds a context that uses the stored locale and then wraps it with the current night or
     * light style.
     */
    public Context getThemeContext() {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(mLocale);
        return new ContextThemeWrapper(createConfigurationContext(configuration), getThemeId());
    }

    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(this);
    }

    public DataRepository getRepository() {
        return DataRepository.getInstance(getDatabase(), RetrofitClient.getInstance().getAPIService());
    }

    /**
     * The id is "Ja-" followed by DeviceUtils' id, which is given whether external storage
     * permission is currently held.
     */
    public String getAppDeviceId() {
        if (mDeviceId == null || mDeviceId.trim().isEmpty()) {
            mDeviceId = "Ja-" + DeviceUtils.getDeviceId(this, DownloadUtils.hasExternalStoragePermission(this));
        }
        return mDeviceId;
    }

    /**
     * Reads from a key chosen by login state and caches the result in mPlaylistVersion. The value
     * is -1 when nothing is stored.
     */
    public int getPlaylistVersion() {
        if (sLoginUserId.isEmpty()) {
            mPlaylistVersion = PrefsUtils.getInt("key_playlist_version", -1);
        } else {
            mPlaylistVersion = PrefsUtils.getInt("key_login_user_playlist_version", -1);
        }
        LogUtils.d("---- 当前本地歌单版本号：" + mPlaylistVersion);
        return mPlaylistVersion;
    }

    /**
     * A write is dropped while the cached version is -1 and the matching "has recovered playlist"
     * flag is false. For example, a guest with no stored version who has not recovered calls
     * setPlaylistVersion(5), and nothing changes.
     */
    public void setPlaylistVersion(int playlistVersion) {
        if (sLoginUserId.isEmpty()) {
            if (mPlaylistVersion == -1 && !PrefsUtils.getBoolean("key_guest_has_recovered_playlist", false)) {
                return;
            }
            LogUtils.d("---- 本地歌单版本号更改为：" + playlistVersion);
            mPlaylistVersion = playlistVersion;
            PrefsUtils.putInt("key_playlist_version", playlistVersion);
        } else {
            if (mPlaylistVersion == -1 && !PrefsUtils.getBoolean("key_login_user_has_recovered_playlist", false)) {
                return;
            }
            LogUtils.d("---- 本地歌单版本号更改为：" + playlistVersion);
            mPlaylistVersion = playlistVersion;
            PrefsUtils.putInt("key_login_user_playlist_version", playlistVersion);
        }
    }

    /**
     * Works from the cached value: after getPlaylistVersion returned 3, this stores 4. If the
     * cache is still -1 and the guard in setPlaylistVersion lets it through, it stores 0.
     */
    public void playlistVersionPlusOne() {
        setPlaylistVersion(mPlaylistVersion + 1);
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    /**
     * appConfig must be non-null, because two of its flags are persisted at once for later
     * launches.
     */
    public void setAppConfig(AppConfig appConfig) {
        mAppConfig = appConfig;
        PrefsUtils.putBoolean("key_last_config_downloadable", appConfig.isDownloadable());
        PrefsUtils.putBoolean("key_last_config_bb_enable", appConfig.isBb_enable());
    }

    public AdConfig.Data getAdConfig() {
        return mAdConfig;
    }

    /**
     * isOpenAdAvailable calls getAdIntervalMins on whatever is stored here.
     */
    public void setAdConfig(AdConfig.Data adConfig) {
        mAdConfig = adConfig;
    }

    public ExportMusicConfig getExportMusicConfig() {
        return exportMusicConfig;
    }

    public void setExportMusicConfig(ExportMusicConfig config) {
        exportMusicConfig = config;
    }

    /**
     * Starts App Center analytics and crash reporting, then the PAG ad SDK. Its init callbacks
     * only log the success or the failure message.
     */
    private void initAd() {
        // Init the SDK
        AppCenter.start(this, "<APP_CENTER_APP_SECRET>",
                Analytics.class, Crashes.class);

        /////////// tt
        PAGSdk.init(this, new PAGConfig.Builder().appId(AdUtils.TT_APP_ID)
                .appIcon(R.mipmap.ic_launcher)
                .debugLog(true)
                .supportMultiProcess(false)
                .build(), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                LogUtils.d("---- tt sdk 初始化成功");
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.d("---- tt sdk 初始化失败 " + msg);
            }
        });
    }

    /**
     * 判断开屏广告是否可用
     */
    public boolean isOpenAdAvailable() {
        // In debug the ad is available only when the configured interval has passed, ads are not
        // removed and an IronSource interstitial is ready. For example, a 3-minute interval gives
        // 180000 ms, so an ad shown 100000 ms ago makes this false.
        if (AdUtils.isDebug()) {
            return !(System.currentTimeMillis() - MainActivity.sLastShowAdTime < mAdConfig.getAdIntervalMins() * 60 * 1000
                    || AdUtils.isRemoveAd()
                    || !IronSource.isInterstitialReady());
        } else {
            // The release path has the same checks as the debug path and also requires
            // DownloadPermissionUtils.hasBbPermission().
            return !(System.currentTimeMillis() - MainActivity.sLastShowAdTime < mAdConfig.getAdIntervalMins() * 60 * 1000
                    || AdUtils.isRemoveAd()
                    || !DownloadPermissionUtils.hasBbPermission()
                    || !IronSource.isInterstitialReady()
                    || !DownloadPermissionUtils.hasBbPermission());
        }
    }

    public void showOpenAd() {
        if (isOpenAdAvailable()) {
            IronSource.showInterstitial();
        }
    }

    private void initConfig() {
        SharedPreferences preference = getSharedPreferences("sp_config", MODE_PRIVATE);
        String storedLocale = preference.getString("key_language", "");
        // "en", an empty value and any unrecognized code all fall back to the system locale. Only
        // "zh", "ja" and "zh_TW" map to fixed locales.
        switch (storedLocale) {
            case "zh":      //中文
                mLocale = Locale.CHINESE;
                break;
            case "en":      //英语
                mLocale = CommonUtil.getSystemLocale();
                break;
            case "ja":      //日文
                mLocale = Locale.JAPANESE;
                break;
            case "zh_TW":   //中文繁体
                mLocale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                mLocale = CommonUtil.getSystemLocale();
                break;
        }
        mIsDarkTheme = preference.getBoolean("key_dark_theme", false);
    }

    /**
     * Registers four state callbacks and makes LoadingCallback the default, so views registered
     * with LoadSir begin in the loading state.
     */
    private void initLoadSir()  {
         LoadSir.beginBuilder()
                .addCallback(new ErrorCallback())
                .addCallback(new EmptyCallback())
                .addCallback(new LoadingCallback())
                .addCallback(new TimeoutCallback())
                .setDefaultCallback(LoadingCallback.class)
                .commit();
    }
}
