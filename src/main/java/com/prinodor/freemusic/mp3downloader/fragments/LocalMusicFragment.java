/*
 * Shows local music in four swipeable tabs: songs, singers, albums and folders. Each tab has its
 * own RecyclerView and adapter. One LiveData pack from LocalMusicViewModel refreshes all four
 * adapters together in onLocalMusicChange. Tapping a singer, album or folder group opens its
 * detail screen. The data reloads through getMusic when an update_local_music event arrives, or on
 * resume when sDataDeleteCount is above zero.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.GroupAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabPageAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentLocalMusicBinding;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.TextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalMusicViewModel;
import com.prinodor.freemusic.mp3downloader.views.RvFastScroller;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalMusicFragment extends BaseFragment {

    /**
     * Public and static so code outside this fragment can raise it. onResume reloads once when it
     * is above zero and then resets it to 0, so several deletions cause a single reload.
     */
    public static int sDataDeleteCount; //本地文件数据有被删除

    private LocalMusicViewModel mViewModel;

    private RecyclerView mRv_music;
    private RecyclerView mRv_singer;
    private RecyclerView mRv_album;
    private RecyclerView mRv_folder;

    private LocalMusicItemAdapter mLocalMusicItemAdapter; //单曲
    private GroupAdapter mGroupAdapter_singer; //歌手
    private GroupAdapter mGroupAdapter_album; //专辑
    private GroupAdapter mGroupAdapter_folder; //文件夹

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLocalMusicBinding binding = FragmentLocalMusicBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(LocalMusicViewModel.class);
        binding.setViewModel(mViewModel);
        binding.setLifecycleOwner(this);

        // The songs page uses a different layout from the three group pages. Each layout must
        // contain a RecyclerView with the id recyclerView, because the lookups below rely on it.
        View vMusic = inflater.inflate(R.layout.view_search_list, container, false);
        View vSinger = inflater.inflate(R.layout.view_local_music, container, false);
        View vAlbum = inflater.inflate(R.layout.view_local_music, container, false);
        View vFolder = inflater.inflate(R.layout.view_local_music, container, false);

        mRv_music = vMusic.findViewById(R.id.recyclerView);
        mRv_singer = vSinger.findViewById(R.id.recyclerView);
        mRv_album = vAlbum.findViewById(R.id.recyclerView);
        mRv_folder = vFolder.findViewById(R.id.recyclerView);
        RvFastScroller.initFastScroller(mRv_music);
        RvFastScroller.initFastScroller(mRv_singer);
        RvFastScroller.initFastScroller(mRv_album);
        RvFastScroller.initFastScroller(mRv_folder);

        //local music
        mLocalMusicItemAdapter = new LocalMusicItemAdapter(activity);
        // Only the songs page gets a list toolbar, tied to its adapter. The instance is not kept
        // in a field.
        new ListToolBar(activity, vMusic, mLocalMusicItemAdapter);
        //singer
        mGroupAdapter_singer = new GroupAdapter(activity, GroupAdapter.TYPE_SINGER);
        //album
        mGroupAdapter_album = new GroupAdapter(activity, GroupAdapter.TYPE_ALBUM);
        //folder
        mGroupAdapter_folder = new GroupAdapter(activity, GroupAdapter.TYPE_FOLDER);

        //歌手
        mGroupAdapter_singer.setOnItemClickListener((view, music) -> {
            // All three group adapters open the same detail screen flag and pass on the clicked
            // group item.
            NavigationHelper.openLocalMusicGroupDetail(activity, CommonActivity.FLAG_LOCAL_MUSIC_GROUP_DETAIL, music);
        });
        //专辑
        mRv_album.setLayoutManager(new GridLayoutManager(activity, 2));
        mGroupAdapter_album.setOnItemClickListener((view, music) -> {
            NavigationHelper.openLocalMusicGroupDetail(activity, CommonActivity.FLAG_LOCAL_MUSIC_GROUP_DETAIL, music);
        });
        //文件夹
        mGroupAdapter_folder.setOnItemClickListener((view, music) -> {
            NavigationHelper.openLocalMusicGroupDetail(activity, CommonActivity.FLAG_LOCAL_MUSIC_GROUP_DETAIL, music);
        });

        mRv_music.setAdapter(mLocalMusicItemAdapter);
        mRv_singer.setAdapter(mGroupAdapter_singer);
        mRv_album.setAdapter(mGroupAdapter_album);
        mRv_folder.setAdapter(mGroupAdapter_folder);
        mRv_singer.addItemDecoration(new MySpaceItemDecoration(activity));
        // Spacing for the two-column grid. Positions 0 and 1 form the first row and get 20dp of
        // top space. Even positions are the left column (20dp left, 10dp right) and odd positions
        // the right column (10dp left, 20dp right), giving 20dp at both edges and 10+10=20dp
        // between columns. For example, position 3 is in the right column and gets no top space.
        mRv_album.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position < 2) {
                    outRect.top = DensityUtils.dp2px(activity, 20);
                }
                if (position % 2 == 0) {
                    outRect.left = DensityUtils.dp2px(activity, 20);
                    outRect.right = DensityUtils.dp2px(activity, 10);
                } else {
                    outRect.left = DensityUtils.dp2px(activity, 10);
                    outRect.right = DensityUtils.dp2px(activity, 20);
                }
            }
        });
        mRv_folder.addItemDecoration(new MySpaceItemDecoration(activity));

        // Pages and titles are listed in the same order: songs, singers, albums, folders.
        List<View> viewList = new ArrayList<>();
        viewList.add(vMusic);
        viewList.add(vSinger);
        viewList.add(vAlbum);
        viewList.add(vFolder);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.music));
        titles.add(getString(R.string.singer));
        titles.add(getString(R.string.album));
        titles.add(getString(R.string.folder));

        binding.viewPager.setAdapter(new TitleTabPageAdapter(viewList, titles));
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // Runs after setupWithViewPager, which creates the tabs from the pager adapter, and uses
        // the same titles list.
        TextTabLayoutUtils.setCustomTab(activity, binding.tabLayout, titles);

        mViewModel.getLiveData().observe(this, this::onLocalMusicChange);
        return binding.getRoot();
    }

    /**
     * Full refresh with no diffing: each adapter takes its list from the pack and is told that its
     * whole data set changed.
     */
    private void onLocalMusicChange(LocalMusicViewModel.LocalMusicPack localMusicPack) {
        //local_music
        mLocalMusicItemAdapter.setData(localMusicPack.localMusics);
        mLocalMusicItemAdapter.notifyDataSetChanged();

        //singer
        mGroupAdapter_singer.setData(localMusicPack.groupSingers);
        mGroupAdapter_singer.notifyDataSetChanged();

        //album
        mGroupAdapter_album.setData(localMusicPack.groupAlbums);
        mGroupAdapter_album.notifyDataSetChanged();

        //folder
        mGroupAdapter_folder.setData(localMusicPack.groupFolders);
        mGroupAdapter_folder.notifyDataSetChanged();
    }

    //有本地数据被删除时，回到页面后刷新
    @Override
    public void onResume() {
        super.onResume();
        // The counter is reset only after the reload is requested, so any number of deletions made
        // while the screen was away triggers one getMusic call.
        if (sDataDeleteCount > 0) {
            mViewModel.getMusic();
            sDataDeleteCount = 0;
        }
    }

    //删除本地歌曲后，需要更新一下UI
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Other messages are ignored. Reloading keeps all four tabs in step after a song is
        // deleted.
        switch (event.getMsg()) {
            case "update_local_music":
                mViewModel.getMusic();
                break;
        }
    }
}
