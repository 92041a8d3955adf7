package com.cydalin.newpowerselfie.phototaker.share;

import android.os.Bundle;
import android.os.Message;

import app.share.task.HttpRequestUtil;

/**
 * Thread that parses the redirection URL and posts the result to the
 * dialog's handler.
 * 
 */
class DialogUrlThread extends Thread {

    final String            url;
    final DialogWebClient outer;


    /**
     * Create instance of the task to parse the given url.
     * 
     * @param full_url
     *            Full URL received from server to parse.
     */
    DialogUrlThread(DialogWebClient outer, String full_url) {
        this.outer = outer;
        url = full_url;
    }


    /**
     * This is where logic for this task is implemented.
     */
    public void run() {
        // Runs on a background thread, so parsing and handleAuthResult never block the UI; the
        // result is posted back to the dialog.
        Bundle bundle = HttpRequestUtil.parseUrlToBundle(url);
        boolean result = outer.dialog.source.handleAuthResult(bundle);
        Message msg = outer.dialog.handler.obtainMessage();
        // The 'what' value 1 matches the result case in ShareDialog.handleMessage, and arg1
        // carries 1 for success and 0 for failure.
        msg.what = 1;
        msg.arg1 = (result ? 1 : 0);
        outer.dialog.handler.sendMessage(msg);
    }

}
