/*
 * Shows the user's playlists, either local or online depending on a flag fixed at construction, as
 * rows that can be checked, reordered by dragging and deleted in bulk. The selection is kept as a
 * list of playlist ids, and for online playlists a second list holds the matching entities. Row
 * clicks, selectAll, cancelAll and deleteAllChecked all update that shared selection. Data must be
 * supplied through a setter before binding, and every lookup reads only the list the flag chooses.
 * A refresh that carries a payload scrolls a swiped row back and animates its check mark instead
 * of binding the whole row again.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.ItemTouchHelperAdapter;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// onCreateViewHolder和onBindViewHolder不需要添加滑动逻辑，滑动逻辑写在局部刷新中就ok了
public class EditPlaylistAdapter extends RecyclerView.Adapter<EditPlaylistAdapter.EditPlaylistVH> implements ItemTouchHelperAdapter {
    private final Context mContext;
    /**
     * Both lists start empty, so getItemCount returns 0 until a setter supplies the list matching
     * mIsLocalPlaylist; the other list is never read.
     */
    private List<OnlinePlaylistEntity> mOnlinePlaylistEntities = new ArrayList<>();
    private List<LocalPlaylistEntity> mLocalPlaylistEntities = new ArrayList<>();
    private List<String> mCheckedPlaylistIdList = new ArrayList<>();// 已选中的歌单id列表
    private List<OnlinePlaylistEntity> mCheckedOnlinePlaylist = new ArrayList<>(); // 已选中的歌单列表
    private int mLastSelectPosition = -1;
    /**
     * Decides which entity list every method below reads; it cannot change after construction.
     */
    private final boolean mIsLocalPlaylist;
    /**
     * When this is null, rows hide their drag handle and cannot be reordered by touch.
     */
    private final ItemTouchHelper mItemTouchHelper;

    public EditPlaylistAdapter(@NonNull Context context,
                               boolean isLocalPlaylist,
                               @Nullable ItemTouchHelper itemTouchHelper) {
        mContext = context;
        mIsLocalPlaylist = isLocalPlaylist;
        mItemTouchHelper = itemTouchHelper;
    }

    @NonNull
    @Override
    public EditPlaylistVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EditPlaylistVH(LayoutInflater.from(mContext).inflate(R.layout.item_playlist_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EditPlaylistVH holder, int position) {
        // Local covers are routed by form: a null or empty url goes to Picasso's placeholder load,
        // a url starting with "http" is loaded as a web address, and anything else is parsed as a
        // Uri. The check mark's alpha is set to 1 when checked and 0.2 when not, the same end
        // values the check animations use.
        String coverUrl;
        if (mIsLocalPlaylist) {
            coverUrl = mLocalPlaylistEntities.get(position).getCoverUrl();
            if (coverUrl == null || coverUrl.isEmpty())
                Picasso.get().load("null").into(holder.iv_cover);
            else if (coverUrl.startsWith("http")) Picasso.get().load(coverUrl).into(holder.iv_cover);
            else Picasso.get().load(Uri.parse(coverUrl)).into(holder.iv_cover);
            holder.tv_title.setText(mLocalPlaylistEntities.get(position).getName());
            holder.tv_desc.setText(String.format(mContext.getString(R.string.playlist_songNum),
                    (mLocalPlaylistEntities.get(position).getSongCount())));
            String playlistId = mLocalPlaylistEntities.get(position).getPlaylistId();
            boolean isChecked = mCheckedPlaylistIdList.contains(playlistId);
            LocalMediaUtils.setLocalMusicCover(mContext, holder.iv_cover, coverUrl);
            if (isChecked) holder.iv_check.setAlpha(1f);
            else holder.iv_check.setAlpha(0.2f);
        } else {
            coverUrl = mOnlinePlaylistEntities.get(position).getCoverUrl();
            holder.tv_title.setText(mOnlinePlaylistEntities.get(position).getName());
            holder.tv_desc.setText(String.format(mContext.getString(R.string.playlist_songNum),
                    (mOnlinePlaylistEntities.get(position).getSongCount())));
            String playlistId = mOnlinePlaylistEntities.get(position).getPlaylistId();
            boolean isChecked = mCheckedPlaylistIdList.contains(playlistId);
            LocalMediaUtils.setLocalMusicCover(mContext, holder.iv_cover, coverUrl);
            if (isChecked) holder.iv_check.setAlpha(1f);
            else holder.iv_check.setAlpha(0.2f);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull EditPlaylistVH holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Any payload, such as the 0 passed by selectAll
        // and cancelAll, takes the lighter path below.
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else {
            // 恢复滑动
            if (Math.abs(holder.itemView.getScrollX()) != 0) {
                ObjectAnimator scrollBackX = ObjectAnimator.ofInt(holder.itemView, "scrollX", holder.itemView.getScrollX(), 0);
                scrollBackX.setInterpolator(new DecelerateInterpolator());
                scrollBackX.setDuration(200).start();
            }
            // The check state is read again from the id list, so the animation matches the
            // selection at refresh time and not at notify time.
            boolean isChecked;
            if (mIsLocalPlaylist) {
                String playlistId = mLocalPlaylistEntities.get(position).getPlaylistId();
                isChecked = mCheckedPlaylistIdList.contains(playlistId);
            } else {
                String playlistId = mOnlinePlaylistEntities.get(position).getPlaylistId();
                isChecked = mCheckedPlaylistIdList.contains(playlistId);
            }
            if (isChecked) checkedAnimation(holder.iv_check);
            else unCheckedAnimation(holder.iv_check);
        }
    }

    /**
     * 获取所有被选中歌单的ID
     *
     * @return list
     */
    public List<String> getAllCheckedPlaylistId() {
        // Returns the adapter's own list, not a copy, so a caller that changes it changes the
        // selection; deleteAllChecked iterates this same list.
        return mCheckedPlaylistIdList;
    }

    public List<OnlinePlaylistEntity> getCheckedOnlinePlaylist() {
        return mCheckedOnlinePlaylist;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Only ids not already checked are added and notified, so already checked rows do not
        // animate again. For example, with 5 rows of which 2 are checked, 3 rows are refreshed.
        for (int i = 0; i < getItemCount(); i++) {
            String playlistId;
            if (mIsLocalPlaylist) playlistId = mLocalPlaylistEntities.get(i).getPlaylistId();
            else playlistId = mOnlinePlaylistEntities.get(i).getPlaylistId();
            if (!mCheckedPlaylistIdList.contains(playlistId)) {
                mCheckedPlaylistIdList.add(playlistId);
                // For online playlists the entity list is kept in step with the id list.
                if (!mIsLocalPlaylist) mCheckedOnlinePlaylist.add(mOnlinePlaylistEntities.get(i));
                notifyItemChanged(i, 0);
            }
        }
    }

    /**
     * 取消全选
     */
    public void cancelAll() {
        for (int i = 0; i < getItemCount(); i++) {
            String playlistId;
            if (mIsLocalPlaylist) playlistId = mLocalPlaylistEntities.get(i).getPlaylistId();
            else playlistId = mOnlinePlaylistEntities.get(i).getPlaylistId();
            if (mCheckedPlaylistIdList.contains(playlistId)) {
                // Ids are removed by equality, and online entities by their equals method.
                mCheckedPlaylistIdList.remove(playlistId);
                if (!mIsLocalPlaylist) mCheckedOnlinePlaylist.remove(mOnlinePlaylistEntities.get(i));
                notifyItemChanged(i, 0);
            }
        }
    }

    /**
     * 删除所有选中的歌单
     */
    public void deleteAllChecked() {
        // The position is looked up again for each id, because each removal shifts later rows up
        // by one. For example, with rows 1 and 3 checked, removing row 1 moves the second playlist
        // to position 2.
        for (String playlistId : getAllCheckedPlaylistId()) {
            int position = getPlaylistPosition(playlistId);
            if (mIsLocalPlaylist) mLocalPlaylistEntities.remove(position);
            else mOnlinePlaylistEntities.remove(position);
            notifyItemRemoved(position);
        }
        // The selection is cleared only after the loop, because the loop iterates over this same
        // id list.
        mCheckedPlaylistIdList.clear();
        mCheckedOnlinePlaylist.clear();
    }

    /**
     * 获得歌单位置
     *
     * @param playlistId 歌单id
     * @return 歌单位置
     */
    private int getPlaylistPosition(String playlistId) {
        // A linear scan that compares ids with equals; the first match wins, and -1 is returned
        // when no row has the id.
        if (mIsLocalPlaylist) {
            for (int i = 0; i < mLocalPlaylistEntities.size(); i++)
                if (mLocalPlaylistEntities.get(i).getPlaylistId().equals(playlistId)) return i;
        } else {
            for (int i = 0; i < mOnlinePlaylistEntities.size(); i++)
                if (mOnlinePlaylistEntities.get(i).getPlaylistId().equals(playlistId)) return i;
        }
        return -1;
    }

    /**
     * Empties the stored lists in place, so a list handed to a setter is emptied for its owner
     * too. The selection goes with them.
     */
    public void clear() {
        // The null checks cover a setter having been given null.
        if (mOnlinePlaylistEntities != null) mOnlinePlaylistEntities.clear();
        if (mLocalPlaylistEntities != null) mLocalPlaylistEntities.clear();
        mCheckedPlaylistIdList.clear();
        mCheckedOnlinePlaylist.clear();
        // A full refresh, since every row is gone.
        notifyDataSetChanged();
    }

    public class EditPlaylistVH extends RecyclerView.ViewHolder {
        TextView tv_title, tv_desc;
        ImageView iv_cover, iv_check;
        public ImageView iv_delete;
        ImageView iv_drag;
        View rightBar;

        EditPlaylistVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            rightBar = itemView.findViewById(R.id.rightBar);
            // The bar is made as wide as the display, measured from the application instance
            // rather than from the row's own context.
            rightBar.getLayoutParams().width = DisplayUtils.getDisplayMetrics(BasicApp.getInstance()).widthPixels;
            iv_drag = itemView.findViewById(R.id.iv_drag);
            // INVISIBLE rather than GONE, so the handle still takes its space in the row.
            if (mItemTouchHelper == null) iv_drag.setVisibility(View.INVISIBLE);
            else
                iv_drag.setOnTouchListener((v, event) -> {
                    // Dragging starts on touch-down rather than after a long press. Returning true
                    // consumes every event on the handle, so touching it never reaches the row's
                    // click listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //触发拖拽操作
                        mItemTouchHelper.startDrag(this);
                    }
                    return true;
                });
            // A tap toggles the row's id in the selection and animates the check mark directly,
            // without asking the adapter to refresh.
            itemView.setOnClickListener(v -> {
                // A row being removed or laid out has no adapter position, and the tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                String playlistId;
                boolean isChecked;
                if (mIsLocalPlaylist) {
                    playlistId = mLocalPlaylistEntities.get(getAdapterPosition()).getPlaylistId();
                    isChecked = mCheckedPlaylistIdList.contains(playlistId);
                } else {
                    playlistId = mOnlinePlaylistEntities.get(getAdapterPosition()).getPlaylistId();
                    isChecked = mCheckedPlaylistIdList.contains(playlistId);
                }
                if (isChecked) {
                    mCheckedPlaylistIdList.remove(playlistId);
                    // The online entity list is updated alongside the ids so the two stay in step.
                    if (!mIsLocalPlaylist)
                        mCheckedOnlinePlaylist.remove(mOnlinePlaylistEntities.get(getAdapterPosition()));
                    unCheckedAnimation(iv_check);
                } else {
                    mCheckedPlaylistIdList.add(playlistId);
                    if (!mIsLocalPlaylist)
                        mCheckedOnlinePlaylist.add(mOnlinePlaylistEntities.get(getAdapterPosition()));
                    checkedAnimation(iv_check);
                }
            });
        }
    }

    /**
     * 设置选中歌单操作时选中框的动画效果
     *
     * @param target 设置动画的目标
     */
    private void checkedAnimation(ImageView target) {
        // The check mark pulses to 1.8 times its size and back while fading from 0.2 to 1, all
        // over 400 ms.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.8f, 1f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.8f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.2f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(400).playTogether(scaleAnimX, scaleAnimY, alphaAnimator);
        animatorSet.start();
    }

    /**
     * 设置取消选中歌单操作时选中框的动画效果
     *
     * @param target 设置动画的目标
     */
    private void unCheckedAnimation(ImageView target) {
        // The reverse pulse: it shrinks to 0.2 and returns to full size while fading from 1 to
        // 0.2.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.2f, 1.0f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.2f, 1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(400).playTogether(scaleAnimX, scaleAnimY, alphaAnimator);
        animatorSet.start();
    }

    public void setOnlinePlaylistEntities(List<OnlinePlaylistEntity> onlinePlaylistEntities) {
        // Keeps the caller's list itself and does not refresh the view, so the caller must notify
        // after setting. clear() later empties this same list.
        mOnlinePlaylistEntities = onlinePlaylistEntities;
    }

    public void setLocalPlaylistEntities(List<LocalPlaylistEntity> localPlaylistEntities) {
        mLocalPlaylistEntities = localPlaylistEntities;
    }

    public List<OnlinePlaylistEntity> getOnlinePlaylistEntities() {
        return mOnlinePlaylistEntities;
    }

    public List<LocalPlaylistEntity> getLocalPlaylistEntities() {
        return mLocalPlaylistEntities;
    }

    @Override
    public int getItemCount() {
        // Counts only the list chosen by mIsLocalPlaylist.
        if (mIsLocalPlaylist) return mLocalPlaylistEntities.size();
        else return mOnlinePlaylistEntities.size();
    }

    /**
     * Swiping is not handled by the adapter.
     */
    @Override
    public void onSwiped(int position) {
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Exchanges only the two given positions, and notifyItemMoved animates that single move.
        if (mIsLocalPlaylist) Collections.swap(mLocalPlaylistEntities, fromPosition, toPosition);
        else Collections.swap(mOnlinePlaylistEntities, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }
}
