/*
 * Turns a channel page's HTML into a list of playlist entities and saves a chosen list of them
 * into the local database. fetchPlaylist runs on the caller's thread. It pulls the embedded
 * initial-data JSON out with a regex, finds the selected tab and gathers playlist items from one
 * grid or two shelves. It skips items whose first badge marks them private and posts the result to
 * mPlaylist. importPlaylist works on the io scheduler: it records each entity as a collection
 * playlist, bulk-inserts them, and then shows a toast and posts true to mImportCompleted.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.StringUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.schabi.newpipe.extractor.exceptions.ContentNotSupportedException;
import org.schabi.newpipe.extractor.utils.Utils;

public class ImportYtViewModel extends BaseViewModel {

    /**
     * The patterns are tried in order, and capture group 1 is the object literal assigned to the
     * initial-data variable, matched lazily up to the first "};" that follows it.
     */
    private static final String[] INITIAL_DATA_REGEXES = {
            "window\\[\"ytInitialData\"\\]\\s*=\\s*(\\{.*?\\});",
            "var\\s*ytInitialData\\s*=\\s*(\\{.*?\\});"
    };

    /**
     * Holds the playlists parsed by fetchPlaylist. It keeps its previous value when parsing fails,
     * because nothing is posted in that case.
     */
    private MediatorLiveData<List<OnlinePlaylistEntity>> mPlaylist = new MediatorLiveData<>();
    private MutableLiveData<Boolean> mImportCompleted = new MutableLiveData<>();

    public ImportYtViewModel(Application application) {
        super(application);
    }

    /**
     * A null or empty list returns at once, with no toast and no completion event. The caller's
     * list is reversed in place, so [A, B, C] is processed and inserted as C, B, A.
     */
    public void importPlaylist(List<OnlinePlaylistEntity> dataList) {
        if (dataList == null || dataList.isEmpty()) return;

        Collections.reverse(dataList);

        Completable.fromAction(() -> {
            List<OnlinePlaylistEntity> list = new ArrayList<>();
            for (OnlinePlaylistEntity entity : dataList) {
                try {
                    // A failure in addSuffix or addCollectionPlaylist only logs and moves on to
                    // the next entity. If addSuffix succeeded but the repository call threw, the
                    // entity is already in the list and still gets inserted.
                    entity = CollectionPlaylistIdUtils.addSuffix(entity);
                    list.add(entity);
                    mDataRepository.addCollectionPlaylist(entity.getPlaylistId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // All surviving entities go in one bulk insert. If this throws, onError shows the
            // failure toast and mImportCompleted is left untouched.
            mDataRepository.getOnlinePlaylistDao().insertAll(list);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.import_success));
                        mImportCompleted.postValue(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.import_failed));
                    }
                });
    }

    /**
     * Parsing is synchronous, so the caller decides the thread. Any missing key, bad cast or regex
     * miss lands in the catch, which logs it, posts nothing and still logs the elapsed time.
     */
    public void fetchPlaylist(String html) {
        if (html == null) return;

        long start = System.currentTimeMillis();
        List<OnlinePlaylistEntity> list = new ArrayList<>();
        try {
            String initialDataJson = Utils.getStringResultFromRegexArray(html, INITIAL_DATA_REGEXES, 1);

            JsonObject initialData = JsonParser.object().from(initialDataJson);

            JsonArray tabs = initialData.getObject("contents")
                    .getObject("twoColumnBrowseResultsRenderer")
                    .getArray("tabs");

            // Only the first tab whose tabRenderer has selected set to true is used. Entries
            // without a tabRenderer are passed over.
            JsonObject browseTab = null;
            for (Object t : tabs) {
                JsonObject tab = (JsonObject) t;
                if (tab.has("tabRenderer")) {
                    if (tab.getObject("tabRenderer").getBoolean("selected", false)) {
                        browseTab = tab.getObject("tabRenderer");
                        break;
                    }
                }
            }

            if (browseTab == null) {
                throw new ContentNotSupportedException("This channel has no Playlists tab");
            }

            JsonArray items = new JsonArray();
            JsonArray playListItems;

            // The number of sections picks the layout. With 1 section, items come from a
            // gridRenderer. With 2, the horizontal lists of both shelves are joined in order. Any
            // other count leaves items empty, so an empty list is posted.
            int size = browseTab.getObject("content").getObject("sectionListRenderer").getArray("contents").size();

            if (size == 1) {
                playListItems = browseTab.getObject("content").getObject("sectionListRenderer").getArray("contents").getObject(0).getObject("itemSectionRenderer").getArray("contents").getObject(0).getObject("gridRenderer").getArray("items");
                items.addAll(playListItems);
            } else if (size == 2) {
                playListItems = browseTab.getObject("content").getObject("sectionListRenderer").getArray("contents").getObject(0).getObject("itemSectionRenderer").getArray("contents").getObject(0).getObject("shelfRenderer").getObject("content").getObject("horizontalListRenderer").getArray("items");
                items.addAll(playListItems);
                playListItems = browseTab.getObject("content").getObject("sectionListRenderer").getArray("contents").getObject(1).getObject("itemSectionRenderer").getArray("contents").getObject(0).getObject("shelfRenderer").getObject("content").getObject("horizontalListRenderer").getArray("items");
                items.addAll(playListItems);
            }

            LogUtils.d("initialData", "size:" + items.size());

            for (Object o : items) {
                JsonObject playlist = (JsonObject) o;

                JsonObject renderer = playlist.getObject("gridPlaylistRenderer");

                // Only the first badge is checked. An item whose icon type is PRIVACY_PRIVATE is
                // left out, and items with no badges are kept.
                if (renderer.has("badges")) {
                    JsonArray array = renderer.getArray("badges");
                    if (array != null && array.size() > 0) {
                        JsonObject object = array.getObject(0);
                        String type = object.getObject("metadataBadgeRenderer").getObject("icon").getString("iconType");
                        LogUtils.d("initialData", "type:" + type);
                        //ignore the private playlist
                        if (type.equals("PRIVACY_PRIVATE")) {
                            continue;
                        }
                    }
                }

                // A missing playlistId becomes "", while a missing title path throws and drops the
                // whole parse.
                String playlistId = renderer.getString("playlistId", "");
                String title = renderer.getObject("title").getArray("runs").getObject(0).getString("text");
                String coverUrl = renderer.getObject("thumbnail").getArray("thumbnails").getObject(0).getString("url", "");
                String songNum = renderer.getObject("videoCountShortText").getString("simpleText");

                int songNumInt = 0;

                // Only a purely numeric count is parsed, for example "25" gives 25. Text such as
                // "1,234" or a word label keeps 0.
                if (StringUtils.isNumeric(songNum)) {
                    songNumInt = Integer.parseInt(songNum);
                }

                OnlinePlaylistEntity p = new OnlinePlaylistEntity(Constants.Playlist.REMOTE_YOUTUBE);
                p.setPlaylistId(playlistId);
                p.setName(title);
                p.setSongCount(songNumInt);
                p.setCoverUrl(coverUrl);
                list.add(p);
            }

            // postValue hands the list to the main thread, whatever thread this method was called
            // on.
            mPlaylist.postValue(list);

        } catch (Exception e) {
            LogUtils.d("initialData", "e:" + e.getMessage());
            e.printStackTrace();
        }
        LogUtils.e("initialData", "解析用时：" + (System.currentTimeMillis() - start));
    }

    public MediatorLiveData<List<OnlinePlaylistEntity>> getPlaylist() {
        return mPlaylist;
    }

    public MutableLiveData<Boolean> getImportCompleted() {
        return mImportCompleted;
    }
}
