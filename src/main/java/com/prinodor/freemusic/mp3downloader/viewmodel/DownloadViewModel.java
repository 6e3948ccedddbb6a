/*
 * Keeps the list of unfinished Aria downloads and republishes it through LiveData. It posts after
 * the user starts, stops or cancels every task, and after each task event Aria reports. The
 * constructor registers with Aria so the generated proxy calls the handlers below, and onCleared
 * unregisters. updateDownloadingTask rebuilds the list from Aria's records. Each callback finds
 * its entry by task key and then updates its state or percent, or removes it. Finished downloads
 * are read from the database instead.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadViewModel extends BaseViewModel {

    private MediatorLiveData<List<DownloadEntity>> mDownloadingLiveData;
    /**
     * The one list shared by all handlers. Every change is followed by posting this same instance,
     * so observers hold a reference that later handlers keep changing.
     */
    private List<DownloadEntity> mDownloadingTasks;

    public DownloadViewModel(Application application) {
        super(application);
        mDownloadingLiveData = new MediatorLiveData<>();
        mDownloadingTasks = new ArrayList<>();
        // Registration is what routes task events to taskStart, running, taskStop and the other
        // handlers.
        Aria.download(this).register();
    }

    public MediatorLiveData<List<DownloadEntity>> getDownloadingLiveData() {
        return mDownloadingLiveData;
    }

    public LiveData<List<DownloadedEntity>> getDownloadedLiveData() {
        // Finished downloads come from the downloaded DAO, not from Aria's task records.
        return DownloadDatabase.getInstance(mContext).downloadedDao().getAll_rx();
    }

    /**
     * Cancels each task by its entity id and deletes its partly written file. Then it empties the
     * list and posts the empty list.
     */
    public void allCancel() {
        if (mDownloadingTasks == null) {
            return;
        }
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            Aria.download(this)
                    .load(mDownloadingTasks.get(i).getId())
                    .ignoreCheckPermissions()
                    .cancel();

            DownloadUtils.deleteLocalFile(mDownloadingTasks.get(i).getFilePath());
        }
        mDownloadingTasks.clear();
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    public void deleteTask(DownloadEntity downloadEntity) {
    }

    /**
     * Marks every entry as running before Aria resumes, so the UI changes at once. Later running
     * callbacks overwrite each state with the task's own.
     */
    public void allStart() {
        for (DownloadEntity entity : mDownloadingTasks) {
            entity.setState(IEntity.STATE_RUNNING);
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
        Aria.download(this).resumeAllTask();
    }

    /**
     * Marks every entry as stopped before Aria stops all tasks, for the same immediate UI update.
     */
    public void allStop() {
        for (DownloadEntity entity : mDownloadingTasks) {
            entity.setState(IEntity.STATE_STOP);
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
        Aria.download(this).stopAllTask();
    }

    void onWait(DownloadTask task) {
        LogUtils.d("---- onWait");
    }

    void taskStart(DownloadTask task) {
        LogUtils.d("---- taskStart");
    }

    void taskStop(DownloadTask task) {
        LogUtils.d("---- taskStop");

        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                entity.setState(IEntity.STATE_STOP);
                break;
            }
        }

        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    void running(DownloadTask task) {

        // Only the first entry with a matching key is updated. A key with no entry still causes a
        // repost of the unchanged list.
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                entity.setPercent(task.getPercent());
                // The task's own state: Aria can send a progress update after the task has stopped.
                entity.setState(task.getState());
                break;
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    void taskCancel(DownloadTask task) {

        LogUtils.d("---- taskCancel");
        if (task == null || task.getKey() == null) {
            return;
        }
        // Breaking right after remove ends the for-each loop before the iterator advances, which
        // avoids a ConcurrentModificationException.
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                mDownloadingTasks.remove(entity);
                break;
            }
        }

        mDownloadingLiveData.postValue(mDownloadingTasks);

    }

    void taskFail(DownloadTask task) {
        LogUtils.d("---- taskFail");

        // The try sits inside the loop, so an exception while checking one entry is printed and
        // the search goes on with the next entry.
        for (DownloadEntity entity : mDownloadingTasks) {
            try {
                if (task.getKey().equals(entity.getKey())) {
                    entity.setState(IEntity.STATE_FAIL);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    void taskComplete(DownloadTask task) {
        if (task == null || task.getKey() == null) {
            return;
        }

        // Same remove-then-break pattern as taskCancel. A finished task leaves this list and is
        // expected to appear in the downloaded data instead.
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                mDownloadingTasks.remove(entity);
                break;
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);

    }

    /**
     * Get all not complete task
     */
    public void updateDownloadingTask() {
        // Aria's result is copied into the existing list rather than replacing it, so the instance
        // handed out earlier stays current. A null result leaves the list empty.
        List<DownloadEntity> list = Aria.download(this).getAllNotCompleteTask();
        mDownloadingTasks.clear();
        if (list != null) {
            mDownloadingTasks.addAll(list);
        }
        // Iterator.remove drops entries already marked complete without a
        // ConcurrentModificationException.
        for (Iterator<DownloadEntity> iterator = mDownloadingTasks.iterator(); iterator.hasNext(); ) {
            DownloadEntity downloadEntity = iterator.next();
            if (downloadEntity.isComplete()) {
                iterator.remove();
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops Aria callbacks once the view model is cleared.
        Aria.download(this).unRegister();
    }
}
