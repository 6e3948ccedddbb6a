/*
 * Hosts a single page of the app, chosen by an int type passed in the launching intent, inside a
 * shared collapsing toolbar layout with a cover image, titles, a menu icon, a favorite button and
 * an optional banner ad. onCreate builds the views, then setupFragment reads the type and extras,
 * sets up the header for that page and creates the fragment, which is then committed into the
 * container. Fragments call back through public methods such as updateToolbar, setExpanded,
 * setOnMenuClickListener and setBarIcon. Bus messages drive the favorite button state, importing
 * old data through a directory picker, and deleting local tracks, including the system consent
 * round trip that onActivityResult finishes.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.Manifest;
import android.app.RecoverableSecurityException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.ad.BannerAd;
import com.prinodor.freemusic.mp3downloader.ad.ISBannerAd;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.fragments.AboutFragment;
import com.prinodor.freemusic.mp3downloader.fragments.AlbumFragment;
import com.prinodor.freemusic.mp3downloader.fragments.ChannelFragment;
import com.prinodor.freemusic.mp3downloader.fragments.DownloadFragment;
import com.prinodor.freemusic.mp3downloader.fragments.EditLyricsFragment;
import com.prinodor.freemusic.mp3downloader.fragments.EditMusicFragment;
import com.prinodor.freemusic.mp3downloader.fragments.EditPlaylistFragment;
import com.prinodor.freemusic.mp3downloader.fragments.FavoritePlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.FeedbackFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HistoryPlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HomeMP3MoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HomeSingerMoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HomeTopicMusicMoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.ImportYtFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LocalMusicFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LocalMusicGroupDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LocalPlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.LoginUserDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.MP3MoreFragment;
import com.prinodor.freemusic.mp3downloader.fragments.MergeDataFragment;
import com.prinodor.freemusic.mp3downloader.fragments.MusicRecognitionFragment;
import com.prinodor.freemusic.mp3downloader.fragments.OnlinePlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.RankingFragment;
import com.prinodor.freemusic.mp3downloader.fragments.SearchAlbumFragment;
import com.prinodor.freemusic.mp3downloader.fragments.SettingsFragment;
import com.prinodor.freemusic.mp3downloader.fragments.SingerDetailFragment;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.my.DisableAppBarLayoutBehavior;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.BlurTransformation;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MergeData;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.views.StrokeTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions callbacks so that permission results forwarded from
 * onRequestPermissionsResult come back to onPermissionsDenied and onPermissionsGranted.
 */
