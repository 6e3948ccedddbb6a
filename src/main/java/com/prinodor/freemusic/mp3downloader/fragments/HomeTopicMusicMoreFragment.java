/*
 * Shows the tracks of one topic as a paged vertical list, requesting more as the user nears the
 * end. The AlbumSummary given to getInstance is carried in the fragment arguments and read back in
 * onCreateView, and its id keys every request to HomeTopicMusicMoreViewModel. Results replace the
 * adapter's data, while the loading and error flags switch the LoadSir screens over the list
 * between loading, success and timeout. The fragment sets no click handler on the items.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.adapters.TopicMusicAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeTopicMusicMoreBinding;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeTopicMusicMoreViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

public class HomeTopicMusicMoreFragment extends BaseFragment {

    /**
     * Same key for writing in getInstance and reading in onCreateView.
     */
    private static final String KEY_DATA = "album_summary";

    /**
     * Null unless the fragment was built by getInstance with arguments; requestData reads its id
     * on every call.
     */
    private AlbumSummary mAlbumSummary;

    private FragmentHomeTopicMusicMoreBinding mBinding;
    private HomeTopicMusicMoreViewModel mViewModel;
    private TopicMusicAdapter mAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    public static HomeTopicMusicMoreFragment getInstance(AlbumSummary summary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, summary);

        HomeTopicMusicMoreFragment fragment = new HomeTopicMusicMoreFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentHomeTopicMusicMoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeTopicMusicMoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAlbumSummary = bundle.getParcelable(KEY_DATA);
        }

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());

        mAdapter = new TopicMusicAdapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // Observers are attached before initLoadSir makes the first request, so its results reach
        // the adapter.
        observeData();
        initLoadSir();

        return mBinding.getRoot();
    }

    private void initLoadSir() {
        // The reload listener runs when a callback screen is tapped, then shows loading and
        // requests data again on a new thread.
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

        // First fetch for the topic.
        requestData();
    }

    private void observeData() {
        mViewModel.getData().observe(this, list -> {
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getIsLoading().observe(this, aBoolean -> {
            // observeData runs before initLoadSir assigns mLoadService, so any state delivered
            // while it is null is ignored.
            if (mLoadService == null) {
                return;
            }
            if (aBoolean) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                mLoadService.showSuccess();
            }
        });

        mViewModel.getIsError().observe(this, aBoolean -> {
            if (mLoadService == null) {
                return;
            }
            // Only true shows the timeout screen; false changes nothing.
            if (aBoolean) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });
    }

    private void requestData() {
        mViewModel.requestData(mAlbumSummary.getId());
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checked on each scroll state change; while more pages are allowed, a request
                // fires once the last visible position is within five of the end, e.g. with 10
                // items at position 5 or later.
                if (mViewModel.canLoadMore()) {
                    int lastItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                    int itemCount = mAdapter.getItemCount();

                    if (lastItemPosition >= itemCount - 5) {
                        requestData();
                    }
                }
            }
        };
    }
}
