/*
 * Turns a song into an Aria download task and reports to the user whether the task was added. Both
 * entry points end in startTask: downloadMP3 takes a direct URL, while downloadWithCount first
 * loads the song's stream choices through DialogDownloadViewModel and charges one free download
 * only when a task was really created. startTask makes sure DownloadService is running, rejects
 * duplicate URLs, picks a free file name and attaches the song's details before creating the task.
 * The free-download quota lives in preferences as a count plus the time of its last daily refill.
 * checkDownloadStatus and checkExistDownloaded then map the downloads table and Aria's unfinished
 * tasks back onto list rows.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.RewardedAdDialog;
import com.prinodor.freemusic.mp3downloader.adapters.DialogDownloadItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.service.DownloadService;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.viewmodel.DialogDownloadViewModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads through Aria into the app's download folder. Each task carries the song's title,
 * author, cover and video id as JSON in its extend field; DownloadService, started here, records
 * each finished task in the downloads table, and the downloads page lists Aria's unfinished tasks.
 * Online (YouTube) songs cost one free download each; the free downloads are refilled once a day
 * and by rewarded videos (RewardedAdDialog).
 */
public class DownloadUtils {

    /**
     * The value each daily refill resets the count to, and what getFreeDownloadCount returns when
     * the count key has never been written.
     */
    private static final int DEFAULT_FREE_DOWNLOAD_COUNT = 5;

    /**
     * The media read/write permission the app asks for (see AppPermissionUtils); checks only.
     */
    public static boolean hasExternalStoragePermission(Context context) {
        return AppPermissionUtils.isHasReadWritePermission(context);
    }

