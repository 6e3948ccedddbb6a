/*
 * Feeds a RecyclerView with three collapsible groups of playlists (online, local and collected),
 * each led by a header row. Positions are not stored but worked out from the three lists and three
 * hide flags: a hidden group adds zero rows but keeps its header, so every position test and index
 * conversion depends on the visible sizes of the groups above it. Tapping a header flips its flag
 * through the hide methods. These notify the exact range inserted or removed, save the flag to
 * shared preferences and arm a one-shot arrow animation that the next header bind uses up. Lists
 * are swapped in by setters, and the caller refreshes the view.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistCreateDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.fragments.PlaylistFragment;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_HEADER is the only view type onCreateViewHolder tells apart; the three playlist types
     * all inflate the same item layout.
     */
    public static final int TYPE_HEADER = 0;
    private static final int TYPE_ONLINE = 1;
    private static final int TYPE_LOCAL = 2;
    private static final int TYPE_COLLECTION = 3;
    private final LayoutInflater mInflater;
    private final SharedPreferences mSp;
    private List<LocalPlaylistEntity> mLocalPlaylistEntities;
    private List<OnlinePlaylistEntity> mOnlinePlaylistEntities;
    private List<OnlinePlaylistEntity> mCollectionPlaylistEntities;
    private Context mContext;
    private OnPlayListBtnClickListener mOnPlayListBtnClickListener;

    //在线、本地、收藏三个分组标题
    private int mHeaderCount = 3;

    /**
     * Collapse flags are loaded from preferences in the constructor and flipped by the hide
     * methods; while one is true, that group's visible count is zero.
     */
    public boolean mHideOnlinePlaylist;
    public boolean mHideLocalPlaylist;
    public boolean mHideCollectionPlaylist;
    /**
     * A hide method sets this and whichever arrow helper runs first clears it, so only one header
     * bind after a toggle animates; every other bind sets the rotation directly.
     */
    private boolean mCanArrowRotateAnimation = false;


    /**
     * Starts with empty lists so every count is zero before any setter runs, and restores the
     * three collapse flags saved under sp_config, defaulting to expanded.
     */
    public PlaylistAdapter(Context context,OnPlayListBtnClickListener onPlayListBtnClickListener) {
        mContext = context;
        mOnPlayListBtnClickListener = onPlayListBtnClickListener;
        mInflater = LayoutInflater.from(context);
        mOnlinePlaylistEntities = new ArrayList<>();
        mLocalPlaylistEntities = new ArrayList<>();
        mCollectionPlaylistEntities = new ArrayList<>();

        mSp = mContext.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        mHideOnlinePlaylist = mSp.getBoolean("key_online_playlist_hide", false);
        mHideLocalPlaylist = mSp.getBoolean("key_local_playlist_hide", false);
        mHideCollectionPlaylist = mSp.getBoolean("key_collection_playlist_hide", false);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderVH(mInflater.inflate(R.layout.item_playlist_header, parent, false));
        } else {
            return new PlaylistVH(mInflater.inflate(R.layout.item_playlist, parent, false));
        }
    }

    /**
     * Branches on the position tests in a fixed order: the three header checks come first because
     * isLocalPlaylist also matches the local header's position. Header rows show the group's real
     * size, not the visible one, so a collapsed group still reports how many playlists it holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (isOnlineHeader(position)) {
            ((HeaderVH) holder).tv_title.setText(R.string.online_music_playlist);
            ((HeaderVH) holder).tv_count.setText("" + getOnlinePlaylistCount_real());
            ((HeaderVH) holder).itemView.setOnClickListener(v -> {
                hideOnlinePlaylist();
            });
            ((HeaderVH) holder).iv_add.setVisibility(View.VISIBLE);
            // Export and import belong to the local header, whose holder this may have been.
            ((HeaderVH) holder).iv_export.setVisibility(View.GONE);
            ((HeaderVH) holder).iv_import.setVisibility(View.GONE);
            ((HeaderVH) holder).iv_add.setOnClickListener(v -> {
                new PlaylistCreateDialog(mContext, false).show();
            });

            ((HeaderVH) holder).iv_edit.setOnClickListener(v -> {
                NavigationHelper.openEditPlaylist(mContext, 0);
            });

            //动画
            if (mCanArrowRotateAnimation) {
                if (mHideOnlinePlaylist) {
                    arrow_180_90(((HeaderVH) holder).iv_arrow);
                } else {
                    arrow_90_180(((HeaderVH) holder).iv_arrow);
                }
            } else {
                if (mHideOnlinePlaylist) {
                    ((HeaderVH) holder).iv_arrow.setRotation(90);
                } else {
                    ((HeaderVH) holder).iv_arrow.setRotation(180);
                }
            }

        } else if (isLocalHeader(position)) {
            //隐藏动画
            if (mCanArrowRotateAnimation) {
                if (mHideLocalPlaylist) {
                    arrow_180_90(((HeaderVH) holder).iv_arrow);
                } else {
                    arrow_90_180(((HeaderVH) holder).iv_arrow);
                }
            } else {
                if (mHideLocalPlaylist) {
                    ((HeaderVH) holder).iv_arrow.setRotation(90);
                } else {
                    ((HeaderVH) holder).iv_arrow.setRotation(180);
                }
            }

            ((HeaderVH) holder).tv_title.setText(R.string.local_music_playlist);
            ((HeaderVH) holder).tv_count.setText("" + getLocalPlaylistCount_real());
            ((HeaderVH) holder).itemView.setOnClickListener(v -> {
                hideLocalPlaylist();
            });
            ((HeaderVH) holder).iv_add.setVisibility(View.VISIBLE);
            // Export and import are offered only when hasBbPermission() is true.
            if (DownloadPermissionUtils.hasBbPermission()) {
                ((HeaderVH) holder).iv_export.setVisibility(View.VISIBLE);
                ((HeaderVH) holder).iv_import.setVisibility(View.VISIBLE);
                ((HeaderVH) holder).iv_export.setOnClickListener(v -> {
                    // The listener is optional; without one, these taps do nothing.
                    if (null != mOnPlayListBtnClickListener)
                        mOnPlayListBtnClickListener.onExport();
                });
                ((HeaderVH) holder).iv_import.setOnClickListener(v -> {
                    if (null != mOnPlayListBtnClickListener)
                        mOnPlayListBtnClickListener.onImport();
                });
            }
            ((HeaderVH) holder).iv_add.setOnClickListener(v -> {
                new PlaylistCreateDialog(mContext, true).show();
            });
            ((HeaderVH) holder).iv_edit.setOnClickListener(v -> {
                NavigationHelper.openEditPlaylist(mContext, 1);
            });
        } else if (isCollectionHeader(position)) {
            //隐藏动画
            if (mCanArrowRotateAnimation) {
                if (mHideCollectionPlaylist) {
                    arrow_180_90(((HeaderVH) holder).iv_arrow);
                } else {
                    arrow_90_180(((HeaderVH) holder).iv_arrow);
                }
            } else {
                if (mHideCollectionPlaylist) {
                    ((HeaderVH) holder).iv_arrow.setRotation(90);
                } else {
                    ((HeaderVH) holder).iv_arrow.setRotation(180);
                }
            }

            ((HeaderVH) holder).tv_title.setText(R.string.collection_playlist);
            ((HeaderVH) holder).tv_count.setText("" + getCollectionPlaylistCount_real());
            ((HeaderVH) holder).itemView.setOnClickListener(v -> {
                hideCollectionPlaylist();
            });
            ((HeaderVH) holder).iv_add.setVisibility(View.VISIBLE);
            ((HeaderVH) holder).iv_export.setVisibility(View.GONE);
            ((HeaderVH) holder).iv_import.setVisibility(View.GONE);
            ((HeaderVH) holder).iv_add.setOnClickListener(v -> {
                // The collection header's add icon opens CommonActivity with the import flag
                // instead of a create dialog.
                NavigationHelper.openCommonActivity(mContext, CommonActivity.FLAG_IMPORT_YOUTUBE);
            });
            ((HeaderVH) holder).iv_edit.setOnClickListener(v -> {
                NavigationHelper.openEditPlaylist(mContext, 2);
            });
        } else {
            // Each branch fills coverUrl so the cover is loaded once after the if chain.
            String coverUrl;

            //将recyclerView的position换算成各自列表中的下标
            if (isOnlinePlaylist(position)) {
                // Online items start right after header 0, so position 1 maps to index 0.
                final int i = position - 1;
                ((PlaylistVH) holder).tv_title.setText(mOnlinePlaylistEntities.get(i).getName());
                String songString = String.format(mContext.getString(R.string.playlist_songNum), mOnlinePlaylistEntities.get(i).getSongCount());
                ((PlaylistVH) holder).tv_desc.setText(songString);
                coverUrl = mOnlinePlaylistEntities.get(i).getCoverUrl();

                ((PlaylistVH) holder).itemView.setOnClickListener(v -> {
                    // The lambdas capture i and read the list when clicked, so they index whatever
                    // list the adapter holds at that moment.
                    NavigationHelper.openPlaylist(mContext, CommonActivity.FLAG_ONLINE_PLAYLIST_DETAIL, mOnlinePlaylistEntities.get(i).getPlaylistId());
                });
                ((PlaylistVH) holder).iv_menu.setOnClickListener(v -> {
                    new PlaylistMenuDialog(mContext, mOnlinePlaylistEntities.get(i),0).show();
                });
            } else if (isLocalPlaylist(position)) {
                // Subtracts the two headers above and the visible online rows. With 2 online
                // playlists shown, the local header sits at 3 and position 4 maps to index 0; a
                // collapsed online group counts as zero here.
                final int i = position - 2 - getOnlinePlaylistCount();
                ((PlaylistVH) holder).tv_title.setText(mLocalPlaylistEntities.get(i).getName());
                String songString = String.format(mContext.getString(R.string.playlist_songNum), mLocalPlaylistEntities.get(i).getSongCount());
                ((PlaylistVH) holder).tv_desc.setText(songString);
                coverUrl = mLocalPlaylistEntities.get(i).getCoverUrl();

                ((PlaylistVH) holder).itemView.setOnClickListener(v -> {
                    NavigationHelper.openPlaylist(mContext, CommonActivity.FLAG_LOCAL_PLAYLIST_DETAIL, mLocalPlaylistEntities.get(i).getPlaylistId());
                });
                ((PlaylistVH) holder).iv_menu.setOnClickListener(v -> {
                    new PlaylistMenuDialog(mContext, mLocalPlaylistEntities.get(i),2).show();
                });
            } else {
                // Three headers plus both visible groups come before this group. With 2 online and
                // 3 local playlists shown, the collection header is at 7 and position 8 gives 8 -
                // 3 - 2 - 3 = 0.
                final int i = position - 3 - getOnlinePlaylistCount() - getLocalPlaylistCount();
                ((PlaylistVH) holder).tv_title.setText(mCollectionPlaylistEntities.get(i).getName());
                String songString = String.format(mContext.getString(R.string.playlist_songNum), mCollectionPlaylistEntities.get(i).getSongCount());
                ((PlaylistVH) holder).tv_desc.setText(songString);
                coverUrl = mCollectionPlaylistEntities.get(i).getCoverUrl();
                ((PlaylistVH) holder).itemView.setOnClickListener(v -> {
                    //首先判断是不是专辑
                    OnlinePlaylistEntity playlistEntity = CollectionPlaylistIdUtils.removeSuffix(mCollectionPlaylistEntities.get(i));
                    // The entity returned by removeSuffix, not the stored one, supplies the id,
                    // name, description and cover for the album screen.
                    AlbumSummary albumSummary = new AlbumSummary(playlistEntity.getPlaylistId(),
                            playlistEntity.getName(),
                            playlistEntity.getDesc(),
                            playlistEntity.getCoverUrl());

                    // Entities of type REMOTE_BACKEND open with FLAG_ALBUM; every other type opens
                    // with FLAG_SEARCH_ALBUM.
                    if (playlistEntity.getType() == Constants.Playlist.REMOTE_BACKEND) {
                        NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
                    } else {
                        NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_SEARCH_ALBUM, albumSummary);
                    }
                });

                ((PlaylistVH) holder).iv_menu.setOnClickListener(v -> {
                    new PlaylistMenuDialog(mContext, mCollectionPlaylistEntities.get(i),4).show();
                });
            }
            // Runs for every playlist row, whichever group it belongs to, with the URL picked in
            // its branch.
            LocalMediaUtils.setLocalMusicCover(mContext, ((PlaylistVH) holder).iv_cover, coverUrl);
        }
    }

    /**
     * Turns the arrow from the collapsed angle (90) to the expanded angle (180) over
     * sArrowRotationDuration with deceleration, then clears the animation flag so later binds set
     * the angle directly.
     */
    private void arrow_90_180(View titleArrow){
        ObjectAnimator rotation = ObjectAnimator.ofFloat(titleArrow, "rotation", 90f, 180f);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setDuration(PlaylistFragment.sArrowRotationDuration).start();
        mCanArrowRotateAnimation = false;
    }

    /**
     * Reverse of arrow_90_180, turning the arrow back to the collapsed 90 degrees; it also clears
     * the flag.
     */
    private void arrow_180_90(View titleArrow){
        ObjectAnimator rotation = ObjectAnimator.ofFloat(titleArrow, "rotation", 180f, 90f);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setDuration(PlaylistFragment.sArrowRotationDuration).start();
        mCanArrowRotateAnimation = false;
    }

    /**
     * Headers are always counted, so with every group collapsed the list still shows three rows.
     * For example, 2 online, 3 hidden local and 4 collection playlists give 3 + 2 + 0 + 4 = 9. The
     * hide checks here repeat those already inside the get*Count methods.
     */
    @Override
    public int getItemCount() {


        int count = mHeaderCount;
        if(!mHideOnlinePlaylist){
            count += getOnlinePlaylistCount();
        }
        if(!mHideLocalPlaylist){
            count += getLocalPlaylistCount();
        }
        if(!mHideCollectionPlaylist){
            count += getCollectionPlaylistCount();
        }
        return count;
    }

    /**
     * Uses the same position tests as onBindViewHolder; the header test must come first because
     * isLocalPlaylist's range includes the local header.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {

            return TYPE_HEADER;
        } else if (isOnlinePlaylist(position)) {

            return TYPE_ONLINE;
        } else if (isLocalPlaylist(position)) {

            return TYPE_LOCAL;
        } else {

            return TYPE_COLLECTION;
        }
    }

    /**
     * Flips the flag before notifying, so getItemCount already reflects the new size when
     * RecyclerView asks for it. The range uses the real list size because the visible count is
     * zero while collapsed: with 5 online playlists, expanding inserts positions 1 to 5 and
     * collapsing removes the same five. Returns the new hidden state.
     */
    public boolean hideOnlinePlaylist() {
        if (mHideOnlinePlaylist) {
            //展开
            mHideOnlinePlaylist = false;
            // The header is rebound on the next layout pass, after mCanArrowRotateAnimation has
            // been set below, so its bind sees the armed flag and animates.
            notifyItemChanged(0);
            notifyItemRangeInserted(1, getOnlinePlaylistCount_real());
            //要启动旋转动画
            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_online_playlist_hide", false).apply();

        } else {
            //合上
            mHideOnlinePlaylist = true;
            notifyItemChanged(0);
            notifyItemRangeRemoved(1, getOnlinePlaylistCount_real());
            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_online_playlist_hide", true).apply();
        }

        return mHideOnlinePlaylist;
    }


    /**
     * Same steps as hideOnlinePlaylist, shifted by the online group: the local header sits at the
     * visible online count plus one, and its items start right after it. With 2 online and 3 local
     * playlists shown, collapsing rebinds position 3 and removes positions 4 to 6.
     */
    public boolean hideLocalPlaylist() {
        if (mHideLocalPlaylist) {
            //展开
            mHideLocalPlaylist = false;

            notifyItemChanged(getOnlinePlaylistCount() + 1);
            notifyItemRangeInserted(getOnlinePlaylistCount() + 2, getLocalPlaylistCount_real());
            //要启动旋转动画
            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_local_playlist_hide", false).apply();
        } else {
            //合上
            mHideLocalPlaylist = true;
            notifyItemChanged(getOnlinePlaylistCount() + 1);
            notifyItemRangeRemoved(getOnlinePlaylistCount() + 2, getLocalPlaylistCount_real());
            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_local_playlist_hide", true).apply();
        }
        return mHideLocalPlaylist;
    }

    /**
     * Same pattern for the last group, whose header follows both visible groups and two headers.
     * With 2 online and 3 local playlists shown, it rebinds 7 and inserts or removes from 8.
     * Unlike the other two, it returns nothing.
     */
    public void hideCollectionPlaylist() {
        if (mHideCollectionPlaylist) {
            //展开
            mHideCollectionPlaylist = false;

            notifyItemChanged(getOnlinePlaylistCount() + 2 + getLocalPlaylistCount());
            notifyItemRangeInserted(getOnlinePlaylistCount() + 3 + getLocalPlaylistCount(), getCollectionPlaylistCount_real());
            //要启动旋转动画
            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_collection_playlist_hide", false).apply();
        } else {
            //合上
            mHideCollectionPlaylist = true;
            notifyItemChanged(getOnlinePlaylistCount() + 2 + getLocalPlaylistCount());
            notifyItemRangeRemoved(getOnlinePlaylistCount() + 3 + getLocalPlaylistCount(), getCollectionPlaylistCount_real());
            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_collection_playlist_hide", true).apply();
        }
    }

    //设置在线歌单数据
    public void setOnlinePlaylistEntities(List<OnlinePlaylistEntity> onlinePlaylistEntities) {

        // Replaces the list reference only and issues no notify, so callers must refresh the
        // adapter; a null list counts as empty.
        mOnlinePlaylistEntities = onlinePlaylistEntities;
    }

    //设置本地歌单数据
    public void setLocalPlaylistEntities(List<LocalPlaylistEntity> localPlaylistEntities) {

        // Same as the online setter: a reference swap with no notification.
        mLocalPlaylistEntities = localPlaylistEntities;
    }

    //收藏的歌单数据（网络）
    public List<OnlinePlaylistEntity> getCollectionPlaylistEntities() {
        // Returns the adapter's own list, so changes made through it show up in the counts and in
        // binding.
        return mCollectionPlaylistEntities;
    }

    public void setCollectionPlaylistEntities(List<OnlinePlaylistEntity> collectionPlaylistEntities) {
        // A reference swap without notify, like the other setters.
        mCollectionPlaylistEntities = collectionPlaylistEntities;
    }

    public List<OnlinePlaylistEntity> getOnlinePlaylistEntities() {
        return mOnlinePlaylistEntities;
    }

    public List<LocalPlaylistEntity> getLocalPlaylistEntities() {
        return mLocalPlaylistEntities;
    }

    /**
     * Header positions move with the visible sizes. With 2 online and 3 local playlists shown, the
     * headers are at 0, 3 and 7; collapsing the online group moves the other two to 1 and 5.
     */
    private boolean isHeader(int position) {
        return position == 0
                || position == getOnlinePlaylistCount() + 1
                || position == getOnlinePlaylistCount() + getLocalPlaylistCount() + 2;
    }

    public boolean isOnlineHeader(int position) {
        return position == 0;
    }

    public boolean isLocalHeader(int position) {
        return position == getOnlinePlaylistCount() + 1;
    }

    public boolean isCollectionHeader(int position) {
        return position == getOnlinePlaylistCount() + getLocalPlaylistCount() + 2;
    }

    /**
     * Matches nothing while the online group is collapsed or empty, since the upper bound becomes
     * 1.
     */
    public boolean isOnlinePlaylist(int position) {
        return position > 0 && position < getOnlinePlaylistCount() + 1;
    }

    public boolean isLocalPlaylist(int position) {
        // The range starts at header 1's position, so callers must test isLocalHeader first.
        return position >= getOnlinePlaylistCount() + 1
                && position < getOnlinePlaylistCount() + getLocalPlaylistCount() + 2;
    }

    /**
     * Visible count, zero while the group is collapsed or its list is null; all position math uses
     * these visible counts.
     */
    public int getOnlinePlaylistCount() {
        return mHideOnlinePlaylist ? 0 : (mOnlinePlaylistEntities != null) ? mOnlinePlaylistEntities.size() : 0;
    }

    public int getLocalPlaylistCount() {
        return mHideLocalPlaylist ? 0 : (mLocalPlaylistEntities != null) ? mLocalPlaylistEntities.size() : 0;
    }

    public int getCollectionPlaylistCount() {

        return mHideCollectionPlaylist ? 0 : (mCollectionPlaylistEntities != null) ? mCollectionPlaylistEntities.size() : 0;
    }

    /**
     * The same total as getItemCount, summed in a different order.
     */
    public int getVisibleDataSize() {

        return getOnlinePlaylistCount() + mHeaderCount + getLocalPlaylistCount() + getCollectionPlaylistCount();
    }

    /**
     * The real count ignores the collapse flag; it feeds the header labels and the ranges the hide
     * methods insert or remove.
     */
    public int getOnlinePlaylistCount_real() {

        return (mOnlinePlaylistEntities != null) ? mOnlinePlaylistEntities.size() : 0;
    }

    public int getLocalPlaylistCount_real() {

        return (mLocalPlaylistEntities != null) ? mLocalPlaylistEntities.size() : 0;
    }

    public int getCollectionPlaylistCount_real() {

        return (mCollectionPlaylistEntities != null) ? mCollectionPlaylistEntities.size() : 0;
    }

    /**
     * Holds the views of one playlist row; the subtitle view is stored as tv_desc.
     */
    static class PlaylistVH extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_desc;
        ImageView iv_cover;
        ImageView iv_menu;

        PlaylistVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_menu = itemView.findViewById(R.id.iv_menu);
        }
    }

    /**
     * One holder type serves all three headers, so each bind resets the icons and listeners that
     * differ between them.
     */
    static class HeaderVH extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_count;
        ImageView iv_add;
        ImageView iv_arrow;
        ImageView iv_edit;
        ImageView iv_import;
        ImageView iv_export;

        HeaderVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_add = itemView.findViewById(R.id.iv_add);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
            iv_edit = itemView.findViewById(R.id.iv_edit);
            iv_import = itemView.findViewById(R.id.iv_import);
            iv_export = itemView.findViewById(R.id.iv_export);
        }
    }

    /**
     * Lets the host handle the local header's import and export icons; the adapter calls it only
     * from those icons, which appear only with permission.
     */
    public interface OnPlayListBtnClickListener {

        void onImport();

        void onExport();
    }
}
