/*
 * Inflates the about layout and fills its two text views: the app label from the package manager,
 * and the version name from BasicApp.sVersionName prefixed by the localized "current version"
 * string.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;

/**
 * The about page: the app's name and its version. CommonActivity draws the header.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView tvAppName = view.findViewById(R.id.tv_appName);
        TextView tvVersion = view.findViewById(R.id.tv_version);

        // loadLabel reads the label from the application info, so it follows the app's resources
        // rather than a fixed string.
        tvAppName.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        tvVersion.setText(getString(R.string.current_version) + ": " + BasicApp.sVersionName);

        return view;
    }
}
