/*
 * Shows one kind of search result for a keyword: a plain music list, playlists, singers in a
 * three-column grid, or MP3 album songs, chosen at creation by a search type. onCreateView builds
 * the adapters and keeps only the one that matches the type. It wires that adapter to the
 * RecyclerView and observes SearchResultViewModel, which holds the results and the loading, error
 * and empty flags. Those flags switch a LoadSir status layout registered over the list. mKeyword
 * is read but never assigned in this class, so it must be set from outside before search() or a
 * reload does anything; scrolling near the end fetches further pages.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.AlbumAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.ChannelAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.SingerAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchResultBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.RecyclerViewDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.EmptyCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 *
 */
public class SearchResultFragment extends BaseFragment {
    /**
     * Bundle key under which getInstance stores the search type and onCreateView reads it back.
     */
    private static final String SEARCH_TYPE = "search_type";
    /**
     * Query text sent to the view model; search() and reload return early while it is null or
     * empty.
     */
    public String mKeyword;
    /**
     * Picks which adapter survives in onCreateView and is passed to the view model before any
     * request is made.
     */
    private int mSearchType;

    private FragmentSearchResultBinding mBinding;
    private SearchResultViewModel mViewModel;
    private RecyclerView mRecyclerView;
    /**
     * Declared as LinearLayoutManager so the scroll listener can call findLastVisibleItemPosition;
     * for singers it holds a GridLayoutManager, which extends it.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Only the adapter matching mSearchType stays non-null after onCreateView; isResultEmpty and
     * the clear calls rely on the others being null.
     */
    private OnlineMusicItemAdapter mMusicItemAdapter;
    private AlbumAdapter mAlbumAdapter;
    private ChannelAdapter mChannelAdapter;
    private MP3Adapter mMP3Adapter;
    private SingerAdapter mSingerAdapter;

