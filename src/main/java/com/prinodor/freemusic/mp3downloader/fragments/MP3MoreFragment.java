/*
 * Shows the paged MP3 list of one album, whose AlbumSummary comes in the arguments and whose id is
 * sent with every request. A scroll listener requests another page once the view model reports
 * more can be loaded and the last visible row is within five of the end. LoadSir switches among
 * loading, success and timeout views from the view model's isLoading and isError values. Taps are
 * passed on only with external storage permission granted, and the downloaded-entity stream is
 * merged into the rows.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentMp3MoreBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3MoreViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import java.util.List;

public class MP3MoreFragment extends BaseFragment {

    private static final String KEY_DATA = "album_summary";

    /**
     * Null if no arguments were set; requestData reads its id, so it must be present before the
     * first request.
     */
    private AlbumSummary mAlbumSummary;
    /**
     * Kept as a field because the scroll listener needs its last visible position.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private MP3MoreViewModel mViewModel;
    private FragmentMp3MoreBinding mBinding;
    private MP3Adapter mAdapter;
    /**
     * Null means no subscription yet; observeDownloaded uses it to attach a single observer.
     */
    private LiveData<List<DownloadedEntity>> mDownloaded;

    /**
     * Stores the summary as a Parcelable under KEY_DATA, which onCreateView reads back.
     */
    public static MP3MoreFragment getInstance(AlbumSummary albumSummary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, albumSummary);
        MP3MoreFragment fragment = new MP3MoreFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mBinding = FragmentMp3MoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(MP3MoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAlbumSummary = bundle.getParcelable(KEY_DATA);
        }

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        // The listener only requests data; the view model decides whether another page exists.
        mBinding.recyclerView.addOnScrollListener(onScrollListener());
        mAdapter = new MP3Adapter(activity);
        mAdapter.setOnItemClickListener((view, data) -> {
            // Permission is checked on each tap, so a grant given later applies to the next tap.
            if (DownloadUtils.hasExternalStoragePermission(activity)) {
                mViewModel.onItemClickListener(activity, data);
            } else {
                requestExternalStoragePermission();
            }
        });
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));
        // Observers are attached before initLoadSir assigns mLoadService, hence the null checks
        // inside them.
        observeData();
        initLoadSir();
        return mBinding.getRoot();
    }

    private void initLoadSir() {
        // The reload listener runs when a LoadSir callback view such as the timeout view is
        // tapped, and requests again.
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

        // The first page is requested as soon as the load service exists.
        requestData();
    }

    private void observeData() {
        mViewModel.getData().observe(MP3MoreFragment.this, plainAlbumData -> {
            mAdapter.setData(plainAlbumData);
            mAdapter.notifyDataSetChanged();
        });
        mViewModel.getIsLoading().observe(this, isLoading -> {
            // An isLoading value arriving before initLoadSir has run is ignored here.
            if (mLoadService == null) return;
            if (isLoading) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                mLoadService.showSuccess();
            }
        });
        mViewModel.getIsError().observe(this, isError -> {
            if (mLoadService == null) return;
            // False leaves the current view in place; only isLoading turning false shows the list
            // again.
            if (isError) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });

        observeDownloaded();
    }

    private void observeDownloaded() {
        // Called from onCreateView and every onResume; if the view model returned null, the next
        // resume tries again.
        if (mDownloaded != null) return;
        mDownloaded = mViewModel.observeDownloaded();
        if (mDownloaded != null) {
            mDownloaded.observe(this, downloadedEntities -> {
                // checkDownloadStatus combines the downloaded entities with the adapter's current
                // items, and its result replaces the adapter data.
                mAdapter.setData(DownloadUtils.checkDownloadStatus(downloadedEntities, mAdapter.getData()));
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    private void requestData() {
        // The same album id goes with every call, so which page comes next is decided inside the
        // view model.
        mViewModel.requestData(mAlbumSummary.getId());
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Load the next page when close to the end of the list
                if (mViewModel.canLoadMore()) {
                    // With 40 items the threshold is 35, so a last visible index of 35 or more
                    // triggers a request. This runs on each scroll state change, not on every
                    // scrolled pixel, so one gesture can reach it more than once, and canLoadMore
                    // decides each time.
                    int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition >= mAdapter.getItemCount() - 5) {
                        requestData();
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an argument on resume; the highlight event below passes a specific video id.
        mViewModel.setPlaying();
        observeDownloaded();
    }

    @Override
    public void onEvent(MessageEvent event) {
        // Only the highlight message is handled; any other message has no effect here.
        if (event.getMsg().equals("msg_highlight_playing")) {
            String videoId = event.getExtraString();
            mViewModel.setPlaying(videoId);
        }
    }
}
