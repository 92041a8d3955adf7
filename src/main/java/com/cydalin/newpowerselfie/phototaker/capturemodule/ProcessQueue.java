/*
 * Worker loop that takes ImageItems in arrival order from a list guarded by this object's monitor
 * and processes each one outside the lock. Each outcome is posted to the handler as message 1,
 * with arg1 set to 1 for success. With no handler, failed items delete their temp files directly.
 * requestStop(true) ends the loop after the current item; requestStop(false) lets it drain the
 * queue first.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class ProcessQueue implements Runnable {

    /**
     * Pending items, guarded by this object's monitor together with wait and notify.
     */
    private final List queue;
    /**
     * running set to false ends the loop at its next check; finishing asks the loop to end once
     * the queue is empty.
     */
    private final AtomicBoolean running;
    private final AtomicBoolean finishing;
    private final Handler handler;

    ImageManager owner;

    protected ProcessQueue(ImageManager parent, Handler h) {
        owner = parent;
        queue = new ArrayList();
        running = new AtomicBoolean(true);
        finishing = new AtomicBoolean(false);
        handler = h;
    }

    protected void add(ImageItem item) {
        synchronized (this) {
            queue.add(item);
            notify();
        }
    }

    /**
     * Stopping immediately leaves queued items unprocessed. notify wakes a waiting worker so it
     * sees the new flag.
     */
    protected void requestStop(boolean immediately) {
        synchronized (this) {
            if (immediately) {
                running.set(false);
            } else {
                finishing.set(true);
            }
            notify();
        }
    }

    public void run() {
        while (running.get()) {
            ImageItem item = null;
            boolean result = false;
            synchronized (this) {
                if (!queue.isEmpty()) {
                    item = (ImageItem) queue.remove(0);
                } else {
                    if (finishing.get()) {
                        // Queue is drained, so the loop ends here without waiting.
                        running.set(false);
                        continue;
                    }
                    try {
                        // Woken by add or requestStop. An interrupt is ignored, and the loop
                        // checks its flags again.
                        wait();
                    } catch (InterruptedException ex) {

                    }
                }
            }

            // Processing runs outside the lock, so add is not blocked while an item is being
            // processed.
            if (null != item) {
                result = item.process();
                if (null != handler) {
                    Message message = handler.obtainMessage();
                    message.obj = item;
                    message.what = 1;
                    message.arg1 = result ? 1 : 0;
                    message.sendToTarget();
                } else {
                    if (result) {
                        item.isReady();
                    } else {
                        item.deleteTempFiles();
                    }
                }
            }
        }
    }

}
