/*
 * One load request: an image path and the handler message code to post after it is loaded, where
 * zero means none.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

class LoadTask
{
    String path;
    int messageWhat;
    final BitmapLoader loader;
    
    LoadTask(final BitmapLoader loader) {
        this.loader = loader;
    }
}
