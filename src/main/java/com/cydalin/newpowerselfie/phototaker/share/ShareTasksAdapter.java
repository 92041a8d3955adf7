/*
 * Binds the share manager's tasks to rows of the task list screen and handles each row's retry and
 * delete buttons. Row count and contents come from the activity's taskManager, so positions are
 * indexes into its key order, newest first. Each button carries its row position as a tag, which
 * onClick turns back into a task before refreshing the list.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.util.FileUtils;
import com.cydalin.util.Toaster;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import app.share.task.ShareTask;

class ShareTasksAdapter extends BaseAdapter implements
        android.view.View.OnClickListener
{

    public int getCount()
    {
    	// Counts the map, while getTaskAt indexes the key list; both hold the same keys.
    	return activity.taskManager.getTotalCount();
    }

    public Object getItem(int position)
    {
        // The item is only its position; rows are filled through getTaskAt.
        return Integer.valueOf(position);
    }

    public long getItemId(int position)
    {
        return (long)position;
    }

    public android.view.View getView(final int position, View convertView,
            ViewGroup parent)
    {
        TaskViewHolder holder = null;
        // A row is inflated once and its looked-up views are kept in its tag, so recycled rows
        // skip findViewById.
        if (convertView == null)
        {
            holder = new TaskViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.tasks_list_item, null);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.thumbnail_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress_bar);
            holder.networkText = (TextView) convertView
                    .findViewById(R.id.network_info);
            holder.statusIcon = (ImageView) convertView
                    .findViewById(R.id.status_icon);
            holder.retryButton = (Button) convertView
                    .findViewById(R.id.retry_button);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
            convertView.setTag(holder);
        } else
        {
            holder = (TaskViewHolder) convertView.getTag();
        }
        final int fpos = position;
        // Tags are reset on every bind because a recycled row may now show a different position.
        holder.retryButton.setTag(Integer.valueOf(fpos));
        holder.retryButton.setOnClickListener(this);
        holder.deleteButton.setTag(Integer.valueOf(fpos));
        holder.deleteButton.setOnClickListener(this);
        ShareTask task = activity.taskManager.getTaskAt(position);
        if (task != null)
        {
            switch (task.getTaskState())
            {
                case -1:
                    holder.progressBar.setVisibility(8);
                    holder.statusIcon.setVisibility(0);
                    holder.statusIcon
                            .setImageResource(R.drawable.tasklist_failed_icon);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    // realSize is in bytes and truncates to whole KB, and 1024 KB or more is shown
                    // in MB: 2,621,440 bytes gives 2560 KB, shown as "2.50MB".
                    int size = (int) (task.getRealSize() / 1024L);
                    if (size < 1024)
                        holder.sizeText.setText(size + "KB");
                    else
                        holder.sizeText.setText(String.format("%.2f",    
                        		(size / 1024.0f)) + "MB");
                    holder.sizeText.setVisibility(View.VISIBLE);
                    
                    break;

                case 1:
                    holder.progressBar.setVisibility(8);
                    holder.statusIcon.setVisibility(0);
                    holder.statusIcon
                            .setImageResource(R.drawable.tasklist_completed_icon);
                    holder.retryButton.setVisibility(View.GONE);
                    size = (int) (task.getRealSize() / 1024L);
                    if (size < 1024)
                        holder.sizeText.setText(size + "KB");
                    else
                        holder.sizeText.setText(String.format("%.2f",
                        		(size / 1024.0f)) + "MB");
                    holder.sizeText.setVisibility(View.VISIBLE);
                    
                    break;

                case 0:
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(0);
                    holder.retryButton.setVisibility(View.GONE);
                    size = (int) (task.getRealSize() / 1024L);
                    if (size < 1024)
                        holder.sizeText.setText(size + "KB");
                    else
                    	holder.sizeText.setText(String.format("%.2f",
                    			(size / 1024.0f)) + "MB");
                    
                    holder.sizeText.setVisibility(View.VISIBLE);
                    // Records the uploading row so that the handler's refresh message can scroll
                    // to it.
                    activity.selectedIndex = position;
                    break;

                case 2:
                    holder.progressBar.setVisibility(8);
                    holder.statusIcon.setVisibility(0);
                    holder.statusIcon
                            .setImageResource(R.drawable.tasklist_wait_icon);
                    holder.retryButton.setVisibility(View.GONE);
                    // Waiting tasks have no final size yet; processTask sets it after scaling.
                    holder.sizeText.setVisibility(View.GONE);
                    break;
            }
            holder.thumbnail.setImageResource(R.drawable.tasklist_default_bg);
            // The default background shows until the observer loads the thumbnail for the source
            // path.
            activity.uploadObserver.showImage(new ThumbnailTag(holder.thumbnail,
                    task.getSourcePath()));
            String filePath = task.getSourcePath();
            holder.nameText.setText(FileUtils.getFileName(filePath));
            // The hint is set only when the platform name has a known index.
            if (ShareUtils.indexOfPlatform(task.getSnsName()) >= 0)
               
                holder.networkText.setText(ShareStrings.hints[ShareUtils
                        .indexOfPlatform(task.getSnsName())]);
        }
        return convertView;
    }

    final ShareTasksActivity activity;

    ShareTasksAdapter(ShareTasksActivity activity)
    {
        this.activity = activity;
    }

	public void onClick(android.view.View v) {
		Object tag = v.getTag();
		// The position comes from the tag set in getView.
		int position = ((Integer)tag).intValue();
		final ShareTask task = activity.taskManager.getTaskAt(position);
		if (task == null) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.retry_button:
			// Retry applies only to failed tasks; in any other state the click just refreshes the
			// list.
			if (task.getTaskState() == -1) {
				// 0 means no network
				if (ShareUtils.getNetworkType(activity) == 0)
				{
					// Breaking here leaves the switch without refreshing the list.
					Toaster.showToast(R.string.network_not_connected, Toast.LENGTH_SHORT);
					break;
				}
				else
				{
					// Set to waiting on the UI thread first, so the refreshed row shows as waiting
					// and runTask, which runs only state 2, accepts the task.
					task.setTaskState(2);
					Thread retryThread = new Thread() {
						public void run() {
							activity.taskManager.retryTask(task);
						}
					};
					retryThread.start();
				}
			}
			activity.adapter.notifyDataSetChanged();
			break;
		case R.id.delete_button:		
			// removeTask saves the list and notifies the listener; the refresh then drops the row.
			activity.taskManager.removeTask(task);
			activity.adapter.notifyDataSetChanged();
			break;
		}
	}
}
