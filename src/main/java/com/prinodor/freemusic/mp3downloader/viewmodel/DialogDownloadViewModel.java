/*
 * Turns a video id into a list of download choices for a dialog. extract() builds a YouTube watch
 * URL from the id and runs the stream extraction, then delivers the result on the main thread.
 * onExtractionComplete() converts the M4A audio streams and all video streams into DownloadFile
 * entries, sorts them, checks the first one and posts the list. getFileSize() then reads each
 * stream's length on its own thread and posts the same list again, so the sizes appear one by one.
 * Extraction failures are retried a few times. A failed size lookup also raises the retry flag.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.extract.ExtractUtils;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

public class DialogDownloadViewModel {

    /**
     * Holds the choice list. The same list instance is posted after extraction and again after
     * each size lookup.
     */
    private MediatorLiveData<List<DownloadFile>> mData = new MediatorLiveData<>();

    private IOnlineMusic mOnlineMusic;

    private List<DownloadFile> mDownloadFiles;

    /**
     * Counts failed extraction attempts. Only setRetryCount resets it; a successful extraction
     * leaves it unchanged.
     */
    private int mRetryCount = 0;

    /**
     * Set to true when extraction keeps failing, or when a stream reports no usable length.
     */
    private MutableLiveData<Boolean> mNeedRetry = new MutableLiveData<>();

    public DialogDownloadViewModel(IOnlineMusic onlineMusic) {
        mOnlineMusic = onlineMusic;
    }

    /**
     * The counter is checked before it is incremented. Errors at counts 0, 1 and 2 each start a
     * new attempt, and the error at count 3 posts needRetry. That makes four attempts in all
     * before the caller is told.
     */
    public void extract() {

        String url = "http://youtube.com/watch?v=" + mOnlineMusic.getVideoId();

        ExtractUtils.extractStream(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<StreamInfo>() {
                    @Override
                    public void onSuccess(StreamInfo info) {
                        onExtractionComplete(url, info);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (mRetryCount < 3) {
                            mRetryCount += 1;
                            extract();
                        } else {
                            mNeedRetry.postValue(true);
                        }
                    }
                });
    }

    public MutableLiveData<Boolean> getNeedRetry() {
        return mNeedRetry;
    }

    /**
     * Builds a fresh list each time, so a later extraction replaces the earlier choices rather
     * than adding to them.
     */
    private void onExtractionComplete(String ytbUrl, StreamInfo streamInfo) {

        mDownloadFiles = new ArrayList<>();

        for (AudioStream audioStream : streamInfo.getAudioStreams()) {
            // Compares format names. Audio streams in any format other than M4A are dropped.
            if (audioStream.getFormat().name.equals(MediaFormat.M4A.name)) {
                DownloadFile downloadFile = new DownloadFile();
                // The audio bitrate goes into the resolution field, so audio and video entries
                // share one numeric field when the list is sorted.
                downloadFile.setResolution(audioStream.getAverageBitrate());
                downloadFile.setVideo(false);
                downloadFile.setSuffix(audioStream.getFormat().suffix);
                downloadFile.setStreamUrl(audioStream.getUrl());

                mDownloadFiles.add(downloadFile);
            }
        }

        for (VideoStream videoStream : streamInfo.getVideoStreams()) {
            DownloadFile downloadFile = new DownloadFile();
            // Takes the resolution text up to its "p", so "720p" and "720p60" become 720.
            downloadFile.setResolution(Integer.parseInt(videoStream.resolution.substring(0, videoStream.resolution.indexOf('p'))));
            downloadFile.setVideo(true);
            downloadFile.setSuffix(videoStream.getFormat().suffix);
            downloadFile.setStreamUrl(videoStream.getUrl());
            mDownloadFiles.add(downloadFile);
        }

        // Every entry gets the same id, title and author from the music item. The stream thumbnail
        // serves as both the default cover and the large cover.
        for (DownloadFile downloadFile : mDownloadFiles) {
            downloadFile.setId(mOnlineMusic.getVideoId());
            downloadFile.setTitle(mOnlineMusic.getTitle());
            downloadFile.setAuthor(mOnlineMusic.getAuthor());
            downloadFile.setCoverUrl_default(streamInfo.getThumbnailUrl());
            downloadFile.setCoverUrl_large(streamInfo.getThumbnailUrl());
        }

        // Sorts with DownloadFile's own compareTo. Whichever entry comes first is the one checked
        // by default on the next line.
        Collections.sort(mDownloadFiles);

        mDownloadFiles.get(0).setChecked(true);

        mData.postValue(mDownloadFiles);

        // Sizes are fetched only after the list has been posted, so the options show before their
        // sizes are known.
        getFileSize(ytbUrl);
    }

    /**
     * Starts one thread per entry. Each thread opens the stream URL and converts the
     * Content-Length in bytes to megabytes. If the length is zero or negative, it calls
     * ExtractUtils.delCache for the page URL and posts needRetry. Any exception is only printed,
     * and that entry keeps no size.
     */
    private void getFileSize(String ytbUrl) {
        //获取文件大小

        if (mDownloadFiles != null) {
            for (DownloadFile downloadFile : mDownloadFiles) {
                new Thread(() -> {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) (new URL(downloadFile.getStreamUrl()).openConnection());
                        // Example: 5,452,595 bytes / 1024 / 1024 gives about 5.2, which is stored
                        // as "5.2M". getContentLength returns -1 when the length is unknown, so
                        // that case falls into the check below.
                        double size = connection.getContentLength() / 1024.0 / 1024.0;
                        // Only the headers are needed: the connection is closed at once.
                        connection.disconnect();
                        if (size <= 0) {
                            ExtractUtils.delCache(ytbUrl);
                            mNeedRetry.postValue(true);
                            return;
                        }
                        DecimalFormat format = new DecimalFormat("0.0");
                        downloadFile.setSize(format.format(size) + "M");
                        // Runs on a worker thread, so postValue is required. The whole list is
                        // reposted so observers pick up this entry's new size.
                        mData.postValue(mDownloadFiles);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        }
    }

    public MediatorLiveData<List<DownloadFile>> getData() {
        return mData;
    }

    /**
     * Lets the caller reset the attempt counter before calling extract again after needRetry
     * fired.
     */
    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }
}
