/*
 * Shows a multi-choice dialog over a copy of the given playlists and, on confirm, collects the
 * ticked ones and passes them to LocalSongExportUtils.startExport, or shows a toast when none is
 * ticked. Three arrays line up by row index: items[i], checkedItems[i] and list.get(i). They must
 * keep the same length and order so that a tick points at the right playlist.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.Activity;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.LocalSongExportUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick the local playlists to export. The export (LocalSongExportUtils) uploads them
 * and shows the match code that imports them elsewhere.
 */
public class SelectExportPlaylistDialog {
    /**
     * Created on the first getInstance call and then reused. The class keeps no other state, so
     * every call works the same way.
     */
    private static SelectExportPlaylistDialog sInstance = null;

    public static SelectExportPlaylistDialog getInstance() {
        if (sInstance == null) {
            sInstance = new SelectExportPlaylistDialog();
        }
        return sInstance;
    }

    /**
     * Every call starts with nothing ticked. The chosen playlists are exported in list order.
     */
    public void showDialog(Activity activity, List<LocalPlaylistEntity> playlists) {
        // A copy, so later changes of the caller's LiveData list do not shift the rows.
        final List<LocalPlaylistEntity> list = new ArrayList<>(playlists);
        String[] items = new String[list.size()];
        // A new boolean array starts all false. The click listener writes into it as boxes change,
        // and the confirm handler reads it back.
        final boolean[] checkedItems = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).getName();
        }

        BaseAlertDialogBuilder builder = new BaseAlertDialogBuilder(activity);
        builder.setTitle(R.string.dialog_export_playlist_title);
        // The dialog gives the tapped row as which, so checkedItems[which] mirrors the box shown
        // in that row.
        builder.setMultiChoiceItems(items, checkedItems,
                (dialog, which, isChecked) -> checkedItems[which] = isChecked);
        // An empty handler: cancelling exports nothing.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            ArrayList<LocalPlaylistEntity> selected = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (checkedItems[i]) {
                    selected.add(list.get(i));
                }
            }
            // Example: with rows A, B and C and only C ticked, selected is [C]. With none ticked,
            // the toast shows and startExport is not called.
            if (selected.size() == 0) {
                ToastUtils.showShortToast(activity, activity.getString(R.string.dialog_no_choice));
                return;
            }
            LocalSongExportUtils.getInstance().startExport(activity, selected);
        });
        builder.show();
    }
}
