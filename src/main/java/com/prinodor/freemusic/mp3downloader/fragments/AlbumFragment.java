/*
 * Reads an AlbumSummary from its arguments and connects a RecyclerView and an
 * OnlineMusicItemAdapter to an AlbumViewModel. The view model's LiveData drives the list, the
 * LoadSir loading and timeout views, and the favorite state. onCreateView sets up the observers
 * before initLoadSir registers LoadSir and sends the first request. Further pages come from the
 * scroll listener, retries from LoadSir's reload listener, and favorite toggles from
 * CommonActivity through onFavoriteBtnClick. Requests and toggles are skipped when the summary is
 * missing.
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
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.AlbumViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the songs of one album or playlist from the backend, loads further pages on scroll and
 * reports the album's collected state over EventBus for the favorite button of CommonActivity.
 */
public class AlbumFragment extends BaseFragment {

    /**
     * Argument key written by getInstance and read back in onCreateView. Both must use the same
     * string.
     */
    private static final String KEY_DATA = "album_summary";

    private AlbumViewModel mViewModel;
    private OnlineMusicItemAdapter mAdapter;
    private AlbumSummary mAlbumSummary;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The album summary is passed as a Parcelable argument.
     */
    public static AlbumFragment getInstance(AlbumSummary summary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, summary);

        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // Scoped to this fragment, so a recreated view gets the same AlbumViewModel instance.
        mViewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);

        Bundle bundle = getArguments();
        // Without arguments, mAlbumSummary stays null. Every request and favorite toggle is then
        // skipped, and the list stays empty.
        if (bundle != null) {
            mAlbumSummary = bundle.getParcelable(KEY_DATA);
        }

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(onScrollListener());

        // Without an item listener the adapter makes the loaded songs the play queue and plays the
        // tapped one.
        mAdapter = new OnlineMusicItemAdapter(activity, false, true);
        mAdapter.setOnMenuClickListener((v, data) -> new OnlineMusicMenuDialog(activity, data, "", 0).show());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        observeData();
        initLoadSir();

        return view;
    }

    private void initLoadSir() {
        // register wraps the RecyclerView, and the returned service switches between the loading
        // view, the timeout view and the list. The reload listener runs when the timeout view is
        // tapped.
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
        // The first page is requested only after mLoadService is set, so the loading observer can
        // show it instead of skipping it.
        requestData();
    }

    private void requestData() {
        if (mAlbumSummary == null) {
            return;
        }
        // Every call sends the same album id and the fragment keeps no page number, so which page
        // comes next is decided in the view model.
        mViewModel.requestData(mAlbumSummary.getId());
    }

    /**
     * Called by the favorite button of CommonActivity. The new state comes back through the
     * getFavorite observer.
     */
    public void onFavoriteBtnClick() {
        if (mAlbumSummary == null) {
            return;
        }
        mViewModel.toggleFavorite(mAlbumSummary);
    }

    private void observeData() {
        // Each emitted list is handed to the adapter, and all rows are redrawn with
        // notifyDataSetChanged.
        mViewModel.getOnlineMusics().observe(this, onlineMusicVOS -> {
            mAdapter.setData(onlineMusicVOS);
            mAdapter.notifyDataSetChanged();
        });

        if (mAlbumSummary != null) {
            // Asks once for the current favorite state so the header button is right before any
            // tap. The answer arrives through getFavorite below.
            mViewModel.isFavorite(mAlbumSummary.getId());
        }
        mViewModel.getFavorite().observe(this, isFavorite -> {
            // These two message strings are how the state reaches the favorite button. Changing
            // them here alone breaks that link.
            if (isFavorite) {
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_true"));
            } else {
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_false"));
            }
        });

        // Changes that come before the load service is registered are skipped.
        mViewModel.getIsLoading().observe(this, isLoading -> {
            if (mLoadService == null) return;
            // True shows the loading view. False shows the list, even when it is empty.
            if (isLoading) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                mLoadService.showSuccess();
            }
        });
        mViewModel.getIsError().observe(this, isError -> {
            if (mLoadService == null) return;
            // Only true switches to the timeout view, whose reload listener requests the page
            // again. False leaves the current view as it is.
            if (isError) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });
    }

    /**
     * Requests the next page once the last visible row is within 5 of the end.
     */
    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Example: with 20 rows, a scroll state change while row 15 or later is the last
                // visible one triggers a request (15 >= 20 - 5). With fewer than 5 rows the
                // threshold is negative, so any state change asks whenever canLoadMore allows. The
                // check runs on scroll state changes, not on every scrolled pixel.
                if (mViewModel.canLoadMore()
                        && mLinearLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 5) {
                    requestData();
                }
            }
        };
    }
}
