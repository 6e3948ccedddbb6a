/*
 * Drives the overlay controls of the player surface. Each button posts a named MessageEvent on the
 * default EventBus, and subscribers to those events carry out the actions. The four changeUi_
 * methods set which controls show for the floating, portrait full, landscape fullscreen and mini
 * layouts. Tapping the surface toggles the root layout, and while playback runs a Timer hides it
 * after about three seconds, posting the hide through a main-thread Handler. The orientation lock
 * state is read from preferences and written back on each toggle. updateTotalTime,
 * updateCurrentTime and updatePlayPauseBtn copy playback state into the seek bar, the time labels
 * and the play button.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.TimeUtils;
import com.prinodor.freemusic.mp3downloader.views.PlayerSeekBar;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PlayerUiController {
  private View mRootLayout;
  private ImageView mBack;
  private ImageView mLock;
  private ImageView mShare;
  private ImageView mClose;
  private ImageView mFullscreen;
  private ImageView mYoutube;
  private ImageView mPre;
  private ImageView mPlayPause;
  private ImageView mNext;
  private View mSeekBarContainer;
  private TextView mTitle;
  private PlayerSeekBar mSeekBar;
  private TextView mCurrentTime;
  private TextView mTotalTime;
  private View mLayout_top;
  private View mLayout_center;
  private View mLayout_bottom;

  /**
   * Mirrors the root layout's visibility. It is written both on the main thread and from the
   * timer's background thread.
   */
  private boolean mIsVisible = true;
  private Timer mTimer;
  private TimerTask mTimerTask;
  /**
   * Milliseconds, used as both the first delay and the repeat period of the auto-hide check.
   */
  private static final long VISIBLE_TIME = 3000;
  private Handler mUiHandler;
  private Runnable mUiRunable;
  private boolean mIsLockOrientation;

  public PlayerUiController(View customUi) {
    init(customUi);
  }

  private void init(View customUi) {
    customUi.setOnClickListener(v -> toggleVisibility());
    mRootLayout = customUi.findViewById(R.id.rootLayout);
    mLayout_top = customUi.findViewById(R.id.layout_top);
    mLayout_center = customUi.findViewById(R.id.layout_center);
    mLayout_bottom = customUi.findViewById(R.id.layout_bottom);
    mBack = customUi.findViewById(R.id.player_surface_back);
    mBack.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_back")));
    mLock = customUi.findViewById(R.id.player_surface_lock);
    mLock.setOnClickListener(v -> lockOrientation());
    mClose = customUi.findViewById(R.id.player_surface_close);
    mClose.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_close")));
    mShare = customUi.findViewById(R.id.player_surface_share);
    mShare.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_share")));
    mFullscreen = customUi.findViewById(R.id.player_surface_fullscreen);
    mFullscreen.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_fullscreen")));
    mPre = customUi.findViewById(R.id.player_surface_pre);
    mPre.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_pre")));
    mPlayPause = customUi.findViewById(R.id.player_surface_play);
    mPlayPause.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_play_pause")));
    mNext = customUi.findViewById(R.id.player_surface_next);
    mNext.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_next")));
    mSeekBarContainer = customUi.findViewById(R.id.player_surface_seekBarContainer);
    mTitle = customUi.findViewById(R.id.player_surface_title);
    mSeekBar = customUi.findViewById(R.id.player_surface_seekBar);
    // Passing null means user drags on the seek bar are not reported through this controller.
    mSeekBar.setOnSeekBarChangeListener(null);
    mCurrentTime = customUi.findViewById(R.id.player_surface_currentTime);
    mTotalTime = customUi.findViewById(R.id.player_surface_totalTime);
    mYoutube = customUi.findViewById(R.id.player_surface_youtube);
    mYoutube.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_youtube")));

    //init lock
    mIsLockOrientation = PrefsUtils.getBoolean("key_lock_player_orientation", true);
    mLock.setActivated(mIsLockOrientation);

    changeUi_full();

    //init ui handler
    mUiHandler = new Handler();
    mUiRunable = () -> mRootLayout.setVisibility(View.INVISIBLE);
    // The controls start visible, so the auto-hide countdown starts at once.
    startTimer();
  }

  public void destroy() {
    // Stops the timer thread. A hide that has already been posted to the handler is not removed.
    cancelTimer();
  }

  private void toggleVisibility() {
    // Each show creates a fresh Timer in startTimer because a cancelled java.util.Timer cannot be
    // scheduled again.
    if (mIsVisible) {
      mRootLayout.setVisibility(View.INVISIBLE);
      cancelTimer();
    } else {
      mRootLayout.setVisibility(View.VISIBLE);
      startTimer();
    }
    mIsVisible = !mIsVisible;
  }

  private void startTimer() {
    mTimer = new Timer();
    mTimerTask = new TimerTask() {
      @Override
      public void run() {
        // While paused the controls stay up and the check repeats every period. For example, if
        // play starts at 4 s after showing, the controls hide at the 6 s check.
        if (FloatingPlayerService.sIsPlaying) {
          if (mIsVisible) {
            // TimerTask runs on the Timer's own thread, so the view change goes through the
            // main-thread handler.
            mUiHandler.post(mUiRunable);
            mIsVisible = false;
            // After the first hide the timer is stopped, and the next tap to show starts a new
            // one.
            cancelTimer();
          }
        }
      }
    };
    mTimer.schedule(mTimerTask, VISIBLE_TIME, VISIBLE_TIME);
  }


  private void cancelTimer() {
    if (mTimer != null) mTimer.cancel();
    if (mTimerTask != null) mTimerTask.cancel();
  }


  private void lockOrientation() {
    // The event posted reflects the state being left: while locked, a tap posts the unlock event.
    // The flag is then flipped, the icon's activated state is updated, and the new value is
    // persisted.
    if (mIsLockOrientation) {
      EventBus.getDefault().post(new MessageEvent("un_lock_player_orientation"));
    } else {
      EventBus.getDefault().post(new MessageEvent("lock_player_orientation"));
    }
    mIsLockOrientation = !mIsLockOrientation;
    mLock.setActivated(mIsLockOrientation);

    PrefsUtils.putBoolean("key_lock_player_orientation", mIsLockOrientation);
  }


  //0. 全屏 - 浮窗
  public void changeUi_fullFloating() {
    // Hides every control and both bars, the same result as changeUi_mini.
    mBack.setVisibility(View.INVISIBLE);
    mTitle.setVisibility(View.INVISIBLE);
    mShare.setVisibility(View.INVISIBLE);
    mClose.setVisibility(View.INVISIBLE);
    mLock.setVisibility(View.INVISIBLE);
    mPre.setVisibility(View.INVISIBLE);
    mPlayPause.setVisibility(View.INVISIBLE);
    mNext.setVisibility(View.INVISIBLE);
    mSeekBarContainer.setVisibility(View.INVISIBLE);
    mYoutube.setVisibility(View.INVISIBLE);
    mFullscreen.setVisibility(View.INVISIBLE);
    mLayout_top.setVisibility(View.INVISIBLE);
    mLayout_bottom.setVisibility(View.INVISIBLE);
  }


  //1. 全屏 - 竖屏
  public void changeUi_full() {
    // Share and YouTube buttons show only for online music. Otherwise they are GONE, so they take
    // no space in the bar, while the playback controls and seek bar stay hidden in this layout.
    mBack.setVisibility(View.VISIBLE);
    mTitle.setVisibility(View.INVISIBLE);
    if (FloatingPlayerService.sIsYtMusic) {
      mShare.setVisibility(View.VISIBLE);
    } else {
      mShare.setVisibility(View.GONE);
    }
    mClose.setVisibility(View.VISIBLE);
    mLock.setVisibility(View.VISIBLE);
    mPre.setVisibility(View.INVISIBLE);
    mPlayPause.setVisibility(View.INVISIBLE);
    mNext.setVisibility(View.INVISIBLE);
    mSeekBarContainer.setVisibility(View.INVISIBLE);
    if (FloatingPlayerService.sIsYtMusic) {
      mYoutube.setVisibility(View.VISIBLE);
    } else {
      mYoutube.setVisibility(View.GONE);
    }
    mFullscreen.setVisibility(View.VISIBLE);
    // Shows the enter-fullscreen icon, while changeUi_fullscreen swaps in the exit icon.
    mFullscreen.setImageResource(R.drawable.ic_icon_fullscreen);
    mLayout_top.setVisibility(View.VISIBLE);
    mLayout_bottom.setVisibility(View.VISIBLE);
  }


  //2. 全屏 - 横屏
  public void changeUi_fullscreen() {
    // Shows every control, including previous, play/pause, next and the seek bar, with the same
    // online-only rule for share and YouTube.
    mBack.setVisibility(View.VISIBLE);
    mTitle.setVisibility(View.VISIBLE);
    if (FloatingPlayerService.sIsYtMusic) {
      mShare.setVisibility(View.VISIBLE);
    } else {
      mShare.setVisibility(View.GONE);
    }
    mClose.setVisibility(View.VISIBLE);
    mLock.setVisibility(View.VISIBLE);
    mPre.setVisibility(View.VISIBLE);
    mPlayPause.setVisibility(View.VISIBLE);
    mNext.setVisibility(View.VISIBLE);
    mSeekBarContainer.setVisibility(View.VISIBLE);
    if (FloatingPlayerService.sIsYtMusic) {
      mYoutube.setVisibility(View.VISIBLE);
    } else {
      mYoutube.setVisibility(View.GONE);
    }
    mFullscreen.setVisibility(View.VISIBLE);
    mFullscreen.setImageResource(R.drawable.ic_icon_fullscreen_exit);
    mLayout_top.setVisibility(View.VISIBLE);
    mLayout_bottom.setVisibility(View.VISIBLE);
  }


  // 3. 半屏 - 竖屏
  public void changeUi_mini() {
    mBack.setVisibility(View.INVISIBLE);
    mTitle.setVisibility(View.INVISIBLE);
    mShare.setVisibility(View.INVISIBLE);
    mClose.setVisibility(View.INVISIBLE);
    mLock.setVisibility(View.INVISIBLE);
    mPre.setVisibility(View.INVISIBLE);
    mPlayPause.setVisibility(View.INVISIBLE);
    mNext.setVisibility(View.INVISIBLE);
    mSeekBarContainer.setVisibility(View.INVISIBLE);
    mYoutube.setVisibility(View.INVISIBLE);
    mFullscreen.setVisibility(View.INVISIBLE);
    mLayout_top.setVisibility(View.INVISIBLE);
    mLayout_bottom.setVisibility(View.INVISIBLE);
  }


  public void updateTotalTime(int totalTime) {
    // The total sets the seek bar maximum, so updateCurrentTime must pass progress in the same
    // unit that TimeUtils.getTime formats.
    mSeekBar.setMax(totalTime);
    mTotalTime.setText(TimeUtils.getTime(totalTime));
  }


  public void updateCurrentTime(int currentTime) {
    mSeekBar.setProgress(currentTime);
    mCurrentTime.setText(TimeUtils.getTime(currentTime));
  }

  /*更新 播放/暂停 按钮*/
  public void updatePlayPauseBtn() {
    // Reads the service's static flag, so this must be called after the service changes its
    // playing state.
    if (FloatingPlayerService.sIsPlaying) {
      mPlayPause.setImageResource(R.drawable.ic_icon_player_surface_pause);
    } else {
      mPlayPause.setImageResource(R.drawable.ic_icon_player_surface_play);
    }
  }
}
