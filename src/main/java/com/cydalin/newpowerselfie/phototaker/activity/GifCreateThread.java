/*
 * Builds an MP4 slideshow from the activity's image list on a background thread. It sizes the
 * video from the first image, works out how many times to replay the sequence from the grid type
 * and frame delay, and feeds each decoded frame to the encoder with its timestamp. While it runs
 * it posts progress to the UI handler, then registers the video with the media store and scanner.
 * At the end it posts the completion message, which in dual mode waits until the other export
 * thread has finished too.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.ImageEngine;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.mediastore.MediaStoreHelper;
import com.cydalin.newpowerselfie.recoder.CameraEncoder;
import com.cydalin.newpowerselfie.recoder.ConfigUtils;
import com.cydalin.newpowerselfie.recoder.SessionConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class GifCreateThread extends Thread {
    final PhotoGifActivity activity;

    GifCreateThread(PhotoGifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int loop = 1;
        // This is a shallow copy, so reversing it below, or changes to the activity's list during
        // encoding, leave the other side alone.
        ArrayList paths = (ArrayList) this.activity.imagePaths.clone();
        Size sessionSize;
        int width = 640;
        int height = 480;

        if (paths.size() > 0) {
            if (this.activity.reverse) {
                Collections.reverse(paths);
            }

            //获取gif图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Reads only the first image's width and height and no pixels; the first image alone
            // decides the output size for every frame.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile((String) paths.get(0),
                    options);
            this.activity.videoPath = PhotoPaths
                    .createPhotoName(PhotoPaths.TYPE_MP4);

            // Picks an encoder preset and frame size. Both sides at least 720: portrait gives
            // 720x960 (preset 2) and landscape or square gives 720x720 (preset 3). Smaller
            // portrait images give 480x640 (preset 0), or 320 wide (preset 4) when narrower than
            // 480. Smaller landscape or square images give 480x480 (preset 1), or 320x320 (preset
            // 5) when narrower than 480.
            SessionConfig config;
            if ((options.outHeight >= 720)
                    && (options.outWidth >= 720)) {
                if (options.outHeight > options.outWidth) {
                    config = ConfigUtils.createSessionConfig(this.activity.videoPath,
                                    0, 2);
                    width = 720;
                    height = 960;
                } else {
                    config = ConfigUtils.createSessionConfig(this.activity.videoPath,
                                    0, 3);
                    width = 720;
                    height = 720;
                }
            } else if (options.outHeight > options.outWidth) {
                if (options.outWidth < 480) {
                    config = ConfigUtils.createSessionConfig(this.activity.videoPath,
                                    0, 4);
                    // Height keeps its starting value of 480 here, so this case encodes 320x480;
                    // for example, a 300x400 image lands here.
                    width = 320;
                } else {
                    config = ConfigUtils.createSessionConfig(this.activity.videoPath,
                                    0, 0);
                    width = 480;
                    height = 640;
                }
            } else if (options.outWidth < 480) {
                height = 320;
                width = 320;
                config = ConfigUtils.createSessionConfig(this.activity.videoPath, 0,
                                5);
            } else {
                config = ConfigUtils.createSessionConfig(this.activity.videoPath, 0,
                                1);
                width = 480;
                height = 480;
            }

            options.inJustDecodeBounds = false;

            sessionSize = new Size(
                    SharedPrefsUtil.getString("multi_grid_type", "2x2"));
            // The product of the grid's two dimensions picks a replay table, and a shorter delay
            // means more replays. For example, with a product of 4 and delayTime 300, loop is 10.
            // An unlisted product sets loop to 0, so the encoding loop below runs no times.
            switch (sessionSize.width * sessionSize.height) {
                case 2:
                    if (this.activity.delayTime < 200) {
                        loop = 25;
                    } else if (this.activity.delayTime < 400) {
                        loop = 15;
                    } else if (this.activity.delayTime < 700) {
                        loop = 10;
                    } else {
                        loop = 5;
                    }
                    break;
                case 3:
                    if (this.activity.delayTime < 200) {
                        loop = 25;
                    } else if (this.activity.delayTime < 300) {
                        loop = 15;
                    } else if (this.activity.delayTime < 600) {
                        loop = 10;
                    } else if (this.activity.delayTime < 800) {
                        loop = 5;
                    } else {
                        loop = 4;
                    }
                    break;
                case 4:
                    if (this.activity.delayTime < 200) {
                        loop = 20;
                    } else if (this.activity.delayTime < 400) {
                        loop = 10;
                    } else if (this.activity.delayTime < 800) {
                        loop = 5;
                    } else {
                        loop = 3;
                    }
                    break;
                case 9:
                    if (this.activity.delayTime < 200) {
                        loop = 10;
                    } else if (this.activity.delayTime < 400) {
                        loop = 5;
                    } else if (this.activity.delayTime < 500) {
                        loop = 3;
                    } else {
                        loop = 2;
                    }
                    break;
                default:
                    loop = 0;
                    break;
            }

            try {
                CameraEncoder encoder = new CameraEncoder(config, null);
                encoder.startRecording();
                ImageEngine engine = new ImageEngine();
                engine.create(); //创建jni引擎
                // Encodes paths.size() * loop frames and cycles through the images with the
                // modulo. For example, 4 images with loop 10 gives 40 frames, and frame 9 uses
                // image 1.
                for (int i = 0; i < paths.size() * loop; i++) {
                    String path = (String) paths.get(i
                            % paths.size());
                    int[] pixels = engine.decodeFile(path, width, height);
                    // The timestamp is delayTime multiplied by 1000 and by the frame number; with
                    // delayTime 300, frame 2 is stamped 600000.
                    encoder.onFrameEncoderWithTimeStamp(pixels, pixels.length,
                            width, height, 1000 * this.activity.delayTime * i);
                    // On the last frame, recording is stopped and that frame is sent to the
                    // encoder one more time with the same timestamp.
                    if (i == paths.size() * loop - 1) {
                        encoder.stopRecording();
                        encoder.onFrameEncoderWithTimeStamp(pixels, pixels.length,
                                width, height, 1000 * this.activity.delayTime
                                * i);
                    }
                    // Percentage done, in integer arithmetic; with 40 frames in total, frame 19
                    // gives (20*100)/40 = 50. Message 1004 tells the handler to show it.
                    this.activity.pendingFrames = ((i + 1) * 100 / (loop * paths
                            .size()));
                    this.activity.uiHandler.sendEmptyMessage(1004);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The partial video is deleted and not indexed; the screen is still told below.
                new File(this.activity.videoPath).delete();
                this.activity.videoPath = null;
            }

        }

        // Runs even when no images were given or encoding failed, so videoPath may be unset here.
        MediaStoreHelper.insertVideo(
                this.activity.getApplicationContext(), this.activity.videoPath);
        // 索引视频
        try {
            if (this.activity.videoPath != null) {
                MediaScannerConnection.scanFile(this.activity, new String[]{
                        this.activity.videoPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In dual mode, the first export thread to get here only increments frameCount, and the
        // second one posts completion message 2. Otherwise message 2 is posted straight away.
        if (this.activity.dualMode) {
            if (this.activity.frameCount == 0) {
                this.activity.frameCount += 1;
            } else {
                this.activity.uiHandler.sendEmptyMessageDelayed(2, 100L);
            }
        } else {
            this.activity.uiHandler.sendEmptyMessageDelayed(2, 100L);
        }
    }
}
