/*
 * Offers two account actions to a signed-in user: opening a playlist merge dialog, and signing out
 * after a confirmation. Confirming sign-out ends the Google sign-in session, clears the in-memory
 * and stored login id, resets the related preference keys, sets UserFragment.sHasSignOut and
 * finishes the host activity.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.dialogs.MergePlaylistDialog;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

public class LoginUserDetailFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_user_detail, container, false);
        View mergePlaylistItem = view.findViewById(R.id.item_mergePlaylist);
        View signOutItem = view.findViewById(R.id.item_signOut);
        mergePlaylistItem.setOnClickListener(v -> mergePlaylist());
        signOutItem.setOnClickListener(v -> signOut());
        return view;
    }

    private void signOut() {
        // Cancel only closes the dialog; all sign-out work happens in the confirm handler.
        new BaseAlertDialogBuilder(activity)
                .setTitle(R.string.sign_out)
                .setMessage(R.string.msg_sign_out)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Builds a client with the default sign-in options plus email and ID token
                    // requests, and signOut is called on that client.
                    GoogleSignInOptions gso = new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                            .build();
                    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
                    // signOut returns a Task that is not waited on, so the local reset below runs
                    // without waiting for the Google call to finish.
                    googleSignInClient.signOut();

                    // The static id and its persisted copy are cleared together so both agree
                    // after sign-out.
                    BasicApp.sLoginUserId = "";
                    PrefsUtils.putString("key_login_user_id", "");
                    // The favorite playlist id is reset to "-1" and the playlist version to -1,
                    // not to empty or zero.
                    PrefsUtils.putString("key_login_favorite_playlist_id", "-1");
                    PrefsUtils.putInt("key_login_user_playlist_version", -1);
                    PrefsUtils.putBoolean("key_login_user_has_recovered_playlist", false);
                    // The static flag is set before the activity closes.
                    UserFragment.sHasSignOut = true;
                    activity.finish();
                })
                .show();
    }

    private void mergePlaylist() {
        (new MergePlaylistDialog(activity)).show();
    }
}
