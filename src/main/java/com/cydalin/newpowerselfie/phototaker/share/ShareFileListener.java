/*
 * Watches one path with FileObserver for access and open events and, on an access event,
 * broadcasts a "notification_shared" intent through the given activity, carrying the path and a
 * success flag.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.app.Activity;
import android.content.Intent;
import android.os.FileObserver;
import android.util.Log;

public class ShareFileListener extends FileObserver {
	
	public String path = null;  
	public Activity activity = null;  
	
	public ShareFileListener(String path,Activity activity) {  
		super(path,FileObserver.ACCESS|FileObserver.OPEN);  
		this.path = path;  
		this.activity = activity;  
	}  
	
	@Override  
	public void onEvent(int event, String path) {  
		
		// A null event path is replaced by the watched path.
		if (path==null) path = this.path;
		
		switch (event) {  
			case FileObserver.ACCESS:
				Log.v("ShareFileListener", "ACCESS path:" + path); 
				Intent intent = new Intent("notification_shared");
				intent.putExtra("path", path);
				intent.putExtra("success", true);
				activity.sendBroadcast(intent);
				break;  
		}  
	}  
}
