package com.cydalin.newpowerselfie.phototaker.share;

/**
 * Listener for the photo selection events.
 * 
 */
public interface PhotoSelectListener {

    /**
     * When a photo selected call this method.
     * @param path Photo selected.
     */
    void onPhotoSelected(String path);

    /**
     * Photo not selected.
     */
    void onCancel();
}
