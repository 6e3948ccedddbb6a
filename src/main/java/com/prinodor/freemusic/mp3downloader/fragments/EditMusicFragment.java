/*
 * Shows one playlist's songs as a checkable list that is reordered by dragging. onCreateView reads
 * the type and playlist id from the arguments and wires an ItemTouchHelper callback that forwards
 * drags to the adapter and sets mOrderChanged. It then asks the view model for the list; the
 * observer that matches the type fills the adapter. Deletion runs through DeleteMusicDialog, whose
 * completion message onEvent turns into removing the checked rows. onPause hands the adapter's
 * final order to the view model when the activity is finishing.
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

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.EditMusicAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.DeleteMusicDialog;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.EditMusicViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;

/**
 * Edits the songs of one playlist: rows are checked to be deleted and dragged by their handle to
 * reorder them; a changed order is saved when the page closes. The arguments are the extras of
 * the CommonActivity intent: KEY_TYPE (0 online playlist, 1 local playlist, 2 downloads) and
 * KEY_PLAYLIST_ID.
 */
public class EditMusicFragment extends BaseFragment {

    /**
     * The same key as the edit-playlist type, as PlaylistMenuDialog sends it.
     */
    public static final String KEY_TYPE = CommonActivity.KEY_EDIT_PLAYLIST_TYPE;
    /**
     * Read with an empty-string default, so an absent id reaches the view model as "".
     */
    public static final String KEY_PLAYLIST_ID = "playlistId";

    /**
     * Stays 0 (online) when there are no arguments; it picks both the observed list and the
     * adapter's row type.
     */
    private int mType;
    /**
     * Starts as "" so the view model and the delete dialog never get a null id, even without
     * arguments.
     */
    private String mPlaylistId = "";
    private EditMusicViewModel mViewModel;
    private EditMusicAdapter mAdapter;
    /**
     * Set by a drag, so an unchanged order is not written back.
     */
    private boolean mOrderChanged = false;

    /**
     * The caller's bundle becomes the arguments unchanged; onCreateView reads only KEY_TYPE and
     * KEY_PLAYLIST_ID from it.
     */
    public static EditMusicFragment getInstance(Bundle bundle) {
        EditMusicFragment fragment = new EditMusicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_music, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt(KEY_TYPE, 0);
            mPlaylistId = bundle.getString(KEY_PLAYLIST_ID, "");
        }

        // Drags start from the row's handle (EditMusicAdapter), not from a long press.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView,
                                          @NonNull RecyclerView.ViewHolder viewHolder,
                                          @NonNull RecyclerView.ViewHolder target) {
                        // Returning true tells ItemTouchHelper the adapter applied the move, so
                        // the drag goes on; the flag makes onPause save the new order.
                        mAdapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        mOrderChanged = true;
                        return true;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                        // Swipe directions are 0 in the constructor above, so no swipe reaches
                        // this; it only forwards to the adapter.
                        mAdapter.onSwiped(viewHolder.getAdapterPosition());
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }
                });

        // The adapter gets the helper so its row handle can start a drag. mAdapter is assigned
        // before the helper is attached below, so the callbacks never see it null.
        mAdapter = new EditMusicAdapter(activity, mType, itemTouchHelper);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.selectAll).setOnClickListener(v -> mAdapter.selectAll());
        view.findViewById(R.id.cancel).setOnClickListener(v -> mAdapter.cancelAll());
        // The dialog shows itself when something is checked and posts
        // "edit_music_delete_complete" once confirmed.
        view.findViewById(R.id.delete).setOnClickListener(v ->
                new DeleteMusicDialog(activity, mType, mPlaylistId, mAdapter.getAllCheckedMusicId()));

        // Scoped to this fragment, so the loaded list survives a configuration change.
        mViewModel = ViewModelProviders.of(this).get(EditMusicViewModel.class);
        // The observer must match mType before getPlaylist loads the list, because only one of the
        // two lists is observed.
        observeData();
        mViewModel.getPlaylist(mType, mPlaylistId);

        return view;
    }

    private void observeData() {
        // Type 0 reads online entries; types 1 and 2 both take the branch below.
        if (mType == 0) {
            mViewModel.getOnlineMusicList().observe(this, list -> {
                mAdapter.setOnlineMusicList(list);
                // The whole list is replaced, so every row is redrawn.
                mAdapter.notifyDataSetChanged();
            });
        } else {
            // Local songs and downloads both come as LocalMusicVO.
            mViewModel.getLocalMusicList().observe(this, list -> {
                mAdapter.setLocalMusicList(list);
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * The order is written when the page is closing, so the subscription outlives the fragment
     * and the result is shown with the application context.
     */
    @Override
    public void onPause() {
        super.onPause();
        // isFinishing skips a pause caused by another screen on top; an empty list has no order to
        // save.
        if (activity.isFinishing() && mOrderChanged && mAdapter.getItemCount() > 0) {
            // Cleared before the save starts, so a second pause during closing does not save
            // twice.
            mOrderChanged = false;
            // The adapter itself is passed, so sort reads the order as it stands after the drags.
            mViewModel.sort(mType, mAdapter)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            ToastUtils.showShortToast(BasicApp.getInstance(),
                                    BasicApp.getInstance().getString(R.string.update_success));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed save only shows the failure toast; the order is not saved
                            // again.
                            e.printStackTrace();
                            ToastUtils.showShortToast(BasicApp.getInstance(),
                                    BasicApp.getInstance().getString(R.string.update_failed));
                        }
                    });
        }
    }

    /**
     * Any other message is ignored here.
     */
    @Override
    public void onEvent(MessageEvent event) {
        // The dialog deleted the checked songs, so their rows go too.
        if ("edit_music_delete_complete".equals(event.getMsg())) {
            mAdapter.deleteAllChecked();
        }
    }
}
