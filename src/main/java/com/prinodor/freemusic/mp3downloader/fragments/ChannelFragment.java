/*
 * Reads a ChannelSummary from its arguments and shows the channel's videos from a ChannelViewModel
 * in a RecyclerView. The observers are attached before LoadSir is registered, and initLoadSir then
 * sends the first request. The reload listener sends the request again after a timeout. There is
 * no scroll listener, so only what one request by channel id returns is shown, and no further
 * pages are asked for from here.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.ChannelViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

/**
 * Shows the videos of one YouTube channel. CommonActivity shows the channel's title and cover in
 * its header.
 */
public class ChannelFragment extends BaseFragment {

    /**
     * Argument key written by getInstance and read back in onCreateView.
     */
    private static final String KEY_DATA = "channel_summary";

    private ChannelViewModel mViewModel;
    private OnlineMusicItemAdapter mAdapter;
    private ChannelSummary mChannelSummary;
    private RecyclerView mRecyclerView;

    /**
     * The channel summary is passed as a Parcelable argument.
     */
    public static ChannelFragment getInstance(ChannelSummary summary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, summary);

        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // Fetched per fragment, so a recreated view gets the same view model, and its LiveData
        // hands the last list to the new observers.
        mViewModel = ViewModelProviders.of(this).get(ChannelViewModel.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument leaves mChannelSummary null. requestData then does nothing and
            // the list stays empty.
            mChannelSummary = bundle.getParcelable(KEY_DATA);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item listener the adapter makes the channel's videos the play queue and
        // plays the tapped one.
        mAdapter = new OnlineMusicItemAdapter(activity, false, true);
        mAdapter.setOnMenuClickListener((v, data) -> new OnlineMusicMenuDialog(activity, data, "", 0).show());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        observeData();
        initLoadSir();

        return view;
    }

    private void initLoadSir() {
        // Runs when the user taps the timeout view. It shows the loading view and requests the
        // channel again.
        mLoadService = LoadSir.getDefault().register(mRecyclerView, new Callback.OnReloadListener() {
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
        // Sent after mLoadService is assigned, so the loading state it causes is shown rather than
        // skipped by the observers.
        requestData();
    }

    private void requestData() {
        if (mChannelSummary == null) {
            return;
        }
        // Results reach the adapter through getOnlineMusics, not through a return value.
        mViewModel.requestData(mChannelSummary.getId());
    }

    private void observeData() {
        // Every emitted list replaces the adapter's data and redraws all rows.
        mViewModel.getOnlineMusics().observe(this, onlineMusicVOS -> {
            mAdapter.setData(onlineMusicVOS);
            mAdapter.notifyDataSetChanged();
        });

        // Changes that come before the load service is registered are skipped.
        mViewModel.getIsLoading().observe(this, isLoading -> {
            if (mLoadService == null) return;
            if (isLoading) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                // A finished load shows the list even when the channel has no videos.
                mLoadService.showSuccess();
            }
        });
        mViewModel.getIsError().observe(this, isError -> {
            if (mLoadService == null) return;
            // False leaves the current view in place. Only true switches to the timeout view.
            if (isError) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });
    }
}
