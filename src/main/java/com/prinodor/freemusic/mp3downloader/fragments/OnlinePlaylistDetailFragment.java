/*
 * Shows the songs of one user-created online playlist whose id comes in the fragment arguments.
 * getInstance stores the id. onCreateView reads it, wires the toolbar menu and the per-song menu
 * dialogs, and asks OnlinePlaylistDetailViewModel to load data. observe sends the playlist entity
 * to the host activity's toolbar and the song list to the adapter. The data is loaded again on
 * resume and whenever a "music_list_changed" event arrives.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.OnlinePlaylistDetailViewModel;
import com.prinodor.freemusic.mp3downloader.views.RvFastScroller;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.List;

public class OnlinePlaylistDetailFragment extends BaseFragment {

    private OnlineMusicItemAdapter mAdapter;
    private OnlinePlaylistDetailViewModel mViewModel;
    /**
     * Stays "" when there are no arguments or no playlistId key.
     */
    private String mPlaylistId = "";
    private List<OnlineMusicVO> mOnlineMusics;

    private OnlinePlaylistEntity mOnlinePlaylistEntity;

    /**
     * The id goes in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static OnlinePlaylistDetailFragment getInstance(String playlistId) {
        OnlinePlaylistDetailFragment fragment = new OnlinePlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistId", playlistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_search_list_no_collapsing, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mPlaylistId = bundle.getString("playlistId", "");
        }

        ((CommonActivity) activity).setOnMenuClickListener(v -> {
            new PlaylistMenuDialog(activity, mOnlinePlaylistEntity, 1).show();
        });

        mAdapter = new OnlineMusicItemAdapter(activity);
        new ListToolBar(activity, view, mAdapter);
        RvFastScroller.initFastScroller(recyclerView);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnMenuClickListener((v, data) -> {
            new OnlineMusicMenuDialog(activity, data, mPlaylistId, 1).show();
        });

        mViewModel = ViewModelProviders.of(this).get(OnlinePlaylistDetailViewModel.class);
        // Loads both the playlist entity and its songs for mPlaylistId.
        mViewModel.refreshData(mPlaylistId, Constants.Playlist.USER_CREATED);

        // LiveData gives a new observer its latest value, so registering after refreshData does
        // not lose a result.
        observe();

        return view;
    }

    private void observe() {
        mViewModel.getOnlinePlaylistEntity().observe(this, onlinePlaylistEntity -> {
            this.mOnlinePlaylistEntity = onlinePlaylistEntity;
            String coverUrl = onlinePlaylistEntity.getCoverUrl();
            // A missing or empty cover URL is passed on as the text "null", so updateToolbar
            // always gets a non-empty string.
            if (coverUrl == null || coverUrl.isEmpty()) coverUrl = "null";
            ((CommonActivity) activity).updateToolbar(onlinePlaylistEntity.getName(), String.format(activity.getString(R.string.playlist_songNum), onlinePlaylistEntity.getSongCount()), coverUrl);
        });
        mViewModel.getOnlineMusicList().observe(this, onlineMusicVOS -> {
            mOnlineMusics = onlineMusicVOS;
            mAdapter.setData(onlineMusicVOS);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made while another screen was in front.
        mViewModel.refreshData(mPlaylistId, Constants.Playlist.USER_CREATED);
    }

    @Override
    public void onEvent(MessageEvent event) {
        // With the constant first, a null message gives false instead of throwing.
        if ("music_list_changed".equals(event.getMsg())) {
            mViewModel.refreshData(mPlaylistId, Constants.Playlist.USER_CREATED);
        }
    }
}
