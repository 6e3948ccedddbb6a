/*
 * Copies one stream into another and closes both whatever the outcome, so a caller that passes
 * streams to copy gives up ownership of both.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies everything from in to out, then closes both. Returns false if either stream is null
     * or a read or write fails; true once all bytes are written and flushed.
     */
    public static boolean copy(InputStream in, OutputStream out) {
        if (in == null || out == null) {
            closeQuietly(in);
            closeQuietly(out);
            return false;
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // The finally block still closes both streams after this return.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes any Closeable, ignoring null and printing a close failure instead of throwing it, so
     * it can run in finally blocks without replacing the result.
     */
    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
