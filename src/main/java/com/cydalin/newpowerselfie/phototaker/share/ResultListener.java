package com.cydalin.newpowerselfie.phototaker.share;

/**
 * Listener for the result of the request from the dialogs.
 * 
 */
public interface ResultListener {

    /**
     * When the task is finished this method will be called.
     * @param source Source where the task is performed.
     * @param successful Flag indicating whether the task was successful or not.
     */
    void onResult(int source, boolean successful);
}
