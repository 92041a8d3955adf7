package com.cydalin.newpowerselfie.phototaker.share;

/**
 * Consumes pendingQueue until it is empty, then reports all tasks done and stops the service.
 */
class ShareTaskWorker extends Thread
{
    final ShareTaskManager taskManager;

    ShareTaskWorker(ShareTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void run() {
        // drain the queue; remove() throws once it is empty
        while (taskManager.running) {
            try {
                // remove() throws NoSuchElementException on an empty queue; an exception thrown by
                // a task is reported and the loop goes on to the next task.
                Runnable run = taskManager.pendingQueue.remove();
                try {
                    run.run();
                } catch (Exception taskError) {
                    taskError.printStackTrace();
                }
            } catch (Exception e) {
                if (taskManager.listener != null)
                    taskManager.listener.onAllTasksFinished();

                // Dropping the listener means a later setListener is needed to start another
                // worker.
                taskManager.listener = null;
                ShareTaskService.stop(taskManager.context);
                break;
            }
        }
    }
}