    /**
     * The type goes into the arguments bundle rather than a field, so the system can rebuild the
     * fragment with the same type.
     */
    public static SearchResultFragment getInstance(int searchType) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_TYPE, searchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to VIDEO; with no bundle at all, mSearchType keeps its
            // field default of 0.
            mSearchType = bundle.getInt(SEARCH_TYPE, Constants.SearchType.VIDEO);
        }

        mMusicItemAdapter = new OnlineMusicItemAdapter(activity, true, true);
        mAlbumAdapter = new AlbumAdapter(activity, true, true);
        mChannelAdapter = new ChannelAdapter(activity, false, true);
        mMP3Adapter = new MP3Adapter(activity, false);

        mBinding = FragmentSearchResultBinding.inflate(inflater);

        // The view model is scoped to this fragment, and its type is set here, before search() at
        // the end of onCreateView can issue a request.
        mViewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
        mViewModel.setSearchType(mSearchType);
        mBinding.setViewModel(mViewModel);
        // Lets the layout's data-bound expressions follow the view model's LiveData for this
        // fragment's lifecycle.
        mBinding.setLifecycleOwner(this);

        mRecyclerView = mBinding.recyclerView;

        // Each branch nulls the adapters it does not use, installs its own adapter with click
        // handling, and picks the layout manager and item spacing for that list.
        if (mSearchType == Constants.SearchType.VIDEO) {
            mAlbumAdapter = null;
            mChannelAdapter = null;
            mMP3Adapter = null;

            mRecyclerView.setAdapter(mMusicItemAdapter);
            // A tap plays the tapped track, and the menu button opens the online-music menu dialog
            // for it.
            mMusicItemAdapter.setOnItemClickListener((view, music) -> PlayerUtils.play(activity, music));
            mMusicItemAdapter.setOnMenuClickListener((view, music) -> new OnlineMusicMenuDialog(activity, music, "", 0).show());

            mLinearLayoutManager = new LinearLayoutManager(activity);
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity, 10, RecyclerView.VERTICAL));
        } else if (mSearchType == Constants.SearchType.PLAYLIST) {
            mMusicItemAdapter = null;
            mChannelAdapter = null;
            mMP3Adapter = null;

            mRecyclerView.setAdapter(mAlbumAdapter);
            mAlbumAdapter.setOnItemClickListener((view, entity) -> {
                // Copies the clicked playlist's id, name, description and cover into an
                // AlbumSummary for the album screen, which is opened with the search-album flag.
                AlbumSummary album = new AlbumSummary(entity.getPlaylistId(), entity.getName(), entity.getDesc(), entity.getCoverUrl());
                NavigationHelper.openAlbum(activity, CommonActivity.FLAG_SEARCH_ALBUM, album);
            });

            mLinearLayoutManager = new LinearLayoutManager(activity);
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity, 10, RecyclerView.VERTICAL));
        } else if (mSearchType == Constants.SearchType.SINGER) {
            mMusicItemAdapter = null;
            mMP3Adapter = null;
            mAlbumAdapter = null;
            mChannelAdapter = null;

            mSingerAdapter = new SingerAdapter(activity);
            mRecyclerView.setAdapter(mSingerAdapter);
            // Three columns; the setLayoutManager call after the branches applies whichever
            // manager was chosen.
            mLinearLayoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
            mRecyclerView.addItemDecoration(new RecyclerViewDecoration());
        } else {
            mMusicItemAdapter = null;
            mAlbumAdapter = null;
            mChannelAdapter = null;

            // Fallback for any other type value, including unknown ones: the MP3 list, where a tap
            // plays the song held by the clicked row.
            mRecyclerView.setAdapter(mMP3Adapter);
            mMP3Adapter.setOnItemClickListener((view, data) -> PlayerUtils.play(activity, data.getMusic()));

            mLinearLayoutManager = new LinearLayoutManager(activity);
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity, 10, RecyclerView.VERTICAL));
        }

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(onScrollListener());

        // An empty result list is ignored, so rows that are already shown stay in place instead of
        // being cleared.
        mViewModel.getMusicResult().observe(this, musics -> {
            if (musics.size() != 0) {
                mMusicItemAdapter.setData(musics);
                mMusicItemAdapter.notifyDataSetChanged();
            }
        });
        mViewModel.getAlbumResult().observe(this, albums -> {
            if (albums.size() != 0) {
                mAlbumAdapter.setData(albums);
                mAlbumAdapter.notifyDataSetChanged();
            }
        });
        mViewModel.getChannelResult().observe(this, channels -> {
            if (!channels.isEmpty()) {
                mChannelAdapter.setData(channels);
                mChannelAdapter.notifyDataSetChanged();
            }
        });
        // Each song becomes a LocalMusicVO, and PlainAlbumData regroups the whole list before it
        // reaches the adapter; an empty song list leaves the shown rows untouched.
        mViewModel.getMP3Data().observe(this, album -> {
            if (album.getData().getSongs().size() != 0) {
                List<LocalMusicVO> data = new ArrayList<>();
                for (Album.Song song : album.getData().getSongs()) {
                    data.add(LocalMusicVO.parseLocalMusic(song));
                }
                mMP3Adapter.setData(PlainAlbumData.parsePlainAlbumData(data));
                mMP3Adapter.notifyDataSetChanged();
            }
        });
        // This is the only result observer that also guards against a null list.
        mViewModel.getSingerResult().observe(this, singers -> {
            if (singers != null && singers.size() > 0) {
                mSingerAdapter.setData(singers);
                mSingerAdapter.notifyDataSetChanged();
            }
        });

        // The null check covers values emitted before initLoadSir has created the load service;
        // leaving the loading state shows the list in place of any status view.
        mViewModel.getIsLoading().observe(this, isLoading -> {
            if (mLoadService == null) {
                return;
            }
            if (isLoading) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                mLoadService.showSuccess();
            }
        });

        mViewModel.getIsError().observe(this, isError -> {
            if (mLoadService == null) {
                return;
            }
            // A false value does nothing, so the error view stays until a loading change or a
            // reload replaces it.
            if (isError) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });

        mViewModel.getIsEmpty().observe(this, isEmpty -> {
            if (mLoadService == null) {
                return;
            }
            if (isEmpty) {
                mLoadService.showCallback(EmptyCallback.class);
            }
        });

        // Runs last so every observer is registered before search() inside it fires the first
        // request.
        initLoadSir();

        return mBinding.getRoot();
    }

    /**
     * Wraps the RecyclerView in a LoadSir status layout and keeps the returned service for the
     * observers above. Tapping a status view calls onReload, which clears the non-null adapters,
     * shows the loading view and requests the same keyword again from a new thread.
     */
    private void initLoadSir() {
        mLoadService = LoadSir.getDefault().register(mBinding.recyclerView, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                if (mKeyword == null || mKeyword.isEmpty()) {
                    return;
                }
                if (mMusicItemAdapter != null) {
                    mMusicItemAdapter.clear();
                }
                if (mAlbumAdapter != null) {
                    mAlbumAdapter.clear();
                }
                if (mMP3Adapter != null) {
                    mMP3Adapter.clear();
                }
                if (mSingerAdapter != null) {
                    mSingerAdapter.clear();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadService.showCallback(LoadingCallback.class);
                        if (mViewModel != null) {
                            requestData();
                        }
                    }
                }).start();
            }
        });
        search();
    }

    /**
     * Public entry point for a new keyword: it empties every non-null adapter so old rows
     * disappear, then starts the first request. It does nothing while mKeyword is null or empty,
     * or before onCreateView has created the view model.
     */
    public void search() {
        if (mKeyword == null || mKeyword.isEmpty()) {
            return;
        }
        if (mMusicItemAdapter != null) {
            mMusicItemAdapter.clear();
        }
        if (mAlbumAdapter != null) {
            mAlbumAdapter.clear();
        }
        if (mChannelAdapter != null) {
            mChannelAdapter.clear();
        }
        if (mMP3Adapter != null) {
            mMP3Adapter.clear();
        }
        if (mSingerAdapter != null) {
            mSingerAdapter.clear();
        }
        if (mViewModel != null) {
            requestData();
        }
    }

    /**
     * Asks the view model for the next page of the current query.
     */
    private void loadMore() {
        mViewModel.loadMore();
    }

    private void requestData() {
        mViewModel.requestData(mKeyword);
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // This check runs on every scroll state change: the next page loads once the last
                // visible row is within five of the adapter's last item.
                if (mViewModel.canLoadMore()) {
                    // Example: with 40 items, reaching position 35 triggers loading because 35 >=
                    // 40 - 5, and each later state change near the end asks again while
                    // canLoadMore stays true.
                    if (mLinearLayoutManager.findLastVisibleItemPosition()
                            >= mLinearLayoutManager.getItemCount() - 5) {
                        loadMore();
                    }
                }
            }
        };
    }

    /**
     * Checks the adapters in a fixed order and answers for the first non-null one, which after
     * onCreateView is the adapter for the current search type; before that all are null and the
     * result is true.
     */
    public boolean isResultEmpty() {
        if (mMusicItemAdapter != null) {
            return mMusicItemAdapter.getItemCount() == 0;
        } else if (mAlbumAdapter != null) {
            return mAlbumAdapter.getItemCount() == 0;
        } else if (mChannelAdapter != null) {
            return mChannelAdapter.getItemCount() == 0;
        } else if (mSingerAdapter != null) {
            return mSingerAdapter.getItemCount() == 0;
        } else if (mMP3Adapter != null) {
            return mMP3Adapter.getItemCount() == 0;
        } else {
            return true;
        }
    }

    /**
     * On the ad-changed event, the music and album adapters are told to refresh their ad slots;
     * other messages are ignored.
     */
    @Override
    public void onEvent(MessageEvent messageEvent) {
        String msg = messageEvent.getMsg();
        if ("native_advanced_ad_changed".equals(msg)) {
            if (mMusicItemAdapter != null) {
                mMusicItemAdapter.notifyAdChanged();
            }
            if (mAlbumAdapter != null) {
                mAlbumAdapter.notifyAdChanged();
            }
        }
    }
}
