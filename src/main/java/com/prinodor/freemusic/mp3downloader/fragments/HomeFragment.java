/*
 * Builds the home page as a six-span grid fed by HomePageAdapter, with hot playlist, other
 * playlist, MP3, topic music and singer sections, each loaded through HomeViewModel. Each section
 * has its own LiveData observer that hands the data to the adapter and redraws the whole list. The
 * loading and error flags drive LoadSir's loading, success and timeout states. Scrolling near the
 * end asks for more hot playlists while the view model allows it. Event bus messages start or stop
 * the adapter's slideshow or scroll back to the top.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.adapters.HomePageAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeBinding;
import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.TimeoutCallback;

public class HomeFragment extends BaseFragment {

    private HomePageAdapter mAdapter;
    private FragmentHomeBinding mBinding;
    private GridLayoutManager mLayoutManager;
    protected HomeViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentHomeBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        mAdapter = new HomePageAdapter(activity);
        // Kept in a field because the scroll listener reads the last visible position from it.
        mLayoutManager = new GridLayoutManager(container.getContext(), 6);

        mBinding.recyclerView.setLayoutManager(mLayoutManager);
        mBinding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = mAdapter.getItemViewType(position);
                // Only hot playlist items get side margins. Their index in the hot section is the
                // position minus 5 and minus the singer and MP3 counts. An even index gets 20dp
                // left and 10dp right, and an odd one gets the reverse. For example, with 3
                // singers and 4 MP3s, position 12 gives index 0 and position 13 gives index 1.
                if (type != HomePageAdapter.TYPE_HOT)
                    return;
                // Alternate margins so the two columns of the double grid are spaced evenly
                if ((position - 5 -
                        mAdapter.singerCount() - mAdapter.mp3Count()) % 2 == 0) {
                    outRect.left = DensityUtils.dp2px(activity, 20);
                    outRect.right = DensityUtils.dp2px(activity, 10);
                } else {
                    outRect.right = DensityUtils.dp2px(activity, 20);
                    outRect.left = DensityUtils.dp2px(activity, 10);
                }
            }
        });

        mBinding.recyclerView.addOnScrollListener(onScrollListener());
        mBinding.recyclerView.setAdapter(mAdapter);
        // Each delivery of hot playlists also starts the slideshow through the app handler.
        mViewModel.getOnlinePlaylistEntities()
                .observe(this, onlinePlaylistEntities -> {
                    mAdapter.setHotPlaylistData(onlinePlaylistEntities);
                    mAdapter.notifyDataSetChanged();
                    slideshowStart();
                });

        mViewModel.getOtherPlaylistData().observe(this, data -> {
            mAdapter.setOtherPlaylistData(data);
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getMP3().observe(this, data -> {
            mAdapter.setMP3Data(data);
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getTopicMusic().observe(this, data -> {
            mAdapter.setTopicMusic(data);
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getSinger().observe(this, data -> {
            mAdapter.setSingerData(data);
            mAdapter.notifyDataSetChanged();
        });

        // true shows the loading view and false shows the content. The null check covers emissions
        // that arrive before initLoadSir registers the service.
        mViewModel.getIsLoading().observe(this, data -> {
            if (mLoadService == null)
                return;
            if (data)
                mLoadService.showCallback(LoadingCallback.class);
            else
                mLoadService.showSuccess();

        });


        // Only true is handled. false leaves the shown state to the loading observer.
        mViewModel.getIsError().observe(this, data -> {
            if (mLoadService == null)
                return;
            if (data){
                mLoadService.showCallback(TimeoutCallback.class);
            }
        });

        initLoadSir();
        return mBinding.getRoot();
    }

    private void initLoadSir() {
        // On reload, a new thread shows the loading state and then requests all sections again
        // through loadData.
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
        // The first load of all five sections runs here, after every observer is attached, so each
        // result has a receiver.
        loadData();
    }

    /**
     * Each request updates its own LiveData, so the sections fill in separately as their observers
     * fire.
     */
    private void loadData() {
        requestOtherPlaylist();
        requestHotPlaylist();
        requestMP3();
        requestSinger();
        requestTopicMusic();
    }

    private void requestTopicMusic() {
        mViewModel.requestTopicMusic();
    }

    private void requestMP3() {
        mViewModel.requestMP3();
    }

    private void requestSinger() {
        mViewModel.requestSinger();
    }

    private void requestOtherPlaylist() {
        mViewModel.requestOtherPlaylist();
    }

    private void requestHotPlaylist() {
        mViewModel.requestHotPlaylist();
    }

    /**
     * The check runs when the scroll state changes, not on every scroll step. If the view model
     * can load more and the last visible item is within 5 of the end, another page of hot
     * playlists is requested. For example, with 40 items, reaching position 35 triggers it.
     */
    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mViewModel.canLoadMore()) {
                    int position = mLayoutManager.findLastVisibleItemPosition();
                    if (position >= mAdapter.getItemCount() - 5)
                        requestHotPlaylist();
                }
            }
        };
    }

    /**
     * Posting to the app's handler runs startSlide as a later task on that handler's thread, not
     * inside the observer or event callback; slideshowStop does the same for stopSlide.
     */
    private void slideshowStart() {
        BasicApp.getInstance().mHandler.post(() -> {
            mAdapter.startSlide();
        });
    }

    private void slideshowStop() {
        BasicApp.getInstance().mHandler.post(() -> {
            mAdapter.stopSlide();
        });
    }

    /**
     * Three messages are recognised and all others are ignored. The scroll to the top catches any
     * exception and only prints its stack trace.
     */
    @Override
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getMsg().equals("homepage_slideshow_start"))
            slideshowStart();
        else if (messageEvent.getMsg().equals("homepage_slideshow_stop"))
            slideshowStop();
        else if (messageEvent.getMsg().equals("homepage_scroll_top")) {
            try {
              mBinding.recyclerView.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
