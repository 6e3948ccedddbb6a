/*
 * Lists songs for one singer by reusing the search-result layout and SearchResultViewModel, with
 * the type fixed to VIDEO and the singer name as the query. Results are capped at 50 rows, both
 * when they are shown and when deciding whether to load more. Tapping a song loads every shown
 * song into the player's queue before playing the tapped one. Loading, error and empty flags from
 * the view model switch a LoadSir status layout over the list, and its reload fetches the same
 * name again.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchResultBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.EmptyCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import java.util.ArrayList;
import java.util.List;

public class SingerDetailFragment extends BaseFragment {
    /**
     * Used as the query text; it is taken from the arguments in onCreateView and is empty when the
     * key is missing.
     */
    public String mSingerName;
    private FragmentSearchResultBinding mBinding;
    private SearchResultViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    private OnlineMusicItemAdapter mMusicAdapter;

    /**
     * The singer name travels through the arguments bundle under the singerName key.
     */
    public static SingerDetailFragment getInstance(String singerName) {
        SingerDetailFragment fragment = new SingerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("singerName", singerName);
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
            mSingerName = bundle.getString("singerName", "");
        }

        mMusicAdapter = new OnlineMusicItemAdapter(activity, false, true);

        mBinding = FragmentSearchResultBinding.inflate(inflater);

        mViewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
        // Fixed to VIDEO; getMusicResult is the only result list this fragment observes.
        mViewModel.setSearchType(Constants.SearchType.VIDEO);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        mRecyclerView = mBinding.recyclerView;

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.setAdapter(mMusicAdapter);
        // Wraps each shown item in an OnlineMusicVO, replaces the whole player queue with that
        // list, then plays the tapped song, so playback continues through the singer's list.
        mMusicAdapter.setOnItemClickListener((view, music) -> {
            // Add all songs in this list to playlist.
            List<OnlineMusicVO> onlineMusicList = new ArrayList<>();
            // Copies the adapter's list first so the loop works on a snapshot of the rows.
            List<IOnlineMusic> iOnlineMusicList = new ArrayList<>(mMusicAdapter.getData());
            for (IOnlineMusic onlineMusic : iOnlineMusicList) {
                onlineMusicList.add(OnlineMusicVO.parseOnlineMusic(onlineMusic));
            }
            PlayerData.getInstance().replaceAll(onlineMusicList);
            PlayerUtils.play(activity, music);
        });
        mMusicAdapter.setOnMenuClickListener((view, music) -> new OnlineMusicMenuDialog(activity, music, "", 0).show());
        mRecyclerView.addOnScrollListener(onScrollListener());

        mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity, 10, RecyclerView.VERTICAL));

        // Every update replaces the shown rows: with 73 results only indices 0 to 49 are kept, and
        // with 30 all are kept. Unlike the search screen, an empty list is also applied and clears
        // the rows.
        mViewModel.getMusicResult().observe(this, musics -> {
            List list = new ArrayList<>();
            // Keep at most 50 results
            if (musics.size() > 50) {
                for (int i = 0; i < 50; i++) {
                    list.add(musics.get(i));
                }
            } else {
                list.addAll(musics);
            }
            mMusicAdapter.setData(list);
            mMusicAdapter.notifyDataSetChanged();
        });

        // The null check covers values emitted before initLoadSir creates the load service;
        // leaving the loading state shows the list again.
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
            // A false value leaves the current view as it is.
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

        // Runs after the observers are registered because it fires the first request itself.
        initLoadSir();

        return mBinding.getRoot();
    }

    /**
     * Registers the status layout over the list and requests data for the singer name right away,
     * even when the name is empty. A reload shows the loading view and requests the same name from
     * a new thread, leaving the current rows in the adapter.
     */
    private void initLoadSir() {
        mLoadService = LoadSir.getDefault().register(mBinding.recyclerView, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadService.showCallback(LoadingCallback.class);
                        requestData();
                    }
                }).start();
            }
        });
        requestData();
    }

    private void loadMore() {
        mViewModel.loadMore();
    }

    private void requestData() {
        mViewModel.requestData(mSingerName);
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging stops once 50 rows are shown, matching the cap in the result observer.
                // Example: with 45 rows, reaching position 40 satisfies 40 >= 45 - 5 and loads
                // another page.
                if (mViewModel.canLoadMore() && mMusicAdapter.getItemCount() < 50) {
                    if (mLinearLayoutManager.findLastVisibleItemPosition()
                            >= mLinearLayoutManager.getItemCount() - 5) {
                        loadMore();
                    }
                }
            }
        };
    }
}
