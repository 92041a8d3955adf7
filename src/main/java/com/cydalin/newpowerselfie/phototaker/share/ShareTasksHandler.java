/*
 * Handles messages for the task list screen and holds the activity weakly, ignoring any message
 * once the activity is gone. Message 2 with arg1 of 1 shows a success toast; message 3 refreshes
 * the list and scrolls to the row recorded as uploading, or to the end when selectedIndex is -1.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.util.Toaster;

import java.lang.ref.WeakReference;

class ShareTasksHandler extends Handler
{
    private WeakReference<ShareTasksActivity> activityRef;
    public ShareTasksHandler(ShareTasksActivity activity)
    {
    	activityRef = new WeakReference<ShareTasksActivity>(activity);
    }
    
    public void handleMessage(Message msg)
    {
    	final ShareTasksActivity activity = activityRef.get();
    	if (activity == null)
    		return;
    	
        switch (msg.what)
        {
            case 2:
                if (msg.arg1 == 1)
                {
                    Toaster.showToast(R.string.share_send_successful, Toast.LENGTH_LONG);
                }
                break;

            case 3:
                int pos = activity.selectedIndex;
                if (pos == -1)
                {
                    pos = activity.adapter.getCount();
                }
                activity.taskList.clearFocus();
                activity.adapter.notifyDataSetChanged();
                activity.taskList.setSelection(pos);
            	break;
        }
    }
}
