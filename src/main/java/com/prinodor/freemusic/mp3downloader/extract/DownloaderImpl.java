/*
 * Implements NewPipe's Downloader so that the extractor's HTTP requests run through one
 * OkHttpClient. Each init call builds a new client from the caller's builder, passed through
 * RetrofitClient.redirectToServer and given a 30 second read timeout, and replaces sInstance with
 * it. execute turns each NewPipe Request into an OkHttp request, runs it synchronously on the
 * calling thread and turns the reply back into a NewPipe Response.
 */
package com.prinodor.freemusic.mp3downloader.extract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.api.APIService;
import com.prinodor.freemusic.mp3downloader.api.RetrofitClient;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * NewPipe's HTTP client, over OkHttp. Requests go where RetrofitClient's server setting sends the
 * app's other requests.
 */
public class DownloaderImpl extends Downloader {

    private static DownloaderImpl sInstance;

    private final OkHttpClient mClient;

    /**
     * The caller's builder settings are kept. The server redirection and the read timeout are
     * added on top before build.
     */
    private DownloaderImpl(OkHttpClient.Builder builder) {
        mClient = RetrofitClient.redirectToServer(builder)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Creates the one instance from the given builder, or from a new one when it is null.
     */
    public static DownloaderImpl init(@Nullable OkHttpClient.Builder builder) {
        sInstance = new DownloaderImpl(builder != null ? builder : new OkHttpClient.Builder());
        return sInstance;
    }

    /**
     * Sends the request with a browser user agent (unless the request sets its own) and returns
     * the status and the body text; the body is read whatever the status.
     */
    @Override
    public Response execute(@NonNull Request request) throws IOException {
        RequestBody body = null;
        if (request.dataToSend() != null) {
            // Only requests that carry data get a body. Methods such as GET must get a null body,
            // which OkHttp enforces.
            body = RequestBody.create(request.dataToSend());
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .method(request.httpMethod(), body)
                .url(request.url())
                .addHeader("User-Agent", APIService.userAgent);
        // For each header the request names, any header of that name already on the builder is
        // removed first. A request's own User-Agent therefore replaces the default instead of
        // being sent twice. Its values are then added one by one, so multi-valued headers survive.
        for (Map.Entry<String, List<String>> header : request.headers().entrySet()) {
            builder.removeHeader(header.getKey());
            for (String value : header.getValue()) {
                builder.addHeader(header.getKey(), value);
            }
        }
        LogUtils.d("---- newpipe " + request.httpMethod() + " " + request.url());
        // try-with-resources closes the response once the body has been read into a string. The
        // string must be read in full before return, because the body cannot be read after
        // closing.
        try (okhttp3.Response response = mClient.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            // A missing body becomes the empty string.
            String bodyText = responseBody == null ? "" : responseBody.string();
            return new Response(response.code(), response.message(), bodyText);
        }
    }
}
