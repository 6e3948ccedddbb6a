/*
 * Drives an embedded WebView through a YouTube and Google sign-in flow, then scrapes the user's
 * channel playlists page so a view model can parse the playlists and import the ones the user
 * picks. Page starts hide the WebView behind a loading indicator. Page finishes pick the next URL
 * and, through evaluateJs, push the page HTML into a JavaScript bridge. mJsOrder tells the bridge
 * what that HTML is for: extracting the next URL into mNewUrl, or storing the page in
 * mPageResponse, which the evaluateJavascript callback then uses. When the playlists arrive, the
 * list and its control panel replace the web page, and a completed import finishes the host
 * activity.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModelProviders;

import com.prinodor.freemusic.mp3downloader.adapters.EditPlaylistAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentImportYoutubeBinding;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.ImportYtViewModel;

public class ImportYtFragment extends BaseFragment {

    /**
     * Values for mJsOrder. evaluateJs sets one before each script so that
     * InJavaScriptLocalObj.sourceCode knows whether the HTML is a page to search for the next URL
     * or the playlists page to hand to the view model.
     */
    private static final int JS_NEW_URL = 1;
    private static final int JS_FETCH_DATA = 2;

    /**
     * Playlists overview loaded after sign-in. isUseDesktopUA matches it exactly, so newUrl
     * requests it with the desktop agent, and onPageStarted hides it behind the loader while it
     * loads.
     */
    private static final String FINAL_DATA_URL = "https://www.youtube.com/view_all_playlists?nv=1";

    private FragmentImportYoutubeBinding mBinding;
    private ImportYtViewModel mViewModel;

    private WebView mWebView;
    /**
     * Written by evaluateJs just before it runs a script, and read by the bridge method when the
     * page calls back.
     */
    private int mJsOrder;
    /**
     * Next URL picked by the bridge in JS_NEW_URL mode. The script callback passes it to newUrl,
     * which ignores null, so nothing loads before the bridge has set it.
     */
    private String mNewUrl;

    /**
     * Full page markup captured in JS_FETCH_DATA mode and passed unparsed to fetchPlaylist.
     */
    private String mPageResponse;

    private String mMobileUA; //手机端UA
    private String mDesktopUA; //电脑端UA

    private EditPlaylistAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = FragmentImportYoutubeBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(ImportYtViewModel.class);
        mBinding.setViewModel(mViewModel);
        // Lets the layout's bound LiveData from the view model update the views while this
        // fragment is active.
        mBinding.setLifecycleOwner(this);

        mWebView = mBinding.webView;
        // Also starts the first load, so the web flow begins as soon as the view is created.
        initWebView(mWebView);
        mAdapter = new EditPlaylistAdapter(activity, false, null);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));
        mBinding.selectAll.setOnClickListener(view -> mAdapter.selectAll());
        mBinding.cancel.setOnClickListener(view -> mAdapter.cancelAll());
        // Selection lives in the adapter: select all and cancel change it, and confirm imports
        // only getCheckedOnlinePlaylist().
        mBinding.confirm.setOnClickListener(view -> mViewModel.importPlaylist(mAdapter.getCheckedOnlinePlaylist()));
        mBinding.changeAccount.setOnClickListener(view -> changeAccount());

        observeData();
        return mBinding.getRoot();
    }

    /**
     * Loads the mobile logout page, then shows the loader and empties the list. Later page loads
     * go through the same WebViewClient rules as the first sign-in.
     */
    private void changeAccount() {
        newUrl("https://m.youtube.com/logout?disable_polymer=true");
        mBinding.aviLoading.setVisibility(View.VISIBLE);
        mBinding.controlPanel.setVisibility(View.INVISIBLE);
        mAdapter.clear();
    }

    private void observeData() {
        // A playlist result hides both the loader and the WebView and shows the panel, so the list
        // is the only thing visible.
        mViewModel.getPlaylist().observe(this, playlists -> {
            mAdapter.setOnlinePlaylistEntities(playlists);
            mAdapter.notifyDataSetChanged();
            mBinding.aviLoading.setVisibility(View.INVISIBLE);
            mBinding.webView.setVisibility(View.INVISIBLE);

            mBinding.controlPanel.setVisibility(View.VISIBLE);
        });

        // A completed import closes the whole host activity, not just this fragment.
        mViewModel.getImportCompleted().observe(this, completed -> {
            if (completed) {
                activity.finish();
            }
        });
    }

    private void initWebView(WebView webView) {
        //和JS交互
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        WebSettings webSettings = webView.getSettings();
        //设置默认utf8
        webSettings.setDefaultTextEncodingName("utf-8");
        //开启 JS 支持
        webSettings.setJavaScriptEnabled(true);
        //默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The WebView's own agent is saved before any override, so newUrl can switch back after
        // the desktop string has been set.
        mMobileUA = webSettings.getUserAgentString();
        // The desktop agent is just this literal string. isUseDesktopUA decides which URLs get it.
        mDesktopUA = "PC";

        mWebView.loadUrl("https://m.youtube.com");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow each redirect itself, so every hop
                // reaches onPageStarted and onPageFinished below.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d("ImportYtFragment", "---- onPageStarted: " + url);

                // Every branch does the same thing: it covers the WebView with the loader and
                // hides the panel. Other URLs, such as accounts.google.com sign-in pages outside
                // /Logout, keep their current visibility.
                if (url.equals("https://m.youtube.com/?noapp=1")) {
                    //未登录
                    showLoading();
                    hidePanel();
                } else if (url.startsWith("https://studio.youtube.com/")) {
                    showLoading();
                    hidePanel();
                } else if (url.startsWith("https://myaccount.google.com/?utm_source=sign_in_no_continue")) {
                    //进入登录流程
                    showLoading();
                    hidePanel();
                } else if (url.startsWith(FINAL_DATA_URL)) {
                    showLoading();
                    hidePanel();
                } else if (url.startsWith("https://accounts.google.com/Logout")) {
                    showLoading();
                    hidePanel();
                } else if (url.startsWith("https://m.youtube.com/")) {
                    showLoading();
                    hidePanel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d("ImportYtFragment", "---- onPageFinished: " + url);

                // Branch order matters. The sign-in redirect is handled first and returns early,
                // so it skips evaluateJs. Every other page runs its branch, if any, and then falls
                // through to evaluateJs.
                if (isGoogleLogin(url)) {
                    //登录成功后，访问这个
                    newUrl("https://www.youtube.com/view_all_playlists?nv=1");
                    return;
                } else if (url.startsWith("https://accounts.google.com/")) {
                    // The Google sign-in pages are revealed so the user can work with them, and
                    // any previously listed playlists are dropped.
                    hideLoading();
                    hidePanel();
                    mAdapter.clear();
                } else if (url.equals("https://m.youtube.com/?noapp=1")) {
                    //未登录前，加载这个链接，跳到登录界面
                    newUrl("https://m.youtube.com");
                } else if (url.startsWith("https://studio.youtube.com/")) {
                    //切换频道
                    String channelId = url.substring(url.indexOf("channel/") + 8).split("[/?#]")[0];
                    // The channel id is the text after "channel/" (8 characters) up to the next
                    // slash, query or end, e.g. ".../channel/UCx/videos" and ".../channel/UCx" give
                    // "UCx"; the resulting /playlists URL uses the desktop agent.
                    newUrl("https://www.youtube.com/channel/" + channelId + "/playlists");
                } else if (url.startsWith("https://www.youtube.com/") || url.startsWith("https://www.m.youtube.com/")) {
                    hideLoading();
                    hidePanel();
                    mAdapter.clear();
                }
                evaluateJs(view, url);
            }
        });
    }

    /**
     * The loader and the WebView are toggled as a pair: one is visible while the other is hidden.
     */
    private void showLoading() {
        mBinding.aviLoading.setVisibility(View.VISIBLE);
        mBinding.webView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        mBinding.aviLoading.setVisibility(View.INVISIBLE);
        mBinding.webView.setVisibility(View.VISIBLE);
    }

    private void showPanel() {
        mBinding.controlPanel.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        mBinding.controlPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Every navigation after the first load goes through here. It sets the agent per URL before
     * loading: desktop for the playlist pages, the saved mobile agent for everything else. A null
     * URL or a destroyed WebView is ignored.
     */
    private void newUrl(String url) {
        if (url == null || mWebView == null) {
            return;
        }
        if (isUseDesktopUA(url)) {
            mWebView.getSettings().setUserAgentString(mDesktopUA);
        } else {
            mWebView.getSettings().setUserAgentString(mMobileUA);
        }
        mWebView.loadUrl(url);
        LogUtils.d("ImportYtFragment", "---- newUrl: " + url);
    }

    /**
     * 播放列表页使用电脑端UA。
     */
    private boolean isUseDesktopUA(String url) {
        return (url.equals(FINAL_DATA_URL) ||
                (url.startsWith("https://www.youtube.com/channel") && url.endsWith("playlists")));
    }

    private boolean isGoogleLogin(String url) {
        return url.startsWith("https://myaccount.google.com/?utm_source=sign_in_no_continue");
    }

    /**
     * Both scripts send the markup inside the html element, wrapped in head tags, to
     * local_obj.sourceCode. That bridge call returns before the script finishes, so by the time
     * the value callback runs, the bridge has already written the field it reads.
     */
    private void evaluateJs(WebView view, String url) {
        // The mobile home page, and myaccount.google.com pages other than the sign-in redirect,
        // are searched for the next URL to open.
        if (url.equals("https://m.youtube.com/") ||
                (url.startsWith("https://myaccount.google.com") && !isGoogleLogin(url))) {
            //执行JS拿到登录的跳转链接
            mJsOrder = JS_NEW_URL;
            // The script's own result s is ignored. The callback navigates to whatever the bridge
            // stored.
            view.evaluateJavascript("javascript:window.local_obj.sourceCode" +
                    "('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');", s -> newUrl(mNewUrl));
        } else if (url.startsWith("https://www.youtube.com/channel") && url.endsWith("playlists")) {
            //laod播放列表
            mJsOrder = JS_FETCH_DATA;
            // After capture, the loader and WebView are hidden and the panel is shown while the
            // view model parses mPageResponse. The playlist observer fills the list later.
            view.evaluateJavascript("javascript:window.local_obj.sourceCode" +
                    "('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');", s -> {
                mBinding.aviLoading.setVisibility(View.INVISIBLE);
                mBinding.webView.setVisibility(View.INVISIBLE);
                showPanel();
                mViewModel.fetchPlaylist(mPageResponse);
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            // Teardown order: disable scripts, stop loading, blank the page, drop history, then
            // destroy. Nulling the field makes newUrl do nothing for any callback that arrives
            // late.
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Its method is called from page JavaScript on a WebView thread, not the UI thread. It only
     * stores results in fields; the evaluateJavascript callbacks act on them.
     */
    class InJavaScriptLocalObj {

        @JavascriptInterface
        public void sourceCode(String sourceCode) {
            // Any other mJsOrder value leaves both fields untouched.
            switch (mJsOrder) {
                case JS_NEW_URL:
                    if (sourceCode.contains("https://accounts.google.com/ServiceLogin?")) {
                        //提取新的URL
                        String before = sourceCode.substring(sourceCode.indexOf("https://accounts.google.com/ServiceLogin?"));
                        mNewUrl = before.substring(0, before.indexOf("\""));
                        mNewUrl = mNewUrl.replaceAll("\\\\u0026", "&");
                    } else {
                        //已登录，直接进到播放列表页
                        mNewUrl = FINAL_DATA_URL;
                    }
                    break;
                case JS_FETCH_DATA:
                    mPageResponse = sourceCode;
                    break;
            }
        }
    }
}