public class CommonActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Activity types
     */
    @IntDef({FLAG_BLANK, FLAG_FEEDBACK, FLAG_ABOUT, FLAG_SETTINGS, FLAG_LOCAL_MUSIC, FLAG_DOWNLOAD, FLAG_LOCAL_PLAYLIST_DETAIL,
    FLAG_ONLINE_PLAYLIST_DETAIL, FLAG_FAVORITE_PLAYLIST_DETAIL, FLAG_HISTORY_PLAYLIST_DETAIL, FLAG_EDIT_LYRIC, FLAG_ALBUM,
    FLAG_SEARCH_ALBUM, FLAG_RANKING, FLAG_LOCAL_MUSIC_GROUP_DETAIL, FLAG_EDIT_PLAYLIST, FLAG_LOGIN_USER_DETAIL, FLAG_MP3_MORE,
    FLAG_IMPORT_YOUTUBE, FLAG_CHANNEL, FLAG_EDIT_MUSIC, FLAG_HOME_MP3_MORE, FLAG_HOME_SINGER_MORE, FLAG_HOME_TOPIC_MUSIC_MORE,
    FLAG_SINGER_DETAIL, FLAG_MERGE_DATA,FLAG_MUSIC_RECOGNITION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FRAG_TYPE {
    }

    /**
     * Page type codes from 0 to 26, each distinct, sent as the KEY_ACTIVITY_TYPE int extra;
     * FLAG_BLANK is also the value read when that extra is absent, and it creates no fragment.
     */
    public static final int FLAG_BLANK = 0;
    public static final int FLAG_FEEDBACK = 1;
    public static final int FLAG_ABOUT = 2;
    public static final int FLAG_SETTINGS = 3;
    public static final int FLAG_LOCAL_MUSIC = 4;
    public static final int FLAG_DOWNLOAD = 5;
    public static final int FLAG_LOCAL_PLAYLIST_DETAIL = 6;
    public static final int FLAG_ONLINE_PLAYLIST_DETAIL = 7;
    public static final int FLAG_FAVORITE_PLAYLIST_DETAIL = 8;
    public static final int FLAG_HISTORY_PLAYLIST_DETAIL = 9;
    public static final int FLAG_EDIT_LYRIC = 10;
    public static final int FLAG_ALBUM = 11;
    public static final int FLAG_SEARCH_ALBUM = 12;
    public static final int FLAG_RANKING = 13;
    public static final int FLAG_LOCAL_MUSIC_GROUP_DETAIL = 14;
    public static final int FLAG_EDIT_PLAYLIST = 15;
    public static final int FLAG_LOGIN_USER_DETAIL = 16;
    public static final int FLAG_MP3_MORE = 17;
    public static final int FLAG_IMPORT_YOUTUBE = 18;
    public static final int FLAG_CHANNEL = 19;
    public static final int FLAG_EDIT_MUSIC = 20;
    public static final int FLAG_HOME_MP3_MORE = 21;
    public static final int FLAG_HOME_SINGER_MORE = 22;
    public static final int FLAG_HOME_TOPIC_MUSIC_MORE = 23;
    public static final int FLAG_SINGER_DETAIL = 24;
    public static final int FLAG_MERGE_DATA = 25;
    public static final int FLAG_MUSIC_RECOGNITION = 26;

    /**
     * Intent keys
     */
    public static final String KEY_ACTIVITY_TYPE = "key_activity_type";
    /**
     * Boolean extra read only by the FLAG_ALBUM case; a missing extra counts as true, so the
     * favorite button is shown unless a caller passes false.
     */
    public static final String KEY_FAVORITE_BUTTON = "key_favorite_button";
    /**
     * Int extra read only by the FLAG_EDIT_PLAYLIST case, defaulting to 0, and handed unchanged to
     * EditPlaylistFragment.getInstance.
     */
    public static final String KEY_EDIT_PLAYLIST_TYPE = "key_edit_playlist_type";
    /**
     * Parcelable extra read as an AlbumSummary by the album, search album, MP3 more, home MP3
     * more, topic more and singer detail cases, and as a ChannelSummary by FLAG_CHANNEL.
     */
    public static final String KEY_DATA = "key_data";

    /**
     * Views looked up once in initView; setupFragment and the public header methods assume
     * initView has already run, or they would touch null fields.
     */
    private Toolbar mToolbar;
    private AppBarLayout mAppBar;
    private ImageView mIv_cover, mIv_menu, mIv_coverMain, mIv_symbol;
    private View mCoverContainer;
    private TextView mSubtitle, mToolbarTitle;
    private CollapsingToolbarLayout mCollapsing_toolbar;
    /**
     * Page fragment created by setupFragment; it stays null for FLAG_BLANK or unknown types, and
     * the favorite button click handlers cast it to the album fragment types at click time.
     */
    private Fragment mFragment;
    private FloatingActionButton mFab;
    private StrokeTextView mCollapsingSubtitle, mCollapsingTitle;


    /**
     * Request code for the system delete consent started from onEvent; onActivityResult matches it
     * to retry the delete.
     */
    private static final int REQUEST_DELETE_LOCAL_MUSIC = 333;
    /**
     * URI string of the track being deleted, kept between the first delete attempt in onEvent and
     * the retry in onActivityResult, since the consent result intent is not read for it.
     */
    private String mLocalMusicPath = "";

    /**
     * Request code for the document tree picker used by the old data import under scoped storage.
     */
    private static final int OPEN_DIRECTORY_REQUEST_CODE = 2;
    /**
     * Created in onCreate before setupFragment so updateToolbar can blur the background cover;
     * FLAG_ALBUM sets its radius to 20 before its first updateToolbar call.
     */
    private BlurTransformation  mBlurTransformation;//高斯模糊

    /**
     * Created only by showBannerAd, so it stays null when ads are removed or the page type never
     * shows a banner; onDestroy checks for that.
     */
    private BannerAd mBannerAd;
    private ViewGroup mAdPlaceholder;
    /**
     * Starts at -1 and, in this file, is written only by the FLAG_EDIT_LYRIC case; being static it
     * outlives this activity.
     */
    public static int sCurrentFragment = -1;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // Must exist before setupFragment, because several page types call updateToolbar, which
        // passes this transformation to the cover loader.
        mBlurTransformation = new BlurTransformation();

        // Order matters: initView fills every view field, and setupFragment then changes those
        // views for the chosen page type.
        initView();
        setupFragment();

        // commitNow attaches the fragment before onCreate returns. setupFragment leaves mFragment
        // null for FLAG_BLANK, unknown types, or a missing intent, and the page then stays empty.
        if (mFragment == null) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mFragment)
                .commitNow();
    }

    private void initView() {
        mAppBar = findViewById(R.id.appBar);
        mCollapsing_toolbar = findViewById(R.id.collapsing_toolbar);
        mToolbar = findViewById(R.id.toolbar);

        mCollapsingSubtitle = findViewById(R.id.collapsingSubtitle);
        mCollapsingTitle = findViewById(R.id.collapsingTitle);
        mSubtitle = findViewById(R.id.tv_subtitle);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        mIv_cover = findViewById(R.id.iv_cover);
        mIv_coverMain = findViewById(R.id.iv_coverMain);
        mIv_symbol = findViewById(R.id.iv_symbol);
        mIv_menu = findViewById(R.id.iv_menu);
        mFab = findViewById(R.id.fab);
        mCoverContainer = findViewById(R.id.coverContainer);

        mAdPlaceholder = findViewById(R.id.adPlaceholder);

        // The fullscreen layout flags set below let content draw under the status bar, so the
        // toolbar is pushed down by the status bar height to stay below it.
        int status_bar_height = DisplayUtils.getStatusBarHeight(this);  //通知栏高度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.setMargins(0, status_bar_height, 0, 0);  //设置间距

        // The toolbar becomes the action bar, so the home button reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

        //沉浸式状态栏,设置通知栏图标,状态栏透明
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView()
                .getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The transparent status bar shows the collapsing header drawn under it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Registers the tap handler on the collapsing toolbar, which acts only while its title is
        // the settings string.
        toolBarClickListener();
        // Collapsed with dragging disabled is the starting state; page types with a large header
        // call setExpanded(true) afterwards.
        setExpanded(false);

        //-255~0 =>  0~1 透明渐变
        mAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The cover fades over the first 80% of the scroll range. With a range of 500, top is
            // 400: offset 0 gives alpha 1, offset -200 gives 200/400 = 0.5, and offset -400 gives
            // 0.
            int top = (int) (mAppBar.getTotalScrollRange() * 0.8f); //滑动0.8
            int offset = top + verticalOffset;
            float coverAlpha = (float) (offset / (top * 1.0)); //软件的默认分母都是int, int/1*1.0可以得到小数
            mIv_cover.setAlpha(coverAlpha);
            mCoverContainer.setAlpha(coverAlpha);

            // titleAlpha is the share of the header still expanded (1 fully open, 0 fully
            // collapsed); the toolbar title alpha (0.2 - titleAlpha) / 0.2 is 1 when collapsed, 0
            // at 20% open and negative beyond, so the small title appears only in the last fifth
            // of collapsing.
            float titleAlpha = (float) ((mAppBar.getTotalScrollRange() + verticalOffset) / (mAppBar.getTotalScrollRange() * 1.0));
            mToolbarTitle.setAlpha((float) ((0.2 - titleAlpha) / 0.2));
        });
    }

    /**
     * Reads the page type and extras from the launching intent, configures the header for that
     * type and assigns mFragment; types that make no fragment leave mFragment null so onCreate
     * commits nothing.
     */
    private void setupFragment() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        @FRAG_TYPE int actType = intent.getIntExtra(KEY_ACTIVITY_TYPE, FLAG_BLANK);
        // Read for every type but used only by FLAG_ALBUM.
        boolean needFavoriteButton = intent.getBooleanExtra(KEY_FAVORITE_BUTTON, true);

        switch (actType) {
            case FLAG_FEEDBACK:
                // Plain pages show a fixed toolbar title at full alpha, because the header stays
                // collapsed and the offset listener would otherwise leave the title hidden until
                // it first fires.
                mToolbarTitle.setText(getString(R.string.feedback));
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new FeedbackFragment();
                break;

            case FLAG_ABOUT:
                // About, settings and login user pages keep a fixed expanded header that does not
                // scroll away, with the symbol icon or user cover in place of the album cover
                // container.
                setExpanded(true);
                setCollapsingToolbarNoScroll();
                mCoverContainer.setVisibility(View.INVISIBLE);
                mToolbarTitle.setVisibility(View.GONE);

                mIv_symbol.setVisibility(View.VISIBLE);
                mIv_symbol.setImageResource(R.drawable.ic_icon_about);
                mCollapsing_toolbar.setTitle(getString(R.string.about));
                // The subtitle shows the app version read from BasicApp.sVersionName.
                mSubtitle.setText(getString(R.string.current_version) + ": " + BasicApp.sVersionName);
                mFragment = new AboutFragment();
                break;

            case FLAG_SETTINGS:
                setExpanded(true);
                setCollapsingToolbarNoScroll();
                mCoverContainer.setVisibility(View.INVISIBLE);
                mToolbarTitle.setVisibility(View.GONE);

                mIv_symbol.setVisibility(View.VISIBLE);
                mIv_symbol.setImageResource(R.drawable.ic_icon_setting);
                mCollapsing_toolbar.setTitle(getString(R.string.setting));
                mSubtitle.setText("");
                mFragment = new SettingsFragment();
                break;

            case FLAG_LOCAL_MUSIC:
                // The banner is set up before the fragment is created; showBannerAd returns at
                // once when ads are removed.
                showBannerAd();
                mToolbarTitle.setText(getString(R.string.local_music));
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new LocalMusicFragment();
                break;

            case FLAG_DOWNLOAD:
                showBannerAd();
                mIv_menu.setVisibility(View.VISIBLE);
                mToolbarTitle.setText(getString(R.string.download));
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new DownloadFragment();
                break;

            case FLAG_LOCAL_PLAYLIST_DETAIL:
                showBannerAd();
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.playlist));
                // The playlist detail cases pass the "playlistId" string extra unchanged to their
                // fragment, which may be null if the caller omitted it.
                mFragment = LocalPlaylistDetailFragment.getInstance(intent.getStringExtra("playlistId"));
                break;

            case FLAG_ONLINE_PLAYLIST_DETAIL:
                showBannerAd();
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.playlist));
                mFragment = OnlinePlaylistDetailFragment.getInstance(intent.getStringExtra("playlistId"));
                break;

            case FLAG_FAVORITE_PLAYLIST_DETAIL:
                showBannerAd();
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.favorite));
                mFragment = FavoritePlaylistDetailFragment.getInstance(intent.getStringExtra("playlistId"));
                break;

            case FLAG_HISTORY_PLAYLIST_DETAIL:
                showBannerAd();
                setExpanded(true);
                mIv_menu.setVisibility(View.VISIBLE);
                mCollapsing_toolbar.setTitle(getString(R.string.play_history));
                mFragment = HistoryPlaylistDetailFragment.getInstance(intent.getStringExtra("playlistId"));
                break;

            case FLAG_EDIT_LYRIC:
                mToolbarTitle.setText(getString(R.string.edit_lyrics));
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new EditLyricsFragment();
                // Records that the edit lyrics page was opened; only this case writes the static
                // field.
                sCurrentFragment = FLAG_EDIT_LYRIC;
                break;

            case FLAG_ALBUM:
                showBannerAd();
                mBlurTransformation.setRadius(20);
                setExpanded(true);
                if (needFavoriteButton) {
                    mFab.show();
                    // The cast runs at click time, after mFragment has been set to the
                    // AlbumFragment at the end of this case.
                    mFab.setOnClickListener(v -> ((AlbumFragment) mFragment).onFavoriteBtnClick());
                }
                // A null summary still builds the page: the header gets empty titles and the
                // "null" cover value, and the fragment receives null.
                AlbumSummary albumSummary = intent.getParcelableExtra(KEY_DATA);
                if (albumSummary != null) {
                    updateToolbar(albumSummary.getTitle(), "", albumSummary.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = AlbumFragment.getInstance(albumSummary);
                break;

            case FLAG_SEARCH_ALBUM:
                showBannerAd();
                setExpanded(true);
                mFab.show();
                // Unlike FLAG_ALBUM, the favorite button is always shown here, whatever
                // KEY_FAVORITE_BUTTON holds.
                mFab.setOnClickListener(v -> ((SearchAlbumFragment) mFragment).onFavoriteBtnClick());
                AlbumSummary albumSum = intent.getParcelableExtra(KEY_DATA);
                if (albumSum != null) {
                    updateToolbar(albumSum.getTitle(), "", albumSum.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = SearchAlbumFragment.getInstance(albumSum);
                break;

            case FLAG_RANKING:
                mToolbarTitle.setText("Ranking");
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new RankingFragment();
                break;

            case FLAG_LOCAL_MUSIC_GROUP_DETAIL:
                // The toolbar title comes from the "title" string extra, while the fragment itself
                // is created with a null argument.
                String title = intent.getStringExtra("title");
                mToolbarTitle.setText(title);
                mToolbarTitle.setAlpha(1.0f);
                mFragment = LocalMusicGroupDetailFragment.getInstance(null);
                break;

            case FLAG_EDIT_PLAYLIST:
                mToolbarTitle.setText(getString(R.string.edit_playlist));
                mToolbarTitle.setAlpha(1.0f);
                mFragment = EditPlaylistFragment.getInstance(intent.getIntExtra(KEY_EDIT_PLAYLIST_TYPE, 0));
                break;

            case FLAG_LOGIN_USER_DETAIL:
                setExpanded(true);
                setCollapsingToolbarNoScroll();
                mCoverContainer.setVisibility(View.INVISIBLE);
                mToolbarTitle.setVisibility(View.GONE);
                // The header title and cover come from stored login preferences; their empty
                // defaults keep updateToolbar away from null text and turn the cover into "null".
                updateToolbar(PrefsUtils.getString("key_login_user_display_name", ""), "", PrefsUtils.getString("key_login_user_photo_url", ""));
                mFragment = new LoginUserDetailFragment();
                break;

            case FLAG_MP3_MORE:
                AlbumSummary albumSummary2 = intent.getParcelableExtra(KEY_DATA);
                if (albumSummary2 != null) {
                    updateToolbar(albumSummary2.getTitle(), "", albumSummary2.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = MP3MoreFragment.getInstance(albumSummary2);
                break;

            case FLAG_IMPORT_YOUTUBE:
                mToolbarTitle.setText(R.string.import_playlist);
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new ImportYtFragment();
                break;

            case FLAG_CHANNEL:
                setExpanded(true);

                ChannelSummary channelSum = intent.getParcelableExtra(KEY_DATA);
                if (channelSum != null) {
                    updateToolbar(channelSum.getTitle(), "", channelSum.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = ChannelFragment.getInstance(channelSum);
                break;

            case FLAG_EDIT_MUSIC:
                mToolbarTitle.setText(getString(R.string.edit_music));
                mToolbarTitle.setAlpha(1.0f);
                // Gets the whole extras bundle rather than single values, so every key the caller
                // put in reaches the fragment.
                mFragment = EditMusicFragment.getInstance(intent.getExtras());
                break;

            case FLAG_HOME_MP3_MORE:
                AlbumSummary albumSummary3 = intent.getParcelableExtra(KEY_DATA);
                if (albumSummary3 != null) {
                    updateToolbar(albumSummary3.getTitle(), "", albumSummary3.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = HomeMP3MoreFragment.getInstance(albumSummary3);
                break;

            case FLAG_HOME_SINGER_MORE:

                // The menu icon is shown only when both checks from DownloadPermissionUtils pass.
                if (DownloadPermissionUtils.hasDownloadPermission() && !DownloadPermissionUtils.reviewRes()) {
                    mIv_menu.setVisibility(View.VISIBLE);
                }
                updateToolbar(getString(R.string.hot_singer), "", "null");
                mFragment = new HomeSingerMoreFragment();
                break;

            case FLAG_HOME_TOPIC_MUSIC_MORE:
                AlbumSummary albumSummary4 = intent.getParcelableExtra(KEY_DATA);
                if (albumSummary4 != null) {
                    updateToolbar(albumSummary4.getTitle(), "", albumSummary4.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = HomeTopicMusicMoreFragment.getInstance(albumSummary4);
                break;

            case FLAG_SINGER_DETAIL:
                showBannerAd();
                AlbumSummary albumSummary5 = intent.getParcelableExtra(KEY_DATA);
                if (albumSummary5 != null) {
                    // Only a present summary expands the header; with no summary it stays
                    // collapsed and the fragment gets an empty singer title.
                    setExpanded(true);
                    updateToolbar(albumSummary5.getTitle(), "", albumSummary5.getCoverUrl());
                } else {
                    updateToolbar("", "", "null");
                }
                mFragment = SingerDetailFragment.getInstance(albumSummary5 != null ? albumSummary5.getTitle() : "");
                break;

            case FLAG_MERGE_DATA:
                mToolbarTitle.setText("import Hi Music data");
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new MergeDataFragment();
                break;

            case FLAG_MUSIC_RECOGNITION:
                mToolbarTitle.setText(R.string.music_recognition);
                mToolbarTitle.setAlpha(1.0f);
                mFragment = new MusicRecognitionFragment();
                break;

            case FLAG_BLANK:
            default:
                break;
        }
    }

    /**
     * Replaces all scroll flags with EXIT_UNTIL_COLLAPSED alone; without SCROLL_FLAG_SCROLL,
     * AppBarLayout does not scroll this child, so the expanded header stays fixed while content
     * scrolls.
     */
    private void setCollapsingToolbarNoScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mCollapsing_toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
    }

    /**
     * Sizes the ad placeholder to the banner height, then loads an ISBannerAd into it; the
     * placeholder becomes visible only when loading succeeds and is removed from layout on error.
     */
    private void showBannerAd(){
        if (AdUtils.isRemoveAd()) {
            return;
        }
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        // Applies the same status bar top margin that initView already set on the toolbar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAdPlaceholder.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        lp.setMargins(0, 0, 0, 0);
        mAdPlaceholder.setLayoutParams(lp);
        mBannerAd = new ISBannerAd(this, mAdPlaceholder, new ISBannerAd.OnAdLoadListener() {
            @Override
            public void OnError() {
                mAdPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void OnSuccess() {
                mAdPlaceholder.setVisibility(View.VISIBLE);
            }
        });
        mBannerAd.load();
    }

    /**
     * Writes the same top text to the collapsing title, the small toolbar title and the stroked
     * collapsing title, and loads the cover twice: blurred into the background image and plain
     * into the main image.
     */
    public void updateToolbar(String topText, String bottomText, String coverUrl) {
        mCollapsing_toolbar.setTitle(topText);
        mToolbarTitle.setText(topText);
        mCollapsingTitle.setText(topText);
        mCollapsingSubtitle.setText(bottomText);

        // Null or empty cover URLs are replaced by the string "null", the same value callers pass
        // when they have no cover.
        if (coverUrl == null || coverUrl.isEmpty()) {
            coverUrl = "null";
        }
        LocalMediaUtils.setLocalMusicCover(this, mIv_cover, coverUrl, mBlurTransformation);
        LocalMediaUtils.setLocalMusicCover(this, mIv_coverMain, coverUrl);

        // Exact, case-sensitive matches only; these three titles switch the header to the big
        // asset font layout, any other title keeps the normal look.
        if (topText.equals("Weekly 20") || topText.equals("Top 100") || topText.equals("Latest")) {
            setBigFont();
        }
    }

    /**
     * Loads the typeface from assets on each call, hides the cover container and the small toolbar
     * title, and applies the big expanded style and typeface to both title states.
     */
    private void setBigFont() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "font/youshebiaotihei_2.ttf");
        mCoverContainer.setVisibility(View.INVISIBLE);
        mToolbarTitle.setVisibility(View.GONE);
        mCollapsing_toolbar.setExpandedTitleTextAppearance(R.style.expandedTitleTextAppearance_bigTitle);
        mCollapsing_toolbar.setExpandedTitleTypeface(typeFace);
        mCollapsing_toolbar.setCollapsedTitleTypeface(typeFace);
    }

    /**
     * A null listener is ignored, so an existing menu click listener cannot be cleared through
     * this method.
     */
    public void setOnMenuClickListener(View.OnClickListener listener) {
        if (mIv_menu != null && listener != null) {
            mIv_menu.setOnClickListener(listener);
        }
    }

    public void setBarIcon(@DrawableRes int rid) {
        if (mIv_menu != null) {
            mIv_menu.setImageDrawable(getResources().getDrawable(rid));
        }
    }

    /**
     * Expanded shows the blurred cover and installs a standard AppBarLayout.Behavior; collapsed
     * hides the cover and installs DisableAppBarLayoutBehavior. Both change state without
     * animation, and each call builds a new behavior object.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            mAppBar.setExpanded(true, false);
            mIv_cover.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
            layoutParams.setBehavior(new AppBarLayout.Behavior());
        } else {
            mAppBar.setExpanded(false, false);
            mIv_cover.setVisibility(View.INVISIBLE);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
            layoutParams.setBehavior(new DisableAppBarLayoutBehavior());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case finishes the activity and then falls into default, so every menu item,
        // home included, is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                return true;
        }
    }

    private void toolBarClickListener() {
        mCollapsing_toolbar.setOnClickListener(new View.OnClickListener() {
            // Holds the uptime of the last five taps, oldest first; each tap shifts everything one
            // slot left and writes the newest at the end.
            final long[] mHits = new long[5];

            @Override
            public void onClick(View v) {
                CharSequence csTitle = mCollapsing_toolbar.getTitle();
                if (csTitle != null && csTitle.equals(getString(R.string.setting))) {
                    // five taps within three seconds copy the device id to the clipboard
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // mHits[0] is the tap four taps back, so five taps within 3000 ms pass this
                    // test; further quick taps keep passing and copy again.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 3000)) {
                        String deviceId = BasicApp.getInstance().getAppDeviceId();
                        LogUtils.d("copy", deviceId);
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", deviceId);
                        cm.setPrimaryClip(mClipData);
                    }
                }
            }
        });
    }

    /**
     * Finishes the two flows started by this activity: the retried delete after the system
     * consent, and the data merge from the picked directory.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DELETE_LOCAL_MUSIC:
                try {
                    // Retries the delete with the URI saved before the consent was requested,
                    // without checking resultCode; on success the bus message asks listeners to
                    // refresh local music, and any exception is only printed.
                    getContentResolver().delete(Uri.parse(mLocalMusicPath), null, null);
                    EventBus.getDefault().post(new MessageEvent("update_local_music"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case OPEN_DIRECTORY_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // Passes the tree URI the user picked; a cancelled picker or null data skips
                    // the merge.
                    MergeData.merge(this, data.getData());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles bus messages by their text: import old data, the favorite state of the shown
     * playlist, and deleting a local track; other messages are ignored.
     */
    @Override
    public void onEvent(MessageEvent event) {
        if ("msg_import_old_data".equals(event.getMsg())) {
            // Under scoped storage the user picks the old data folder first and the merge runs in
            // onActivityResult; otherwise the merge runs at once with a null URI.
            if (DownloadUtils.isScopedStorage()) {
                startActivityForResult(
                        new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), OPEN_DIRECTORY_REQUEST_CODE);
            } else {
                MergeData.merge(this, null);
            }
        } else if ("playlist_favorite_true".equals(event.getMsg())) {
            // The activated state of the favorite button shows whether the current playlist is a
            // favorite.
            mFab.setActivated(true);
        } else if ("playlist_favorite_false".equals(event.getMsg())) {
            mFab.setActivated(false);
        } else if ("delete_local_music".equals(event.getMsg())) {
            try {
                // The path is saved before deleting, because a consent request needs it later in
                // onActivityResult.
                mLocalMusicPath = event.getExtraString();
                getContentResolver().delete(Uri.parse(mLocalMusicPath), null, null);
            } catch (RecoverableSecurityException e) {
                if (Build.VERSION.SDK_INT >= 29) {
                    IntentSender intentSender = e.getUserAction().getActionIntent().getIntentSender();
                    try {
                        startIntentSenderForResult(intentSender, REQUEST_DELETE_LOCAL_MUSIC, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner exists only when showBannerAd ran, so it is released only then.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only denial of the read/write storage request opens the dialog that guides the user to
        // settings; denials for other request codes are ignored.
        if (requestCode == AppPermissionUtils.REQUEST_CODE_WRITE_READER_PERMISSION) {
            GuideOpenSettingDialog dialog = new GuideOpenSettingDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            dialog.show();
        }
    }

    /**
     * Nothing is done here when permissions are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }
}
