/*
 * Runs as a started, unbound service that listens to the ShareTaskManager singleton. Every task
 * change except progress goes through notifyStateChanged, which broadcasts "task_state_changed"
 * for ShareTasksActivity, queues a notification refresh on ShareNotificationHandler with the
 * manager as the message object, and has the manager persist its tasks. Progress changes only
 * queue the refresh. onStart must run before any callback, since it sets taskManager and the
 * handler.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import wshz.share.ShareTaskListener;
import app.share.task.ShareTask;

public class ShareTaskService extends Service implements ShareTaskListener {
	private static Handler handler;
	private ShareTaskManager taskManager;
	/**
	 * Static so start can skip a second startService while one is live; onDestroy resets it.
	 */
	private static boolean running = false;
	private static ShareNotificationHandler notificationHandler;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void start(Context context) {
		if (!running) {
			running = true;
			Intent intent = new Intent(context, ShareTaskService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		}
	}
	
	public static void stop(Context context) {
		Intent intent = new Intent(context, ShareTaskService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.stopService(intent);
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		running = true;
		// Created anew on each start command, so a later start replaces the handler that receives
		// the messages.
		notificationHandler = new ShareNotificationHandler(this);
		taskManager = ShareTaskManager.getInstance(this.getApplicationContext());
		taskManager.setListener(this);
		super.onStart(intent, startId);	
	}

	@Override
	public void onDestroy() {
		running = false;
		handler = null;
		// With the static handler nulled, later callbacks skip notification updates instead of
		// posting to the destroyed service's handler.
		notificationHandler = null;
		super.onDestroy();
	}
	
	private void notifyStateChanged() {
		broadcastStateChanged();
		sendNotificationUpdate();
		taskManager.persistTasks();
	}

	// send message to notify task info changed
	private void sendNotificationUpdate() {
		if (notificationHandler != null) {
			Message msg = notificationHandler.obtainMessage();
			msg.obj = taskManager;
			notificationHandler.sendMessage(msg);
		}
	}

	private void broadcastStateChanged() {
		Intent intent = new Intent("task_state_changed");
		sendBroadcast(intent);
	}

	@Override
	public void onTaskAdded() {
		notifyStateChanged();
	}

	@Override
	public void onTaskRemoved() {
		notifyStateChanged();
	}

	@Override
	public void onTaskStateChanged(ShareTask task) {
		notifyStateChanged();
	}

	@Override
	public void onTaskFinished(ShareTask task, boolean isSuccess) {
		notifyStateChanged();
	}

	@Override
	public void onAllTasksFinished() {
		notifyStateChanged();
	}

	@Override
	public void onTaskListChanged() {
		notifyStateChanged();
	}

	// progress updates only refresh the notification, no broadcast
	@Override
	public void onTaskProgressChanged(ShareTask task) {
		if(notificationHandler != null){
			Message msg = notificationHandler.obtainMessage();
			msg.obj = taskManager;
			notificationHandler.sendMessage(msg);
		}
	}
}
