/*
 * Runs the app's server-reading jobs end to end against a StubServer that is started in setUp and
 * stopped in tearDown. Results are read through DataRepository, the view models' LiveData and
 * SplashActivity. Most jobs finish on background threads, so each test polls with AppRun.waitFor
 * until the expected LiveData or preference state appears, then asserts on it. BasicApp's static
 * user ids and the database are shared by all tests, so setUp clears the database and the login
 * id, and tearDown restores both ids.
 */
package com.prinodor.freemusic.mp3downloader.api;

import static com.prinodor.freemusic.mp3downloader.AppRun.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinodor.freemusic.mp3downloader.AppRun;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.extract.ExtractUtils;
import com.prinodor.freemusic.mp3downloader.models.AdConfig;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.StrZipUtil;
import com.prinodor.freemusic.mp3downloader.viewmodel.FeedbackViewModel;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeViewModel;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchViewModel;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.StreamInfo;

import stubserver.StubServer;

/**
 * The jobs that read the server, through the repository, view models and activity as the app joins them, against
 * the in-process stub server (a new one per test, so this device starts unknown to it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Started in setUp for each test; tearDown must stop it so the next test gets a server that
     * has never seen this device.
     */
    private StubServer mServer;
    private BasicApp mApp;
    private DataRepository mRepository;

    @Before
    public void setUp() throws Exception {
        mServer = AppRun.startServer();
        mApp = BasicApp.getInstance();
        mRepository = mApp.getRepository();
        // An empty login id makes the repository act for the guest; a value left over would scope
        // playlist reads to that user instead.
        BasicApp.sLoginUserId = "";
        AppRun.clearDatabase();
    }

    @After
    public void tearDown() {
        AppRun.stopServer(mServer);
        BasicApp.sLoginUserId = "";
        // Puts back the guest id that userPlaylistsAreUploadedThenRestored replaces with a freshly
        // registered one.
        BasicApp.sGuestUserId = "-1";
    }

    /**
     * A device the server doesn't know gets "设备未注册" and no data: the repository answers the default config with
     * code 1. SplashActivity, holding a guest id of an earlier run (so it skips registering), gets that code 1,
     * registers a new guest, then reads the real config and the three KV configs. (The first-run path to the main
     * screen is activities/LaunchTest's.)
     */
    @Test
    public void unknownDeviceGetsDefaultConfigAndSplashRegistersAgain() throws Exception {
        AppConfig unknown = mRepository.getRemoteConfig().blockingGet();
        assertEquals(1, unknown.getCode());
        assertFalse(unknown.isDownloadable());

        PrefsUtils.putString("key_guest_user_id", "guest-old");
        // Storing the current build's version code as the last registered one is what makes the
        // old guest id count as already registered.
        PrefsUtils.putInt("key_latest_register_version_code", AppVersionUtils.getAppVersion(mApp).getVersionCode());
        // Kept by reference: the wait below treats the KV configs as loaded only once getAdConfig
        // returns a different object.
        AdConfig.Data defaultAdConfig = mApp.getAdConfig();
        AppRun.grantStorage();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        try {
            assertTrue(AppRun.waitFor(() -> mApp.getAppConfig() != null && mApp.getAppConfig().getUpdateConfig() != null
                    && mApp.getExportMusicConfig() != null && mApp.getAdConfig() != defaultAdConfig));
        } finally {
            // Torn down in finally, so a failed wait does not leave the activity running into the
            // next test.
            splash.pause().stop().destroy();
        }
        // The default is the old id itself, so this fails both when the id is unchanged and when
        // the key is missing.
        assertNotEquals("guest-old", PrefsUtils.getString("key_guest_user_id", "guest-old"));
        assertEquals(0, mApp.getAppConfig().getCode());
        assertTrue(mApp.getAppConfig().isDownloadable());
        assertEquals(23112200, mApp.getAppConfig().getUpdateConfig().getData().getVersionCode());
        assertEquals("other_app_music.txt", mApp.getExportMusicConfig().getData().getAppList().get(0).getFileName());
        assertEquals(24, mApp.getAdConfig().getAdCloseHours());
    }

    @Test
    public void homeFeedLoadsEverySectionAndTheSecondHotPage() throws Exception {
        HomeViewModel home = new HomeViewModel(mApp);
        // All five requests go out before a single wait, so they run at the same time and the test
        // waits for the slowest.
        home.requestOtherPlaylist();
        home.requestHotPlaylist();
        home.requestMP3();
        home.requestSinger();
        home.requestTopicMusic();
        assertTrue(AppRun.waitFor(() -> home.getOtherPlaylistData().getValue() != null
                && home.getOnlinePlaylistEntities().getValue() != null && home.getMP3().getValue() != null
                && home.getSinger().getValue() != null && home.getTopicMusic().getValue() != null));

        assertEquals(3, home.getOtherPlaylistData().getValue().getSlideshowVOs().size());
        assertEquals("sl-hot", home.getOtherPlaylistData().getValue().getHotSongList().getId());
        List<Album.Song> mp3 = home.getMP3().getValue().getData().getSongs();
        assertEquals(3, mp3.size());
        assertNotNull(mp3.get(0).getDownloadUrl());
        assertEquals(6, home.getSinger().getValue().artists.size());
        assertTrue(home.getSinger().getValue().has_more);
        assertEquals(10, home.getTopicMusic().getValue().getData().getSongs().size());

        // 24 hot playlists: 20 on page 1, the other 4 appended by page 2, then no more.
        assertEquals(20, home.getOnlinePlaylistEntities().getValue().size());
        assertTrue(home.canLoadMore());
        // A second call asks for the next page rather than reloading, so the list grows from 20 to
        // 24 and canLoadMore turns false.
        home.requestHotPlaylist();
        assertTrue(AppRun.waitFor(() -> home.getOnlinePlaylistEntities().getValue().size() == 24 && !home.canLoadMore()));
        // Index 23 is the last of the 24 entries, so this checks that page 2 was appended after
        // page 1.
        assertEquals("sl-artist-10", home.getOnlinePlaylistEntities().getValue().get(23).getPlaylistId());
    }

    @Test
    public void mp3SearchFindsOnlyMatchingSongs() throws Exception {
        SearchResultViewModel search = new SearchResultViewModel(mApp);
        // Type 3 routes results to getMP3Data; the video search below uses type 1 and
        // getMusicResult.
        search.setSearchType(3);
        search.requestData("piano");
        assertTrue(AppRun.waitFor(() -> search.getMP3Data().getValue() != null));

        List<Album.Song> songs = search.getMP3Data().getValue().getData().getSongs();
        assertEquals(3, songs.size());
        for (Album.Song song : songs) {
            assertTrue(song.getTitle(), song.getTitle().toLowerCase().contains("piano"));
            assertNotNull(song.getDownloadUrl());
        }
        assertFalse(search.getIsEmpty().getValue());
        // All three matches fit in one answer, so no further page is offered.
        assertFalse(search.canLoadMore());
    }

    @Test
    public void videoSearchLoadsTheFirstPageThenTheContinuation() throws Exception {
        SearchResultViewModel search = new SearchResultViewModel(mApp);
        search.setSearchType(1);
        search.requestData("a");
        assertTrue(AppRun.waitFor(() -> search.getMusicResult().getValue() != null && search.canLoadMore()));
        assertEquals(10, search.getMusicResult().getValue().size());

        search.loadMore();
        assertTrue(AppRun.waitFor(() -> search.getMusicResult().getValue().size() == 20 && search.canLoadMore()));
        // Twenty distinct ids mean page 2 added ten new videos instead of repeating page 1.
        assertEquals(20, new HashSet<>(videoIds(search.getMusicResult().getValue())).size());

        // Results that fit on one page come without a continuation: they are kept, with no next page.
        search.requestData("night drive");
        assertTrue(AppRun.waitFor(() -> search.getMusicResult().getValue().size() == 5));
        assertFalse(search.canLoadMore());
        // A search that finds nothing is empty, and its loading ends.
        search.requestData("zzzz");
        assertTrue(AppRun.waitFor(() -> search.getIsEmpty().getValue()));
        // Loading has to end even though nothing was found, or the screen would keep showing
        // progress.
        assertFalse(search.getIsLoading().getValue());
    }

    @Test
    public void youTubePlaylistLoadsItsSecondPage() throws Exception {
        SearchAlbumViewModel album = new SearchAlbumViewModel(mApp);
        album.requestData("PLstubMorningMix");
        assertTrue(AppRun.waitFor(() -> album.getIOnlineMusics().getValue() != null && album.canLoadMore()));
        assertEquals(10, album.getIOnlineMusics().getValue().size());
        assertEquals("stub0000001", album.getIOnlineMusics().getValue().get(0).getVideoId());

        album.loadMore();
        // Page 2 adds 5 videos to the first 10, for 15 in all; the last one sits at index 14.
        assertTrue(AppRun.waitFor(() -> album.getIOnlineMusics().getValue().size() == 15));
        assertEquals("stub0000029", album.getIOnlineMusics().getValue().get(14).getVideoId());
        assertFalse(album.canLoadMore());
    }

    @Test
    public void watchUrlGivesServedAudioStreamsAndIsCached() throws Exception {
        String url = "https://www.youtube.com/watch?v=stub0000001";
        // The cache is cleared first, so the first extractStream goes to the server and the
        // assertSame at the end proves the second call came from the cache.
        ExtractUtils.delCache(url);
        StreamInfo info = ExtractUtils.extractStream(url).blockingGet();

        assertEquals(2, info.getAudioStreams().size());
        assertEquals(MediaFormat.M4A, info.getAudioStreams().get(0).getFormat());
        assertFalse(info.getVideoStreams().isEmpty());
        // Opening the first audio URL proves the stub serves the stream's bytes and not just its
        // description.
        HttpURLConnection audio = (HttpURLConnection) new URL(info.getAudioStreams().get(0).getUrl()).openConnection();
        assertEquals(200, audio.getResponseCode());
        assertTrue(audio.getContentLengthLong() > 0);
        audio.disconnect();
        assertSame(info, ExtractUtils.extractStream(url).blockingGet());
    }

    @Test
    public void suggestionsMatchTheTypedText() throws Exception {
        SearchViewModel search = new SearchViewModel(mApp);
        search.searchSuggest("sum");
        assertTrue(AppRun.waitFor(() -> search.getSearchSuggestions().getValue() != null));

        List<String> suggestions = search.getSearchSuggestions().getValue();
        // The list is passed as the failure message, so a failed check shows what the server
        // suggested.
        assertTrue(suggestions.toString(), suggestions.contains("summer") && suggestions.contains("summer rain"));
        for (String suggestion : suggestions) {
            assertTrue(suggestion, suggestion.contains("sum"));
        }
    }

    /**
     * A guest whose local playlists are newer than the server's uploads them; the same guest on a fresh install
     * gets them back.
     */
    @Test
    public void userPlaylistsAreUploadedThenRestored() throws Exception {
        // A guest really registered on this stub server; its favourite-music id becomes the server
        // id under which the local favourites are uploaded.
        UserInfo guest = mRepository.guestRegister(AppVersionUtils.getAppVersion(mApp)).blockingGet();
        PrefsUtils.putString("key_guest_user_id", guest.getId());
        PrefsUtils.putString("key_favorite_playlist_id", guest.getFavoriteMusic());
        BasicApp.sGuestUserId = guest.getId();
        // Type 1 is the favourites list and type 3 a user's own list, as setFavorite and
        // getPlaylists(3) use them.
        OnlinePlaylistEntity favourites = new OnlinePlaylistEntity(1);
        OnlinePlaylistEntity own = new OnlinePlaylistEntity(3);
        own.setName("road");
        own.setDesc("");
        // io runs the Room writes off the main thread, as Room requires.
        io(() -> {
            mRepository.insert(favourites);
            mRepository.insert(own);
            mRepository.getOnlineMusicDao().insert(new OnlineMusicVO(favourites.getPlaylistId(), "stub0000001", "Summer Rain", "Amber Vale", "c1"));
            mRepository.getOnlineMusicDao().insert(new OnlineMusicVO(own.getPlaylistId(), "stub0000005", "Night Drive", "The Night Owls", "c5"));
            return true;
        });
        // Marked as already recovered so this call uploads instead of restoring; version 3 is what
        // the server should end up recording.
        PrefsUtils.putBoolean("key_guest_has_recovered_playlist", true);
        PrefsUtils.putInt("key_playlist_version", 3);

        PlaylistUtils.getBackEndPlaylist();
        // Each poll fetches the server's copy again, until its playlist version reads 3.
        assertTrue(AppRun.waitFor(() -> serverPlaylists().getPlaylistVer() == 3));
        List<String> uploaded = new ArrayList<>();
        for (BackEndPlaylist.Infos infos : serverPlaylists().getPlaylists()) {
            // Each entry becomes "serverId:first song's sid", so one string checks both the
            // playlist's id and its content.
            uploaded.add(infos.getId() + ":" + infos.getSongs().get(0).getSid());
        }
        assertEquals(2, uploaded.size());
        assertTrue(uploaded.toString(), uploaded.contains(guest.getFavoriteMusic() + ":stub0000001"));
        assertTrue(uploaded.toString(), uploaded.contains(own.getPlaylistId() + ":stub0000005"));

        // A fresh install of the same guest: empty favourites, nothing recovered yet.
        io(() -> {
            // Wipes every table, then recreates only an empty favourites list, as a fresh install
            // would have.
            mApp.getDatabase().clearAllTables();
            mRepository.insert(new OnlinePlaylistEntity(1));
            return true;
        });
        PrefsUtils.putBoolean("key_guest_has_recovered_playlist", false);
        // A local version of -1 is below the server's 3, so the server copy is taken.
        PrefsUtils.putInt("key_playlist_version", -1);
        PlaylistUtils.getBackEndPlaylist();
        // (The restore sets the flag, then the version; the upload above may write version 3 late, on its own thread.)
        assertTrue(AppRun.waitFor(() -> PrefsUtils.getBoolean("key_guest_has_recovered_playlist", false)
                && mApp.getPlaylistVersion() == 3));
        List<OnlinePlaylistEntity> restored = io(() -> mRepository.getPlaylists(3));
        assertEquals(1, restored.size());
        assertEquals("road", restored.get(0).getName());
        assertEquals("stub0000005", io(() -> mRepository.getOnlineMusicDao().getMusics(restored.get(0).getPlaylistId())).get(0).getVideoId());
        // The local favourites got a new id on the "fresh install", so they are found by type 1
        // and not by the old id.
        String favouritesId = io(() -> mRepository.getPlaylist(1)).getPlaylistId();
        assertEquals("stub0000001", io(() -> mRepository.getOnlineMusicDao().getMusics(favouritesId)).get(0).getVideoId());
    }

    /**
     * The export is kept under the match code it is given; a code never handed out gives no data.
     */
    @Test
    public void storageDataIsFetchedByItsMatchCode() {
        // The export is stored in the compressed form the app sends, and must come back unchanged.
        String export = StrZipUtil.compress("{\"appName\":\"x\",\"localPlayList\":[{\"name\":\"my files\"}]}");
        String code = mRepository.saveStorageInfo(export).blockingGet();
        assertFalse(code.isEmpty());

        assertEquals(export, mRepository.getStorageInfo(code).blockingGet());
        // An unknown code gives an empty string and not an error.
        assertEquals("", mRepository.getStorageInfo("NOSUCHCODE").blockingGet());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        // test() subscribes right away; the wait then polls for the single reply.
        TestObserver<String> sent = new FeedbackViewModel(mApp).sendSuggestions("More jazz please", "me@example.com")
                .test();
        assertTrue(AppRun.waitFor(() -> sent.valueCount() == 1));
        sent.assertValue("Thanks for your feedback");
    }

    private BackEndPlaylist.Data serverPlaylists() {
        // The request runs on an io thread while the test thread blocks for the answer.
        return mRepository.getBackEndPlaylist().subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Collects the video ids in list order, so they can go into a set or be compared.
     */
    private static List<String> videoIds(List<OnlineMusicVO> musics) {
        List<String> ids = new ArrayList<>();
        for (OnlineMusicVO music : musics) {
            ids.add(music.getVideoId());
        }
        return ids;
    }
}
