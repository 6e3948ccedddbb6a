/*
 * Shows the tracks of one album as a paged vertical list that fetches more as the user nears the
 * end. The album summary travels in the fragment arguments from getInstance to onCreateView, and
 * its id keys each request to HomeMP3MoreViewModel. View-model LiveData fills the adapter and
 * switches the LoadSir loading, success and timeout screens over the list. A second feed of
 * downloaded entries is merged into the shown items to mark their download state. Tapping an item
 * is passed to the view model only while storage permission is held.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeMp3MoreBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeMP3MoreViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import java.util.List;

public class HomeMP3MoreFragment extends BaseFragment {

    /**
     * Bundle key shared by getInstance, which writes the summary, and onCreateView, which reads it
     * back.
     */
    private static final String KEY_DATA = "album_summary";

    /**
     * Stays null if the fragment was created without arguments; requestData reads its id, so the
     * fragment relies on being built through getInstance.
     */
    private AlbumSummary mAlbumSummary;

    private FragmentHomeMp3MoreBinding mBinding;
    private HomeMP3MoreViewModel mViewModel;
    private MP3Adapter mAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Kept so the downloaded-list subscription is made only once; non-null means observeDownloaded
     * has already attached its observer.
     */
    private LiveData<List<DownloadedEntity>> mDownloaded;

    public static HomeMP3MoreFragment getInstance(AlbumSummary summary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, summary);

        HomeMP3MoreFragment fragment = new HomeMP3MoreFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentHomeMp3MoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeMP3MoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAlbumSummary = bundle.getParcelable(KEY_DATA);
        }

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());

        mAdapter = new MP3Adapter(activity);
        // Without storage permission a click only starts the permission request, so the user has
        // to tap the item again after granting it.
        mAdapter.setOnItemClickListener((view, item) -> {
            if (DownloadUtils.hasExternalStoragePermission(activity)) {
                mViewModel.onItemClickListener(activity, item);
            } else {
                requestExternalStoragePermission();
            }
        });
        mBinding.recyclerView.setAdapter(mAdapter);

        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // Observers are attached before initLoadSir fires the first request, so the first results
        // and loading states reach the adapter and screens.
        observeData();
        initLoadSir();

        return mBinding.getRoot();
    }

    private void initLoadSir() {
        // Registering with LoadSir lets loading and timeout screens cover the recycler view; the
        // reload listener runs when a callback screen is tapped and shows loading and requests
        // data again on a new thread.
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

        // First fetch for the album, made as soon as the load service exists.
        requestData();
    }

    private void observeData() {
        mViewModel.getData().observe(this, list -> {
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getIsLoading().observe(this, aBoolean -> {
            // observeData runs before initLoadSir assigns mLoadService, so any state delivered
            // while it is still null is dropped.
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
            // Only true switches to the timeout screen; false leaves whatever the loading observer
            // last showed.
            if (aBoolean) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });

        observeDownloaded();
    }

    private void observeDownloaded() {
        if (mDownloaded != null) return;

        mDownloaded = mViewModel.observeDownloaded();
        // The view model may return null; the field then stays null and the call from onResume
        // tries again.
        if (mDownloaded != null) {
            mDownloaded.observe(this, list -> {
                // Passes the downloaded entries and the adapter's current items to
                // checkDownloadStatus and shows its result in place of the current list.
                mAdapter.setData(DownloadUtils.checkDownloadStatus(list, mAdapter.getData()));
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    private void requestData() {
        mViewModel.requestData(mAlbumSummary.getId());
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Runs on every scroll state change; while the view model allows more, a request
                // fires once the last visible position is within five of the end, e.g. with 20
                // items it fires when position 15 or later is visible.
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

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls the no-argument setPlaying and then retries the downloaded
        // subscription in case onCreateView could not make it.
        mViewModel.setPlaying();
        observeDownloaded();
    }

    @Override
    public void onEvent(MessageEvent event) {
        switch (event.getMsg()) {
            // Only this message is handled. Its extra string is the video id passed on to be
            // highlighted as playing.
            case "msg_highlight_playing":
                String videoId = event.getExtraString();
                mViewModel.setPlaying(videoId);
                break;
        }
    }
}