    /**
     * True when the app sees shared storage only through MediaStore and the storage access
     * framework: from Android 10 on, unless the app still runs with legacy storage.
     */
    public static boolean isScopedStorage() {
        // Environment.isExternalStorageLegacy exists only from API 29; the SDK check comes first
        // and short-circuits, so it is never called on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    /**
     * The folder downloads are saved in: Download in the app's external files folder
     * (Android/data/&lt;package&gt;/files/Download), or in its internal files folder when no external
     * storage is mounted. The folder is created if missing.
     */
    public static String getDownloadPath(Context context) {
        // getExternalFilesDir returns null when shared storage is not available; the fallback
        // keeps the same folder name under the internal files folder.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Sets each song row's download status: DOWNLOAD_DONE when a finished download has its video
     * id, DOWNLOAD_ING when Aria has an unfinished task for its file URL, DOWNLOAD_NOT otherwise.
     * Header rows are left as they are. Returns the same list.
     */
    public static List<PlainAlbumData> checkDownloadStatus(List<DownloadedEntity> downloadedEntities, List<PlainAlbumData> list) {
        // A null list gives a new empty list, so the result is never null, but in that case it is
        // not the list that was passed in.
        if (list == null) {
            return new ArrayList<>();
        }
        // Ids are gathered into a set so each row needs one lookup instead of a scan of the
        // downloads list; entities without a video id can never match a row.
        Set<String> downloadedIds = new HashSet<>();
        if (downloadedEntities != null) {
            for (DownloadedEntity entity : downloadedEntities) {
                if (entity.getVideoId() != null) {
                    downloadedIds.add(entity.getVideoId());
                }
            }
        }
        Set<String> runningUrls = new HashSet<>();
        // If Aria cannot be queried, the error is only printed: the set stays empty, and rows that
        // are not yet downloaded fall through to DOWNLOAD_NOT.
        try {
            List<DownloadEntity> tasks = Aria.download(AppUtils.getAppContext()).getAllNotCompleteTask();
            if (tasks != null) {
                for (DownloadEntity task : tasks) {
                    // Aria keys a task by the URL it was loaded with, and startTask loads by the
                    // song's URL, which is why rows are matched on their file path.
                    runningUrls.add(task.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (PlainAlbumData data : list) {
            LocalMusicVO music = data.getMusic();
            if (data.isHeader() || music == null) {
                continue;
            }
            // Done takes priority: a song whose video id is in the downloads table shows as done
            // even while an unfinished task for its URL exists.
            if (music.getVideoId() != null && downloadedIds.contains(music.getVideoId())) {
                data.setDownloadStatus(PlainAlbumData.DOWNLOAD_DONE);
            } else if (music.getFilePath() != null && runningUrls.contains(music.getFilePath())) {
                data.setDownloadStatus(PlainAlbumData.DOWNLOAD_ING);
            } else {
                data.setDownloadStatus(PlainAlbumData.DOWNLOAD_NOT);
            }
        }
        return list;
    }

    /**
     * The downloads whose file is still there (content URIs are kept as they are), in the same
     * order.
     */
    public static List<DownloadedEntity> checkExistDownloaded(List<DownloadedEntity> downloadedEntities) {
        List<DownloadedEntity> exist = new ArrayList<>();
        if (downloadedEntities == null) {
            return exist;
        }
        for (DownloadedEntity entity : downloadedEntities) {
            String path = entity.getFilePath();
            if (path == null || path.isEmpty()) {
                continue;
            }
            if (path.startsWith("content://") || new File(path).exists()) {
                exist.add(entity);
            }
        }
        return exist;
    }

    /**
     * Deletes the file at path (a cancelled task's partial file); false if there was none.
     */
    public static boolean deleteLocalFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        // delete is tried only for a file that exists; false covers both "no file" and "delete
        // failed".
        return file.exists() && file.delete();
    }

    /**
     * Free downloads per day; rewarded videos can refill up to this number.
     */
    public static int getDefaultFreeDownloadCount() {
        return DEFAULT_FREE_DOWNLOAD_COUNT;
    }

    /**
     * Downloads a song that has a direct file URL (an MP3 item, whose file path is the URL). It
     * is refused when the URL is not http(s) or the same URL is already being downloaded or was
     * downloaded and the file is still there.
     */
    public static void downloadMP3(Context context, LocalMusicVO music) {
        String url = music.getFilePath();
        // Only absolute http(s) URLs are accepted. A local path such as "/storage/.../a.mp3", or
        // null, reports failure through notifyAdded without touching Aria.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            notifyAdded(context, false);
            return;
        }
        // The name comes from the title plus the URL's extension: title "Song" with URL
        // ".../x.m4a?sig=1" gives "Song.m4a".
        boolean added = startTask(context, url, fileName(music.getTitle(), music.getVideoId(), extensionOf(url)),
                music.getTitle(), music.getAuthor(), music.getCoverUrl(), music.getVideoId());
        notifyAdded(context, added);
    }

    /**
     * Downloads an online (YouTube) song, which costs one free download. With none left the
     * rewarded-video offer opens instead. Otherwise a dialog lists the song's streams (audio
     * first, best first), shows the free downloads left, and offers more through a rewarded
     * video; confirming downloads the checked stream and uses one free download.
     */
    public static void downloadWithCount(Context context, OnlineMusicVO music) {
        int freeCount = getFreeDownloadCount();
        // This read can also refill the count when a new day has begun, so a user who had 0
        // yesterday gets the dialog today.
        if (freeCount <= 0) {
            new RewardedAdDialog(context, RewardedAdDialog.Type.NO_FREE_COUNT).show();
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_select, null);
        TextView tvFreeCount = view.findViewById(R.id.tv_free_count);
        View pbLoading = view.findViewById(R.id.pb_loading);
        TextView tvRetry = view.findViewById(R.id.tv_retry);
        RecyclerView recyclerView = view.findViewById(R.id.rv_download_files);
        tvFreeCount.setText(String.format(context.getString(R.string.free_download_count_left), freeCount));

        DialogDownloadItemAdapter adapter = new DialogDownloadItemAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // The view model lives as long as this dialog; its live data is observed without an
        // owner and dropped with it.
        DialogDownloadViewModel viewModel = new DialogDownloadViewModel(music);
        // Every emission hides the spinner and the retry label and replaces the adapter's whole
        // content.
        viewModel.getData().observeForever(files -> {
            pbLoading.setVisibility(View.GONE);
            tvRetry.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(files);
            adapter.notifyDataSetChanged();
        });
        // Only a true value switches to the retry state; null or false leaves the views as they
        // are.
        viewModel.getNeedRetry().observeForever(needRetry -> {
            if (needRetry != null && needRetry) {
                pbLoading.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                tvRetry.setVisibility(View.VISIBLE);
            }
        });
        tvRetry.setOnClickListener(v -> {
            tvRetry.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
            viewModel.setRetryCount(0);
            viewModel.extract();
        });

        new BaseAlertDialogBuilder(context)
                .setTitle(music.getTitle())
                .setView(view)
                .setPositiveButton(R.string.download, (dialog, which) -> {
                    // While the streams are still loading, or after extraction failed, the adapter
                    // is empty: no task is started and no free download is used.
                    if (adapter.getItemCount() == 0) {
                        return;
                    }
                    DownloadFile file = adapter.getCheckedItem();
                    boolean added = startTask(context, file.getStreamUrl(),
                            fileName(music.getTitle(), music.getVideoId(), file.getSuffix()),
                            music.getTitle(), music.getAuthor(), music.getCoverUrl(), music.getVideoId());
                    if (added) {
                        // The count is read again instead of reusing freeCount, so a day change
                        // while the dialog was open refills first and then takes one; for example,
                        // 3 left is stored as 2. Only a created task costs a download.
                        PrefsUtils.putInt("key_free_download_count", getFreeDownloadCount() - 1);
                        // Posted after the new count is stored, so a subscriber that reads the
                        // preference sees the lowered value.
                        EventBus.getDefault().post(new MessageEvent("free_download_count_refresh"));
                    }
                    notifyAdded(context, added);
                })
                .setNeutralButton(R.string.get_more_free_downloads, (dialog, which) ->
                        new RewardedAdDialog(context, RewardedAdDialog.Type.GET_MORE_FREE_COUNT).show())
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .show();

        // Extraction starts once the dialog is showing; the list or the retry label then appears
        // through the observers set up above.
        viewModel.extract();
    }

    /**
     * Free downloads left. On the first call of a day the count is refilled to the default.
     */
    private static int getFreeDownloadCount() {
        // The default 0 is the epoch, which is never the same day as now, so the very first call
        // stores the full count and the current time.
        long lastRefill = PrefsUtils.getLong("key_free_download_count_time", 0);
        long now = System.currentTimeMillis();
        // The comparison is by calendar day in the device's time zone, so the refill happens at
        // local midnight, not 24 hours later: a refill at 23:50 is followed by another one at
        // 00:05.
        if (!isSameDay(lastRefill, now)) {
            PrefsUtils.putInt("key_free_download_count", DEFAULT_FREE_DOWNLOAD_COUNT);
            PrefsUtils.putLong("key_free_download_count_time", now);
        }
        return PrefsUtils.getInt("key_free_download_count", DEFAULT_FREE_DOWNLOAD_COUNT);
    }

    /**
     * Both year and day-of-year are compared, because day 40 of two different years must not count
     * as the same day; both instants are read in the default time zone.
     */
    private static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Creates the Aria task for url, saving into the download folder under fileName (made unique
     * with " (1)", " (2)"... if taken). An earlier task for the same URL blocks it while unfinished
     * or while its finished file exists; a finished one whose file is gone is replaced. Returns
     * whether the task was created.
     */
    private static boolean startTask(Context context, String url, String fileName,
                                     String title, String author, String coverUrl, String videoId) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // The application context is used for the service, Aria and the folder, so the task does
        // not depend on the activity that asked for it.
        Context appContext = context.getApplicationContext();
        // If starting the service is refused (for example an IllegalStateException while the app
        // is in the background on Android 8 and later), the error is printed and the download
        // still goes ahead.
        try {
            // The service must be running to record the task when it finishes.
            appContext.startService(new Intent(appContext, DownloadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DownloadReceiver receiver = Aria.download(appContext);
            // Only the first record Aria holds for this URL is examined.
            DownloadEntity old = receiver.getFirstDownloadEntity(url);
            if (old != null) {
                // An unfinished task blocks a duplicate outright; a finished one blocks only while
                // its file exists, and a finished one with a null path counts as gone.
                if (!old.isComplete() || (old.getFilePath() != null && new File(old.getFilePath()).exists())) {
                    return false;
                }
                // The stale record is removed first, so the new task for the same URL can be
                // created with a new target path.
                receiver.load(old.getId()).ignoreCheckPermissions().removeRecord();
            }

            // JSONObject.put removes the key when the value is null, so a missing title, author,
            // cover or video id is simply absent from the JSON.
            JSONObject extend = new JSONObject();
            extend.put("title", title);
            extend.put("author", author);
            extend.put("coverUrl", coverUrl);
            extend.put("videoId", videoId);

            // uniqueFile only looks at files already present in the folder when it picks the name.
            long taskId = receiver.load(url)
                    .setFilePath(uniqueFile(getDownloadPath(appContext), fileName).getAbsolutePath())
                    .setExtendField(extend.toString())
                    .ignoreCheckPermissions()
                    .create();
            LogUtils.d("---- 添加下载任务: " + taskId);
            // -1 is treated as "not created"; any other id counts as added.
            return taskId != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * "title.extension" with characters file systems refuse replaced by '_'; the video id, or
     * "download", stands in for an empty title.
     */
    static String fileName(String title, String videoId, String extension) {
        // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets, pipe and
        // control characters each become '_': "AC/DC: Live?" gives "AC_DC_ Live_".
        String name = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        // The name is cut to 80 characters and trimmed again, since the cut can leave a trailing
        // space; the extension is added afterwards, so it is never cut off.
        if (name.length() > 80) {
            name = name.substring(0, 80).trim();
        }
        if (name.isEmpty()) {
            name = (videoId == null || videoId.isEmpty()) ? "download" : videoId;
        }
        // A null or empty extension gives a name without any dot.
        return (extension == null || extension.isEmpty()) ? name : name + "." + extension;
    }

    /**
     * The extension of the URL's file name ("song.mp3?x=1" gives "mp3"), or "mp3" if it has none.
     */
    static String extensionOf(String url) {
        // The query is removed first, so a '/' or '.' inside it cannot be mistaken for part of the
        // file name.
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names that only start with a dot, such as ".mp3", and dot < length - 1
        // rejects a trailing dot, so "track." and "track" both give "mp3".
        if (dot > 0 && dot < name.length() - 1) {
            String extension = name.substring(dot + 1);
            // Two to four letters or digits are accepted: "m4a" stays "m4a", "WEBM" becomes
            // "webm", while "a" or "audio5" fall back to "mp3".
            if (extension.matches("[A-Za-z0-9]{2,4}")) {
                return extension.toLowerCase();
            }
        }
        return "mp3";
    }

    /**
     * A free name is returned unchanged; otherwise a counter is placed before the extension, so
     * "Song.mp3" taken gives "Song (1).mp3", then "Song (2).mp3". The loop ends at the first name
     * not yet on disk.
     */
    private static File uniqueFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return file;
        }
        int dot = fileName.lastIndexOf('.');
        // dot > 0 treats a name that only starts with a dot as having no extension, so the counter
        // goes at its end.
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 1; ; i++) {
            file = new File(dir, base + " (" + i + ")" + extension);
            if (!file.exists()) {
                return file;
            }
        }
    }

    /**
     * Tells the user whether the download was added: through the floating player while its full
     * player covers the screen (it shows the message itself), as a toast otherwise.
     */
    private static void notifyAdded(Context context, boolean added) {
        if (FloatingPlayerService.sIsServiceRunning
                && (FloatingPlayerService.sPlayerType == 2 || FloatingPlayerService.sPlayerType == 4)) {
            Intent intent = new Intent(added ? "msg_download_add_success" : "msg_download_add_failed");
            // setPackage limits delivery to this app's own receivers.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            ToastUtils.showShortToast(context, AppUtils.getResource().getString(
                    added ? R.string.msg_download_add_success : R.string.msg_download_add_failed));
        }
    }
}
