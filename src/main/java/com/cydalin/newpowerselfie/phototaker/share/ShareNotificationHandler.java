/*
 * Turns upload progress from ShareTaskManager into one system notification with a fixed id. Each
 * message carries the task manager in obj; updateNotification sums sizes over its tasks. It then
 * shows either a progress layout the user cannot clear or, once every byte is counted and no task
 * is in state 0, a finished layout with a summary that cancels on tap. The context is held weakly,
 * and the constructor clears any earlier notification with the same id.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.cydalin.newpowerselfie.R;

import app.share.task.ShareTask;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareNotificationHandler extends Handler {

	private RemoteViews remoteViews;
	private Notification notification;
	/**
	 * A fixed id makes every notify call replace the same notification rather than stacking new
	 * ones.
	 */
	private final int notificationId = 1943;
	private int totalCount;
	private int failureCount;
	private int successCount;
	private int pendingCount;
	private long totalSize;
	private long uploadedSize = 0L;
	NotificationManager notificationManager;
	private int percent = 0;

	/**
	 * Weak so a queued message does not keep the context alive; updateNotification returns early
	 * once it has been collected.
	 */
	private WeakReference contextRef;

	public ShareNotificationHandler(Context context) {
		contextRef = new WeakReference(context);
		this.initNotification(context);
	}

	private void initNotification(Context context) {
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.share_upload_notification);
		notification = new Notification();
		notification.contentView = remoteViews;
		notification.icon = R.drawable.logo_notification;
		Intent intent = new Intent(context, ShareTasksActivity.class);
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	@Override
	public void handleMessage(Message msg) {
		this.updateNotification(msg);
	}

	public void updateNotification(Message msg) {
		ShareTaskManager taskManager = (ShareTaskManager) msg.obj;
		Context context = (Context) contextRef.get();
		if (taskManager == null || context == null) {
			return;
		}
		totalCount = taskManager.getTotalCount();
		failureCount = taskManager.getFailureCount();
		successCount = taskManager.getSuccessCount();
		pendingCount = totalCount - successCount - failureCount;

		uploadedSize = 0;
		totalSize = 0;
		boolean uploading = false;
		// State 0 tasks add their current progress and mark the batch as still uploading, state -1
		// or 1 tasks count fully at their real size, and every non-null task adds its real size to
		// the total. Example: a 1000-byte task in state 0 at 300 plus a 500-byte task in state 1
		// gives 800 of 1500.
		for (int i = 0; i < taskManager.getTaskCount(); i++) {
			ShareTask task = taskManager.getTaskAt(i);
			if (task != null) {
				if (task.getTaskState() == 0) {
					uploading = true;
					uploadedSize += task.getProgress();
				}
				if (task.getTaskState() == -1
						|| task.getTaskState() == 1) {
					uploadedSize += task.getRealSize();
				}
				totalSize += task.getRealSize();
			}
		}

		// Continuing the example, 800 * 100.0 / 1500 is 53.33, truncated to 53. A total of 0 makes
		// the double division NaN, which the cast turns into 0.
		percent = (int) ((uploadedSize * 100.0) / (totalSize));
		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources resources = context.getResources();

		// Both conditions are needed: a state 0 task whose progress already equals its size still
		// keeps the progress layout.
		if (uploadedSize >= totalSize && !uploading) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.share_upload_notification_finished);
			notification.contentView = remoteViews;
			// The finished notification goes away when tapped, while the progress branch uses
			// FLAG_NO_CLEAR so it cannot be swiped away mid-upload.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			StringBuffer sb = new StringBuffer();
			// all uploading finished
			remoteViews.setTextViewText(R.id.content_title,
					resources.getString(R.string.all_finished_text));

			int completed = failureCount + successCount;
			// With no failures a fixed success line is shown; otherwise the completed count
			// (success plus failure) and the failure count are formatted from string resources and
			// joined by a space.
			if (failureCount == 0) {
				// upload all succeed
				remoteViews.setTextViewText(R.id.content_msg,
						context.getResources().getString(R.string.all_succeed));
			} else {
				sb.append(
						String.format(
								resources
										.getString(R.string.data_item_complete),
								completed)).append(" ");

				sb.append(String.format(
						resources.getString(R.string.data_item_failed),
						failureCount));
				remoteViews.setTextViewText(R.id.content_msg, sb.toString());
			}

			remoteViews.setTextViewText(R.id.upload_time, formatTime(context));
		} else {
			notification.icon = R.drawable.logo_notification;
			// A fresh RemoteViews is built on each update, so a finished layout is replaced by the
			// progress layout if new uploads start.
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.share_upload_notification);
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.contentView = remoteViews;
			remoteViews.setProgressBar(R.id.progress, 100, percent, false); // update
																			// progress
			remoteViews.setTextViewText(R.id.upload_time, formatTime(context));
		}
		notifyManager.notify(notificationId, notification);
	}

	/**
	 * Follows the system 12/24-hour setting: "24" gives e.g. "15:07", and any other value,
	 * including null when unset, gives the am/pm marker followed by 12-hour time.
	 */
	public String formatTime(Context context) {
		String timeFormat = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);

		if ("24".equals(timeFormat)) {
			return new SimpleDateFormat("HH:mm").format(new Date());

		} else {
			return new SimpleDateFormat("a hh:mm").format(new Date());
		}
	}

}
