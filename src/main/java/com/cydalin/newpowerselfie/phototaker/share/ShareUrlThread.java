package com.cydalin.newpowerselfie.phototaker.share;

import android.os.Bundle;
import android.os.Message;

import app.share.task.HttpRequestUtil;

/**
 * Thread that parses the redirection URL and posts the result to the
 * owner's handler.
 * 
 */
class ShareUrlThread extends Thread {

    final String            url;
    final ShareWebClient outer;


    /**
     * Create instance of the task to parse the given url.
     * 
     * @param full_url
     *            Full URL received from server to parse.
     */
    ShareUrlThread(ShareWebClient outer, String full_url) {
        this.outer = outer;
        url = full_url;
    }


    /**
     * This is where logic for this task is implemented.
     */
    public void run() {
        // Runs on a background thread, so parsing and handleAuthResult never block the UI; only the
        // result crosses back through the handler.
        Bundle bundle = HttpRequestUtil.parseUrlToBundle(url);
        boolean result = outer.owner.shareSource.handleAuthResult(bundle);
        Message msg = outer.owner.handler.obtainMessage();
        // The 'what' value 1 is the result message; arg1 carries the boolean, 1 for success and 0
        // for failure.
        msg.what = 1;
        msg.arg1 = (result ? 1 : 0);
        outer.owner.handler.sendMessage(msg);
    }

}
