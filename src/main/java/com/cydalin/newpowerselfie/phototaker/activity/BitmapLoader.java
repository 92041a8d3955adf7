/*
 * Loads images on a background thread: it turns queued image paths into scaled bitmaps and stores
 * each one in the activity's soft-reference cache and image cache. After each load it can post a
 * delayed handler message so the UI redraws. Callers fill the queue with enqueue, and the run loop
 * removes tasks from pendingTasks one at a time. While the queue is empty or paused, the loop
 * sleeps on this object's monitor, and enqueue, resume and stop each wake it. Finished task
 * objects move to idleTasks, and enqueue reuses them; after stop the loop exits and run clears the
 * bitmap cache.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.graphics.Bitmap;

import com.cydalin.newpowerselfie.helper.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class BitmapLoader implements Runnable {
	/**
	 * Tasks waiting to be loaded, in FIFO order; the worker takes them from the head.
	 */
	ConcurrentLinkedQueue pendingTasks;
	/**
	 * Finished task objects that enqueue reuses instead of allocating new ones.
	 */
	ConcurrentLinkedQueue idleTasks;
	/**
	 * Pixel count of the image being decoded right now, or zero when no decode is running.
	 */
	AtomicLong fileSize;
	AtomicBoolean running;
	AtomicBoolean paused;
	/**
	 * True while the worker is about to sleep or is sleeping; callers send notify only in that
	 * case.
	 */
	AtomicBoolean waiting;
	final PhotoLoadPictureActivity activity;

	protected BitmapLoader(final PhotoLoadPictureActivity photoLoadPictureActivity) {
		this.activity = photoLoadPictureActivity;
		this.pendingTasks = new ConcurrentLinkedQueue();
		this.idleTasks = new ConcurrentLinkedQueue();
		this.running = new AtomicBoolean(true);
		this.paused = new AtomicBoolean(false);
		this.waiting = new AtomicBoolean(false);
		this.fileSize = new AtomicLong(0L);
	}

	/**
	 * Empties the caller's list, taking index 0 each time, so paths are queued in list order and
	 * each is tagged with message code n; zero means no message is posted after loading.
	 */
	protected void enqueue(final List list, final int n) {
		while (!list.isEmpty()) {
			LoadTask loadTask = null;
			if (!this.idleTasks.isEmpty()) {
				loadTask = (LoadTask) this.idleTasks.remove();
			}
			if (loadTask == null) {
				loadTask = new LoadTask(this);
			}
			loadTask.path = (String) list.remove(0);
			loadTask.messageWhat = n;
			this.pendingTasks.add(loadTask);
		}
		// The worker checks the queue again under the same lock before it waits, so a task added
		// before this check is still found.
		if (this.waiting.get()) {
			synchronized (this) {
				this.notify();
			}
		}
	}

	// Drops the pending work, keeping the task objects for reuse.
	protected void requeuePending() {
		this.idleTasks.addAll(this.pendingTasks);
		this.pendingTasks.clear();
	}

	/**
	 * Both queues are cleared before running is cleared, so no further path gets loaded; the
	 * notify wakes a sleeping worker so it sees running is false and exits.
	 */
	protected void stop() {
		this.idleTasks.clear();
		this.pendingTasks.clear();
		this.running.set(false);
		if (this.waiting.get()) {
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * Drops pending paths without returning their task objects to the pool. A task the worker has
	 * already taken stays held, not loaded, until a later pass runs while not paused.
	 */
	protected void pause() {
		this.pendingTasks.clear();
		this.paused.set(true);
	}

	protected void resume() {
		this.paused.set(false);
		if (this.waiting.get()) {
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * Does nothing when the cache still holds a live bitmap for the path. Otherwise it decodes the
	 * image at the activity's image size and stores it in both caches. It then posts the task's
	 * message 100 ms later, unless one is already queued, so a burst of loads causes a single
	 * refresh.
	 */
	private void loadBitmap(final LoadTask loadTask) {
		SoftReference softReference = null;
		if (this.activity.bitmapCache != null) {
			if (loadTask.path != null) {
				softReference = (SoftReference) this.activity.bitmapCache.get(loadTask.path);
			}
		}
		if (softReference == null || softReference.get() == null) {
			// fileSize is published only while decoding and reset to zero right after.
			this.fileSize.set(BitmapUtils.getPixelCount(loadTask.path));
			final Bitmap loadBitmapScaled = BitmapUtils.loadBitmapScaled(loadTask.path, this.activity.imageWidth,
					this.activity.imageHeight);
			this.fileSize.set(0L);
			final SoftReference value = new SoftReference(loadBitmapScaled);
			if (this.activity.bitmapCache != null) {
				this.activity.bitmapCache.put(loadTask.path, value);
			}
			if (this.activity.imageCache != null) {
				this.activity.imageCache.addBitmap(loadBitmapScaled);
			}
			if (loadTask.messageWhat != 0 && this.activity.handler != null
					&& !this.activity.handler.hasMessages(loadTask.messageWhat)) {
				this.activity.handler.sendEmptyMessageDelayed(loadTask.messageWhat, 100L);
			}
		}
	}

	@Override
	public void run() {
		LoadTask loadTask = null;
		while (this.running.get()) {
			// Each pass either sleeps until woken or takes one task from the queue.
			if (this.pendingTasks.isEmpty() || this.paused.get()) {
				this.waiting.set(true);
				try {
					synchronized (this) {
						// The condition is checked again under the lock, because stop, resume or
						// enqueue may have run since the unlocked check.
						if (this.running.get() && (this.pendingTasks.isEmpty() || this.paused.get())) {
							this.wait();
						}
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				this.waiting.set(false);
			} else {
				try {
					loadTask = (LoadTask) this.pendingTasks.remove();
				} catch (NoSuchElementException ex2) {
				}
			}
			// A task is loaded only while not paused; a paused one stays in loadTask for a later
			// pass.
			if (loadTask != null) {
				if (!this.paused.get()) {
					this.loadBitmap(loadTask);
					this.idleTasks.add(loadTask);
					loadTask = null;
				}
			}
		}
		// Runs once the loop has ended, dropping the pooled tasks and all cached bitmaps.
		this.idleTasks.clear();
		if (this.activity.bitmapCache != null) {
			try {
				this.activity.bitmapCache.clear();
			} catch (Exception ex3) {
				ex3.printStackTrace();
			}
		}
	}
}
