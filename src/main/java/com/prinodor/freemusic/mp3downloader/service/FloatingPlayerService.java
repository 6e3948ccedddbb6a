/*
 * Runs the music player as a service that draws its own overlay windows: a player window that
 * switches between mini, bottom-bar, full and video-full layouts, plus a close strip shown while
 * the player is dragged. Songs arrive through onStartCommand, the EventBus handler or the
 * broadcast receiver, and every load goes through cueVideo. cueVideo uses the embedded YouTube
 * player for online songs in video mode, and ExoPlayer for local files and for audio-only online
 * songs. changePlayer attaches one player and detaches the other, and play, pause and seek pick
 * the same one from sIsYtMusic and sIsAudioOnly.
 */
package com.prinodor.freemusic.mp3downloader.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.FullScreenPlayerActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabPageAdapter;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.dialogs.Add2PlaylistDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseBottomSheetDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlayerSpeedDialog;
import com.prinodor.freemusic.mp3downloader.extract.ExtractUtils;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.my.MyNumberPicker;
import com.prinodor.freemusic.mp3downloader.my.MyYouTubePlayerListener;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerLyricProxy;
import com.prinodor.freemusic.mp3downloader.player.PlayerPlayListProxy;
import com.prinodor.freemusic.mp3downloader.player.PlayerUiController;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.BlurTransformation;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MediaSessionUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.TextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.utils.TimeUtils;
import com.prinodor.freemusic.mp3downloader.views.FloatingWindowView;
import com.prinodor.freemusic.mp3downloader.views.PlayerSeekBar;
import com.prinodor.freemusic.mp3downloader.views.PlayerSurface;
import com.prinodor.freemusic.mp3downloader.views.TouchPassView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.schabi.newpipe.extractor.stream.StreamInfo;

public class FloatingPlayerService extends Service {

    /**
     * Broadcast actions handled by FloatingPlayerReceiver and added to its filter in
     * registerReceiver; each maps to a layout switch, a toast or a refresh of part of the
     * controller page in onReceive. The receiver is registered as not exported, so other apps
     * cannot trigger these.
     */
    public final static String MSG_SHOW_FLOATING_WINDOW = "msg_show_floating_window";
    public final static String MSG_HIDE_FLOATING_WINDOW = "msg_hide_floating_window";
    public final static String MSG_SWITCH_MINI = "msg_switch_mini";
    public final static String MSG_SWITCH_FULL = "msg_switch_full";
    public final static String MSG_SWITCH_VIDEO_FULL = "msg_switch_video_full";
    public final static String MSG_SWITCH_BOTTOM_BAR = "msg_switch_bottom_bar";
    public final static String MSG_SWITCH_BEFORE = "msg_switch_before";
    public final static String MSG_UPDATE_LYRICS = "msg_update_lyrics";
    public final static String MSG_ADD_SUCCESS = "msg_add_success";
    public final static String MSG_ADD_FAILED = "msg_add_failed";
    public final static String MSG_DOWNLOAD_ADD_SUCCESS = "msg_download_add_success";
    public final static String MSG_DOWNLOAD_ADD_FAILED = "msg_download_add_failed";
    public final static String MSG_LYRICS_FEEDBACK_SUCCESS = "msg_lyrics_feedback_success";
    public final static String MSG_LYRICS_FEEDBACK_FAILED = "msg_lyrics_feedback_failed";
    public final static String MSG_CURRENT_DOWNLOAD_NOT = "msg_current_download_not";
    public final static String MSG_CURRENT_DOWNLOAD_DONE = "msg_current_download_done";
    public final static String MSG_SETTING_RINGTONE_SUCCESS = "msg_setting_ringtone_success";
    public final static String MSG_SETTING_RINGTONE_FAILED = "msg_setting_ringtone_failed";
    public final static String MSG_AD_OPENED = "msg_ad_opened";
    public final static String MSG_AD_CLOSED = "msg_ad_closed";
    public final static String MSG_NOTIFY_DATA_CHANGED = "msg_notify_data_changed";

    /**
     * Last top-left corner of the mini window in pixels. createFloatingPlayer fills it from the
     * saved coordinate or a default, every drag step updates it, and switchToMini places the
     * window there.
     */
    private int mLastMiniX = 0;
    private int mLastMiniY = 0;

    /**
     * Raw screen coordinates of the previous touch event; each move adds the difference since that
     * event to the window position, then stores the new event here.
     */
    public int mLastX;
    public int mLastY;
    /**
     * Window y in pixels where the close strip begins, computed once after the first layout as the
     * full window height minus the strip's own height. A dragged window whose bottom edge passes
     * it is in the close zone.
     */
    private int mCloseWindowTop = 0;
    /**
     * Raw coordinates at ACTION_DOWN; the total travel from here, not the last step, is compared
     * with the drag threshold.
     */
    public int mTouchStartX;
    public int mTouchStartY;
    private boolean mIsDrag;//标志为移动还是点击两个动作

    private WindowManager.LayoutParams mCloseLayoutParams;
    private WindowManager.LayoutParams mPlayerLayoutParams;

    private Context mThemeContext;
    private FloatingWindowView mFloatingWindow;
    private TextView mTv_toast;

    private RelativeLayout mRl_floatingWindow;
    private RelativeLayout mBottomMiniBar;
    private RelativeLayout mRl_fullActionBar;

    private RelativeLayout mRl_playerContainer;
    private RelativeLayout mRl_pageContainer;

    private PlayerSurface mPlayerSurface;
    private YouTubePlayerView mYouTubePlayerView;
    private PlayerView mExoPlayerView;
    private View mPlayerCustomUi;

    private ImageView mIv_cover;
    private ImageView mIv_coverBg;
    private View mCloseWindow;

    private ImageView mIv_closeArea;

    private ViewPager mTabViewPager;
    private TabLayout mTabLayout;

    private TextView mVideoTitle;
    private ImageView mPlayBtn;
    private ImageView mNextBtn;
    private ImageView mPrevBtn;
    private ImageButton mShuffleBtn;
    private ImageButton mLoopBtn;
    private ImageButton mIb_download;
    private ImageButton mIb_favorite;
    private ImageButton mIb_add2playlist;
    private TextView mTv_audioOnly;

    private TextView mTv_alarmTime;
    private TextView mViewSpeedTv;
    private TextView mSeekStartLabel;
    private TextView mSeekEndLabel;
    private PlayerSeekBar mPlayerSeekBar;
    private ImageButton mIb_alarm;

    // 小播放器
    private ImageView mMiniBar_play;
    private ImageView mMiniBar_next;
    private TextView mMiniBar_title;

    /**
     * Player sizes in pixels, set once in createFloatingPlayer: the full size is the screen width
     * by a 16:9 height, the mini size is 30% of each.
     */
    private int mFullPlayerWidth;
    private int mFullPlayerHeight;
    private int mMiniPlayerWidth;
    private int mMiniPlayerHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mStatusBarHeight;
    private int mNavigationBarHeight;
    private float mDensity;

    /**
     * Layout type held just before the last switch to mini, read by switchToBefore. Only
     * switchToMini writes it, so while it is still -1 switchToBefore falls back to the bottom bar.
     */
    private int mPlayerType_before = -1;

    private ImageButton mIb_downloading;
    private FloatingPlayerReceiver mReceiver;
    private PlayerPlayListProxy mPlaylistProxy;
    private PlayerLyricProxy mLyricProxy;
    private Random mRandom = new Random();

    /**
     * True while the YouTube listener counts as attached. onReady sets it when the player first
     * becomes available, initYtPlayer sets it, releaseYtPlayer clears it.
     */
    private boolean mHasInitYtPlayer;
    private YouTubePlayer mYouTubePlayer;
    private MyYouTubePlayerListener mYouTubePlayerListener;

    /**
     * True from the build in initExoPlayer to the release in releaseExoPlayer; mExoPlayer is
     * non-null exactly during that span, and every release depends on the flag, not on the field.
     */
    private boolean mHasInitExoPlayer;
    private SimpleExoPlayer mExoPlayer;
    private Player.Listener mExoPlayerListener;
    private Handler mCurrentPositionHandler;
    private Runnable mCurrentPositionRunnable;
    /**
     * Whether playback ran when an ad opened, so onAdClosed resumes only what onAdOpened paused
     * and leaves a paused player paused.
     */
    private boolean beforeAdOpenedPlaying;

    private OnlineMusicVO mCurrentOnlineMusic; //当前在线歌
    private LocalMusicVO mCurrentLocalMusic; // 当前本地歌
    /**
     * Index of the current song in the list of the current mode; the online and the local list
     * share this one field, so it is only meaningful together with sIsYtMusic.
     */
    private int mCurrentIndex; // 当前播放列表的 index

    public final static int NOTIFICATION_ID = 2020;
    public final static String NOTIFICATION_CHANNEL_ID = "player_notification";
    public final static String NOTIFICATION_CHANNEL_NAME = "Player notification";

    /**
     * Playing state recorded at screen off when the background permission is missing;
     * ACTION_USER_PRESENT resumes only if this is true.
     */
    private static boolean sIsBeforeScreenOffPlaying;
    /**
     * Loaded from preferences in initConfig and saved on each toggle. toggleShuffle and toggleLoop
     * each turn the other mode off first, so after any toggle at most one of the two is on.
     */
    private boolean mIsShuffle = false;
    private boolean mIsRepeatOne = false;

    /**
     * Main-thread handler; it runs the delayed five-second skip check after a YouTube embed error.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    private PlayerUiController mPlayerUiController; //用于控制不同播放器类型的 ui 显示

    /**
     * Static flags that other code can read without a service reference: screen off, whether the
     * player is in a small layout (mini or bottom bar), and whether the service is between
     * onCreate and onDestroy.
     */
    public static boolean sIsScreenOff;
    public static boolean sIsMiniFloatingPlayer;
    public static boolean sIsServiceRunning;
    // 播放器类型：0 小窗, 1 底部栏, 2 竖屏全屏, 3 横屏全屏, 4 全屏悬浮窗
    public static int sPlayerType;
    /**
     * sIsPlaying is written only by player callbacks and by the YouTube state handler, never by
     * play or pause, so it lags a request until the player reports. sIsYtMusic picks online or
     * local as the current mode; sIsAudioOnly routes online songs to ExoPlayer.
     */
    public static boolean sIsPlaying;
    public static boolean sIsYtMusic = true;
    public static boolean sIsAudioOnly;

    /**
     * Seconds moved by one double tap on the forward or rewind area.
     */
    public final static int FAST_JUMP_SECONDS = 10;

    /**
     * Playback control actions for FloatingPlayerReceiver; prev, next and play-pause are dropped
     * while the app is in background and download permission is missing.
     */
    public final static String Message_Prev = "com.kuri.music.floating_player_prev";
    public final static String Message_Close = "com.kuri.music.floating_player_close";
    public final static String Message_Open = "com.kuri.music.floating_player_open";
    public final static String Message_Favorite = "com.kuri.music.floating_player_favorite";
    public final static String Message_Next = "com.kuri.music.floating_player_next";
    public final static String Message_Play_Pause = "com.kuri.music.floating_player_play_pause";

    private DataRepository mRepository;
    private AppConfig mAppConfig;
    /**
     * Position in seconds where the next load starts. onStartCommand sets it to the saved progress
     * or 0, the audio-only toggle sets it to the current progress, and each load path seeks to it
     * and then resets it to 0 so later songs start at the beginning.
     */
    private int mSeekBarProgress = 0;
    private CountDownTimer mSleepTiming;
    /**
     * Measured height of the window in its full layout, -1 until the first global layout; while it
     * is -1 the full switches use wrap content instead.
     */
    private int mFloatingWindowFullHeight = -1;
    /**
     * Length in whole seconds of the current YouTube video, as reported by onVideoDuration.
     */
    private int mYTDuration = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so onEvent receives messages from now on; onDestroy unregisters it only
        // after its own last posts.
        EventBus.getDefault().register(this);
        sIsScreenOff = false;
        sIsServiceRunning = true;
        // Starts as full, matching the full screen activity that createFloatingPlayer opens at the
        // end of creation.
        sPlayerType = Constants.PlayerType.PLAYER_TYPE_FULL;

        mRepository = BasicApp.getInstance().getRepository();
        mAppConfig = BasicApp.getInstance().getAppConfig();

