/*
 * Drives LocalMusicItemAdapter through a ListToolBar bound to an inflated search-list view: the
 * test types keywords into its et_search field, clicks tv_cancel, and after each step checks which
 * songs the adapter holds. Each assertion comes straight after setText, with no waiting, so the
 * filtering must happen synchronously on the text change.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword filter of the local songs page: LocalMusicFragment's search list with its
 * ListToolBar, typed into and cancelled as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicItemAdapterTest {

    /**
     * Builds a song with a title, an author and a path derived from the title; "Hello" gives
     * "/sdcard/Music/Hello.mp3".
     */
    private static LocalMusicVO song(String title, String author) {
        LocalMusicVO localMusicVO = new LocalMusicVO();
        localMusicVO.setTitle(title);
        localMusicVO.setAuthor(author);
        localMusicVO.setFilePath("/sdcard/Music/" + title + ".mp3");
        return localMusicVO;
    }

    /**
     * Lists the adapter's current titles in order, each followed by ';', so an empty result
     * compares as "" and a change of order fails the check.
     */
    private static String titles(LocalMusicItemAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (LocalMusicVO localMusicVO : adapter.getData()) {
            sb.append(localMusicVO.getTitle()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void typedKeywordsFilterByTitleOrAuthorAndCancelBringsTheListBack() {
        BasicApp app = BasicApp.getInstance();
        View vMusic = LayoutInflater.from(app).inflate(R.layout.view_search_list, null, false);
        LocalMusicItemAdapter adapter = new LocalMusicItemAdapter(app);
        // The toolbar is never kept in a variable; the test relies on its constructor wiring
        // itself to vMusic's views and to the adapter.
        new ListToolBar(app, vMusic, adapter);
        List<LocalMusicVO> songs = new ArrayList<>();
        songs.add(song("Mưa Tháng Sáu", "Văn Mai Hương"));
        songs.add(song("Shape of You", "Ed Sheeran"));
        songs.add(song("Hello", "Adele"));
        // The full three-song list is set before any keyword, so every filter below works from
        // this data and this order.
        adapter.setData(songs);
        EditText etSearch = vMusic.findViewById(R.id.et_search);

        // Any case, in the author as well as the title.
        etSearch.setText("SHEERAN");
        assertEquals("Shape of You;", titles(adapter));
        // The keyword's letters in order, not necessarily side by side.
        etSearch.setText("hlo");
        assertEquals("Hello;", titles(adapter));
        // The same three letters in reverse match nothing, so the order of the letters counts and
        // not just their presence.
        etSearch.setText("olh");
        assertEquals("", titles(adapter));
        // A shorter keyword filters the whole list again, in its order.
        etSearch.setText("h");
        assertEquals("Mưa Tháng Sáu;Shape of You;Hello;", titles(adapter));
        // A keyword is left active on purpose, so the cancel below must restore the full list from
        // a filtered state.
        etSearch.setText("hl");

        vMusic.findViewById(R.id.tv_cancel).performClick();
        assertEquals("Mưa Tháng Sáu;Shape of You;Hello;", titles(adapter));
        // The item count is checked as well as the titles, so the count the adapter reports must
        // agree with its data after cancel.
        assertEquals(3, adapter.getItemCount());
    }
}
