/*
 * Robolectric tests that drive the app's Playlist tab through its real views, from launch through
 * the splash screen to the tab, then the playlist pages, the song and playlist menus and the edit
 * pages. Each test reaches the tab through playlistTab, which starts the stub server and sets
 * mRepository; only after that may the helpers that seed data through the repository be called.
 * Checks poll with AppRun.waitFor or await, because the app writes and reads its database in the
 * background. The row helpers idle the main looper and lay the list out again before every lookup,
 * so rows reflect the latest adapter data.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static com.prinodor.freemusic.mp3downloader.AppRun.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.AppRun;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.StrZipUtil;
import com.prinodor.freemusic.mp3downloader.viewmodel.MyPlaylistsViewModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import stubserver.StubServer;

/**
 * The playlist jobs (18 to 23) as a user runs them: from the launcher to the Playlist tab of the main screen, its
 * sections, the playlist pages, the song menus and the edit pages, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlaylistJobsTest {

    /**
     * Started for each test by playlistTab and stopped in tearDown.
     */
    private StubServer mServer;
    /**
     * Set by playlistTab once the app is up; userPlaylist, localPlaylist and the seeding calls in
     * the tests rely on it, so they run after playlistTab.
     */
    private DataRepository mRepository;

    @Before
    public void setUp() {
        // Empties the database so playlists, favourites and history from an earlier test never
        // show in the next one's rows.
        AppRun.clearDatabase();
    }

    @After
    public void tearDown() {
        AppRun.stopServer(mServer);
    }

    /**
     * The three sections, creating online and local playlists, folding, the collected playlist with its
     * count from the server, the favourites card, and the playlist menu deleting a playlist.
     */
    @Test
    public void playlistTabCreatesFoldsOpensAndDeletesPlaylists() throws Exception {
        // Returns only after the three section titles show and the favourites and history
        // playlists exist.
        Activity main = playlistTab();
        View tab = playlistFragment(main).requireView();
        // The online section's header drawn over the list; its "+", edit icon and fold tap are
        // reached through this view, not through a list row.
        View sticky = tab.findViewById(R.id.layout_sticky_header);
        RecyclerView list = tab.findViewById(R.id.recyclerView);

        // "+" on the online section (its header sticks over the list): a user playlist, stored and shown.
        sticky.findViewById(R.id.iv_add).performClick();
        confirmName("Road trip");
        // The playlist is inserted in the background, so await polls the name query until a first
        // match appears.
        OnlinePlaylistEntity created = await(() -> first(mRepository.getPlaylistByName("Road trip")));
        // The type the "+" button stores, which userPlaylist also uses to seed playlists of the
        // same kind.
        assertEquals(3, created.getType());
        // Row 0 is the online section's title row, so the first online playlist sits at row 1.
        assertTrue(AppRun.waitFor(() -> title(list, 1).equals("Road trip")));
        // The same name again is refused and the dialog stays open.
        sticky.findViewById(R.id.iv_add).performClick();
        AlertDialog again = confirmName("Road trip");
        assertTrue(AppRun.waitFor(() -> main.getString(R.string.dialog_playlist_name_exists)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(again.isShowing());
        // Still one playlist of that name after the refused attempt.
        assertEquals(1, (int) await(() -> mRepository.getPlaylistByName("Road trip").size()));
        // Closed by hand; the later delete check compares the newest alert dialog against this one
        // to tell that a new dialog opened.
        again.dismiss();

        // "+" on the local section, and a collected backend list, whose song count comes from the server.
        row(list, 2).findViewById(R.id.iv_add).performClick();
        confirmName("On disk");
        // Stored with a song count of 0, so the 12 expected on its row further down can only come
        // from the server's answer for "sl-hot".
        await(() -> mRepository.getOnlinePlaylistDao().insert(new OnlinePlaylistEntity("sl-hot", "Hot Songs", "", "",
                Constants.Playlist.REMOTE_BACKEND, 0)));
        // Six rows: each section title followed by its playlists.
        assertTrue(AppRun.waitFor(() -> titles(list).equals(Arrays.asList(
                main.getString(R.string.online_music_playlist), "Road trip",
                main.getString(R.string.local_music_playlist), "On disk",
                main.getString(R.string.collection_playlist), "Hot Songs"))));
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(row(list, 5)).contains(
                String.format(main.getString(R.string.playlist_songNum), 12))));

        // A tap on the online header folds its rows away: the rows below move up and still open their pages.
        sticky.performClick();
        // Folding drops only the one online playlist row: 6 rows become 5, so "On disk" moves from
        // row 3 to 2 and "Hot Songs" from 5 to 4.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 5));
        row(list, 2).performClick();
        assertOpened(main, CommonActivity.FLAG_LOCAL_PLAYLIST_DETAIL,
                await(() -> mRepository.getLocalPlaylistDao().getPlaylistForName("On disk")).getPlaylistId());
        // A collected backend playlist opens the album page with an AlbumSummary for its id, not a
        // playlist page.
        row(list, 4).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonActivity.FLAG_ALBUM, album.getIntExtra(CommonActivity.KEY_ACTIVITY_TYPE, -1));
        assertEquals("sl-hot", ((AlbumSummary) album.getParcelableExtra(CommonActivity.KEY_DATA)).getId());
        // Another tap brings them back; the row opens the online playlist page (7) for its id.
        sticky.performClick();
        // Unfolding brings back the sixth row.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 6));
        row(list, 1).performClick();
        assertOpened(main, CommonActivity.FLAG_ONLINE_PLAYLIST_DETAIL, created.getPlaylistId());
        // The favourites card opens the favourites page (8).
        tab.findViewById(R.id.btn_user_favorite).performClick();
        // The favourites page is keyed by the id of the playlist the repository returns for
        // Constants.Playlist.FAVORITE.
        assertOpened(main, CommonActivity.FLAG_FAVORITE_PLAYLIST_DETAIL,
                await(() -> mRepository.getPlaylist(Constants.Playlist.FAVORITE)).getPlaylistId());

        // The row's menu names the playlist; its "delete" asks, then removes it.
        row(list, 1).findViewById(R.id.iv_menu).performClick();
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Road trip"));
        menuItem(R.id.tv_delete).performClick();
        // Waits for a confirmation dialog different from the name dialog kept in again.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != again
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With "Road trip" gone, the list shrinks back to 5 and the local section's title moves up
        // to row 1.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 5 && title(list, 1)
                .equals(main.getString(R.string.local_music_playlist))));
        // The row vanishing is not enough: the repository must also stop finding the name.
        assertTrue(AppRun.waitFor(() -> io(() -> mRepository.getPlaylistByName("Road trip")).isEmpty()));
    }

    /**
     * The online playlist page (filter, a song removed through its menu), the favourites page, the history
     * page cleared from its menu, and the local playlist page.
     */
    @Test
    public void playlistPagesFilterRemoveAndClear() throws Exception {
        Activity main = playlistTab();
        // Seeded after the tab is up; the tab's rows pick the data up through their own queries.
        OnlinePlaylistEntity mine = userPlaylist("Road trip");
        mRepository.insertOnlineMusic(mine.getPlaylistId(), song("stub0000001", "Summer Rain")).blockingGet();
        mRepository.insertOnlineMusic(mine.getPlaylistId(), song("stub0000002", "Golden Hour")).blockingGet();
        mRepository.addFavorite(song("stub0000003", "Paper Boats")).blockingGet();
        mRepository.insertPlayHistory(song("stub0000001", "Summer Rain"));
        LocalPlaylistEntity disk = localPlaylist("On disk", "/music/a.mp3", "/music/b.mp3");
        RecyclerView tabList = playlistFragment(main).requireView().findViewById(R.id.recyclerView);
        // Rows: online title, "Road trip", local title, "On disk".
        assertTrue(AppRun.waitFor(() -> title(tabList, 1).equals("Road trip") && title(tabList, 3).equals("On disk")));

        // The online page lists the songs; the filter keeps the matching one; its menu removes a song.
        row(tabList, 1).performClick();
        // follow starts the page main asked for and returns it.
        CommonActivity page = (CommonActivity) AppRun.follow(main);
        RecyclerView songs = page.findViewById(R.id.recyclerView);
        // "Golden Hour" was inserted last yet shows first: the page lists songs in reverse order
        // of insertion.
        assertTrue(AppRun.waitFor(() -> titles(songs).equals(Arrays.asList("Golden Hour", "Summer Rain"))));
        // The header's name and count come with a query of their own.
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(page.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Road trip", String.format(page.getString(R.string.playlist_songNum), 2)))));
        page.findViewById(R.id.searchBtn).performClick();
        ((EditText) page.findViewById(R.id.et_search)).setText("gold");
        assertEquals(Collections.singletonList("Golden Hour"), titles(songs));
        // Cancel drops the filter and both songs come back.
        page.findViewById(R.id.tv_cancel).performClick();
        assertEquals(2, titles(songs).size());
        // Row 0 is "Golden Hour", so removing it leaves "Summer Rain".
        row(songs, 0).findViewById(R.id.iv_menu).performClick();
        menuItem(R.id.tv_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> titles(songs).equals(Collections.singletonList("Summer Rain"))));
        // The removal reaches the database, not just the shown list.
        assertEquals(1, (int) await(() -> mRepository.getOnlineMusicDao().getMusics(mine.getPlaylistId()).size()));

        // The favourites page from the card, which counts the favourite.
        View card = playlistFragment(main).requireView().findViewById(R.id.btn_user_favorite);
        // One favourite was added, so the card reads the song-count text for 1.
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(card)
                .contains(String.format(main.getString(R.string.playlist_songNum), 1))));
        card.performClick();
        RecyclerView favourites = AppRun.follow(main).findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> titles(favourites).equals(Collections.singletonList("Paper Boats"))));

        // The history page: its menu clears it after asking.
        NavigationHelper.openPlaylist(main, CommonActivity.FLAG_HISTORY_PLAYLIST_DETAIL,
                await(() -> mRepository.getPlaylist(Constants.Playlist.HISTORY)).getPlaylistId());
        CommonActivity history = (CommonActivity) AppRun.follow(main);
        RecyclerView played = history.findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> titles(played).equals(Collections.singletonList("Summer Rain"))));
        // The history page's menu icon goes straight to a confirmation AlertDialog, with no menu
        // sheet in between.
        history.findViewById(R.id.iv_menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> played.getAdapter().getItemCount() == 0));

        // The local page lists its songs; the song menu takes one out of the playlist.
        row(tabList, 3).performClick();
        RecyclerView local = AppRun.follow(main).findViewById(R.id.recyclerView);
        // Two songs, from the two paths the playlist was seeded with.
        assertTrue(AppRun.waitFor(() -> titles(local).size() == 2));
        row(local, 0).findViewById(R.id.iv_menu).performClick();
        menuItem(R.id.tv_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> titles(local).size() == 1));
        // Only the removed song leaves the local playlist's stored songs.
        assertEquals(1, (int) await(() -> mRepository.getLocalMusicDao().getMusics(disk.getPlaylistId()).size()));
    }

    /** A song menu's "add to playlist" puts the song in the chosen playlist, or in a new one. */
    @Test
    public void songMenuAddsToAnExistingOrANewPlaylist() throws Exception {
        Activity main = playlistTab();
        OnlinePlaylistEntity roadTrip = userPlaylist("Road trip");
        // Inserted after "Road trip", so it is the newer of the two.
        userPlaylist("Gym");
        mRepository.addFavorite(song("stub0000003", "Paper Boats")).blockingGet();
        playlistFragment(main).requireView().findViewById(R.id.btn_user_favorite).performClick();
        RecyclerView favourites = AppRun.follow(main).findViewById(R.id.recyclerView);
        // One favourite, so the helper below opens the menu of that song.
        assertTrue(AppRun.waitFor(() -> favourites.getAdapter().getItemCount() == 1));

        // The user playlists are offered newest first; the second one is chosen.
        AlertDialog choose = add2Playlist(favourites);
        // Item 0 is "Gym", the newer playlist, and item 1 "Road trip".
        assertEquals("Road trip", choose.getListView().getAdapter().getItem(1).toString());
        // Selects the entry in the list dialog; the positive button then adds the song to it.
        shadowOf(choose).clickOnItem(1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("stub0000003",
                await(() -> first(mRepository.getOnlineMusicDao().getMusics(roadTrip.getPlaylistId()))).getVideoId());

        // "New playlist" creates one holding the song.
        add2Playlist(favourites).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        confirmName("Chill");
        OnlinePlaylistEntity chill = await(() -> first(mRepository.getPlaylistByName("Chill")));
        assertEquals("stub0000003", await(() -> first(mRepository.getOnlineMusicDao().getMusics(chill.getPlaylistId())))
                .getVideoId());
        // The stored playlist's song count becomes 1, not only its song rows.
        assertTrue(AppRun.waitFor(() -> io(() -> mRepository.getPlaylist(chill.getPlaylistId()).getSongCount()) == 1));
    }

    /** The online section's edit page deletes a checked playlist and saves a dragged order on leaving. */
    @Test
    public void editPlaylistsDeletesAndReorders() throws Exception {
        Activity main = playlistTab();
        // Kept to check, after deletion, that its id no longer finds a playlist.
        OnlinePlaylistEntity a = userPlaylist("A");
        userPlaylist("B");
        userPlaylist("C");
        RecyclerView tabList = playlistFragment(main).requireView().findViewById(R.id.recyclerView);
        // Rows: online title, then "C", "B", "A", newest first.
        assertTrue(AppRun.waitFor(() -> title(tabList, 3).equals("A")));
        playlistFragment(main).requireView().findViewById(R.id.layout_sticky_header).findViewById(R.id.iv_edit)
                .performClick();
        // Built through a controller so leave can drive its closing lifecycle.
        ActivityController<CommonActivity> edit = open(main);
        RecyclerView rows = edit.get().findViewById(R.id.recyclerView);
        // The edit page lists the playlists in the tab's order.
        assertTrue(AppRun.waitFor(() -> titles(rows).equals(Arrays.asList("C", "B", "A"))));

        // The view is kept so a second tap can hit it after its playlist is deleted.
        View rowA = row(rows, 2);
        // A tap on an edit row checks it for deletion.
        rowA.performClick();
        edit.get().findViewById(R.id.delete).performClick();
        // The delete button asks first.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A tap on the row while it goes away (the deletion done, the list not yet laid out) does nothing.
        shadowOf(Looper.getMainLooper()).idle();
        rowA.performClick();
        assertTrue(AppRun.waitFor(() -> titles(rows).equals(Arrays.asList("C", "B"))));
        // The playlist is gone from the database, not only from the edit list.
        assertTrue(AppRun.waitFor(() -> io(() -> mRepository.getPlaylist(a.getPlaylistId())) == null));

        // "C" at row 0 is dragged onto "B" at row 1, swapping them.
        drag(rows, 0, 1);
        // The swap shows at once, before anything is saved.
        assertEquals(Arrays.asList("B", "C"), titles(rows));
        leave(edit);
        // After leaving, the stored user playlists (the type given to "+") come back in the
        // dragged order.
        assertTrue(AppRun.waitFor(() -> names(io(() -> mRepository.getOnlinePlaylistDao().getPlaylists(3)))
                .equals(Arrays.asList("B", "C"))));
        // The tab's rows follow the saved order.
        assertTrue(AppRun.waitFor(() -> title(tabList, 1).equals("B") && title(tabList, 2).equals("C")));
    }

    /** The playlist menu's "edit songs" page deletes a checked song and saves a dragged order on leaving. */
    @Test
    public void editSongsDeletesAndReorders() throws Exception {
        Activity main = playlistTab();
        OnlinePlaylistEntity mine = userPlaylist("Road trip");
        // Inserted in this order, they show reversed on the edit page.
        for (String[] s : new String[][]{{"stub0000001", "Summer Rain"}, {"stub0000002", "Golden Hour"},
                {"stub0000003", "Paper Boats"}}) {
            mRepository.insertOnlineMusic(mine.getPlaylistId(), song(s[0], s[1])).blockingGet();
        }
        RecyclerView tabList = playlistFragment(main).requireView().findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> title(tabList, 1).equals("Road trip")));
        // The playlist row's menu, whose "edit songs" entry opens the edit page.
        row(tabList, 1).findViewById(R.id.iv_menu).performClick();
        menuItem(R.id.tv_edit_music).performClick();
        ActivityController<CommonActivity> edit = open(main);
        RecyclerView rows = edit.get().findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> titles(rows).equals(Arrays.asList("Paper Boats", "Golden Hour",
                "Summer Rain"))));

        // Checks "Golden Hour", the middle row.
        row(rows, 1).performClick();
        edit.get().findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> titles(rows).equals(Arrays.asList("Paper Boats", "Summer Rain"))));

        // "Paper Boats" moves below "Summer Rain".
        drag(rows, 0, 1);
        leave(edit);
        // The stored songs come back in the dragged order, so leaving the page saved it.
        assertTrue(AppRun.waitFor(() -> io(() -> mRepository.getOnlineMusicDao().getMusics(mine.getPlaylistId()))
                .stream().map(OnlineMusicVO::getTitle).collect(Collectors.toList())
                .equals(Arrays.asList("Summer Rain", "Paper Boats"))));
    }

    /**
     * With the server's "bb" features on (which show the local section's export and import icons), the
     * ticked local playlist is uploaded with its songs under a match code, shown and copied; another app's export
     * is imported by its code, leaving out a song whose file is gone.
     */
    @Test
    public void localPlaylistsExportToAMatchCodeAndImportByCode() throws Exception {
        // The true argument turns the server's "bb" features on, without which the export and
        // import icons checked below do not show.
        Activity main = playlistTab(true);
        // Real files, so the exported paths exist; the import further down keeps only songs whose
        // file is there.
        File dir = Files.createTempDirectory("songs").toFile();
        File a = new File(dir, "a.mp3");
        File b = new File(dir, "b.mp3");
        assertTrue(a.createNewFile() && b.createNewFile());
        localPlaylist("On disk", a.getPath(), b.getPath());
        RecyclerView tabList = playlistFragment(main).requireView().findViewById(R.id.recyclerView);
        // With no online playlists, rows are: online title, local title, "On disk".
        assertTrue(AppRun.waitFor(() -> title(tabList, 2).equals("On disk")));

        // Row 1 is the local section's title row, which carries the export and import icons.
        row(tabList, 1).findViewById(R.id.iv_export).performClick();
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the only local playlist in the choice list.
        shadowOf(select).clickOnItem(0);
        select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The export ends by copying the match code to the clipboard.
        assertTrue(AppRun.waitFor(clipboard::hasPrimaryClip));
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The dialog shown after export also states the code.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(code));
        // The server stores the export compressed; the code fetches it back, and uncompressing
        // gives the JSON with a "localPlayList" array.
        JSONObject stored = new JSONObject(StrZipUtil.uncompress(mRepository.getStorageInfo(code).blockingGet()));
        JSONObject exported = stored.getJSONArray("localPlayList").getJSONObject(0);
        assertEquals("On disk", exported.getString("name"));
        assertEquals(2, exported.getJSONArray("music").length());

        // An export from another app: one song points at a file that exists, the other at
        // "gone.mp3", which was never created.
        String other = "{\"appName\":\"com.example.othermusic\",\"localPlayList\":[{\"playlistId\":\"p-phone\","
                + "\"name\":\"From phone\",\"coverUrl\":\"null\",\"songCount\":2,\"music\":["
                + "{\"filePath\":\"" + a.getPath() + "\",\"playlistId\":\"p-phone\",\"title\":\"a\",\"videoId\":\"a\"},"
                + "{\"filePath\":\"" + new File(dir, "gone.mp3").getPath() + "\",\"playlistId\":\"p-phone\","
                + "\"title\":\"gone\",\"videoId\":\"gone\"}]}]}";
        // Saving the compressed text returns the code the import dialog takes.
        String otherCode = mRepository.saveStorageInfo(StrZipUtil.compress(other)).blockingGet();
        row(tabList, 1).findViewById(R.id.iv_import).performClick();
        // The import dialog is a name dialog too, so confirmName types the code into it.
        confirmName(otherCode);
        LocalPlaylistEntity imported = await(() -> mRepository.getLocalPlaylistDao().getPlaylistForName("From phone"));
        // Only the song whose file exists is imported: 2 entries become 1.
        assertTrue(AppRun.waitFor(() -> io(() -> mRepository.getLocalMusicDao().getMusics(imported.getPlaylistId()))
                .size() == 1));
        assertEquals(a.getPath(), await(() -> first(mRepository.getLocalMusicDao().getMusics(imported.getPlaylistId())))
                .getFilePath());
        // The new playlist shows above "On disk" with a song count of 1.
        assertTrue(AppRun.waitFor(() -> title(tabList, 2).equals("From phone") && AppRun.visibleTexts(row(tabList, 2))
                .contains(String.format(main.getString(R.string.playlist_songNum), 1))));
        // An export whose playlist starts with an empty song entry: the import ends and its dialog closes.
        String emptyFirst = mRepository.saveStorageInfo(StrZipUtil.compress(other.replace("\"music\":[", "\"music\":[null,")))
                .blockingGet();
        row(tabList, 1).findViewById(R.id.iv_import).performClick();
        AlertDialog input = confirmName(emptyFirst);
        // A new dialog, the import's loading dialog, replaces the code dialog as the newest.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != input));
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // The loading dialog closes instead of staying up after the empty entry.
        assertTrue(AppRun.waitFor(() -> !loading.isShowing()));
    }

    // ---- helpers

    private Activity playlistTab() throws Exception {
        // Starts the app with the "bb" features off.
        return playlistTab(false);
    }

    /** Launches the app against the stub server, with the "bb" features on or off, and opens the Playlist tab. */
    private Activity playlistTab(boolean bb) throws Exception {
        if (bb) {
            // Reads the stub server's default data from the working directory.
            String data = new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")),
                    StandardCharsets.UTF_8);
            String bbData = data.replace("\"bb_enable\": false", "\"bb_enable\": true");
            // Fails if the flag text was not found, so the test never runs with the features
            // silently left off.
            assertNotEquals(data, bbData);
            Path file = Files.createTempFile("catalogue", ".json");
            Files.write(file, bbData.getBytes(StandardCharsets.UTF_8));
            // Points the stub server at the changed copy; the setting is read when the server
            // starts.
            System.setProperty(StubServer.DATA_SETTING, file.toString());
        }
        try {
            mServer = AppRun.startServer();
        } finally {
            // Cleared in finally, so later tests start the server with its default data even when
            // this start throws.
            System.clearProperty(StubServer.DATA_SETTING);
        }
        AppRun.grantStorage();
        Activity splash = AppRun.launch();
        // The splash screen starts the main screen after a while, so the test waits for that
        // intent before following it.
        assertTrue(AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Activity main = AppRun.follow(splash);
        // Read only now, after launch has created the app's repository.
        mRepository = BasicApp.getInstance().getRepository();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // The tab is there once its three sections show and its favourites card has the favourites playlist, which
        // the app makes in the background with the history playlist.
        RecyclerView list = playlistFragment(main).requireView().findViewById(R.id.recyclerView);
        // ViewModelProviders.of with the fragment returns the fragment's own view model, so this
        // LiveData is the one the card shows.
        LiveData<OnlinePlaylistEntity> favourites = ViewModelProviders.of(playlistFragment(main))
                .get(MyPlaylistsViewModel.class).getFavoritePlaylist();
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(list).containsAll(Arrays.asList(
                main.getString(R.string.online_music_playlist), main.getString(R.string.local_music_playlist),
                main.getString(R.string.collection_playlist))) && favourites.getValue() != null
                && io(() -> mRepository.getPlaylist(Constants.Playlist.HISTORY)) != null));
        // main is returned only once favourites and history exist, so tests may query them right
        // away.
        return main;
    }

    /**
     * Finds the tab's fragment among those the activity's support fragment manager holds; fails
     * the test if none is a PlaylistFragment.
     */
    private static PlaylistFragment playlistFragment(Activity main) {
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistFragment) {
                return (PlaylistFragment) fragment;
            }
        }
        throw new AssertionError("no Playlist tab");
    }

    /** The row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        // Runs pending main-thread work first, so data posted to the adapter has arrived.
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays the list out again at its current size, so view holders for changed
        // data are bound before the lookup below.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // A position with no bound holder gives null, which fails the test with the position
        // named.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String title(RecyclerView list, int position) {
        // Positions past the end give "" rather than failing in row, so polling checks keep
        // waiting while the list is still short.
        if (position >= list.getAdapter().getItemCount()) {
            return "";
        }
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Types the name into the open name dialog and confirms it. */
    private static AlertDialog confirmName(String name) {
        // Lets the dialog opened by the last click show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails early if the newest AlertDialog is not open, e.g. when no dialog followed the
        // click.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Takes and so consumes the next started intent, then checks it targets CommonActivity with
     * the page type and the "playlistId" extra.
     */
    private static void assertOpened(Activity from, int type, String playlistId) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra(CommonActivity.KEY_ACTIVITY_TYPE, -1));
        assertEquals(playlistId, next.getStringExtra("playlistId"));
    }

    private static OnlineMusicVO song(String videoId, String title) {
        // Every seeded song has the same author; only the id and title vary.
        return new OnlineMusicVO("", videoId, title, "Amber Vale", "");
    }

    /** A local playlist holding files at the paths, as the song menus' "add to playlist" leaves it. */
    private LocalPlaylistEntity localPlaylist(String name, String... paths) throws InterruptedException {
        // Given a random id and a "null" cover text, the same cover value the import JSON carries.
        LocalPlaylistEntity playlist = new LocalPlaylistEntity();
        playlist.setPlaylistId(UUID.randomUUID().toString());
        playlist.setName(name);
        playlist.setCoverUrl("null");
        // The playlist is stored before its songs, each of which carries its id.
        await(() -> mRepository.getLocalPlaylistDao().insert(playlist));
        for (String path : paths) {
            LocalMusicVO music = new LocalMusicVO();
            music.setFilePath(path);
            // The title is the file name, e.g. "/music/a.mp3" gives "a.mp3".
            music.setTitle(new File(path).getName());
            music.setAuthor("Amber Vale");
            music.setPlaylistId(playlist.getPlaylistId());
            mRepository.insertLocalMusic(music).blockingGet();
        }
        return playlist;
    }

    /** The song titles a list shows. */
    private static List<String> titles(RecyclerView list) {
        // One title per adapter item, each read from a freshly laid-out row.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    /** An entry of the open bottom-sheet menu. */
    private static View menuItem(int id) {
        // The menu sheet opens after the click's posted work runs, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        View item = ShadowDialog.getLatestDialog().findViewById(id);
        // Fails if the entry exists but is hidden in this menu.
        assertEquals(View.VISIBLE, item.getVisibility());
        return item;
    }

    /** A user playlist, as the online section's "+" leaves it. */
    private OnlinePlaylistEntity userPlaylist(String name) throws InterruptedException {
        // The type the online section's "+" gives its playlists.
        OnlinePlaylistEntity playlist = new OnlinePlaylistEntity(3);
        playlist.setName(name);
        await(() -> mRepository.getOnlinePlaylistDao().insert(playlist));
        return playlist;
    }

    /**
     * Playlist names in the order the list holds them.
     */
    private static List<String> names(List<OnlinePlaylistEntity> playlists) {
        List<String> names = new ArrayList<>();
        for (OnlinePlaylistEntity playlist : playlists) {
            names.add(playlist.getName());
        }
        return names;
    }

    /** The first song's menu, then its "add to playlist": the dialog that lists the playlists. */
    private static AlertDialog add2Playlist(RecyclerView songs) throws InterruptedException {
        // Opens the first song's menu sheet.
        row(songs, 0).findViewById(R.id.iv_menu).performClick();
        // Kept so the wait can tell that a new AlertDialog appeared after "add to playlist".
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        menuItem(R.id.tv_add2playlist).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the CommonActivity page the activity asked for, keeping its lifecycle at hand. */
    private static ActivityController<CommonActivity> open(Activity from) {
        // Consumes the next started intent and builds that page; setup runs it through create,
        // start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CommonActivity.class, next).setup();
    }

    /** The toolbar's back arrow, then the system closing the page. */
    private static void leave(ActivityController<CommonActivity> page) {
        // The toolbar's home item; the page must start finishing.
        shadowOf(page.get()).clickMenuItem(android.R.id.home);
        assertTrue(page.get().isFinishing());
        // Runs the closing lifecycle the system would give the page; the tests check the saved
        // order only after it.
        page.pause().stop().destroy();
    }

    /** Drags a row by its handle onto the place of another row, as a finger does. */
    private static void drag(RecyclerView list, int from, int to) {
        // Touches go to the drag handle, the part of the row that starts a drag.
        View handle = row(list, from).findViewById(R.id.iv_drag);
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        // The handle's bounds in the list's coordinates, so the touch lands on its centre.
        list.offsetDescendantRectToMyCoords(handle, bounds);
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY();
        // Past the other row's middle, where the helper swaps the two.
        float dy = row(list, to).getTop() - row(list, from).getTop();
        // E.g. rows 100 px tall, from row 0 (top 0) to row 1 (top 100): dy = 100 + 50 = 150, so
        // the finger ends halfway into row 1.
        dy += Math.signum(dy) * row(list, from).getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // One gesture: down, four moves 20 ms apart, each a quarter of dy, then up at the full
        // distance.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Lays the list out between moves, so swaps made during the drag are in place for the
            // next move.
            row(list, from);
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x,
                    y + dy * step / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs the work the drop posts before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T first(List<T> list) {
        // Null for a null or empty list, so await keeps polling.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The first non-null result of the query. */
    private static <T> T await(Callable<T> query) throws InterruptedException {
        // A one-slot list holds the latest result, since a lambda cannot assign a local variable.
        List<T> last = new ArrayList<>(Collections.singletonList(null));
        // set returns the slot's previous value, null while polling goes on, so the condition
        // stores each new result and is true once that result is not null; waitFor's own outcome
        // is ignored, since the next line fails on a timeout.
        AppRun.waitFor(() -> last.set(0, io(query)) == null && last.get(0) != null);
        assertNotNull("nothing came", last.get(0));
        return last.get(0);
    }
}
