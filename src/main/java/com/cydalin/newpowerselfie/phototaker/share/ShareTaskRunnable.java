/*
 * Queued unit of work for one share task: the worker runs it, and it passes the task to the
 * manager's runTask, doing nothing if the weakly held manager is gone.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import app.share.task.ShareTask;

import java.lang.ref.WeakReference;

class ShareTaskRunnable implements Runnable
{
	private ShareTask task;
	private WeakReference<ShareTaskManager> managerRef;
	
	public ShareTaskRunnable(ShareTask task, ShareTaskManager manager) {
		this.task = task;
		managerRef = new WeakReference<ShareTaskManager>(manager);
	}
	
    public void run() {
    	ShareTaskManager manager = managerRef.get();
    	if (manager != null)
    		manager.runTask(task);
    }
}
