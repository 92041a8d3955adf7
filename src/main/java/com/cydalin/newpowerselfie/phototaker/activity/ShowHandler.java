/*
 * Drives the GIF preview screen from the UI thread. Message 1 creates the GifView once, or stops
 * and releases the existing one, points it at the current GIF and schedules a sizing pass. The
 * sizing pass re-posts itself every 100 ms until both the container and the GIF report real
 * dimensions, then scales the view to fit. Two more codes show a progress dialog and, when closing
 * it, finish the activity.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.cydalin.newpowerselfie.phototaker.dialog.ProgressDialog;

import wshz.GifHelper.DecoderType;
import wshz.GifHelper.GifView;

class ShowHandler extends Handler {
    final PhotoGifShowActivity activity;

    ShowHandler(PhotoGifShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {// 加载Gif图片，必要时初始化该view
                // Reuses an existing view by stopping and releasing it. Otherwise it creates the
                // view once, adds it to the container and starts it at a 1x1 display size until
                // the real size is known.
                if (this.activity.gifPreview != null) {
                    this.activity.gifPreview.stopPlayback();
                    this.activity.gifPreview.release();
                } else {
                    this.activity.gifPreview = new GifView(this.activity);
                    this.activity.gifPreview.setOnClickListener(this.activity);
                    this.activity.gifPreview.setFrameAlpha(255);
                    this.activity.previewContainer
                            .addView(this.activity.gifPreview);
                    this.activity.gifPreview.setDisplaySize(1, 1);
                    this.activity.gifPreview
                            .setDecoderType(DecoderType.SYNC_DECODER);
                }

                this.activity.gifPreview
                        .setGifPath(this.activity.gifPath);
                // The sizing is deferred because the container and the GIF dimensions may still be
                // zero at this point.
                sendEmptyMessageDelayed(2, 100L);
                break;
            }

            // Fits the GIF inside the container minus 10 pixels in each direction, keeps its
            // aspect ratio, and caps the scale at 2. For example, a 500x810 container gives
            // 490x800 of room; a 320x480 GIF scales by min(1.53, 1.67) = 1.53 to 490x735, and a
            // 100x100 GIF is capped at 200x200.
            case 2: {// 通过延迟消息获取正确宽高
                int maxWidth = this.activity.previewContainer.getWidth() - 10;
                int maxHeight = this.activity.previewContainer.getHeight() - 10;
                if ((maxWidth > 0) && (maxHeight > 0)
                        && (this.activity.gifPreview != null)) {
                    int gifWidth = this.activity.gifPreview.getGifWidth();
                    int gifHeight = this.activity.gifPreview.getGifHeight();
                    // A zero in either GIF dimension means it has not been measured yet, so the
                    // check runs again in 100 ms.
                    if (gifWidth * gifHeight == 0) {
                        sendEmptyMessageDelayed(2, 100L);
                        return;
                    }

                    float widthScale = maxWidth * 1.0F / gifWidth;
                    float heightScale = maxHeight * 1.0F / gifHeight;
                    activity.scale = ((widthScale < heightScale) ? widthScale : heightScale);

                    activity.scale = (activity.scale < 2.0F ? activity.scale : 2.0F);
                    maxWidth = (int) (gifWidth * activity.scale);
                    maxHeight = (int) (gifHeight * activity.scale);
                    this.activity.gifPreview.setDisplaySize(maxWidth, maxHeight);

                    // The cast expects the view's layout params to be LinearLayout ones, which
                    // depends on the container type.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.gifPreview.getLayoutParams();
                    if (layoutParams != null) {
						layoutParams.width = maxWidth;
                        layoutParams.height = maxHeight;
                        activity.gifPreview.setLayoutParams(layoutParams);
                        activity.gifPreview.invalidate();
					}

                    return;
                }
                // Reached when the container has no size yet or there is no view; the check is
                // tried again in 100 ms.
                sendEmptyMessageDelayed(2, 100L);
                break;
            }

            case 1002:// 显示进度条
                if (activity.playerView != null) {
                    activity.playerView.dismissPopup();
                    activity.playerView = null;
                }

                // Any existing dialog is dismissed first, and no new one is shown once the
                // activity is finishing.
                if (!activity.isFinishing()) {
                    activity.playerView = new ProgressDialog(activity);
                    activity.playerView.show(false, false);
                }
                break;
            case 1003:// 关闭进度条
                if (activity.playerView != null) {
                    activity.playerView.dismissPopup();
                    activity.playerView = null;
                }
                // Closing the dialog also ends this screen.
                activity.finish();
                break;
            default:
                Log.v("GifPlaybackActivity","Unhandled message: " + msg.what);
        }
    }
}
