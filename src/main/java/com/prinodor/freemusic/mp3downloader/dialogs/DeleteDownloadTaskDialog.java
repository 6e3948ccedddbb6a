/*
 * Asks before deleting one download task, showing the file name taken from the part of the path
 * after its last slash. On confirm it calls cancel(true) on the task through Aria, but only if
 * Aria still reports that the task exists.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.prinodor.freemusic.mp3downloader.R;

public class DeleteDownloadTaskDialog extends BaseAlertDialogBuilder {
    public DeleteDownloadTaskDialog(Context context, DownloadEntity entity) {
        super(context);
        setTitle(R.string.delete);
        String filePath = entity.getFilePath();
        // For "/a/b/song.mp3" this gives "song.mp3"; a path with no slash gives the whole string,
        // because lastIndexOf returns -1.
        String name = filePath.substring(filePath.lastIndexOf("/") + 1);
        setMessage(String.format(context.getString(R.string.msg_delete), name));
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog, which) -> {
            try {
                // When the task no longer exists, nothing is cancelled and dismiss is not called
                // here.
                if (Aria.download(this)
                        .load(entity.getId()).ignoreCheckPermissions().taskExists()) {
                    Aria.download(this)
                            .load(entity.getId()).ignoreCheckPermissions().cancel(true);
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        });
    }
}
