/*
 * Lists the device's audio and video entries from MediaStore, keeps only those whose media can be
 * opened, and offers helpers to build and show cover images, delete files and group items.
 * getAllMedia runs getVideoOrMusic once for audio and once for video, then sorts the merged list
 * by LocalMusic's own ordering. Without scoped storage a path is a plain file path, and with it a
 * path is a content URI string. deleteLocalFile, setLocalMusicCover and groupingFolder branch on
 * which form they get. The grouping methods turn a flat list into GroupFolder, GroupSinger or
 * GroupAlbum entries, all exposing the IGroupMusic view.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class LocalMediaUtils {
    /**
     * Static, so one value is shared by every caller in the process.
     */
    public static IGroupMusic mCurIGroupMusic;

    //获取设备上所有视频和音频
    public static List<LocalMusic> getAllMedia(Context context) {
        // Relies on LocalMusic being Comparable. Both query results are merged before the sort, so
        // audio and video end up interleaved by that ordering, not kept as two blocks.
        List<LocalMusic> localMusics = new ArrayList<>();
        localMusics.addAll(getVideoOrMusic(context, false));//歌曲
        localMusics.addAll(getVideoOrMusic(context, true));//视频
        Collections.sort(localMusics);
        return localMusics;
    }

    /**
     * Reads every column of every row and keeps a row only if it passes these checks in order.
     * Without scoped storage, its file is not under the download path. Its file or URI opens for
     * reading. For audio, it is not flagged as ringtone, alarm or notification. Its size is over
     * 50 KB. With scoped storage the DATA column is never read and the path becomes the row's
     * content URI, so the download-path check does not apply there. A null cursor gives an empty
     * list.
     */
    private static List<LocalMusic> getVideoOrMusic(Context context, boolean isVideo) {
        List<LocalMusic> localMusics = new ArrayList<>();
        Cursor cursor;
        if (isVideo)
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        else
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String path;
                if (!DownloadUtils.isScopedStorage()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (path != null && path.startsWith(DownloadUtils.getDownloadPath(context)))
                        continue;//下载目录的不需要
                } else if (isVideo)
                    path = getVideoUri(id).toString();
                else
                    path = getAudioUri(id).toString();
                try {
                    // Opening and closing the descriptor only probes whether the file is readable:
                    // the content URI, or before scoped storage the file at the path.
                    // FileNotFoundException drops the row; any other IOException keeps it.
                    ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(
                            DownloadUtils.isScopedStorage() ? Uri.parse(path) : Uri.fromFile(new File(path)), "r");
                    if (descriptor != null) descriptor.close();
                } catch (FileNotFoundException e) {
                    continue; //跳过无法打开的文件
                } catch (IOException ignored) {
                }
                LocalMusic localMusic = new LocalMusic();
                localMusic.id = id;
                localMusic.name = cursor.getString(cursor.getColumnIndex("title"));
                localMusic.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                localMusic.size = cursor.getLong(cursor.getColumnIndex("_size"));
                localMusic.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                localMusic.singer = cursor.getString(cursor.getColumnIndex("artist"));
                localMusic.albumName = cursor.getString(cursor.getColumnIndex("album"));
                // A video has no album, so its own id is stored as albumId. getLocalMusicCoverUrl
                // then appends it to the video content URI, which setLocalMusicCover recognises
                // and loads as a video thumbnail.
                if (isVideo) {
                    localMusic.albumId = id;
                    localMusic.isVideo = true;
                } else {
                    localMusic.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));

                    localMusic.isVideo = false;
                    int isRingtone = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE));
                    int isAlarm = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM));
                    int isNotification = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
                    // The row is dropped after its other columns have been read, and the
                    // LocalMusic built for it is discarded.
                    if (isRingtone > 0 || isAlarm > 0 || isNotification > 0) continue;
                }
                localMusic.path = path;
                // The bound is in bytes and exclusive: a 51200-byte item is dropped and a
                // 51201-byte item is kept.
                if (localMusic.size > 50 * 1024)//>50k
                    localMusics.add(localMusic);
            }
            cursor.close();
        }
        return localMusics;
    }

    /**
     * Removes MediaStore rows whose media can no longer be opened. Every video row, then every
     * audio row, is probed through its content URI. A FileNotFoundException deletes that row,
     * while any other IOException leaves it in place. count adds up the row counts that delete
     * returns across both passes and is only logged.
     */
    public static void clearInvalidUri(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int count = 0;
        Cursor cursor;
        cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                try {
                    ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(getVideoUri(id), "r");
                    if (descriptor != null) descriptor.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    count += contentResolver.delete(getVideoUri(id), null, null);
                } catch (IOException ignored) {
                }
            }
            cursor.close();
        }
        cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                try {
                    ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(getAudioUri(id), "r");
                    if (descriptor != null) descriptor.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    count += contentResolver.delete(getAudioUri(id), null, null);
                } catch (IOException ignored) {
                }
            }
            cursor.close();
        }
        LogUtils.d("---- deleteInvalidUri: " + count);
    }

    /**
     * Picks the cover source in priority order. A non-empty video id gives a remote thumbnail URL.
     * Otherwise a local video gives its own content URI, because its albumId is the video id.
     * Otherwise audio gives the album-art URI for its album id. Any exception returns the
     * four-character string "null", not a null reference, so a caller's null or empty check does
     * not catch that case.
     */
    public static String getLocalMusicCoverUrl(ILocalMusic music) {
        try {
            if (music.getVideoId() != null && !music.getVideoId().isEmpty()) {
                return "https://i.ytimg.com/vi/" + music.getVideoId() + "/mqdefault.jpg";
            } else if (music.isVideo())
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, music.getAlbumId()).toString();
            else
                return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), music.getAlbumId()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    public static void deleteLocalFile(String path) {
        // A content URI is not deleted here. Instead an EventBus event named "delete_local_music"
        // carrying the URI is posted, and its subscriber does the removal. A plain path is deleted
        // directly, and a file that does not exist is simply ignored.
        if (path.startsWith("content://")) {
            MessageEvent messageEvent = new MessageEvent("delete_local_music");
            messageEvent.setExtraString(path);
            EventBus.getDefault().post(messageEvent);
        } else {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * A null or empty coverUrl leaves the ImageView unchanged. A video content URI is decoded on
     * the calling thread: with scoped storage as a 100 by 100 thumbnail, otherwise as the legacy
     * MINI_KIND thumbnail looked up by the id parsed from the URI. Every other URL, including
     * album art and remote thumbnails, is loaded asynchronously by Picasso. Only the first
     * transformation is applied, and any exception is printed and swallowed.
     */
    public static void setLocalMusicCover(Context context, ImageView imageView, String coverUrl, Transformation... transformation) {
        try {
            if (coverUrl != null && !coverUrl.isEmpty()) {
                if (coverUrl.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                    Bitmap bitmap;
                    if (DownloadUtils.isScopedStorage())
                        bitmap = context.getContentResolver().loadThumbnail(Uri.parse(coverUrl), new Size(100, 100), null);
                    else
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                                ContentUris.parseId(Uri.parse(coverUrl)), MediaStore.Video.Thumbnails.MINI_KIND, null);
                    if (transformation.length > 0)
                        imageView.setImageBitmap(transformation[0].transform(bitmap));
                    else imageView.setImageBitmap(bitmap);
                } else {
                    if (transformation.length > 0)
                        Picasso.get().load(coverUrl).transform(transformation[0]).into(imageView);
                    else Picasso.get().load(coverUrl).into(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends the MediaStore id to the audio collection URI; for example, id 42 gives that URI
     * ending in "/42".
     */
    public static Uri getAudioUri(Long audioId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
    }

    public static Uri getVideoUri(Long videoId) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
    }

    /**
     * True for a URL under the video collection URI, or for a name whose extension the JDK
     * file-name map types as video. A null argument throws inside the try and returns false.
     */
    public static boolean isVideo(String coverUrl) {
        try {
            return coverUrl.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()) || isVideoMimeType(coverUrl);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * getContentTypeFor guesses from the file name alone, never from the content. An unknown
     * extension gives null and therefore false.
     */
    public static boolean isVideoMimeType(String url) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(url);
        return contentType != null && contentType.startsWith("video");
    }

    /**
     * Same guess as isVideoMimeType, but tests for an audio type.
     */
    public static boolean isAudioMimeType(String url) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(url);
        return contentType != null && contentType.startsWith("audio");
    }

    /**
     * Shared view of a group of items, used by album, singer and folder groups alike.
     */
    public interface IGroupMusic {
        ArrayList<LocalMusicVO> getLocalMusics();

        String getTitle();

        String getCoverUrl();

        String getDesc();
    }

    /**
     * Groups items by the text before the last "/" of each file path and keeps groups, and items
     * within them, in first-seen order. Each item scans the groups found so far. For example,
     * "/sdcard/Music/a.mp3" gives folderPath "/sdcard/Music" and folderName "Music". Every path
     * must contain "/", or substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static List<GroupFolder> groupingFolder(Context context, List<LocalMusicVO> localMusics) {
        List<GroupFolder> groupFolderList = new ArrayList<>();
        localMusics.forEach(localMusicVO -> {
            boolean find = false;
            String filePath = localMusicVO.getFilePath();
            String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
            String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
            for (GroupFolder groupFolder : groupFolderList) {
                if (groupFolder.folderPath.equals(folderPath)) {
                    groupFolder.localMusics.add(localMusicVO);
                    find = true;
                    break;
                }
            }
            if (!find) {
                GroupFolder groupFolder = new GroupFolder();
                groupFolder.localMusics.add(localMusicVO);
                groupFolder.folderName = folderName;
                groupFolder.folderPath = folderPath;
                groupFolderList.add(groupFolder);
            }
        });
        groupFolderList.forEach(groupFolder -> {
            if ("content://media/external/video/media".equals(groupFolder.folderPath)) {
                groupFolder.folderName = context.getString(R.string.video);
                groupFolder.folderPath = "/Movies";
            } else if ("content://media/external/audio/media".equals(groupFolder.folderPath)) {
                groupFolder.folderName = context.getString(R.string.music);
                groupFolder.folderPath = "/Music";
            }
        });
        return groupFolderList;
    }

    /**
     * Groups items by author, keeping groups and their items in first-seen order. Each item scans
     * the groups found so far.
     */
    public static List<GroupSinger> groupingSinger(List<LocalMusicVO> localMusics) {
        List<GroupSinger> groupSingerList = new ArrayList<>();
        localMusics.forEach(localMusicVO -> {
            boolean find = false;
            for (GroupSinger groupSinger : groupSingerList) {
                // The match is exact and case-sensitive. Items without a singer (a video often has
                // none) form one group.
                if (Objects.equals(groupSinger.singer, localMusicVO.getAuthor())) {
                    groupSinger.localMusics.add(localMusicVO);
                    find = true;
                    break;
                }
            }
            if (!find) {
                GroupSinger groupSinger = new GroupSinger();
                groupSinger.localMusics.add(localMusicVO);
                groupSinger.singer = localMusicVO.getAuthor();
                groupSingerList.add(groupSinger);
            }
        });
        return groupSingerList;
    }

    /**
     * Groups items by album name, keeping groups and their items in first-seen order. Each item
     * scans the groups found so far.
     */
    public static List<GroupAlbum> groupingAlbum(List<LocalMusicVO> localMusics) {
        List<GroupAlbum> groupAlbumList = new ArrayList<>();
        localMusics.forEach(localMusicVO -> {
            boolean find = false;
            for (GroupAlbum groupAlbum : groupAlbumList) {
                // The match is exact and case-sensitive. Items without an album name form one
                // group.
                if (Objects.equals(groupAlbum.albumName, localMusicVO.getAlbumName())) {
                    groupAlbum.localMusics.add(localMusicVO);
                    find = true;
                    break;
                }
            }
            if (!find) {
                GroupAlbum groupAlbum = new GroupAlbum();
                groupAlbum.localMusics.add(localMusicVO);
                groupAlbum.albumName = localMusicVO.getAlbumName();
                groupAlbumList.add(groupAlbum);
            }
        });
        return groupAlbumList;
    }

    /**
     * Its fields are package-private and filled by groupingAlbum. getCoverUrl uses the first
     * item's cover, so an empty group would throw IndexOutOfBoundsException; the grouping methods
     * always add an item when they create a group. getDesc gives no description.
     */
    public static class GroupAlbum implements LocalMediaUtils.IGroupMusic {
        String albumName;
        ArrayList<LocalMusicVO> localMusics = new ArrayList<>();

        @Override
        public ArrayList<LocalMusicVO> getLocalMusics() {
            return localMusics;
        }

        @Override
        public String getTitle() {
            return albumName;
        }

        @Override
        public String getCoverUrl() {
            return localMusics.get(0).getCoverUrl();
        }

        @Override
        public String getDesc() {
            return null;
        }
    }

    /**
     * Works like GroupAlbum but uses the author as its title; it is filled by groupingSinger.
     */
    public static class GroupSinger implements LocalMediaUtils.IGroupMusic {
        String singer;
        ArrayList<LocalMusicVO> localMusics = new ArrayList<>();

        @Override
        public ArrayList<LocalMusicVO> getLocalMusics() {
            return localMusics;
        }

        @Override
        public String getTitle() {
            return singer;
        }

        @Override
        public String getCoverUrl() {
            return localMusics.get(0).getCoverUrl();
        }

        @Override
        public String getDesc() {
            return null;
        }
    }

    /**
     * Filled by groupingFolder. getDesc gives the folder path, or "/Music" or "/Movies" for
     * content-URI groups. getCoverUrl gives an empty string, which setLocalMusicCover treats as
     * nothing to load.
     */
    public static class GroupFolder implements LocalMediaUtils.IGroupMusic {
        String folderName, folderPath;
        ArrayList<LocalMusicVO> localMusics = new ArrayList<>();

        @Override
        public ArrayList<LocalMusicVO> getLocalMusics() {
            return localMusics;
        }

        @Override
        public String getTitle() {
            return folderName;
        }

        @Override
        public String getDesc() {
            return folderPath;
        }

        @Override
        public String getCoverUrl() {
            return "";
        }
    }
}
