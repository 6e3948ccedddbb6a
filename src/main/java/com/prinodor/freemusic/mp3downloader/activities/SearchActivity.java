/*
 * Drives a search screen with an input box, a quick-search panel (history tags, hot tags and typed
 * suggestions) and a tabbed pager of result fragments. Focus on the input box brings up the
 * quick-search panel and hides the tabs. Typing asks the view model for suggestions. Any tag,
 * suggestion or keyboard search runs through onActionSearch, which builds the pager on first use,
 * sends the trimmed keyword to every result fragment, records it in history and returns to the
 * tabs. The static sDefaultKeyword lets another screen open this one with a search already filled
 * in and run once the window gains focus.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.adapters.SuggestionAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabFragmentAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.ActivitySearchBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.fragments.SearchResultFragment;
import com.prinodor.freemusic.mp3downloader.my.MyTextWatcher;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.TextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keyword to search for as soon as the window first gains focus; it is reset to empty after
     * that search and in onDestroy, so it is used at most once per setting.
     */
    public static String sDefaultKeyword = "";
    
    private LinearLayout mLl_historySearch;
    private ImageButton mIb_deleteEdit;
    private ImageButton mIb_deleteHistorySearch;
    private FlexboxLayout mFbl_historyTag;
    private EditText mEt_search;
    private ViewSwitcher mFastSearch;
    private LinearLayout mLl_hotSearch;
    private FlexboxLayout mFbl_hotTag;
    TabLayout mTabLayout;
    ViewPager mViewPager;
    private TextView mTv_cancel;
    private String mKeyword;
    SearchResultFragment mSearchResultFragment_music;
    SearchResultFragment mSearchResultFragment_album;
    SearchResultFragment mSearchResultFragment_mp3;
    SearchResultFragment mSearchResultFragment_singer;
    private Toolbar mToolbar;
    /**
     * Width of the cancel label, read on the first focus change that finds it still zero, because
     * the view has no width before layout.
     */
    private int mTv_cancelWidth;
    /**
     * Guards the lazy pager setup in onActionSearch; until it is true, the result fragment fields
     * are null.
     */
    private boolean mHasInitViewPager = false;
    private SearchViewModel mViewModel;
    private ActivitySearchBinding mBinding;
    private SuggestionAdapter mSuggestionAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBarColor();
        initComponent();
        // With no preset keyword, focus the box so the quick-search panel shows at once; the call
        // is posted rather than made here, so it runs after setup has finished.
        if(sDefaultKeyword.isEmpty()){
            BasicApp.getInstance().mHandler.post(() -> mEt_search.requestFocus());
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs the preset search only on gaining focus, then clears the keyword so later focus
        // changes do not search again.
        if(hasFocus&&!sDefaultKeyword.isEmpty()){
            mEt_search.setText(sDefaultKeyword);
            onActionSearch();
            sDefaultKeyword="";
        }
    }
    
    protected void initComponent() {
        // The binding must be set before any view field is read from it; everything below depends
        // on this order.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_search);
        mBinding.setLifecycleOwner(this);
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        
        mTabLayout = mBinding.tabLayout;
        mViewPager = mBinding.viewPager;
        mFastSearch = mBinding.fastSearch;
        mLl_historySearch = mBinding.llHistorySearch;
        mFbl_historyTag = mBinding.fblHistoryTag;
        
        mIb_deleteHistorySearch = mBinding.ibDeleteHistorySearch;
        mIb_deleteHistorySearch.setOnClickListener(this);
        
        mLl_hotSearch = mBinding.llHotSearch;
        mLl_hotSearch.setVisibility(View.GONE);
        mFbl_hotTag = mBinding.fblHotTag;
        
        RecyclerView rvSearchSuggestions = mBinding.rvSearchSuggestions;
        mSuggestionAdapter = new SuggestionAdapter(this);
        mSuggestionAdapter.setOnItemClickListener((view, suggest) -> {
            mEt_search.setText(suggest);
            onActionSearch();
        });
        mSuggestionAdapter.setOnArrowClickListener((view, suggest) -> {
            mEt_search.setText(suggest);
            mEt_search.setSelection(mEt_search.getText().length());// 把光标移到输入框文字末尾, 便于用户修改关键词
        });
        rvSearchSuggestions.setAdapter(mSuggestionAdapter);
        
        // Asks for hot words early; the result arrives through observeHotSearch once that observer
        // is attached below.
        updateHotTag();
        
        mToolbar = mBinding.toolbar;
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(mToolbar.getNavigationIcon())
                .setTint(ColorUtils.getColorByAttributeId(this, R.attr.my_title_color));
        
        mIb_deleteEdit = mBinding.ibDeleteEdit;
        mIb_deleteEdit.setOnClickListener(this);
        
        mTv_cancel = mBinding.tvCancel;
        mTv_cancel.setOnClickListener(this);
        
        mEt_search = mBinding.etSearch;
        mEt_search.setOnFocusChangeListener((v, hasFocus) -> {
            // Only a zero width is replaced, so later focus changes keep the first measured value.
            if (mTv_cancelWidth == 0) {
                mTv_cancelWidth = mTv_cancel.getWidth();
            }
            if (hasFocus) {
                updateHotTag();
                
                // The pager is made INVISIBLE rather than GONE, so it keeps its place in the
                // layout while hidden; hideFastSearch makes both visible again.
                mTabLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.INVISIBLE);
                mFastSearch.setVisibility(View.VISIBLE);
                mTv_cancel.setVisibility(View.VISIBLE);
                
                // With only ENTER_ALWAYS and no SCROLL flag, AppBarLayout does not scroll the
                // toolbar, so it stays put while the panel is open; hideFastSearch adds SCROLL
                // back.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) (mToolbar.getLayoutParams());
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                
                // On focus, the clear button appears only if there is text; an empty box keeps it
                // hidden.
                if (!mEt_search.getText().toString().isEmpty()) {
                    mIb_deleteEdit.setVisibility(View.VISIBLE);
                }
            }
            
        });
        
        
        mEt_search.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including setText from tags and suggestions, asks for new
                // suggestions; an empty string is sent too, and the list is then emptied locally.
                String keyword = mEt_search.getText().toString();
                mViewModel.searchSuggest(keyword);
                if (!keyword.isEmpty()) {
                    mIb_deleteEdit.setVisibility(View.VISIBLE);
                    // The switcher shows its second child while there is text and its first when
                    // the box is empty.
                    mFastSearch.setDisplayedChild(1);
                } else {
                    mIb_deleteEdit.setVisibility(View.GONE);
                    mFastSearch.setDisplayedChild(0);
                    mSuggestionAdapter.clear();
                }
            }
        });
        
        // Searches only when the trimmed text is non-empty; other search paths (tags, suggestions)
        // do not check this.
        mEt_search.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    if (!"".equals(mEt_search.getText().toString().trim())) {
                        //唤起软键盘后，点击搜索执行下面的代码
                        onActionSearch();
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the action unconsumed, so the keyboard's own handling still
            // runs.
            return false;
        });
        
        observeHotSearch();
        observeSearchHistory();
        
        observeSearchSuggestion();
        
    }
    
    private void observeSearchSuggestion() {
        mViewModel.getSearchSuggestions().observe(this, suggestions ->{
            // A null update is skipped, so the last list stays on screen.
            if(suggestions !=null){
                mSuggestionAdapter.setSuggestions(suggestions);
                mSuggestionAdapter.notifyDataSetChanged();
            }
        });
    }
    
    private void observeHotSearch() {
        mViewModel.getHotSearch().observe(this, result -> {
            // A blank result leaves the current hot tags and panel state unchanged.
            if ("".equals(result.trim())) {
                return;
            }
            mFbl_hotTag.removeAllViews();
            // The first and last characters are stripped as brackets before splitting on commas;
            // for example "[rock, jazz]" becomes "rock, jazz", then "rock" and " jazz", which trim
            // to two tags.
            String[] hotWordsArray = result.substring(1, result.length() - 1).split(",");
            for (String s : hotWordsArray) {
                // "[]" splits into one empty word, which makes no tag.
                if (s.trim().isEmpty()) continue;
                final TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_fast_search, mFbl_hotTag, false);
                tv.setText(s.trim());
                tv.setTextColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
                tv.setOnClickListener(v1 -> {
                    mEt_search.setText(tv.getText().toString());
                    onActionSearch();
                });
                tv.setBackgroundColor(Color.TRANSPARENT);
                mFbl_hotTag.addView(tv);
            }
            
            // The panel shows only when at least one tag was added, so a list of blank words still
            // hides it.
            if (mFbl_hotTag.getChildCount() == 0) {
                mLl_hotSearch.setVisibility(View.GONE);
            } else {
                mLl_hotSearch.setVisibility(View.VISIBLE);
            }
        });
    }
    
    private void observeSearchHistory() {
        // The history stream is moved to the main thread before touching views, and AutoDispose
        // ties the subscription to this activity's lifecycle so it ends without a manual dispose.
        mViewModel.getHistorySearchList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(list -> {
                    if (list.isEmpty()) {
                        mLl_historySearch.setVisibility(View.GONE);
                    } else {
                        mLl_historySearch.setVisibility(View.VISIBLE);
                        mFbl_historyTag.removeAllViews();
                        for (int i = 0; i < list.size(); i++) {
                            // No more than 20 history tags are shown, however long the list is.
                            if (i >= 20) {
                                break;
                            }
                            final TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_fast_search, mFbl_historyTag, false);
                            tv.setText(list.get(i));
                            tv.setOnClickListener(v -> {
                                mEt_search.setText(tv.getText().toString());
                                onActionSearch();
                            });
                            mFbl_historyTag.addView(tv);
                        }
                    }
                }, throwable -> {
                });
    }
    
    /**
     * Built lazily on the first search; the titles list and fragment list are filled in the same
     * order, so index i of one must match index i of the other.
     */
    private void initViewPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        mSearchResultFragment_music = SearchResultFragment.getInstance(Constants.SearchType.VIDEO);
        mSearchResultFragment_album = SearchResultFragment.getInstance(Constants.SearchType.PLAYLIST);
        mSearchResultFragment_mp3 = SearchResultFragment.getInstance(Constants.SearchType.MP3);
        ArrayList<String> tabs = new ArrayList<>();
        // If this holds, four tabs appear with music first and a singer tab; otherwise three tabs
        // appear with MP3 first and the singer fragment stays null, which onActionSearch checks
        // for.
        if(DownloadPermissionUtils.hasDownloadPermission() ||
           !DownloadPermissionUtils.reviewRes()) {
            mSearchResultFragment_singer = SearchResultFragment.getInstance(Constants.SearchType.SINGER);
            fragmentList.add(mSearchResultFragment_music);
            fragmentList.add(mSearchResultFragment_album);
            fragmentList.add(mSearchResultFragment_mp3);
            fragmentList.add(mSearchResultFragment_singer);
            tabs.add(getString(R.string.music));
            tabs.add(getString(R.string.album));
            tabs.add("MP3");
            tabs.add(getString(R.string.singer));
            
        }else {
            fragmentList.add(mSearchResultFragment_mp3);
            fragmentList.add(mSearchResultFragment_music);
            fragmentList.add(mSearchResultFragment_album);
            tabs.add("MP3");
            tabs.add(getString(R.string.music));
            tabs.add(getString(R.string.album));
        }
        TitleTabFragmentAdapter adapter = new TitleTabFragmentAdapter(getSupportFragmentManager(), tabs, fragmentList);
        mViewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every result page alive, so each one
        // holds its results while the user moves between tabs.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mTabLayout.setupWithViewPager(mViewPager);
        TextTabLayoutUtils.setCustomTab(this, mTabLayout, tabs);
        mHasInitViewPager = true;
    }
    
    private void onActionSearch() {
        if(!mHasInitViewPager)
            initViewPager();
        
        // The trimmed text is kept in mKeyword and reused by updateHistoryTag below.
        mKeyword = mEt_search.getText().toString().trim();
        mSearchResultFragment_music.mKeyword = mKeyword;
        mSearchResultFragment_music.search();
        mSearchResultFragment_album.mKeyword = mKeyword;
        mSearchResultFragment_album.search();
    
        mSearchResultFragment_mp3.mKeyword = mKeyword;
        mSearchResultFragment_mp3.search();
    
        // Null when the three-tab layout was chosen in initViewPager.
        if(mSearchResultFragment_singer!= null){
            mSearchResultFragment_singer.mKeyword = mKeyword;
            mSearchResultFragment_singer.search();
        }
        
        // Closing the panel comes before saving history; each search also asks for a new native
        // ad.
        hideFastSearch();
        updateHistoryTag();
        NativeAdvancedAd.getInstance().loadNewAd();
    }
    
    private void updateHistoryTag() {
        mViewModel.updateHistorySearch(mKeyword);
    }
    
    private void updateHotTag() {
        mViewModel.requestHotSearch();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_deleteEdit:
                mEt_search.setText("");
                break;
            case R.id.ib_deleteHistorySearch:
                showDeleteConfirmDialog();
                break;
            case R.id.tv_cancel:
                // Closes the screen if no search has run yet or if music and album both have no
                // results; MP3 and singer results are not checked. Otherwise it goes back to the
                // result tabs.
                if (mSearchResultFragment_music == null || mSearchResultFragment_album == null ||
                        (
                                mSearchResultFragment_music.isResultEmpty()
                                        &&
                                mSearchResultFragment_album.isResultEmpty()
                        )) {
                    finish();
                } else {
                    hideFastSearch();
                }
                break;
        }
    }
    
    private void showDeleteConfirmDialog() {
        new BaseAlertDialogBuilder(this)
                .setMessage(R.string.msg_delete_all_history)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // History is cleared in the repository and the panel is hidden here directly,
                    // without waiting for the history stream to emit.
                    BasicApp.getInstance().getRepository().clearSearchHistory();
                    mLl_historySearch.setVisibility(View.GONE);
                    mFbl_historyTag.removeAllViews();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }
    
    private void hideFastSearch() {
        
        // Making the toolbar focusable and focusing it takes focus off the search box, so a later
        // tap on the box fires its focus listener and reopens the panel.
        mToolbar.setFocusable(true);
        mToolbar.setFocusableInTouchMode(true);
        mToolbar.requestFocus();
        
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) (mToolbar.getLayoutParams());
        // SCROLL with ENTER_ALWAYS lets the toolbar scroll away with the results and come back on
        // any upward scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams
                .SCROLL_FLAG_ENTER_ALWAYS);
    
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the search box's window token.
        imm.hideSoftInputFromWindow(mEt_search.getWindowToken(), 0);
        mFastSearch.setVisibility(View.GONE);
        
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mIb_deleteEdit.setVisibility(View.GONE);
        mTv_cancel.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackPressed() {
        // Back closes the quick-search panel by the same rule as the cancel label; with the panel
        // hidden, default back handling runs.
        if (mFastSearch.getVisibility() == View.VISIBLE) {
            if (mSearchResultFragment_music == null || mSearchResultFragment_album == null ||
                    (
                            mSearchResultFragment_music.isResultEmpty()
                                    &&
                            mSearchResultFragment_album.isResultEmpty()
                    )) {
                finish();
            } else {
                hideFastSearch();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so the icon tint follows any change in download permission made
        // while away.
        if(DownloadPermissionUtils.hasDownloadPermission()) {
            mBinding.searchIcon.setColorFilter( ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }else if (DownloadPermissionUtils.hasBbPermission()){
            mBinding.searchIcon.setColorFilter( ColorUtils.getColorByAttributeId(this, R.attr.my_search_tag_color));
        }else {
            mBinding.searchIcon.setColorFilter(Color.BLACK);
        }
    }
    
    @Override
    protected void initSystemBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Drawing the system bar background and clearing translucency are both required for
            // setStatusBarColor to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            int statusBarTextColorBg;
            // A light background gets the light status bar flag so the icons turn dark;
            // setSystemUiVisibility replaces all flags, so the dark case resets them to 0.
            if(isLightColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary))) {
                statusBarTextColorBg = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(statusBarTextColorBg);
            }else {
                statusBarTextColorBg = 0;
                getWindow().getDecorView().setSystemUiVisibility(statusBarTextColorBg);
            }
        } else {
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            // The current flags are read first and the light nav bar flag is ORed in, so the
            // status bar flag set above is kept.
            int statusBarTextColorBg = getWindow().getDecorView().getSystemUiVisibility();
            if(isLightColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary))) {
                statusBarTextColorBg |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(statusBarTextColorBg);
            }
        } else {
            getWindow().setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }
    }
    
    /**
     * Uses relative luminance from 0 to 1; white gives 1.0 and counts as light, while mid grey
     * 0x808080 gives about 0.22 and counts as dark.
     */
    private boolean isLightColor(@ColorInt int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }
    
    @Override
    protected void onDestroy() {
        // Drops the cached ad and resets the preset keyword, so the next opening without one
        // starts empty.
        NativeAdvancedAd.getInstance().clearOldAd();
        sDefaultKeyword="";
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so nothing is passed on to the default menu handling.
        return true;
    }
}
