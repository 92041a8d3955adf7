/*
 * Handles messages on the UI thread for the GIF editing screen. A ready surface starts the preview
 * drawing thread, and a "sleep over" message from that thread calls cancelDecode. A group of codes
 * opens, updates and closes the progress dialog for the export threads. The completion message
 * closes the dialog and acts on whichever button started the export: back finishes the screen, and
 * the GIF button shares.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.phototaker.dialog.ProgressDialog;

class MessageHandler extends Handler {
    final PhotoGifActivity activity;

    MessageHandler(PhotoGifActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Posted by SurfaceCallback with the new SurfaceHolder in obj; it creates and starts
            // the preview drawing thread.
            case 4: {
                SurfaceHolder holder = (SurfaceHolder) msg.obj;
                this.activity.frameThread = new SurfaceDrawThread(activity, holder);
                this.activity.frameThread.start();
                return;
            }
            // Posted by SurfaceDrawThread.sleepFor once the frame delay has passed.
            case 5:
                this.activity.cancelDecode();
                return;
            // Any old dialog is dismissed first, so at most one is open. A new one is not created
            // while the activity is finishing.
            case 1002: // 显示进度条对话框
                if (this.activity.settings != null) {
                    this.activity.settings.dismissPopup(); // 关闭进度条对话框
                    this.activity.settings = null;
                }
                if (!this.activity.isFinishing()) {
                    this.activity.settings = new ProgressDialog(activity);
                    this.activity.settings.show(false, false);
                }
                return;
            case 1003: // 关闭进度条对话框
                if (this.activity.settings != null) {
                    this.activity.settings.dismissPopup();
                    this.activity.settings = null;
                }
                return;
            case 1004: // 显示进度条
                if (this.activity.settings != null) {
                    // Modes 0 and 2 show lastValue, set by the GIF encoder, and mode 1 shows
                    // pendingFrames, set by the video encoder. Any other mode leaves the dialog as
                    // it is.
                    switch (this.activity.mode) {
                        case 0: {
                            this.activity.settings.setProgress(true, this.activity.lastValue);
                            return;
                        }
                        case 1: {
                            if (this.activity.lastClickedId == R.id.btn_gif) {
                                this.activity.settings.setProgress(false, this.activity.pendingFrames);
                            } else {
                                this.activity.settings.setProgress(true, this.activity.pendingFrames);
                            }
                            return;
                        }
                        case 2: {
                            this.activity.settings.setProgress(true, this.activity.lastValue);
                            return;
                        }
                    }
                }

                return;
            case 2: // gif或视频创建完成
            {
                if (this.activity.settings != null) {
                    this.activity.settings.dismissPopup(); // 关闭进度条对话框
                    this.activity.settings = null;
                }

                // lastClickedId records which button started the export, and so decides what
                // happens once it is done.
                if (this.activity.lastClickedId == R.id.btn_back) { // 返回
                    this.activity.finish();
                } else if (this.activity.lastClickedId == R.id.btn_gif) { // 分享
                    if (ScreenUtil.isInstagramShareEnabled()
                            && this.activity.mode == 1) {
                        // 如果分享视频到instagram
                        this.activity.shareToInstagram();
                    } else {
                        this.activity.shareGif();
                    }
                }

                // Cleared so that a later completion message does not repeat the same action.
                activity.lastClickedId = 0;
                return;
            }
        }
    }
}
