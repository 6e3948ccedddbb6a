/*
 * Shows the songs of one saved local playlist and keeps the host activity's toolbar in step with
 * that playlist. The playlist id comes from the arguments set by getInstance. It is passed to the
 * view model on creation, on each resume and on each "music_list_changed" event. Two LiveData
 * streams then push the playlist header into the toolbar and the song list into the adapter. The
 * playlist entity taken from the first stream is what the toolbar's menu dialog is given.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalPlaylistDetailViewModel;
import com.prinodor.freemusic.mp3downloader.views.RvFastScroller;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.List;

public class LocalPlaylistDetailFragment extends BaseFragment {

    /**
     * Starts empty so refreshData gets a non-null id even when no arguments bundle was set.
     */
    private String mPlaylistId = "";
    private LocalPlaylistDetailViewModel mViewModel;
    /**
     * Set only by the playlist observer; until its first value arrives this is null, and null is
     * what a toolbar menu tap hands to PlaylistMenuDialog.
     */
    private LocalPlaylistEntity mLocalPlaylistEntity;
    private LocalMusicItemAdapter mAdapter;
    private List<LocalMusicVO> mLocalMusics;

    /**
     * Stores the id under the same "playlistId" key that onCreateView reads back.
     */
    public static LocalPlaylistDetailFragment getInstance(String playlistId) {
        LocalPlaylistDetailFragment fragment = new LocalPlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistId", playlistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_search_list_no_collapsing, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // The toolbar menu listener below casts the host to CommonActivity and reads
        // mLocalPlaylistEntity when tapped, not when registered, so it gets the latest observed
        // playlist.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPlaylistId = bundle.getString("playlistId", "");
        }
        ((CommonActivity) activity).setOnMenuClickListener(v ->
                (new PlaylistMenuDialog(activity, mLocalPlaylistEntity, 3)).show());

        mAdapter = new LocalMusicItemAdapter(activity);
        new ListToolBar(activity, view, mAdapter);
        // Each song's menu dialog receives the tapped song together with this playlist's id.
        mAdapter.setOnMenuClickListener((v, music) ->
                new LocalMusicMenuDialog(activity, music, mPlaylistId).show());
        RvFastScroller.initFastScroller(recyclerView);
        recyclerView.setAdapter(mAdapter);

        // The view model is scoped to this fragment. LiveData hands its latest value to an
        // observer as it attaches, so calling refreshData before observe() loses nothing.
        mViewModel = ViewModelProviders.of(this).get(LocalPlaylistDetailViewModel.class);
        // onResume runs right after creation and calls refreshData again, so a newly shown
        // fragment requests its data twice.
        mViewModel.refreshData(mPlaylistId);
        observe();
        return view;
    }

    private void observe() {
        mViewModel.getLocalPlaylistEntity().observe(this, localPlaylistEntity -> {
            mLocalPlaylistEntity = localPlaylistEntity;

            // A null or empty cover is replaced by the literal text "null" before being handed to
            // updateToolbar.
            String coverUrl = localPlaylistEntity.getCoverUrl();
            if (coverUrl == null || coverUrl.isEmpty()) coverUrl = "null";
            ((CommonActivity) activity).updateToolbar(localPlaylistEntity.getName(),
                    String.format(activity.getString(R.string.playlist_songNum), localPlaylistEntity.getSongCount()),
                    coverUrl);
        });
        mViewModel.getLocalMusicList().observe(this, localMusicVOS -> {
            mLocalMusics = localMusicVOS;
            // The adapter takes the whole new list and redraws every row, with no item-level diff.
            mAdapter.setData(localMusicVOS);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up changes made while another screen was in front.
        mViewModel.refreshData(mPlaylistId);
    }

    @Override
    public void onEvent(MessageEvent event) {

        String msg = event.getMsg();
        // The constant is on the left of equals, so a null message simply fails the match.
        if ("music_list_changed".equals(msg)) {
            mViewModel.refreshData(mPlaylistId);
        }
    }
}
