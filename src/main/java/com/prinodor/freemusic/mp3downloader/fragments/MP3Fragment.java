/*
 * Shows an online list of MP3 entries through data binding, with LoadSir switching the list among
 * loading, success and timeout views as the view model's isLoading and isError values change. Item
 * taps reach the view model only when external storage permission is granted; otherwise permission
 * is requested. A separate LiveData of downloaded entities is merged into the adapter's items by
 * DownloadUtils.checkDownloadStatus. Bus events either scroll the list to the top or move the
 * playing highlight.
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

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentMp3Binding;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3ViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import java.util.List;

public class MP3Fragment extends BaseFragment {

    private FragmentMp3Binding mBinding;
    private MP3ViewModel mViewModel;
    private MP3Adapter mAdapter;
    /**
     * Null means the downloaded list is not yet observed; observeDownloaded uses this to subscribe
     * only once.
     */
    private LiveData<List<DownloadedEntity>> mDownloadedEntity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mViewModel = ViewModelProviders.of(MP3Fragment.this).get(MP3ViewModel.class);
        mBinding = FragmentMp3Binding.inflate(inflater);
        mBinding.setViewModel(mViewModel);
        // Lets the layout's bound LiveData expressions update with this fragment's lifecycle.
        mBinding.setLifecycleOwner(this);
        mAdapter = new MP3Adapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((view, data) -> {
            // Permission is checked on each tap, so a grant given mid-session applies to the next
            // tap.
            if (DownloadUtils.hasExternalStoragePermission(activity)) {
                mViewModel.onItemClickListener(activity, data);
            } else {
                requestExternalStoragePermission();
            }
        });

        // Observers are attached before initLoadSir assigns mLoadService, which is why each
        // view-switching observer checks it for null.
        observeData();
        initLoadSir();

        return mBinding.getRoot();
    }

    private void initLoadSir() {
        // LoadSir wraps the recycler view; the reload listener runs when a callback view such as
        // the timeout view is tapped.
        mLoadService = LoadSir.getDefault().register(mBinding.recyclerView, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadService.showCallback(LoadingCallback.class);
                        loadData();
                    }
                }).start();
            }
        });

        // The first request starts as soon as the load service exists.
        loadData();
    }

    private void loadData() {
        mViewModel.requestData();
    }

    private void observeData() {
        mViewModel.getData().observe(MP3Fragment.this, plainAlbumData -> {
            mAdapter.setData(plainAlbumData);
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getIsLoading().observe(this, isLoading -> {
            // An isLoading value that arrives before initLoadSir has run is ignored here.
            if (mLoadService == null) return;
            if (isLoading) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                mLoadService.showSuccess();
            }
        });

        mViewModel.getIsError().observe(this, isError -> {
            if (mLoadService == null) return;
            // False leaves the current view; only isLoading turning false shows the list again.
            if (isError) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });

        observeDownloaded();
    }

    private void observeDownloaded() {
        // Runs from onCreateView and from every onResume; this check keeps a single observer. If
        // the view model returns null, the next resume tries again.
        if (mDownloadedEntity != null) return;

        mDownloadedEntity = mViewModel.observeDownloaded();
        if (mDownloadedEntity != null) {
            mDownloadedEntity.observe(this, downloadedEntities -> {
                // The downloaded entities and the adapter's current items both go into
                // checkDownloadStatus, and its result replaces the adapter data.
                mAdapter.setData(DownloadUtils.checkDownloadStatus(downloadedEntities, mAdapter.getData()));
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an argument on resume; the highlight event below passes a specific video id
        // instead.
        mViewModel.setPlaying();
        observeDownloaded();
    }

    @Override
    public void onEvent(MessageEvent event) {
        if (event.getMsg().equals("mp3_page_scroll_top")) {
            try {
                // Any exception from scrolling is printed and otherwise ignored.
                mBinding.recyclerView.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getMsg().equals("msg_highlight_playing")) {
            String videoId = event.getExtraString();
            mViewModel.setPlaying(videoId);
        }
    }
}
