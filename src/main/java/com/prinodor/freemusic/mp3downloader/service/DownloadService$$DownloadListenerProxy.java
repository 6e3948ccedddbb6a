/*
 * Forwards Aria's task-complete event to a DownloadService: setListener stores the service, which
 * must happen first, and onTaskComplete passes each finished task to its taskComplete method.
 */
package com.prinodor.freemusic.mp3downloader.service;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadService$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadService obj;

  @Override
  public void onTaskComplete(final DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void setListener(final Object obj) {
    this.obj = (DownloadService) obj;
  }
}
