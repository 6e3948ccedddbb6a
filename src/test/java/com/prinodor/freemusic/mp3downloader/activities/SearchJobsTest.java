/*
 * Exercises search and the screens reached from the main screen's top bar against the stub server,
 * asserting rows, texts and stored data. setUp starts the server, grants storage and empties the
 * database before each test. tearDown stops the server and resets the static login id, since
 * statics carry over between tests. Tests reach the main screen through mainScreen, then use
 * openSearch, searchHotWord and results, which wait for background loads before returning.
 * restartServer serves an edited copy of the catalogue, and newProcess resets MainActivity's
 * once-a-process version check so the next main screen checks again.
 */
package com.prinodor.freemusic.mp3downloader.activities;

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

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinodor.freemusic.mp3downloader.AppRun;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.ad.RewardedAdDialog;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;


import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Search and the pages it leads to (YouTube playlist, channel), music recognition, the update offer and the ads'
 * no-fill path, run from the main screen's top bar against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * restartServer replaces this field, so tearDown always stops the current server.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppRun.startServer();
        AppRun.grantStorage();
        // An empty database keeps search history and collected playlists from earlier tests out of
        // the asserted lists.
        AppRun.clearDatabase();
    }

    @After
    public void tearDown() {
        AppRun.stopServer(mServer);
        // One test sets the static login id to u1, so it is reset for the tests that follow.
        BasicApp.sLoginUserId = "";
    }

    /**
     * The top bar's search: hot words, a tap on one fills the four result tabs; the history, suggestions as the user
     * types, a typed word whose videos come in pages as the list scrolls; clearing all history after confirming.
     */
    @Test
    public void searchShowsHotWordsSuggestionsTabsMoreResultsAndHistory() throws Exception {
        SearchActivity search = openSearch(mainScreen());
        ViewGroup hot = search.findViewById(R.id.fbl_hotTag);
        assertEquals(Arrays.asList("summer", "night drive", "jazz", "piano", "love song", "dance", "rain", "focus"),
                AppRun.visibleTexts(hot));
        // History is hidden because no search has been made since setUp cleared the database.
        assertFalse(search.findViewById(R.id.ll_historySearch).isShown());

        // A hot word searches every tab.
        hot.getChildAt(1).performClick();
        TabLayout tabs = search.findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList(search.getString(R.string.music), search.getString(R.string.album), "MP3",
                search.getString(R.string.singer)), AppRun.visibleTexts(tabs));
        // Seven rows: a flag row, five songs and one ad row. The same layout gives the 1 + 34 + 3
        // total further down.
        RecyclerView music = results(search.mSearchResultFragment_music, 1 + 5 + 1);
        assertEquals(Arrays.asList("Night Drive", "The Night Owls"), AppRun.visibleTexts(row(music, 1)));
        // The album tab has its flag row and two playlists; rows 1 and 2 show a name and a song
        // count.
        RecyclerView albums = results(search.mSearchResultFragment_album, 1 + 2);
        assertEquals(Arrays.asList("Morning Mix", "15 songs"), AppRun.visibleTexts(row(albums, 1)));
        assertEquals(Arrays.asList("Road Trip Songs", "8 songs"), AppRun.visibleTexts(row(albums, 2)));
        // The MP3 tab has no flag row: its five rows start at position 0, numbered from 1.
        RecyclerView mp3 = results(search.mSearchResultFragment_mp3, 5);
        assertEquals(Arrays.asList("1", "Night Drive", "The Night Owls"), AppRun.visibleTexts(row(mp3, 0)));
        RecyclerView singers = results(search.mSearchResultFragment_singer, 1);
        assertEquals(Arrays.asList("The Night Owls"), AppRun.visibleTexts(row(singers, 0)));

        // Back in the box: the history, then suggestions as the user types; one of them searches.
        // (The hot word's suggestions are in first: clearing the box empties that list in place.)
        SearchViewModel viewModel = ViewModelProviders.of(search).get(SearchViewModel.class);
        assertTrue(AppRun.waitFor(() -> viewModel.getSearchSuggestions().getValue() != null));
        // Keeping this reference lets the wait below tell the cleared box's new empty list apart
        // from this one.
        List<String> hotWordSuggestions = viewModel.getSearchSuggestions().getValue();
        EditText box = search.findViewById(R.id.et_search);
        box.requestFocus();
        // The delete button empties the focused box, which brings the history section back.
        search.findViewById(R.id.ib_deleteEdit).performClick();
        ViewGroup history = search.findViewById(R.id.fbl_historyTag);
        assertTrue(AppRun.waitFor(() -> history.isShown()));
        // The only search so far is the hot word, so history holds just that word.
        assertEquals(Arrays.asList("night drive"), AppRun.visibleTexts(history));
        // (The cleared box asked for suggestions too: its empty answer, a new list, is let in before typing on.)
        assertTrue(AppRun.waitFor(() -> viewModel.getSearchSuggestions().getValue() != hotWordSuggestions
                && viewModel.getSearchSuggestions().getValue().isEmpty()));
        box.setText("sum");
        RecyclerView suggestions = search.findViewById(R.id.rv_searchSuggestions);
        // Typing "sum" brings four suggestion rows; row 1 is the one tapped.
        assertTrue(AppRun.waitFor(() -> suggestions.getAdapter().getItemCount() == 4));
        assertEquals(Arrays.asList("summer rain"), AppRun.visibleTexts(row(suggestions, 1)));
        row(suggestions, 1).performClick();
        // A tapped suggestion copies its text into the box and searches it.
        assertEquals("summer rain", box.getText().toString());
        // (The new search empties the list first, down to its flag row, until the answer is in.)
        assertTrue(AppRun.waitFor(() -> music.getAdapter().getItemCount() > 1 && "Summer Rain".equals(title(music, 1))));

        // A typed word with many videos.
        box.requestFocus();
        box.setText("a");
        // The keyboard's search action runs the search. The first page is 1 flag row, 10 videos
        // and 2 ad rows.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.waitFor(() -> music.getAdapter().getItemCount() == 1 + 10 + 2));
        // Scrolling on brings the next pages, up to the last (34 videos, with the flag and 3 ad rows).
        for (int i = 0; i < 5 && music.getAdapter().getItemCount() < 1 + 34 + 3; i++) {
            int shown = music.getAdapter().getItemCount();
            // Only row's effect on the last position is wanted before the drag; the returned view
            // is dropped.
            row(music, shown - 1);
            drag(music);
            assertTrue(AppRun.waitFor(() -> music.getAdapter().getItemCount() > shown));
        }
        assertEquals(1 + 34 + 3, music.getAdapter().getItemCount());
        // Position 37, the last row, holds the final page's last video.
        assertEquals("Run the City", title(music, 1 + 34 + 3 - 1));

        // Clear all history, after confirming.
        box.requestFocus();
        search.findViewById(R.id.ib_deleteEdit).performClick();
        // History lists the newest search first: "a", then "summer rain", then "night drive".
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(history)
                .equals(Arrays.asList("a", "summer rain", "night drive"))));
        search.findViewById(R.id.ib_deleteHistorySearch).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.msg_delete_all_history), shadowOf(confirm).getMessage().toString());
        // Confirming clears the history; idling runs the click's posted work before the section's
        // visibility is checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(search.findViewById(R.id.ll_historySearch).isShown());
        // The stored history is read through the io helper until it is empty, since the delete
        // finishes in the background.
        assertTrue(AppRun.waitFor(() -> io(() -> BasicApp.getInstance().getRepository().getSearchHistoryDao()
                .getAll_rx().blockingFirst()).isEmpty()));
    }

    /**
     * A playlist found by search opens its page (type 12): its songs; the button collects it and takes it back, for
     * a guest and for a signed-in user; the next page on scrolling; a tap plays one with the list as the queue.
     */
    @Test
    public void youTubePlaylistPagePlaysItsSongsAndIsCollectedAndUncollected() throws Exception {
        // Overlay permission is granted up front for the playback started at the end of the test.
        ShadowSettings.setCanDrawOverlays(true);
        SearchActivity search = searchHotWord(mainScreen(), 1);
        // Row 1 of the album tab is Morning Mix; tapping it starts CommonActivity with
        // FLAG_SEARCH_ALBUM.
        row(results(search.mSearchResultFragment_album, 1 + 2), 1).performClick();
        CommonActivity page = open(search, CommonActivity.FLAG_SEARCH_ALBUM);
        RecyclerView songs = page(page).requireView().findViewById(R.id.recyclerView);
        // The page loads with a flag row and the first ten songs.
        assertTrue(AppRun.waitFor(() -> songs.getAdapter().getItemCount() == 1 + 10));
        assertEquals(Arrays.asList("Summer Rain", "Amber Vale"), AppRun.visibleTexts(row(songs, 1)));
        View fab = page.findViewById(R.id.fab);
        assertTrue(fab.isShown());
        // (The page looks up in the background whether the playlist is collected.)
        SearchAlbumViewModel album = ViewModelProviders.of(page(page)).get(SearchAlbumViewModel.class);
        // The favourite lookup must have answered before the button's state means anything; it is
        // off because the database is empty.
        assertTrue(AppRun.waitFor(() -> album.getFavorite().getValue() != null));
        assertFalse(fab.isActivated());
        // The guest and a signed-in user store the same playlist under different keys: the plain
        // id for the guest, and the id plus "+" plus the user id otherwise, e.g.
        // PLstubMorningMix+u1.
        for (String user : new String[]{"", "u1"}) {
            BasicApp.sLoginUserId = user;
            String storedId = user.isEmpty() ? "PLstubMorningMix" : "PLstubMorningMix+" + user;
            // Each click flips the button's activated state only after the background write, hence
            // the waits.
            fab.performClick();
            assertTrue(AppRun.waitFor(fab::isActivated));
            OnlinePlaylistEntity stored = io(() -> BasicApp.getInstance().getRepository().getOnlinePlaylistDao()
                    .getPlaylist(storedId));
            assertNotNull(storedId, stored);
            assertEquals(Constants.Playlist.REMOTE_YOUTUBE, stored.getType());
            assertEquals("Morning Mix", stored.getName());
            fab.performClick();
            assertTrue(storedId, AppRun.waitFor(() -> !fab.isActivated()));
            // Uncollecting deletes the stored row, so the lookup returns null.
            assertNull(io(() -> BasicApp.getInstance().getRepository().getOnlinePlaylistDao().getPlaylist(storedId)));
        }

        // The drag starts from row 10, the last song loaded; the next page brings the total to 15
        // songs.
        row(songs, 10);
        drag(songs);
        assertTrue(AppRun.waitFor(() -> songs.getAdapter().getItemCount() == 1 + 15));
        assertEquals("Birch Road", title(songs, 15));

        // Row 2 is the second song, since row 0 is the flag. The player's start intent carries
        // that song, and PlayerData's queue holds all 15 loaded songs.
        row(songs, 2).performClick();
        OnlineMusicVO played = playerStart().getParcelableExtra("onlineMusic");
        assertEquals("stub0000003", played.getVideoId());
        assertEquals(15, PlayerData.getInstance().getOnlineMusics().size());
    }

    /** A channel's page (type 19) lists its videos; a tap plays one with the channel's videos as the queue. */
    @Test
    public void channelPageListsItsVideosAndPlaysOne() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppRun.installProviders();
        // The page is started directly with a ChannelSummary as its data; the cover image is
        // served by the stub server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.KEY_ACTIVITY_TYPE, CommonActivity.FLAG_CHANNEL)
                .putExtra(CommonActivity.KEY_DATA, new ChannelSummary("UCstubTheNightOwls", "The Night Owls",
                        "Night music from The Night Owls", mServer.baseUrl() + "/files/cover/UCstubTheNightOwls.jpg"));
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // The channel's name appears among the app bar's texts.
        assertTrue(AppRun.visibleTexts(page.findViewById(R.id.appBar)).contains("The Night Owls"));
        RecyclerView videos = page(page).requireView().findViewById(R.id.recyclerView);
        // A flag row plus four videos; the queue checked below holds the same four.
        assertTrue(AppRun.waitFor(() -> videos.getAdapter().getItemCount() == 1 + 4));
        assertEquals(Arrays.asList("Night Drive", "The Night Owls"), AppRun.visibleTexts(row(videos, 1)));
        assertEquals(Arrays.asList("Moonlit Highway", "The Night Owls"), AppRun.visibleTexts(row(videos, 4)));

        row(videos, 2).performClick();
        assertEquals("Neon Streets", ((OnlineMusicVO) playerStart().getParcelableExtra("onlineMusic")).getTitle());
        assertEquals(4, PlayerData.getInstance().getOnlineMusics().size());
    }

    /**
     * The microphone in the top bar opens recognition (type 26), which listens at once; the service finds no match, so
     * the page offers to try again, and a tap on the microphone listens again.
     */
    @Test
    public void musicRecognitionFindsNoMatchAndListensAgainOnTap() throws Exception {
        // RECORD_AUDIO is granted so the page can start listening at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = mainScreen();
        main.findViewById(R.id.music_recognition).performClick();
        View root = page(open(main, CommonActivity.FLAG_MUSIC_RECOGNITION)).requireView();
        View loading = root.findViewById(R.id.loading);
        TextView retry = root.findViewById(R.id.retry);
        assertTrue(loading.isShown());
        assertFalse(retry.isShown());

        // After ten seconds of main-looper time with no match, the page swaps the loading view for
        // the retry text and keeps the result list hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(retry.isShown());
        assertEquals(main.getString(R.string.recognition_no_match), retry.getText().toString());
        assertFalse(loading.isShown());
        assertFalse(root.findViewById(R.id.recycler_view).isShown());

        // The icon starts listening again, which brings back the loading view.
        root.findViewById(R.id.icon).performClick();
        assertTrue(loading.isShown());
        assertFalse(retry.isShown());
    }

    /**
     * The main screen offers no update while the server announces the installed version; a server announcing a
     * newer one: the offer, "Update" opens the announced link; the offer comes once a day.
     */
    @Test
    public void newerVersionIsOfferedOnceADayAndUpdateOpensItsLink() throws Exception {
        // Resets the once-a-process flag so this first main screen checks the version. The default
        // data announces the installed version, so no offer appears.
        newProcess();
        mainScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The edit announces a newer version, with its name and description, under
        // kv.updateConfig.data.
        restartServer(data -> {
            JsonObject update = data.getAsJsonObject("kv").getAsJsonObject("updateConfig").getAsJsonObject("data");
            update.addProperty("versionCode", 23112300);
            update.addProperty("versionName", "1.3.5.0");
            update.addProperty("description", "Faster search");
        });
        // Reset again so the new main screen checks against the edited server.
        newProcess();
        Activity main = mainScreen();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.new_version_title, "1.3.5.0"), shadowOf(offer).getTitle().toString());
        assertEquals("Faster search", shadowOf(offer).getMessage().toString());
        // The positive button is "Update"; idling runs its click before the started intent is
        // read.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, unlike peekNextStartedActivity.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/app", link.getDataString());

        // Started again the same day: no offer.
        newProcess();
        // Dialogs are reset after the flag, so a null latest dialog can only mean the same-day
        // rule held the offer back.
        ShadowAlertDialog.reset();
        // A main screen built directly still runs the version check during setup.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * With ads enabled by the server ("bb"), every ad place asks its network, which has no ad: the splash screen
     * shows no interstitial and goes on, the rewarded video offers grant nothing, search results keep empty ad rows
     * between the songs, and a page's banner place is hidden.
     */
    @Test
    public void adsWithNoFillShowNothingGrantNothingAndLetTheFlowsGoOn() throws Exception {
        // Setting bb_enable in the config block turns ads on.
        restartServer(data -> data.getAsJsonObject("config").addProperty("bb_enable", true));
        MainActivity main = (MainActivity) mainScreen();
        assertTrue(DownloadPermissionUtils.hasBbPermission());
        // No ad has been shown, the splash interstitial included.
        assertFalse(MainActivity.sIsAdOpened);

        // The User tab's "remove ads", and the offer of more free downloads as DownloadUtils makes it: "watch"
        // finds no video, and nothing is granted.
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_no_ad_link).performClick();
        AlertDialog removeAds = ShadowAlertDialog.getLatestAlertDialog();
        int defaultCount = DownloadUtils.getDefaultFreeDownloadCount();
        // The stored free-download count, or the default when none is stored, is kept to show that
        // neither offer changes it.
        int freeDownloads = PrefsUtils.getInt("key_free_download_count", defaultCount);
        // Both offers go the same way: "watch" (positive) finds no video and shows nothing, and
        // the negative button then closes the dialog.
        for (AlertDialog offer : new AlertDialog[]{removeAds,
                new RewardedAdDialog(main, RewardedAdDialog.Type.NO_FREE_COUNT).show()}) {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // (The stand-in network answers on the main thread.)
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(MainActivity.sIsAdOpened);
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(offer.isShowing());
        }
        assertFalse(AdUtils.isRemoveAd());
        assertEquals(freeDownloads, PrefsUtils.getInt("key_free_download_count", defaultCount));

        // Search results: the ad rows between the songs stay empty.
        SearchActivity search = searchHotWord(main, 1);
        RecyclerView music = results(search.mSearchResultFragment_music, 1 + 5 + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // No native ad was loaded, so the ad row at position 5 has an empty title, with songs on
        // either side at positions 4 and 6.
        assertEquals(0, NativeAdvancedAd.getInstance().getAdSize());
        assertEquals("", ((TextView) row(music, 5).findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Moonlit Highway", title(music, 4));
        assertEquals("Dance Tonight", title(music, 6));

        // A page's banner place is hidden.
        row(results(search.mSearchResultFragment_album, 1 + 2), 1).performClick();
        CommonActivity page = open(search, CommonActivity.FLAG_SEARCH_ALBUM);
        shadowOf(Looper.getMainLooper()).idle();
        // GONE rather than just empty: the banner place takes no space on the page.
        assertEquals(View.GONE, page.findViewById(R.id.adPlaceholder).getVisibility());
    }

    // ---- helpers

    /** The main screen the launcher reaches (the splash path is LaunchTest's). */
    private static Activity mainScreen() throws Exception {
        // Follows the splash with waitFor's default limit, as LaunchTest's afterSplash does.
        Activity splash = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return AppRun.follow(splash);
    }

    /**
     * Stops the stub server and starts one on a copy of its data changed by the edit (the server's data file
     * setting), so the default data stays as it is.
     */
    private void restartServer(Consumer<JsonObject> edit) throws IOException {
        AppRun.stopServer(mServer);
        // Reads the default catalogue from stubs/data, relative to the working directory, and
        // parses it with Gson.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        // The edited copy goes to a temp file that is deleted when the JVM exits.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The server reads the data setting when it starts, so the setting is cleared right after;
        // later starts use the default data again.
        System.setProperty(StubServer.DATA_SETTING, file.getPath());
        try {
            mServer = AppRun.startServer();
        } finally {
            System.clearProperty(StubServer.DATA_SETTING);
        }
    }

    /** Robolectric keeps the app's static fields from test to test: MainActivity's once-a-process check starts anew. */
    private static void newProcess() throws Exception {
        // Reflection sets the private static to true; the string must match the field's name in
        // MainActivity.
        Field check = MainActivity.class.getDeclaredField("sCheckNewVersion");
        check.setAccessible(true);
        check.setBoolean(null, true);
    }

    /** The search screen opened from the main screen's top bar, once its hot words are in. */
    private static SearchActivity openSearch(Activity main) throws Exception {
        main.findViewById(R.id.iv_searchBtn).performClick();
        SearchActivity search = (SearchActivity) AppRun.follow(main);
        ViewGroup hot = search.findViewById(R.id.fbl_hotTag);
        // Eight hot-word chips show that the hot words have loaded.
        assertTrue(AppRun.waitFor(() -> hot.getChildCount() == 8));
        return search;
    }

    /** The search screen after a tap on the hot word at the index. */
    private static SearchActivity searchHotWord(Activity main, int index) throws Exception {
        SearchActivity search = openSearch(main);
        ((ViewGroup) search.findViewById(R.id.fbl_hotTag)).getChildAt(index).performClick();
        return search;
    }

    /** The list of a result tab once it holds the given number of rows. */
    private static RecyclerView results(Fragment page, int rows) throws InterruptedException {
        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        // The failure message shows the row count at the time of the assertion.
        assertTrue("rows: " + list.getAdapter().getItemCount(),
                AppRun.waitFor(() -> list.getAdapter().getItemCount() == rows));
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // Reads the text of the row's tv_title view at the given position.
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }
}
