/*
 * Shows a list of online playlists in a RecyclerView, optionally with a YouTube attribution row at
 * the top and up to three native ad slots mixed in. The kind of each row depends only on its
 * position: row 0 is the attribution row when enabled, the fixed positions in mAdPositions are ads
 * when ads are on, and every other row is an album. getItemCount adds the extra rows, and
 * getRealAlbumItemPosition maps a row back to its index in mData. Tapping an album opens it,
 * unless the caller has set a listener, which then receives the tap.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    //item type
    private static final int TYPE_ALBUM = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_YT_FLAG = 2;
    /**
     * When true, row 0 is the attribution row and every album index shifts by one.
     */
    private boolean mShowYtFlag;

    private List<OnlinePlaylistEntity> mData = new ArrayList<>();
    /**
     * An ad follows every five rows, and at most sAdInterval - 2 = 3 ad slots exist.
     */
    private static final int sAdInterval = 5;
    private boolean mShowAd = false;
    /**
     * Filled only by the constructors that take isShowAd, and read only when mShowAd is true.
     */
    private List<Integer> mAdPositions = new ArrayList<>();

    private FP.IAction2<View, OnlinePlaylistEntity> mOnItemClickListener;

    public AlbumAdapter(Context context) {
        mContext = context;
    }

    public AlbumAdapter(Context context, boolean isShowAd) {
        this(context);
        mShowAd = isShowAd;
        updateAdPositions();
    }

    public AlbumAdapter(Context context, boolean isShowAd, boolean isShowYtFlag) {
        this(context, isShowAd);
        mShowYtFlag = isShowYtFlag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder; any type other than flag or ad becomes an
        // album row.
        if (viewType == TYPE_YT_FLAG) {
            return new YtFlagVH(LayoutInflater.from(mContext).inflate(R.layout.item_powered_by_yt, parent, false));
        } else if (viewType == TYPE_AD) {
            return new AdVH(LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false));
        } else {
            return new AlbumVH(LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_YT_FLAG) {
            // Opens the YouTube site. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext
            // is not an Activity.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://www.youtube.com"));
                mContext.startActivity(intent);
            });
        } else if (getItemViewType(position) == TYPE_ALBUM) {
            AlbumVH albumVH = (AlbumVH) holder;
            // The index is computed at bind time and captured by the click listener below, so it
            // matches the data only until the row is rebound.
            int realPosition = getRealAlbumItemPosition(position);
            albumVH.tv_title.setText(mData.get(realPosition).getName());
            albumVH.tv_desc.setText(mData.get(realPosition).getDesc());
            Picasso.get().load(mData.get(realPosition).getCoverUrl()).into(albumVH.iv_cover);
            albumVH.itemView.setOnClickListener(v -> {
                // Without a listener from the caller, the album opens through NavigationHelper
                // with a summary built from the entity.
                if (mOnItemClickListener == null) {
                    OnlinePlaylistEntity playlistEntity = mData.get(realPosition);
                    NavigationHelper.openAlbum(mContext,
                            CommonActivity.FLAG_ALBUM, new AlbumSummary(playlistEntity.getPlaylistId(),
                                    playlistEntity.getName(), playlistEntity.getDesc(), playlistEntity.getCoverUrl()));
                } else {
                    mOnItemClickListener.invoke(v, mData.get(realPosition));
                }
            });
        } else {
            AdVH adVH = (AdVH) holder;

            // An ad slot stays empty until at least three ads (sAdInterval - 2) are available. The
            // slot's index in mAdPositions, 0 to 2, selects which ad to inflate.
            int size = NativeAdvancedAd.getInstance().getAdSize();
            if (size < sAdInterval - 2) {
                return;
            }
            int realAdPosition = mAdPositions.indexOf(position);
            if (realAdPosition == -1) {
                return;
            }
            if (realAdPosition >= size) {
                realAdPosition = 0;
            }
            NativeAdvancedAd.inflateAd(realAdPosition, adVH.nativeAdView);
        }
    }

    /**
     * Rebinds every ad row, since their content comes from NativeAdvancedAd and not from mData.
     */
    public void notifyAdChanged() {
        for (Integer index : mAdPositions) {
            notifyItemChanged(index);
        }
    }

    /**
     * Subtracts the ad rows that come before the position, then one more for the attribution row.
     * With ads at 5, 11 and 17: row 8 lies between 5 and 11 and becomes 7, and row 13 lies between
     * 11 and 17 and becomes 11. Any row past 17 loses 3, and rows before 5 are unchanged.
     */
    private int getRealAlbumItemPosition(int position) {
        int realPosition = position;
        if (mShowAd) {
            if (realPosition > mAdPositions.get(mAdPositions.size() - 1)) {
                realPosition -= 3;
            } else {
                for (int index = 0; index < mAdPositions.size() - 1; ++index) {
                    if (mAdPositions.get(index) < realPosition && mAdPositions.get(index + 1) > realPosition) {
                        realPosition -= index + 1;
                    }
                }
            }
        }
        return mShowYtFlag ? realPosition - 1 : realPosition;
    }

    @Override
    public int getItemCount() {
        // Example with ads on and no attribution row: 12 albums give 12 / 5 = 2 ads and 14 rows.
        // 20 albums give 4 ads, capped at 3, so 23 rows.
        int dataSize = mData == null ? 0 : mData.size();
        dataSize = mShowYtFlag ? dataSize + 1 : dataSize;
        if (mShowAd) {
            int nativeAdCount = dataSize / sAdInterval;
            return nativeAdCount >= sAdInterval - 2 ? dataSize + sAdInterval - 2 : dataSize + nativeAdCount;
        }
        return dataSize;
    }

    @Override
    public int getItemViewType(int position) {
        if (mShowYtFlag) {
            if (position == 0) {
                return TYPE_YT_FLAG;
            }
        }
        if (!mShowAd) {
            return TYPE_ALBUM;
        }
        if (mAdPositions.contains(position)) {
            return TYPE_AD;
        } else {
            return TYPE_ALBUM;
        }
    }

    /**
     * Computes index * 5 + index - 1 for index 1 to 3, giving rows 5, 11 and 17, so each ad
     * follows five non-ad rows. These positions are fixed whatever the data size, and getItemCount
     * decides how many of them are reachable.
     */
    private void updateAdPositions() {
        for (int index = 1; index <= sAdInterval - 2; ++index) {
            mAdPositions.add(index * sAdInterval + index - 1);
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, and makes no notify call.
     */
    public void setData(List<OnlinePlaylistEntity> data) {
        mData = data;
    }

    /**
     * Empties that same list in place, so the caller's list is cleared too.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(FP.IAction2<View, OnlinePlaylistEntity> listener) {
        mOnItemClickListener = listener;
    }

    static class AlbumVH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_desc;

        AlbumVH(View view) {
            super(view);
            iv_cover = view.findViewById(R.id.iv_cover);
            tv_title = view.findViewById(R.id.tv_title);
            tv_desc = view.findViewById(R.id.tv_subtitle);
        }
    }

    static class AdVH extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdView;

        AdVH(View view) {
            super(view);
            nativeAdView = view.findViewById(R.id.nativeAdView);
            // With ads removed, the ad view gets zero height so the slot takes no space.
            if (AdUtils.isRemoveAd()) {
                ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
                layoutParams.height = 0;//not show placeholder
                nativeAdView.setLayoutParams(layoutParams);
            }
        }
    }

    static class YtFlagVH extends RecyclerView.ViewHolder {

        YtFlagVH(View itemView) {
            super(itemView);
        }
    }
}
