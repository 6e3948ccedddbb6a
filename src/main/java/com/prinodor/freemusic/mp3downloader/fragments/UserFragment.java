/*
 * Builds the user tab from a data-bound layout and a UserViewModel. onCreateView wires the links,
 * observes the download, history and sign-in LiveData, subscribes to the per-user playlist queries
 * and fills in the name and photo. A Google sign-in result goes to the view model, whose
 * isRegistering flag then triggers onLoginChanged. That method refreshes the user info, subscribes
 * to the playlist queries again and tells the playlist tab to reload. A sign-out elsewhere is
 * picked up through sHasSignOut in onResume, and another page can request the same refresh with
 * USER_FRAGMENT_LOGIN_REFRESH.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.ad.RewardedAdDialog;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentUserBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel;

import org.greenrobot.eventbus.EventBus;

/**
 * MainActivity's third tab: the account (guest or Google user), previews of the favourites, the
 * play history and the downloads, and links to the pages behind them and to import, settings,
 * remove ads, feedback and about.
 */
public class UserFragment extends BaseFragment {

    /**
     * Request code for the sign-in intent; onActivityResult ignores results with any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Set by LoginUserDetailFragment when the user signs out. The next onResume clears it, shows
     * the guest again and makes the playlist tab reload.
     */
    public static boolean sHasSignOut = false;

