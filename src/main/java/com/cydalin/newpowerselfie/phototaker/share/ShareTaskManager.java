/*
 * Keeps a persistent list of photo share uploads and runs them one at a time on a background
 * worker. Each task is identified by the concatenation of its source path, network name and task
 * id. tasksByKey maps that key to the task, taskKeys holds the display order, and pendingQueue
 * holds one runnable per task waiting to run. Adding, restoring or retrying a task enqueues a
 * runnable and starts ShareTaskService; setListener starts a ShareTaskWorker that drains the queue
 * through runTask and processTask, and when the queue is empty it calls onAllTasksFinished, drops
 * the listener and stops the service. The task list is saved to and restored from a JSON file
 * named tasks_cache in app storage.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydalin.newpowerselfie.R;
import com.cydalin.util.FileUtils;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ExifHelper;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import app.share.task.ShareTask;
import wshz.share.ShareTaskListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Task states: 2 waiting, 0 uploading, 1 completed, -1 failed.
 * Network types: 0 no network, 1 and 2 connected.
 */
public class ShareTaskManager {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ShareTaskManager sInstance;
    
	/**
	 * A task counts as still registered only while its key is here; runTask, processTask and
	 * cancelTask check this before changing state, so removing the key stops further updates to
	 * that task.
	 */
	private ConcurrentHashMap<String, ShareTask> tasksByKey = new ConcurrentHashMap<String, ShareTask>();
    /**
     * Row order for getTaskAt and saveTasks. addTask inserts at index 0, so new tasks come first,
     * and restored tasks are appended in their saved order.
     */
    private List<String> taskKeys = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Runnables waiting for the worker. The worker takes them with remove(), and the exception
     * that remove() throws on an empty queue is how it knows to stop.
     */
    LinkedBlockingQueue<Runnable> pendingQueue = new LinkedBlockingQueue<Runnable>();
    private ShareTaskWorker worker;
    /**
     * Set by setListener only while tasks are pending; the worker clears it once the queue is
     * empty.
     */
    ShareTaskListener listener;
    private List<ShareTask> taskList = new ArrayList<ShareTask>();
    /**
     * Bound to the looper of the thread that first calls getInstance, so processTask can post
     * toasts from the worker thread.
     */
    private Handler uiHandler = new Handler();
    Context context;
    /**
     * Checked by the worker before it takes each runnable.
     */
    boolean running = true;
    
    private AtomicInteger successCount = new AtomicInteger();
    private AtomicInteger failureCount = new AtomicInteger();
    
