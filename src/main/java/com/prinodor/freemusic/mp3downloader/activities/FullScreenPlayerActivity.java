/*
 * Plays a video in full screen, either opened from inside the app or from a plain text share of a
 * YouTube link, which is resolved to video info and handed to the player. An orientation sensor
 * listener, unless locked, unlocks rotation when the device reaches a new upright or sideways
 * range. Each configuration change then switches between portrait and immersive landscape, tells
 * the floating player by broadcast, and locks the orientation again. EventBus messages can finish
 * the screen, force an orientation or toggle the lock. Finishing also closes the player and the
 * task when MainActivity is not alive.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.YtVideoInfo;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.schabi.newpipe.extractor.services.youtube.linkHandler.YoutubeStreamLinkHandlerFactory;

public class FullScreenPlayerActivity extends AppCompatActivity {
    /**
     * Static so other classes can check it; true from onCreate until onDestroy.
     */
    public static boolean sIsALive;
    /**
     * Outlives the instance: set on each orientation change and read in onCreate, so a recreated
     * screen reopens in immersive landscape.
     */
    public static boolean sIsBeforeDestroyLandscape;

    private OrientationEventListener mOrientationListener;
    /**
     * When true, sensor readings are ignored; it starts from the saved preference and EventBus
     * messages can change it.
     */
    private boolean mIsLockOrientation = false;
    // 0: portrait
    // 1, 2: landscape
    private int mOrientation = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A shared link starts an asynchronous lookup here; its subscription is bound to this
        // activity's lifecycle.
        handleIntent();
        try {
            setTheme(BasicApp.getInstance().getThemeId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        initSystemBarColor();
        EventBus.getDefault().register(this);
        sIsALive = true;
        // Defaults to locked when the preference has never been saved.
        mIsLockOrientation = PrefsUtils.getBoolean("key_lock_player_orientation", true);
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (mIsLockOrientation) return;
                orientationChanged(orientation);
            }
        };
        // Disabled in onDestroy so the listener does not outlive the activity.
        mOrientationListener.enable();

        // Restores the landscape state left by the previous instance before any configuration
        // change arrives.
        if (sIsBeforeDestroyLandscape) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void orientationChanged(int orientation) {
        // Orientation is in degrees. A reading of 90 while mOrientation is 0 releases the lock and
        // sets mOrientation to 1, and later readings from 80 to 100 do nothing until another range
        // is reached.
        if (80 <= orientation && orientation <= 100) {
            if (mOrientation != 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mOrientation = 1;
            }
        }
        // The 260–280 test and the portrait test form one chain that is separate from the 80–100
        // test. Readings in 11–79, 101–259 and 281–349 change nothing.
        if (260 <= orientation && orientation <= 280) {
            if (mOrientation != 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mOrientation = 2;
            }
        }
        else if ((0 <= orientation && orientation <= 10) || (350 <= orientation && orientation <= 359)) {
            if (mOrientation != 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mOrientation = 0;
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores normal bars and the full-screen player view; landscape hides the bars,
        // switches the floating player to full-screen video and remembers this for recreation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            initSystemBarColor();
            sendBroadcast(new Intent("msg_switch_full"));
            sIsBeforeDestroyLandscape = false;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            sendBroadcast(new Intent("msg_switch_video_full"));
            sIsBeforeDestroyLandscape = true;
        }
        // Locks to whatever orientation was just reached, so only a new sensor range, a back press
        // or an EventBus request can rotate the screen again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent("msg_show_floating_window"));
        // Same player-type dispatch as the base activity, but without checking whether the service
        // is running.
        if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI) {
            // play before
            sendBroadcast(new Intent("msg_switch_before"));
        }
        else if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING) {
            // play bottom bar, reset play bottom bar
            sendBroadcast(new Intent("msg_switch_bottom_bar"));
        }
    }

    @Override
    protected void onDestroy() {
        sIsALive = false;
        mOrientationListener.disable();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.getMsg()) {
            case "full_screen_activity_finish":
                finish();
                break;
            case "full_screen_activity_landscape":
                // Forces landscape; the next sensor range change, if unlocked, releases it to
                // UNSPECIFIED again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "full_screen_activity_portrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "lock_player_orientation":
                mIsLockOrientation = true;
                break;
            case "un_lock_player_orientation":
                mIsLockOrientation = false;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from landscape only rotates to portrait; back from portrait moves the player to the
        // bottom bar and closes. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                sendBroadcast(new Intent("msg_switch_bottom_bar"));
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Unlike the base activity, the status bar takes the primary background colour, so the player
     * screen's bars match its background.
     */
    protected void initSystemBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            if (isLightColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary))) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } else {
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }

        // Navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            // Keeps the status bar flags set above and adds the light navigation bar flag only
            // when the background is light.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if (isLightColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary))) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        } else {
            getWindow().setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }
    }

    private boolean isLightColor(int color) {
        // Luminance 0.5 or more counts as light, for example white at 1.0; darker colours leave
        // dark-background icons.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain text sent through a share action is handled; any other launch plays nothing
        // here.
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            LogUtils.d("---- share: " + text);
            handleText(text);
        }
    }

    private void handleText(String text) {
        // The link is parsed to a video id on an io thread, so a text that is not a YouTube link
        // fails here and goes to onError. The id is then looked up through the repository, and the
        // result is delivered on the main thread.
        Single.fromCallable(() -> YoutubeStreamLinkHandlerFactory.getInstance().getId(text))
                .flatMap(s -> BasicApp.getInstance().getRepository().ytVideoInfo(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new DisposableSingleObserver<YtVideoInfo.Data>() {
                    @Override
                    public void onSuccess(YtVideoInfo.Data data) {
                        LogUtils.d("---- play");
                        // Converts the fetched info into the model the player takes, then switches
                        // the floating player to full-screen mode.
                        PlayerUtils.play(FullScreenPlayerActivity.this, OnlineMusicVO.parseOnlineMusic(data));
                        sendBroadcast(new Intent("msg_switch_full"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Goes through the overridden finish, so a failed share with MainActivity
                        // not running also closes the player and the task.
                        finish();
                        LogUtils.d("---- handle failed");
                    }
                });
    }

    @Override
    public void finish() {
        // When MainActivity is alive the screen simply closes back to it; otherwise the floating
        // player is told to close and the whole task is removed.
        if (MainActivity.sIsAlive) {
            super.finish();
        } else {
            sendBroadcast(new Intent("com.kuri.music.floating_player_close"));
            finishAndRemoveTask();
        }
    }
}
