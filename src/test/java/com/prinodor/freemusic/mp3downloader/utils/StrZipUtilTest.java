/*
 * Round-trips a large playlist export through StrZipUtil.compress and uncompress, and checks that
 * uncompress turns each unusable input into an empty string rather than throwing. Robolectric
 * supplies android.util.Base64, used to build one of the bad inputs.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The playlist export text as LocalSongExportUtils packs it and LocalSongImportUtils unpacks it
 * ("" makes the import stop with "Error matching code").
 */
@RunWith(RobolectricTestRunner.class)
public class StrZipUtilTest {

    @Test
    public void exportTextComesBackWholeAndBadCodesGiveEmpty() throws Exception {
        JSONArray musicArr = new JSONArray();
        // Five hundred entries with Vietnamese, CJK, quotes and an emoji make the text long and
        // full of multi-byte UTF-8 and surrogate pairs, so any charset loss shows in the equality
        // check.
        for (int i = 0; i < 500; i++) {
            musicArr.put(new JSONObject().put("filePath", "/storage/emulated/0/Music/bài hát " + i + ".mp3")
                    .put("title", "Nhạc Việt 歌 \"" + i + "\" 🎵").put("albumId", i));
        }
        JSONObject allObject = new JSONObject().put("appName", "other.app")
                .put("localPlayList", new JSONArray().put(new JSONObject().put("name", "Yêu thích").put("music", musicArr)));
        String text = allObject.toString();

        String packed = StrZipUtil.compress(text);
        assertFalse(packed.contains("\n"));
        assertEquals(text, StrZipUtil.uncompress(packed));

        assertEquals("", StrZipUtil.uncompress(""));
        assertEquals("", StrZipUtil.uncompress(null));
        assertEquals("", StrZipUtil.uncompress("not a code!"));
        // Valid Base64 of the raw, unpacked text still gives "", so uncompress needs the packed
        // form, not just decodable Base64.
        assertEquals("", StrZipUtil.uncompress(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        assertEquals("", StrZipUtil.uncompress(packed.substring(0, packed.length() / 2)));
    }
}
