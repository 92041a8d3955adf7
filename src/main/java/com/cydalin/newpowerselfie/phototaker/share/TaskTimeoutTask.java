/*
 * Timer task scheduled by processTask for each upload: when it fires, it passes the task to the
 * manager's cancelTask, doing nothing if the weakly held manager is gone.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import app.share.task.ShareTask;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class TaskTimeoutTask extends TimerTask
{
	private ShareTask task;
	private WeakReference<ShareTaskManager> managerRef;
	
	public TaskTimeoutTask(ShareTask task, ShareTaskManager manager) {
		this.task = task;
		managerRef = new WeakReference<ShareTaskManager>(manager);
	}
	
	@Override
	public void run() {
		ShareTaskManager manager = managerRef.get();
		if (manager != null)
			manager.cancelTask(task);
	}
}
