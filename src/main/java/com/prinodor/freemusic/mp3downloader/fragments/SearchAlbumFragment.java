/*
 * Shows the songs of one album from search, with paging, a favorite state and a LoadSir overlay.
 * The album comes as an AlbumSummary in the arguments, and requestData and observeFavorite call
 * its getId, so the fragment must be built with getInstance. Tapping a song replaces the player
 * queue with every loaded song and then plays the tapped one. A scroll listener asks the view
 * model for more pages near the end of the list, and each favorite change is posted on EventBus.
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
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchAlbumBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchAlbumFragment extends BaseFragment {

    /**
     * The same key is used to write the album in getInstance and read it in onCreateView.
     */
    private static final String KEY_DATA = "album_summary";

    private SearchAlbumViewModel mViewModel;
    private FragmentSearchAlbumBinding mBinding;
    private OnlineMusicItemAdapter mAdapter;
    private AlbumSummary mAlbumSummary;
    LinearLayoutManager mLinearLayoutManager;

    public static SearchAlbumFragment getInstance(AlbumSummary summary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, summary);

        SearchAlbumFragment fragment = new SearchAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = FragmentSearchAlbumBinding.inflate(inflater);

        mViewModel = ViewModelProviders.of(this).get(SearchAlbumViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a bundle, mAlbumSummary stays null, and the getId calls below throw
            // NullPointerException.
            mAlbumSummary = bundle.getParcelable(KEY_DATA);
        }

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        // The scroll listener reads mLinearLayoutManager, which is why the manager is set first.
        mBinding.recyclerView.addOnScrollListener(onScrollListener());

        mAdapter = new OnlineMusicItemAdapter(activity, false, true);
        mAdapter.setOnItemClickListener((v, data) -> {

            // The queue comes from the view model's current list, not the adapter. A null value
            // gives an empty queue.
            List<? extends IOnlineMusic> parent = mViewModel.getIOnlineMusics().getValue();
            final List<OnlineMusicVO> child = new ArrayList<>();

            if (parent != null) {
                for (IOnlineMusic iOnlineMusic : parent) {
                    child.add(OnlineMusicVO.parseOnlineMusic(iOnlineMusic));
                }
            }
            // The queue is replaced before play, so the tapped song plays inside the new queue.
            PlayerData
                    .getInstance()
                    .replaceAll(child);

            PlayerUtils.play(activity, data);
        });
        mAdapter.setOnMenuClickListener((v, data) -> new OnlineMusicMenuDialog(activity, data, "", 0).show());

        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // Each emitted list replaces the adapter's data as a whole, including pages added by
        // loadMore.
        mViewModel.getIOnlineMusics().observe(this, iOnlineMusics -> {
            mAdapter.setData(iOnlineMusics);
            mAdapter.notifyDataSetChanged();
        });

        // Also registers the loading and error observers that drive the overlay.
        observeFavorite();

        initLoadSir();

        return mBinding.getRoot();
    }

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

    private void requestData() {
        // Asks the view model for this album's songs. Results arrive through the getIOnlineMusics
        // observer.
        mViewModel.requestData(mAlbumSummary.getId());
    }

    /**
     * Toggles the favorite state of this album. The new value reaches the getFavorite observer
     * below.
     */
    public void onFavoriteBtnClick() {
        mViewModel.toggleFavorite(mAlbumSummary);
    }

    private void observeFavorite() {
        // Asks for the stored favorite state first, so the observer gets an initial value.
        mViewModel.isFavorite(mAlbumSummary.getId());
        mViewModel.getFavorite().observe(this, isFavorite -> {
            if (isFavorite) {
                // Each favorite value is broadcast on the default EventBus as one of two messages.
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_true"));
            } else {
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_false"));
            }
        });

        mViewModel.getIsLoading().observe(this, isLoading -> {
            if (mLoadService == null) return;
            if (isLoading) {
                mLoadService.showCallback(LoadingCallback.class);
            } else {
                mLoadService.showSuccess();
            }
        });
        // Only true switches to the timeout overlay. false leaves the current state.
        mViewModel.getIsError().observe(this, isError -> {
            if (mLoadService == null) return;
            if (isError) {
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load the next page when within 5 items of the end
                if (mViewModel.canLoadMore() && (mLinearLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 5)) {
                    mViewModel.loadMore();
                }
            }
        };
    }

}
