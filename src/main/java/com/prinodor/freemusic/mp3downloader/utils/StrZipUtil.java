/*
 * compress and uncompress are static functions that share no state. The packed form is gzip bytes
 * in Base64 without line breaks, and uncompress decodes it with the same flag.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packs the playlist export text for upload: UTF-8, gzip, then Base64 on one line. uncompress is
 * the inverse, so uncompress(compress(s)) equals s.
 */
public class StrZipUtil {

    /**
     * Returns the packed text; null or "" is returned unchanged, and "" if packing fails.
     */
    public static String compress(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
            // Closing finishes the gzip stream and writes its trailer. Reading out's bytes before
            // this would give a truncated stream that uncompress rejects.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unpacks text made by compress. Anything else (not Base64, not gzip, null or empty) gives "".
     */
    public static String uncompress(String str) {
        // Surrounding whitespace is ignored: a blank string gives "", and padded input is trimmed
        // before decoding.
        if (str == null || str.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.decode(str.trim(), Base64.NO_WRAP);
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads until the gzip stream signals its end with -1, collecting the whole
            // decompressed text in memory.
            while ((len = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            gzip.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
