/*
 * Wraps NewPipe's blocking StreamInfo.getInfo in a Single and memoizes the results in a
 * process-wide map keyed by the exact URL string. Nothing runs until the Single is subscribed, and
 * each subscription checks the map again.
 */
package com.prinodor.freemusic.mp3downloader.extract;

import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import org.schabi.newpipe.extractor.stream.StreamInfo;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extracts a video's streams with NewPipe, off the main thread, and keeps each result per URL so a
 * second request for the same URL is answered without a fetch.
 */
public class ExtractUtils {

    /**
     * A concurrent map, because subscriptions run on io threads at the same time. Entries stay
     * until delCache removes them. A null url cannot be a key here and ends the Single with an
     * error.
     */
    private static final Map<String, StreamInfo> sCache = new ConcurrentHashMap<>();

    /**
     * The StreamInfo of a watch URL: the cached one if there is one, otherwise extracted on the io
     * scheduler and cached. A failed extraction caches nothing.
     */
    public static Single<StreamInfo> extractStream(String url) {
        return Single.fromCallable(() -> {
                    StreamInfo cached = sCache.get(url);
                    if (cached != null) {
                        LogUtils.d("---- extract from cache: " + url);
                        return cached;
                    }
                    // If getInfo throws, the Single ends with that error before the put runs.
                    StreamInfo streamInfo = StreamInfo.getInfo(url);
                    sCache.put(url, streamInfo);
                    return streamInfo;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Drops the cached result of a URL, so the next extractStream fetches it again (used when its
     * stream URLs no longer answer).
     */
    public static void delCache(String url) {
        sCache.remove(url);
    }
}
