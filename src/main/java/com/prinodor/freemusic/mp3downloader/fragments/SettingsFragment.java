/*
 * Builds the settings screen from fragment_settings, with a floating-window switch, a dark-theme
 * switch and a language row. getConfig runs first because it opens the sp_config preferences and
 * reads the saved values the switches start from. Each switch change is written back to those
 * preferences and mirrored on BasicApp. onResume hides the floating-window row whenever
 * DownloadPermissionUtils reports that the download permission is not held.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.dialogs.ChangeLanguageDialog;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;

public class SettingsFragment extends BaseFragment {
    private ViewGroup mItem_switchFloatingWindow;
    private ViewGroup mItem_switchEdgeAdsorption;

    private boolean mIsOpenFloatingWindow;
    private boolean mIsOpenEdgeAdsorption;
    private boolean mIsDarkTheme;

    /**
     * Opened in getConfig and used by both switch listeners to save changes.
     */
    private SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 获取配置参数
        getConfig();

        // 从fragment_settings.xml中加载视图
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // 悬浮窗开关的点击switch照应
        SwitchCompat switch_floatingWindow = view.findViewById(R.id.switch_floatingWindow);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // writes nothing back.
        switch_floatingWindow.setChecked(mIsOpenFloatingWindow);
        switch_floatingWindow.setOnCheckedChangeListener((c, isChecked) -> {
            // 设置Sp状态
            sp.edit().putBoolean("key_floating_window", isChecked).apply();
            // Mirrored into a static field so other code can read the choice without going back to
            // the preferences.
            BasicApp.sIsOpenFloatingWindow = isChecked;
        });
        mItem_switchFloatingWindow = view.findViewById(R.id.item_switchFloatingWindow);
        // Tapping anywhere on the row toggles the switch, which in turn fires the listener above.
        mItem_switchFloatingWindow.setOnClickListener(v -> switch_floatingWindow.toggle());

        ViewGroup item_changeTheme = view.findViewById(R.id.item_changeTheme);
        SwitchCompat switch_darkTheme = view.findViewById(R.id.switch_darkTheme);
        switch_darkTheme.setChecked(mIsDarkTheme);
        item_changeTheme.setOnClickListener(v -> switch_darkTheme.toggle());
        // Both branches save the value, update BasicApp and start MainActivity; they differ only
        // in the stored boolean.
        switch_darkTheme.setOnCheckedChangeListener((c, isChecked) -> {
            if (isChecked) {
                sp.edit().putBoolean("key_dark_theme", true).apply();
                BasicApp.getInstance().mIsDarkTheme = true;
                activity.startActivity(new Intent(activity, MainActivity.class));
            } else {
                sp.edit().putBoolean("key_dark_theme", false).apply();
                BasicApp.getInstance().mIsDarkTheme = false;
                activity.startActivity(new Intent(activity, MainActivity.class));
            }
            // The close broadcast is sent only while FloatingPlayerService reports itself running.
            if (FloatingPlayerService.sIsServiceRunning) {
                Intent intent = new Intent("com.kuri.music.floating_player_close");
                activity.sendBroadcast(intent);
            }
        });

        ViewGroup item_changeLanguage = view.findViewById(R.id.item_changeLanguage);
        item_changeLanguage.setOnClickListener(v -> new ChangeLanguageDialog(activity).show());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the row appears after the permission is granted and the user
        // comes back to this screen.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mItem_switchFloatingWindow.setVisibility(View.VISIBLE);
        } else {
            mItem_switchFloatingWindow.setVisibility(View.GONE);
        }
    }

    /**
     * 获取配置参数
     * 包含：悬浮窗开关配置、亮/暗主题配置
     */
    private void getConfig() {
        sp = activity.getSharedPreferences("sp_config", Activity.MODE_PRIVATE);
        boolean isDenyDownloadPermission = !DownloadPermissionUtils.hasDownloadPermission();
        // Without a saved value, the floating window defaults to on when the download permission
        // is missing and to off when it is held.
        mIsOpenFloatingWindow = sp.getBoolean("key_floating_window", isDenyDownloadPermission);
        mIsDarkTheme = sp.getBoolean("key_dark_theme", false);
    }
}
