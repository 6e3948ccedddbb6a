/*
 * Feeds a RecyclerView with channel summaries, with an optional first row linking to YouTube and
 * up to three native ad rows mixed in. Row count, row type and data index all come from two
 * settings: the flag switch and the fixed ad rows 5, 11 and 17. For that reason getItemCount,
 * getItemViewType and getRealChannelItemPosition must agree on them. onBindViewHolder acts by
 * holder class: the flag row opens a browser, channel rows show title, subtitle and cover and
 * report clicks to the listener, and ad rows fill a native ad chosen by the row's index among the
 * ad rows.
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
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ChannelAdapter使用需知
 * <p>
 * 一. 基本使用
 * <p>
 * 常用 构造方法有以下几种
 * <p>
 * {@link #ChannelAdapter(Context)}
 * <p>
 * {@link #ChannelAdapter(Context, boolean)}
 * <p>
 * {@link #ChannelAdapter(Context, boolean, boolean)}
 * <p>
 * 数据通过{@link #setData(List)}方法设置
 * <p>
 * 点击事件 接口 {@link FP.IAction2}
 * <p>
 * 二. 广告的展示
 * <p>
 * 关于广告的展示
 * 广告一共有3个，展示的规则：
 * 在{@link #sAdInterval}个item之后展示一条广告。
 * 也就是大概每隔{@link #sAdInterval}个item就展示一条广告
 * <p>
 * {@link #ChannelAdapter(Context)}这个构造方法不展示广告
 * <p>
 * 可以使用{@link #ChannelAdapter(Context, boolean)}或{@link #ChannelAdapter(Context, boolean,  boolean)}
 * 这个构造方法中的第二个参数来指定是否展示广告
 * <p>
 * 三. Youtube标识的展示
 * <p>
 * {@link #ChannelAdapter(Context, boolean, boolean)}的第三个参数指定是否在第一项展示YouTube标识
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_YT_FLAG = 2;
    private static final int TYPE_AD = 1;
    private static final int TYPE_ALBUM = 0;
    /**
     * Number of channel rows before each ad. With 5, updateAdPositions places ads at rows 5, 11
     * and 17, with five other rows in each gap.
     */
    private static final int sAdInterval = 5;
    private List<ChannelSummary> mData = new ArrayList<>();
    private Context mContext;
    private boolean mShowAd = false;
    /**
     * Adapter rows that hold ads, in ascending order. It stays empty for the one-argument
     * constructor, and every read of it is reached only when mShowAd is true.
     */
    private List<Integer> mAdPositions = new ArrayList<>();
    private boolean mShowYtFlag;
    private FP.IAction2<View, ChannelSummary> mOnItemClickListener;

    public ChannelAdapter(Context context) {
        mContext = context;
    }

    /**
     * Ad positions are filled only here, so only this constructor and the three-argument one that
     * delegates to it produce ad rows.
     */
    public ChannelAdapter(Context context, boolean showAd) {
        this(context);
        mShowAd = showAd;
        updateAdPositions();
    }

    public ChannelAdapter(Context context, boolean showAd, boolean showYtFlag) {
        this(context, showAd);
        // The flag is set after delegation, and updateAdPositions does not read it. The ads
        // therefore stay at rows 5, 11 and 17 whether or not the flag takes row 0, which leaves
        // only four channel rows before the first ad when it does.
        mShowYtFlag = showYtFlag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_YT_FLAG) {
            return new YtFlagVH(LayoutInflater.from(mContext).inflate(R.layout.item_powered_by_yt, parent, false));
        } else if (viewType == TYPE_AD) {
            return new AdVH(LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false));
        } else {
            return new ChannelVH(LayoutInflater.from(mContext).inflate(R.layout.item_channel, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof YtFlagVH) {
            // The listener is set on every bind because holders are recycled.
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity.
            holder.itemView.setOnClickListener(view -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setData(Uri.parse("https://www.youtube.com"));
                mContext.startActivity(browserIntent);
            });
        } else if (holder instanceof ChannelVH) {
            ChannelVH channelVH = (ChannelVH) holder;
            // Maps the adapter row to a data index, skipping the flag row and any ad rows above
            // it. The click lambda below captures this value, so a click reports the item bound
            // here.
            int realChannelItemPosition = getRealChannelItemPosition(position);
            channelVH.tv_title.setText(mData.get(realChannelItemPosition).getTitle());
            channelVH.tv_desc.setText(mData.get(realChannelItemPosition).getDesc());
            mData.get(realChannelItemPosition).getCoverUrl();
            Picasso.get()
                    .load(mData.get(realChannelItemPosition).getCoverUrl())
                    .into(channelVH.iv_cover);

            channelVH.itemView.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.invoke(view, mData.get(realChannelItemPosition));
                }
            });
        } else {
            AdVH adVH = (AdVH) holder;
            int displayAdSize = NativeAdvancedAd.getInstance().getAdSize();
            // With fewer than three loaded native ads, the ad row is left unfilled.
            if (displayAdSize < 3) return;
            // Row 5 gives index 0, row 11 index 1 and row 17 index 2, so each ad row shows a
            // different loaded ad.
            int index = mAdPositions.indexOf(position);
            if (index != -1) {
                NativeAdvancedAd.inflateAd(index >= displayAdSize ? 0 : index, adVH.nativeAdView);
            }
        }
    }

    /**
     * 返回 位置数据 中的真实位置
     *
     * @param adapterPosition 适配器中的真实位置
     * @return 位置数据 中的真实位置（去掉YouTube的标识和广告）
     */
    private int getRealChannelItemPosition(int adapterPosition) {
        // The ad positions count the flag row, so they are compared with the position before the
        // flag is taken off.
        int rowPosition = adapterPosition;
        if (mShowYtFlag) {//如果展示了YT标识，去掉YT标识 计算
            adapterPosition--;
        }
        if (!mShowAd) {
            return adapterPosition;
        }
        // Past the last ad row, all three ads lie above, so three rows are taken off. Without the
        // flag, row 20 maps to 17; with the flag, row 20 maps to 16.
        if (rowPosition > mAdPositions.get(mAdPositions.size() - 1)) {//防止出现越界的问题
            return adapterPosition - 3;
        }
        // Rows above the first ad need no ad correction.
        if (rowPosition < mAdPositions.get(0)) {
            return adapterPosition;
        }

        // Example with the flag shown: row 7 becomes 6, falls between ads 5 and 11 at i = 0, and
        // maps to 6 - 1 = 5, the sixth channel.
        for (int i = 0; i < mAdPositions.size() - 1; i++) {
            if (mAdPositions.get(i) < rowPosition && mAdPositions.get(i + 1) > rowPosition) {
                //位于第i个和第i+1个广告之间，减去前面的广告数
                return adapterPosition - (i + 1);
            }
        }
        // Reached only when rowPosition equals an ad row, which getItemViewType never gives to a
        // channel holder.
        return adapterPosition;
    }

    /**
     * 返回item总数（数据 + YouTube标识 + 广告）
     */
    @Override
    public int getItemCount() {
        int size = mData == null ? 0 : mData.size();
        //如果Youtube标识展示了 就加1
        if (mShowYtFlag) {
            size++;
        }
        //检查广告
        if (!mShowAd) {
            return size;
        }
        // At most three ads are counted. With 12 items and the flag, size is 13, and 13 / 5 = 2
        // ads are added for 15 rows, holding ads at 5 and 11. Fifteen or more rows get all three.
        if (size / sAdInterval >= 3) {
            size = size + 3;
        } else {
            size = size + size / sAdInterval;
        }
        return size;
    }

    /**
     * 根据条件返回布局类型 专辑类型（0） 或者 广告特定（1） 或者 YouTube标识（2）
     */
    @Override
    public int getItemViewType(int position) {
        // The flag check comes first so row 0 stays the flag even with ads on. The first ad row is
        // 5, so the two never meet.
        if (mShowYtFlag && position == 0) {
            return TYPE_YT_FLAG;
        } else if (!mShowAd) {
            return TYPE_ALBUM;
        } else {
            if (mAdPositions.contains(position)) {
                return TYPE_AD;
            } else {
                return TYPE_ALBUM;
            }
        }
    }


    /**
     * 更新展示广告的 位置集合
     */
    private void updateAdPositions() {
        for (int i = 1; i <= 3; i++) {
            // i * 5 + i - 1 adds one row for each earlier ad: i = 1 gives 5, i = 2 gives 11, i = 3
            // gives 17.
            mAdPositions.add(i * sAdInterval + i - 1);
        }
    }

    public void setData(List<ChannelSummary> data) {
        // Keeps the caller's list itself and does not notify. Callers refresh the view, and
        // clear() later empties this same list.
        mData = data;
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(FP.IAction2<View, ChannelSummary> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    static class ChannelVH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_desc;

        ChannelVH(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
        }
    }

    static class AdVH extends BaseViewHolder {
        NativeAdLayout nativeAdView;

        AdVH(View itemView) {
            super(itemView);
            nativeAdView = itemView.findViewById(R.id.nativeAdView);
            // When ads are removed or the permission check fails, the ad view is collapsed to zero
            // height rather than dropping the row, so row counts and ad positions stay the same.
            if (AdUtils.isRemoveAd() || !DownloadPermissionUtils.hasBbPermission()) {
                ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
                layoutParams.height = 0;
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
