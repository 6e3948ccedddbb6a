/*
 * Provides shared toolbar behaviour for screens that extend it: a search button, a playing-wave
 * icon and a music-recognition button, all wired up in initComponent. During that setup it also
 * restores the saved playlist from the database into the online or local player singleton, chosen
 * by the "key_player_is_youtube_music" preference, and shows the wave icon when that playlist is
 * non-empty. A receiver registered in onCreate and removed in onDestroy starts and stops the wave
 * animation on two broadcast actions. Recording permission is requested on demand, and its result
 * comes back through EasyPermissions to the grant and deny callbacks.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SearchToolBarActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * One receiver instance is registered for both wave actions and kept in a field, so onDestroy
     * can unregister the same object.
     */
    protected ToolBarActivityReceiver searchToolBarReceiver;
    private RelativeLayout mIv_searchIcon;
    protected ImageView waveAnimation;
    private ImageView musicRecognition;
    /**
     * Cached frame animation, null until playWaveAnimation first loads the wave drawable;
     * stopWaveAnimation does nothing while it is null.
     */
    private AnimationDrawable mWaveAnimationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, so a wave broadcast may arrive before initComponent has found the icon;
        // playWaveAnimation then skips loading instead of failing.
        registerReceiver();
    }

    /**
     * Looks views up by id, so it must run after a layout holding iv_searchBtn, playing_wave_icon
     * and music_recognition is set; this class never calls it itself, so a subclass has to.
     */
    protected void initComponent() {
        mIv_searchIcon = findViewById(R.id.iv_searchBtn);
        mIv_searchIcon.setOnClickListener(v -> {
            Intent searchIntent = new Intent(SearchToolBarActivity.this, SearchActivity.class);
            startActivity(searchIntent);
        });

        waveAnimation = findViewById(R.id.playing_wave_icon);
        waveAnimation.setOnClickListener(v -> {
            // When the floating player is running, the tap only asks it by broadcast to switch to
            // full view; otherwise the current track is played again from the restored list.
            if (FloatingPlayerService.sIsServiceRunning) {
                sendBroadcast(new Intent("msg_switch_full"));
            } else {
                try {
                    // The same preference decides which list is restored further down, so the tap
                    // replays from the list that was filled.
                    boolean isYouTubeMusic = PrefsUtils.getBoolean("key_player_is_youtube_music", false);
                    if (isYouTubeMusic) {
                        if (PlayerData.getInstance().getOnlineMusics().size() < 1) {
                            return;
                        }

                        // Plays the entry at the singleton's playing index; an index beyond the
                        // list makes get throw, which the catch below only logs.
                        PlayerUtils.play(SearchToolBarActivity.this, PlayerData.getInstance().getOnlineMusics().get(PlayerData.getInstance().getPlayingIndex()), true);
                    } else {
                        if (PlayerDataLocalMusic.getInstance().getLocalMusics().size() < 1) {
                            return;
                        }

                        PlayerUtils.play(SearchToolBarActivity.this, PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        musicRecognition = findViewById(R.id.music_recognition);
        musicRecognition.setOnClickListener(v -> {
            // Below Android M the permission is granted at install, so only newer versions need a
            // runtime check; a request made with code RECORD_AUDIO ends in onPermissionsGranted or
            // onPermissionsDenied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(SearchToolBarActivity.this, Manifest.permission.RECORD_AUDIO)) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);
            } else {
                NavigationHelper.openCommonActivity(SearchToolBarActivity.this, CommonActivity.FLAG_MUSIC_RECOGNITION);
            }
        });

        if (PrefsUtils.getBoolean("key_player_is_youtube_music", false)) {
            // Reads the saved playlist on the io scheduler and handles it on the main thread;
            // AutoDispose drops the result if the activity's lifecycle ends first, so the views
            // are not touched after destroy.
            Single.fromCallable(() -> BasicApp.getInstance().getRepository().getPlayerPlaylistDao().getAllOnlineMusics())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SearchToolBarActivity.this)))
                    .subscribe(new MyDisposableSingleObserver<List<PlayerPlaylistEntity>>() {
                        @Override
                        public void onSuccess(List<PlayerPlaylistEntity> playerPlaylistEntities) {
                            // A null or empty result leaves the wave icon's visibility and the
                            // player list as they were.
                            if (playerPlaylistEntities != null && playerPlaylistEntities.size() > 0) {
                                SearchToolBarActivity.this.waveAnimation.setVisibility(View.VISIBLE);

                                ArrayList<OnlineMusicVO> musicVOList = new ArrayList<>();
                                for (PlayerPlaylistEntity entity : playerPlaylistEntities) {
                                    musicVOList.add(OnlineMusicVO.parseOnlineMusic(entity));
                                }
                                // Replaces the whole list, so the playing index is read against
                                // these entries on the next wave tap.
                                PlayerData.getInstance().replaceAll(musicVOList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } else {
            // Same flow as the online branch, but rows are parsed as local music and go to the
            // local-music singleton.
            Single.fromCallable(() -> BasicApp.getInstance().getRepository().getPlayerPlaylistDao().getAllLocalMusics())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SearchToolBarActivity.this)))
                    .subscribe(new MyDisposableSingleObserver<List<PlayerPlaylistEntity>>() {
                        @Override
                        public void onSuccess(List<PlayerPlaylistEntity> playerPlaylistEntities) {
                            if (playerPlaylistEntities != null && playerPlaylistEntities.size() > 0) {
                                SearchToolBarActivity.this.waveAnimation.setVisibility(View.VISIBLE);

                                ArrayList<LocalMusicVO> musicVOList = new ArrayList<>();
                                for (PlayerPlaylistEntity entity : playerPlaylistEntities) {
                                    musicVOList.add(LocalMusicVO.parseLocalMusic(entity));
                                }
                                PlayerDataLocalMusic.getInstance().replaceAll(musicVOList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering the one receiver drops both of its filters; without this the receiver
        // would stay registered after the activity is gone.
        unregisterReceiver(searchToolBarReceiver);
        super.onDestroy();
    }

    private void registerReceiver() {
        searchToolBarReceiver = new ToolBarActivityReceiver();
        this.registerReceiver(searchToolBarReceiver, new IntentFilter("com.kuri.start_wave"));
        this.registerReceiver(searchToolBarReceiver, new IntentFilter("com.kuri.stop_wave"));
    }

    /**
     * The first call swaps in the ani_wave drawable and caches it, and later calls restart the
     * cached one. If the icon has not been found yet, nothing is cached, so a later call tries
     * again.
     */
    public void playWaveAnimation() {
        if (mWaveAnimationDrawable != null) {
            mWaveAnimationDrawable.start();
        } else {
            if (waveAnimation != null) {
                try {
                    waveAnimation.setImageResource(R.drawable.ani_wave);
                    // The cast fails if ani_wave is not a frame animation; the catch then leaves
                    // the cache null.
                    mWaveAnimationDrawable = (AnimationDrawable) waveAnimation.getDrawable();
                    mWaveAnimationDrawable.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopWaveAnimation() {
        if (mWaveAnimationDrawable != null) {
            mWaveAnimationDrawable.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every id, so all items count as handled; only the toolbar's home
        // button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    /**
     * Request code that ties the recording-permission request in initComponent to the grant and
     * deny callbacks.
     */
    static final int RECORD_AUDIO = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RECORD_AUDIO) {
            NavigationHelper.openCommonActivity(SearchToolBarActivity.this, CommonActivity.FLAG_MUSIC_RECOGNITION);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == RECORD_AUDIO) {
            // A denial shows a dialog guiding the user to settings for that permission; other
            // request codes are ignored.
            new GuideOpenSettingDialog(this, Manifest.permission.RECORD_AUDIO).show();
        } else if (requestCode == AppPermissionUtils.REQUEST_CODE_WRITE_READER_PERMISSION) {
            new GuideOpenSettingDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE).show();
        }
    }

    public class ToolBarActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws if a broadcast arrives without an action; actions other than
            // the two registered fall through the switch untouched.
            String action = Objects.requireNonNull(intent.getAction());
            switch (action) {
                case "com.kuri.start_wave":
                    playWaveAnimation();
                    break;
                case "com.kuri.stop_wave":
                    stopWaveAnimation();
                    break;
            }
        }
    }
}
