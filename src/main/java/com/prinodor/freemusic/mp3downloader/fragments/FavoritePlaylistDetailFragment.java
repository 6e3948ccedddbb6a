/*
 * Shows the songs of a favorite playlist whose id comes from the fragment arguments, and keeps the
 * host activity's toolbar in step with it. onCreateView reads the id and wires the toolbar menu
 * and the per-song menu dialogs. It then asks OnlinePlaylistDetailViewModel to refresh with the
 * FAVORITE type and subscribes to the view model's two LiveData streams. The playlist stream
 * stores the entity for the toolbar menu and updates the title, song count and cover. The song
 * stream fills the adapter and switches the LoadSir state between empty and success. The same
 * refresh runs again from initLoadSir, on resume, on reload and when a music_list_changed event
 * arrives.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.OnlinePlaylistDetailViewModel;
import com.prinodor.freemusic.mp3downloader.views.RvFastScroller;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.EmptyCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

/**
 * 收藏歌单详情
 * Use the {@link FavoritePlaylistDetailFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoritePlaylistDetailFragment extends BaseFragment {
    private OnlineMusicItemAdapter mAdapter;
    /**
     * Holds the last playlist entity delivered by the view model. It stays null until the first
     * emission, so a toolbar menu tap before then passes null to PlaylistMenuDialog.
     */
    private OnlinePlaylistEntity mPlaylistEntity;
    private RecyclerView mRecyclerView;
    private OnlinePlaylistDetailViewModel mViewModel;
    private String mPlaylistId = "";

    public FavoritePlaylistDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the id under the key playlistId, which onCreateView reads back. A fragment made
     * through the empty constructor has no arguments and keeps an empty id.
     */
    public static FavoritePlaylistDetailFragment getInstance(String playlistId) {
        FavoritePlaylistDetailFragment fragment = new FavoritePlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putString("playlistId", playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_search_list_no_collapsing, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);

        // If the arguments or the key are missing, mPlaylistId stays empty, and that empty id is
        // still passed to every refreshData call.
        Bundle bundle = getArguments();
        if (bundle != null)
            mPlaylistId = bundle.getString("playlistId", "");
        ((CommonActivity) activity).setOnMenuClickListener(v -> {
            PlaylistMenuDialog dialog = new PlaylistMenuDialog(activity, mPlaylistEntity, 5);
            dialog.show();
        });

        mAdapter = new OnlineMusicItemAdapter(activity);
        // ListToolBar is built around the root view and the same adapter that the RecyclerView
        // uses. The instance is not kept in a field.
        new ListToolBar(activity, rootView, mAdapter);
        mAdapter.setOnMenuClickListener((view, onlineMusic) -> {
            OnlineMusicMenuDialog dialog =
                    new OnlineMusicMenuDialog(activity, onlineMusic, mPlaylistId, 2);
            dialog.show();
        });
        RvFastScroller.initFastScroller(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        // The view model is scoped to this fragment. It must exist before observe, initLoadSir and
        // requestData run, because all three use mViewModel.
        mViewModel = ViewModelProviders.of(this).get(OnlinePlaylistDetailViewModel.class);
        // This refresh is followed by another in initLoadSir and another in onResume, so the same
        // request is issued several times when the screen first appears.
        mViewModel.refreshData(mPlaylistId, Constants.Playlist.FAVORITE);

        // Observers are attached before LoadSir is registered. The null check in the list observer
        // covers any emission that arrives before initLoadSir sets mLoadService.
        observe();
        initLoadSir();
        return rootView;
    }

    private void initLoadSir() {
        // Registering wraps the RecyclerView in LoadSir's state layout. On reload, a new thread
        // shows the loading state and then calls requestData.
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

        requestData();
    }

    /**
     * This is the single refresh entry point for reload, onResume and onEvent. Results come back
     * only through the LiveData observers set up in observe.
     */
    private void requestData() {
        mViewModel.refreshData(mPlaylistId, Constants.Playlist.FAVORITE);
    }

    private void observe() {
        mViewModel.getOnlinePlaylistEntity()
                .observe(this, onlinePlaylistEntity -> {
                    // The entity is kept so the toolbar menu dialog can act on the current
                    // playlist.
                    mPlaylistEntity = onlinePlaylistEntity;

                    String coverUrl = onlinePlaylistEntity.getCoverUrl();
                    // A null or empty cover URL becomes the literal text "null" before it reaches
                    // updateToolbar.
                    coverUrl = (coverUrl == null || coverUrl.isEmpty() ? "null" : coverUrl);
                    ((CommonActivity) activity).updateToolbar(
                            activity.getString(R.string.favorite),
                            String.format(activity.getString(R.string.playlist_songNum),
                                    onlinePlaylistEntity.getSongCount()), coverUrl);
                });

        mViewModel.getOnlineMusicList()
                .observe(this, onlineMusicList -> {
                    if (mLoadService != null) {
                        // For example, an empty list shows EmptyCallback and a list of three songs
                        // shows the list itself. The adapter is given the data in both cases.
                        if (onlineMusicList.size() == 0)
                            mLoadService.showCallback(EmptyCallback.class);
                        else
                            mLoadService.showSuccess();
                    }
                    mAdapter.setData(onlineMusicList);
                    mAdapter.notifyDataSetChanged();
                });
    }

    /**
     * Refreshing on every resume means changes made while the fragment was paused show up when it
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * Only the music_list_changed message triggers a refresh. Calling equals on the literal means
     * a null message is simply ignored.
     */
    @Override
    public void onEvent(MessageEvent messageEvent) {
        if ("music_list_changed".equals(messageEvent.getMsg())) {
            requestData();
        }
    }
}