    /**
     * Synchronized so that concurrent first calls create only one instance; the application
     * context keeps the long-lived singleton from holding an activity.
     */
    public synchronized static ShareTaskManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new ShareTaskManager(context.getApplicationContext());
        return sInstance;
    }

    /**
     * Restoring here means cached waiting tasks are queued, and the service started, before any
     * caller adds tasks.
     */
    private ShareTaskManager(Context context) {
        this.context = context;
        restoreTasks();
    }

    /*=================================================================================
     * persistent task operations
     *=================================================================================*/
    public void restoreTasks() {
        loadCachedTasks();
    }
    
    private void loadCachedTasks() {
        String content = null;         
        try {
        	// Any read failure leaves content null, and nothing is restored.
        	content = FileUtils.readFileToString(context.getFileStreamPath("tasks_cache"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        if (content != null) {
            JSONArray array = null;
            try {
                // A malformed file is reported and skipped as a whole.
                array = new JSONArray(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                int count = array.length();
                JSONObject obj;
                for (int i = 0; i < count; ++i) {
                    // Each entry is parsed in its own try, so a missing field, which makes
                    // getString or getInt throw JSONException, skips only that entry.
                    try {
                        obj = array.getJSONObject(i);
                        String sourcePath = obj.getString("source_file_path");
                        String snsName = obj.getString("sns_name");
                        String status = obj.getString("status");
                        String locationName = obj.getString("location_name");
                        String lat = obj.getString("lat");
                        String lon = obj.getString("long");
                        String taskId = obj.getString("id");
                        
                        // For example, "/a.jpg", "sina" and "7" give the key "/a.jpgsina7"; an
                        // entry whose key is already registered is skipped.
                        final String key = sourcePath + snsName + taskId;
                        if (!tasksByKey.containsKey(key)) {
                        	ShareTask task = new ShareTask(sourcePath, snsName, status, locationName, lat, lon, taskId);
                        	// A state other than 2, -1 or 1, such as 0 for a task saved during an
                        	// upload, leaves the task listed but neither queued nor counted.
                        	int taskState = obj.getInt("task_state");
                        	task.setTaskState(taskState);
                        	task.setRealSize(obj.getInt("real_size"));     
                        	// Removing before appending keeps a single copy of the key at the end,
                        	// so the saved order survives a restart.
                        	taskKeys.remove(key);
                        	taskKeys.add(key);
                        	tasksByKey.put(key, task);                        	
                        	// Waiting tasks are queued directly, since the key is already in
                        	// tasksByKey and addTask would treat them as duplicates.
                        	if (taskState == 2) {
                        		pendingQueue.add(new ShareTaskRunnable(task, this));
                        		taskList.add(0, task);
                        		ShareTaskService.start(context);
                        	} else if (taskState == -1) {
                        		if (tasksByKey.containsKey(key)) {
                            		failureCount.incrementAndGet();
                            	}
                        	} else if (taskState == 1) {
                        		successCount.incrementAndGet();
                        	}
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that two saves cannot interleave their delete and their write of the file.
     */
    private synchronized void saveTasks() {
        JSONArray array = new JSONArray();
        ShareTask task;
        JSONObject obj;
        // The file is deleted first because the write below is skipped for an empty list, so an
        // empty list leaves no file behind.
        FileUtils.deleteRecursive(context.getFileStreamPath("tasks_cache"));
        for (String key : taskKeys) {
            // get task by key
            task = tasksByKey.get(key);
            if (task != null) {
                obj = toJson(task);
                array.put(obj);
            }
        }

        if (array.length() > 0) {
        	try {
        		FileUtils.writeString(context.getFileStreamPath("tasks_cache"), array.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Writes the same keys that loadCachedTasks reads; returns null if a put fails.
     */
    private JSONObject toJson(ShareTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("source_file_path", task.getSourcePath());
            json.put("sns_name", task.getSnsName());
            json.put("status", task.getStatus());
            json.put("task_state", task.getTaskState());
            json.put("real_size", task.getRealSize());
            json.put("lat", task.getLatitude());
            json.put("long", task.getLongitude());
            json.put("location_name", task.getLocationName());
            json.put("id", task.getTaskId());
        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }
        return json;
    }

    /*=============================================================================================
     * Task queue operations
     *=================================================================================*/
    public boolean addTask(ShareTask task) {
    	boolean added = false;
    	// A key that is already registered changes nothing: the method returns false and the
    	// listener is not told.
    	String key = task.getSourcePath() + task.getSnsName() + task.getTaskId();	
    	if (!tasksByKey.containsKey(key)) {
    		taskKeys.add(0, key);
    		tasksByKey.put(key, task);
        	pendingQueue.add(new ShareTaskRunnable(task, this));
        	taskList.add(0, task);
            ShareTaskService.start(context);
            if (listener != null)
            	listener.onTaskAdded();
            added = true;
    	}
    	return added;
    }
    
    /**
     * Adds each task whose key is new and skips duplicates one by one. Every new task is inserted
     * at index 0, so for [A, B] B ends up first. The service is started and onTaskAdded is called
     * once if anything was added; an empty list returns false.
     */
    public boolean addTasks(ArrayList<ShareTask> tasks) {
    	boolean added = false;
    	if (tasks.size() != 0) {
    		ShareTask task;
        	String key;
        	for (int i = 0; i < tasks.size(); ++i) {
        		task = tasks.get(i);
        		key = task.getSourcePath() + task.getSnsName() + task.getTaskId();
        		if (!tasksByKey.containsKey(key)) {
        			taskKeys.add(0, key);
                	tasksByKey.put(key, task);
                	pendingQueue.add(new ShareTaskRunnable(task, this));
                	taskList.add(0, task);
                	added = true;
        		}
        	}
        	if (added) {
    			ShareTaskService.start(context);
    			if (listener != null)
    				listener.onTaskAdded();
    		}
    	}
    	
    	return added;
    }
    
    /**
     * The caller must set the task to state 2 first, because runTask ignores any other state; the
     * adapter does this. The failure count goes down because the task was counted as failed.
     */
    public void retryTask(ShareTask task) {
    	failureCount.decrementAndGet();
    	pendingQueue.add(new ShareTaskRunnable(task, this));
    	taskList.add(0, task);
        ShareTaskService.start(context);
    }
    
    /**
     * Size of the key order; getTotalCount counts the map, and both hold the same keys.
     */
    public int getTaskCount() {
        return taskKeys.size();
    }
    
    public int getTotalCount() {
    	return tasksByKey.size();
    }
    
    /**
     * Counts by scanning task states rather than reading successCount; the size read up front
     * bounds the loop.
     */
    public int getSuccessCount() {
    	int count = 0;
    	int size = tasksByKey.size();
    	Iterator it = tasksByKey.entrySet().iterator();
    	for (int i = 0; i < size; ++i) {
    		ShareTask task = ((Map.Entry<String, ShareTask>)it.next()).getValue();
    		if (task.getTaskState() == 1)
    			count++;
    	}
    	return count;
    }
    
    public int getFailureCount() {
    	int count = 0;
    	int size = tasksByKey.size();
    	Iterator it = tasksByKey.entrySet().iterator();
    	for (int i = 0; i < size; ++i) {
    		ShareTask task = ((Map.Entry<String, ShareTask>)it.next()).getValue();
    		if (task.getTaskState() == -1)
    			count++;
    	}
    	return count;
    }
    
    /**
     * A null listener throws. With an empty queue nothing is stored and no worker starts; each
     * call made while tasks are pending starts another worker thread.
     */
    public void setListener(ShareTaskListener listener) {
        if (listener == null)
            throw new RuntimeException("ShareTaskListener mustn't be null");
        // start a worker only when tasks are pending
        if (pendingQueue.size() != 0) {
        	this.listener = listener;
	        worker = new ShareTaskWorker(this);
	        worker.start();
        }
    }
 
    public void persistTasks() {
        saveTasks();
    }

    /**
     * Returns null when the key is not registered. A removed waiting task keeps its runnable in
     * the queue, but runTask skips it because the key is gone.
     */
    public ShareTask removeTask(ShareTask task) {
    	String key = task.getSourcePath() + task.getSnsName() + task.getTaskId();
    	if (!taskKeys.contains(key))
    		return null;
    	
    	taskKeys.remove(key);
    	ShareTask removed = tasksByKey.remove(key);
    	int state = task.getTaskState();
    	if (state == -1)
    		failureCount.decrementAndGet();
    	else if (state == 1)
    		successCount.decrementAndGet();
    	
    	// an uploading task gets its platform auth cleared on a background thread
    	if (task.getTaskState() == 0) {
    		final ShareTask t = task;
    		Thread deleteCancelledTaskThread = new Thread() {
    			public void run() {
    		    	PlatformFactory.getPlatformByName(context, t.getSnsName()).clearAuth();
    			}
    		};
    		
    		deleteCancelledTaskThread.start();
    		
    		// Once the key is gone, processTask records neither success nor failure for this task
    		// when publish returns.
    		task.setTaskState(-1);
    	}

        // notify the listener to take care of this deletion
        if (listener != null)
            listener.onTaskRemoved();
        // then save all the undeleted tasks
        saveTasks();
        return removed;
    }

    public void clearCompleted() {
        String key;
        for (int i = 0; i < taskKeys.size(); ++i) {
            key = taskKeys.get(i);
            ShareTask task = tasksByKey.get(key);
            if (task != null && task.getTaskState() == 1) {
                tasksByKey.remove(key);
                taskKeys.remove(i);
                // Stepping the index back after a removal makes the loop look at the element that
                // moved into this slot. With [a, b, c] and a completed, i goes to -1 and then back
                // to 0, which now holds b.
                --i;
            }
        }
        
        // notify the listener to take care of this line deletion
        if (listener != null)
            listener.onTaskListChanged();

        // All completed tasks were removed above, so the success count restarts at zero.
        successCount.set(0);
        saveTasks();
    }

    /**
     * Positions are indexes into taskKeys, so row 0 is the most recently added task; a position
     * past the end gives null.
     */
    public ShareTask getTaskAt(int position) {
        ShareTask task = null;
        if (position >= taskKeys.size())
            return null;

        String key = taskKeys.get(position);
        task = tasksByKey.get(key);

        return task;
    }

    private void processTask(ShareTask task) {
    	String snsName = task.getSnsName();    	
    	String status = task.getStatus();
        String filePath = task.getSourcePath();
        int orientation = 0;
        // For any platform except kanbox, the EXIF orientation is read from the original before
        // compressing, so it can be written back onto the scaled copy. Only values 2 to 8 are
        // written, since 1 means the image is already upright.
        if (!snsName.equals("kanbox")) {
        	orientation = ExifHelper.readOrientation(filePath);
        	filePath = ShareUtils.compressImageForShare(filePath);
        }
        
        File file = new File(filePath);
        // When the prepared file is missing the task fails at once without publishing, and the
        // failure is counted only if the task is still registered.
        if (!file.exists()) {
            task.setTaskState(-1);
            if (listener != null)
                listener.onTaskFinished(task, false);
            
            if (tasksByKey.containsKey(task.getSourcePath() + task.getSnsName() + task.getTaskId()))
            	failureCount.incrementAndGet();
            
            return; 
        }
        
        SharePlatform platform = PlatformFactory.getPlatformByName(context, snsName);
        int netType = ShareUtils.getNetworkType(context);
        // The platform limit is compared with realSize, the file length in KB; for example,
        // 3,145,728 bytes gives 3072.
        int imageSize = platform.getImageSizeLimit(netType);
        
        int realSize = (int) (file.length() / 1024L);
        int scale = 0;
        int quality = 100;

        // A file within the limit keeps scale 0 and quality 100.
        if (realSize <= imageSize)
        	scale = 0;
        else {
        	Size size = BitmapUtils.getImageSize(filePath);
            // Quality depends on network type and size: type 1 with 3000 KB gives 85, type 2 with
            // 3000 KB gives 95, and any other type keeps 100.
            if (netType == 1) {
                if (realSize > 2048L)
                	quality = 85;
                else
                	quality = 90;
            } else if (netType == 2) {
                if (realSize > 4096L)
                	quality = 90;
                else
                	quality = 95;
            }
            
            // Scale steps with pixel count; for example, 2048 x 1536 = 3,145,728 is under 5242880,
            // so scale is 2.
            if (size.width * size.height < 1363148.8)
            	scale = 1;
            else if (size.width * size.height < 5242880)
            	scale =2;
            else if (size.width * size.height < 16777216)
            	scale = 4;
            else
            	scale = 8;
        }
        
        // kanbox uploads send the original file unscaled.
        if (!snsName.equalsIgnoreCase("kanbox")) {
	        filePath = ShareUtils.cacheScaledImage(filePath, scale, quality, netType);
	        
	        // write the orientation information into the new image
	        if (orientation > 1 && orientation < 9) {
	        	ExifHelper.writeOrientation(filePath, orientation);
	        }
        }
        
        File realFile = new File(filePath);
        // write the real size into the task
        int finalSize = (int) realFile.length();
        // realSize now holds the final length in bytes, which the adapter divides by 1024 for
        // display.
        task.setRealFilePath(filePath);
        task.setRealSize(finalSize);
        int finalSizeKb = finalSize / 1024;
        // no network: the task fails right away
        if (netType == 0) {
            // Posted to uiHandler because this method runs on the worker thread.
            uiHandler.post(new ToastRunnable(R.string.network_not_connected, context));
            task.setTaskState(-1);
            if (listener != null)
                listener.onTaskFinished(task, false);
            
            if (tasksByKey.containsKey(task.getSourcePath() + task.getSnsName() + task.getTaskId()))
            	failureCount.incrementAndGet();
        } else {
        	// An empty status gets a default text for tencent and sina; every status then gets a
        	// suffix, in the English form for twitter, facebook and tumblr.
        	StringBuffer input = new StringBuffer(status);
        	if (input.toString().equals("")) {
        		if (snsName.equals("tencent")) {
                	input.append(context.getResources().getString(R.string.default_microblog_sl_t_status));
                } else if (snsName.equals("sina")) {
                	input.append(context.getResources().getString(R.string.default_microblog_sina_status));
                }
        	}
        	
        	if (snsName.equals("twitter") || snsName.equals("facebook") || snsName.equals("tumblr")) {
        		input.append(context.getString(R.string.via_power_selfie_en));
        	} else {
        		input.append(context.getString(R.string.via_power_selfie));
        	}
        	
        	Log.i("PowerCamSF", task.toString());
        	// The default is 300000 ms. On network type 1 with more than 100 KB, the timeout is
        	// half the KB count in seconds: 3000 KB gives 1,500,000 ms, and 101 KB gives 50 * 1000
        	// = 50,000 ms.
        	int timeout = 5 * 60 * 1000;
        	if (netType == 1 && finalSizeKb > 100) {
        		timeout = finalSizeKb / 2 * 1000;
        	}
        	
        	String key = task.getSourcePath() + task.getSnsName() + task.getTaskId();
        	// A task removed while it was being prepared is dropped without publishing.
        	if (tasksByKey.containsKey(key)) {
        		TaskTimeoutTask ttt = new TaskTimeoutTask(task, this);
        		Timer timer = new Timer();
        		// The timer thread calls cancelTask after the timeout; the timer is cancelled once
        		// publish returns, so it does not fire after the upload has finished.
        		timer.schedule(ttt, timeout);
        		// The task is set to uploading before publish because cancelTask acts only on
        		// state 0 and removeTask clears auth only for state 0.
        		task.setTaskState(0);             
            	if (listener != null)
                  listener.onTaskStateChanged(task);
            	boolean published = platform.publish(input.toString(), filePath, task, listener);
            	timer.cancel();
            	if (published) {
            	
            		// The state check stops a task that the timeout already marked failed from
            		// being turned into a success.
            		if (tasksByKey.containsKey(key) && task.getTaskState() == 0) {
            			task.setTaskState(1);
                        if (listener != null)
                        	listener.onTaskFinished(task, true);
                        
                        successCount.incrementAndGet();
            		}
            	} else {
            		if (tasksByKey.containsKey(key)) {
            			task.setTaskState(-1);
                        
                        if (listener != null)
                            listener.onTaskFinished(task, false);
                        
                        if (tasksByKey.containsKey(task.getSourcePath() + task.getSnsName() + task.getTaskId()))
                        	failureCount.incrementAndGet();
            		}
            	}
            }
        }
    }

    /**
     * Processes a single task if it is waiting and still registered.
     * @param task the task to run
     */
    final void runTask(ShareTask task)
    {
    	if (task == null || task.getTaskState() != 2)
    		return;
    	
    	String key = task.getSourcePath() + task.getSnsName() + task.getTaskId();
    	if (tasksByKey.containsKey(key))
    		processTask(task);
    }
    
    /**
     * Runs on the timer thread when an upload times out. Only uploading tasks are affected; auth
     * is cleared in any case, but the task is marked failed and counted only while it is still
     * registered.
     */
    final void cancelTask(ShareTask task) {
    	if (task.getTaskState() == 0) {
    		PlatformFactory.getPlatformByName(context, task.getSnsName()).clearAuth();
    		
    		if (tasksByKey.containsKey(task.getSourcePath() + task.getSnsName() + task.getTaskId())) {
    			task.setTaskState(-1);
    			failureCount.incrementAndGet();
    			if (listener != null)
    				listener.onTaskFinished(task, false);
    		}
        }
    }
}
