/*
 * Builds a two-page ViewPager, one page for running downloads and one for finished downloads, each
 * with its own adapter, and feeds both from a DownloadViewModel's LiveData. The host must be a
 * CommonActivity, because onCreateView casts to it to route the header menu to showMenu. Menu
 * items map by position to view-model actions, or to opening EditMusicFragment in a new
 * CommonActivity. The running list is reloaded on every onResume, while the finished list follows
 * its LiveData.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.DownloadedAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.DownloadingAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabPageAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.TextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.DownloadViewModel;
import com.prinodor.freemusic.mp3downloader.views.RvFastScroller;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads page, in two tabs: the Aria tasks still running (a tap pauses, resumes or retries
 * a task, the cross deletes it) and the finished downloads (a tap plays, the menu icon opens the
 * song menu). The toolbar menu starts, pauses or deletes all tasks, or opens the editor of the
 * finished downloads.
 */
public class DownloadFragment extends BaseFragment {

    /**
     * The EditMusicFragment type of the finished downloads.
     */
    private static final int EDIT_MUSIC_TYPE_DOWNLOADED = 2;

    private DownloadViewModel mViewModel;
    private DownloadingAdapter mDownloadingAdapter;
    private DownloadedAdapter mDownloadedAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);

        // Only the finished page uses the search-list layout, which the ListToolBar filters.
        View vDownloading = inflater.inflate(R.layout.view_local_music, container, false);
        View vDownloaded = inflater.inflate(R.layout.view_search_list, container, false);
        // Both pages use the same recyclerView id in different layouts, so each lookup is done on
        // its own inflated page.
        RecyclerView rvDownloading = vDownloading.findViewById(R.id.recyclerView);
        RecyclerView rvDownloaded = vDownloaded.findViewById(R.id.recyclerView);

        mDownloadingAdapter = new DownloadingAdapter(activity);
        rvDownloading.setLayoutManager(new LinearLayoutManager(activity));
        rvDownloading.setAdapter(mDownloadingAdapter);
        rvDownloading.addItemDecoration(new MySpaceItemDecoration(activity));

        mDownloadedAdapter = new DownloadedAdapter(activity);
        // Not stored: whatever it adds to the page and adapter is set up by its constructor.
        new ListToolBar(activity, vDownloaded, mDownloadedAdapter);
        mDownloadedAdapter.setOnMenuClickListener((v, entity) ->
                new LocalMusicMenuDialog(activity, entity).show());
        rvDownloaded.setLayoutManager(new LinearLayoutManager(activity));
        RvFastScroller.initFastScroller(rvDownloaded);
        rvDownloaded.setAdapter(mDownloadedAdapter);

        // The page order must match the titles order, since tab i shows title i.
        List<View> viewList = new ArrayList<>();
        viewList.add(vDownloading);
        viewList.add(vDownloaded);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.download_downloading));
        titles.add(getString(R.string.download_downloaded));

        // Pages and titles are passed as two parallel lists, matched by index.
        viewPager.setAdapter(new TitleTabPageAdapter(viewList, titles));
        tabLayout.setupWithViewPager(viewPager);
        // Applied after setupWithViewPager, which rebuilds the tabs from the adapter.
        TextTabLayoutUtils.setCustomTab(activity, tabLayout, titles);

        ((CommonActivity) activity).setOnMenuClickListener(v -> showMenu());

        // Created after the adapters exist, so the first values observed land in adapters that are
        // already attached.
        mViewModel = ViewModelProviders.of(this).get(DownloadViewModel.class);
        observeData();

        return view;
    }

    private void observeData() {
        // Each emission replaces the running-task rows and redraws them all.
        mViewModel.getDownloadingLiveData().observe(this, list -> {
            mDownloadingAdapter.setData(list);
            mDownloadingAdapter.notifyDataSetChanged();
        });
        mViewModel.getDownloadedLiveData().observe(this, list -> {
            mDownloadedAdapter.setData(list);
            mDownloadedAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Tasks started elsewhere show up each time the page comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The reloaded tasks come back through getDownloadingLiveData.
        mViewModel.updateDownloadingTask();
    }

    private void showMenu() {
        // The dialog reports the tapped row by position, so this array's order must stay in step
        // with the switch cases 0 to 3.
        String[] items = {
                getString(R.string.download_start_all),
                getString(R.string.download_pause_all),
                getString(R.string.download_delete_all),
                getString(R.string.edit_music)
        };
        new BaseAlertDialogBuilder(activity)
                .setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            // Starting and pausing all tasks act at once, with no confirmation,
                            // unlike deleting.
                            mViewModel.allStart();
                            break;
                        case 1:
                            mViewModel.allStop();
                            break;
                        case 2:
                            confirmDeleteAll();
                            break;
                        case 3:
                            openEditDownloaded();
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }

    /**
     * Cancelling every task also deletes the partly downloaded files, so it is asked first.
     */
    private void confirmDeleteAll() {
        // The count comes from the adapter, so it is the number of rows shown now. With none, no
        // dialog opens and nothing is cancelled.
        int count = mDownloadingAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        // String.format fills the message's placeholder with the count, so 3 rows give a message
        // naming 3 items.
        new BaseAlertDialogBuilder(activity)
                .setTitle(R.string.delete)
                .setMessage(String.format(getString(R.string.msg_delete_items), count))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.confirm, (dialog, which) -> mViewModel.allCancel())
                .show();
    }

    private void openEditDownloaded() {
        Intent intent = new Intent(activity, CommonActivity.class);
        // KEY_ACTIVITY_TYPE makes CommonActivity show the edit page, and KEY_TYPE tells that page
        // to list the finished downloads.
        intent.putExtra(CommonActivity.KEY_ACTIVITY_TYPE, CommonActivity.FLAG_EDIT_MUSIC);
        intent.putExtra(EditMusicFragment.KEY_TYPE, EDIT_MUSIC_TYPE_DOWNLOADED);
        startActivity(intent);
    }
}
