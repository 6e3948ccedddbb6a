/*
 * Lists the play-history playlist for an id passed in the arguments, with a toolbar menu that
 * offers to clear the whole history. It follows the same flow as the favorite detail screen:
 * onCreateView wires the menus and adapter, asks OnlinePlaylistDetailViewModel to refresh with the
 * HISTORY type, and then observes the playlist entity and the song list. The playlist observer
 * sets the toolbar title, the capped song count and the cover. The list observer feeds the adapter
 * and picks LoadSir's empty or success state. Refreshes repeat on reload, on resume and on a
 * music_list_changed event.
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
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.OnlinePlaylistDetailViewModel;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.EmptyCallback;
import com.prinodor.freemusic.mp3downloader.views.loadSirCallBack.LoadingCallback;

/**
 * A simple fragment subclass showing the play history.
 * Use the {@link HistoryPlaylistDetailFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class HistoryPlaylistDetailFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private OnlineMusicItemAdapter mAdapter;
    private OnlinePlaylistDetailViewModel mViewModel;
    /**
     * Stays empty unless the arguments carry a playlistId.
     */
    private String mPlaylistId = "";

    public HistoryPlaylistDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the id under playlistId, the key that onCreateView reads back.
     */
    public static HistoryPlaylistDetailFragment getInstance(String playlistId) {
        HistoryPlaylistDetailFragment fragment = new HistoryPlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistId", playlistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_history_detail, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);

        Bundle bundle = getArguments();
        if (bundle != null)
            mPlaylistId = bundle.getString("playlistId", "");
        ((CommonActivity) activity).setOnMenuClickListener(v -> {
            // When no songs are shown, the clear-all dialog is not opened at all.
            if (mAdapter.getItemCount() == 0)
                return;
            // Cancel only dismisses the dialog, and confirm calls the repository's
            // clearPlayHistory. This fragment does not refresh here, so the list changes on a
            // later refresh, such as onResume or a music_list_changed event.
            new BaseAlertDialogBuilder(activity)
                    .setTitle(R.string.clear_all)
                    .setMessage(R.string.msg_delete_all_history)
                    .setNegativeButton(R.string.cancel, (dialog, which) ->
                            dialog.dismiss()
                    )
                    .setPositiveButton(R.string.confirm, (dialog, which) ->
                            BasicApp.getInstance().getRepository().clearPlayHistory()
                    ).show();
        });


        mAdapter = new OnlineMusicItemAdapter(activity);
        mAdapter.setOnMenuClickListener((view, onlineMusic) -> {
            OnlineMusicMenuDialog dialog =
                    new OnlineMusicMenuDialog(activity, onlineMusic, mPlaylistId, 3);
            dialog.show();
        });
        mRecyclerView.setAdapter(mAdapter);
        // Adds row spacing through the project's item decoration, where the favorite screen sets
        // up a fast scroller instead.
        mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // The view model is scoped to this fragment. It must be created before observe and
        // initLoadSir, which both use it.
        mViewModel = ViewModelProviders.of(this).get(OnlinePlaylistDetailViewModel.class);
        mViewModel.refreshData(mPlaylistId, Constants.Playlist.HISTORY);

        observe();
        // initLoadSir issues another refresh straight after the one above.
        initLoadSir();

        return rootView;
    }

    private void initLoadSir() {
        // Wraps the RecyclerView with LoadSir. On reload, a new thread shows the loading state and
        // calls requestData.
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
     * Each call asks the view model again with the HISTORY type. Results reach the screen only
     * through the observers in observe.
     */
    private void requestData() {
        mViewModel.refreshData(mPlaylistId, Constants.Playlist.HISTORY);
    }

    private void observe() {
        mViewModel.getOnlinePlaylistEntity()
                .observe(this, onlinePlaylistEntity -> {
                    String coverUrl = onlinePlaylistEntity.getCoverUrl();
                    // A null or empty cover URL is replaced by the text "null" before
                    // updateToolbar.
                    coverUrl = (coverUrl == null || coverUrl.isEmpty() ? "null" : coverUrl);
                    // Only the displayed number is limited. The entity's own song count is not
                    // changed, so counts at or below PLAYLIST_SONG_MAX_NUM pass through as they
                    // are.
                    int songNum = onlinePlaylistEntity.getSongCount();
                    // The displayed count is capped at 2000
                    if (songNum > Constants.PLAYLIST_SONG_MAX_NUM)
                        songNum = Constants.PLAYLIST_SONG_MAX_NUM;
                    ((CommonActivity) activity).updateToolbar(activity.getString(R.string.play_history),
                            String.format(activity.getString(R.string.playlist_songNum), songNum), coverUrl);
                });
        mViewModel.getOnlineMusicList().observe(this, onlineMusicList -> {
            // mLoadService is checked because a list may arrive before initLoadSir registers it.
            // An empty list shows EmptyCallback, and any songs show the list.
            if (mLoadService != null) {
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
     * Refreshing on every resume keeps the list in line with changes made while the fragment was
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * Comparing from the literal side means a null message is ignored; any message other than
     * music_list_changed is ignored too.
     */
    @Override
    public void onEvent(MessageEvent messageEvent) {
        if ("music_list_changed".equals(messageEvent.getMsg()))
            requestData();
    }
}
