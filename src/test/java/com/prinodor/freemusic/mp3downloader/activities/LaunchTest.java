/*
 * Runs the launcher path through SplashActivity under Robolectric and checks where it leads. With
 * the stub server up, the splash registers a guest, stores its ids and the remote config, and
 * opens MainActivity. With the server unreachable, it shows a network-error dialog whose offline
 * choice or retry still reaches MainActivity. Each test waits until an activity has queued a
 * start, then turns that intent into the next activity with AppRun.follow. The User tab checks
 * walk every link into CommonActivity and confirm the page it shows.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import static com.prinodor.freemusic.mp3downloader.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.AppRun;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.api.RetrofitClient;
import com.prinodor.freemusic.mp3downloader.fragments.AboutFragment;
import com.prinodor.freemusic.mp3downloader.fragments.DownloadFragment;
import com.prinodor.freemusic.mp3downloader.fragments.FavoritePlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.FeedbackFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HistoryPlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.fragments.ImportYtFragment;
import com.prinodor.freemusic.mp3downloader.fragments.SettingsFragment;
import com.prinodor.freemusic.mp3downloader.fragments.UserFragment;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import stubserver.StubServer;

/**
 * Starting the app from its launcher icon: the splash flow against the stub server, the same flow with the server
 * down, and the User tab of the main screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Set only by tests that start a server; it stays null in the others, and tearDown passes it
     * on as it is.
     */
    private StubServer mServer;

    @After
    public void tearDown() {
        AppRun.stopServer(mServer);
    }

    @Test
    public void launcherReachesMainScreenWithGuestAndRemoteConfig() throws Exception {
        mServer = AppRun.startServer();
        AppRun.grantStorage();
        Activity splash = AppRun.launch();
        Activity main = afterSplash(splash);

        assertTrue(main instanceof MainActivity);
        // The splash screen finishes itself once it has started the main screen, so it does not
        // stay under it.
        assertTrue(splash.isFinishing());
        assertTabs(main);
        // The guest the server registered, at this app version, with its favourites playlist.
        String guestId = PrefsUtils.getString("key_guest_user_id", "-1");
        // The test passes -1 as the default, so any other stored value shows that registration
        // wrote an id.
        assertNotEquals("-1", guestId);
        assertTrue(PrefsUtils.getString("key_favorite_playlist_id", "").length() > 0);
        // The stored register version must equal the running app's version code; the retry test
        // below relies on this.
        assertEquals(AppVersionUtils.getAppVersion(main).getVersionCode(), PrefsUtils.getInt("key_latest_register_version_code", -1));
        // The remote config, with the update config its version check asked for.
        AppConfig config = BasicApp.getInstance().getAppConfig();
        assertNotNull(config);
        assertTrue(config.isDownloadable());
        assertNotNull(config.getUpdateConfig());
    }

    @Test
    public void serverDownShowsNetworkErrorAndOfflineModeOpensMainScreen() throws Exception {
        // A port where nothing listens any more.
        StubServer closed = StubServer.start(0);
        closed.stop();
        // Points the app's client at the closed port, so every splash request fails.
        System.setProperty(RetrofitClient.SERVER_SETTING, closed.baseUrl());
        AppRun.grantStorage();
        Activity splash = AppRun.launch();

        assertTrue("no network-error dialog", AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
        assertEquals(splash.getString(R.string.offline_mode), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Nothing has been started while the dialog waits for a choice.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The negative button is the offline-mode choice checked above. Idling the main looper
        // runs the click's posted work before the started activity is followed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = AppRun.follow(splash);
        assertTrue(main instanceof MainActivity);
        assertTabs(main);
        // Nothing was registered: the User tab shows the plain guest.
        assertNull(BasicApp.getInstance().getAppConfig());
        assertEquals(main.getString(R.string.user_guest), userName(userFragment(main)));
    }

    /** The network-error dialog's retry, after the guest was registered at this version, keeps that guest. */
    @Test
    public void retryAfterAFailedConfigKeepsTheRegisteredGuest() throws Exception {
        mServer = AppRun.startServer();
        AppRun.grantStorage();
        // A first full launch registers the guest at this version; its id is kept for the
        // comparison at the end.
        afterSplash(AppRun.launch());
        String guestId = PrefsUtils.getString("key_guest_user_id", "-1");
        // The next start finds the server down; it is back when the user taps retry.
        StubServer closed = StubServer.start(0);
        closed.stop();
        System.setProperty(RetrofitClient.SERVER_SETTING, closed.baseUrl());
        // A fresh splash, built directly, plays the next start while the base URL still points at
        // the closed port.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue("no network-error dialog", AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // The base URL is switched back before the click, so the retried requests reach the live
        // server.
        System.setProperty(RetrofitClient.SERVER_SETTING, mServer.baseUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(afterSplash(splash) instanceof MainActivity);
        // The same id shows that retry reused the registered guest instead of registering a new
        // one.
        assertEquals(guestId, PrefsUtils.getString("key_guest_user_id", "-1"));
    }

    /** A CommonActivity opened with the blank type, or with none, shows an empty page. */
    @Test
    public void commonActivityWithoutAPageTypeShowsAnEmptyPage() {
        // A plain Activity is enough as the starting point, since only the intent it queues
        // matters.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openCommonActivity(from, CommonActivity.FLAG_BLANK);
        // AppRun.open starts the queued blank-type intent; a null page shows that no fragment was
        // placed in the container.
        assertNull(AppRun.page(AppRun.open(from, CommonActivity.FLAG_BLANK)));
        // Built with no type extra at all, the activity also ends with no page.
        assertNull(AppRun.page(Robolectric.buildActivity(CommonActivity.class).setup().get()));
    }

    @Test
    public void userTabShowsGuestAndLinksOpenTheirScreens() throws Exception {
        mServer = AppRun.startServer();
        AppRun.grantStorage();
        MainActivity main = (MainActivity) afterSplash(AppRun.launch());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        UserFragment user = userFragment(main);
        View root = user.requireView();

        String guestId = PrefsUtils.getString("key_guest_user_id", "-1");
        assertEquals(main.getString(R.string.user_guest_id, guestId), userName(user));
        TextView letter = root.findViewById(R.id.user_textPhoto);
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The photo place is a visible text view with a single letter, G for this guest.
        assertEquals("G", letter.getText().toString());
        // The favourites and history previews appear once their playlists exist (the favourites count shows 0 songs
        // before its playlist is in the tab's list, and its link opens nothing until then).
        UserViewModel model = ViewModelProviders.of(user).get(UserViewModel.class);
        // The wait covers two background steps. The view model's playlist list must hold a
        // favourites playlist, and both count labels must have text. Only then do the favourite
        // and history links open their pages with a playlist id.
        assertTrue(AppRun.waitFor(() -> model.getAllOnlinePlaylist().getValue() != null
                && model.getAllOnlinePlaylist().getValue().stream().anyMatch(p -> p.getType() == Constants.Playlist.FAVORITE)
                && text(root, R.id.favorite_track_num).length() > 0 && text(root, R.id.history_track_num).length() > 0));

        assertOpens(main, root, R.id.btn_favorite_link, CommonActivity.FLAG_FAVORITE_PLAYLIST_DETAIL,
                FavoritePlaylistDetailFragment.class);
        assertOpens(main, root, R.id.btn_history_link, CommonActivity.FLAG_HISTORY_PLAYLIST_DETAIL,
                HistoryPlaylistDetailFragment.class);
        assertOpens(main, root, R.id.btn_download_link, CommonActivity.FLAG_DOWNLOAD, DownloadFragment.class);
        assertOpens(main, root, R.id.btn_import_link, CommonActivity.FLAG_IMPORT_YOUTUBE, ImportYtFragment.class);
        assertOpens(main, root, R.id.btn_settings_link, CommonActivity.FLAG_SETTINGS, SettingsFragment.class);
        assertOpens(main, root, R.id.btn_feedback_link, CommonActivity.FLAG_FEEDBACK, FeedbackFragment.class);
        assertOpens(main, root, R.id.btn_about_link, CommonActivity.FLAG_ABOUT, AboutFragment.class);
    }

    /** Lets the splash flow finish (its open-ad wait included) and opens what it started. */
    private static Activity afterSplash(Activity splash) throws Exception {
        assertTrue("the splash screen opened nothing",
                AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return AppRun.follow(splash);
    }

    /**
     * Requires exactly three tabs, each with its title among the visible texts of its custom view;
     * the failure message lists the texts that were found.
     */
    private static void assertTabs(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        int[] titles = {R.string.home, R.string.player_playlist, R.string.user};
        for (int i = 0; i < titles.length; i++) {
            List<String> texts = AppRun.visibleTexts(tabs.getTabAt(i).getCustomView());
            assertTrue(texts.toString(), texts.contains(main.getString(titles[i])));
        }
    }

    private static UserFragment userFragment(Activity main) {
        // Tab pages live in the activity's support fragment manager; the first UserFragment found
        // there is returned.
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment) {
                return (UserFragment) fragment;
            }
        }
        throw new AssertionError("no User tab");
    }

    private static String userName(UserFragment user) {
        return text(user.requireView(), R.id.tv_userName);
    }

    /** A tap on the link starts CommonActivity of the type, which then shows that type's page. */
    private static void assertOpens(Activity main, View root, int linkId, int type,
                                    Class<? extends Fragment> page) {
        // performClick runs the link's listener at once, so the intent is already queued when the
        // shadow is peeked.
        root.findViewById(linkId).performClick();
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertNotNull("link opened nothing: " + main.getResources().getResourceEntryName(linkId), next);
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra(CommonActivity.KEY_ACTIVITY_TYPE, -1));
        // Only the two playlist-detail types carry a playlistId extra. It must equal the id the
        // repository holds for the matching playlist kind.
        if (type == CommonActivity.FLAG_FAVORITE_PLAYLIST_DETAIL || type == CommonActivity.FLAG_HISTORY_PLAYLIST_DETAIL) {
            int kind = type == CommonActivity.FLAG_FAVORITE_PLAYLIST_DETAIL ? Constants.Playlist.FAVORITE
                    : Constants.Playlist.HISTORY;
            // The repository lookup runs on the io scheduler and the test blocks for the result,
            // which keeps the query off the main thread.
            String playlistId = Single.fromCallable(() -> BasicApp.getInstance().getRepository().getPlaylist(kind)
                    .getPlaylistId()).subscribeOn(Schedulers.io()).blockingGet();
            assertEquals(playlistId, next.getStringExtra("playlistId"));
        }
        // Following the intent confirms that the started CommonActivity puts the expected fragment
        // in its container.
        CommonActivity screen = (CommonActivity) AppRun.follow(main);
        assertTrue(page.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.container)));
    }
}
