/*
 * Backs a RecyclerView edit screen that shows one of two song lists, chosen once by the type
 * passed to the constructor. Type 0 shows online entries keyed by video id, and any other type
 * shows local entries keyed by file path. Tapping a row toggles its key in a shared checked-id
 * list and animates that row's check icon in place. selectAll and cancelAll change the checked
 * list in bulk and post a payload, so rows go through the partial bind and animate instead of
 * rebinding fully. Dragging a row's handle starts an ItemTouchHelper drag, onMove swaps entries in
 * the active list, and deleteAllChecked removes every checked entry and then empties the checked
 * list.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.ItemTouchHelperAdapter;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditMusicAdapter extends RecyclerView.Adapter<EditMusicAdapter.EditMusicVH> implements ItemTouchHelperAdapter {

    private final ItemTouchHelper mItemTouchHelper;
    private final Context mContext;
    /**
     * 0 makes every read, write and count use mOnlineMusicList, and any other value uses
     * mLocalMusicList. It is final, so showing the other list type needs a new adapter.
     */
    private final int mType;

    private List<OnlineMusicVO> mOnlineMusicList = new ArrayList<>();
    private List<LocalMusicVO> mLocalMusicList = new ArrayList<>();

    /**
     * Holds video ids or file paths, matching the active list. contains and remove compare with
     * equals, so two entries that share a key are checked and unchecked together.
     */
    private List<String> mCheckedMusicIdList = new ArrayList<>();

    private int mLastSelectPosition = -1;

    public EditMusicAdapter(Context context, int type, ItemTouchHelper itemTouchHelper) {
        mContext = context;
        mType = type;
        mItemTouchHelper = itemTouchHelper;
    }

    @Override
    public EditMusicVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditMusicVH(LayoutInflater.from(mContext).inflate(R.layout.item_playlist_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(EditMusicVH holder, int position) {
        String coverUrl;
        String id;
        boolean isChecked;

        if (mType == 0){
            coverUrl = mOnlineMusicList.get(position).getCoverUrl();
            holder.tv_title.setText(mOnlineMusicList.get(position).getTitle());
            holder.tv_desc.setText(mOnlineMusicList.get(position).getAuthor());

            id = mOnlineMusicList.get(position).getVideoId();
            isChecked = mCheckedMusicIdList.contains(id);
        }else {
            coverUrl = mLocalMusicList.get(position).getCoverUrl();
            holder.tv_title.setText(mLocalMusicList.get(position).getTitle());
            holder.tv_desc.setText(mLocalMusicList.get(position).getAuthor());


            // Visibility is set both ways because a recycled holder may still carry the state of a
            // previous row.
            if (mLocalMusicList.get(position).isVideo()){
                holder.tv_mv.setVisibility(View.VISIBLE);
            }else {
                holder.tv_mv.setVisibility(View.GONE);
            }

            id = mLocalMusicList.get(position).getFilePath();
            isChecked = mCheckedMusicIdList.contains(id);
        }

        LocalMediaUtils.setLocalMusicCover(mContext, holder.iv_cover, coverUrl);


        if (isChecked) {
            holder.iv_check.setAlpha(1.0f);
        } else {
            holder.iv_check.setAlpha(0.2f);
        }
    }

    @Override
    public void onBindViewHolder(EditMusicVH holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The absolute value is used only for the non-zero test, and the animator starts from
            // the signed scroll value.
            int x = Math.abs(holder.itemView.getScrollX());
            if (x != 0) {
                ObjectAnimator oa = ObjectAnimator.ofInt(holder.itemView, "scrollX", holder.itemView.getScrollX(), 0);
                oa.setInterpolator(new DecelerateInterpolator());
                oa.setDuration(200).start();
            }

            boolean checked = false;
            String id;

            if (mType == 0){
                id = mOnlineMusicList.get(position).getVideoId();
                checked = mCheckedMusicIdList.contains(id);
            }else {
                id = mLocalMusicList.get(position).getFilePath();
                checked = mCheckedMusicIdList.contains(id);

                if (mLocalMusicList.get(position).isVideo()){
                    holder.tv_mv.setVisibility(View.VISIBLE);
                }else {
                    holder.tv_mv.setVisibility(View.GONE);
                }
            }

            if (checked){
                checkedAnimation(holder.iv_check);
            }else {
                unCheckedAnimation(holder.iv_check);
            }
        }
    }


    /**
     * Get all checked music id list
     */
    public List<String> getAllCheckedMusicId(){
        return mCheckedMusicIdList;
    }

    /**
     * Only keys that are not yet checked are added and notified, so rows that are already checked
     * do not replay the check animation.
     */
    public void selectAll(){
        for (int i = 0; i< getItemCount(); i++){

            String id;
            if (mType == 0) {
                id = mOnlineMusicList.get(i).getVideoId();
            } else {
                id = mLocalMusicList.get(i).getFilePath();
            }

            if (!mCheckedMusicIdList.contains(id)) {
                mCheckedMusicIdList.add(id);
                notifyItemChanged(i, 0);
            }
        }
    }

    /**
     * Only rows that are currently checked are removed and notified, each with payload 0 so the
     * partial bind plays the uncheck animation.
     */
    public void cancelAll(){

        for (int i = 0; i< getItemCount(); i++){

            String id;
            if (mType == 0) {
                id = mOnlineMusicList.get(i).getVideoId();
            } else {
                id = mLocalMusicList.get(i).getFilePath();
            }

            if (mCheckedMusicIdList.contains(id)) {
                mCheckedMusicIdList.remove(id);
                notifyItemChanged(i, 0);
            }
        }
    }

    /**
     * Each position is looked up again in the current list, because earlier removals shift later
     * entries down. For example, with checked rows at 2 and 5, removing 2 moves the other row to
     * 4, and the lookup finds it there. The checked list is cleared only after the loop, because
     * the loop iterates over that same list.
     */
    public void deleteAllChecked(){
        List<String> checkedIdList = getAllCheckedMusicId();
        for (String id : checkedIdList){
            int position = getMusicPosition(id);
            if (mType == 0) {
                mOnlineMusicList.remove(position);
            } else {
                mLocalMusicList.remove(position);
            }

            notifyItemRemoved(position);
        }

        mCheckedMusicIdList.clear();
    }

    /**
     * Scans the active list from the start and returns the first entry whose key equals id, or -1
     * when none matches.
     */
    private int getMusicPosition(String id){
        if (mType == 0) {
            for (int i = 0; i< mOnlineMusicList.size(); ++i){

                if (mOnlineMusicList.get(i).getVideoId().equals(id)){
                    return i;
                }
            }
        } else {
            for (int i = 0; i< mLocalMusicList.size(); ++i){
                if (mLocalMusicList.get(i).getFilePath().equals(id)){
                    return i;
                }
            }
        }

        return -1;
    }


    public class EditMusicVH extends RecyclerView.ViewHolder{
        TextView tv_title;
        TextView tv_desc;
        TextView tv_mv;
        ImageView iv_cover;
        ImageView iv_check;
        public ImageView iv_delete;
        ImageView iv_drag;
        View rightBar;


        EditMusicVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            tv_mv = itemView.findViewById(R.id.tv_mv);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            rightBar = itemView.findViewById(R.id.rightBar);
            // Sizes the bar to the full display width in pixels, taken from the application
            // instance rather than the adapter's context.
            rightBar.getLayoutParams().width = DisplayUtils.getDisplayMetrics(BasicApp.getInstance()).widthPixels;

            iv_drag = itemView.findViewById(R.id.iv_drag);
            // The drag starts on ACTION_DOWN with no long press needed. Returning true consumes
            // every touch on the handle, so a touch there does not also reach the row's click
            // listener.
            iv_drag.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mItemTouchHelper.startDrag(EditMusicVH.this);
                }
                return true;
            });
            itemView.setOnClickListener(v -> {

                // A row being removed or laid out has no adapter position, and the tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                String id;
                boolean isChecked;

                if (mType == 0) {
                    id = mOnlineMusicList.get(getAdapterPosition()).getVideoId();
                    isChecked = mCheckedMusicIdList.contains(id);
                } else {
                    id = mLocalMusicList.get(getAdapterPosition()).getFilePath();
                    isChecked = mCheckedMusicIdList.contains(id);
                }

                // Toggles the key and animates this holder's icon directly. No notify call is
                // made, so no rebind happens for the tap.
                if (isChecked){
                    mCheckedMusicIdList.remove(id);
                    unCheckedAnimation(iv_check);
                }else {
                    mCheckedMusicIdList.add(id);
                    checkedAnimation(iv_check);
                }


            });

        }
    }

    /**
     * Fades the icon from 0.2 to 1.0 while scaling it 1.0 to 1.8 and back to 1.0, all together
     * over 400 ms. It ends at the alpha the full bind uses for a checked row.
     */
    private void checkedAnimation(ImageView icon){
        ObjectAnimator alpha = ObjectAnimator.ofFloat(icon, "alpha", 0.2f, 1.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1.0f, 1.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1.0f, 1.8f, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(400).playTogether(alpha, scaleX, scaleY);
        set.start();
    }

    /**
     * Fades the icon from 1.0 to 0.2 while shrinking it to 0.2 scale and back to 1.0 over 400 ms.
     * It ends at the unchecked alpha used by the full bind.
     */
    private void unCheckedAnimation(ImageView icon){
        ObjectAnimator alpha = ObjectAnimator.ofFloat(icon, "alpha", 1.0f, 0.2f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1.0f, 0.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1.0f, 0.2f, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(400).playTogether(alpha, scaleX, scaleY);
        set.start();
    }


    /**
     * Stores the caller's list itself, so later deletes and moves change that list. No notify call
     * is made here, so rows change only after the caller notifies the adapter.
     */
    public void setOnlineMusicList(List<OnlineMusicVO> list) {
        this.mOnlineMusicList = list;
    }

    public void setLocalMusicList(List<LocalMusicVO> list) {
        this.mLocalMusicList = list;
    }

    public List<OnlineMusicVO> getOnlineMusicList() {
        return mOnlineMusicList;
    }

    public List<LocalMusicVO> getLocalMusicList() {
        return mLocalMusicList;
    }

    /**
     * Builds a new list of the file paths of the local list, whatever mType is. It is empty when
     * no local list has been set.
     */
    public List<String> getDownloadedMusicIdList(){

        List<String> list = new ArrayList<>();
        for (LocalMusicVO item : mLocalMusicList){
            list.add(item.getFilePath());
        }

        return list;
    }

    @Override
    public int getItemCount() {
        if (mType == 0){
            return mOnlineMusicList.size();
        }
        return mLocalMusicList.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (mType == 0){
            Collections.swap(mOnlineMusicList, fromPosition, toPosition);
        }else {
            Collections.swap(mLocalMusicList, fromPosition, toPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {

    }
}
