/*
 * Lists singers by name and cover on top of the search adapter base, matches search keywords
 * against each singer's name and opens a singer page on tap.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

public class SingerAdapter extends BaseSearchAdapter<Singer.Artist> {

    public SingerAdapter(Context context) {
        super(context, R.layout.item_singer);
    }

    /**
     * Empties the inherited list in place and redraws; does nothing while no list is set.
     */
    public void clear() {

        if(null != mData) {

            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public String getMatchContent(int position) {

        // Offers no display text for matching; matching by name is done in isMatchContent.
        return "";
    }

    @Override
    public boolean isMatchContent(int position, String keywords) {
        // Delegates to the base isMatch with the singer's name.
        return isMatch(mData.get(position).name, keywords);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {


        final Singer.Artist artist = mData.get(position);

        ImageView iv_cover = (ImageView)holder.getView(R.id.iv_cover);

        holder.setText(R.id.tv_title, artist.name);
        Picasso.get().load(artist.cover).into(iv_cover);

        holder.itemView.setOnClickListener(v -> {

            int fragment;
            // reviewRes() picks the target screen: FLAG_MP3_MORE when it is true,
            // FLAG_SINGER_DETAIL otherwise.
            if(DownloadPermissionUtils.reviewRes()) {
                fragment = CommonActivity.FLAG_MP3_MORE;
            } else {
                fragment = CommonActivity.FLAG_SINGER_DETAIL;
            }

            // Either way, the summary carries the artist's defaultAlbum as its id, with an empty
            // description.
            NavigationHelper.openAlbum(mContext, fragment, new AlbumSummary(artist.defaultAlbum, artist.name, "", artist.cover));
        });
    }
}
