/*
 * Forwards Aria's download-task callbacks to the matching package-private handlers of a
 * DownloadViewModel. setListener must run before any callback arrives, since every method uses
 * obj. The failure exception is not passed on.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadViewModel$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadViewModel obj;

  public void onTaskCancel(final DownloadTask task) {
     obj.taskCancel(task);
  }

  public void onTaskRunning(final DownloadTask task) {
     obj.running(task);
  }

  public void onTaskFail(final DownloadTask task, Exception e) {
     obj.taskFail(task);
  }

  public void onTaskComplete(final DownloadTask task) {
     obj.taskComplete(task);
  }

  public void onTaskStart(final DownloadTask task) {
     obj.taskStart(task);
  }

  public void onTaskStop(final DownloadTask task) {
     obj.taskStop(task);
  }

  public void onWait(final DownloadTask task) {
     obj.onWait(task);
  }

  /**
   * The cast throws ClassCastException for any listener that is not a DownloadViewModel.
   */
  public void setListener(final Object obj) {
    this.obj = (DownloadViewModel) obj;
  }
}