    /**
     * Holds every view of the tab; set once in onCreateView.
     */
    private FragmentUserBinding mBinding;
    private UserViewModel mViewModel;
    /**
     * Null until the playlist queries first emit; a tap on the link before then does nothing.
     */
    private OnlinePlaylistEntity mFavoritePlaylist;
    /**
     * Follows the same rule: null until the history query emits, so the history link does nothing
     * before then.
     */
    private OnlinePlaylistEntity mHistoryPlaylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentUserBinding.inflate(inflater, container, false);
        // The view model's constructor reloads the guest id, which updateUserInfo shows.
        mViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        mBinding.setViewModel(mViewModel);
        // Without a lifecycle owner the layout's LiveData expressions, such as the download count,
        // would not update.
        mBinding.setLifecycleOwner(this);
        initView();
        observeData();
        observePlaylists();
        // Reads only static login state and preferences, so it does not wait for the view model's
        // data.
        updateUserInfo();
        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sHasSignOut) {
            // Cleared before the refresh so one sign-out causes exactly one refresh.
            sHasSignOut = false;
            onLoginChanged();
        }
    }

    private void initView() {
        mBinding.btnLoginLink.setOnClickListener(v -> onClickLogin());
        mBinding.btnFavoriteLink.setOnClickListener(v ->
                openPlaylist(CommonActivity.FLAG_FAVORITE_PLAYLIST_DETAIL, mFavoritePlaylist));
        mBinding.btnHistoryLink.setOnClickListener(v ->
                openPlaylist(CommonActivity.FLAG_HISTORY_PLAYLIST_DETAIL, mHistoryPlaylist));
        mBinding.btnDownloadLink.setOnClickListener(v -> onClickDownload());
        mBinding.btnImportLink.setOnClickListener(v ->
                NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_IMPORT_YOUTUBE));
        mBinding.btnSettingsLink.setOnClickListener(v ->
                NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_SETTINGS));
        // The dialog removes ads only after a rewarded video has been watched to its end.
        mBinding.btnNoAdLink.setOnClickListener(v ->
                new RewardedAdDialog(activity, RewardedAdDialog.Type.REMOVE_AD).show());
        mBinding.btnFeedbackLink.setOnClickListener(v ->
                NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_FEEDBACK));
        mBinding.btnAboutLink.setOnClickListener(v ->
                NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_ABOUT));
    }

    /**
     * The LiveData observed here stay the same objects for the view model's life, so this runs
     * once. The binding itself shows the download count and the history covers.
     */
    private void observeData() {
        // A null list counts as 0 downloads.
        mViewModel.getDownloaded().observe(this, downloaded ->
                mViewModel.setDownloadedCount(downloaded == null ? 0 : downloaded.size()));
        mViewModel.getHistoryCount().observe(this, count ->
                mBinding.historyTrackNum.setText(getString(R.string.playlist_songNum, count)));
        // A finished sign-in posts false. A failed one does too, and the refresh then shows the
        // guest unchanged.
        mViewModel.getIsRegistering().observe(this, registering -> {
            // null and true (still registering) are skipped; only the switch to false refreshes.
            if (registering != null && !registering) {
                onLoginChanged();
            }
        });
    }

    /**
     * The playlist queries belong to the current user, so they are made again after every sign-in
     * or sign-out; changeLiveData drops this fragment's observers of the old ones.
     */
    private void observePlaylists() {
        // Must run before the new observe calls, or observers of the previous user's queries would
        // keep firing.
        mViewModel.changeLiveData(this);
        mViewModel.getAllOnlinePlaylist().observe(this, playlists -> {
            // Reset before the scan, so a list without a favourite playlist clears the old one and
            // its link stops working; the first FAVORITE entry wins.
            mFavoritePlaylist = null;
            if (playlists != null) {
                for (OnlinePlaylistEntity entity : playlists) {
                    if (entity.getType() == Constants.Playlist.FAVORITE) {
                        mFavoritePlaylist = entity;
                        break;
                    }
                }
            }
            // With no favourite playlist the label shows 0 songs instead of an old count.
            int count = mFavoritePlaylist == null ? 0 : mFavoritePlaylist.getSongCount();
            mBinding.favoriteTrackNum.setText(getString(R.string.playlist_songNum, count));
        });
        mViewModel.getHistoryPlaylist().observe(this, entity -> {
            mHistoryPlaylist = entity;
            // A null history leaves the covers and count as they were.
            if (entity != null) {
                // Posts the history count and up to three covers.
                mViewModel.updateThumbnails(entity, Constants.Playlist.HISTORY);
            }
        });
    }

    private void updateUserInfo() {
        String name;
        String photoUrl;
        // An empty login id means no Google account is signed in, so the guest is shown.
        if (BasicApp.sLoginUserId.isEmpty()) {
            // "-1" means the device has no guest id yet.
            name = "-1".equals(BasicApp.sGuestUserId) ? getString(R.string.user_guest)
                    : getString(R.string.user_guest_id, BasicApp.sGuestUserId);
            photoUrl = "";
        } else {
            name = PrefsUtils.getString("key_login_user_display_name", "");
            photoUrl = PrefsUtils.getString("key_login_user_photo_url", "");
        }
        mBinding.tvUserName.setText(name);
        // A photo URL counts as missing when it is null or empty; guests always take this branch.
        if (photoUrl == null || photoUrl.isEmpty()) {
            // Without a photo the first letter of the name stands in for it.
            mBinding.userImagePhoto.setVisibility(View.GONE);
            mBinding.userTextPhoto.setVisibility(View.VISIBLE);
            // The first character is upper-cased, so a name "music" shows "M"; an empty name shows
            // nothing instead of throwing on substring.
            mBinding.userTextPhoto.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
        } else {
            mBinding.userTextPhoto.setVisibility(View.GONE);
            mBinding.userImagePhoto.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously, so the image view may stay empty for a moment after it
            // is made visible.
            Picasso.get().load(photoUrl).into(mBinding.userImagePhoto);
        }
    }

    /**
     * Shared by onLoginChanged and the refresh event; only onLoginChanged also tells the playlist
     * tab.
     */
    private void refreshUser() {
        updateUserInfo();
        observePlaylists();
    }

    private void onLoginChanged() {
        refreshUser();
        // The playlist tab listens for this message to reload the new user's playlists.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.PLAYLIST_FRAGMENT_LOGIN_REFRESH));
    }

    private void onClickLogin() {
        // A signed-in user opens the account details instead of signing in again.
        if (BasicApp.sLoginUserId.isEmpty()) {
            signIn();
        } else {
            NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_LOGIN_USER_DETAIL);
        }
    }

    private void signIn() {
        // The same options LoginUserDetailFragment uses to sign out again.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with RC_SIGN_IN.
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // Reads the account from the returned intent, whether the sign-in succeeded or not.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Throws ApiException when the sign-in failed or was cancelled, which the catch turns
            // into a toast.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // An account without an ID token is dropped silently: no toast and no registration.
            if (account != null && account.getIdToken() != null) {
                // The view model registers the user with the back end and reports through
                // isRegistering.
                mViewModel.googleLogin(account.getIdToken());
            }
        } catch (ApiException e) {
            // The status code goes only to the log; the user sees the generic message.
            LogUtils.d("---- google sign-in failed: " + e.getStatusCode());
            ToastUtils.showShortToast(activity, getString(R.string.sign_in_failed));
        }
    }

    private void openPlaylist(int flag, OnlinePlaylistEntity playlist) {
        // Null until the playlist queries first emit, so an early tap is ignored.
        if (playlist == null) {
            return;
        }
        NavigationHelper.openPlaylist(activity, flag, playlist.getPlaylistId());
    }

    private void onClickDownload() {
        // Without permission a tap only asks for it; the downloads page opens on a later tap while
        // permission is held.
        if (!DownloadUtils.hasExternalStoragePermission(activity)) {
            requestExternalStoragePermission();
        } else {
            NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_DOWNLOAD);
        }
    }

    @Override
    public void onEvent(MessageEvent event) {
        // Refreshes the info and playlists only; unlike onLoginChanged it does not notify the
        // playlist tab.
        if (MessageEvent.USER_FRAGMENT_LOGIN_REFRESH.equals(event.getMsg())) {
            refreshUser();
        }
    }
}
