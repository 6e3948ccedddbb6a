/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a request and
 * parses the reply. Methods with a fixed relative path resolve against the base URL passed to
 * Retrofit. Methods taking @Url use the caller's full address instead. Single methods emit one
 * result built from the body, or an error. Completable methods only report success or failure and
 * ignore the body.
 */
package com.prinodor.freemusic.mp3downloader.api;

import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.BaseResponse;
import com.prinodor.freemusic.mp3downloader.models.CreatePlaylistResponse;
import com.prinodor.freemusic.mp3downloader.models.HotSearchKeyword;
import com.prinodor.freemusic.mp3downloader.models.MP3Response;
import com.prinodor.freemusic.mp3downloader.models.OtherPlaylist;
import com.prinodor.freemusic.mp3downloader.models.RankPlaylist;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.models.StorageData;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.models.YYHotPlaylists;
import com.prinodor.freemusic.mp3downloader.models.YtVideoInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 描    述：定义的接口都在这里
 */
public interface APIService {

    String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/84.0.4147.89 Safari/537.36";

    @GET("v2/mp3/search")
    Single<Album> searchMP3(@QueryMap Map<String, String> params);

    @GET("v2/mp3")
    Single<Album> homepageMP3(@QueryMap Map<String, String> params);

    @GET("v2/artists")
    Single<BaseResponse<Singer>> artists(@QueryMap Map<String, String> params);

    @GET("v2/audio_playlists/genres")
    Single<MP3Response> audioPlaylist(@QueryMap Map<String, String> params);

    @GET("v2/playlists")
    Single<Album> getAlbumVideos(@QueryMap Map<String, String> params);

    @GET("v2/my_playlists")
    Single<BackEndPlaylist> getBackEndPlaylist(@QueryMap Map<String, String> params);

    @GET("v2/other_playlists")
    Single<OtherPlaylist> getOtherPlaylist(@QueryMap Map<String, String> params);

    @GET("v2/rank_playlists")
    Single<RankPlaylist> getRankPlaylist(@QueryMap Map<String, String> params);

    @GET("v2/hot_playlists")
    Single<BaseResponse<YYHotPlaylists>> getHotPlaylists(@QueryMap Map<String, String> params);

    /**
     * Returns the raw body for the caller to read and parse. keyValue and getLyric both follow
     * this pattern.
     */
    @GET
    Single<ResponseBody> keyValue(@Url String url);

    @GET
    Single<ResponseBody> getLyric(@Url String url);

    @GET
    Single<YtVideoInfo> ytVideoInfo(@Url String url);

    /**
     * Sends a desktop browser user agent and a wildcard Accept-Language with the search request.
     * The map supplies the query string appended to the given URL.
     */
    @Headers({
            "user-agent: "+userAgent,
            "Accept-Language: *"})
    @GET
    Single<ResponseBody> ytSearch(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Posts a JSON body to a caller-supplied URL. The Content-Type header declares JSON, so the
     * RequestBody passed in should hold JSON text.
     */
    @Headers({
            "user-agent: "+userAgent,
            "Content-Type: application/json"})
    @POST
    Single<ResponseBody> ytSearchMore(@Url String url, @Body RequestBody body);

    @POST("v2/feedback")
    Single<BaseResponse<String>> feedback(@Body RequestBody body);

    /**
     * Sends a POST with no body. All data must already be encoded in the URL.
     */
    @POST
    Completable feedbackLyric(@Url String url);

    /**
     * Fire-and-forget upload: the caller learns only whether the request succeeded.
     */
    @POST("event_statistics")
    Completable postEvent(@Body RequestBody body);

    @GET("v2/artists/search")
    Single<BaseResponse<List<Singer.Artist>>> artistsSearch(@QueryMap Map<String, String> params);

    @GET("YYMusicConfig")
    Single<BaseResponse<AppConfig>> getRemoteConfig(@QueryMap Map<String, String> params);

    @POST("register")
    Single<BaseResponse<UserInfo>> register(@Body RequestBody body);

    @GET
    Single<BaseResponse<UserInfo>> userInfo(@Url String url);

    @GET("login/google")
    Single<BaseResponse<UserInfo>> googleLogin(@QueryMap Map<String, String> params);

    @GET("v2/topic_playlist")
    Single<Album> topicMusic(@QueryMap Map<String, String> params);

    @POST
    Single<StorageData> saveStorageData(@Url String url, @Body RequestBody requestBody);

    @GET
    Single<StorageData> getStorageData(@Url String url, @QueryMap Map<String, String> params);

    @GET("v2/keywords")
    Single<HotSearchKeyword> getHotSearchKeyword(@QueryMap Map<String, String> params);

    /**
     * Although this is a POST, the parameters travel in the query string, and no request body is
     * sent. The collection and playlist-song calls below work the same way.
     */
    @POST("v2/my_playlist")
    Single<CreatePlaylistResponse> createPlaylist(@QueryMap Map<String, String> params);

    @POST("v2/collection")
    Completable addCollectionPlaylist(@QueryMap Map<String, String> params);

    /**
     * DELETE requests also carry their parameters as query parameters.
     */
    @DELETE("v2/collection")
    Completable removeCollectionPlaylist(@QueryMap Map<String, String> params);

    @POST("v2/my_playlist/song")
    Completable addSongFromPlaylist(@QueryMap Map<String, String> params);

    @DELETE("v2/my_playlist/song")
    Completable removeSongFromPlaylist(@QueryMap Map<String, String> params);

    @DELETE("v2/my_playlist")
    Completable deletePlaylist(@QueryMap Map<String, String> params);

    /**
     * Unlike the other playlist calls, this one sends its data as a request body.
     */
    @POST("v2/my_playlists")
    Completable uploadMyPlaylist(@Body RequestBody body);
}
