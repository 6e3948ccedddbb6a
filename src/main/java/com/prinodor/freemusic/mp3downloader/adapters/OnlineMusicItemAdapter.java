/*
 * Renders OnlineMusicVO tracks from mData, optionally behind a first row that opens the YouTube
 * website and mixed with up to three native ad rows. Adapter positions map to data indexes through
 * getItemViewType, getRealMusicItemPosition and getItemCount, which all depend on mAdPositions,
 * filled once in the constructor as 5, 11 and 17, and on the flag row at position 0. Tapping a
 * track either rebuilds the PlayerDataLocalMusic queue (when its download URL starts with "http"),
 * hands the track to the item listener, or rebuilds the PlayerData queue and plays it. Download
 * permission is read once at construction; search matching reads mData_origin by position.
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

import androidx.annotation.NonNull;

import com.facebook.ads.NativeAdLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineMusicItemAdapter extends BaseSearchAdapter<OnlineMusicVO> {

    private static final int TYPE_MUSIC = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_YT_FLAG = 2;

    /**
     * Number of track rows between ads; updateAdPositions turns it into positions 5, 11 and 17.
     */
    private static final int sAdInterval = 5;

    private FP.IAction2<View, IOnlineMusic> mOnItemClickListener;
    private FP.IAction2<View, IOnlineMusic> mOnMenuClickListener;

    private boolean mShowAd = false;
    /**
     * Adapter positions of the ad rows; holds exactly three entries once the constructor has run.
     */
    private List<Integer> mAdPositions = new ArrayList<>();
    /**
     * Read once, so a later permission change is not reflected by this adapter.
     */
    private boolean mHasDownloadPermission = false;

    /**
     * When true, position 0 is the flag row and every data index shifts by one.
     */
    private boolean mShowYtFlag;

    public OnlineMusicItemAdapter(Context context, boolean showAd, boolean showYtFlag) {
        super();
        mContext = context;
        mShowAd = showAd;
        mShowYtFlag = showYtFlag;
        mHasDownloadPermission = DownloadPermissionUtils.hasDownloadPermission();
        // Must run only once; a second call would append three more positions.
        updateAdPositions();
    }

    public OnlineMusicItemAdapter(Context context) {
        this(context, false, false);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_YT_FLAG) {
            return new YtFlagVH(LayoutInflater.from(mContext).inflate(R.layout.item_powered_by_yt, parent, false));
        }
        if (viewType == TYPE_AD) {
            return new AdVH(LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false));
        }
        return new OnlineMusicItemVH(LayoutInflater.from(mContext).inflate(R.layout.item_online_music, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // Branches on getItemViewType rather than on holder class, so it has to match
        // onCreateViewHolder.
        if (getItemViewType(position) == TYPE_YT_FLAG) {
            holder.itemView.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse("https://www.youtube.com"));
                mContext.startActivity(i);
            });
        } else if (getItemViewType(position) == TYPE_MUSIC) {
            OnlineMusicItemVH itemvh = (OnlineMusicItemVH) holder;
            // Turns the adapter position into an mData index by skipping the flag row and the ad
            // rows above it.
            int realPos = getRealMusicItemPosition(position);
            OnlineMusicVO data = mData.get(realPos);

            // Only a non-null download URL starting with "http" sets this; those rows hide the
            // menu, play from the local queue and download through downloadMP3.
            boolean isLocal = (null != data.getDownloadUrl() && data.getDownloadUrl().startsWith("http"));
            if (isLocal) {
                itemvh.iv_menu.setVisibility(View.GONE);
            } else {
                // A recycled holder may come from a row without a menu.
                itemvh.iv_menu.setVisibility(View.VISIBLE);
            }
            if (data.isPlaying()) {
                itemvh.tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color));
            } else {
                itemvh.tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_title_color));
            }
            itemvh.tv_title.setText(data.getTitle());
            itemvh.tv_desc.setText(data.getAuthor());
            Picasso.get().load(data.getCoverUrl()).into(itemvh.iv_cover);
            itemvh.itemView.setOnClickListener(v -> {
                if (isLocal) {
                    // Converts all of mData, so the local queue holds every row, and then plays
                    // the tapped one.
                    ArrayList<LocalMusicVO> localMusicVOS = new ArrayList<>();
                    for (OnlineMusicVO onlineMusic : mData) {
                        localMusicVOS.add(LocalMusicVO.parseLocalMusic(onlineMusic));
                    }
                    PlayerDataLocalMusic.getInstance().replaceAll(localMusicVOS);
                    PlayerUtils.play(mContext, LocalMusicVO.parseLocalMusic(data));
                } else {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.invoke(v, data);
                    } else {
                        // With no item listener, the whole list replaces the PlayerData queue
                        // before the tapped track plays.
                        List<OnlineMusicVO> operateDataList = new ArrayList<>();
                        for (IOnlineMusic onlineMusic : mData)
                            operateDataList.add(OnlineMusicVO.parseOnlineMusic(onlineMusic));
                        PlayerData.getInstance().replaceAll(operateDataList);
                        PlayerUtils.play(mContext, data);
                    }
                }
            });
            itemvh.iv_menu.setOnClickListener(v -> {
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.invoke(v, data);
                }
            });
            // Download icons are shown only if permission was granted at construction; each tap
            // still checks read/write permission.
            if (mHasDownloadPermission) {
                itemvh.iv_download.setVisibility(View.VISIBLE);
                itemvh.iv_download.setOnClickListener(v -> {
                    if (AppPermissionUtils.isHasReadWritePermission()) {
                        if (isLocal) {
                            DownloadUtils.downloadMP3(mContext, LocalMusicVO.parseLocalMusic(data));
                        } else {
                            DownloadUtils.downloadWithCount(mContext, data);
                        }
                    }
                });
            } else {
                itemvh.iv_download.setVisibility(View.GONE);
            }
        } else {
            AdVH adVH = (AdVH) holder;
            int adSize = NativeAdvancedAd.getInstance().getAdSize();
            // With fewer than three loaded ads, the ad row is left unbound.
            if (adSize < 3) {
                return;
            }
            // The slot index picks the ad: position 11 is slot 1, so it shows ad 1.
            int adIdx = mAdPositions.indexOf(position);
            if (adIdx != -1) {
                NativeAdvancedAd.inflateAd(adIdx < adSize ? adIdx : 0, adVH.nativeAdView);
            }
        }
    }

    /**
     * Re-runs the ad branch of onBindViewHolder for positions 5, 11 and 17.
     */
    public void notifyAdChanged() {
        for (int ad_position : mAdPositions) {
            notifyItemChanged(ad_position);
        }
    }

    private int getRealMusicItemPosition(int position) {
        if (mShowAd) {
            // A row after the last ad has all three ads above it; for example, position 20 becomes
            // 17.
            if (position > mAdPositions.get(mAdPositions.size() - 1)) {
                // 最后一条特殊处理
                position = position - 3;
            } else {
                // A row between ad i and ad i+1 has i+1 ads above it, so position 7 becomes 6;
                // rows before the first ad keep their position.
                for (int i = 0; i < mAdPositions.size() - 1; i++) {
                    if (mAdPositions.get(i) < position && mAdPositions.get(i + 1) > position) {
                        position = position - (i + 1);
                    }
                }
            }
        }
        // Position 3 with the flag row shown ends as index 2; position 20 ends as 16.
        if (mShowYtFlag) {
            position = position - 1;
        }
        return position;
    }

    private void updateAdPositions() {
        for (int i = 1; i <= 3; i++) {
            // i=1 gives 5, i=2 gives 11, i=3 gives 17, so each ad follows five track rows.
            int pos = i * sAdInterval + i - 1;
            mAdPositions.add(pos);
        }
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int datacnt = mData == null ? 0 : mData.size();
        if (mShowYtFlag) {
            datacnt = datacnt + 1; // 数据加1条
        }
        if (!mShowAd) {
            return datacnt;
        } else {
            // The 3 here must match the three ad positions. For example, 12
            // tracks plus the flag row give 13, so 2 ads and 15 rows, with ads at 5 and 11.
            int adcount = datacnt / sAdInterval;
            if (adcount >= 3) {
                adcount = 3;
            }
            return datacnt + adcount;
        }
    }

    @Override
    public String getMatchContent(int position) {
        // The position indexes mData_origin directly, with no flag or ad offset.
        return this.mData_origin.get(position).getTitle();
    }

    @Override
    public boolean isMatchContent(int position, String keyword) {
        OnlineMusicVO vo = this.mData_origin.get(position);
        if (vo == null) {
            return false;
        }
        // A row matches when either its title or its author passes isMatch; null entries never
        // match.
        return isMatch(vo.getTitle(), keyword) || isMatch(vo.getAuthor(), keyword);
    }

    @Override
    public int getItemViewType(int position) {
        // The flag check comes first, so position 0 is never an ad while the flag row is shown.
        if (mShowYtFlag && position == 0) {
            return TYPE_YT_FLAG;
        }
        if (!mShowAd) {
            return TYPE_MUSIC;
        }
        return mAdPositions.contains(position) ? TYPE_AD : TYPE_MUSIC;
    }

    public void setOnItemClickListener(FP.IAction2<View, IOnlineMusic> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnMenuClickListener(FP.IAction2<View, IOnlineMusic> onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    /**
     * Plain holder; its tap handler is set in onBindViewHolder.
     */
    static class YtFlagVH extends BaseViewHolder {

        YtFlagVH(View itemView) {
            super(itemView);
        }
    }

    static class OnlineMusicItemVH extends BaseViewHolder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_desc;
        ImageView iv_menu;
        ImageView iv_download;

        OnlineMusicItemVH(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_menu = itemView.findViewById(R.id.iv_menu);
            iv_download = itemView.findViewById(R.id.iv_download);
        }
    }

    static class AdVH extends BaseViewHolder {

        NativeAdLayout nativeAdView;

        AdVH(View itemView) {
            super(itemView);
            nativeAdView = itemView.findViewById(R.id.nativeAdView);
            // Decided once, when the holder is created: the ad view collapses to zero height when
            // ads are removed or hasBbPermission is false.
            if (AdUtils.isRemoveAd() || !DownloadPermissionUtils.hasBbPermission()) {
                ViewGroup.LayoutParams lp = nativeAdView.getLayoutParams();
                lp.height = 0;
                nativeAdView.setLayoutParams(lp);
            }
        }
    }
}
