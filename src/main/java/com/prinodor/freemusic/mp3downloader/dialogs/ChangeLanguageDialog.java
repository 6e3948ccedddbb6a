/*
 * Shows a single-choice list of languages with the one stored under "key_language" in the
 * "sp_config" preferences preselected. If the confirmed choice differs, it sets the app-wide
 * locale on BasicApp and stores the matching code, which is empty for follow-system. It then
 * broadcasts a close to the floating player if its service is running, and starts MainActivity so
 * the new language is applied.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.CommonUtil;

import java.util.Objects;

import java.util.Locale;

public class ChangeLanguageDialog extends BaseAlertDialogBuilder {
    private int mNewCheckedItem;
    private int mOldCheckedItem;
    /**
     * A field initializer, which runs after the super constructor has set mContext, so mContext is
     * usable here.
     */
    private SharedPreferences mSp = mContext.getSharedPreferences("sp_config", Context.MODE_PRIVATE);

    public ChangeLanguageDialog(Context context) {
        super(context);
        // The order of this array fixes the indices that initCheckedItem and onConfirm use: 0
        // follow system, 1 English, 2 Simplified Chinese, 3 Traditional Chinese, 4 Japanese.
        String[] languages = new String[]{mContext.getString(R.string.follow_system), "English", "简体中文", "繁體中文", "日本語"};
        initCheckedItem();
        // Both start equal, so confirming without tapping changes nothing.
        mNewCheckedItem = mOldCheckedItem;
        setTitle(R.string.change_language);
        setSingleChoiceItems(languages, mOldCheckedItem,
                (dialog, which) -> mNewCheckedItem = which);
        setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm());
    }

    private void initCheckedItem() {
        // Maps the stored code to a list index; an empty or unknown value falls through to 0,
        // follow system.
        String str = Objects.requireNonNull(mSp.getString("key_language", ""));
        switch (str) {
            case "en":
                mOldCheckedItem = 1;
                break;
            case "zh":
                mOldCheckedItem = 2;
                break;
            case "zh_TW":
                mOldCheckedItem = 3;
                break;
            case "ja":
                mOldCheckedItem = 4;
                break;
            default:
                mOldCheckedItem = 0;
                break;
        }
    }

    private void onConfirm() {
        // The choice is unchanged, so nothing is written and nothing restarts.
        if (mNewCheckedItem == mOldCheckedItem) return;
        // Stays empty for index 0; initCheckedItem maps an empty value back to follow-system.
        String language = "";
        switch (mNewCheckedItem) {
            case 0:
                BasicApp.getInstance().mLocale = CommonUtil.getSystemLocale();
                break;
            case 1:
                BasicApp.getInstance().mLocale = Locale.ENGLISH;
                language = "en";
                break;
            case 2:
                BasicApp.getInstance().mLocale = Locale.CHINESE;
                language = "zh";
                break;
            case 3:
                BasicApp.getInstance().mLocale = Locale.TRADITIONAL_CHINESE;
                language = "zh_TW";
                break;
            case 4:
                BasicApp.getInstance().mLocale = Locale.JAPANESE;
                language = "ja";
                break;
        }
        // apply writes asynchronously, while the in-memory locale on BasicApp has already been set
        // above.
        mSp.edit().putString("key_language", language).apply();
        if (FloatingPlayerService.sIsServiceRunning) {
            mContext.sendBroadcast(new Intent("com.kuri.music.floating_player_close"));
        }
        mContext.startActivity(new Intent(mContext, MainActivity.class));
    }
}
