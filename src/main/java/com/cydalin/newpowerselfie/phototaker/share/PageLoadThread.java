/*
 * Fetches the provider's auth URL off the UI thread when none was given, then sends message 0 so
 * the handler loads it.
 */
package com.cydalin.newpowerselfie.phototaker.share;

/**
 * Thread to handle page load initially.
 * 
 */
class PageLoadThread extends Thread {

    final ShareDialog dialog;


    PageLoadThread(ShareDialog dialog) {
        this.dialog = dialog;
    }


    public void run() {
        if (dialog.url == null) {
            dialog.url = dialog.source.getAuthUrl();
        }
        dialog.handler.sendEmptyMessage(0);
    }
}
