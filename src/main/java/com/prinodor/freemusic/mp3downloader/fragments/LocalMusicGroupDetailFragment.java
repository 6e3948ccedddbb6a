/*
 * Lists the songs of one local group and removes a song from the list when an update_local_music
 * event names its file path. The songs come from the shared LocalMediaUtils.mCurIGroupMusic, which
 * is cleared in onDestroy only when the activity is finishing. The static sLocalMusicVOS carries
 * the current list between getInstance, onCreateView and onEvent.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.views.RvFastScroller;

import java.util.ArrayList;

public class LocalMusicGroupDetailFragment extends BaseFragment {

    private LocalMusicItemAdapter mAdapter;
    /**
     * Static, so every instance shares it. getInstance seeds it, and onCreateView replaces it with
     * the shared group's songs when a group is set.
     */
    private static ArrayList<LocalMusicVO> sLocalMusicVOS;

    public static LocalMusicGroupDetailFragment getInstance(ArrayList<LocalMusicVO> localMusicVOS) {
        LocalMusicGroupDetailFragment fragment = new LocalMusicGroupDetailFragment();
        sLocalMusicVOS = localMusicVOS;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music_group_detail, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new LocalMusicItemAdapter(activity);
        RvFastScroller.initFastScroller(recyclerView);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // With no group set, the adapter stays empty and the list from getInstance is used only by
        // onEvent.
        if (LocalMediaUtils.mCurIGroupMusic != null) {
            sLocalMusicVOS = LocalMediaUtils.mCurIGroupMusic.getLocalMusics();
            mAdapter.setData(sLocalMusicVOS);
            mAdapter.notifyDataSetChanged();
        }

        return view;
    }

    @Override
    public void onEvent(MessageEvent event) {
        switch (event.getMsg()) {
            case "update_local_music":
                //删除歌曲后需要移除
                String filePath = event.getExtraString();
                // Removes only the first song whose path equals the event's extra string, and
                // breaks straight away so the loop does not keep iterating the changed list. The
                // adapter is refreshed even if nothing matched.
                for (ILocalMusic music : sLocalMusicVOS) {
                    if (music.getFilePath().equals(filePath)) {
                        sLocalMusicVOS.remove(music);
                        break;
                    }
                }
                mAdapter.setData(sLocalMusicVOS);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared group when the screen closes, so the next detail screen doesn't show
        // this one's songs; a screen made again (e.g. turned) keeps it and shows it again.
        if (activity.isFinishing()) {
            LocalMediaUtils.mCurIGroupMusic = null;
        }
        super.onDestroy();
    }
}
