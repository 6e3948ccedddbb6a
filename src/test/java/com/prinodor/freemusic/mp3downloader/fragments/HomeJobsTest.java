package com.prinodor.freemusic.mp3downloader.fragments;

import static com.prinodor.freemusic.mp3downloader.AppRun.drag;
import static com.prinodor.freemusic.mp3downloader.AppRun.io;
import static com.prinodor.freemusic.mp3downloader.AppRun.open;
import static com.prinodor.freemusic.mp3downloader.AppRun.page;
import static com.prinodor.freemusic.mp3downloader.AppRun.playerStart;
import static com.prinodor.freemusic.mp3downloader.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.AppRun;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.api.RetrofitClient;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The Home tab and the pages its rows open (CommonActivity types 11, 13, 17, 21, 22, 23, 24), run from the rows a
 * user taps, against the stub server. Songs a page plays are checked where the app hands them to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** Fixed rows of the feed, then 6 singers, 3 MP3s and the first 20 hot playlists. */
    private static final int FIRST_FEED = 7 + 6 + 3 + 20;

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppRun.startServer();
        AppRun.grantStorage();
        // The player starts only with the overlay permission (PlayerUtils).
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        AppRun.stopServer(mServer);
    }

    @Test
    public void homeFeedShowsItsSectionsLoadsMorePlaylistsAndPlaysABannerSong() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Activity main = AppRun.follow(splash);
        RecyclerView feed = feed(main);
        assertEquals(Arrays.asList("Summer Rain"), texts(feed, 0));
        assertEquals(Arrays.asList(main.getString(R.string.shortcut_weekly), main.getString(R.string.shortcut_hot),
                main.getString(R.string.shortcut_ranking), main.getString(R.string.shortcut_latest)), texts(feed, 1));
        assertEquals(main.getString(R.string.hot_singer), texts(feed, 2).get(0));
        assertEquals(Arrays.asList("Amber Vale"), texts(feed, 3));
        assertEquals(Arrays.asList("Nova Lights"), texts(feed, 8));
        assertEquals(main.getString(R.string.topic_music), texts(feed, 9).get(0));
        assertEquals(Arrays.asList("Summer Rain", "Amber Vale", "Summer Rain by Amber Vale"), texts(feed, 10).subList(0, 3));
        assertEquals("Free MP3", texts(feed, 11).get(0));
        assertEquals(Arrays.asList("Paper Boats", "Amber Vale"), texts(feed, 14));
        assertEquals(Arrays.asList(main.getString(R.string.hot_playlist)), texts(feed, 15));
        assertEquals(Arrays.asList("Hot Songs"), texts(feed, 16));
        assertEquals(Arrays.asList("Nova Lights"), texts(feed, FIRST_FEED - 1));

        // Scrolling at the end brings the next page of hot playlists (24 in all).
        row(feed, FIRST_FEED - 1);
        drag(feed);
        assertTrue(AppRun.waitFor(() -> feed.getAdapter().getItemCount() == FIRST_FEED + 4));
        assertEquals(Arrays.asList("Rafael Stone"), texts(feed, FIRST_FEED + 3));
        // A second tap on the Home tab brings the feed back to its top.
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(feed.canScrollVertically(-1));

        // A tap on the banner's first slide (a song) hands that song to the player.
        tap(row(feed, 0).findViewById(R.id.viewPager));
        OnlineMusicVO song = playerStart().getParcelableExtra("onlineMusic");
        assertEquals("stub0000001", song.getVideoId());
        assertEquals("Summer Rain", song.getTitle());
    }

    @Test
    public void homeFeedShowsTimeoutAndRetriesOnTap() throws Exception {
        // The server is away: the feed shows the timeout page.
        StubServer closed = StubServer.start(0);
        closed.stop();
        System.setProperty(RetrofitClient.SERVER_SETTING, closed.baseUrl());
        MainActivity main = mainActivity();
        RecyclerView feed = homeList(main);
        View page = (View) feed.getParent();
        String timeout = main.getString(R.string.loadsir_timeout);
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(page).contains(timeout)));
        assertFalse(feed.isShown());

        // Back again, a tap on the timeout page loads the whole feed.
        System.setProperty(RetrofitClient.SERVER_SETTING, mServer.baseUrl());
        tap(((ViewGroup) page).getChildAt(1));
        assertTrue(AppRun.waitFor(() -> feed.getAdapter().getItemCount() == FIRST_FEED));
        assertTrue(feed.isShown());
        assertFalse(AppRun.visibleTexts(page).contains(timeout));
    }

    @Test
    public void albumPageListsItsSongsAndFavouriteButtonCollectsIt() throws Exception {
        MainActivity main = mainActivity();
        RecyclerView feed = feed(main);

        // A home shortcut opens its list without the favourite button.
        row(feed, 1).findViewById(R.id.ll_weekly).performClick();
        CommonActivity weekly = open(main, CommonActivity.FLAG_ALBUM);
        assertEquals("sl-week", summary(weekly).getId());
        RecyclerView songs = list(weekly, 11);
        assertEquals(Arrays.asList("Night Drive", "The Night Owls"), texts(songs, 2).subList(0, 2));
        assertFalse(weekly.findViewById(R.id.fab).isShown());

        // With the full content ("bb" on) a hot playlist opens as an album page with the button.
        PrefsUtils.putBoolean("key_last_config_bb_enable", true);
        row(feed, 16).performClick();
        CommonActivity album = open(main, CommonActivity.FLAG_ALBUM);
        assertEquals("sl-hot", summary(album).getId());
        songs = list(album, 13);
        assertEquals(Arrays.asList("Summer Rain", "Amber Vale"), texts(songs, 1).subList(0, 2));
        View fab = album.findViewById(R.id.fab);
        assertTrue(fab.isShown());
        assertFalse(fab.isActivated());

        fab.performClick();
        assertTrue(AppRun.waitFor(fab::isActivated));
        OnlinePlaylistEntity stored = io(() -> BasicApp.getInstance().getRepository().getOnlinePlaylistDao().getPlaylist("sl-hot"));
        assertNotNull(stored);
        assertEquals(Constants.Playlist.REMOTE_BACKEND, stored.getType());
        assertEquals("Hot Songs", stored.getName());
        // Opened again, the page shows it collected.
        row(feed, 16).performClick();
        View again = open(main, CommonActivity.FLAG_ALBUM).findViewById(R.id.fab);
        assertTrue(AppRun.waitFor(again::isActivated));

        fab.performClick();
        assertTrue(AppRun.waitFor(() -> !fab.isActivated()));
        assertNull(io(() -> BasicApp.getInstance().getRepository().getOnlinePlaylistDao().getPlaylist("sl-hot")));
    }

    @Test
    public void rankingShowsChartsWithTheirTopThreeAndOpensOne() throws Exception {
        MainActivity main = mainActivity();
        RecyclerView feed = feed(main);
        // The server is away: the page shows the timeout page; back again, a tap on it loads the charts.
        StubServer closed = StubServer.start(0);
        closed.stop();
        System.setProperty(RetrofitClient.SERVER_SETTING, closed.baseUrl());
        row(feed, 1).findViewById(R.id.ll_ranking).performClick();
        CommonActivity ranking = open(main, CommonActivity.FLAG_RANKING);
        View page = (View) recycler(ranking).getParent();
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(page).contains(main.getString(R.string.loadsir_timeout))));
        System.setProperty(RetrofitClient.SERVER_SETTING, mServer.baseUrl());
        tap(((ViewGroup) page).getChildAt(1));
        RecyclerView charts = list(ranking, 3);
        assertEquals(Arrays.asList("Pop Chart", "1. Electric Love", "2. Summer Rain", "3. Dance Tonight"), texts(charts, 0));
        assertEquals(Arrays.asList("Jazz Chart", "1. Blue Jazz Morning", "2. Late Jazz Cafe", "3. Brass and Rain"), texts(charts, 2));

        row(charts, 1).performClick();
        CommonActivity chart = open(ranking, CommonActivity.FLAG_ALBUM);
        assertEquals("sl-rank-rock", summary(chart).getId());
        assertFalse(chart.getIntent().getBooleanExtra(CommonActivity.KEY_FAVORITE_BUTTON, true));
        assertEquals(Arrays.asList("Stone Road", "Rafael Stone"), texts(list(chart, 6), 1).subList(0, 2));
    }

    @Test
    public void hotSingersListAllAndOpenASingersSongs() throws Exception {
        MainActivity main = mainActivity();
        RecyclerView feed = feed(main);
        row(feed, 2).performClick();
        CommonActivity singers = open(main, CommonActivity.FLAG_HOME_SINGER_MORE);
        RecyclerView grid = list(singers, 10);
        assertEquals(Arrays.asList("Amber Vale"), texts(grid, 0));
        assertEquals(Arrays.asList("Rafael Stone"), texts(grid, 9));

        // Review content: a singer opens the MP3 list of their songs (type 17).
        row(grid, 2).performClick();
        CommonActivity mp3 = open(singers, CommonActivity.FLAG_MP3_MORE);
        assertEquals("sl-artist-03", summary(mp3).getId());
        RecyclerView rows = list(mp3, 3);
        assertEquals(Arrays.asList("1", "Piano Letters", "Kiro Sato"), texts(rows, 0));
        assertEquals(Arrays.asList("3", "Snowfall Piano", "Kiro Sato"), texts(rows, 2));

        // Full content: a singer on the home feed opens the YouTube search for the name (type 24).
        PrefsUtils.putBoolean("key_last_config_bb_enable", true);
        row(feed, 4).performClick();
        CommonActivity detail = open(main, CommonActivity.FLAG_SINGER_DETAIL);
        assertEquals("The Night Owls", ((SingerDetailFragment) page(detail)).mSingerName);
        RecyclerView results = recycler(detail);
        // Row 0 is the "powered by YouTube" flag, there before the songs.
        assertTrue(AppRun.waitFor(() -> results.getAdapter().getItemCount() > 1));
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            found.addAll(texts(results, i));
        }
        assertTrue(found.toString(), found.contains("Night Drive"));
        assertTrue(found.toString(), found.contains("Moonlit Highway"));
    }

    @Test
    public void topicMusicListsTheTopicAndPlaysTheTappedSong() throws Exception {
        MainActivity main = mainActivity();
        row(feed(main), 9).performClick();
        CommonActivity topic = open(main, CommonActivity.FLAG_HOME_TOPIC_MUSIC_MORE);
        assertEquals("sl-topic-summer", summary(topic).getId());
        RecyclerView songs = list(topic, 14);
        assertEquals(Arrays.asList("Summer Rain", "Amber Vale", "Summer Rain by Amber Vale"), texts(songs, 0));
        assertEquals(Arrays.asList("Run the City", "Rafael Stone", "Run the City by Rafael Stone"), texts(songs, 13));

        row(songs, 3).performClick();
        OnlineMusicVO song = playerStart().getParcelableExtra("onlineMusic");
        assertEquals("stub0000025", song.getVideoId());
        assertEquals("Coral Summer", song.getTitle());
    }

    @Test
    public void freeMp3ListPagesMarksDownloadsAndThePlayingRow() throws Exception {
        MainActivity main = mainActivity();
        row(feed(main), 11).performClick();
        CommonActivity page = open(main, CommonActivity.FLAG_HOME_MP3_MORE);
        RecyclerView rows = list(page, 20);
        assertEquals(Arrays.asList("1", "Summer Rain", "Amber Vale"), texts(rows, 0));
        row(rows, 19);
        drag(rows);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getItemCount() == 36));
        assertEquals(Arrays.asList("36", "Run the City", "Rafael Stone"), texts(rows, 35));

        // A finished download of song 2 marks its row done; the others keep the download button.
        DownloadedEntity done = new DownloadedEntity();
        done.setVideoId("stub0000002");
        done.setFilePath("/music/Golden Hour.mp3");
        done.setTitle("Golden Hour");
        Completable.fromAction(() -> DownloadDatabase.getInstance(RuntimeEnvironment.getApplication()).downloadedDao()
                .insert(done)).subscribeOn(Schedulers.io()).blockingAwait();
        assertTrue(AppRun.waitFor(() -> icon(rows, 1) == R.drawable.ic_done_24px));
        assertEquals(R.drawable.ic_get_app_24px, icon(rows, 2));

        // A tap queues the whole list and hands the song to the player; its row is marked once it plays.
        row(rows, 4).performClick();
        LocalMusicVO song = playerStart().getParcelableExtra("localMusic");
        assertEquals("stub0000005", song.getVideoId());
        assertEquals(36, PlayerDataLocalMusic.getInstance().getLocalMusics().size());
        MessageEvent playing = new MessageEvent(MessageEvent.MSG_HIGHLIGHT_PLAYING);
        playing.setExtraString("stub0000005");
        EventBus.getDefault().post(playing);
        assertTrue(AppRun.waitFor(() -> row(rows, 4).findViewById(R.id.playingIndicator).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, row(rows, 3).findViewById(R.id.playingIndicator).getVisibility());
    }

    // ---- helpers

    /** The main screen, opened as the splash screen opens it (that path is LaunchTest's). */
    private static MainActivity mainActivity() throws Exception {
        AppRun.installProviders();
        AppRun.bindableServices();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView homeList(Activity main) {
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return fragment.requireView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no Home tab");
    }

    /** The Home tab's list once its first page is in. */
    private static RecyclerView feed(Activity main) throws InterruptedException {
        RecyclerView feed = homeList(main);
        // Its five parts arrive each on its own: the banner (row 0) and the topic songs (row 10) change no count.
        assertTrue(AppRun.waitFor(() -> feed.getAdapter().getItemCount() == FIRST_FEED
                && !texts(feed, 0).isEmpty() && !texts(feed, 10).isEmpty()));
        return feed;
    }

    private static AlbumSummary summary(Activity page) {
        return page.getIntent().getParcelableExtra(CommonActivity.KEY_DATA);
    }

    private static RecyclerView recycler(CommonActivity activity) {
        return page(activity).requireView().findViewById(R.id.recyclerView);
    }

    /** The page's list once it holds the given number of rows. */
    private static RecyclerView list(CommonActivity activity, int rows) throws InterruptedException {
        RecyclerView list = recycler(activity);
        assertTrue("rows: " + list.getAdapter().getItemCount(),
                AppRun.waitFor(() -> list.getAdapter().getItemCount() == rows));
        return list;
    }

    private static List<String> texts(RecyclerView list, int position) {
        return AppRun.visibleTexts(row(list, position));
    }

    private static int icon(RecyclerView list, int position) {
        ImageView download = row(list, position).findViewById(R.id.download);
        return shadowOf(download.getDrawable()).getCreatedFromResId();
    }

    /** A finger put down and lifted in the middle of the view. */
    private static void tap(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
