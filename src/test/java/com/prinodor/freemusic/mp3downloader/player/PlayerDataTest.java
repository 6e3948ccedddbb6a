/*
 * Checks the two play-queue singletons directly: PlayerData for online songs and
 * PlayerDataLocalMusic for local ones. Each test checks four things. replaceAll fills the same
 * list object that the getter handed out earlier. getIndex finds the queued entry for a fresh
 * object with the same key, and returns -1 for an unknown or null key. addOneFirst puts a song at
 * index 0 and pushes the flagged song back by one.
 */
package com.prinodor.freemusic.mp3downloader.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two play queues as FloatingPlayerService steps through them: a song is found by its key
 * (video id, file path) even as another object, an unqueued song goes first, and the playing
 * index is the first flagged song.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest {

    @After
    public void emptyQueues() {
        // Both queues are singletons that outlive a test, so emptying them keeps one test's songs
        // and playing flags out of the next test.
        PlayerData.getInstance().replaceAll(new ArrayList<>());
        PlayerDataLocalMusic.getInstance().replaceAll(new ArrayList<>());
    }

    private static OnlineMusicVO online(String videoId) {
        return new OnlineMusicVO("", videoId, "title " + videoId, "author", "");
    }

    private static LocalMusicVO local(String filePath) {
        LocalMusicVO localMusicVO = new LocalMusicVO();
        localMusicVO.setFilePath(filePath);
        return localMusicVO;
    }

    @Test
    public void onlineQueueFindsSongsByVideoIdAndInsertsNewOnesFirst() {
        PlayerData queue = PlayerData.getInstance();
        // The list is taken before replaceAll, so the assertSame below proves that replaceAll
        // fills this same list rather than swapping in a new one.
        List<OnlineMusicVO> live = queue.getOnlineMusics();
        queue.replaceAll(Arrays.asList(online("a"), online("b"), online("c")));
        assertSame(live, queue.getOnlineMusics());
        assertEquals(-1, queue.getPlayingIndex());

        // An adapter's own copy of "b" finds the queued entry; the service flags that one.
        assertEquals(1, queue.getIndex(online("b")));
        live.get(1).setPlaying(true);
        assertEquals(1, queue.getPlayingIndex());

        OnlineMusicVO d = online("d");
        assertEquals(-1, queue.getIndex(d));
        queue.addOneFirst(d);
        assertEquals(0, queue.getIndex(d));
        // d went in at index 0, so the flagged "b" moved from index 1 to 2; the playing index
        // follows the flag, not a stored position.
        assertEquals(2, queue.getPlayingIndex());
        assertEquals(-1, queue.getIndex(online(null)));
    }

    @Test
    public void localQueueFindsSongsByFilePath() {
        PlayerDataLocalMusic queue = PlayerDataLocalMusic.getInstance();
        List<LocalMusicVO> live = queue.getLocalMusics();
        queue.replaceAll(Arrays.asList(local("/sdcard/Music/a.mp3"), local("https://mp3.example/b.mp3")));
        assertSame(live, queue.getLocalMusics());
        assertEquals(-1, queue.getPlayingIndex());

        assertEquals(1, queue.getIndex(local("https://mp3.example/b.mp3")));
        assertEquals(-1, queue.getIndex(local(null)));
        live.get(1).setPlaying(true);
        assertEquals(1, queue.getPlayingIndex());

        LocalMusicVO c = local("/sdcard/Download/c.mp3");
        queue.addOneFirst(c);
        assertEquals(0, queue.getIndex(c));
        assertEquals(2, queue.getPlayingIndex());
    }
}
