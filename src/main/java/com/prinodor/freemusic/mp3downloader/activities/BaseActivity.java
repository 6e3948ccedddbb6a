/*
 * Hosts every screen that extends it inside a shared frame with a bottom player control bar.
 * onCreate applies the app theme, installs the frame, colours the system bars and registers the
 * activity with EventBus and ActivityManager. Later setContentView calls from subclasses inflate
 * their layout into the frame's container instead of replacing the whole window. The bar's
 * visibility follows the floating player service on resume and follows EventBus messages in
 * between. The base context is wrapped with the app locale before creation.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ironsource.mediationsdk.IronSource;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.ActivityManager;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.SoftKeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 底部栏控制的 baseActivity.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Parent for subclass layouts; assigned only when the base layout is set, and every later
     * setContentView call inflates into it.
     */
    private LinearLayout mContainer;
    private LinearLayout mBottomControlBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy; onEvent needs it to show or
        // hide the control bar.
        EventBus.getDefault().register(this);
        // Applied before the base layout is inflated and before initSystemBarColor, so the views
        // and the attribute colour lookups resolve against the app-selected theme.
        setTheme(BasicApp.getInstance().getThemeId());
        setContentView(R.layout.activity_base);
        initSystemBarColor();
        initListener();
        // Paired with removeActivity in onDestroy.
        ActivityManager.getInstance().addActivity(this);

    }

    private void initListener() {
        // While the soft keyboard is up the floating window is told to hide, and it is told to
        // show again when the keyboard closes.
        SoftKeyboardUtils.setListener(this, new SoftKeyboardUtils.OnSoftKeyboardChangeListener() {
            @Override
            public void keyboardShow(int h) {
                sendBroadcast(new Intent("msg_hide_floating_window"));
            }

            @Override
            public void keyboardHide(int h) {
                sendBroadcast(new Intent("msg_show_floating_window"));
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // The first call, made by onCreate, installs the frame and caches its two views; a
        // subclass must call super.onCreate before its own setContentView, or mContainer is still
        // null in the else branch.
        if (layoutResID == R.layout.activity_base) {
            super.setContentView(layoutResID);
            mContainer = findViewById(R.id.base_container);
            mBottomControlBar = findViewById(R.id.bottom_control_bar);
        } else {
            // The content id moves from the window frame to mContainer, so later lookups of
            // android.R.id.content find the container above the control bar.
            ViewGroup contentFrameLayout = findViewById(android.R.id.content);
            contentFrameLayout.setId(View.NO_ID);
            mContainer.setId(android.R.id.content);
            // Attached directly to the container, so the bottom bar stays outside the subclass
            // layout.
            LayoutInflater.from(this).inflate(layoutResID, mContainer, true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // The bar is shown only while the floating player service runs, and the floating window is
        // asked to switch to the mode that matches its current player type.
        if (FloatingPlayerService.sIsServiceRunning) {
            mBottomControlBar.setVisibility(View.VISIBLE);
            sendBroadcast(new Intent("msg_show_floating_window"));
            if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI) {
                // play before
                sendBroadcast(new Intent("msg_switch_before"));
            }
            else if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING) {
                // play bottom bar, reset play bottom bar
                sendBroadcast(new Intent("msg_switch_bottom_bar"));
            }
        } else {
            mBottomControlBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches onEvent while the activity is
        // being torn down.
        EventBus.getDefault().unregister(this);
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void initSystemBarColor() {
        // From M on, the status bar colour comes from the theme and its icons are made dark when
        // that colour is light; setting visibility here replaces any earlier flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_status_bar_color));
            if (isLightColor(ColorUtils.getColorByAttributeId(this, R.attr.my_status_bar_color))) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } else {
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }

        // Navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            // Reads the flags the status bar step just set, so the light navigation bar flag is
            // added to them rather than overwriting them.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if (isLightColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary))) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        } else {
            getWindow().setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }
    }

    private boolean isLightColor(int color) {
        // Luminance runs from 0 to 1: white gives 1.0 and counts as light, while a mid grey such
        // as 0x808080 gives about 0.22 and counts as dark.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Below O the original context is attached and the resources are then updated in place;
        // from O on, a locale-configured context is attached instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            super.attachBaseContext(newBase);
            initLanguageBelowO();
        }else{
            initLanguageFromO(newBase);
        }
    }

    private void initLanguageFromO(Context context){
        // With no app locale set, the incoming context is attached unchanged and the system locale
        // applies.
        if (BasicApp.getInstance().mLocale!=null){
            Configuration newconfiguration = context.getResources().getConfiguration();
            newconfiguration.setLocale(BasicApp.getInstance().mLocale);
            Context newContext = context.createConfigurationContext(newconfiguration);
            super.attachBaseContext(newContext);
        }else{
            super.attachBaseContext(context);
        }
    }

    protected void initLanguageBelowO(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            Configuration config = getResources().getConfiguration();
            config.setLocale(BasicApp.getInstance().mLocale);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The floating player service starts only when the result is for the overlay request and
        // the permission was actually granted.
        if (requestCode == PlayerUtils.REQUEST_CODE_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            PlayerUtils.startService(BaseActivity.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only these two messages change the bar; any other message is ignored.
        if (event.getMsg().equals("msg_show_bottom_bar")) {
            mBottomControlBar.setVisibility(View.VISIBLE);
        }
        else if (event.getMsg().equals("msg_hide_bottom_bar")) {
            mBottomControlBar.setVisibility(View.GONE);
        }

    }
}
