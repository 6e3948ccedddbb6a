/*
 * Shows the user's playlists as one RecyclerView split into three collapsible sections: online,
 * local and collection. A sticky header laid over the list mirrors whichever section is at the
 * top. onCreateView builds the views and adapter in initView, then observeData subscribes to the
 * view model's LiveData. Each list change goes to onChange_online, onChange_local or
 * onChange_collection, which swap the adapter's list and send targeted notifications computed from
 * the section layout. The scroll listener and the sticky header's click handler share the
 * adapter's hide flags and two boolean fields that gate the header's arrow and count updates.
 * Event-bus messages in onEvent scroll the list, refresh the subscriptions or schedule a
 * song-count update.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.PlaylistAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentPlaylistBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.InputMatchCodeDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistCreateDialog;
import com.prinodor.freemusic.mp3downloader.my.MyDefaultItemAnimator;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.MyDiffUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.MyPlaylistsViewModel;

import java.util.Objects;

import java.util.List;

public class PlaylistFragment extends BaseFragment {
    /**
     * Duration in ms of the sticky header arrow's turn between 90 and 180 degrees when a section
     * is collapsed or expanded; it is public and mutable, so a change applies to every later
     * animation.
     */
    public static long sArrowRotationDuration = 200L;
    /**
     * Add and remove duration in ms for the list's item animator, read once when initView builds
     * it.
     */
    public static long sItemAnimateDuration = 200L;
    private FragmentPlaylistBinding mBinding;
    private MyPlaylistsViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private PlaylistAdapter mPlaylistAdapter;
    private TextView mStickyHeader_Title;
    private TextView mStickyHeader_Count;
    /**
     * Measured height of the sticky header in pixels; it stays 0 until the first layout pass has
     * run.
     */
    private int mStickyHeaderHeight;
    /**
     * Latest favorite playlist from the view model; it is null until that LiveData first emits,
     * and until then the favorite button only shows a toast.
     */
    private OnlinePlaylistEntity mFavoritePlaylist;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_playlist, container, false);
        // Scoped to this fragment, so the same view model instance is returned for this fragment
        // across configuration changes.
        mViewModel = ViewModelProviders.of(this).get(MyPlaylistsViewModel.class);
        mBinding.setViewModel(mViewModel);
        // Needed so LiveData expressions in the layout binding update while this fragment is
        // active.
        mBinding.setLifecycleOwner(this);
        // initView must run first because the observers registered in observeData use the adapter
        // and sticky header views it creates.
        initView();
        observeData();
        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume because the permissions and the installed apps can change
        // while the fragment is in the background.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mBinding.btnDownload.setVisibility(View.VISIBLE);
        } else {
            mBinding.btnDownload.setVisibility(View.GONE);
        }
        showImportBtn();
    }

    /**
     * Shows the import button only when both permission checks pass and the package named below is
     * installed. getPackageInfo throws NameNotFoundException when that package is absent, which
     * skips the setVisibility call. This method only ever makes the button visible and never hides
     * it.
     */
    private void showImportBtn() {
        try {
            if (!(DownloadUtils.hasExternalStoragePermission(activity) && DownloadPermissionUtils.hasBbPermission())) {
                return;
            }
            PackageManager pm = activity.getPackageManager();
            pm.getPackageInfo("com.freemusic.himusic.light", 0);
            mBinding.btnImportData.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
                // Preference file read once for the saved collapsed state of the online section,
                // which sets the arrow's starting angle.
                final SharedPreferences sharedPreferences = activity.getSharedPreferences("sp_config",
        Context.MODE_PRIVATE);
        mBinding.btnDownload.setOnClickListener(view -> onClickDownload());
        mBinding.btnLocalMusic.setOnClickListener(view -> onClickLocalMusic());
       mBinding.btnImportData.setOnClickListener(view -> importData());
        mRecyclerView = mBinding.recyclerView;
        // The import and export actions in the list do nothing unless read/write permission is
        // already granted.
        mPlaylistAdapter = new PlaylistAdapter(getActivity(), new PlaylistAdapter.OnPlayListBtnClickListener() {
            @Override
            public void onImport() {
                if(AppPermissionUtils.isHasReadWritePermission()){
                    new InputMatchCodeDialog(getActivity()).show();
                }
            }

            @Override
            public void onExport() {
                if(AppPermissionUtils.isHasReadWritePermission()){
                    mViewModel.saveLocalData(getActivity());
                }
            }
        });
        mRecyclerView.setAdapter(mPlaylistAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        MyDefaultItemAnimator myDefaultItemAnimator = new MyDefaultItemAnimator();
        // With change animations off, the many notifyItemChanged and notifyItemRangeChanged calls
        // below rebind rows in place instead of cross-fading them.
        myDefaultItemAnimator.setSupportsChangeAnimations(false);
        myDefaultItemAnimator.setAddDuration(sItemAnimateDuration);
        myDefaultItemAnimator.setRemoveDuration(sItemAnimateDuration);
        mRecyclerView.setItemAnimator(myDefaultItemAnimator);

        // The sticky header is a separate view laid over the list; its title, count, add and edit
        // actions are re-pointed on every scroll to the section now at the top.
        final View stickyHeader = mBinding.layoutStickyHeader;
        mStickyHeader_Title = stickyHeader.findViewById(R.id.tv_title);
        mStickyHeader_Count = stickyHeader.findViewById(R.id.tv_count);
        ImageView iv_add = stickyHeader.findViewById(R.id.iv_add);
        ImageView iv_edit = stickyHeader.findViewById(R.id.iv_edit);
        ImageView iv_arrow = stickyHeader.findViewById(R.id.iv_arrow);

        // 90 degrees marks a collapsed section and 180 an expanded one, here and in all the
        // rotation code below.
        if (sharedPreferences.getBoolean("key_online_playlist_hide", false)) {
            iv_arrow.setRotation(90);
        } else {
            iv_arrow.setRotation(180);
        }
        iv_add.setOnClickListener(view -> new PlaylistCreateDialog(activity, false).show());
        iv_edit.setOnClickListener(view -> NavigationHelper.openEditPlaylist(activity, 0));
        mStickyHeader_Title.setText(getString(R.string.online_music_playlist));

        // The listener removes itself after the first layout pass, so the height is measured only
        // once and a later change in header height is not picked up.
        stickyHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
          .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mStickyHeaderHeight = stickyHeader.getMeasuredHeight();
                stickyHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The title text decides which section a click toggles, so it must match the resource
        // strings that the scroll listener sets.
        stickyHeader.setOnClickListener(view -> {
            String title = mStickyHeader_Title.getText().toString();
            if (title.equals(getString(R.string.online_music_playlist))) {
                // Keeps the online branch of the scroll listener from overwriting the arrow's
                // angle until the animation ends.
                mCanSetHeaderArrowRotation = false;
                // A true result takes the collapse branch: the list jumps to the online header at
                // position 0 and the arrow turns from 180 to 90. Any other result turns the arrow
                // back to 180.
                if (mPlaylistAdapter.hideOnlinePlaylist()) {
                    mRecyclerView.scrollToPosition(0);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_arrow,
                      "rotation", 180, 90).setDuration(sArrowRotationDuration);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    objectAnimator.start();
                } else {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_arrow,
                      "rotation", 90, 180).setDuration(sArrowRotationDuration);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    objectAnimator.start();
                }
            } else if (title.equals(getString(R.string.local_music_playlist))) {
                mCanSetHeaderArrowRotation = false;
                if (mPlaylistAdapter.hideLocalPlaylist()) {
                    // Position online count + 1 is the local section's header; for example, it is
                    // 4 when the online section holds 3 rows.
                    mRecyclerView.scrollToPosition(mPlaylistAdapter.getOnlinePlaylistCount() + 1);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_arrow,
                      "rotation", 180, 90).setDuration(sArrowRotationDuration);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    objectAnimator.start();
                } else {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_arrow,
                      "rotation", 90, 180).setDuration(sArrowRotationDuration);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    objectAnimator.start();
                }
            } else {
                // This branch toggles the collection section without animating the arrow and
                // leaves the rotation flag untouched.
                mPlaylistAdapter.hideCollectionPlaylist();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Set on the first scroll-state change and never cleared here; until it is set,
                // this listener does not write the online count.
                mScrollStateChanged = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Position 0 is the online section's header, so it counts as the online section
                // too.
                if (firstVisibleItemPosition == 0 || mPlaylistAdapter.isOnlinePlaylist
                  (firstVisibleItemPosition)) {
                    // Only the online branch checks the flag set by the header click, so its arrow
                    // animation is not cut short by scroll callbacks.
                    if (mCanSetHeaderArrowRotation) {
                        if (mPlaylistAdapter.mHideOnlinePlaylist) {
                            iv_arrow.setRotation(90);
                        } else {
                            iv_arrow.setRotation(180);
                        }
                    }
                    mStickyHeader_Title.setText(getString(R.string.online_music_playlist));
                    if (mScrollStateChanged) {
                        mStickyHeader_Count.setText("" + mPlaylistAdapter
                          .getOnlinePlaylistCount_real());
                    }
                    // Add and edit listeners are replaced on every scroll so they act on the
                    // section now shown. Online creates with flag false and edits section 0, local
                    // uses true and 1, and collection opens the import screen and edits 2.
                    iv_add.setVisibility(View.VISIBLE);
                    iv_add.setOnClickListener(view -> new PlaylistCreateDialog(activity, false)
                      .show());
                    iv_edit.setOnClickListener(view -> NavigationHelper.openEditPlaylist
                      (activity, 0));
                } else if (mPlaylistAdapter.isLocalHeader(firstVisibleItemPosition) || mPlaylistAdapter.isLocalPlaylist(firstVisibleItemPosition)) {
                    if (mPlaylistAdapter.mHideLocalPlaylist) {
                        iv_arrow.setRotation(90);
                    } else {
                        iv_arrow.setRotation(180);
                    }
                    mStickyHeader_Title.setText(getString(R.string.local_music_playlist));
                    mStickyHeader_Count.setText("" + mPlaylistAdapter
                      .getLocalPlaylistCount_real());
                    iv_add.setVisibility(View.VISIBLE);
                    iv_add.setOnClickListener(view -> new PlaylistCreateDialog(activity, true)
                      .show());
                    iv_edit.setOnClickListener(view -> NavigationHelper.openEditPlaylist
                      (activity, 1));
                } else {
                    if (mPlaylistAdapter.mHideCollectionPlaylist) {
                        iv_arrow.setRotation(90);
                    } else {
                        iv_arrow.setRotation(180);
                    }
                    mStickyHeader_Title.setText(getString(R.string.collection_playlist));
                    mStickyHeader_Count.setText("" + mPlaylistAdapter
                      .getCollectionPlaylistCount_real());
                    iv_add.setVisibility(View.VISIBLE);
                    iv_add.setOnClickListener(view -> {
                        NavigationHelper.openCommonActivity(activity,CommonActivity.FLAG_IMPORT_YOUTUBE);
                    });
                    iv_edit.setOnClickListener(view -> {
                        NavigationHelper.openEditPlaylist(activity, 2);
                    });
                }
                // Reset first so the header snaps back once no section header is pushing it.
                stickyHeader.setY(0);
                // push the sticky header up while the next section header scrolls into it
                if (mPlaylistAdapter.getItemViewType(firstVisibleItemPosition + 1) == PlaylistAdapter.TYPE_HEADER) {
                    View topHeaderView = linearLayoutManager.findViewByPosition
                      (firstVisibleItemPosition + 1);
                    // That row may not be laid out yet; the header then stays at Y 0.
                    if (topHeaderView == null) {
                        return;
                    }
                    int topHeaderViewTop = topHeaderView.getTop();
                    if (topHeaderViewTop <= mStickyHeaderHeight) {
                        stickyHeader.setY(topHeaderViewTop - mStickyHeaderHeight);
                    }
                }
            }
        });

        mBinding.btnUserFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFavoritePlaylist==null){
                    ToastUtils.showShortToast(getActivity(),"Not Data");
                    return;
                }
                // Opens the favorite playlist's detail screen using its playlist id.
                NavigationHelper.openPlaylist(getContext(), CommonActivity.FLAG_FAVORITE_PLAYLIST_DETAIL, mFavoritePlaylist.getPlaylistId());
            }
        });
    }

    private void observeData() {

        // If any call here throws, the observers after it are not registered. This method is also
        // called again on a login refresh event: the observers it added before are removed first.
        try {
            // Called before the getters below, so every registration uses what they return after
            // this call.
            mViewModel.changeLiveData(this);
            // Only these two observers are removed before being added again. Without this, the
            // favorite count and thumbnails would gain one more observer on each login refresh,
            // and each would update the same views.
            mViewModel.getFavoriteCount().removeObservers(this);
            mViewModel.getFavoriteThumbnails().removeObservers(this);
            mViewModel.getOnlinePlaylist().observe(this, this::onChange_online);
            mViewModel.getCollectionPlaylist().observe(this, this::onChange_collection);
            mViewModel.getLocalPlaylist().observe(this, this::onChange_local);
            mViewModel.getFavoritePlaylist().observe(this, new Observer<OnlinePlaylistEntity>() {
                @Override
                public void onChanged(OnlinePlaylistEntity onlinePlaylistEntity) {
                    // Kept for the favorite button's click handler.
                    mFavoritePlaylist=onlinePlaylistEntity;
                    mViewModel.updateThumbnails(onlinePlaylistEntity,Constants.Playlist.FAVORITE);

                }
            });
            mViewModel.getFavoriteCount().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    // requireNonNull throws NullPointerException if the fragment has no context
                    // when the count arrives; the try block around the registrations does not
                    // cover this callback.
                    mBinding.viewLoveSongNumTv.setText(String.format(Objects.requireNonNull(getContext()).getResources().getString(R.string.playlist_songNum), integer));

                }
            });
            mViewModel.getFavoriteThumbnails().observe(this, new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> songs) {
                   // Only the first URL is used as the cover; a null or empty list falls back to
                   // the empty-playlist image.
                   if(songs!=null&&songs.size()>0){
                       Picasso.get().load(songs.get(0))
                               .placeholder(R.drawable.ic_image_playlist_empty)
                               .into(mBinding.viewLoveCoverImage);
                   }else{
                       mBinding.viewLoveCoverImage.setImageDrawable(Objects.requireNonNull(getContext()).getResources().getDrawable(R.drawable.ic_image_playlist_empty));
                   }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the collection list in the adapter and, while the section is expanded, sends the
     * narrowest notification the size change allows. Rows run: online header at 0, online rows,
     * local header, local rows, collection header, collection rows. With position_pre as online
     * plus local counts, the collection header sits at position_pre + 2 and its first row at
     * position_pre + 3. For example, 3 online and 2 local rows give header 7 and first row 8.
     */
    private void onChange_collection(List<OnlinePlaylistEntity> onlinePlaylistEntities) {
        // Read before the setter so the old and new sizes can be compared.
        List<OnlinePlaylistEntity> old = mPlaylistAdapter
          .getCollectionPlaylistEntities();
        mPlaylistAdapter.setCollectionPlaylistEntities(onlinePlaylistEntities);

        int position_pre = mPlaylistAdapter.getOnlinePlaylistCount() + mPlaylistAdapter
          .getLocalPlaylistCount();
        if (!mPlaylistAdapter.mHideCollectionPlaylist) {
            int delta = onlinePlaylistEntities.size() - old.size();
            // One more entry is notified as an insertion at the section's first row. Every row
            // from there to the end of the visible data is then rebound.
            if (delta == 1) {
                int insertPosition = position_pre + 1 + 2;
                mPlaylistAdapter.notifyItemInserted(insertPosition);
                int itemCount = mPlaylistAdapter.getVisibleDataSize() - insertPosition;
                mPlaylistAdapter.notifyItemRangeChanged(insertPosition, itemCount);
            } else if (delta == -1) {
                List<Integer> positions = MyDiffUtils.getDiffPosition_Online(old,
                  onlinePlaylistEntities);
                int diffPosition = positions.get(0);
                int removePosition = diffPosition + 1 + 2 + position_pre;
                mPlaylistAdapter.notifyItemRemoved(removePosition);
                int itemCount = mPlaylistAdapter.getVisibleDataSize() - removePosition;
                mPlaylistAdapter.notifyItemRangeChanged(removePosition, itemCount);
            } else if (delta == 0) {
                List<Integer> positions = MyDiffUtils.getDiffPosition_Online(old,
                  onlinePlaylistEntities);
                // Same size: a single differing index updates one row; otherwise the whole section
                // is rebound.
                if (positions.size() == 1) {
                    int diffPosition = positions.get(0);
                    mPlaylistAdapter.notifyItemChanged(diffPosition + 1 + 2 + position_pre);
                } else {
                    mPlaylistAdapter.notifyItemRangeChanged(position_pre + 1 + 2, mPlaylistAdapter
                      .getCollectionPlaylistCount());
                }
            } else {
                // Any other change in size rebinds the whole list.
                mPlaylistAdapter.notifyDataSetChanged();
            }
        }
        // The collection header row is always rebound, even while the section is collapsed.
        mPlaylistAdapter.notifyItemChanged(position_pre + 2);
        if (mStickyHeader_Title.getText().toString().equals(getString(R.string
          .collection_playlist))) {
            mStickyHeader_Count.setText("" + mPlaylistAdapter.getCollectionPlaylistCount_real());
        }
        PlaylistUtils.updateCollectionPlaylistSongCount(onlinePlaylistEntities);
    }

    /**
     * Follows the same scheme as onChange_collection, but for the local section. Its header is at
     * online count + 1 and its first row at online count + 2.
     */
    private void onChange_local(List<LocalPlaylistEntity> localPlaylistEntities) {
        List<LocalPlaylistEntity> old = mPlaylistAdapter.getLocalPlaylistEntities();
        mPlaylistAdapter.setLocalPlaylistEntities(localPlaylistEntities);

        if (!mPlaylistAdapter.mHideLocalPlaylist) {
            int delta = localPlaylistEntities.size() - old.size();
            if (delta == 1) {
                // New local entries are notified at the section's first row; with 3 online rows,
                // that is position 5.
                int insertPosition = mPlaylistAdapter.getOnlinePlaylistCount() + 2;
                mPlaylistAdapter.notifyItemInserted(insertPosition);
                int itemCount = mPlaylistAdapter.getVisibleDataSize() - insertPosition;
                mPlaylistAdapter.notifyItemRangeChanged(insertPosition, itemCount);
            } else if (delta == -1) {
                List<Integer> positions = MyDiffUtils.getDiffPosition_Local(old,
                  localPlaylistEntities);
                int diffPosition = positions.get(0);
                int removePosition = diffPosition + 2 + mPlaylistAdapter.getOnlinePlaylistCount();
                mPlaylistAdapter.notifyItemRemoved(removePosition);
                int itemCount = mPlaylistAdapter.getVisibleDataSize() - removePosition;
                mPlaylistAdapter.notifyItemRangeChanged(removePosition, itemCount);
            } else if (delta == 0) {
                List<Integer> positions = MyDiffUtils.getDiffPosition_Local(old,
                  localPlaylistEntities);
                if (positions.size() == 1) {
                    int diffPosition = positions.get(0);
                    mPlaylistAdapter.notifyItemChanged(diffPosition + 2 + mPlaylistAdapter
                      .getOnlinePlaylistCount());
                } else {
                    mPlaylistAdapter.notifyItemRangeChanged(mPlaylistAdapter
                      .getOnlinePlaylistCount() + 2, mPlaylistAdapter.getLocalPlaylistCount());
                }
            } else {
                mPlaylistAdapter.notifyDataSetChanged();
            }
        }
        // The local header row is always rebound, even while the section is collapsed.
        mPlaylistAdapter.notifyItemChanged(1 + mPlaylistAdapter.getOnlinePlaylistCount());
        if (mStickyHeader_Title.getText().toString().equals(getString(R.string
          .local_music_playlist))) {
            mStickyHeader_Count.setText("" + mPlaylistAdapter.getLocalPlaylistCount_real());
        }
    }

    /**
     * Follows the same scheme for the online section, which starts the list. Its header is at 0
     * and its first row at 1, so no earlier section shifts its positions.
     */
    private void onChange_online(List<OnlinePlaylistEntity> onlinePlaylistEntities) {
        List<OnlinePlaylistEntity> old = mPlaylistAdapter.getOnlinePlaylistEntities();
        mPlaylistAdapter.setOnlinePlaylistEntities(onlinePlaylistEntities);
        if (!mPlaylistAdapter.mHideOnlinePlaylist) {
            int delta = onlinePlaylistEntities.size() - old.size();
            if (delta == 1) {
                mPlaylistAdapter.notifyItemInserted(1);
                int itemCount = mPlaylistAdapter.getVisibleDataSize() - 1;
                mPlaylistAdapter.notifyItemRangeChanged(1, itemCount);
            } else if (delta == -1) {
                List<Integer> positions = MyDiffUtils.getDiffPosition_Online(old,
                  onlinePlaylistEntities);
                int diffPosition = positions.get(0);
                mPlaylistAdapter.notifyItemRemoved(diffPosition + 1);
                int itemCount = mPlaylistAdapter.getVisibleDataSize() - (diffPosition + 1);
                mPlaylistAdapter.notifyItemRangeChanged(diffPosition + 1, itemCount);
            } else if (delta == 0) {
                List<Integer> positions = MyDiffUtils.getDiffPosition_Online(old,
                  onlinePlaylistEntities);
                if (positions.size() == 1) {
                    int diffPosition = positions.get(0);
                    mPlaylistAdapter.notifyItemChanged(diffPosition + 1);
                } else {
                    mPlaylistAdapter.notifyItemRangeChanged(1, mPlaylistAdapter
                      .getOnlinePlaylistCount());
                }
            } else {
                mPlaylistAdapter.notifyDataSetChanged();
            }
        }
        // The online header at position 0 is always rebound.
        mPlaylistAdapter.notifyItemChanged(0);
        if (mStickyHeader_Title.getText().toString().equals(getString(R.string
          .online_music_playlist))) {
            mStickyHeader_Count.setText("" + mPlaylistAdapter.getOnlinePlaylistCount_real());
        }
    }


    /**
     * Reacts to event-bus messages by their text; unmatched messages are ignored.
     */
    @Override
    public void onEvent(MessageEvent messageEvent) {
        String msg = messageEvent.getMsg();
        switch (msg) {
            case "online_playlist_created": {
                mRecyclerView.scrollToPosition(0);
                break;
            }
            // Jumps to the local header only while that section is expanded.
            case "local_playlist_created": {
                if (!mPlaylistAdapter.mHideLocalPlaylist) {
                    mRecyclerView.scrollToPosition(mPlaylistAdapter.getOnlinePlaylistCount() + 1);
                }
                break;
            }
            case "playlist_scroll_top": {
                // The smooth scroll is wrapped so that any exception it throws is only logged.
                try {
                    mRecyclerView.smoothScrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "playlist_fragment_login_refresh": {
                // Runs the subscriptions again; see the note in observeData about which observers
                // are removed first.
                observeData();
                break;
            }
            case "update_local_song_num":{
                // Posted on the download button's view, so the view model update runs on the main
                // thread 3000 ms later. The case then reaches the break after its block.
                mBinding.btnDownload.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewModel.updateLocalPlayListSongNum();
                    }
                },3000);
            }
            break;
        }
    }

    /**
     * Set by the scroll listener on any scroll-state change; it gates the online count in the
     * sticky header.
     */
    private boolean mScrollStateChanged = false;
    /**
     * False while a header click's arrow animation runs for the online or local section; only the
     * online branch of the scroll listener reads it.
     */
    private boolean mCanSetHeaderArrowRotation = true;

    private void onClickDownload() {
        // Without storage permission, the click only requests it and does not open the download
        // screen.
        if (!DownloadUtils.hasExternalStoragePermission(activity)) {
            requestExternalStoragePermission();
        } else {
            NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_DOWNLOAD);
        }
    }

    private void onClickLocalMusic() {
        // Does nothing when read/write permission is missing.
        if(AppPermissionUtils.isHasReadWritePermission()){
            NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_LOCAL_MUSIC);
        }

    }

    private void importData() {
        NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_MERGE_DATA);
    }
}
