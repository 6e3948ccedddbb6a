/*
 * Runs a search of the kind chosen by setSearchType and publishes the results together with the
 * shared loading, error and empty flags. requestData sends MP3 and singer searches to their own
 * repository calls. Every other type goes to a web search whose page fetchFirstPage scrapes for
 * result items, the request context, a continuation token and an API key. The last three are kept
 * in fields so loadMore can post them for the next page, and fetchMore swaps in each new token.
 * Video, playlist and channel items are converted by the extractData methods and posted to
 * separate lists, which loadMore extends in place; setSearchType has to be called before
 * requestData, since the type also picks the output list.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.models.YtContinuationEndpoint;
import com.prinodor.freemusic.mp3downloader.models.YtSearchMoreRequestBody;
import com.prinodor.freemusic.mp3downloader.models.YtSearchResult;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.YtFetchUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class SearchResultViewModel extends BaseViewModel {
    /**
     * Set true only after a non-empty web search page or a load-more attempt; canLoadMore also
     * needs mSearchMoreRequestBody, so a page with no continuation stays at its end even while
     * this flag is true.
     */
    private boolean mCanLoadMore = false;
    /**
     * Compared with Constants.SearchType values; it is 0 until setSearchType is called.
     */
    private int mSearchType;
    /**
     * Request that loadMore sends. fetchFirstPage builds it from the page's context and
     * continuation, fetchMore updates it, and it is set to null once a page carries no
     * continuation.
     */
    private YtSearchMoreRequestBody mSearchMoreRequestBody;
    private MediatorLiveData<List<OnlineMusicVO>> mMusicResult = new MediatorLiveData<>();
    private MediatorLiveData<List<OnlinePlaylistEntity>> mAlbumResult = new MediatorLiveData<>();
    private MediatorLiveData<List<ChannelSummary>> mChannelResult = new MediatorLiveData<>();
    private MediatorLiveData<List<Singer.Artist>> mSingerResult = new MediatorLiveData<>();
    private MediatorLiveData<Album> mMP3Data = new MediatorLiveData<>();
    /**
     * Read from the first page by fetchFirstPage and passed with every loadMore request; it stays
     * empty until fetchFirstPage has run.
     */
    private String mInnertubeApiKey = "";

    public SearchResultViewModel(Application application) {
        super(application);

    }

    /**
     * Song search through searchMP3 with the fixed arguments 0 and 50; success and failure both
     * leave load-more off, and this method does not set the loading flag itself.
     */
    private void requestMP3(String searchWord) {
        mDataRepository.searchMP3(0, 50, searchWord)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanLoadMore = false;

                        // Empty when the data, its song list or that list's items are missing;
                        // e.g. an album whose data holds an empty song list is still posted, with
                        // the empty flag true.
                        boolean empty = album.getData()==null||album.getData().getSongs() == null || album.getData().getSongs().size() == 0;
                        mIsEmpty.postValue(empty);
                        mMP3Data.postValue(album);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed search clears the empty flag, so only the error flag is set.
                        mCanLoadMore = false;
                        mIsLoading.postValue(false);
                        mIsEmpty.postValue(false);
                        mIsError.postValue(true);
                        e.printStackTrace();
                    }
                });
    }
    /**
     * Artist search; like requestMP3 it leaves load-more off and, on success, posts the list with
     * the empty flag true when the list has no items.
     */
    private void requestSinger(String searchWord) {
        mDataRepository.artistsSearch(searchWord)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<Singer.Artist>>() {
                    @Override
                    public void onSuccess(List<Singer.Artist> singerList) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanLoadMore = false;

                        boolean empty = singerList.size() == 0;
                        mIsEmpty.postValue(empty);
                        mSingerResult.postValue(singerList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanLoadMore = false;
                        mIsLoading.postValue(false);
                        mIsEmpty.postValue(false);
                        mIsError.postValue(true);
                        e.printStackTrace();
                    }
                });
    }
    /**
     * Entry point for a new search, dispatched on mSearchType: MP3 and SINGER return early to
     * their own requests, and only the other types set the loading flag here and go through the
     * scraped page.
     */
    public void requestData(String searchWord) {
        if (mSearchType == Constants.SearchType.MP3){
            requestMP3(searchWord);
            return;
        }
        if (mSearchType == Constants.SearchType.SINGER){
            requestSinger(searchWord);
            return;
        }
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        mCanLoadMore = false;

        // fetchFirstPage runs in map before the result reaches the main thread, so the
        // continuation body is already stored when onSuccess turns load-more on.
        mDataRepository.ytSearch(searchWord, mSearchType)
                .map(this::fetchFirstPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<YtSearchResult>() {
                    @Override
                    public void onSuccess(YtSearchResult ytSearchResult) {
                        List<YtSearchResult.Content> contentList = ytSearchResult.contents;
                        boolean empty = contentList == null || contentList.size() == 0;
                        mIsEmpty.postValue(empty);
                        // An empty first page posts no list, and load-more stays off; loading ends.
                        if (empty) {
                            mIsLoading.postValue(false);
                            return;
                        }
                        // Any type other than VIDEO or PLAYLIST is parsed as channels and posted
                        // to the channel list.
                        if (mSearchType == Constants.SearchType.VIDEO) {
                            List<OnlineMusicVO> list = extractData_video(contentList);
                            mMusicResult.postValue(list);
                        } else if (mSearchType == Constants.SearchType.PLAYLIST) {
                            List<OnlinePlaylistEntity> list = extractData_playlist(contentList);
                            mAlbumResult.postValue(list);
                        } else {
                            List<ChannelSummary> list = extractData_channel(contentList);
                            mChannelResult.postValue(list);

                        }

                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        // Load-more opens only after a non-empty first page; canLoadMore still
                        // reports false when fetchFirstPage found no continuation.
                        mCanLoadMore = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanLoadMore = false;
                        mIsLoading.postValue(false);
                        mIsEmpty.postValue(false);
                        mIsError.postValue(true);
                        super.onError(e);
                    }
                });
    }

    /**
     * Keeps only contents with a video renderer that has an id and that parseOnlineMusic turns
     * into a non-null item, in page order; a page without videos gives an empty list.
     */
    private List<OnlineMusicVO> extractData_video(List<YtSearchResult.Content> contentList) {
        ArrayList<OnlineMusicVO> list = new ArrayList<>();
        for (YtSearchResult.Content content : contentList) {
            if (content.videoRenderer != null && content.videoRenderer.videoId != null) {
                OnlineMusicVO music = OnlineMusicVO.parseOnlineMusic(content.videoRenderer);
                if (music != null) {
                    list.add(music);
                }
            }
        }
        return list;
    }

    /**
     * Same filtering as extractData_video, applied to playlist renderers that have a playlist id.
     */
    private List<OnlinePlaylistEntity> extractData_playlist(List<YtSearchResult.Content> contentList) {
        ArrayList<OnlinePlaylistEntity> list = new ArrayList<>();
        for (YtSearchResult.Content content : contentList) {
            if (content.playlistRenderer != null && content.playlistRenderer.playlistId != null) {
                OnlinePlaylistEntity entity = OnlinePlaylistEntity.parseOnlinePlaylistEntity(content.playlistRenderer);
                if (entity != null) {
                    list.add(entity);
                }
            }
        }
        return list;
    }

    /**
     * Same filtering as extractData_video, applied to channel renderers that have a channel id.
     */
    private List<ChannelSummary> extractData_channel(List<YtSearchResult.Content> contentList) {
        ArrayList<ChannelSummary> list = new ArrayList<>();
        for (YtSearchResult.Content content : contentList) {
            if (content.channelRenderer != null && content.channelRenderer.channelId != null) {
                ChannelSummary summary = ChannelSummary.parseChannelSummary(content.channelRenderer);
                if (summary != null) {
                    list.add(summary);
                }
            }
        }
        return list;
    }

    /**
     * Reads the whole body as text and uses YtFetchUtils to pull the item section, context and
     * continuation fragments by their quoted keys, plus the API key. Any exception is logged and a
     * newly constructed YtSearchResult is returned, so parse failures reach onSuccess rather than
     * onError.
     */
    private YtSearchResult fetchFirstPage(ResponseBody body) {
        try {
            String html = body.string();
            String jsonData = YtFetchUtils.fetchJson(html, "\"itemSectionRenderer\"");
            String contextJson = YtFetchUtils.fetchJson(html, "\"INNERTUBE_CONTEXT\"");
            String continuationJson = YtFetchUtils.fetchJson(html, "\"continuationEndpoint\"");
            mInnertubeApiKey = YtFetchUtils.fetchValue(html, "innertubeApiKey");
            YtSearchResult searchResult = new Gson().fromJson(jsonData, YtSearchResult.class);
            YtSearchMoreRequestBody.Context context = new Gson().fromJson(contextJson, YtSearchMoreRequestBody.Context.class);
            YtContinuationEndpoint continuationEndpoint = new Gson().fromJson(continuationJson, YtContinuationEndpoint.class);
            // Results that fit on one page carry no continuation: its items are kept and there is
            // no next page.
            if (continuationEndpoint == null) {
                mSearchMoreRequestBody = null;
                return searchResult;
            }
            // Next-page request: the page's context, with the continuation's click-tracking params
            // attached, plus the continuation token.
            mSearchMoreRequestBody = new YtSearchMoreRequestBody();
            YtSearchMoreRequestBody.ClickTracking clickTracking = new YtSearchMoreRequestBody.ClickTracking();
            clickTracking.setClickTrackingParams(continuationEndpoint.getClickTrackingParams());
            context.setClickTracking(clickTracking);
            mSearchMoreRequestBody.setContext(context);
            mSearchMoreRequestBody.setContinuation(continuationEndpoint.getContinuationCommand().getToken());
            return searchResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new YtSearchResult();
    }

    /**
     * Posts the stored request with the API key and appends the next page to whichever list the
     * search type uses; it relies on fetchFirstPage having built mSearchMoreRequestBody, whose
     * presence canLoadMore reports.
     */
    public void loadMore() {
        mIsLoading.postValue(false);
        mIsError.postValue(false);
        // Load-more is switched off while the request is in flight, so canLoadMore reports false
        // until onSuccess or onError turns it back on.
        mCanLoadMore = false;

        mDataRepository.ytSearchMore(mInnertubeApiKey, new Gson().toJson(mSearchMoreRequestBody))
                .map(this::fetchMore)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<YtSearchResult>() {
                    @Override
                    public void onSuccess(YtSearchResult ytSearchResult) {
                        // Turned back on even for an empty page; after the last page fetchMore has
                        // set the request body to null, so canLoadMore then returns false.
                        mCanLoadMore = true;
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);

                        List<YtSearchResult.Content> contentList = ytSearchResult.contents;
                        if (contentList == null || contentList.size() == 0) {
                            return;
                        }
                        if (mSearchType == Constants.SearchType.VIDEO) {
                            List<OnlineMusicVO> addValue = extractData_video(contentList);
                            // The new items are appended to the list already held, and that same
                            // list is posted again; if nothing was posted yet, value is null, null
                            // is posted and this page is dropped.
                            List<OnlineMusicVO> value = mMusicResult.getValue();
                            if (value != null) {
                                value.addAll(addValue);
                            }
                            mMusicResult.postValue(value);
                        } else if (mSearchType == Constants.SearchType.PLAYLIST) {
                            List<OnlinePlaylistEntity> addValue = extractData_playlist(contentList);
                            List<OnlinePlaylistEntity> value = mAlbumResult.getValue();
                            if (value != null) {
                                value.addAll(addValue);
                            }
                            mAlbumResult.postValue(value);
                        } else {
                            List<ChannelSummary> addValue = extractData_channel(contentList);
                            List<ChannelSummary> value = mChannelResult.getValue();
                            if (value != null) {
                                value.addAll(addValue);
                            }
                            mChannelResult.postValue(value);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed page keeps load-more on and sets no error flag; fetchMore did
                        // not run, so the request body still holds the same token and the next
                        // loadMore asks for this page again.
                        mCanLoadMore = true;
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mIsEmpty.postValue(false);

                        super.onError(e);
                    }
                });
    }

    /**
     * Parses a continuation response with the same fragment lookups as the first page and moves
     * the stored request to the new token. The click-tracking update needs the context and click
     * tracking that fetchFirstPage attached. Exceptions are logged and a newly constructed result
     * is returned, as in fetchFirstPage.
     */
    private YtSearchResult fetchMore(ResponseBody body) {
        try {
            String json = body.string();
            String jsonData = YtFetchUtils.fetchJson(json, "\"itemSectionRenderer\"");
            String continuationJson = YtFetchUtils.fetchJson(json, "\"continuationEndpoint\"");
            YtSearchResult result = new Gson().fromJson(jsonData, YtSearchResult.class);
            YtContinuationEndpoint continuationEndpoint = new Gson().fromJson(continuationJson, YtContinuationEndpoint.class);
            // The last page carries no continuation: its items are kept and load-more ends.
            if (continuationEndpoint == null) {
                mSearchMoreRequestBody = null;
                return result;
            }
            mSearchMoreRequestBody.getContext().getClickTracking().setClickTrackingParams(continuationEndpoint.getClickTrackingParams());
            mSearchMoreRequestBody.setContinuation(continuationEndpoint.getContinuationCommand().getToken());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new YtSearchResult();
    }

    private YtSearchResult filterAvailableChannel(YtSearchResult result) {
        return result;
    }


    /**
     * True when mCanLoadMore is set and a request body is stored; e.g. a search that fits on one
     * page gives false, because fetchFirstPage set the body to null.
     */
    public boolean canLoadMore() {
        return mCanLoadMore && mSearchMoreRequestBody != null;
    }

    /**
     * Must be set before requestData; it also picks the list that loadMore extends, so changing it
     * between requestData and loadMore sends new items to a different list.
     */
    public void setSearchType(int searchType) {
        mSearchType = searchType;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getMusicResult() {
        return mMusicResult;
    }

    public MediatorLiveData<List<OnlinePlaylistEntity>> getAlbumResult() {
        return mAlbumResult;
    }

    public MediatorLiveData<List<ChannelSummary>> getChannelResult() {
        return mChannelResult;
    }

    public MediatorLiveData<List<Singer.Artist>> getSingerResult() {
        return mSingerResult;
    }

    public MediatorLiveData<Album> getMP3Data() {
        return mMP3Data;
    }
}
