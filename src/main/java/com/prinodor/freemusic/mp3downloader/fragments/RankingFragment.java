/*
 * Shows ranking lists in a data-bound RecyclerView, with a LoadSir overlay for the loading and
 * timeout states. onCreateView binds RankingViewModel, sets the adapter and spacing, registers
 * observers on the view model's loading and error flags, then registers LoadSir and sends the
 * first request. Results come back on an Rx stream tied to the fragment's lifecycle. A tap on the
 * timeout screen shows loading again and repeats the request.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.adapters.RankingAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentRankingBinding;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.RankingViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

public class RankingFragment extends BaseFragment {

    private RankingViewModel mViewModel;
    private FragmentRankingBinding mBinding;
    private RankingAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = FragmentRankingBinding.inflate(inflater);

        mViewModel = ViewModelProviders.of(this).get(RankingViewModel.class);
        mBinding.setViewModel(mViewModel);
        // Without a lifecycle owner, LiveData expressions in the layout would not update.
        mBinding.setLifecycleOwner(this);

        mAdapter = new RankingAdapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // The observers return early while mLoadService is null, because it is only assigned in
        // initLoadSir.
        observeData();
        initLoadSir();

        return mBinding.getRoot();
    }

    private void observeData() {
        mViewModel.getIsLoading().observe(this, isLoading -> {
            if (mLoadService == null) return;
            // Loading shows the loading overlay. Any false value reveals the list.
            if (isLoading) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                mLoadService.showSuccess();
            }
        });
        mViewModel.getIsError().observe(this, isError -> {
            if (mLoadService == null) return;
            // Only true changes the overlay. false leaves whatever state loading set.
            if (isError) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });
    }

    private void initLoadSir() {
        // Registering on the RecyclerView lets the overlays take its place in the layout.
        mLoadService = LoadSir.getDefault().register(mBinding.recyclerView, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadService.showCallback(LoadingCallback.class);
                        requestData();
                    }
                });
            }
        });
        requestData();
    }

    private void requestData() {
        // AutoDispose disposes this subscription when the fragment's lifecycle reaches the
        // matching end event, so a late result does not reach a dead view.
        mViewModel.requestData()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(
                        data -> {
                            // Null data is skipped and errors are ignored here. The overlay
                            // follows only the view model's flags.
                            if (data != null) {
                                mAdapter.setData(data.getSongListVos());
                                mAdapter.notifyDataSetChanged();
                            }
                        },
                        e -> {
                        }
                );
    }
}
