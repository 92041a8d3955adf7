/*
 * Shows share upload tasks from the ShareTaskManager singleton through ShareTasksAdapter. onCreate
 * sets up the handler, storage, manager, BitmapLoader and views. onResume registers a receiver for
 * the service's "task_state_changed" broadcast and refreshes the list, and onPause unregisters it,
 * so live updates arrive only while the screen is in the foreground. When no tasks remain, the
 * app's notifications are cancelled.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.phototaker.activity.ActivityStack;
import com.cydalin.newpowerselfie.phototaker.activity.BaseActivity;
import com.cydalin.newpowerselfie.phototaker.dialog.FrameSizedDialog;

public class ShareTasksActivity extends BaseActivity implements View.OnClickListener {

	ListView taskList;
	ShareTasksAdapter adapter;
	BitmapLoader uploadObserver;
	int selectedIndex = -1;
	NotificationManager notificationManager;
	private Handler handler;

	// receive upload list change event
	private ShareTasksActivity.UploadListReceiver uploadReceiver;
	private View emptyView;
	private ShareStorage storage;
	private FrameSizedDialog progressDialog;
	ShareTaskManager taskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_upload_list);
		ScreenUtil.setStatusBarPadding(findViewById(R.id.upload_list_layout));
		this.initFields();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uploadObserver != null) {
			// Shuts down the loader and drops the reference so the destroyed activity no longer
			// holds it.
			uploadObserver.shutdown();
			uploadObserver = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 1 builds a full-screen progress dialog that cannot be cancelled with back; every
		// other id returns null.
		case 1:
			progressDialog = new FrameSizedDialog(this, R.style.ProgressFullScreenDialog);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	private void initFields() {
		handler = new ShareTasksHandler(this);
		storage = new ShareStorage(this, handler);
		taskManager = ShareTaskManager.getInstance(this);
		uploadObserver = new BitmapLoader(new Handler());
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		bindViews();
	}

	@Override
	protected void onResume() {
		registerUploadReceiver();
		// Refreshes first so changes made while paused are shown; the swap between list and empty
		// view is decided only here, not on each broadcast.
		adapter.notifyDataSetChanged();
		if (taskManager.getTaskCount() == 0) {
			notificationManager.cancelAll();
			taskList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			taskList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		// Posts message 3 to ShareTasksHandler 200 ms after the list is set up.
		handler.sendEmptyMessageDelayed(3, 200);
		super.onResume();
	}

	private void bindViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.clear_data_btn).setOnClickListener(this);

		emptyView = findViewById(R.id.empty_view);
		taskList = (ListView) findViewById(R.id.upload_list);
		adapter = new ShareTasksAdapter(this);
		taskList.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		unregisterUploadReceiver();
		super.onPause();
	}

	private void registerUploadReceiver() {
		// A new receiver is made on each resume; pairing with onPause keeps only one registered at
		// a time.
		uploadReceiver = new UploadListReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("task_state_changed");
		// Not exported, so only broadcasts from this app reach it, which includes the service's
		// state broadcast.
		registerReceiver(uploadReceiver, filter, RECEIVER_NOT_EXPORTED);
	}

	private void unregisterUploadReceiver() {
		// The field is not cleared, so this relies on each onPause following its matching
		// onResume.
		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Finishes any other instances of this screen on the activity stack, then this one.
			ActivityStack.finishActivities(ShareTasksActivity.class);
			finish();
			break;
		case R.id.clear_data_btn:
			// Drops completed tasks, cancels all of the app's notifications and redraws; the empty
			// view is not toggled here.
			taskManager.clearCompleted();
			notificationManager.cancelAll();
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	public static class UploadListReceiver extends BroadcastReceiver {

		final ShareTasksActivity activity;

		public UploadListReceiver(ShareTasksActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on each state broadcast and cancels notifications only when the adapter has no
			// rows left.
			activity.adapter.notifyDataSetChanged();
			if (activity.adapter.getCount() == 0) {
				activity.notificationManager.cancelAll();
			}
		}
	}
}
