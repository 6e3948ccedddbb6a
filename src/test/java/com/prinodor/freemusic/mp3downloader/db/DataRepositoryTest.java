/*
 * Exercises DataRepository's writes to playlists, favourites, play history, search history and
 * local files on the Room database BasicApp provides, which is cleared before each test. Writes
 * that return a Single are awaited with blockingGet. Fire-and-forget ones (insertPlayHistory,
 * clearPlayHistory, insertSearchHistory, deleteLocalMusic) are polled through awaitTrue until the
 * rows and the owning playlist's counters agree. BasicApp.sLoginUserId decides whose playlists
 * every call sees, so it is reset before and after each test.
 */
package com.prinodor.freemusic.mp3downloader.db;

import static com.prinodor.freemusic.mp3downloader.AppRun.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinodor.freemusic.mp3downloader.AppRun;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data jobs through the repository as BasicApp hands it out. No server runs: the calls that
 * mirror a change to the server fail in the background and must not disturb the local result.
 * Room refuses queries on the main (test) thread, so reads run on Schedulers.io().
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    private DataRepository mRepository;

    @Before
    public void setUp() {
        // Cleared before the repository is fetched, so every test starts as the guest.
        BasicApp.sLoginUserId = "";
        mRepository = BasicApp.getInstance().getRepository();
        AppRun.clearDatabase();
    }

    @After
    public void tearDown() {
        BasicApp.sLoginUserId = "";
    }

    @Test
    public void addSongToUserPlaylistKeepsCountAndCover() {
        OnlinePlaylistEntity playlist = newOnlinePlaylist(3);

        // The tests below show what the result means: 0 or more on success, -1 for a duplicate, -2
        // for a missing playlist, -3 for a full one.
        long result = mRepository.insertOnlineMusic(playlist.getPlaylistId(), song("v1")).blockingGet();

        assertTrue(result >= 0);
        OnlinePlaylistEntity stored = io(() -> mRepository.getPlaylist(playlist.getPlaylistId()));
        assertEquals(1, stored.getSongCount());
        // The playlist takes the cover of the song just added, here "cover-v1".
        assertEquals("cover-v1", stored.getCoverUrl());
        List<OnlineMusicVO> songs = io(() -> mRepository.getOnlineMusicDao().getMusics(playlist.getPlaylistId()));
        assertEquals(1, songs.size());
        assertEquals("title-v1", songs.get(0).getTitle());
    }

    @Test
    public void duplicateAddIsRefused() {
        OnlinePlaylistEntity playlist = newOnlinePlaylist(3);
        mRepository.insertOnlineMusic(playlist.getPlaylistId(), song("v1")).blockingGet();

        long again = mRepository.insertOnlineMusic(playlist.getPlaylistId(), song("v1")).blockingGet();

        // The second add of the same video is refused and leaves the count at 1.
        assertEquals(-1L, again);
        assertEquals(1, io(() -> mRepository.getPlaylist(playlist.getPlaylistId())).getSongCount());
    }

    @Test
    public void favouriteTogglesOnAndOff() {
        OnlinePlaylistEntity favourites = newOnlinePlaylist(1);

        // setFavorite returns the new state: true when it adds the song, false when it removes it.
        assertTrue(mRepository.setFavorite(song("v1")).blockingGet());
        assertTrue(mRepository.isFavorite("v1").blockingGet());
        assertEquals(1, io(() -> mRepository.getPlaylist(favourites.getPlaylistId())).getSongCount());

        assertFalse(mRepository.setFavorite(song("v1")).blockingGet());
        assertFalse(mRepository.isFavorite("v1").blockingGet());
        OnlinePlaylistEntity after = io(() -> mRepository.getPlaylist(favourites.getPlaylistId()));
        assertEquals(0, after.getSongCount());
        // With no songs left the cover becomes the string "null", not a null reference.
        assertEquals("null", after.getCoverUrl());
    }

    @Test
    public void playHistoryRecordsNewestFirstAndClears() {
        OnlinePlaylistEntity history = newOnlinePlaylist(2);
        String id = history.getPlaylistId();

        // Each play is recorded before the next starts (rows first, then the playlist's count).
        mRepository.insertPlayHistory(song("v1"));
        awaitTrue(() -> mRepository.getPlaylist(id).getSongCount() == 1);
        mRepository.insertPlayHistory(song("v2"));
        awaitTrue(() -> videoIds(id).equals(Arrays.asList("v2", "v1")) && mRepository.getPlaylist(id).getSongCount() == 2);
        // Playing v1 again moves it to the top without counting it twice.
        mRepository.insertPlayHistory(song("v1"));
        // The count stays at 2 when v1 is played again, so only the cover shows that the replay
        // reached the playlist row.
        awaitTrue(() -> videoIds(id).equals(Arrays.asList("v1", "v2")) && "cover-v1".equals(mRepository.getPlaylist(id).getCoverUrl()));
        OnlinePlaylistEntity stored = io(() -> mRepository.getPlaylist(id));
        assertEquals(2, stored.getSongCount());
        assertEquals("cover-v1", stored.getCoverUrl());

        mRepository.clearPlayHistory();
        awaitTrue(() -> videoIds(id).isEmpty() && mRepository.getPlaylist(id).getSongCount() == 0);
        assertEquals("null", io(() -> mRepository.getPlaylist(id)).getCoverUrl());
    }

    @Test
    public void searchHistoryListsNewestFirstAndClears() {
        mRepository.insertSearchHistory(new SearchHistoryEntity("jazz"));
        // searchHistory lists keywords newest first, as the order checks below rely on.
        awaitTrue(() -> searchHistory().equals(Collections.singletonList("jazz")));
        mRepository.insertSearchHistory(new SearchHistoryEntity("rock"));
        awaitTrue(() -> searchHistory().equals(Arrays.asList("rock", "jazz")));
        // A repeated keyword keeps one row, now the newest.
        mRepository.insertSearchHistory(new SearchHistoryEntity("jazz"));
        awaitTrue(() -> searchHistory().equals(Arrays.asList("jazz", "rock")));

        mRepository.clearSearchHistory();
        awaitTrue(() -> searchHistory().isEmpty());
    }

    @Test
    public void localPlaylistTakesASongAndIsDeleted() {
        // As PlaylistCreateDialog creates a local playlist.
        LocalPlaylistEntity playlist = new LocalPlaylistEntity();
        playlist.setName("my files");
        playlist.setDesc("");
        playlist.setCoverUrl("null");
        playlist.setSongCount(0);
        // The id exists before the insert, so the file can be tied to the playlist through
        // setPlaylistId.
        String id = playlist.getPlaylistId();
        io(() -> mRepository.getLocalPlaylistDao().insert(playlist));
        LocalMusicVO file = new LocalMusicVO();
        file.setTitle("song");
        file.setFilePath("/sdcard/Music/song.mp3");
        file.setCoverUrl("cover-file");
        file.setPlaylistId(id);

        assertTrue(mRepository.insertLocalMusic(file).blockingGet() >= 0);
        LocalPlaylistEntity stored = io(() -> mRepository.getLocalPlaylistDao().getPlaylist(id));
        assertEquals(1, stored.getSongCount());
        assertEquals("cover-file", stored.getCoverUrl());

        // The file is removed by playlist id and path, and the count goes down with it.
        mRepository.deleteLocalMusic(id, "/sdcard/Music/song.mp3");
        awaitTrue(() -> mRepository.getLocalMusicDao().getMusicsCount(id) == 0
                && mRepository.getLocalPlaylistDao().getPlaylist(id).getSongCount() == 0);

        // delete returns the number of rows removed: 1 here, after which the playlist is gone.
        assertEquals(1, (int) io(() -> mRepository.getLocalPlaylistDao().delete(id)));
        assertNull(io(() -> mRepository.getLocalPlaylistDao().getPlaylist(id)));
    }

    /**
     * insertOnlineMusic refuses a song when the playlist is missing (-2) or already holds 2000
     * songs (-3); 1999 still takes one more.
     */
    @Test
    public void songLimitAndMissingPlaylistAreRefused() {
        assertEquals(-2L, (long) mRepository.insertOnlineMusic("no-such-playlist", song("v1")).blockingGet());

        OnlinePlaylistEntity playlist = newOnlinePlaylist(3);
        // The stored count is set straight to 1999 without any songs, so the limit is checked
        // against the count and not the rows.
        playlist.setSongCount(1999);
        io(() -> mRepository.update(playlist));

        assertTrue(mRepository.insertOnlineMusic(playlist.getPlaylistId(), song("v1")).blockingGet() >= 0);
        assertEquals(-3L, (long) mRepository.insertOnlineMusic(playlist.getPlaylistId(), song("v2")).blockingGet());
        assertEquals(Collections.singletonList("v1"), io(() -> videoIds(playlist.getPlaylistId())));
        // 1999 plus the one song taken gives 2000; the refused v2 added nothing.
        assertEquals(2000, io(() -> mRepository.getPlaylist(playlist.getPlaylistId())).getSongCount());
    }

    /**
     * The guest and a signed-in user each see only their own playlists, and a favourite goes to
     * the current user's favourites.
     */
    @Test
    public void playlistsAreScopedToGuestOrSignedInUser() {
        OnlinePlaylistEntity guestFavourites = newOnlinePlaylist(1);
        OnlinePlaylistEntity guestList = newOnlinePlaylist(3);

        // Switching to a signed-in user partway through; the favourites created next belong to
        // that user.
        BasicApp.sLoginUserId = "user-1";
        OnlinePlaylistEntity userFavourites = newOnlinePlaylist(1);
        assertEquals(userFavourites.getPlaylistId(), io(() -> mRepository.getOnlinePlaylistDao().getPlaylist(1)).getPlaylistId());
        // The guest's list is hidden from the user even when asked for by its id.
        assertNull(io(() -> mRepository.getPlaylist(guestList.getPlaylistId())));
        assertTrue(io(() -> mRepository.getPlaylists(3)).isEmpty());
        assertTrue(mRepository.setFavorite(song("v1")).blockingGet());
        // The guest's list counts as missing for the user, hence -2.
        assertEquals(-2L, (long) mRepository.insertOnlineMusic(guestList.getPlaylistId(), song("v2")).blockingGet());

        BasicApp.sLoginUserId = "";
        assertEquals(guestFavourites.getPlaylistId(), io(() -> mRepository.getOnlinePlaylistDao().getPlaylist(1)).getPlaylistId());
        // The favourite went to the user's list, so the guest does not see it.
        assertFalse(mRepository.isFavorite("v1").blockingGet());
        assertEquals(1, io(() -> mRepository.getPlaylists(3)).size());
        // As the guest, deleting the user's playlist removes no rows.
        assertEquals(0, io(() -> mRepository.getOnlinePlaylistDao().delete(userFavourites.getPlaylistId())).intValue());
    }

    /** A playlist of the given type for the current user, inserted as the app does. */
    private OnlinePlaylistEntity newOnlinePlaylist(int type) {
        // The constructor gives the entity its id, which also makes the name unique, e.g. "list-"
        // followed by that id.
        OnlinePlaylistEntity entity = new OnlinePlaylistEntity(type);
        entity.setName("list-" + entity.getPlaylistId());
        entity.setDesc("");
        io(() -> mRepository.insert(entity));
        return entity;
    }

    private static OnlineMusicVO song(String videoId) {
        // Every field comes from the video id: "v1" gives "title-v1", "author-v1" and "cover-v1",
        // with an empty playlist id.
        return new OnlineMusicVO("", videoId, "title-" + videoId, "author-" + videoId, "cover-" + videoId);
    }

    private List<String> videoIds(String playlistId) {
        List<String> ids = new ArrayList<>();
        // Runs the DAO query on the calling thread, so callers wrap it in io or awaitTrue.
        for (OnlineMusicVO vo : mRepository.getOnlineMusicDao().getMusics(playlistId)) {
            ids.add(vo.getVideoId());
        }
        return ids;
    }

    private List<String> searchHistory() {
        // blockingFirst takes the first emission, the list as it stands when the call is made.
        return mRepository.getSearchHistoryDao().getAll_rx().blockingFirst();
    }

    /** Waits for the repository's background work to reach the expected state. */
    private static void awaitTrue(Callable<Boolean> condition) {
        try {
            // Each poll runs the condition through io, off the main thread. An interrupt becomes
            // an AssertionError, so callers need no throws clause.
            assertTrue("condition not reached", AppRun.waitFor(() -> io(condition)));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
