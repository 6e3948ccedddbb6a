/*
 * Shows one section of the user's playlists as a checkable list that is reordered by dragging.
 * getInstance stores the type; onCreateView reads it, wires an ItemTouchHelper callback that
 * forwards drags to the adapter and sets mOrderChanged, and loads the section through the view
 * model. Type 1 fills the adapter's local list, the others its online list. DeletePlaylistDialog
 * deletes checked playlists and onEvent drops their rows. When the activity finishes, onPause
 * sends a copy of the reordered list to the update method for that type.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.EditPlaylistAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.DeletePlaylistDialog;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.EditPlaylistViewModel;

import java.util.ArrayList;

/**
 * Edits one section of "my playlists": type 0 the user's online playlists, 1 the local playlists,
 * 2 the collections. Rows are checked to be deleted and dragged by their handle to reorder them;
 * a changed order is saved when the page closes.
 */
public class EditPlaylistFragment extends BaseFragment {

    /**
     * Private, so getInstance is the only way to set the type.
     */
    private static final String KEY_TYPE = "key_edit_playlist_type";

    private int mType;
    private EditPlaylistViewModel mViewModel;
    private EditPlaylistAdapter mAdapter;
    /**
     * Set by a drag, so an unchanged order is not written back.
     */
    private boolean mOrderChanged = false;

    /**
     * type is 0, 1 or 2 as the class comment lists; any other value reads and saves through the
     * online list like collections.
     */
    public static EditPlaylistFragment getInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);

        EditPlaylistFragment fragment = new EditPlaylistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_playlist, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments fall back to 0, the online playlists.
            mType = bundle.getInt(KEY_TYPE, 0);
        }

        // Drags start from the row's handle (EditPlaylistAdapter), not from a long press.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView,
                                          @NonNull RecyclerView.ViewHolder viewHolder,
                                          @NonNull RecyclerView.ViewHolder target) {
                        // true keeps the drag going; the flag is what lets onPause save.
                        mAdapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        mOrderChanged = true;
                        return true;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                        // Swipe directions are 0, so no swipe reaches this.
                        mAdapter.onSwiped(viewHolder.getAdapterPosition());
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }
                });

        // The adapter only needs to know whether the rows are local playlists; online playlists
        // and collections share the online entity type.
        mAdapter = new EditPlaylistAdapter(activity, mType == 1, itemTouchHelper);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.selectAll).setOnClickListener(v -> mAdapter.selectAll());
        view.findViewById(R.id.cancel).setOnClickListener(v -> mAdapter.cancelAll());
        // The dialog shows itself when something is checked and posts
        // "edit_playlist_delete_complete" once confirmed.
        view.findViewById(R.id.delete).setOnClickListener(v ->
                new DeletePlaylistDialog(activity, mType, mAdapter.getAllCheckedPlaylistId()));

        // Scoped to this fragment, so the loaded playlists survive a configuration change.
        mViewModel = ViewModelProviders.of(this).get(EditPlaylistViewModel.class);
        observeData();
        mViewModel.getPlaylist(mType);

        return view;
    }

    /**
     * Only the list matching mType is observed; getPlaylist below decides which data fills it.
     */
    private void observeData() {
        if (mType == 1) {
            mViewModel.getLocalPlaylist().observe(this, list -> {
                mAdapter.setLocalPlaylistEntities(list);
                mAdapter.notifyDataSetChanged();
            });
        } else {
            // Types 0 and 2 arrive here; getPlaylist(mType) decides whether it is the online
            // playlists or the collections.
            mViewModel.getOnlinePlaylist().observe(this, list -> {
                mAdapter.setOnlinePlaylistEntities(list);
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * The order is written when the page is closing. The repository reverses the list it gets,
     * so it gets a copy.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unlike the song editor there is no empty-list check; an empty copy is passed on as it
        // is.
        if (activity.isFinishing() && mOrderChanged) {
            // Cleared first so a second pause while finishing does not save again.
            mOrderChanged = false;
            if (mType == 1) {
                mViewModel.updateLocalPlaylist(new ArrayList<>(mAdapter.getLocalPlaylistEntities()));
            } else if (mType == 0) {
                mViewModel.updateOnlinePlaylist(new ArrayList<>(mAdapter.getOnlinePlaylistEntities()));
            } else {
                // Collections are read from the adapter's online list, the same list observeData
                // filled for type 2.
                mViewModel.updateCollectionPlaylist(new ArrayList<>(mAdapter.getOnlinePlaylistEntities()));
            }
        }
    }

    @Override
    public void onEvent(MessageEvent event) {
        // The dialog deleted the checked playlists, so their rows go too.
        if ("edit_playlist_delete_complete".equals(event.getMsg())) {
            // Other messages are ignored.
            mAdapter.deleteAllChecked();
        }
    }
}
