/*
 * Lists download tasks from the Aria download library with file name, progress and sizes, and lets
 * each row pause, resume or retry its task. The task's state number picks both the status icon at
 * bind time and the action on click. On click, the new state is set on the entity and the row is
 * redrawn before the command goes to Aria, so the icon changes at once. Deleting opens
 * DeleteDownloadTaskDialog for that entity.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.DeleteDownloadTaskDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {
    private List<DownloadEntity> mData;
    private Context mContext;
    private FP.IAction2<View, DownloadEntity> mOnItemClickListener;

    public DownloadingAdapter(Context context) {
        mContext = context;
    }

    @Override
    public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downloading, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadingViewHolder holder, int position) {
        DownloadEntity entity = mData.get(position);
        String path = entity.getFilePath();
        // The file name is the text after the last slash. A path with no slash gives index 0, and
        // the whole path is shown.
        String name = path.substring(path.lastIndexOf("/") + 1);
        holder.tv_title.setText(name);
        DecimalFormat format = new DecimalFormat("0.0");
        // Sizes are megabytes to one decimal. 5,767,168 bytes is 5.5 MB and shows as 5.5M; at 50%
        // the downloaded text is 5.5 * 50 / 100.0 = 2.75, shown as 2.8.
        float fileSize = entity.getFileSize() / 1024L / 1024.0f;
        String downLoadedSize = format.format(fileSize * entity.getPercent() / 100.0f);

        holder.progressBar.setProgress(entity.getPercent());
        holder.tv_fileSize.setText(format.format(fileSize) + "M");
        holder.tv_downloadedSize.setText(downLoadedSize);

        // 0: failed, 2: stopped, 4: running
        switch (entity.getState()) {
            case 0:
                holder.iv_statusIndicator.setImageResource(R.drawable.ic_priority_high_black_24dp);
                break;
            case 2:
                holder.iv_statusIndicator.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                break;
            case 4:
                holder.iv_statusIndicator.setImageResource(R.drawable.ic_pause_black_24dp);
                break;
            default:
                break;
        }
        // A failed task is retried and a stopped one resumed, both then shown as running. A
        // running task is stopped and shown as stopped. Other states do nothing.
        holder.itemView.setOnClickListener(view -> {
            switch (entity.getState()) {
                case 0:
                    entity.setState(4);
                    notifyItemChanged(position);
                    // The task is addressed by the entity's id, and ignoreCheckPermissions skips
                    // Aria's permission checks for the call.
                    Aria.download(this).load(entity.getId()).ignoreCheckPermissions().reTry();
                    break;
                case 2:
                    entity.setState(4);
                    notifyItemChanged(position);
                    Aria.download(this).load(entity.getId()).ignoreCheckPermissions().resume();
                    break;
                case 4:
                    entity.setState(2);
                    notifyItemChanged(position);
                    Aria.download(this).load(entity.getId()).ignoreCheckPermissions().stop();
                    break;
                default:
                    break;
            }
        });

        // Deletion only opens the dialog with this entity; this adapter does not remove the row
        // itself.
        holder.iv_delete.setOnClickListener(view -> {
            new DeleteDownloadTaskDialog(mContext, entity).show();
        });
    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns the same list the adapter binds from, so changes to it show after the next notify
     * call.
     */
    public List<DownloadEntity> getData() {
        return mData;
    }

    public void setData(List<DownloadEntity> data) {
        // Stores the list without notifying; the caller refreshes the view.
        mData = data;
    }

    static class DownloadingViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_statusIndicator, iv_delete;
        TextView tv_title, tv_downloadedSize, tv_fileSize;
        ProgressBar progressBar;

        DownloadingViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_downloadedSize = itemView.findViewById(R.id.tv_downloadedSize);
            tv_fileSize = itemView.findViewById(R.id.tv_fileSize);
            progressBar = itemView.findViewById(R.id.progressBar);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_statusIndicator = itemView.findViewById(R.id.iv_statusIndicator);
        }
    }
}
