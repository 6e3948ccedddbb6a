/*
 * Sets a local track as the phone ringtone, alarm sound or notification sound. The constructor
 * builds a three-option single-choice list and keeps the chosen position in mCheckedItem. show()
 * then takes over the positive button so that onConfirm runs instead of the default dismiss.
 * onConfirm checks the write-settings permission, maps the position to a RingtoneManager type and
 * calls setAsRingtone. setAsRingtone registers the audio in MediaStore and makes the new entry the
 * default for that type, and showMsg reports the outcome.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.StreamUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class SettingRingtoneDialog extends BaseAlertDialogBuilder {
    private final ILocalMusic mLocalMusic;
    /**
     * Chosen option: 0 is phone ringtone, 1 is alarm, 2 is notification. It starts at 0 to match
     * the preselected item.
     */
    private int mCheckedItem = 0;

    public SettingRingtoneDialog(Context context, ILocalMusic localMusic) {
        super(context);
        mLocalMusic = localMusic;
        LogUtils.d("---- path: " + localMusic.getFilePath());
        setTitle(context.getString(R.string.setting_ringtone));
        setSingleChoiceItems(new String[]{context.getString(R.string.phone_ringtone),
                        context.getString(R.string.alarm_ringtone),
                        context.getString(R.string.notification_sound)},
                0, (di, which) -> mCheckedItem = which);
        setNegativeButton(context.getString(R.string.cancel), (di, i) -> {

        });
        // Placeholder so the button gets created; show() replaces its click listener.
        setPositiveButton(context.getString(R.string.confirm), (di, i) -> {

        });
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        // Setting the listener on the button itself replaces the dialog's built-in handler, so a
        // click no longer dismisses on its own. onConfirm decides when to dismiss, and it keeps
        // the dialog open while the user is sent to the permission screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            onConfirm(dialog);
        });
        return dialog;
    }

    private void onConfirm(AlertDialog dialog) {
        // From API 23, changing a default ringtone needs the write-settings permission. Without
        // it, the system screen for this package opens and nothing else happens, so the user must
        // press confirm again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean check = Settings.System.canWrite(mContext);
            if (!check) {
                // If do not have write settings permission then open the Can modify system settings panel.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
        }
        boolean result = false;
        switch (mCheckedItem) {
            case 0: //setting phone ringtone
                result = setAsRingtone(RingtoneManager.TYPE_RINGTONE);
                break;
            case 1: //setting alarm ringtone
                result = setAsRingtone(RingtoneManager.TYPE_ALARM);
                break;
            case 2: //setting notification sound
                result = setAsRingtone(RingtoneManager.TYPE_NOTIFICATION);
                break;
        }
        showMsg(result);
        dialog.dismiss();
    }

    /**
     * Returns true only when a MediaStore row was created and set as the default for ringtoneType.
     * The flag column follows the type, for example TYPE_ALARM sets IS_ALARM.
     */
    private boolean setAsRingtone(int ringtoneType) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mLocalMusic.getTitle());
        values.put(MediaStore.MediaColumns.TITLE, mLocalMusic.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                break;
        }

        // From API 29, the track's bytes are copied into a new MediaStore item instead of the row
        // pointing at the existing file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            FileInputStream inpuStream = null;
            try {
                // The stored path may be a content URI or a plain file path, so the source is
                // opened through the resolver or as a file to match.
                if (mLocalMusic.getFilePath().startsWith("content://")) {
                    ParcelFileDescriptor parcelFileDescriptor;
                    parcelFileDescriptor = resolver.openFileDescriptor(Uri.parse(mLocalMusic.getFilePath()), "r");
                    FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                    inpuStream = new FileInputStream(fd);
                } else {
                    inpuStream = new FileInputStream(new File(mLocalMusic.getFilePath()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


            // Places the copy under Music/Ringtone in shared storage.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Ringtone");

            Uri ringtoneUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (ringtoneUri == null) {
                StreamUtils.closeQuietly(inpuStream);
                return false;
            }
            boolean result_copy = false;
            try {
                result_copy = StreamUtils.copy(inpuStream, resolver.openOutputStream(ringtoneUri));
            } catch (Exception e) {
                e.printStackTrace();
                StreamUtils.closeQuietly(inpuStream);
                return false;
            }
            // Only a copy that reports success is made the default for the type.
            if (result_copy) {
                RingtoneManager.setActualDefaultRingtoneUri(mContext, ringtoneType, ringtoneUri);
                return true;
            }
            return false;
        }

        // Before API 29, the row instead refers to the existing file through the DATA column.
        File file = new File(mLocalMusic.getFilePath());
        String absolutePath = file.getAbsolutePath();
        values.put(MediaStore.MediaColumns.DATA, absolutePath);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(absolutePath);
        if (uri == null) {
            return false;
        }
        try {
            // Doubles each double quote so the path fits inside the quoted selection literal, for
            // example a"b.mp3 becomes a""b.mp3.
            String path = absolutePath.replaceAll("\"", "\"\"");
            // Removes any existing row for this file first so the insert creates a fresh one; a
            // failure here is only logged and the insert still runs.
            mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + path + "\"", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri ringtoneUri = mContext.getContentResolver().insert(uri, values);
        if (ringtoneUri == null) {
            return false;
        }
        RingtoneManager.setActualDefaultRingtoneUri(mContext, ringtoneType, ringtoneUri);
        return true;
    }

    /**
     * While the floating player service runs as a full or full-floating player, the outcome is
     * sent as a broadcast action; otherwise it is shown as a toast.
     */
    private void showMsg(boolean result) {
        if (FloatingPlayerService.sIsServiceRunning && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
            if (result) {
                mContext.sendBroadcast(new Intent("msg_setting_ringtone_success"));
            } else {
                mContext.sendBroadcast(new Intent("msg_setting_ringtone_failed"));
            }
        } else {
            if (result) {
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_setting_ringtone_success));
            } else {
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_setting_ringtone_failed));
            }
        }
    }
}