        // The order matters: initConfig loads shuffle and repeat-one before initView tints their
        // buttons from them, initView finds the views that createFloatingPlayer sizes and adds to
        // the window manager, and the receiver is registered last, when all views it touches
        // exist.
        initConfig();
        initView();
        createFloatingPlayer();
        registerReceiver();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtils.d("---- 手动杀进程");
        // A swiped-away task removes both overlay windows and stops the service; closeAll ends in
        // stopSelf, which leads to onDestroy and its cleanup.
        closeAll();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent loads nothing and keeps the current song and mode as they are.
        if (intent != null) {
            try {
                OnlineMusicVO onlineMusicVO = intent.getParcelableExtra("onlineMusic");
                LocalMusicVO localMusicVO = intent.getParcelableExtra("localMusic");
                boolean isPlayback = intent.getBooleanExtra("playback", false);

                // playback true resumes at the progress onDestroy saved, in seconds; any other
                // start begins the song at 0.
                if (isPlayback) {
                    // 恢复上次播放进度
                    mSeekBarProgress = PrefsUtils.getInt("key_last_playback_progress", 0);
                } else {
                    // 播放新内容
                    mSeekBarProgress = 0;
                }


                // The mode follows which extra is present: an online song extra wins, otherwise
                // the local extra is played. The flag must be set before the call, because
                // cueVideo reads it to pick the loader.
                sIsYtMusic = onlineMusicVO != null;

                if (sIsYtMusic) {
                    playYoutubeMusic(onlineMusicVO);
                } else {
                    playNormalMusic(localMusicVO);
                }
            } catch (Exception e) {
                // A failure while reading extras or starting playback is only logged, so a bad
                // start intent leaves the service and its windows running.
                e.printStackTrace();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void initConfig() {
        // Restores the saved audio-only, shuffle and repeat-one choices, all false by default.
        // Must run before initPageContainer, which tints the shuffle and loop buttons from these
        // fields.
        sIsAudioOnly = PrefsUtils.getBoolean("key_audio_only", false);
        mIsShuffle = PrefsUtils.getBoolean("key_player_is_shuffle", false);
        mIsRepeatOne = PrefsUtils.getBoolean("key_player_is_repeat_one", false);
    }

    @Override
    public void onDestroy() {
        LogUtils.d("---- floating service destroy");
        sendBroadcast(new Intent("com.kuri.stop_wave"));

        // Saves the seek bar progress, in seconds, which a later start with playback=true reads
        // back as the resume point.
        PrefsUtils.putInt("key_last_playback_progress", mPlayerSeekBar.getProgress());

        // 关闭全屏播放模式
        EventBus.getDefault().post(new MessageEvent("full_screen_activity_finish"));
        // 隐藏底部栏
        EventBus.getDefault().post(new MessageEvent("msg_hide_bottom_bar"));
        EventBus.getDefault().unregister(this);

        mPlayerUiController.destroy();
        // A running sleep timer would otherwise pause the released players later.
        initTiming();
        cancelNotification();

        // Undoes registerReceiver; the receiver also checks sIsServiceRunning, which is cleared a
        // few lines below.
        unregisterReceiver(mReceiver);
        // Releasing ExoPlayer also removes the once-per-second position runnable. releaseYtPlayer
        // detaches the listener and pauses before the view itself is released.
        releaseExoPlayer();
        releaseYtPlayer();
        mYouTubePlayerView.release();

        sIsPlaying = false;
        sIsServiceRunning = false;
        sIsMiniFloatingPlayer = false;

        if (mPlaylistProxy != null) {
            mPlaylistProxy.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the app's chosen locale, when one is set, by attaching a context built from a
        // configuration that carries it, so getString in this service returns text in that
        // language.
        if (BasicApp.getInstance().mLocale != null) {
            Configuration newConfig = base.getResources().getConfiguration();
            newConfig.setLocale(BasicApp.getInstance().mLocale);
            super.attachBaseContext(base.createConfigurationContext(newConfig));
        } else {
            super.attachBaseContext(base);
        }
    }

    private void getScreenParams() {
        // Caches screen size, bar heights and density. It runs during creation only, from
        // initPlayerTouchListener and createFloatingPlayer, and the drag clamps and every layout
        // size read these cached values.
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(this);
        mScreenHeight = displayMetrics.heightPixels;
        mScreenWidth = displayMetrics.widthPixels;
        mNavigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
        mStatusBarHeight = DisplayUtils.getStatusBarHeight(this);
        mDensity = displayMetrics.density;

        LogUtils.d(String.format("---- screen : %s * %s  (status: %s , navigation: %s)",
                mScreenHeight, mScreenWidth, mStatusBarHeight, mNavigationBarHeight));
    }

    public void showCloseArea(boolean show) {
        if (show) {
            mCloseWindow.setVisibility(View.VISIBLE);
        } else {
            mCloseWindow.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Views are inflated with the app's theme context so theme attributes such as the primary
        // color resolve; initCloseArea inflates with the service context instead.
        mThemeContext = BasicApp.getInstance().getThemeContext();
        LayoutInflater layoutInflater = LayoutInflater.from(mThemeContext);

        // Inflated without a parent; createFloatingPlayer adds it to the window manager as an
        // overlay window.
        mFloatingWindow = (FloatingWindowView) layoutInflater.inflate(R.layout.floating_player, null);
        mRl_floatingWindow = mFloatingWindow.findViewById(R.id.rl_floatingWindow);
        mBottomMiniBar = mFloatingWindow.findViewById(R.id.bottom_miniBar);
        mRl_playerContainer = mFloatingWindow.findViewById(R.id.rl_playerContainer);
        mRl_pageContainer = mFloatingWindow.findViewById(R.id.rl_pageContainer);
        mPlayerSurface = mFloatingWindow.findViewById(R.id.player_surface);
        mYouTubePlayerView = mFloatingWindow.findViewById(R.id.youtube_player_view);
        // Lets the embedded player go on playing while its view is hidden or covered.
        mYouTubePlayerView.enableBackgroundPlayback(true);
        mPlayerCustomUi = mFloatingWindow.findViewById(R.id.player_custom_ui);

        mIv_cover = mFloatingWindow.findViewById(R.id.iv_cover);
        mIv_coverBg = mFloatingWindow.findViewById(R.id.iv_cover_bg);
        mExoPlayerView = mFloatingWindow.findViewById(R.id.exo_player_view);
        mTabLayout = mFloatingWindow.findViewById(R.id.tabLayout);
        mTabViewPager = mFloatingWindow.findViewById(R.id.viewPager);
        mTv_toast = mFloatingWindow.findViewById(R.id.tv_toast);
        mFastForward = mFloatingWindow.findViewById(R.id.fastForward);
        mFastRewind = mFloatingWindow.findViewById(R.id.fastRewind);
        // Double taps on the two areas seek ten seconds forward or back through fastJumpSeconds,
        // which also flashes the tapped area.
        mFastForward.setOnDoubleClick(() -> fastJumpSeconds(FAST_JUMP_SECONDS));
        mFastRewind.setOnDoubleClick(() -> fastJumpSeconds(-FAST_JUMP_SECONDS));

        // 全屏action bar
        mRl_fullActionBar = mFloatingWindow.findViewById(R.id.rl_fullActionBar);
        ImageView mini = mFloatingWindow.findViewById(R.id.fullActionBar_mini);
        ImageView home = mFloatingWindow.findViewById(R.id.fullActionBar_home);
        ImageView close = mFloatingWindow.findViewById(R.id.fullActionBar_close);
        mini.setOnClickListener(view -> switchToMini());
        home.setOnClickListener(view -> returnApplication());
        close.setOnClickListener(view -> closeAll());

        // PlayerUiController drives the controls drawn over the player; each layout switch calls
        // its matching changeUi_* method after showHideUi.
        mPlayerUiController = new PlayerUiController(mPlayerCustomUi);

        initPlayerTouchListener();
        initYtPlayerListener();
        initExoPlayerListener();
        initMiniBar();
        initPageContainer(layoutInflater);
    }

    private void initMiniBar() {
        mMiniBar_title = mBottomMiniBar.findViewById(R.id.miniBar_title);
        mMiniBar_play = mBottomMiniBar.findViewById(R.id.miniBar_play);
        mMiniBar_next = mBottomMiniBar.findViewById(R.id.miniBar_next);

        // A tap on the bar itself expands to the full layout; the play and next buttons inside it
        // handle their own clicks.
        mBottomMiniBar.setOnClickListener(view -> switchToFull());

        mMiniBar_next.setOnClickListener(view -> nextSong());
        mMiniBar_play.setOnClickListener(v -> playPauseSong());
    }

    private void initYtPlayerListener() {
        // An empty custom layout replaces the library's built-in controls, so only this service's
        // views and PlayerUiController control playback.
        mYouTubePlayerView.inflateCustomPlayerUi(R.layout.empty);
        mYouTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // onReady can come after a song was already requested: youTubePlay skips loadVideo
                // while mYouTubePlayer is null, so that load happens here, at the pending resume
                // position, if video mode still applies.
                mYouTubePlayer = youTubePlayer;
                mYouTubePlayer.addListener(mYouTubePlayerListener);
                mHasInitYtPlayer = true;
                setPlayerSpeed();
                // 只在 YouTube 模式下才播放
                if (sIsYtMusic && mCurrentOnlineMusic != null && !sIsAudioOnly) {
                    mYouTubePlayer.loadVideo(mCurrentOnlineMusic.getVideoId(), mSeekBarProgress);
                    mSeekBarProgress = 0; // 清除恢复进度
                }
            }
        });

        // Created after the ready listener is registered but used only once onReady has run;
        // onReady and initYtPlayer attach it, releaseYtPlayer detaches it.
        mYouTubePlayerListener = new MyYouTubePlayerListener() {

            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                // Durations arrive as float seconds and are truncated, e.g. 215.4 gives 215; the
                // media session gets 215000 ms.
                mYTDuration = (int) duration;
                // 设置锁屏信息
                MediaSessionUtils.getInstance().updateMetaData(mCurrentOnlineMusic, mCurrentLocalMusic, mYTDuration * 1000L);
                updateSeekBarDuration(mYTDuration);
            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                // Truncated to whole seconds, e.g. 61.9 becomes 61, the seek bar's unit.
                updateSeekBarCurrentTime((int) second);
            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {
                LogUtils.d("---- play error: " + playerError.name());
                // Only this error starts the delayed skip. Each later load clears mIsPlayError, so
                // if another song started within the five seconds the skip does not happen.
                if (playerError == PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER) {
                    mIsPlayError = true; // 用于再过几秒视频还无法显示而切下一首
                    // 5秒检测时间
                    mHandler.postDelayed(() -> {
                        if (mIsPlayError) {
                            nextSong();
                        }
                    }, 5000);
                }
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {
                onYtPlayerStateChange(playerState);
            }
        };

    }

    private void initExoPlayerListener() {
        mExoPlayerListener = new Player.Listener() {

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Reports playing or paused to the media session as soon as the play intent
                // changes, before buffering has finished.
                MediaSessionUtils.getInstance().updatePlaybackState(playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onPlaybackStateChanged(int state) {

                int newState = PlaybackStateCompat.STATE_NONE;
                switch (state) {
                    case Player.STATE_IDLE:
                        // 在调用 prepare() 之前的播放器状态，或者播放失败之后。
                        newState = PlaybackStateCompat.STATE_NONE;
                        break;
                    case Player.STATE_BUFFERING:
                        // 缓冲。现在不能立即播放，但当准备好时，将播放。
                        newState = PlaybackStateCompat.STATE_BUFFERING;
                        break;
                    case Player.STATE_READY:
                        // 已就绪，可以立即播放
                        updateSeekBarDuration((int) (mExoPlayer.getDuration() / 1000L));
                        newState = mExoPlayer != null && mExoPlayer.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                        // 设置锁屏信息
                        MediaSessionUtils.getInstance().updateMetaData(mCurrentOnlineMusic, mCurrentLocalMusic, mExoPlayer.getDuration());
                        break;
                    case Player.STATE_ENDED:
                        // 播放结束
                        newState = PlaybackStateCompat.STATE_STOPPED;
                        // ExoPlayer also plays online songs in audio-only mode: repeat-one repeats
                        // the song of the current mode.
                        if (mIsRepeatOne && sIsYtMusic) {
                            playYoutubeMusic(mCurrentOnlineMusic);
                        } else if (mIsRepeatOne) {
                            playNormalMusic(mCurrentLocalMusic);
                        } else {
                            nextSong();
                        }
                        break;
                }

                // Every state change updates the session, including IDLE, which stays STATE_NONE.
                MediaSessionUtils.getInstance().updatePlaybackState(newState);
            }

            //播放和暂停都调用这个
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The only place ExoPlayer's state reaches sIsPlaying; the YouTube path writes it
                // in onYtPlayerStateChange.
                sIsPlaying = isPlaying;
                updatePlayPauseBtn();
            }
        };

        // new Handler() binds to the looper of the calling thread, here the main thread running
        // onCreate, so the runnable runs on the thread that owns the views.
        mCurrentPositionHandler = new Handler();
        // Reposts itself every second while ExoPlayer exists: initExoPlayer posts it once and
        // releaseExoPlayer removes it. It touches the seek bar only while ExoPlayer is the active
        // player and playing, so the YouTube path's own second updates are not overwritten.
        mCurrentPositionRunnable = () -> {
            // 仅 exoPlayer 播放时更新进度
            if ((!sIsYtMusic || sIsAudioOnly) && sIsPlaying && mExoPlayer != null) {
                // Milliseconds to whole seconds, e.g. 65999 ms gives 65.
                int position = (int) (mExoPlayer.getCurrentPosition() / 1000L);
                updateSeekBarCurrentTime(position);
            }
            mCurrentPositionHandler.postDelayed(mCurrentPositionRunnable, 1000);
        };
    }


    private void initPageContainer(LayoutInflater layoutInflater) {
        // The controller page holds the transport buttons, mode toggles, sleep timer and seek bar;
        // it becomes the middle tab at the end of this method.
        View playerController = layoutInflater.inflate(R.layout.player_controller, null);
        mVideoTitle = playerController.findViewById(R.id.video_title);
        mPlayBtn = playerController.findViewById(R.id.play_button);

        // The dark theme has its own play icon; updatePlayPauseBtn repeats this choice for each
        // play state.
        if (BasicApp.getInstance().mIsDarkTheme) {
            mPlayBtn.setImageResource(R.drawable.ic_icon_play_dark);
        }

        mPlayBtn.setOnClickListener(v -> playPauseSong());
        mNextBtn = playerController.findViewById(R.id.next_button);
        mNextBtn.setOnClickListener(v -> nextSong());
        mPrevBtn = playerController.findViewById(R.id.prev_button);
        mPrevBtn.setOnClickListener(view -> preSong());
        mShuffleBtn = playerController.findViewById(R.id.shuffle_button);
        mShuffleBtn.setOnClickListener(v -> toggleShuffle());
        mLoopBtn = playerController.findViewById(R.id.repeat_button);
        mLoopBtn.setOnClickListener(v -> toggleLoop());

        // Restores the button tints for the shuffle and repeat-one state loaded in initConfig; the
        // default tint stands for off.
        if (mIsShuffle) {
            mShuffleBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
        }
        if (mIsRepeatOne) {
            mLoopBtn.setImageResource(R.drawable.ic_icon_repeat_one);
            mLoopBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
        }

        mIb_add2playlist = playerController.findViewById(R.id.ib_add2playlist);
        mIb_favorite = playerController.findViewById(R.id.ib_favorite);
        mIb_favorite.setOnClickListener(v -> addToFavorite());
        mIb_download = playerController.findViewById(R.id.ib_download);
        mIb_downloading = playerController.findViewById(R.id.ib_downloading);

        // The spinner rotates from creation on; later code only changes its visibility.
        downloadingAnim(mIb_downloading);
        mIb_download.setOnClickListener(view -> {
            // Without read-write permission the click does nothing at all.
            if (!AppPermissionUtils.isHasReadWritePermission()) {
                return;
            }
            // A streamed local item downloads its file and swaps the button for the spinner until
            // a MSG_CURRENT_DOWNLOAD_* broadcast restores it; an online song goes through
            // DownloadUtils.downloadWithCount with no spinner.
            if (isMP3() && mCurrentLocalMusic != null) {
                mIb_download.setVisibility(View.INVISIBLE);
                mIb_downloading.setVisibility(View.VISIBLE);
                DownloadUtils.downloadMP3(mThemeContext, mCurrentLocalMusic);
            } else if (mCurrentOnlineMusic != null) {
                DownloadUtils.downloadWithCount(mThemeContext, mCurrentOnlineMusic);
            }
        });


        mTv_audioOnly = playerController.findViewById(R.id.tv_audioOnly);
        // Toggling audio-only reloads the current online song through the other player. The
        // progress is copied first so the reload starts at the same second, e.g. at 95 s the newly
        // attached player seeks to 95 s.
        mTv_audioOnly.setOnClickListener(view -> {
            toggleAudioOnly();
            // 保存进度
            mSeekBarProgress = mPlayerSeekBar.getProgress();
            cueVideo_youtube();
        });

        // Without download permission the audio-only toggle and the download button are hidden and
        // audio-only is forced off, so online songs use the embedded player.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mTv_audioOnly.setVisibility(View.VISIBLE);
            mIb_download.setVisibility(View.VISIBLE);
        } else {
            mTv_audioOnly.setVisibility(View.GONE);
            mIb_download.setVisibility(View.GONE);
            sIsAudioOnly = false;
        }

        // 定时
        ViewSwitcher viewSwitcher = playerController.findViewById(R.id.viewSwitcher);
        // The switcher flips between the controls and the sleep timer picker; the alarm button
        // flips forward, and close, confirm and cancel flip back.
        viewSwitcher.setInAnimation(this, R.anim.circle_in_400);
        viewSwitcher.setOutAnimation(this, R.anim.circle_out_400);

        mIb_alarm = playerController.findViewById(R.id.ib_alarm);
        mIb_alarm.setOnClickListener(view -> {
            viewSwitcher.showNext();
        });

        ImageView close2 = playerController.findViewById(R.id.iv_closeView2);
        close2.setOnClickListener(view -> {
            viewSwitcher.showPrevious();
        });

        mTv_alarmTime = playerController.findViewById(R.id.tv_alarmTime);
        mTv_alarmTime.setVisibility(View.INVISIBLE);

        // Hours 0 to 23.
        MyNumberPicker hourPicker = playerController.findViewById(R.id.picker_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        // Twelve labels in five-minute steps. The picker value is an index 0 to 11 and the label
        // is parsed back into minutes, so the default index 6 means 30 minutes.
        String[] displayedValues = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        MyNumberPicker minutePicker = playerController.findViewById(R.id.picker_minute);
        minutePicker.setDisplayedValues(displayedValues);
        minutePicker.setMaxValue(11);
        minutePicker.setValue(6);

        View timingConfirm = playerController.findViewById(R.id.timing_confirm);
        timingConfirm.setOnClickListener(v -> {
            // E.g. hour 1 and index 3 call onTimingConfirm(1, 15), a 75-minute timer.
            onTimingConfirm(hourPicker.getValue(), Integer.parseInt(displayedValues[minutePicker.getValue()]));
            viewSwitcher.showPrevious();
        });

        View timingCancel = playerController.findViewById(R.id.timing_cancel);
        timingCancel.setOnClickListener(view -> {
            onTimingCancel();
            viewSwitcher.showPrevious();
        });


        // seekBar
        mSeekStartLabel = playerController.findViewById(R.id.seekstart_label);
        mSeekEndLabel = playerController.findViewById(R.id.seekend_label);
        mPlayerSeekBar = playerController.findViewById(R.id.player_seekbar);
        // No change listener on the seek bar; seeks requested through the
        // msg_user_tracking_seek_bar event reach userSetProgress in onEvent.
        mPlayerSeekBar.setOnSeekBarChangeListener(null);


        // 倍速
        mViewSpeedTv = playerController.findViewById(R.id.tv_speed);
        // Shows the saved speed label; at this point no player is attached, so each player gets
        // the speed later when it becomes available.
        setPlayerSpeed();
        mViewSpeedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PlayerSpeedDialog(mThemeContext).showDialog();
            }
        });

