/*
 * Reads and copies files, and publishes a file from the app's private folder into the shared
 * Download folder. handleWriteExternalStorage picks one of two copy routes by Android release:
 * before Android 10 a plain file copy followed by a media scan, and from Android 10 a MediaStore
 * Downloads entry that is kept pending while its bytes are written. Both routes reuse an earlier
 * copy of the same name and size and report a path, falling back to the content URI. The listener
 * gets exactly one callback, with the reported path on success.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * The shared Download folder, where other apps leave their playlist export files.
     */
    public static File getDownDirs() {
        // Used for direct file access only before Android 10 (copyToDownloadFolder); from Android
        // 10 on, MediaStore is used instead.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The whole file as UTF-8 text, or "" if it cannot be read.
     */
    public static String readTxt(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // The file is read in 8 KB chunks and decoded once at the end, so a multi-byte UTF-8
            // character split across two chunks still comes out whole.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives "", so callers cannot tell an empty file from a
            // failed read.
            return "";
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Copies the stream into out and closes both; false if either is null or the copy fails.
     */
    public static boolean copy(InputStream in, OutputStream out) {
        return StreamUtils.copy(in, out);
    }

    /**
     * Copies src over dst, creating dst's folder when needed; false if the copy fails.
     */
    public static boolean copy(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // A missing source or a destination that cannot be written throws
            // FileNotFoundException, which is an IOException and gives false.
            return StreamUtils.copy(new FileInputStream(src), new FileOutputStream(dst));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes a file kept in this app's private external folder (Android/data/...) readable by other
     * apps by copying it into the shared Download folder, and reports the copy's path. A copy made
     * by an earlier call (same name, same size) is reused. From Android 10 the copy goes through
     * MediaStore's Downloads collection; the reported path is the copy's file path, or its content
     * URI when MediaStore does not tell the path. Runs on the calling thread and calls the
     * listener there.
     */
    public static void handleWriteExternalStorage(LocalMusicVO localMusicVO, Activity activity, File file,
                                                  OnWriteExternalStorageListener listener) {
        String newPath;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Any exception from either route, such as a failed MediaStore query or a security
                // error, ends up as onFail.
                newPath = copyToSharedDownloads(activity.getContentResolver(), file);
            } else {
                newPath = copyToDownloadFolder(activity, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            newPath = null;
        }
        if (newPath == null) {
            listener.onFail();
        } else {
            listener.onSuccess(newPath, localMusicVO);
        }
    }

    private static String copyToDownloadFolder(Activity activity, File file) {
        File target = new File(getDownDirs(), file.getName());
        // The same name and the same length are taken to mean the same file, so a repeated call
        // skips both the copy and the scan.
        if (!(target.exists() && target.length() == file.length())) {
            if (!copy(file, target)) {
                return null;
            }
            // The scan makes the new file visible to media apps; it runs only after a fresh copy.
            MediaScannerConnection.scanFile(activity.getApplicationContext(),
                    new String[]{target.getAbsolutePath()}, null, null);
        }
        return target.getAbsolutePath();
    }

    private static String copyToSharedDownloads(ContentResolver resolver, File file) {
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        // MediaStore stores relative paths with a trailing slash, so "Download/" is used for both
        // the query and the insert.
        String relativePath = Environment.DIRECTORY_DOWNLOADS + "/";

        Uri existing = null;
        try (Cursor cursor = resolver.query(collection,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE},
                MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                new String[]{file.getName(), relativePath}, null)) {
            // Only the first matching row is checked, and it is reused only when its SIZE equals
            // the file's length; a match of another size leads to a new entry, which MediaStore
            // may store under an altered display name.
            if (cursor != null && cursor.moveToFirst() && cursor.getLong(1) == file.length()) {
                existing = Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
            }
        }
        if (existing != null) {
            return pathOf(resolver, existing);
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // While IS_PENDING is 1, other apps do not see the entry; it is cleared only after a
        // successful copy.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return null;
        }
        boolean copied;
        try {
            // openOutputStream can return null, and copy then returns false.
            copied = copy(new FileInputStream(file), resolver.openOutputStream(uri));
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }
        if (!copied) {
            // A failed copy deletes the pending entry, so no empty or partial file stays listed.
            resolver.delete(uri, null, null);
            return null;
        }
        ContentValues done = new ContentValues();
        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, done, null, null);
        return pathOf(resolver, uri);
    }

    private static String pathOf(ContentResolver resolver, Uri uri) {
        // The DATA column is deprecated from Android 10 and may come back null or empty, which is
        // why the URI string is the fallback.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && !path.isEmpty()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.toString();
    }

    public interface OnWriteExternalStorageListener {
        void onSuccess(String filePath, LocalMusicVO localMusicVO);

        void onFail();
    }
}
