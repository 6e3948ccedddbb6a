/*
 * Renders the home screen as one RecyclerView list built from several data sources that are set
 * separately: a slideshow banner, four shortcut buttons, a singer grid, a horizontal topic-music
 * strip, a free-MP3 song list and hot playlists. getItemViewType maps each position to a row type
 * from fixed offsets plus the current singer and MP3 counts. getItemCount adds the same counts,
 * and onBindViewHolder subtracts those offsets to index into the right list, so these three must
 * change together. onAttachedToRecyclerView gives each row type a span width on the grid. Taps
 * either open another screen through NavigationHelper or replace the local play queue and start
 * playback.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.xuexiang.xui.widget.banner.anim.select.RotateEnter;
import com.xuexiang.xui.widget.banner.anim.unselect.NoAnimExist;
import com.xuexiang.xui.widget.banner.widget.banner.BannerItem;
import com.xuexiang.xui.widget.banner.widget.banner.SimpleImageBanner;
import com.xuexiang.xui.widget.banner.widget.banner.base.BaseBanner;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OtherPlaylist;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned for every position after the hot-playlist title, and its span branch is also the
     * span lookup's default.
     */
    public static final int TYPE_HOT = 9;
    private static final int TYPE_HEADER_0 = 0;
    private static final int TYPE_HEADER_1 = 1;
    private static final int TYPE_SINGER_TITLE = 2;
    private static final int TYPE_HOT_TITLE = 8;
    private static final int TYPE_SINGER = 3;
    private static final int TYPE_TOPIC_MUSIC_TITLE = 4;
    private static final int TYPE_TOPIC_MUSIC = 5;
    private static final int TYPE_MP3_TITLE = 6;
    private static final int TYPE_MP3 = 7;
    /**
     * One inner adapter shared by every topic-music row; setTopicMusic fills it with songs and
     * onBindViewHolder attaches it once per holder.
     */
    private TopicMusicAdapter mTopicMusicAdapter;
    /**
     * Banner from the most recently bound header 0 row; it stays null until header 0 is bound with
     * slideshow data, so startSlide and stopSlide do nothing before then.
     */
    private SimpleImageBanner mViewPager;
    /**
     * Built once in onHeader0VH; once it is non-null the banner counts as configured, so later
     * binds neither rebuild it nor pick up new slideshow data.
     */
    private List<BannerItem> mBannerData;
    private Context mContext;
    private Album mMP3Data;
    private Album mTopicMusic;
    private Singer mSingerData;
    /**
     * Starts empty rather than null so getItemCount still reports the seven fixed rows plus
     * singers and songs before hot playlists arrive; setting it to null makes the whole list
     * empty.
     */
    private List<OnlinePlaylistEntity> mHotPlaylistData = new ArrayList<>();
    private OtherPlaylist.OtherPlaylistData mOtherPlaylistData;

    public HomePageAdapter(Context context) {
        mContext = context;
        mTopicMusicAdapter = new TopicMusicAdapter(mContext);
    }

    /**
     * Picks a layout per row type. The singer, topic-music and MP3 titles share one header layout,
     * and any type not listed, which is TYPE_HOT in practice, gets the album tile layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER_0) {
            return new Header0VH(LayoutInflater.from(mContext)
                    .inflate(R.layout.header0_homepage, parent, false));
        } else if (viewType == TYPE_HEADER_1) {
            return new Header1VH(LayoutInflater.from(mContext)
                    .inflate(R.layout.header1_homepage, parent, false));
        } else if (viewType == TYPE_HOT_TITLE) {
            return new HotTitleVH(LayoutInflater.from(mContext)
                    .inflate(R.layout.header_title, parent, false));
        } else if (viewType == TYPE_SINGER_TITLE) {
            return new SingerTitleVH(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mp3_header, parent, false));
        } else if (viewType == TYPE_SINGER) {
            return new SingerVH(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_homepage_singer, parent, false));
        } else if (viewType == TYPE_TOPIC_MUSIC_TITLE) {
            return new TopicMusicTitleVH(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mp3_header, parent, false));
        } else if (viewType == TYPE_TOPIC_MUSIC) {
            return new TopicMusicVH(LayoutInflater.from(mContext)
                    .inflate(R.layout.rv_topic_music, parent, false));
        } else if (viewType == TYPE_MP3_TITLE) {
            return new MP3TitleVH(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mp3_header, parent, false));
        } else if (viewType == TYPE_MP3) {
            return new MP3VH(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mp3, parent, false));
        } else {
            return new AlbumViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_homepage_album, parent, false));
        }
    }

    /**
     * Binds by row type and derives list indexes from the same offsets getItemViewType uses. Data
     * is read from the fields at bind or tap time, and only setTopicMusic notifies anything, so
     * other rows change only after this adapter is notified.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER_0) {
            // Without slideshow data the banner is left unconfigured, and it is set up on the
            // first bind that finds data.
            if (mOtherPlaylistData != null && mOtherPlaylistData.getSlideshowVOs() != null) {
                mViewPager = ((Header0VH) holder).viewPager;
                onHeader0VH();
            }
        } else if (getItemViewType(position) == TYPE_HEADER_1) {
            Header1VH vh = (Header1VH) holder;
            // Each shortcut reads mOtherPlaylistData when tapped, not when bound, so data set
            // after binding is still used; a missing list makes the tap do nothing.
            vh.ll_hot.setOnClickListener(v -> {
                if (mOtherPlaylistData == null) return;
                OtherPlaylist.HotSongList hotSongList = mOtherPlaylistData.getHotSongList();
                if (hotSongList == null) return;
                AlbumSummary albumSummary = new AlbumSummary(hotSongList.getId(), hotSongList.getName(), "", hotSongList.getCoverUrl());
                NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            });
            vh.ll_weekly.setOnClickListener(v -> {
                if (mOtherPlaylistData == null) return;
                OtherPlaylist.WeekTopList weekTopList = mOtherPlaylistData.getWeekTopList();
                if (weekTopList == null) return;
                AlbumSummary albumSummary = new AlbumSummary(weekTopList.getId(), weekTopList.getName(), "", weekTopList.getCoverUrl());
                NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            });
            vh.ll_latest.setOnClickListener(v -> {
                if (mOtherPlaylistData == null) return;
                OtherPlaylist.NewSongList newSongList = mOtherPlaylistData.getNewSongList();
                if (newSongList == null) return;
                AlbumSummary albumSummary = new AlbumSummary(newSongList.getId(), newSongList.getName(), "", newSongList.getCoverUrl());
                NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            });
            vh.ll_ranking.setOnClickListener(v -> {
                NavigationHelper.openCommonActivity(mContext, CommonActivity.FLAG_RANKING);
            });
        } else if (getItemViewType(position) == TYPE_SINGER_TITLE) {
            ((SingerTitleVH) holder).tv_title.setText(mContext.getString(R.string.hot_singer));
            holder.itemView.setOnClickListener(v -> {
                NavigationHelper.openCommonActivity(mContext, CommonActivity.FLAG_HOME_SINGER_MORE);
            });
        } else if (getItemViewType(position) == TYPE_SINGER) {
            // Singer rows start at position 3, right after the singer title, so with six artists
            // positions 3 to 8 map to indexes 0 to 5.
            int index = position - 3;
            Singer.Artist artist = mSingerData.artists.get(index);
            SingerVH vh = (SingerVH) holder;
            vh.tv_title.setText(artist.name);
            Picasso.get().load(artist.cover).into(vh.iv_cover);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int firstPageType = CommonActivity.FLAG_SINGER_DETAIL;
                    // When DownloadPermissionUtils.reviewRes() is true, the tap opens the
                    // FLAG_MP3_MORE page instead of singer detail; in both cases the artist's
                    // defaultAlbum is passed as the album id.
                    if (DownloadPermissionUtils.reviewRes()) {
                        firstPageType = CommonActivity.FLAG_MP3_MORE;
                    }
                    NavigationHelper.openAlbum(mContext, firstPageType, new AlbumSummary(artist.defaultAlbum, artist.name, "", artist.cover));
                }
            };
            holder.itemView.setOnClickListener(listener);
            vh.iv_cover.setOnClickListener(listener);
        } else if (getItemViewType(position) == TYPE_TOPIC_MUSIC_TITLE) {
            ((TopicMusicTitleVH) holder).tv_title.setText(mContext.getString(R.string.topic_music));
            holder.itemView.setOnClickListener(v -> {
                // A null mTopicMusic or any missing level of its nested data throws here, and the
                // tap only logs the exception.
                try {
                    AlbumSummary albumSummary = new AlbumSummary(mTopicMusic.getData().getInfos().getId(), mContext.getString(R.string.topic_music), "", "");
                    NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_HOME_TOPIC_MUSIC_MORE, albumSummary);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (getItemViewType(position) == TYPE_TOPIC_MUSIC) {
            TopicMusicVH vh = (TopicMusicVH) holder;
            // The shared inner adapter is attached only on the first bind of a holder; its songs
            // come from setTopicMusic, not from this bind.
            if (vh.recyclerView.getAdapter() == null) {
                vh.recyclerView.setAdapter(mTopicMusicAdapter);
                mTopicMusicAdapter.notifyDataSetChanged();
            }
        } else if (getItemViewType(position) == TYPE_MP3_TITLE) {
            ((MP3TitleVH) holder).tv_title.setText("Free MP3");
            holder.itemView.setOnClickListener(v -> {
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_HOME_MP3_MORE,
                        new AlbumSummary("", "Free MP3", "", ""));
            });
        } else if (getItemViewType(position) == TYPE_MP3) {
            // Six fixed rows come before the first song: two headers, the singer, topic and MP3
            // titles, and the topic strip. The first song therefore sits at singerCount() + 6, so
            // with six singers position 12 maps to song 0.
            int index = position - singerCount() - 6;
            List<Album.Song> data = mMP3Data.getData().getSongs();
            MP3VH vh = (MP3VH) holder;
            vh.title.setText(data.get(index).getTitle());
            vh.subtitle.setText(data.get(index).getChannelTitle());
            Picasso.get().load(data.get(index).getCoverUrl()).into(vh.iv_cover);
            // A tap converts the whole song list captured at bind time to LocalMusicVO, replaces
            // the local player queue with it, then plays the tapped song.
            holder.itemView.setOnClickListener(v -> {
                List<LocalMusicVO> list = new ArrayList<>();
                for (Album.Song song : data) {
                    list.add(LocalMusicVO.parseLocalMusic(song));
                }
                PlayerDataLocalMusic.getInstance().replaceAll(list);
                PlayerUtils.play(mContext, LocalMusicVO.parseLocalMusic(data.get(index)));
            });
        } else if (getItemViewType(position) == TYPE_HOT_TITLE) {
            ((HotTitleVH) holder).tv_title.setText(mContext.getString(R.string.hot_playlist));
        } else {
            // The hot title adds a seventh fixed row before the playlists, so with six singers and
            // four songs position 17 maps to playlist 0.
            int index = position - singerCount() - mp3Count() - 7;

            AlbumViewHolder holder1 = (AlbumViewHolder) holder;
            holder1.tv_title.setText(mHotPlaylistData.get(index).getName());

            Picasso.get().load(mHotPlaylistData.get(index).getCoverUrl()).into(holder1.iv_cover);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playlist is looked up again on tap, so it reflects mHotPlaylistData at
                    // that moment; as with singers, reviewRes() switches the page to
                    // FLAG_MP3_MORE.
                    OnlinePlaylistEntity playlistEntity = mHotPlaylistData.get(index);
                    int firstPageType = CommonActivity.FLAG_ALBUM;
                    if (DownloadPermissionUtils.reviewRes()) {
                        firstPageType = CommonActivity.FLAG_MP3_MORE;
                    }
                    NavigationHelper.openAlbum(mContext, firstPageType, new AlbumSummary(playlistEntity.getPlaylistId(), playlistEntity.getName(), playlistEntity.getDesc(), playlistEntity.getCoverUrl()));
                }
            };
            holder.itemView.setOnClickListener(listener);
            holder1.iv_cover.setOnClickListener(listener);
        }
    }

    /**
     * The seven fixed rows are the two headers, the four titles and the topic strip, which is
     * counted even without topic data. For example, six singers, four songs and three playlists
     * give 20 rows, the last at position 19.
     */
    @Override
    public int getItemCount() {
        return mHotPlaylistData == null ? 0 : singerCount() + mp3Count() + mHotPlaylistData.size() + 7;
    }

    /**
     * Returns zero when the MP3 album, its data or its song list is missing, because the exception
     * from the null access is caught.
     */
    public int mp3Count() {
        try {
            return mMP3Data.getData().getSongs().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns zero when no singer data is set or its artist list is null, by catching the
     * resulting exception.
     */
    public int singerCount() {
        try {
            return mSingerData.artists.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Requires a GridLayoutManager, since any other manager fails the cast; a null manager skips
     * span setup. Banner, shortcuts, titles, the topic strip and each MP3 row take 6 spans, a
     * singer 2 and a hot playlist 3, so singers fit three and playlists two in the width of one
     * such full row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        // An unknown type falls back to the same half-width tile as a hot
                        // playlist.
                        default:
                        case TYPE_HOT:
                            return 3;
                        case TYPE_HEADER_0:
                        case TYPE_HEADER_1:
                        case TYPE_SINGER_TITLE:
                        case TYPE_TOPIC_MUSIC_TITLE:
                        case TYPE_TOPIC_MUSIC:
                        case TYPE_MP3_TITLE:
                        case TYPE_MP3:
                        case TYPE_HOT_TITLE:
                            return 6;
                        case TYPE_SINGER:
                            return 2;
                    }
                }
            });
        }
    }

    /**
     * Walks the sections in order for s singers and m songs. Positions 0 and 1 are headers and 2
     * is the singer title; singers fill 3 to 2+s. Then come the topic title at 3+s, the topic
     * strip at 4+s and the MP3 title at 5+s. Songs fill 6+s to 5+s+m, the hot title is 6+s+m, and
     * every later position is a hot playlist.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_0;
        } else if (position == 1) {
            return TYPE_HEADER_1;
        } else if (position == 2) {
            return TYPE_SINGER_TITLE;
        } else if (position >= 2 && position <= 2 + singerCount()) {
            return TYPE_SINGER;
        } else if (position == 2 + singerCount() + 1) {
            return TYPE_TOPIC_MUSIC_TITLE;
        } else if (position == 2 + singerCount() + 2) {
            return TYPE_TOPIC_MUSIC;
        } else if (position == 2 + singerCount() + 3) {
            return TYPE_MP3_TITLE;
        } else if (position >= 2 + singerCount() + 3 && position <= 2 + singerCount() + 3 + mp3Count()) {
            return TYPE_MP3;
        } else if (position == 2 + singerCount() + 4 + mp3Count()) {
            return TYPE_HOT_TITLE;
        } else {
            return TYPE_HOT;
        }
    }

    /**
     * Like setSingerData, setOtherPlaylistData and setHotPlaylistData, this only stores the value,
     * and the list shows it after the adapter is notified.
     */
    public void setMP3Data(Album value) {
        mMP3Data = value;
    }

    /**
     * Also hands the song list to the inner topic adapter and refreshes it; if the album or its
     * nested data is missing, the exception is logged and the inner adapter keeps its previous
     * songs.
     */
    public void setTopicMusic(Album value) {
        mTopicMusic = value;
        try {
            mTopicMusicAdapter.setData(mTopicMusic.getData().getSongs());
            mTopicMusicAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSingerData(Singer value) {
        mSingerData = value;
    }

    public void setOtherPlaylistData(OtherPlaylist.OtherPlaylistData value) {
        mOtherPlaylistData = value;
    }

    public void setHotPlaylistData(List<OnlinePlaylistEntity> value) {
        mHotPlaylistData = value;
    }

    /**
     * Resumes banner auto-scrolling, doing nothing until header 0 has been bound with slideshow
     * data.
     */
    public void startSlide() {
        try {
            if (mViewPager != null) mViewPager.goOnScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses banner auto-scrolling under the same condition as startSlide.
     */
    public void stopSlide() {
        try {
            if (mViewPager != null) mViewPager.pauseScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only when mOtherPlaylistData has slideshows. It converts each slideshow to a
     * BannerItem with its title and image, sets the enter animation, wires taps and starts
     * scrolling, all once per adapter.
     */
    private void onHeader0VH() {
        if (mBannerData == null) {
            List<OtherPlaylist.Slideshow> slideshowList = mOtherPlaylistData.getSlideshowVOs();
            mBannerData = new ArrayList<>();
            for (OtherPlaylist.Slideshow slideshow : slideshowList) {
                BannerItem item = new BannerItem();
                item.setTitle(slideshow.getTitle());
                item.setImgUrl(slideshow.getImgUrl());
                mBannerData.add(item);
            }
            mViewPager.setSelectAnimClass(RotateEnter.class)
                    .setUnselectAnimClass(NoAnimExist.class)
                    .setSource(mBannerData).setOnItemClickListener(new BaseBanner.OnItemClickListener<BannerItem>() {
                @Override
                public void onItemClick(View view, BannerItem item, int position) {
                    // Positions beyond the slideshow list are ignored.
                    if (position >= slideshowList.size()) return;
                    OtherPlaylist.Slideshow slideshow = slideshowList.get(position);
                    int type = slideshow.getType();
                    // Type 0 plays the slide's extra data as an online track using the slide's
                    // title and image. Type 3 opens the extra data as a URI with ACTION_VIEW and
                    // logs any failure to start an activity. Other types do nothing.
                    if (type == 0) {
                        OnlineMusicVO onlineMusicVO = new OnlineMusicVO("", slideshow.getExtraData()
                                , slideshow.getTitle(), "", slideshow.getImgUrl());
                        PlayerUtils.play(mContext, onlineMusicVO);
                    } else if (type == 3) {
                        try {
                            Uri uri = Uri.parse(slideshow.getExtraData());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).startScroll();
        }
    }

    class SingerTitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        SingerTitleVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.title);
        }
    }

    class Header1VH extends RecyclerView.ViewHolder {
        LinearLayout ll_weekly, ll_hot, ll_ranking, ll_latest;
        ImageView iv_weekly, iv_hot, iv_ranking, iv_latest;

        Header1VH(View itemView) {
            super(itemView);
            ll_weekly = itemView.findViewById(R.id.ll_weekly);
            ll_hot = itemView.findViewById(R.id.ll_hot);
            ll_ranking = itemView.findViewById(R.id.ll_ranking);
            ll_latest = itemView.findViewById(R.id.ll_latest);
            iv_weekly = itemView.findViewById(R.id.iv_weekly);
            iv_hot = itemView.findViewById(R.id.iv_hot);
            iv_ranking = itemView.findViewById(R.id.iv_ranking);
            iv_latest = itemView.findViewById(R.id.iv_latest);
        }
    }

    class Header0VH extends RecyclerView.ViewHolder {
        SimpleImageBanner viewPager;

        Header0VH(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewPager);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title;

        AlbumViewHolder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    class MP3VH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView title, subtitle;

        MP3VH(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            // The option container turns invisible but keeps its space, while the position view is
            // removed from layout.
            itemView.findViewById(R.id.optionContainer).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.position).setVisibility(View.GONE);
        }
    }

    class MP3TitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        MP3TitleVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.title);
        }
    }

    class HotTitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        HotTitleVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    class TopicMusicVH extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        TopicMusicVH(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }

    class TopicMusicTitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        TopicMusicTitleVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.title);
        }
    }

    class SingerVH extends RecyclerView.ViewHolder {
        TextView tv_title;
        ImageView iv_cover;

        SingerVH(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