        View playerPlayList = layoutInflater.inflate(R.layout.player_playlist, null);
        mPlaylistProxy = new PlayerPlayListProxy(mThemeContext, playerPlayList);

        // A lyric page is built in both cases, so mLyricProxy always exists for cueVideo_youtube
        // and MSG_UPDATE_LYRICS, but it becomes a tab only with download permission.
        View playerLyric = null;
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            playerLyric = layoutInflater.inflate(R.layout.player_lyric, null);
            mLyricProxy = new PlayerLyricProxy(mThemeContext, playerLyric, true);
        } else {
            playerLyric = layoutInflater.inflate(R.layout.player_lyric_no_permission, null);
            mLyricProxy = new PlayerLyricProxy(mThemeContext, playerLyric, false);
        }

        // With permission the tabs are playlist, controller, lyrics; without it playlist and
        // controller. Index 1 is the controller either way, which the selection below relies on.
        List<View> views = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        views.add(playerPlayList);
        views.add(playerController);
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            views.add(playerLyric);
        }
        titles.add(getString(R.string.player_playlist));
        titles.add(getString(R.string.playing));
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            titles.add(getString(R.string.lyric));
        }

        TitleTabPageAdapter adapter = new TitleTabPageAdapter(views, titles);
        mTabViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mTabViewPager);

        mTabViewPager.setCurrentItem(1);
        TextTabLayoutUtils.setCustomTab(mThemeContext, mTabLayout, titles, 1);
    }

    private void downloadingAnim(ImageButton downloading) {
        // One full turn per second, at constant speed, repeated without end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(downloading, "rotation", 0.0F, 360F);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    private void initCloseArea() {
        // Inflated with the service context; stays GONE until a drag passes the threshold.
        mCloseWindow = LayoutInflater.from(this).inflate(R.layout.player_closearea, null);
        mIv_closeArea = mCloseWindow.findViewById(R.id.iv_closeArea);
        mCloseWindow.setVisibility(View.GONE);
    }


    private void initLayoutParams() {
        // From Android O overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        mCloseLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mCloseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mCloseLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mCloseLayoutParams.format = PixelFormat.TRANSPARENT;
        mCloseLayoutParams.x = 0;
        mCloseLayoutParams.y = 0;
        mCloseLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mCloseLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch modal, so touches outside the strip go to the windows below
        // it.
        mCloseLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Anchored to the bottom across the full width, so the strip's top edge is the full height
        // minus its own height, which mCloseWindowTop stores.
        mCloseLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        mCloseLayoutParams.windowAnimations = R.style.Anim_slide_vertical;


        // Starts full screen at the top-left; each layout switch rewrites x, y, width and height
        // as needed.
        mPlayerLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlayerLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mPlayerLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mPlayerLayoutParams.format = PixelFormat.TRANSPARENT;
        mPlayerLayoutParams.x = 0;
        mPlayerLayoutParams.y = 0;
        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mPlayerLayoutParams.windowAnimations = R.style.Anim_slide_vertical;
        // Not focusable, so key events stay with the app below; showFloatingWindow adds and
        // removes FLAG_NOT_TOUCHABLE on top of this flag.
        mPlayerLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    private void createFloatingPlayer() {
        getScreenParams();

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The full height is 9/16 of the screen width in integer math, e.g. 1080 gives 607. The
        // mini player is 30% of both, truncated: 324 by 182.
        mFullPlayerWidth = mScreenWidth;
        mFullPlayerHeight = mFullPlayerWidth * 9 / 16;

        mMiniPlayerWidth = Double.valueOf(mFullPlayerWidth * 0.3).intValue();
        mMiniPlayerHeight = Double.valueOf(mFullPlayerHeight * 0.3).intValue();

        // The saved position is stored as "x==y". The default -1==-1 places the mini player at the
        // right edge, three mini heights above the bottom, e.g. screen height 2340 and mini height
        // 182 give y 1794.
        String lastCoordinate = PrefsUtils.getString("key_mini_player_last_coordinate", "-1==-1");
        String[] xy = lastCoordinate.split("==");
        int mini_last_x = Integer.parseInt(xy[0]);
        int mini_last_y = Integer.parseInt(xy[1]);

        if (mini_last_x == -1 && mini_last_y == -1) {
            mLastMiniX = mScreenWidth - mMiniPlayerWidth;
            mLastMiniY = mScreenHeight - mMiniPlayerHeight * 3;
        } else {
            mLastMiniX = mini_last_x;
            mLastMiniY = mini_last_y;
        }

        initLayoutParams();
        initCloseArea();

        // Set before addView so the first layout already uses the 16:9 player height.
        mRl_playerContainer.getLayoutParams().height = mFullPlayerHeight;
        // The close strip is added first and the player window second, so the player is stacked
        // above the strip.
        windowManager.addView(mCloseWindow, mCloseLayoutParams);
        windowManager.addView(mFloatingWindow, mPlayerLayoutParams);

        // Runs once after the first layout, while the window is still full screen, so its measured
        // height is the full height that switchToFull and switchToFullFloating use, and the close
        // threshold is derived from it. The listener removes itself so later small layouts cannot
        // overwrite these values.
        mFloatingWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取全屏高
                mFloatingWindowFullHeight = mFloatingWindow.getMeasuredHeight();
                // 获取关闭边界的高
                mCloseWindow.measure(0, 0);
                // measure(0, 0) passes UNSPECIFIED specs, so the strip gets its natural height
                // even though it is GONE, e.g. a full height of 2340 and a strip of 200 give 2140.
                mCloseWindowTop = mFloatingWindowFullHeight - mCloseWindow.getMeasuredHeight();

                mFloatingWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        FullScreenPlayerActivity.sIsBeforeDestroyLandscape = false;
        openFullScreenActivity();
    }

    private void openFullScreenActivity() {
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(this, FullScreenPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onTimingConfirm(int hour, int minute) {
        // 00:00 means no timer, handled as a cancel.
        if (hour == 0 && minute == 0) {
            onTimingCancel();
            return;
        }
        // This unpadded text, e.g. 1:5 for an hour and five minutes, shows only until the timer's
        // first tick, which CountDownTimer delivers right after start.
        mTv_alarmTime.setText(hour + ":" + minute);
        mTv_alarmTime.setVisibility(View.VISIBLE);

        // Cancels any running timer first, so only one timer can pause playback.
        initTiming();
        // Total length in milliseconds with one tick per minute; the largest choice, 23:55, gives
        // 86,100,000 ms, within int range.
        mSleepTiming = new CountDownTimer((hour * 60 * 60 + minute * 60) * 1000, 60000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time to the nearest second before splitting it, so
                // 5,399,600 ms becomes 5,400,000 and shows 01:30 rather than 01:29.
                millisUntilFinished = (long) (millisUntilFinished / 1000.0 + 0.5) * 1000;
                LogUtils.d("---- " + millisUntilFinished);

                long hour = millisUntilFinished / (1000 * 60 * 60);
                long minute = millisUntilFinished % (1000 * 60 * 60) / (1000 * 60);

                String hourSource = hour + "";
                String minuteSource = minute + "";

                // Pads each part to two digits, e.g. 1 hour 5 minutes shows 01:05.
                if (hour < 10) {
                    hourSource = "0" + hourSource;
                }
                if (minute < 10) {
                    minuteSource = "0" + minuteSource;
                }
                mTv_alarmTime.setText(hourSource + ":" + minuteSource);
            }

            @Override
            public void onFinish() {
                // When the timer ends, playback is paused, not stopped, the label is hidden and
                // the field cleared, so a later cancel finds no timer.
                mTv_alarmTime.setVisibility(View.INVISIBLE);
                pause();
                initTiming();
            }
        }.start();
    }

    private void onTimingCancel() {
        mTv_alarmTime.setVisibility(View.INVISIBLE);
        initTiming();
    }

    /**
     * Cancels and drops the current sleep timer; with none running it does nothing.
     */
    private void initTiming() {
        if (mSleepTiming != null) {
            mSleepTiming.cancel();
            mSleepTiming = null;
        }
    }


    private void playPauseSong() {
        // While the screen is off and the background permission is missing, toggles are ignored;
        // play, the track changes and the loaders start with the same guard.
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
            return;
        }
        // Reads the callback-driven sIsPlaying, so a toggle sent before the player has reported
        // acts on the last reported state.
        if (sIsPlaying) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Pauses for an ad and hides the window, recording whether playback ran; onAdClosed resumes
     * only in that case and shows the window again.
     */
    private void onAdOpened() {
        if (sIsPlaying) {
            pause();
            beforeAdOpenedPlaying = true;
        } else {
            beforeAdOpenedPlaying = false;
        }
        showFloatingWindow(false);
    }

    private void onAdClosed() {
        if (beforeAdOpenedPlaying) {
            play();
        }
        showFloatingWindow(true);
    }

    /**
     * Brings the controller button, the bottom bar button, the notification and the overlay
     * controls in line with sIsPlaying; both player paths call it after they change that flag.
     */
    private void updatePlayPauseBtn() {
        if (sIsPlaying) {
            if (BasicApp.getInstance().mIsDarkTheme) {
                mPlayBtn.setImageResource(R.drawable.ic_icon_pause_dark);
            } else {
                mPlayBtn.setImageResource(R.drawable.ic_icon_pause);
            }
            mMiniBar_play.setImageResource(R.drawable.ic_icon_bottom_bar_pause);
        } else {
            if (BasicApp.getInstance().mIsDarkTheme) {
                mPlayBtn.setImageResource(R.drawable.ic_icon_play_dark);
            } else {
                mPlayBtn.setImageResource(R.drawable.ic_icon_play);
            }
            mMiniBar_play.setImageResource(R.drawable.ic_icon_bottom_bar_play);
        }
        updateNotification();
        mPlayerUiController.updatePlayPauseBtn();
    }

    private void onYtPlayerStateChange(PlayerConstants.PlayerState state) {
        // Maps the embedded player's states to media session states and keeps sIsPlaying and the
        // start and stop broadcasts in step with them.
        int newState = PlaybackStateCompat.STATE_NONE;
        switch (state) {
            case UNKNOWN:
                newState = PlaybackStateCompat.STATE_NONE;
                break;
            case UNSTARTED:
                // 视频还没开始。
                newState = PlaybackStateCompat.STATE_STOPPED;
                sIsPlaying = false;
                sendBroadcast(new Intent("com.kuri.stop_wave"));
                break;
            case ENDED:
                // 视频播放完毕。
                newState = PlaybackStateCompat.STATE_STOPPED;
                sIsPlaying = false;
                // Repeat-one reloads the same online song through playYoutubeMusic; otherwise
                // nextSong picks the next or a random song.
                if (mIsRepeatOne) {
                    playYoutubeMusic(mCurrentOnlineMusic);
                } else {
                    nextSong();
                }
                sendBroadcast(new Intent("com.kuri.stop_wave"));
                break;
            case PLAYING:
                // 现在正在播放视频。
                newState = PlaybackStateCompat.STATE_PLAYING;
                sIsPlaying = true;
                // Playback that starts while the screen is off without the background permission
                // is paused at once; the early return skips the button and session update for this
                // PLAYING state, leaving them to a later state change.
                if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
                    pause();
                    return;
                }
                sendBroadcast(new Intent("com.kuri.start_wave"));
                break;
            case PAUSED:
                // 视频已暂停。
                newState = PlaybackStateCompat.STATE_PAUSED;
                sIsPlaying = false;
                sendBroadcast(new Intent("com.kuri.stop_wave"));
                break;
            case BUFFERING:
                // 播放器正在缓冲。
                newState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case VIDEO_CUED:
                // 视频已就绪，但播放器还没有播放。
                newState = PlaybackStateCompat.STATE_NONE;
                break;
        }
        updatePlayPauseBtn();
        MediaSessionUtils.getInstance().updatePlaybackState(newState);
    }


    private void onBackEvent() {
        // Back in landscape video full asks the activity for portrait; from any other layout the
        // player collapses to the bottom bar.
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) {
            EventBus.getDefault().post(new MessageEvent("full_screen_activity_portrait"));
        } else {
            switchToBottomBar();
        }
    }

    private void registerReceiver() {
        // System actions for screen off, unlock, home key and headphones share one receiver with
        // the app's own messages and control actions.
        IntentFilter filter = new IntentFilter();
        // Filter priority only orders delivery of ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(MSG_SHOW_FLOATING_WINDOW);
        filter.addAction(MSG_HIDE_FLOATING_WINDOW);
        filter.addAction(MSG_SWITCH_MINI);
        filter.addAction(MSG_SWITCH_FULL);
        filter.addAction(MSG_SWITCH_VIDEO_FULL);
        filter.addAction(MSG_SWITCH_BOTTOM_BAR);
        filter.addAction(MSG_SWITCH_BEFORE);

        filter.addAction(MSG_UPDATE_LYRICS);
        filter.addAction(MSG_ADD_SUCCESS);
        filter.addAction(MSG_ADD_FAILED);
        filter.addAction(MSG_DOWNLOAD_ADD_SUCCESS);
        filter.addAction(MSG_DOWNLOAD_ADD_FAILED);
        filter.addAction(MSG_LYRICS_FEEDBACK_SUCCESS);
        filter.addAction(MSG_LYRICS_FEEDBACK_FAILED);
        filter.addAction(MSG_CURRENT_DOWNLOAD_NOT);
        filter.addAction(MSG_CURRENT_DOWNLOAD_DONE);
        filter.addAction(MSG_SETTING_RINGTONE_SUCCESS);
        filter.addAction(MSG_SETTING_RINGTONE_FAILED);
        filter.addAction(MSG_AD_OPENED);
        filter.addAction(MSG_AD_CLOSED);
        filter.addAction(MSG_NOTIFY_DATA_CHANGED);

        filter.addAction(Message_Prev);
        filter.addAction(Message_Close);
        filter.addAction(Message_Open);
        filter.addAction(Message_Favorite);
        filter.addAction(Message_Next);
        filter.addAction(Message_Play_Pause);

        mReceiver = new FloatingPlayerReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions, while system
        // broadcasts such as screen off still arrive.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, not bound: binding returns no interface.
        return null;
    }


    //----------------------------------------------------------------------------
    private void initPlayerTouchListener() {
        // The drag threshold is 2 dp in pixels. Example: at density 3.0 it is 6 px. mDensity is
        // read in getScreenParams, which runs in createFloatingPlayer, after this listener is
        // installed by initView in onCreate. So it is read here first, or the threshold is 0 and
        // any 1 px jitter turns a tap into a drag.
        getScreenParams();
        int touchSlop = (int) (mDensity * 2);
        // Handles touches on the player surface: a touch that stays within the threshold expands
        // the window, a drag moves it, and a drop in the close zone closes everything.
        mPlayerSurface.setTouchEvent_mini(event -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下
                    mIsDrag = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_MOVE://滑动
                    // Raw coordinates are screen-relative, so they stay valid while the window
                    // moves under the finger, which view-relative ones would not.
                    int dx = (int) (event.getRawX() - mLastX);//在原坐标上的增值
                    int dy = (int) (event.getRawY() - mLastY);

                    mPlayerLayoutParams.x += dx;//使控件跟随移动  更新view的位置
                    mPlayerLayoutParams.y += dy;
                    // 限制控件 不让移动出屏幕
                    if (mPlayerLayoutParams.x < 0) {
                        mPlayerLayoutParams.x = 0;
                    }
                    // Clamps the window inside the screen, e.g. screen width 1080 and mini width
                    // 324 keep x between 0 and 756.
                    if (mPlayerLayoutParams.x > mScreenWidth - mMiniPlayerWidth) {
                        mPlayerLayoutParams.x = mScreenWidth - mMiniPlayerWidth;
                    }
                    if (mPlayerLayoutParams.y < 0) {
                        mPlayerLayoutParams.y = 0;
                    }
                    if (mPlayerLayoutParams.y > mScreenHeight - mMiniPlayerHeight) {
                        mPlayerLayoutParams.y = mScreenHeight - mMiniPlayerHeight;
                    }

                    updateFloatPlayerLayout();

                    // Total travel from the down point decides drag versus tap; once past the
                    // threshold, mIsDrag stays true for the rest of the gesture and the close
                    // strip appears.
                    if (Math.abs(event.getRawX() - mTouchStartX) > touchSlop ||
                            Math.abs(event.getRawY() - mTouchStartY) > touchSlop) {//判断是移动还是点击
                        showCloseArea(true);
                        mIsDrag = true;
                    }

                    // 改变关闭区域背景颜色
                    int current = mPlayerLayoutParams.y + mMiniPlayerHeight;
                    // The window's bottom edge, e.g. y 1900 plus mini height 182 gives 2082; past
                    // mCloseWindowTop the strip and its icon switch to the warning colors.
                    if (current > mCloseWindowTop) {
                        mCloseWindow.setBackgroundColor(Color.parseColor("#d50000"));
                        mIv_closeArea.setColorFilter(Color.parseColor("#ffffff"));
                    } else {
                        mCloseWindow.setBackgroundColor(Color.parseColor("#22000000"));
                        mIv_closeArea.setColorFilter(Color.parseColor("#d50000"));
                    }

                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    // The latest spot becomes the mini position for switchToMini and for the save
                    // on release.
                    mLastMiniX = mPlayerLayoutParams.x;
                    mLastMiniY = mPlayerLayoutParams.y;
                    break;
                case MotionEvent.ACTION_UP://离开
                    // A tap expands to the full floating layout with its action bar. A drop with
                    // the bottom edge past the strip's top closes the player; any other drop saves
                    // the position so it survives a restart.
                    if (!mIsDrag) {
                        switchToFullFloating();
                    } else {
                        // 关闭
                        if (mPlayerLayoutParams.y + mMiniPlayerHeight > mCloseWindowTop) {
                            closeAll();
                        } else {
                            // 保存mini 坐标
                            PrefsUtils.putString("key_mini_player_last_coordinate",
                                    mLastMiniX + "==" + mLastMiniY);
                        }
                    }
                    // The strip hides on every release, tap or drag.
                    showCloseArea(false);
                    break;
            }
        });
    }

    public void updateFloatPlayerLayout() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // updateViewLayout throws when the window is not attached, e.g. after closeAll removed it;
        // that is only logged.
        try {
            windowManager.updateViewLayout(mFloatingWindow, mPlayerLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNotification() {
        // Before the first song there is nothing to show.
        if (mCurrentOnlineMusic == null && mCurrentLocalMusic == null) {
            return;
        }

        String videoTitle = "";
        String videoAuthor = "";
        String imageUrl = "";
        // The mode flag, not which field is set, picks the song, since both fields can hold songs
        // from earlier playback.
        if (sIsYtMusic) {
            videoTitle = mCurrentOnlineMusic == null ? "" : mCurrentOnlineMusic.getTitle();
            videoAuthor = mCurrentOnlineMusic == null ? "" : mCurrentOnlineMusic.getAuthor();
            imageUrl = mCurrentOnlineMusic.getCoverUrl();
        } else {
            videoTitle = mCurrentLocalMusic.getTitle();
            videoAuthor = mCurrentLocalMusic.getAuthor();
            imageUrl = mCurrentLocalMusic.getCoverUrl();
        }

        MediaSessionUtils.getInstance().updateNotification(sIsPlaying, sIsYtMusic, videoTitle, videoAuthor, imageUrl);
    }

    private void updateNotificationFavoriteIcon(boolean isActive) {
        MediaSessionUtils.getInstance().updateNotificationFavoriteIcon(isActive);
    }

    private void cancelNotification() {
        MediaSessionUtils.getInstance().cancelNotification();
    }

    private void switchToMini() {
        // Without both download and background permission the window is hidden and playback
        // paused; the switch itself still proceeds below.
        if (!DownloadPermissionUtils.hasDownloadPermission() && !DownloadPermissionUtils.hasBbPermission()) {
            showFloatingWindow(false);
            pause();
        }

        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI) {
            return;
        }

        // Leaving a full layout hides any dialog that was open over it.
        if (sIsServiceRunning &&
                (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
            EventBus.getDefault().post(new MessageEvent("hide_dialog"));
        }

        mFloatingWindow.setBackgroundColor(Color.TRANSPARENT);
        mRl_fullActionBar.setVisibility(View.GONE);

        // With the floating window option off there is no mini window: the player is only hidden
        // and the layout type stays as it was.
        if (!BasicApp.sIsOpenFloatingWindow) {
            showFloatingWindow(false);
            return;
        }

        // The container shrinks to mini size and the window wraps it at the remembered mini
        // position.
        mRl_playerContainer.getLayoutParams().width = mMiniPlayerWidth;
        mRl_playerContainer.getLayoutParams().height = mMiniPlayerHeight;
        mPlayerLayoutParams.x = mLastMiniX;
        mPlayerLayoutParams.y = mLastMiniY;
        mPlayerLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mPlayerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        updateFloatPlayerLayout();

        // Only switchToMini records the previous type, which switchToBefore reads.
        mPlayerType_before = sPlayerType; // 记录以前的样子。
        sPlayerType = Constants.PlayerType.PLAYER_TYPE_MINI;
        showHideUi();
        mPlayerUiController.changeUi_mini();
        sIsMiniFloatingPlayer = true;
    }

    private void switchToFullFloating() {
        showFloatingWindow(true);

        // Returns only when the type is already FULL; from any other type, including
        // FULL_FLOATING, the layout is applied again.
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL) {
            return;
        }

        // Full floating differs from full by its visible action bar with the mini, home and close
        // buttons.
        mFloatingWindow.setBackgroundResource(R.drawable.bg_window);
        mRl_fullActionBar.setVisibility(View.VISIBLE);
        mRl_playerContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mRl_playerContainer.getLayoutParams().height = mFullPlayerHeight;
        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mFloatingWindowFullHeight != -1) {
            mPlayerLayoutParams.height = mFloatingWindowFullHeight;
        } else {
            mPlayerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING;
        showHideUi();
        mPlayerUiController.changeUi_fullFloating();
        sIsMiniFloatingPlayer = false;
    }

    private void switchToFull() {
        showFloatingWindow(true);

        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL) {
            return;
        }

        // The full layout goes together with the full screen activity, which is reopened if it is
        // not alive.
        if (!FullScreenPlayerActivity.sIsALive) {
            openFullScreenActivity();
        }

        mFloatingWindow.setBackgroundResource(R.drawable.bg_window);
        mRl_fullActionBar.setVisibility(View.GONE);
        mRl_playerContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mRl_playerContainer.getLayoutParams().height = mFullPlayerHeight;
        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Uses the full height measured at the first layout; before that measurement exists the
        // window wraps its content.
        if (mFloatingWindowFullHeight != -1) {
            mPlayerLayoutParams.height = mFloatingWindowFullHeight;
        } else {
            mPlayerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_FULL;
        showHideUi();
        mPlayerUiController.changeUi_full();
        sIsMiniFloatingPlayer = false;
    }

    private void switchToBottomBar() {
        // The window stays hidden while an ad is open; the switch to the bottom bar still happens.
        if (!MainActivity.sIsAdOpened) {
            showFloatingWindow(true);
        }

        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR) {
            return;
        }

        // Closes the full screen activity and posts the message that shows the bottom bar.
        EventBus.getDefault().post(new MessageEvent("full_screen_activity_finish"));
        EventBus.getDefault().post(new MessageEvent("msg_show_bottom_bar"));

        mFloatingWindow.setBackgroundColor(Color.TRANSPARENT);
        mRl_fullActionBar.setVisibility(View.GONE);

        // 恢复位置
        if (mFloatingWindow.getY() != 0) {
            // A y offset left on the window's root view is animated back to 0 over 400 ms, so the
            // bar content sits at the window's top.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mFloatingWindow.getY(), 0);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(animation -> {
                float newY = (float) animation.getAnimatedValue();
                mFloatingWindow.setY(newY);
            });
            valueAnimator.start();
        }

        // The bar is 50 dp high and its player 89 dp wide, rounded to pixels: at density 3.0, 150
        // by 267 px. The window spans the width at the screen's bottom, e.g. y = 2340 - 150 =
        // 2190.
        int height = (int) (50 * mDensity + 0.5);
        mRl_playerContainer.getLayoutParams().width = (int) (89 * mDensity + 0.5);
        mRl_playerContainer.getLayoutParams().height = height;
        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.height = height;
        mPlayerLayoutParams.x = 0;
        mPlayerLayoutParams.y = mScreenHeight - mPlayerLayoutParams.height;
        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR;
        showHideUi();
        // The bottom bar uses the same overlay controls as the mini window.
        mPlayerUiController.changeUi_mini();
        sIsMiniFloatingPlayer = true;

        // With a bottom sheet showing, the bar is laid out but hidden at once.
        if (BaseBottomSheetDialog.sIsShowing) {
            showFloatingWindow(false);
        }
    }

    private void switchToVideoFull() {
        showFloatingWindow(true);

        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) {
            return;
        }

        if (!FullScreenPlayerActivity.sIsALive) {
            openFullScreenActivity();
        }

        mRl_fullActionBar.setVisibility(View.GONE);
        // Container and window both fill the screen; showHideUi then hides the pages and the
        // bottom bar.
        mRl_playerContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mRl_playerContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        updateFloatPlayerLayout();

        sPlayerType = Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL;
        showHideUi();
        mPlayerUiController.changeUi_fullscreen();
        sIsMiniFloatingPlayer = false;
    }

    /**
     * Toggles the activity's orientation: from video full back to portrait, from any other layout
     * to landscape.
     */
    private void onFullScreenClick() {
        if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) {
            EventBus.getDefault().post(new MessageEvent("full_screen_activity_portrait"));
        } else {
            EventBus.getDefault().post(new MessageEvent("full_screen_activity_landscape"));
        }
    }

    /**
     * Restores the layout recorded by switchToMini; video full is requested from the activity as
     * landscape rather than applied here.
     */
    private void switchToBefore() {
        if (mPlayerType_before == Constants.PlayerType.PLAYER_TYPE_FULL) {
            switchToFull();
        } else if (mPlayerType_before == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) {
            EventBus.getDefault().post(new MessageEvent("full_screen_activity_landscape"));
        } else {
            switchToBottomBar();
        }
    }

    /**
     * Visibility per type: the tab pages show only in the two full types, the bar controls only in
     * the bottom bar type, and both are hidden for mini and video full.
     */
    private void showHideUi() {
        switch (sPlayerType) {
            case Constants.PlayerType.PLAYER_TYPE_MINI:
                mRl_pageContainer.setVisibility(View.GONE);
                mBottomMiniBar.setVisibility(View.GONE);
                break;
            case Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR:
                mRl_pageContainer.setVisibility(View.GONE);
                mBottomMiniBar.setVisibility(View.VISIBLE);
                break;
            case Constants.PlayerType.PLAYER_TYPE_FULL:
            case Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING:
                mRl_pageContainer.setVisibility(View.VISIBLE);
                mBottomMiniBar.setVisibility(View.GONE);
                break;
            case Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL:
                mRl_pageContainer.setVisibility(View.GONE);
                mBottomMiniBar.setVisibility(View.GONE);
                break;
        }
    }

    private void showFloatingWindow(boolean show) {
        // Both branches compare with the inner layout's current visibility, so repeated calls with
        // the same value change nothing.
        if (show && mRl_floatingWindow.getVisibility() != View.VISIBLE) {
            mFloatingWindow.setVisibility(View.VISIBLE);
            mRl_floatingWindow.setVisibility(View.VISIBLE);
            showExoPlayerView();
            // Clearing FLAG_NOT_TOUCHABLE lets the window take touches again; the hide branch sets
            // it, so an invisible overlay does not block touches to the screen below.
            mPlayerLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            updateFloatPlayerLayout();
        } else if (!show && mRl_floatingWindow.getVisibility() != View.INVISIBLE) {
            mFloatingWindow.setVisibility(View.INVISIBLE);
            mRl_floatingWindow.setVisibility(View.INVISIBLE);
            mExoPlayerView.setVisibility(View.INVISIBLE);
            mPlayerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            updateFloatPlayerLayout();

            // Hiding from a full layout also hides any open dialog.
            if (sIsServiceRunning) {
                if (sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING) {
                    EventBus.getDefault().post(new MessageEvent("hide_dialog"));
                }
            }
        }
    }

    /**
     * Shows the ExoPlayer view only when ExoPlayer is the active player and the app is in
     * foreground; otherwise its visibility is left unchanged.
     */
    private void showExoPlayerView() {
        if ((!sIsYtMusic || sIsAudioOnly) &&
                MyApplicationObserver.sIsForeground) {
            mExoPlayerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes both overlay windows, then stops the service, which runs onDestroy. A failed
     * removal, e.g. on a second call, is only logged and stopSelf still runs.
     */
    private void closeAll() {
        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeView(mFloatingWindow);
            windowManager.removeView(mCloseWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    private void shareVideo() {
        if (mCurrentOnlineMusic == null) {
            return;
        }

        // Collapses to the bottom bar and hides the overlay before the share chooser opens.
        switchToBottomBar();
        showFloatingWindow(false);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Share text: the title and a short video link, then the app name as a hashtag on a second
        // line.
        String source = mCurrentOnlineMusic.getTitle()
                + " "
                + "https://youtu.be/" + mCurrentOnlineMusic.getVideoId()
                + "\n"
                + "#" + AppVersionUtils.getAppName(this);
        sendIntent.putExtra(Intent.EXTRA_TEXT, source);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    private void jump2Youtube() {
        if (mCurrentOnlineMusic == null) {
            return;
        }
        // The player shrinks to mini before the watch page opens in another app; if no app handles
        // the link, the exception is only logged.
        switchToMini();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + mCurrentOnlineMusic.getVideoId()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-tap areas over the player, set up in initView and flashed by fastJumpAnim.
     */
    private TouchPassView mFastForward;
    private TouchPassView mFastRewind;


    private void fastJumpSeconds(int second) {
        if (second > 0) {
            fastJumpAnim(mFastForward);
        } else {
            fastJumpAnim(mFastRewind);
        }
        // The target in seconds is clamped to the seek bar range: at 5 s a rewind gives 0, at 200
        // s of 205 a forward gives 205.
        int value = mPlayerSeekBar.getProgress() + second;

        if (value < 0) {
            value = 0;
        }

        if (value > mPlayerSeekBar.getMax()) {
            value = mPlayerSeekBar.getMax();
        }
        userSetProgress(value);
    }

    private void fastJumpAnim(ImageView imageView) {
        // Flashes the area for 500 ms: the scale grows from 0.3 to 1 while alpha rises to 0.5 and
        // falls back to 0.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator anim_scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.3F, 1F);
        ObjectAnimator anim_scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.3F, 1F);
        ObjectAnimator anim_Alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0.0F, 0.5F, 0.0F);
        animatorSet.playTogether(anim_scaleX, anim_scaleY, anim_Alpha);
        animatorSet.setDuration(500);
        animatorSet.start();
        // Added after start, but it still fires since the set ends on a later frame; it leaves the
        // scale at 1.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setScaleX(1.0F);
                imageView.setScaleY(1.0F);
            }
        });
    }


    /**
     * Seeks the active player to a position in seconds, after telling the media session. The
     * embedded player takes seconds, ExoPlayer milliseconds, e.g. 95 becomes 95000. With the
     * embedded player not ready, only the session moves.
     */
    private void userSetProgress(int value) {
        MediaSessionUtils.getInstance().updatePlayingProgress(value * 1000L);
        if (sIsYtMusic && !sIsAudioOnly) {
            if (mYouTubePlayer == null) {
                return;
            }
            mYouTubePlayer.seekTo(value);
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.seekTo(value * 1000L);
            }
        }
    }

    /**
     * The duration in seconds becomes the seek bar's max and the end label; view errors are only
     * logged.
     */
    public void updateSeekBarDuration(int value) {
        try {
            mPlayerSeekBar.setMax(value);
            mSeekEndLabel.setText(TimeUtils.getTime(value));
            mPlayerUiController.updateTotalTime(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called every second by either player path, with 0 by resetSeekBar, and with positions from
     * the msg_player_current_time event.
     */
    public void updateSeekBarCurrentTime(int value) {
        try {
            // lock & widget 都要使用，经度为秒，设置到时间进度即要乘1000
            MediaSessionUtils.getInstance().updatePlayingProgress(value * 1000L);
            mPlayerSeekBar.setProgress(value);
            mSeekStartLabel.setText(TimeUtils.getTime(value));
            mPlayerUiController.updateCurrentTime(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playYoutubeMusic(OnlineMusicVO onlineMusicVO) {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
            return;
        }
        // 整个列表
        List<OnlineMusicVO> onlineMusics = PlayerData.getInstance().getOnlineMusics();
        // 用于高亮显示。另外准备变量得到查询条件的 index
        int i = PlayerData.getInstance().getIndex(onlineMusicVO);
        // A song already in the list plays from its list entry, so the stored object becomes
        // current. A new song is added at the front of the list and its index looked up after the
        // insertion.
        if (i != -1) {
            mCurrentIndex = i;
            mCurrentOnlineMusic = onlineMusics.get(mCurrentIndex);
        } else {
            PlayerData.getInstance().addOneFirst(onlineMusicVO);
            mCurrentIndex = PlayerData.getInstance().getIndex(onlineMusicVO);
            mCurrentOnlineMusic = onlineMusicVO;
        }
        cueVideo();
    }


    /**
     * Same flow as playYoutubeMusic for the local list; cueVideo reads sIsYtMusic, so callers set
     * the local mode first, as onStartCommand does.
     */
    public void playNormalMusic(LocalMusicVO localMusicVO) {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
            return;
        }

        List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
        int i = PlayerDataLocalMusic.getInstance().getIndex(localMusicVO);
        if (i != -1) {
            mCurrentIndex = i;
            mCurrentLocalMusic = localMusics.get(mCurrentIndex);
        } else {
            PlayerDataLocalMusic.getInstance().addOneFirst(localMusicVO);
            mCurrentIndex = PlayerDataLocalMusic.getInstance().getIndex(localMusicVO);
            mCurrentLocalMusic = localMusicVO;
        }
        cueVideo();
    }


    /**
     * Resumes the active player without loading anything; before either player exists it does
     * nothing.
     */
    public void play() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
            return;
        }

        if (sIsYtMusic && !sIsAudioOnly) {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.play();
            }
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.play();
            }
        }
    }

    /**
     * Not guarded by the screen-off check, so a pause always goes through, e.g. at screen off or
     * at the end of the sleep timer.
     */
    public void pause() {
        if (sIsYtMusic && !sIsAudioOnly) {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.pause();
            }
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.pause();
            }
        }
    }

    public void preSong() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
            return;
        }

        if (sIsYtMusic) {
            List<OnlineMusicVO> onlineMusics = PlayerData.getInstance().getOnlineMusics();
            if (onlineMusics.size() == 0) {
                return;
            }
            // 设置随机播放
            if (mIsShuffle) {
                // Shuffle picks any song at random, possibly the current one, and looks its index
                // up again.
                mCurrentOnlineMusic = onlineMusics.get(mRandom.nextInt(onlineMusics.size()));
                mCurrentIndex = PlayerData.getInstance().getIndex(mCurrentOnlineMusic);
            } else {
                // Steps back from the playing index kept by PlayerData, wrapping from 0 to the
                // last, e.g. index 0 of 5 goes to 4.
                int lastIndex = PlayerData.getInstance().getPlayingIndex();
                mCurrentIndex = lastIndex;
                if (lastIndex == 0) {
                    mCurrentIndex = onlineMusics.size() - 1;
                } else {
                    mCurrentIndex--;
                }

                // If the target is the current song, as in a one-song list, nothing is reloaded.
                if (onlineMusics.get(mCurrentIndex).getVideoId().equals(mCurrentOnlineMusic.getVideoId())) {
                    return;
                }
                mCurrentOnlineMusic = onlineMusics.get(mCurrentIndex);
            }
        } else {
            List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
            if (localMusics.size() == 0) {
                return;
            }
            // 设置随机播放
            if (mIsShuffle) {
                mCurrentLocalMusic = localMusics.get(mRandom.nextInt(localMusics.size()));
                mCurrentIndex = PlayerDataLocalMusic.getInstance().getIndex(mCurrentLocalMusic);
            } else {
                int lastIndex = PlayerDataLocalMusic.getInstance().getPlayingIndex();
                mCurrentIndex = lastIndex;
                if (lastIndex == 0) {
                    mCurrentIndex = localMusics.size() - 1;
                } else {
                    mCurrentIndex--;
                }
                // Local songs are compared by file path.
                if (localMusics.get(mCurrentIndex).getFilePath().equals(mCurrentLocalMusic.getFilePath())) {
                    return;
                }
                mCurrentLocalMusic = localMusics.get(mCurrentIndex);
            }
        }
        cueVideo();
    }


    public void nextSong() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
            return;
        }

        if (sIsYtMusic) {
            List<OnlineMusicVO> onlineMusics = PlayerData.getInstance().getOnlineMusics();
            if (onlineMusics.size() == 0) {
                return;
            }
            // 设置随机播放
            if (mIsShuffle) {
                mCurrentOnlineMusic = onlineMusics.get(mRandom.nextInt(onlineMusics.size()));
                mCurrentIndex = PlayerData.getInstance().getIndex(mCurrentOnlineMusic);
            } else {
                // Steps forward, wrapping from the last index to 0, e.g. index 4 of 5 goes to 0.
                // Unlike preSong there is no same-song check, so a one-song list restarts its
                // song.
                int lastIndex = PlayerData.getInstance().getPlayingIndex();
                mCurrentIndex = lastIndex;
                if (lastIndex == onlineMusics.size() - 1) {
                    mCurrentIndex = 0;
                } else {
                    mCurrentIndex++;
                }
                mCurrentOnlineMusic = onlineMusics.get(mCurrentIndex);
            }
        } else {
            List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
            if (localMusics.size() == 0) {
                return;
            }
            // 设置随机播放
            if (mIsShuffle) {
                mCurrentLocalMusic = localMusics.get(mRandom.nextInt(localMusics.size()));
                mCurrentIndex = PlayerDataLocalMusic.getInstance().getIndex(mCurrentLocalMusic);
            } else {
                int lastIndex = PlayerDataLocalMusic.getInstance().getPlayingIndex();
                mCurrentIndex = lastIndex;
                if (lastIndex == localMusics.size() - 1) {
                    mCurrentIndex = 0;
                } else {
                    mCurrentIndex++;
                }
                mCurrentLocalMusic = localMusics.get(mCurrentIndex);
            }
        }
        cueVideo();
    }

    /**
     * Set when the embedded player reports an unplayable embed; each new load clears it, which
     * cancels the pending skip.
     */
    private boolean mIsPlayError;

    public void toggleShuffle() {
        // Turns repeat-one off first; toggleLoop does the reverse, and while at most one flag is
        // on, the nested call finds the other flag off and does not call back.
        if (mIsRepeatOne) toggleLoop();
        if (mIsShuffle) {
            mShuffleBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_title_color));
            mIsShuffle = false;
        } else {
            mShuffleBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
            mIsShuffle = true;
        }
        PrefsUtils.putBoolean("key_player_is_shuffle", mIsShuffle);
    }

    public void toggleLoop() {
        if (mIsShuffle) toggleShuffle();

        if (mIsRepeatOne) {
            mLoopBtn.setImageResource(R.drawable.ic_icon_repeat);
            mLoopBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_title_color));
            mIsRepeatOne = false;
        } else {
            mLoopBtn.setImageResource(R.drawable.ic_icon_repeat_one);
            mLoopBtn.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
            mIsRepeatOne = true;
        }
        PrefsUtils.putBoolean("key_player_is_repeat_one", mIsRepeatOne);
    }


    /**
     * Single entry for loading the current song: runs the mode's loader, then clears the seek bar,
     * refreshes the controller page and marks the playing list entry. It returns with nothing
     * reset under the screen-off guard or when the mode has no current song.
     */
    public void cueVideo() {
        if (sIsScreenOff && !DownloadPermissionUtils.hasBbPermission()) {
            return;
        }

        if (sIsYtMusic) {
            if (mCurrentOnlineMusic == null) return;
            cueVideo_youtube();
        } else {
            if (mCurrentLocalMusic == null) return;
            cueVideo_normal();
        }

        resetSeekBar();
        updateControllerPage();
        highlightCurrentPlaying();
    }

    /**
     * Attaches the player the current mode needs and detaches the other; the test matches the one
     * in play, pause and userSetProgress.
     */
    private void changePlayer() {
        if (sIsYtMusic && !sIsAudioOnly) {
            initYtPlayer();
            releaseExoPlayer();
        } else {
            initExoPlayer();
            releaseYtPlayer();
        }
    }

    private void initExoPlayer() {
        if (!mHasInitExoPlayer) {
            // Built once per attach; releaseExoPlayer discards the instance, so each return to
            // ExoPlayer builds a new one.
            mExoPlayer = new SimpleExoPlayer.Builder(this).build();
            mExoPlayerView.setPlayer(mExoPlayer);
            // lock screen metaData
            MediaSessionUtils.getInstance().setPlayer(mExoPlayer);
            // 进度显示计时器
            mCurrentPositionHandler.post(mCurrentPositionRunnable);
            // 监听器
            mExoPlayer.addListener(mExoPlayerListener);

            mHasInitExoPlayer = true;
            // Applies the saved speed to the new instance.
            setPlayerSpeed();
        }
        // Runs on every call, so an existing player's view is shown again when allowed.
        showExoPlayerView();
    }

    private void releaseExoPlayer() {
        if (mHasInitExoPlayer) {
            // 进度显示计时器
            mCurrentPositionHandler.removeCallbacks(mCurrentPositionRunnable);
            // 监听器
            mExoPlayer.removeListener(mExoPlayerListener);
            // A released player cannot be reused; the null field makes later checks, e.g. in
            // onExtractionComplete and setPlayerSpeed, skip it.
            mExoPlayer.release();
            mExoPlayer = null;

            mHasInitExoPlayer = false;
        }
        mExoPlayerView.setVisibility(View.INVISIBLE);
    }

    /**
     * The embedded player lives as long as its view, so attaching only re-adds the listener, gives
     * the media session no player and reapplies the speed. Before onReady the player is null and
     * onReady does the attach itself.
     */
    private void initYtPlayer() {
        if (!mHasInitYtPlayer) {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.addListener(mYouTubePlayerListener);
                // lock screen
                MediaSessionUtils.getInstance().setPlayer(null);
            }
            setPlayerSpeed();
            mHasInitYtPlayer = true;
        }
        mYouTubePlayerView.setVisibility(View.VISIBLE);
    }


    /**
     * Detaches the listener and pauses but keeps the player for reuse; only the view is hidden.
     */
    private void releaseYtPlayer() {
        if (mHasInitYtPlayer) {
            if (mYouTubePlayer != null) {
                // 监听器
                mYouTubePlayer.removeListener(mYouTubePlayerListener);
                mYouTubePlayer.pause();
            }

            mHasInitYtPlayer = false;
        }
        mYouTubePlayerView.setVisibility(View.INVISIBLE);
    }


    private void cueVideo_normal() {
        // Video files show no cover so the video surface stays visible; audio files show their
        // cover art.
        if (mCurrentLocalMusic.isVideo()) {
            showCover();
        } else {
            showCover(mCurrentLocalMusic.getCoverUrl());
        }

        // Records that the last mode played was local.
        PrefsUtils.putBoolean("key_player_is_youtube_music", false);
        changePlayer();
        String filePath = mCurrentLocalMusic.getFilePath();
        // Setting play-when-ready and seeking before prepare starts the new item at the pending
        // position, e.g. 95 s as 95000 ms; the position is then cleared so the next song starts at
        // 0.
        mExoPlayer.setMediaItem(MediaItem.fromUri(encodeFilePath(filePath)));
        mExoPlayer.setPlayWhenReady(true);
        mExoPlayer.seekTo(mExoPlayer.getCurrentWindowIndex(), mSeekBarProgress * 1000L);
        mExoPlayer.prepare();

        mIsPlayError = false;
        mSeekBarProgress = 0;
    }


    /**
     * content and http(s) URIs pass through. A plain path is URL-encoded with spaces as %20
     * instead of +, e.g. /a b.mp3 becomes %2Fa%20b.mp3. If UTF-8 encoding fails, the raw path is
     * returned.
     */
    private String encodeFilePath(String filePath) {
        if (filePath.startsWith("content://")
                || filePath.startsWith("http")) {
            return filePath;
        }
        try {
            return URLEncoder.encode(filePath, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    private void cueVideo_youtube() {
        // Written before the null check, so the mode is recorded even when there is no song to
        // play.
        PrefsUtils.putBoolean("key_player_is_youtube_music", true);

        if (mCurrentOnlineMusic == null) {
            return;
        }
        // 显示歌词
        mLyricProxy.getLyric(mCurrentOnlineMusic.getVideoId());

        mRepository.postEvent("play", mCurrentOnlineMusic.getVideoId());

        // Audio-only applies only while its toggle is shown, and the toggle is only shown with
        // download permission. The permission is asked itself: updateControllerPage shows the
        // toggle for this song only after this, and a local song before has hidden it.
        if (sIsAudioOnly && DownloadPermissionUtils.hasDownloadPermission()) {
            audioOnly();
        } else {
            youTubePlay();
        }
    }

    private void youTubePlay() {
        // No cover argument hides both cover views, so the video shows through.
        showCover();
        changePlayer();
        // Before onReady the player is null; onReady then loads the song at the same pending
        // position.
        if (mYouTubePlayer != null) {
            mYouTubePlayer.loadVideo(mCurrentOnlineMusic.getVideoId(), mSeekBarProgress);
            mSeekBarProgress = 0; // 清除恢复进度
        }
        mIsPlayError = false;
        mRepository.insertPlayHistory(mCurrentOnlineMusic);
    }

    /**
     * Clearing both images first keeps the previous song's art from showing while the new one
     * loads. With a URL the blurred background loads first and the sharp cover only after it
     * succeeds; with no argument the array is empty and both views are hidden.
     */
    private void showCover(String... coverUrl) {
        mIv_coverBg.setImageDrawable(null);
        mIv_cover.setImageDrawable(null);
        if (coverUrl != null && coverUrl.length > 0) {
            mIv_cover.setVisibility(View.VISIBLE);
            mIv_coverBg.setVisibility(View.VISIBLE);
            Picasso.get().load(coverUrl[0])
                    .transform(new BlurTransformation(25))
                    .into(mIv_coverBg, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            Picasso.get().load(coverUrl[0]).into(mIv_cover);
                        }
                    });
        } else {
            mIv_cover.setVisibility(View.INVISIBLE);
            mIv_coverBg.setVisibility(View.INVISIBLE);
        }
    }

    private void audioOnly() {
        showCover(mCurrentOnlineMusic.getCoverUrl());
        changePlayer();
        // Resets the seek bar now, since the stream URL and its duration arrive later.
        resetSeekBar();
        // Kept for an identity check when the extraction result arrives.
        OnlineMusicVO music = mCurrentOnlineMusic;
        String url = "https://www.youtube.com/watch?v=" + mCurrentOnlineMusic.getVideoId();
        // Extraction is asynchronous, and the result is delivered on the main thread. A result that
        // comes after another song was made current is dropped: that song's own result loads it.
        ExtractUtils.extractStream(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<StreamInfo>() {
                    @Override
                    public void onSuccess(StreamInfo streamInfo) {
                        if (sIsYtMusic && music == mCurrentOnlineMusic) {
                            onExtractionComplete(streamInfo);
                        }
                    }
                });
    }

    /**
     * 从解析出的视频信息中取得 audio url 并播放
     */
    private void onExtractionComplete(StreamInfo streamInfo) {
        // Takes the first audio stream's URL, or an empty string when there is none, and hands it
        // to ExoPlayer as is.
        String url = "";
        if (streamInfo.getAudioStreams() != null && streamInfo.getAudioStreams().size() > 0) {
            url = streamInfo.getAudioStreams().get(0).getContent();
        }
        LogUtils.d("---- audioOnly url " + url);

        // 异步请求数据，返回回来exoPlayer 可能已经释放了
        if (mExoPlayer == null) {
            return;
        }

        mExoPlayer.setMediaItem(MediaItem.fromUri(url));
        mExoPlayer.setPlayWhenReady(true);
        // Starts at the pending resume position, as cueVideo_normal does, then clears it.
        mExoPlayer.seekTo(mExoPlayer.getCurrentWindowIndex(), mSeekBarProgress * 1000L);
        mExoPlayer.prepare();

        mIsPlayError = false;
        mSeekBarProgress = 0;

        // Play history for audio-only playback is recorded only once the stream is loaded.
        mRepository.insertPlayHistory(mCurrentOnlineMusic);
    }


    /**
     * Flags each entry whose video id (online) or file path (local) equals the current song's and
     * clears the rest, so duplicates of the song are all marked; the playlist page is then
     * redrawn.
     */
    private void highlightCurrentPlaying() {
        if (sIsYtMusic) {
            List<OnlineMusicVO> onlineMusics = PlayerData.getInstance().getOnlineMusics();
            for (OnlineMusicVO music : onlineMusics) {
                boolean same = music.getVideoId().equals(mCurrentOnlineMusic.getVideoId());
                music.setPlaying(same);
            }
        } else {
            List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
            for (LocalMusicVO music : localMusics) {
                boolean same = music.getFilePath().equals(mCurrentLocalMusic.getFilePath());
                music.setPlaying(same);
            }
        }
        mPlaylistProxy.updatePlayList();
    }


    private void setMP3DownloadVisibility() {
        try {
            // 有本地数据 并在限制名单 或者 有下载权限
            boolean hasInLimitList = false;
            for (String copyright : DownloadPermissionUtils.COPYRIGHT) {
                if (mCurrentLocalMusic.getFilePath().contains(copyright)) {
                    hasInLimitList = true;
                    break;
                }
            }
            // 在限制名单 但是没有权限
            if (hasInLimitList && !DownloadPermissionUtils.hasDownloadPermission()) {
                mIb_download.setVisibility(View.GONE);
            } else {
                mIb_download.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a local item whose path starts with http, a remote file rather than one on the
     * device.
     */
    private boolean isMP3() {
        if (!sIsYtMusic && mCurrentLocalMusic != null) {
            return mCurrentLocalMusic.getFilePath().startsWith("http");
        }
        return false;
    }

    public void updateControllerPage() {
        if (sIsYtMusic) {
            // The spinner belongs to streamed local items, so it is hidden for online songs.
            mIb_downloading.setVisibility(View.INVISIBLE);
            mIb_download.setImageResource(R.drawable.ic_get_app_24px);

            if (mCurrentOnlineMusic != null) {
                mIb_favorite.setVisibility(View.VISIBLE);
                // An MP3 item before may have hidden it.
                mIb_add2playlist.setVisibility(View.VISIBLE);

                // Same permission rule as in initPageContainer, applied again for each song.
                if (DownloadPermissionUtils.hasDownloadPermission()) {
                    mTv_audioOnly.setVisibility(View.VISIBLE);
                    mIb_download.setVisibility(View.VISIBLE);
                } else {
                    mTv_audioOnly.setVisibility(View.GONE);
                    mIb_download.setVisibility(View.GONE);
                    sIsAudioOnly = false;
                }
                updateButtonColor();
                isFavorite();
                // 添加到歌单按钮事件监听
                mIb_add2playlist.setOnClickListener(v -> {
                    // The field is read at click time, so the dialog gets the online song current
                    // then; the local branch installs its own listener.
                    new Add2PlaylistDialog(mThemeContext, mCurrentOnlineMusic).showDialog();
                });

                mVideoTitle.setText(mCurrentOnlineMusic.getTitle());
                mMiniBar_title.setText(mCurrentOnlineMusic.getTitle());
            }
        } else {
            if (mCurrentLocalMusic != null) {
                mTv_audioOnly.setVisibility(View.GONE);

                if (isMP3()) {
                    mIb_add2playlist.setVisibility(View.GONE);
                    setMP3DownloadVisibility();
                } else {
                    mIb_add2playlist.setVisibility(View.VISIBLE);
                    mIb_download.setVisibility(View.GONE);
                    mIb_downloading.setVisibility(View.GONE);
                }

                // Favorites exist only for online songs.
                mIb_favorite.setVisibility(View.GONE);

                // 添加到歌单按钮事件监听
                mIb_add2playlist.setOnClickListener(v -> {
                    new Add2PlaylistDialog(mThemeContext, mCurrentLocalMusic).showDialog();
                });

                mVideoTitle.setText(mCurrentLocalMusic.getTitle());
                mMiniBar_title.setText(mCurrentLocalMusic.getTitle());
            }
        }

        // The downloaded-state check runs only while the download button is visible.
        if (mIb_download.getVisibility() == View.VISIBLE) {
            if (mCurrentOnlineMusic == null && mCurrentLocalMusic == null) return;
            // 判断是否下载，2.设置下载按钮下方显示的颜色
            String[] videoId = new String[1];
            // The id comes from the online song in online mode, otherwise from the local item's
            // getVideoId.
            final String finalCurVideoId = sIsYtMusic ? mCurrentOnlineMusic.getVideoId() : mCurrentLocalMusic.getVideoId();
            // The one-element array holds the query result, since the lambda cannot assign a local
            // variable. The query runs on the io scheduler and the color is set on the main
            // thread.
            Completable.fromAction(() -> videoId[0] = DownloadDatabase.getInstance(this).downloadedDao().isHasDownload(finalCurVideoId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            if (mIb_download == null) return;
                            // Downloaded means the returned id equals the id asked for; a null
                            // result means not downloaded and gives the title color.
                            boolean isHasDownload = videoId[0] != null && videoId[0].equals(finalCurVideoId);
                            Context context = mThemeContext;
                            int color;
                            if (isHasDownload) {
                                color = context.getResources().getColor(R.color.colorPrimary);
                            } else {
                                color = ColorUtils.getColorByAttributeId(context, R.attr.my_title_color);
                            }
                            mIb_download.setColorFilter(color);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mIb_download == null) return;
                            mIb_download.setColorFilter(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_title_color));
                        }
                    });
        }
    }

    /**
     * The primary color marks audio-only as on, the title color as off.
     */
    private void updateButtonColor() {
        if (sIsAudioOnly) {
            mTv_audioOnly.setTextColor(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_primary_color));
        } else {
            mTv_audioOnly.setTextColor(ColorUtils.getColorByAttributeId(mThemeContext, R.attr.my_title_color));
        }
    }

    /**
     * Asks the repository whether the current online song is a favorite and sets the button and
     * the notification icon; the observer disposes itself after one result or error.
     */
    private void isFavorite() {
        if (mCurrentOnlineMusic != null) {
            mRepository.isFavorite(mCurrentOnlineMusic.getVideoId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isFavorite) {
                            mIb_favorite.setActivated(isFavorite); // 要一开始就显示
                            updateNotificationFavoriteIcon(isFavorite);
                            dispose();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dispose();
                            super.onError(e);
                        }
                    });
        }
    }

    /**
     * Zeros both the max and the progress with their labels, as a new song starts.
     */
    private void resetSeekBar() {
        updateSeekBarDuration(0);
        updateSeekBarCurrentTime(0);
    }


    /**
     * Flips and saves the flag and tints the toggle; the click handler then reloads the song in
     * the new mode.
     */
    private void toggleAudioOnly() {
        sIsAudioOnly = !sIsAudioOnly;
        updateButtonColor();
        PrefsUtils.putBoolean("key_audio_only", sIsAudioOnly);
    }

    /**
     * setFavorite's result is the new state, e.g. true after adding, and is mirrored into the
     * button, the notification and the list entry at the playing index.
     */
    private void addToFavorite() {
        // 为空处理
        if (mCurrentOnlineMusic != null) {
            mRepository.setFavorite(mCurrentOnlineMusic)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isFavorite) {
                            mIb_favorite.setActivated(isFavorite); // 要一开始就显示
                            updateNotificationFavoriteIcon(isFavorite);

                            PlayerData.getInstance()
                                    .getOnlineMusics()
                                    .get(PlayerData.getInstance().getPlayingIndex())
                                    .setFavorite(isFavorite);

                            dispose();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dispose();
                            super.onError(e);
                        }
                    });
        }
    }

    /**
     * Starts the splash activity through a launcher intent that brings the app's task forward or
     * resets it, sent through an immutable PendingIntent; a cancelled intent is only logged.
     */
    private void returnApplication() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(this, SplashActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message over the player for one second, then fades it out over one second. Alpha is
     * reset to 1 first because the last fade left it at 0; the view stays VISIBLE at alpha 0
     * afterwards.
     */
    private void toastShow(int res) {
        mTv_toast.setAlpha(1f);
        mTv_toast.setText(res);
        mTv_toast.setVisibility(View.VISIBLE);

        BasicApp.getInstance().mHandler.postDelayed(() -> {
            mTv_toast.animate().alpha(0).setDuration(1000).start();
        }, 1000);
    }

    /**
     * 设置播放速度
     */
    private void setPlayerSpeed() {
        // Reads the saved speed, 1.0 by default, and applies it to whichever players exist; called
        // at creation, when each player becomes available, and on update_player_speed.
        float speed = PrefsUtils.getFloat("key_player_speed_value", 1F);
        if (mViewSpeedTv != null) {
            // The label reads e.g. x 1.5.
            mViewSpeedTv.setText(String.valueOf("x " + speed));
        }
        if (mExoPlayer != null) {
            mExoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }
        if (mYouTubePlayer != null) {
            // Matching uses exact float equality. Any stored value not equal to one of these
            // literals falls back to normal rate. The YouTube player has no 0.8 or 1.2 rate: those
            // play at normal rate.
            PlayerConstants.PlaybackRate playbackRate = PlayerConstants.PlaybackRate.RATE_1;
            if (speed == 0.25F) {
                playbackRate = PlayerConstants.PlaybackRate.RATE_0_25;
            } else if (speed == 0.5F) {
                playbackRate = PlayerConstants.PlaybackRate.RATE_0_5;
            } else if (speed == 0.8F) {
                playbackRate = PlayerConstants.PlaybackRate.RATE_1;
            } else if (speed == 1F) {
                playbackRate = PlayerConstants.PlaybackRate.RATE_1;
            } else if (speed == 1.2F) {
                playbackRate = PlayerConstants.PlaybackRate.RATE_1;
            } else if (speed == 1.5F) {
                playbackRate = PlayerConstants.PlaybackRate.RATE_1_5;
            } else if (speed == 2F) {
                playbackRate = PlayerConstants.PlaybackRate.RATE_2;
            }
            mYouTubePlayer.setPlaybackRate(playbackRate);
        }
    }

    /**
     * 处理 EventBus 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Delivered on the main thread, so the handlers touch views and players directly; unknown
        // messages are ignored.
        switch (event.getMsg()) {
            case "msg_player_play_pause":
                playPauseSong();
                break;
            case "msg_player_back":
                onBackEvent();
                break;
            case "msg_player_next":
                nextSong();
                break;
            case "msg_player_close":
                closeAll();
                break;
            case "msg_player_share":
                shareVideo();
                break;
            case "msg_user_tracking_seek_bar":
                // The extra is a position in seconds.
                userSetProgress(event.getExtraInt());
                break;
            case "msg_player_current_time":
                updateSeekBarCurrentTime(event.getExtraInt());
                break;
            case "msg_player_pre":
                preSong();
                break;
            case "msg_player_fullscreen":
                onFullScreenClick();
                break;
            case "update_player_speed":
                setPlayerSpeed();
                break;
            case "msg_player_youtube":
                jump2Youtube();
                break;
        }
    }

    public class FloatingPlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is handled once the service has flagged itself as stopped.
            if (!sIsServiceRunning) return;

            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    // 播放和暂停操作
                    case FloatingPlayerService.Message_Play_Pause:
                        // 在禁止声音或是视频的情况下也不允许操作
                        if (!MyApplicationObserver.sIsForeground && !DownloadPermissionUtils.hasDownloadPermission()) {
                            return;
                        }
                        playPauseSong();
                        break;
                    // 下一首歌
                    case FloatingPlayerService.Message_Next:
                        // 在禁止声音或是视频的情况下也不允许操作
                        if (!MyApplicationObserver.sIsForeground && !DownloadPermissionUtils.hasDownloadPermission()) {
                            return;
                        }
                        nextSong();
                        break;
                    // 打开app
                    case FloatingPlayerService.Message_Open:
                        returnApplication();
                        break;
                    // 关闭 FloatingPlayer
                    case FloatingPlayerService.Message_Close:
                        closeAll();
                        break;
                    case FloatingPlayerService.Message_Favorite:
                        addToFavorite();
                        break;
                    // 上一首
                    case FloatingPlayerService.Message_Prev:
                        // 在禁止声音或是视频的情况下也不允许操作
                        if (!MyApplicationObserver.sIsForeground && !DownloadPermissionUtils.hasDownloadPermission()) {
                            return;
                        }
                        preSong();
                        break;
                    case FloatingPlayerService.MSG_SHOW_FLOATING_WINDOW:
                        showFloatingWindow(true);
                        break;
                    case FloatingPlayerService.MSG_HIDE_FLOATING_WINDOW:
                        showFloatingWindow(false);
                        break;
                    case FloatingPlayerService.MSG_SWITCH_MINI:
                        switchToMini();
                        break;
                    case FloatingPlayerService.MSG_SWITCH_FULL:
                        switchToFull();
                        break;
                    case FloatingPlayerService.MSG_SWITCH_VIDEO_FULL:
                        switchToVideoFull();
                        break;
                    case FloatingPlayerService.MSG_SWITCH_BOTTOM_BAR:
                        switchToBottomBar();
                        break;
                    case FloatingPlayerService.MSG_SWITCH_BEFORE:
                        switchToBefore();
                        break;
                    case FloatingPlayerService.MSG_UPDATE_LYRICS:
                        mLyricProxy.updateLyrics();
                        break;
                    case FloatingPlayerService.MSG_ADD_SUCCESS:
                        toastShow(R.string.msg_add_success);
                        break;
                    case FloatingPlayerService.MSG_ADD_FAILED:
                        toastShow(R.string.msg_playlist_already_exist);
                        break;
                    case FloatingPlayerService.MSG_DOWNLOAD_ADD_SUCCESS:
                        toastShow(R.string.msg_download_add_success);
                        break;
                    case FloatingPlayerService.MSG_DOWNLOAD_ADD_FAILED:
                        toastShow(R.string.msg_download_add_failed);
                        break;
                    case FloatingPlayerService.MSG_LYRICS_FEEDBACK_SUCCESS:
                        toastShow(R.string.feedback_successful);
                        break;
                    case FloatingPlayerService.MSG_LYRICS_FEEDBACK_FAILED:
                        toastShow(R.string.feedback_failed);
                        break;
                    case FloatingPlayerService.MSG_CURRENT_DOWNLOAD_NOT:
                        mIb_download.setImageResource(R.drawable.ic_get_app_24px);
                        setMP3DownloadVisibility();
                        mIb_downloading.setVisibility(View.INVISIBLE);
                        break;
                    case FloatingPlayerService.MSG_CURRENT_DOWNLOAD_DONE:
                        mIb_download.setImageResource(R.drawable.ic_done_24px);
                        setMP3DownloadVisibility();
                        mIb_downloading.setVisibility(View.INVISIBLE);
                        break;
                    case FloatingPlayerService.MSG_SETTING_RINGTONE_SUCCESS:
                        toastShow(R.string.msg_setting_ringtone_success);
                        break;
                    case FloatingPlayerService.MSG_SETTING_RINGTONE_FAILED:
                        toastShow(R.string.msg_setting_ringtone_failed);
                        break;
                    case FloatingPlayerService.MSG_AD_OPENED:
                        onAdOpened();
                        break;
                    case FloatingPlayerService.MSG_AD_CLOSED:
                        onAdClosed();
                        break;
                    case FloatingPlayerService.MSG_NOTIFY_DATA_CHANGED:
                        if (mPlaylistProxy != null) {
                            mPlaylistProxy.updatePlayList();
                        }
                        break;
                    // 有耳塞的时候也是出发的这里
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        // Audio becoming noisy, e.g. headphones unplugged, pauses playback if it
                        // is running.
                        if (sIsPlaying) {
                            pause();
                        }
                        break;
                    // 关闭系统窗口（比如 home 键）
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS: {
                        // The reason extra separates the home key and recent apps from other
                        // dialogs closing; only those two shrink the player to mini.
                        String reason = intent.getStringExtra("reason");
                        if (reason != null) {
                            if (reason.equals("recentapps") ||
                                    reason.equals("homekey")) {
                                switchToMini();
                            }
                        }
                    }
                    break;
                    // 用户正在使用设备，可以通过屏保解锁进入解锁状态
                    case Intent.ACTION_USER_PRESENT:
                        LogUtils.d("---- 解锁");
                        sIsScreenOff = false;
                        // With background permission nothing was paused at screen off, so nothing
                        // is resumed here.
                        if (!DownloadPermissionUtils.hasBbPermission()) {
                            if (sIsBeforeScreenOffPlaying) {
                                play();
                            }
                        }
                        break;
                    // 手机屏幕从亮变暗（比如手机锁屏）
                    case Intent.ACTION_SCREEN_OFF:
                        sIsScreenOff = true;
                        LogUtils.d("---- 关屏");
                        if (!DownloadPermissionUtils.hasBbPermission()) {
                            // The playing state is recorded before pause, since the pause
                            // callbacks set sIsPlaying to false.
                            sIsBeforeScreenOffPlaying = sIsPlaying;
                            pause(); // 调用顺序不要改，不然会一直显示播放
                        }
                        break;
                }
            }
        }
    }
}
