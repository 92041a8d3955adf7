/*
 * Callbacks for share task events: added, removed, state, progress, finished, all finished and
 * list changes.
 */
package wshz.share;

import app.share.task.ShareTask;

/**
 * 分享回调类
 */
public interface ShareTaskListener {
    void onTaskAdded();
    void onTaskRemoved();
    void onTaskStateChanged(ShareTask task);
    void onTaskFinished(ShareTask task, boolean isSuccess);
    void onAllTasksFinished();
    void onTaskListChanged();
    void onTaskProgressChanged(ShareTask task);
}
