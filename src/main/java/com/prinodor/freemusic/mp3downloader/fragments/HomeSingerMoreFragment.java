/*
 * Shows a three-column grid of singers from HomeSingerMoreViewModel, loading further pages as the
 * user scrolls near the end. It takes no arguments, so each request goes to the view model without
 * an id. LiveData for the list, the loading flag and the error flag fill the adapter and switch
 * the LoadSir loading, success and timeout screens. When the download-permission check passes and
 * reviewRes is false, it also puts a search icon in the host activity's bar that opens
 * SearchActivity.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.SearchActivity;
import com.prinodor.freemusic.mp3downloader.adapters.SingerAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeSingerMoreBinding;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.RecyclerViewDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeSingerMoreViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

public class HomeSingerMoreFragment extends BaseFragment {

    private FragmentHomeSingerMoreBinding mBinding;
    private HomeSingerMoreViewModel mViewModel;
    private SingerAdapter mAdapter;

    /**
     * Holds a GridLayoutManager, which extends LinearLayoutManager, so findLastVisibleItemPosition
     * in the scroll listener works on the grid.
     */
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentHomeSingerMoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeSingerMoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        mLinearLayoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());

        mAdapter = new SingerAdapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new RecyclerViewDecoration());

        // The casts require the host activity to be a CommonActivity; when the condition fails the
        // bar icon and menu click are left as the host set them.
        if (DownloadPermissionUtils.hasDownloadPermission() && !DownloadPermissionUtils.reviewRes()) {
            ((CommonActivity) activity).setBarIcon(R.drawable.ic_icon_search);
            ((CommonActivity) activity).setOnMenuClickListener(v -> activity.startActivity(new Intent(activity, SearchActivity.class)));
        }

        // Observers come first so the request started by initLoadSir finds them attached.
        observeData();
        initLoadSir();

        return mBinding.getRoot();
    }

    private void initLoadSir() {
        // The reload listener fires when a callback screen is tapped, then shows loading and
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

        // First fetch, made once the load service is registered.
        requestData();
    }

    private void observeData() {
        mViewModel.getData().observe(this, list -> {
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getIsLoading().observe(this, aBoolean -> {
            // mLoadService is assigned in initLoadSir, after observeData, so any state delivered
            // while it is null is dropped.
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
            // False is ignored; the loading observer decides what shows then.
            if (aBoolean) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });
    }

    private void requestData() {
        mViewModel.requestData();
    }



    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mViewModel.canLoadMore()) {
                    int lastItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                    int itemCount = mAdapter.getItemCount();

                    // In the grid the last visible position is an item index, not a row: with 30
                    // items, loading starts once position 25 or later is visible.
                    if (lastItemPosition >= itemCount - 5) {
                        requestData();
                    }
                }
            }
        };
    }
}
