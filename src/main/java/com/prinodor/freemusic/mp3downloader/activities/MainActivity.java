/*
 * Hosts the app's main screen, three pages in a ViewPager tied to a TabLayout with custom
 * icon-and-title tabs. onCreate builds the pages and tabs, then reads the floating-window setting,
 * sets up the media notification and runs the update check once per process. The activity talks to
 * the pages only through EventBus MessageEvent strings: slideshow start or stop for the home page,
 * and scroll-to-top when a selected tab is tapped again. Static fields carry state across
 * instances: sIsAlive tracks whether an instance exists, and sCheckNewVersion limits the update
 * check to the first creation.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabFragmentAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.fragments.HomeFragment;
import com.prinodor.freemusic.mp3downloader.fragments.PlaylistFragment;
import com.prinodor.freemusic.mp3downloader.fragments.UserFragment;
import com.prinodor.freemusic.mp3downloader.my.MyRoundedCornersTransformation;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.ImageTextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.utils.MediaSessionUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.UpdateVersionUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends SearchToolBarActivity {

    private static final int MAX_RETRY_COUNT = 1;

    /**
     * True from onCreate until onDestroy. It is static, so other classes can read it without a
     * reference to the activity.
     */
    public static boolean sIsAlive;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Static, so it outlives this activity instance and stays false for the rest of the process
     * once checkNewVersion has run.
     */
    private static boolean sCheckNewVersion = true;

    private int mRetryCount = 0;

    public static final int AD_INTERVAL = 10;
    public static boolean sIsAdOpened;
    public static long sLastShowAdTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsAlive = true;
        setContentView(R.layout.activity_main);
        // Must run before the media notification and the update check, because it sets the content
        // view's tabs and pages first.
        initComponent();
        initConfig();
        MediaSessionUtils.getInstance().initNotify(this);
        checkNewVersion();
    }

    /**
     * Called on every onResume, but the "key_first_use" preference is cleared once the dialog has
     * been shown, so it appears at most once.
     */
    private void showImportDataDialog() {
        try {
            // Without both storage and download permissions it returns before touching the
            // preference, so the prompt can still appear on a later resume.
            if (!DownloadUtils.hasExternalStoragePermission(MainActivity.this) || !DownloadPermissionUtils.hasBbPermission()) {
                return;
            }
            // Only checks whether that package is installed. If it is absent,
            // NameNotFoundException jumps to the catch and both the dialog and the preference
            // write are skipped.
            getPackageManager().getPackageInfo("com.freemusic.himusic.light", 0);
            if (PrefsUtils.getBoolean("key_first_use", true)) {
                new BaseAlertDialogBuilder(this)
                        .setMessage("这是一个全新的应用，是否需要导入旧的Hi Music数据？")
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

                        })
                        .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                            NavigationHelper.openCommonActivity(MainActivity.this, CommonActivity.FLAG_MERGE_DATA);
                        }).show();

                // Written right after show() rather than in a button handler, so cancelling still
                // counts as having seen the prompt.
                PrefsUtils.putBoolean("key_first_use", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initComponent() {
        super.initComponent();
        mTabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.homeViewPager);
        // Four is above the three pages, so every fragment stays alive and keeps its state while
        // the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        initViewPager();
        // Must come after initViewPager, because the tab custom views are created there.
        // requireNonNull throws if a tab or its custom view is missing.
        initMainTabLayout();
    }

    private void initMainTabLayout() {
        // Tapping the home tab while it is already selected posts a scroll-to-top event. The tab
        // indices 0, 1 and 2 must match the order of the lists built in initViewPager.
        Objects.requireNonNull(Objects.requireNonNull(mTabLayout.getTabAt(0)).getCustomView()).setOnClickListener(view -> {
            if (mTabLayout.getSelectedTabPosition() == 0) {
                EventBus.getDefault().post(new MessageEvent("homepage_scroll_top"));
            }
            Objects.requireNonNull(mTabLayout.getTabAt(0)).select();
        });

        Objects.requireNonNull(Objects.requireNonNull(mTabLayout.getTabAt(1)).getCustomView()).setOnClickListener(view -> {
            if (mTabLayout.getSelectedTabPosition() == 1) {
                EventBus.getDefault().post(new MessageEvent("playlist_scroll_top"));
            }
            Objects.requireNonNull(mTabLayout.getTabAt(1)).select();
        });

        // The Me page has no scroll-to-top, so its tab only switches tabs.
        Objects.requireNonNull(Objects.requireNonNull(mTabLayout.getTabAt(2)).getCustomView()).setOnClickListener(view -> {
            Objects.requireNonNull(mTabLayout.getTabAt(2)).select();
        });
    }

    private void initViewPager() {
        // The title, fragment and icon lists are matched by index, so all three must keep the same
        // order and length.
        List<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();

        titleList.add(getString(R.string.home));
        titleList.add(getString(R.string.player_playlist));
        titleList.add(getString(R.string.user));

        fragmentList.add(new HomeFragment());
        fragmentList.add(new PlaylistFragment());
        fragmentList.add(new UserFragment());

        // 准备图标
        List<Drawable> iconList = new ArrayList<>();
        iconList.add(getDrawable(R.drawable.ic_tab_home)); // 第一个图标
        iconList.add(getDrawable(R.drawable.ic_tab_playlist)); // 第二个图标
        iconList.add(getDrawable(R.drawable.ic_tab_user)); // 第三个图标

        TitleTabFragmentAdapter homeTitleTabFragmentAdapter = new TitleTabFragmentAdapter(getSupportFragmentManager(), titleList, fragmentList);
        mViewPager.setAdapter(homeTitleTabFragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // 调整TabLayout中的图标和文字的位置
        ImageTextTabLayoutUtils.setCustomTab(this, mTabLayout, titleList, iconList, 0);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i,  float v,  int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The slideshow runs only while the home page (index 0) is showing. Moving to page
                // 1 or 2 sends a stop event.
                if (i == 0) {
                    slideshowStart();
                } else {
                    slideshowStop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initConfig() {
        getLocalConfig();
    }

    private void checkNewVersion() {
        if (sCheckNewVersion) {
            // Guarded by the static flag, so recreating the activity, for example on rotation,
            // does not show the update dialog again.
            UpdateVersionUtils.shouldShowUpdateVersionDialog(MainActivity.this);
            sCheckNewVersion = false;
        }
    }

    private void showDownloadGuide() {
        if (!DownloadPermissionUtils.hasDownloadPermission() || !PrefsUtils.getBoolean("key_download_guide", true)) {
            return;
        }

        final android.app.AlertDialog downloadGuideDialog = new android.app.AlertDialog.Builder(MainActivity.this, R.style.TransparentDialog).create();
        View guideView = View.inflate(MainActivity.this, R.layout.dialog_guide, null);

        ImageView imageView = guideView.findViewById(R.id.imageView);
        Picasso.get().load(R.drawable.download_guide)
                .transform(new MyRoundedCornersTransformation())
                .into(imageView);
        guideView.findViewById(R.id.ok).setOnClickListener((view) -> {
            PrefsUtils.putBoolean("key_download_guide", false);
            downloadGuideDialog.dismiss();
        });
        downloadGuideDialog.setView(guideView);
        downloadGuideDialog.setCancelable(false);
        downloadGuideDialog.setCanceledOnTouchOutside(false);
        downloadGuideDialog.show();
    }

    private void showAd() {
    }

    private void getLocalConfig() {
        // Inside this branch the preference default is the negation of a second permission check.
        // Without the permission, the floating window is forced on whatever is stored.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            boolean hasDownloadPermission = DownloadPermissionUtils.hasDownloadPermission();
            SharedPreferences preferences = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
            BasicApp.sIsOpenFloatingWindow = preferences.getBoolean("key_floating_window", !hasDownloadPermission);
        } else {
            BasicApp.sIsOpenFloatingWindow = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with slideshowStart in onResume, so the slideshow does not keep running while the
        // activity is in the background.
        slideshowStop();
    }

    @Override
    protected void onStart() {
        showAd();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the language setting on each resume, so a change made elsewhere takes effect
        // when the user comes back.
        super.initLanguageBelowO();
        // Safe to call on every resume, because slideshowStart posts nothing unless the home page
        // is the current item.
        slideshowStart();
        showImportDataDialog();
    }

    @Override
    protected void onDestroy() {
        sIsAlive = false;
        // Releases the media session set up in onCreate before the base class tears down the
        // activity.
        MediaSessionUtils.getInstance().onDestroy();
        super.onDestroy();
    }

    private void slideshowStart() {
        if (mViewPager.getCurrentItem() == 0) {
            EventBus.getDefault().post(new MessageEvent("homepage_slideshow_start"));
        }
    }

    private void slideshowStop() {
        EventBus.getDefault().post(new MessageEvent("homepage_slideshow_stop"));
    }

    @Override
    public void onBackPressed() {
        // Broadcasts a request to switch to the mini player, then opens the home screen. Because
        // super.onBackPressed() is not called, Back moves the task behind the launcher instead of
        // finishing the activity, and playback state stays alive.
        sendBroadcast(new Intent("msg_switch_mini"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
