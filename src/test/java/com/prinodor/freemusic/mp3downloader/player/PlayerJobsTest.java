/*
 * Drives the music player end to end under Robolectric. Each test opens the main screen against a
 * local stub server and taps songs. deliver() then hands the queued service starts to
 * FloatingPlayerService, and the test inspects the overlay the service adds, the queues,
 * preferences, database, notification and ExoPlayer. The helpers share per-test state: mServer,
 * mPlayer (the service controller, created on the first start) and mStarted (the last start
 * intent). A tap only queues a start, deliver() runs it, and window() needs the created service,
 * so the calls must come in that order.
 */
package com.prinodor.freemusic.mp3downloader.player;

import static com.prinodor.freemusic.mp3downloader.AppRun.io;
import static com.prinodor.freemusic.mp3downloader.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.prinodor.freemusic.mp3downloader.AppRun;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.FullScreenPlayerActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.extract.ExtractUtils;
import com.prinodor.freemusic.mp3downloader.fragments.HomeFragment;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LyricsUtils;
import com.prinodor.freemusic.mp3downloader.utils.MediaSessionUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.views.FloatingWindowView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import stubserver.StubServer;

/**
 * The player's jobs from where a user starts them: songs tapped on the Home tab of the
 * main screen play in FloatingPlayerService's overlay, which is started as Android starts a service. The YouTube
 * iframe player (a WebView) never loads here, so for online songs the test checks what the app itself changes
 * around it; MP3 URLs and files play in ExoPlayer from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /** HomePageAdapter's row types (private there): the topic-music row and an MP3 row. */
    private static final int HOME_TOPIC_MUSIC = 5;
    private static final int HOME_MP3 = 7;

    /**
     * Started by mainScreen or by the share test; its baseUrl prefixes every MP3 and stream URL
     * the assertions expect.
     */
    private StubServer mServer;
    /**
     * Stays null until deliver() meets the first start of FloatingPlayerService; later starts
     * reuse it, so one service instance receives all of a test's starts.
     */
    private ServiceController<FloatingPlayerService> mPlayer;
    /** The last start of the player the app asked for. */
    private Intent mStarted;

    @After
    public void tearDown() {
        // Tests that close the player have already destroyed the service and cleared
        // sIsServiceRunning, so this check avoids a second destroy.
        if (mPlayer != null && FloatingPlayerService.sIsServiceRunning) {
            mPlayer.destroy();
        }
        // The queues are process-wide singletons; left filled, they would put this test's songs
        // ahead of the next test's and break its insert-first and index assertions.
        PlayerData.getInstance().replaceAll(new ArrayList<>());
        PlayerDataLocalMusic.getInstance().replaceAll(new ArrayList<>());
        AppRun.stopServer(mServer);
    }

    @Test
    public void onlineSongPlaysWithQueueNextPreviousShuffleAndRepeat() throws Exception {
        Activity main = mainScreen();
        // The first song asks for the overlay permission; once it is given, the player starts.
        ShadowSettings.setCanDrawOverlays(false);
        tapTopicSong(main, 0);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // The tap only asked for the permission and queued no service start, so deliver() finds
        // nothing and returns false.
        assertFalse(deliver());
        ShadowSettings.setCanDrawOverlays(true);
        // Returning RESULT_OK while overlays are now allowed makes the main screen start the
        // player for the tapped song; startPlayer's deliver() then finds that start.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        View player = startPlayer();

        // Full mode over FullScreenPlayerActivity: the three tab pages, the song on the Playing page.
        assertEquals(2, FloatingPlayerService.sPlayerType);
        assertTrue(AppRun.visibleTexts(player).containsAll(Arrays.asList("Playlist", "Playing", "Lyrics", "Summer Rain")));
        tapTopicSong(main, 1);
        assertTrue(deliver());
        // An unqueued song goes first and is the playing one.
        assertEquals(Arrays.asList("Golden Hour", "Summer Rain"), queueTitles());
        assertEquals(0, PlayerData.getInstance().getPlayingIndex());
        assertEquals("Golden Hour", text(player, R.id.video_title));

        // With Golden Hour at index 0, next steps to Summer Rain at index 1 and previous comes
        // back to index 0.
        player.findViewById(R.id.next_button).performClick();
        assertEquals("Summer Rain", text(player, R.id.video_title));
        player.findViewById(R.id.prev_button).performClick();
        assertEquals("Golden Hour", text(player, R.id.video_title));
        // The queue tab: a tap on a row plays it.
        RecyclerView queue = player.findViewById(R.id.rv_onlineMusic);
        // The overlay has no real screen to lay it out, so layout() measures it at 1080 by 1920;
        // only then can the queue's RecyclerView give out view holders.
        layout(player);
        queue.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A tap on a queue row queues a new service start, and deliver() runs it before the title
        // and the playing index are read.
        assertTrue(deliver());
        assertEquals("Summer Rain", text(player, R.id.miniBar_title));
        assertEquals(1, PlayerData.getInstance().getPlayingIndex());
        // Both songs went to the play history.
        String historyId = io(() -> BasicApp.getInstance().getRepository().getPlaylist(Constants.Playlist.HISTORY).getPlaylistId());
        assertTrue(AppRun.waitFor(() -> titles(io(() -> BasicApp.getInstance().getDatabase().onlineMusicDao()
                .getMusics(historyId))).containsAll(Arrays.asList("Golden Hour", "Summer Rain"))));

        // Shuffle and repeat-one are stored and turn each other off.
        player.findViewById(R.id.shuffle_button).performClick();
        // Read from the stored preference with default false, so the assertion fails if the
        // shuffle tap never wrote the key.
        assertTrue(PrefsUtils.getBoolean("key_player_is_shuffle", false));
        player.findViewById(R.id.repeat_button).performClick();
        assertTrue(PrefsUtils.getBoolean("key_player_is_repeat_one", false));
        // Default true here, so only an explicitly stored false passes: the repeat tap must have
        // switched shuffle off.
        assertFalse(PrefsUtils.getBoolean("key_player_is_shuffle", true));
        // Repeat-one with audio only: at its end the song starts again; the local queue is left alone. (An earlier
        // test's extraction names that test's server.)
        ExtractUtils.delCache("https://www.youtube.com/watch?v=stub0000001");
        player.findViewById(R.id.tv_audioOnly).performClick();
        Player exo = ((PlayerView) player.findViewById(R.id.exo_player_view)).getPlayer();
        // whilePlaying advances the main looper while it polls; STATE_READY means the extracted
        // audio stream has loaded into ExoPlayer.
        assertTrue(whilePlaying(() -> exo.getPlaybackState() == Player.STATE_READY));
        // A copy, not the live list, so the equals at the end can show that the repeat path left
        // the local queue unchanged.
        List<LocalMusicVO> localQueue = new ArrayList<>(PlayerDataLocalMusic.getInstance().getLocalMusics());
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        // A touch down and up at the far right edge jumps to the song's end, so the end-of-song
        // path runs with repeat-one on.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth(), seekBar.getHeight() / 2);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth(), seekBar.getHeight() / 2);
        // Ready again with a position under five seconds means the song restarted rather than
        // stopping; the title check below shows that no other song followed.
        assertTrue(whilePlaying(() -> exo.getPlaybackState() == Player.STATE_READY && exo.getCurrentPosition() < 5000));
        assertEquals("Summer Rain", text(player, R.id.video_title));
        assertEquals(localQueue, PlayerDataLocalMusic.getInstance().getLocalMusics());
    }

    @Test
    public void playerSwitchesBetweenFullVideoBottomBarAndMiniWindow() throws Exception {
        // The user has turned the floating window on in the settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit()
                .putBoolean("key_floating_window", true).commit();
        Activity main = mainScreen();
        tapTopicSong(main, 0);
        assertTrue(deliver());
        // Builds the FullScreenPlayerActivity that the start opened; the rotation and back-key
        // steps below act through this controller.
        ActivityController<FullScreenPlayerActivity> full = fullScreenActivity();
        View player = window();
        View pages = player.findViewById(R.id.rl_pageContainer);

        // Turning the phone: landscape shows the video alone, portrait the full player again.
        full.configurationChange(orientation(Configuration.ORIENTATION_LANDSCAPE));
        // The configuration change posts work to the main looper, and idling runs it before
        // sPlayerType is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, FloatingPlayerService.sPlayerType);
        // The tab pages' container is hidden in landscape and shown again in portrait.
        assertEquals(View.GONE, pages.getVisibility());
        full.configurationChange(orientation(Configuration.ORIENTATION_PORTRAIT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, FloatingPlayerService.sPlayerType);
        assertEquals(View.VISIBLE, pages.getVisibility());
        // Back: the bottom bar with the song's title, then a tap on it opens the full player again.
        full.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // onKeyDown only marks the activity as finishing, so the next line runs its lifecycle down
        // by hand before the player reacts.
        assertTrue(full.get().isFinishing());
        full.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FloatingPlayerService.sPlayerType);
        // The bar shows exactly one visible text, the playing song's title.
        assertEquals(Arrays.asList("Summer Rain"), AppRun.visibleTexts(player.findViewById(R.id.bottom_miniBar)));
        player.findViewById(R.id.bottom_miniBar).performClick();
        assertEquals(2, FloatingPlayerService.sPlayerType);
        // nextActivity throws AssertionError when no FullScreenPlayerActivity start is pending, so
        // this proves that the bar tap opened one.
        assertNotNull(nextActivity(FullScreenPlayerActivity.class));
        // Home key: the mini window; a tap on it (a finger moves a pixel) opens the full floating player.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                .putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FloatingPlayerService.sPlayerType);
        // In the mini window the overlay's width is WRAP_CONTENT instead of the full screen.
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, player.getLayoutParams().width);
        View surface = player.findViewById(R.id.player_surface);
        touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
        // The finger moves only one pixel, so the gesture still ends as a tap and the player
        // switches to type 4.
        touch(surface, MotionEvent.ACTION_MOVE, 101, 101);
        touch(surface, MotionEvent.ACTION_UP, 101, 101);
        assertEquals(4, FloatingPlayerService.sPlayerType);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_fullActionBar).getVisibility());
        player.findViewById(R.id.fullActionBar_mini).performClick();
        assertEquals(0, FloatingPlayerService.sPlayerType);
    }

    @Test
    public void playerPageTimerSpeedFavouritePlaylistShareYouTubeAudioOnlyAndClose() throws Exception {
        Activity main = mainScreen();
        tapTopicSong(main, 1);
        View player = startPlayer();
        Application app = RuntimeEnvironment.getApplication();

        // Sleep timer 0:05: the time shows, and is gone when the timer has run out.
        player.findViewById(R.id.ib_alarm).performClick();
        ((NumberPicker) player.findViewById(R.id.picker_minute)).setValue(1);
        ((NumberPicker) player.findViewById(R.id.picker_hour)).setValue(0);
        player.findViewById(R.id.timing_confirm).performClick();
        TextView alarm = player.findViewById(R.id.tv_alarmTime);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        assertEquals("0:5", alarm.getText().toString());
        // Moving the main looper clock on by five minutes lets the timer's scheduled step run, and
        // the label then turns invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.INVISIBLE, alarm.getVisibility());
        // Speed x 1.5 from the dialog.
        player.findViewById(R.id.tv_speed).performClick();
        AlertDialog speed = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 of the speed dialog is x 1.5, as both the label and the stored float below show.
        shadowOf(speed).clickOnItem(5);
        assertEquals("x 1.5", text(player, R.id.tv_speed));
        // A delta of 0 requires exactly the stored float 1.5.
        assertEquals(1.5F, PrefsUtils.getFloat("key_player_speed_value", 1F), 0F);
        // Favourite: stored in the favourites playlist, the button on.
        player.findViewById(R.id.ib_favorite).performClick();
        // The favourite is saved asynchronously, so the button is polled until it is activated.
        // The repository is then asked about the same video id.
        assertTrue(AppRun.waitFor(() -> player.findViewById(R.id.ib_favorite).isActivated()));
        assertTrue(io(() -> BasicApp.getInstance().getRepository().isFavorite("stub0000002").blockingGet()));
        // Add to playlist opens its dialog.
        player.findViewById(R.id.ib_add2playlist).performClick();
        // getLatestAlertDialog keeps returning the last dialog shown, so the new one is recognised
        // by no longer being the speed dialog.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != speed));
        assertEquals(main.getString(R.string.add2playlist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Share: a chooser with the song's link; the player steps aside to the bottom bar.
        player.findViewById(R.id.player_surface_share).performClick();
        Intent share = nextActivity(Intent.ACTION_CHOOSER);
        String shared = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Only the start is fixed up to the hash line; the full shared text is the failure
        // message.
        assertTrue(shared, shared.startsWith("Golden Hour https://youtu.be/stub0000002\n#"));
        // Sharing moves the player to type 1, the bottom bar.
        assertEquals(1, FloatingPlayerService.sPlayerType);
        // Open in YouTube: the watch page, the player in its mini window.
        player.findViewById(R.id.bottom_miniBar).performClick();
        player.findViewById(R.id.player_surface_youtube).performClick();
        assertEquals("https://www.youtube.com/watch?v=stub0000002", nextActivity(Intent.ACTION_VIEW).getDataString());
        // (The floating window is off in the settings: the player hides until the app is back.)
        assertEquals(View.INVISIBLE, player.getVisibility());

        // Audio only: the song's audio stream plays in ExoPlayer at the chosen speed.
        app.sendBroadcast(new Intent(FloatingPlayerService.MSG_SHOW_FLOATING_WINDOW));
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.tv_audioOnly).performClick();
        assertTrue(PrefsUtils.getBoolean("key_audio_only", false));
        Player exo = ((PlayerView) player.findViewById(R.id.exo_player_view)).getPlayer();
        // The media item appears only after the audio stream is extracted, so it is polled; its
        // URI must point at the stub server.
        assertTrue(AppRun.waitFor(() -> exo.getCurrentMediaItem() != null));
        assertTrue(exo.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(mServer.baseUrl()));
        // The 1.5 chosen in the speed dialog carries over to ExoPlayer's playback parameters.
        assertEquals(1.5F, exo.getPlaybackParameters().speed, 0F);

        // Close: both windows go and the service stops, keeping the position for a resume.
        player.findViewById(R.id.player_surface_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The close button makes the service stop itself; the overlay is detached from the window
        // manager.
        assertTrue(shadowOf(mPlayer.get()).isStoppedBySelf());
        assertFalse(player.isAttachedToWindow());
        // destroy() runs the service's teardown by hand, and sIsServiceRunning reads false
        // afterwards.
        mPlayer.destroy();
        assertFalse(FloatingPlayerService.sIsServiceRunning);
    }

    @Test
    public void mp3UrlsAndLocalFilesPlayInExoPlayerWithTheirQueue() throws Exception {
        Activity main = mainScreen();
        // The user had chosen audio only before (it matters for the online song further on).
        PrefsUtils.putBoolean("key_audio_only", true);
        // HOME_MP3 selects the MP3 section row; its first visible text is the first song's title.
        RecyclerView.ViewHolder row = homeRow(main, HOME_MP3);
        assertEquals("Summer Rain", AppRun.visibleTexts(row.itemView).get(0));
        row.itemView.performClick();
        View player = startPlayer();

        // The section's songs are the queue, shown in the MP3 list; the tapped one plays from its URL.
        assertEquals(3, PlayerDataLocalMusic.getInstance().getLocalMusics().size());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rv_mp3).getVisibility());
        Player exo = ((PlayerView) player.findViewById(R.id.exo_player_view)).getPlayer();
        assertEquals(mServer.baseUrl() + "/files/mp3/stub0000001.mp3", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        // The MP3 decodes: its length shows once ExoPlayer is ready.
        assertTrue(whilePlaying(() -> exo.getPlaybackState() == Player.STATE_READY));
        // The stub MP3 lasts 19 seconds, and the end label is filled once ExoPlayer knows the
        // duration.
        assertEquals("00:19", text(player, R.id.seekend_label));
        // Pause and play again; a drag on the seek bar to three quarters of the song.
        player.findViewById(R.id.play_button).performClick();
        // Both ExoPlayer's playWhenReady and the service's sIsPlaying flag are checked, so both
        // must show paused.
        assertTrue(whilePlaying(() -> !exo.getPlayWhenReady() && !FloatingPlayerService.sIsPlaying));
        player.findViewById(R.id.play_button).performClick();
        assertTrue(whilePlaying(() -> FloatingPlayerService.sIsPlaying));
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        // A touch at three quarters of the width jumps the bar there; with 19 seconds, progress is
        // about 14, which passes the check for above 10.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 3 / 4, seekBar.getHeight() / 2);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() * 3 / 4, seekBar.getHeight() / 2);
        assertTrue(seekBar.getProgress() > 10);
        // The seek bar counts whole seconds: progress 14 must put ExoPlayer at exactly 14000 ms.
        assertEquals(seekBar.getProgress() * 1000L, exo.getCurrentPosition());
        player.findViewById(R.id.next_button).performClick();
        assertEquals("Golden Hour", text(player, R.id.video_title));
        // Next moves to the second queued MP3, which has its own stub URL.
        assertEquals(mServer.baseUrl() + "/files/mp3/stub0000002.mp3", exo.getCurrentMediaItem().localConfiguration.uri.toString());

        // Then an online song: audio only still holds, so its audio stream plays in ExoPlayer; it can be added to
        // a playlist again.
        tapTopicSong(main, 1);
        assertTrue(deliver());
        assertEquals("Golden Hour", text(player, R.id.video_title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ib_add2playlist).getVisibility());
        // The audio stream path names the video id under the stub server's stream files. It is
        // polled because the item changes only once extraction is done.
        assertTrue(AppRun.waitFor(() -> exo.getCurrentMediaItem().localConfiguration.uri.getPath()
                .startsWith("/files/stream/stub0000002/")));
        // A quick skip back: the song tapped last plays, though the network answers for the one before it later.
        String summerRain = "https://www.youtube.com/watch?v=stub0000001";
        // With no cache entry, tapping Summer Rain has to extract again through NewPipe's
        // downloader, which is wrapped next.
        ExtractUtils.delCache(summerRain);
        Downloader network = NewPipe.getDownloader();
        CountDownLatch late = new CountDownLatch(1);
        // The wrapper holds every request for stub0000001 until the latch opens and passes all
        // other requests to the saved downloader. Summer Rain's answer therefore arrives after
        // Golden Hour's.
        NewPipe.init(new Downloader() {
            @Override
            public Response execute(Request request) throws IOException {
                if (request.url().contains("stub0000001")) {
                    try {
                        late.await();
                    } catch (InterruptedException e) {
                        // An interruption is rethrown as IOException, the checked exception that
                        // execute declares.
                        throw new IOException(e);
                    }
                }
                return network.execute(request);
            }
        });
        // Summer Rain, then Golden Hour, tapped one after the other; only Golden Hour's extraction
        // can finish while the latch is closed.
        tapTopicSong(main, 0);
        assertTrue(deliver());
        tapTopicSong(main, 1);
        assertTrue(deliver());
        // Opening the latch lets the held request finish. blockingGet waits for an extraction of
        // the same link, and idling then runs any late result on the main looper before the check.
        late.countDown();
        ExtractUtils.extractStream(summerRain).blockingGet();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Golden Hour", text(player, R.id.video_title));
        assertTrue(exo.getCurrentMediaItem().localConfiguration.uri.getPath().startsWith("/files/stream/stub0000002/"));

        // A file on the device, its name with a space, as a local song list plays it.
        File file = new File(main.getFilesDir(), "my song.mp3");
        // The file is copied from the stub server into the app's files directory; the space in its
        // name checks that such a path still plays.
        try (InputStream in = new URL(mServer.baseUrl() + "/files/mp3/stub0000005.mp3").openStream();
             FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        LocalMusicVO local = new LocalMusicVO();
        local.setTitle("My song");
        local.setFilePath(file.getPath());
        // Played as a LocalMusicVO, the song goes to the local-music path, which the visible local
        // list below shows.
        PlayerUtils.play(main, local);
        assertTrue(deliver());
        assertEquals("My song", text(player, R.id.video_title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.rv_localMusic).getVisibility());
        // Read from the PlayerView again instead of reusing exo, so the check applies to whatever
        // player now holds the file.
        Player fileExo = ((PlayerView) player.findViewById(R.id.exo_player_view)).getPlayer();
        assertTrue(whilePlaying(() -> fileExo.getPlaybackState() == Player.STATE_READY));
        assertTrue(fileExo.getDuration() > 0);
    }

    @Test
    public void lyricsTabShowsReportsAndReloadsEditedLyrics() throws Exception {
        Activity main = mainScreen();
        tapTopicSong(main, 0);
        View player = startPlayer();
        TextView lyrics = player.findViewById(R.id.tv_lyric);

        // The server's lyrics show and are kept as the song's local copy.
        assertTrue(AppRun.waitFor(() -> lyrics.getText().toString().startsWith("Summer rain on the window")));
        // The local copy read back for the same video id equals the shown text once trimmed, so
        // only the surrounding whitespace may differ.
        assertEquals(lyrics.getText().toString(), io(() -> LyricsUtils.readLyrics("stub0000001")).trim());
        // Reporting them: the player's toast tells it went through.
        player.findViewById(R.id.tv_lyricFeedback).performClick();
        TextView toast = player.findViewById(R.id.tv_toast);
        // The result shows in the player's own toast view; it is polled because the report is sent
        // asynchronously.
        assertTrue(AppRun.waitFor(() -> main.getString(R.string.feedback_successful).equals(toast.getText().toString())));
        // A song without lyrics says so.
        tapTopicSong(main, 1);
        assertTrue(deliver());
        // isShown is true only when the view and all its parents are visible.
        assertTrue(AppRun.waitFor(() -> player.findViewById(R.id.tv_lyricEmpty).isShown()));
        assertEquals("", lyrics.getText().toString());

        // Lyrics of one's own: the editor opens for the playing song; after saving, the tab shows them.
        player.findViewById(R.id.iv_editLyric).performClick();
        Intent edit = nextActivity(CommonActivity.class);
        // The default -1 fails the assertion if the activity-type extra is missing from the
        // editor's intent.
        assertEquals(CommonActivity.FLAG_EDIT_LYRIC, edit.getIntExtra(CommonActivity.KEY_ACTIVITY_TYPE, -1));
        // Robolectric does not launch started activities by itself, so the editor is built from
        // the captured intent and set up by hand.
        Activity editor = Robolectric.buildActivity(CommonActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) editor.findViewById(R.id.et_lyrics)).setText("My own words");
        editor.findViewById(R.id.btn_save).performClick();
        // The saved text reaches the lyrics tab, polled because the update does not arrive at
        // once.
        assertTrue(AppRun.waitFor(() -> "My own words".equals(lyrics.getText().toString())));
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlThePlayer() throws Exception {
        Activity main = mainScreen();
        homeRow(main, HOME_MP3).itemView.performClick();
        View player = startPlayer();
        Player exo = ((PlayerView) player.findViewById(R.id.exo_player_view)).getPlayer();
        // isPlaying holds only when the player is ready and playWhenReady is set, so the
        // notification checks below see a playing song.
        assertTrue(whilePlaying(() -> exo.isPlaying()));

        // The media notification: the song, a pause button; the media session says "playing".
        Notification notification = notification();
        assertEquals("Summer Rain", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // While the song plays, the play/pause action carries the pause icon; after the pause
        // below it carries the play icon.
        assertEquals(R.drawable.ic_pause_black_24dp, action(notification, "Play|Pause").getIcon().getResId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING,
                MediaSessionUtils.getInstance().getMediaSession().getController().getPlaybackState().getState());
        // Its buttons: next song, pause, close.
        action(notification, "Next").actionIntent.send();
        assertTrue(AppRun.waitFor(() -> "Golden Hour".equals(text(player, R.id.video_title))));
        // Pause is pressed once the next song plays: while it still buffers, the same button means play.
        assertTrue(whilePlaying(() -> FloatingPlayerService.sIsPlaying
                && "Golden Hour".equals(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())));
        // Fetched again, because the notification object from before the skip is out of date.
        action(notification(), "Play|Pause").actionIntent.send();
        assertTrue(whilePlaying(() -> !exo.getPlayWhenReady() && !FloatingPlayerService.sIsPlaying));
        assertEquals(R.drawable.ic_play_arrow_black_24dp, action(notification(), "Play|Pause").getIcon().getResId());
        assertEquals(PlaybackStateCompat.STATE_PAUSED,
                MediaSessionUtils.getInstance().getMediaSession().getController().getPlaybackState().getState());
        // The close action makes the service stop itself, like the overlay's close button.
        action(notification(), "close").actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(mPlayer.get()).isStoppedBySelf());
    }

    @Test
    public void waveIconResumesTheLastQueueAfterARestart() throws Exception {
        Activity main = mainScreen();
        tapTopicSong(main, 0);
        assertTrue(deliver());
        ActivityController<FullScreenPlayerActivity> full = fullScreenActivity();
        View player = window();
        tapTopicSong(main, 1);
        assertTrue(deliver());
        // While the player runs, the wave icon brings back the full player from the bottom bar.
        full.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        full.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The back key and the lifecycle run-down leave the player at type 1, the bottom bar.
        assertEquals(1, FloatingPlayerService.sPlayerType);
        // While the service runs, the wave icon on the main screen brings back type 2.
        main.findViewById(R.id.playing_wave_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, FloatingPlayerService.sPlayerType);
        // The queue is stored as it is shown (the table may still hold an earlier test's queue); the user closes the
        // player and leaves the app.
        assertTrue(AppRun.waitFor(() -> io(() -> BasicApp.getInstance().getRepository().getPlayerPlaylistDao()
                .getAllOnlineMusics()).stream().map(m -> (m.isPlaying() ? "> " : "") + m.getTitle())
                .collect(Collectors.toList()).equals(Arrays.asList("> Golden Hour", "Summer Rain"))));
        player.findViewById(R.id.player_surface_close).performClick();
        // The controller is destroyed and cleared, so the next deliver() creates a new service.
        // The in-memory queue is emptied, so whatever the new main screen shows must come from the
        // database.
        mPlayer.destroy();
        mPlayer = null;
        PlayerData.getInstance().replaceAll(new ArrayList<>());

        // Started again, the main screen reads the stored queue and shows the wave icon; a tap plays the song
        // that was playing, from the saved position.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View wave = again.findViewById(R.id.playing_wave_icon);
        assertTrue(AppRun.waitFor(() -> wave.getVisibility() == View.VISIBLE));
        assertEquals(Arrays.asList("Golden Hour", "Summer Rain"), queueTitles());
        wave.performClick();
        assertTrue(deliver());
        // The start sent from the wave icon carries the boolean extra playback set to true.
        assertTrue(mStarted.getBooleanExtra("playback", false));
        assertEquals("Golden Hour", text(window(), R.id.video_title));
        assertEquals(Arrays.asList("Golden Hour", "Summer Rain"), queueTitles());
    }

    @Test
    public void youTubeLinkSharedFromAnotherAppPlays() throws Exception {
        mServer = AppRun.startServer();
        ShadowSettings.setCanDrawOverlays(true);
        AppRun.installProviders();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Listen to this https://youtu.be/stub0000005 !");
        // The share arrives as ACTION_SEND with plain text, and the video id must be picked out of
        // the words around the short link.
        Robolectric.buildActivity(FullScreenPlayerActivity.class, send).setup();

        // The video's info comes from the server and the song plays in the full player.
        assertTrue(AppRun.waitFor(this::deliver));
        assertEquals("Night Drive", text(window(), R.id.video_title));
        // The queue's first entry carries the id taken from the short link.
        assertEquals("stub0000005", PlayerData.getInstance().getOnlineMusics().get(0).getVideoId());
        assertEquals(2, FloatingPlayerService.sPlayerType);
        // A text without a video link closes the screen.
        Intent noLink = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Activity other = Robolectric.buildActivity(FullScreenPlayerActivity.class, noLink).setup().get();
        // Finishing is polled, since it may come after setup returns.
        assertTrue(AppRun.waitFor(other::isFinishing));
    }

    // ---- helpers

    /**
     * Waits for ExoPlayer: its playback thread's timed steps run on the test's clock, so the clock goes on
     * while waiting.
     */
    private static boolean whilePlaying(BooleanSupplier condition) throws InterruptedException {
        return AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The main screen, reached from the launcher with the stub server; the user allowed storage and overlays. */
    private Activity mainScreen() throws Exception {
        mServer = AppRun.startServer();
        AppRun.grantStorage();
        ShadowSettings.setCanDrawOverlays(true);
        // The splash screen launches first; once it has started its next activity, follow()
        // returns that activity, the main screen.
        Activity splash = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return AppRun.follow(splash);
    }

    /** The Home tab's first row of the type, once the feed holds it bound: the feed fills in parts. */
    private static RecyclerView.ViewHolder homeRow(Activity main, int type) throws Exception {
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        // The one-element array lets the lambda hand the found holder back out of waitFor.
        assertTrue(AppRun.waitFor(() -> (row[0] = boundRow(main, type)) != null));
        return row[0];
    }

    /** The Home tab's first row of the type, scrolled into view, or null while it is missing, moved or shows no text. */
    private static RecyclerView.ViewHolder boundRow(Activity main, int type) {
        HomeFragment home = null;
        // Scans the attached fragments for the Home tab's fragment.
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        RecyclerView rows = home.requireView().findViewById(R.id.recyclerView);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            if (rows.getAdapter().getItemViewType(position) == type) {
                // Scrolling and then idling makes the RecyclerView bind the row, so that a holder
                // exists for it.
                rows.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
                // A section that arrives meanwhile moves the rows: the holder must still be of the type.
                return holder != null && holder.getItemViewType() == type
                        && !AppRun.visibleTexts(holder.itemView).isEmpty() ? holder : null;
            }
        }
        return null;
    }

    private static boolean hasItem(RecyclerView list, int index) {
        // True only when the list and its adapter exist and hold at least index + 1 items; for
        // example, index 1 needs two songs.
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > index;
    }

    /** Taps a song of the Home tab's topic-music row. */
    private static void tapTopicSong(Activity main, int index) throws Exception {
        // The row is found again until its songs are bound: the feed may still be filling when the test starts.
        RecyclerView.ViewHolder[] song = new RecyclerView.ViewHolder[1];
        assertTrue(AppRun.waitFor(() -> {
            RecyclerView.ViewHolder row = boundRow(main, HOME_TOPIC_MUSIC);
            // The topic row nests its own RecyclerView of songs, which may be missing while the
            // row is unbound.
            RecyclerView songs = row == null ? null : row.itemView.findViewById(R.id.recyclerView);
            if (!hasItem(songs, index)) {
                return false;
            }
            songs.scrollToPosition(index);
            shadowOf(Looper.getMainLooper()).idle();
            return (song[0] = songs.findViewHolderForAdapterPosition(index)) != null;
        }));
        song[0].itemView.performClick();
    }

    /**
     * Hands the app's last start of FloatingPlayerService to the service as Android does: created on the first
     * start, then onStartCommand for each. False when the app started none.
     */
    private boolean deliver() {
        Intent intent;
        // Drains pending service starts. Starts of other services are skipped, and only the first
        // player start found is delivered, so later ones stay queued for the next call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FloatingPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                if (mPlayer == null) {
                    // Created once, with the first start's intent; later starts reuse the
                    // controller, so one service instance receives them all.
                    mPlayer = Robolectric.buildService(FloatingPlayerService.class, intent).create();
                }
                mStarted = intent;
                // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand; idling then
                // runs what the service posted.
                mPlayer.withIntent(intent).startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /** Starts the player for the tapped song and the activity it opens behind it; returns its overlay. */
    private View startPlayer() {
        assertTrue(deliver());
        fullScreenActivity();
        return window();
    }

    private static ActivityController<FullScreenPlayerActivity> fullScreenActivity() {
        // nextActivity throws if the player start did not open FullScreenPlayerActivity.
        return Robolectric.buildActivity(FullScreenPlayerActivity.class, nextActivity(FullScreenPlayerActivity.class)).setup();
    }

    /** The player overlay, laid out on the screen. */
    private View window() {
        WindowManager windowManager = (WindowManager) mPlayer.get().getSystemService(Context.WINDOW_SERVICE);
        // Searches the views the service added through its WindowManager; the first
        // FloatingWindowView is taken as the overlay.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatingWindowView) {
                layout(view);
                return view;
            }
        }
        throw new AssertionError("no player window");
    }

    private static void layout(View view) {
        // Both measure specs are EXACTLY, which gives the view a fixed 1080 by 1920 frame; layout
        // then places it at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The next activity the app started, of the given class name or action. */
    private static Intent nextActivity(Object classOrAction) {
        // A Class is matched by its component class name; anything else is taken as an action
        // string.
        String wanted = classOrAction instanceof Class ? ((Class<?>) classOrAction).getName() : (String) classOrAction;
        Intent intent;
        // Starts that do not match are consumed and dropped, so a later call will not see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (wanted.equals(intent.getAction())
                    || (intent.getComponent() != null && wanted.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + wanted);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(MediaSessionUtils.NOTIFICATION_ID);
    }

    private static Notification.Action action(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            // contentEquals compares the String with the CharSequence title character by
            // character, so "Play|Pause" must match exactly.
            if (title.contentEquals(action.title)) {
                return action;
            }
        }
        throw new AssertionError("no action " + title);
    }

    private static List<String> queueTitles() {
        return titles(PlayerData.getInstance().getOnlineMusics());
    }

    private static List<String> titles(List<OnlineMusicVO> musics) {
        List<String> titles = new ArrayList<>();
        for (OnlineMusicVO music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are the same and the meta state is 0; recycle returns the
        // event to its pool after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Configuration orientation(int orientation) {
        // Copies the app's current configuration so that only the orientation differs.
        Configuration configuration = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        configuration.orientation = orientation;
        return configuration;
    }
}
