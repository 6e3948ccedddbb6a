/*
 * Imports data from an older install of the app into this one. It first copies the old app
 * database and up to two old download databases, each with its "-shm" and "-wal" files, into this
 * app's external Downloads folder under temporary names. Under scoped storage it also copies old
 * audio and video files. It then opens each temporary copy that exists and inserts its rows into
 * this app's databases. Sources are read through the document tree the user picked in `uri` under
 * scoped storage, and through plain file paths otherwise. All of this runs on the io scheduler,
 * between a show-loading and a hide-loading event posted to EventBus.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.AppDatabase;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.dao.DownloadedDao;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MergeData {

    /**
     * Used both as a folder name in old paths and as text that gets replaced by this app's package
     * name when paths are rewritten.
     */
    public static final String OLD_PACKAGE_NAME = "com.freemusic.himusic.light";
    /**
     * Source file names in the old storage. The matching "-shm" and "-wal" files are copied
     * alongside them.
     */
    private static final String OLD_APP_DB_NAME = "old_app_db";
    private static final String OLD_DOWNLOAD_DB_NAME = "downloaded.db";

    /**
     * Temporary copies in this app's Downloads folder. The one ending in _1 comes from the old
     * app's files/Download folder, and the one ending in _2 comes from the MusicBox folder.
     */
    private static final String TEMP_APP_DB_NAME = "temp_app_db";
    private static final String TEMP_DOWNLOAD_DB_NAME_1 = "temp_download_db_1";
    private static final String TEMP_DOWNLOAD_DB_NAME_2 = "temp_download_db_2";

    public static void merge(Context context, Uri uri) {
        // Under scoped storage the picked tree must contain an "Android" or "MusicBox" child.
        // Otherwise a dialog is shown and the method returns before the loading event is posted,
        // so nothing is copied.
        if (DownloadUtils.isScopedStorage()) {
            DocumentFile df = DocumentFile.fromTreeUri(context, uri);
            if (df.findFile("Android") == null && df.findFile("MusicBox") == null) {
                new BaseAlertDialogBuilder(context)
                        .setMessage("路径选择错误，请查看下面的图文步骤后再次尝试")
                        .setPositiveButton(context.getString(R.string.confirm), (dialog, which) -> {

                        }).show();
                return;
            }
        }

        // Both onComplete and onError post the hide event, so the loading dialog is dismissed on
        // every outcome.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_SHOW_LOADING_DIALOG));
        Completable.fromAction(() -> {
            // Every copy step runs before any temporary file is read. Each copy method catches and
            // logs its own exceptions, so a missing source only means that no temporary file is
            // written.
            copyAppDb(context, uri);
            copyDownloadDbFromMusicBox(context, uri);
            copyDownloadDbFromOldAppFolder(context, uri);
            copyDownloadFile(context, uri);

            DownloadDatabase dbByPath;
            File dbFile;
            // The existence check skips a database whose source was not found.
            dbFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TEMP_DOWNLOAD_DB_NAME_1);
            if (dbFile.exists()) {
                dbByPath = DownloadDatabase.getDbByPath(context, dbFile.getAbsolutePath());
                DownloadedDao dao = DownloadDatabase.getInstance(context).downloadedDao();

                List<DownloadedEntity> temps = map(context, dbByPath);
                dao.insertAll(temps);

                // The temporary database is closed after its rows have been inserted.
                if (dbByPath != null && dbByPath.isOpen()) {
                    dbByPath.close();
                }
            }
            dbFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TEMP_DOWNLOAD_DB_NAME_2);
            if (dbFile.exists()) {
                dbByPath = DownloadDatabase.getDbByPath(context, dbFile.getAbsolutePath());
                DownloadedDao dao = DownloadDatabase.getInstance(context).downloadedDao();

                List<DownloadedEntity> temps = map(context, dbByPath);
                dao.insertAll(temps);

                if (dbByPath != null && dbByPath.isOpen()) {
                    dbByPath.close();
                }
            }

            // The app database is merged last. Its map overload inserts playlists and songs
            // directly instead of returning a list.
            dbFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TEMP_APP_DB_NAME);
            if (dbFile.exists()) {
                AppDatabase old = AppDatabase.getDbByPath(context, dbFile.getAbsolutePath());
                map(context, old);
                if (old.isOpen()) {
                    old.close();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    // observeOn puts this callback on the main thread, so the toast and the event
                    // are issued from the UI thread.
                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_HIDE_LOADING_DIALOG));
                        ToastUtils.showShortToast(context, "success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This runs only for an exception that escapes the action. Copy and map
                        // steps catch their own errors, so a partial import can still end in the
                        // success toast.
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_HIDE_LOADING_DIALOG));
                        ToastUtils.showShortToast(context, "failed");
                        e.printStackTrace();
                    }
                });

    }

    /**
     * Returns the old download rows in reverse order, with paths moved to this app under scoped
     * storage. add(0, ...) gives the reversal: [a, b, c] becomes [c, b, a]. If reading fails, the
     * exception is logged and the rows collected so far, possibly none, are returned.
     */
    private static List<DownloadedEntity> map(Context context, DownloadDatabase old) {
        List<DownloadedEntity> temps = new ArrayList<>();
        try {
            List<DownloadedEntity> oldList = old.downloadedDao().getAll();
            for (DownloadedEntity entity : oldList) {
                // replace() changes every occurrence, for example ".../MusicBox/Download/x.mp3"
                // becomes ".../Android/data/<this package>/files/Download/x.mp3". Only under scoped
                // storage, where copyDownloadFile has copied the files there.
                if (DownloadUtils.isScopedStorage()) {
                    entity.setFilePath(
                            entity.getFilePath()
                                    .replace(OLD_PACKAGE_NAME, context.getPackageName())
                                    .replace("MusicBox", "Android/data/" + context.getPackageName() + "/files"));
                }
                temps.add(0, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temps;
    }

    private static void map(Context context, AppDatabase old) {
        try {
            AppDatabase db = AppDatabase.getInstance(context);

            List<LocalPlaylistEntity> oldPlaylist = old.localPlaylistDao().getAll();
            Collections.reverse(oldPlaylist);
            db.localPlaylistDao().insertAll(oldPlaylist);

            List<LocalMusicVO> oldMusics = old.localMusicDao().getAll();
            Collections.reverse(oldMusics);
            for (LocalMusicVO musicVO : oldMusics) {
                if (!musicVO.getFilePath().startsWith("content://") && DownloadUtils.isScopedStorage()) {
                    musicVO.setFilePath(
                            musicVO.getFilePath()
                                    .replace(OLD_PACKAGE_NAME, context.getPackageName())
                                    .replace("MusicBox", "Android/data/" + context.getPackageName() + "/files"));
                }

                db.localMusicDao().insert(musicVO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the download database from the old app's files/Download folder into
     * temp_download_db_1. Under scoped storage the folder is reached by walking Android/data/<old
     * package>/files/Download in the picked tree; a missing level throws, and the catch logs it.
     * Otherwise the old folder is derived from this app's own path, for example
     * ".../Android/data/<this package>/files/Download" becomes ".../Android/data/<old
     * package>/files/Download".
     */
    private static void copyDownloadDbFromOldAppFolder(Context context, Uri uri) {
        try {
            if (DownloadUtils.isScopedStorage()) {
                DocumentFile df = DocumentFile.fromTreeUri(context, uri);
                DocumentFile folder = df.findFile("Android")
                        .findFile("data")
                        .findFile(OLD_PACKAGE_NAME)
                        .findFile("files")
                        .findFile("Download");
                copy(context, folder, OLD_DOWNLOAD_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_DOWNLOAD_DB_NAME_1);
            } else {
                String dbFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                String oldDbDirPath = dbFilePath.replace(context.getPackageName(), OLD_PACKAGE_NAME);
                copy(oldDbDirPath, OLD_DOWNLOAD_DB_NAME, dbFilePath, TEMP_DOWNLOAD_DB_NAME_1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the download database from the MusicBox folder, which sits at the storage root on the
     * non-scoped path, into temp_download_db_2.
     */
    private static void copyDownloadDbFromMusicBox(Context context, Uri uri) {
        try {
            if (DownloadUtils.isScopedStorage()) {
                DocumentFile df = DocumentFile.fromTreeUri(context, uri);
                DocumentFile folder = df.findFile("MusicBox");
                copy(context, folder, OLD_DOWNLOAD_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_DOWNLOAD_DB_NAME_2);
            } else {
                String dbFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                String oldDbDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicBox";
                copy(oldDbDirPath, OLD_DOWNLOAD_DB_NAME, dbFilePath, TEMP_DOWNLOAD_DB_NAME_2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same lookup as copyDownloadDbFromOldAppFolder, but copies old_app_db to
     * temp_app_db.
     */
    private static void copyAppDb(Context context, Uri uri) {
        try {
            if (DownloadUtils.isScopedStorage()) {
                DocumentFile df = DocumentFile.fromTreeUri(context, uri);
                DocumentFile folder = df.findFile("Android")
                        .findFile("data")
                        .findFile(OLD_PACKAGE_NAME)
                        .findFile("files")
                        .findFile("Download");
                copy(context, folder, OLD_APP_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_APP_DB_NAME);
            } else {
                String dbFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                String oldDbDirPath = dbFilePath.replace(context.getPackageName(), OLD_PACKAGE_NAME);
                copy(oldDbDirPath, OLD_APP_DB_NAME, dbFilePath, TEMP_APP_DB_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the main database file and its "-shm" and "-wal" files so that the copy includes data
     * still held in the write-ahead log. Each of the three is optional, and each target keeps its
     * suffix. FileNotFoundException from openInputStream propagates to the caller's catch.
     */
    private static void copy(Context context, DocumentFile srcDirFile, String fileName,
                             String targetDirPath, String targetFileName) throws FileNotFoundException {
        DocumentFile srcFile = srcDirFile.findFile(fileName);
        if (srcFile != null) {
            FileUtils.copy(context.getContentResolver().openInputStream(srcFile.getUri()),
                    new FileOutputStream(new File(targetDirPath, targetFileName)));
        }

        srcFile = srcDirFile.findFile(fileName + "-shm");
        if (srcFile != null) {
            FileUtils.copy(context.getContentResolver().openInputStream(srcFile.getUri()),
                    new FileOutputStream(new File(targetDirPath, targetFileName + "-shm")));
        }

        srcFile = srcDirFile.findFile(fileName + "-wal");
        if (srcFile != null) {
            FileUtils.copy(context.getContentResolver().openInputStream(srcFile.getUri()),
                    new FileOutputStream(new File(targetDirPath, targetFileName + "-wal")));
        }
    }

    /**
     * This is the plain-file version of the copy above. Each of the three files is copied only
     * when it exists.
     */
    private static void copy(String srcDirPath, String fileName,
                             String targetDirPath, String targetFileName) {
        File dbFile = new File(srcDirPath, fileName);
        if (dbFile.exists()) {
            FileUtils.copy(dbFile, new File(targetDirPath, targetFileName));
        }

        dbFile = new File(srcDirPath, fileName + "-shm");
        if (dbFile.exists()) {
            FileUtils.copy(dbFile, new File(targetDirPath, targetFileName + "-shm"));
        }

        dbFile = new File(srcDirPath, fileName + "-wal");
        if (dbFile.exists()) {
            FileUtils.copy(dbFile, new File(targetDirPath, targetFileName + "-wal"));
        }
    }

    /**
     * Runs only under scoped storage. Without scoped storage, files stay where they are and the
     * map methods leave paths unchanged. Each source folder has its own try, so a failure on the
     * first does not stop the second.
     */
    private static void copyDownloadFile(Context context, Uri uri) {
        if (DownloadUtils.isScopedStorage()) {
            try {
                DocumentFile df = DocumentFile.fromTreeUri(context, uri);
                DocumentFile folder = df.findFile("Android")
                        .findFile("data")
                        .findFile(OLD_PACKAGE_NAME)
                        .findFile("files")
                        .findFile("Download");

                copy(context, folder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DocumentFile df = DocumentFile.fromTreeUri(context, uri);
                DocumentFile folder = df.findFile("MusicBox")
                        .findFile("Download");

                copy(context, folder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the tree recursively. A directory is created at its decoded target path before its
     * children are copied. Only files that LocalMediaUtils recognises as audio or video are
     * copied. An exception ends the rest of the current level, but a subfolder's failure is caught
     * inside its own recursive call.
     */
    private static void copy(Context context, DocumentFile srcDirFile) {
        try {
            for (DocumentFile file : srcDirFile.listFiles()) {
                if (file.isDirectory()) {
                    File newDir = new File(decode(context, file));
                    if (!newDir.exists()) {
                        newDir.mkdirs();
                    }

                    copy(context, file);
                } else {
                    String fileName = file.getName();
                    if (LocalMediaUtils.isVideoMimeType(fileName)
                            || LocalMediaUtils.isAudioMimeType(fileName)) {
                        FileUtils.copy(context.getContentResolver().openInputStream(file.getUri()),
                                new FileOutputStream(decode(context, file)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a document URI into a file path under this app's storage. For example, the decoded
     * "...document/primary:MusicBox/Download/a.mp3" becomes "<storage root>/Android/data/<this
     * package>/files/Download/a.mp3".
     */
    private static String decode(Context context, DocumentFile file) {
        try {
            String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            // Document URIs carry "/" and ":" percent-encoded, so the URI must be decoded before
            // the "document/primary:" marker can be found.
            String uri = URLDecoder.decode(file.getUri().toString(), "utf-8");

            // The text after the first "document/primary:" is a path relative to the primary
            // storage root. The two replacements then move it into this app's folder.
            uri = uri.substring(uri.indexOf("document/primary:") + "document/primary:".length())
                    .replace(OLD_PACKAGE_NAME, context.getPackageName())
                    .replace("MusicBox", "Android/data/" + context.getPackageName() + "/files");

            return oldPath + uri;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

}
