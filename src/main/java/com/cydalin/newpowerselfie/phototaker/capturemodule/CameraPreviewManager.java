/*
 * Opens a front or back camera on a background thread, configures it, and streams buffered preview
 * frames into a FrameBufferPool. It then asks the PreviewSurfaceView to redraw. startPreview,
 * stopPreviewAndRelease and openCamera share the instance monitor and the one-permit cameraLock,
 * so starting and releasing never overlap. The paused and opening flags block new opens. A
 * front-camera failure falls back to the back camera. Progress goes to an outside Handler as
 * messages 1, 2 and 8, and uiHandler carries internal messages back into handleMessage.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.CSConvEngine;
import com.cydalin.newpowerselfie.phototaker.camera.CameraException;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceStrategy;
import com.cydalin.newpowerselfie.phototaker.camera.ImageFormats;
import com.cydalin.newpowerselfie.phototaker.camera.OnErrorListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnPreviewFrameListener;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.newpowerselfie.phototaker.view.PreviewSurfaceView;
import com.cydalin.util.DeviceUtil;
import com.cydalin.util.LeakTracker;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPreviewManager implements Handler.Callback, OnErrorListener, OnPreviewFrameListener {

   /**
    * Tag built from the class name and identity hash, so each instance gets its own.
    */
   public final LeakTracker log;


   /**
    * 已接收的预览帧数
    */
   private long frameCount;

   /**
     * 停止预览时是否重置Renderer
     */
    private boolean rendererEnabled;

   /**
    * 是否通过handler通知开始预览，默认为true
    */
   private boolean openNotify;

   /**
    * 串行化预览的启动与释放
    */
   final Semaphore cameraLock;

   /**
    * 打开摄像头时标记
    */
   private final AtomicBoolean opening;

   /**
    * 与外界通知的Handler
    */
   Handler handler;


   /**
    * While set, startPreview refuses to open the camera and onPreviewFrame stops pushing frames to
    * the renderer.
    */
   final AtomicBoolean paused;

   /**
    * 是否使用前置摄像头
    */
   boolean frontCamera;

   /**
    * 当前选中的图片格式
    */
   private int imageFormat;

   /**
    * 当前设置的Preview尺寸
    */
   private Size previewSize;

    /**
     * 当前选取的转换类型
     */
   private int colorConvType;

   /**
    * Built with this instance, whose handleMessage serves messages 1 and 2 sent to it.
    */
   private final Handler uiHandler;

   /**
    * 预览回调使用的byte缓存，重复利用
    */
   private byte[] frameBuffer;

   /**
    * 打开摄像头的线程
    */
   Thread openThread;



   private CameraParameters cameraParams;

    /**
     * 当前打开的摄像头
     */
    private CameraHolder camera;

    /**
     * Whether preview is started
     */

    boolean previewing;

   private FrameBufferPool renderer;
    FocusHandler controller;

   private SurfaceView surfaceView;

    private PreviewSurfaceView previewView;

   /**
    * The camera side comes from the saved "CameraFront" preference (front when unset);
    * startPreview writes it back after each successful start.
    */
   public CameraPreviewManager() {
      this.log = new LeakTracker(this.getClass().getSimpleName() + "+" + this.hashCode());
      this.frameCount = 0L;
      this.rendererEnabled = true;
      this.openNotify = true;
      this.cameraLock = new Semaphore(1);
      this.opening = new AtomicBoolean(false);
      this.paused = new AtomicBoolean(false);
      this.uiHandler = new WeakHandler(this);
      this.frontCamera = SharedPrefsUtil.getBoolean("CameraFront", true);
   }

   public CameraPreviewManager(boolean frontCamera) {
      this.log = new LeakTracker(this.getClass().getSimpleName() + "+" + this.hashCode());
      this.frameCount = 0L;
      this.rendererEnabled = true;
      this.openNotify = true;
      this.cameraLock = new Semaphore(1);
      this.opening = new AtomicBoolean(false);
      this.paused = new AtomicBoolean(false);
      this.uiHandler = new WeakHandler(this);
      this.frontCamera = frontCamera;
   }

   public void setRendererEnabled(boolean enabled) {
      this.rendererEnabled = enabled;
   }

   public void setOpenNotify(boolean notify) {
      this.openNotify = notify;
   }

   /**
    * Both views must be set before startPreview: the surface view's holder becomes the preview
    * display, and the preview view is redrawn per frame.
    */
   public void setPreviewViews(SurfaceView surfaceView, PreviewSurfaceView previewView) {
      this.surfaceView = surfaceView;
      this.previewView = previewView;
   }

   public void setRenderer(FrameBufferPool renderer) {
      this.renderer = renderer;
   }

   /**
    * Dropping the buffer makes the next allocateFrameBuffer create a new one instead of reusing
    * it.
    */
   public void clearFrameBuffer() {
      this.frameBuffer = null;
   }

   public void setController(FocusHandler controller) {
      this.controller = controller;
   }

   public boolean isPreviewStable() {
      // 已经开始预览，且帧计数已经超过5
      return this.previewing && this.frameCount > 5L;
   }

   public boolean isPreviewing() {
      return this.previewing;
   }

   public void setHandler(Handler handler) {
      this.handler = handler;
   }

   /**
    * Only resets the flags and cancels focus; the camera keeps running and its callbacks stay
    * attached.
    */
   public void stopPreviewing() {
      this.previewing = false;
      this.frameCount = 0L;
      if(this.controller != null) {
         this.controller.cancelAutoFocus();
      }

   }

   /**
    * The controller and preview view are only stopped or resumed when both are set; the flag
    * itself changes in either case.
    */
   public void setPaused(boolean pausedValue) {
      this.paused.set(pausedValue);
      if(this.previewView != null && this.controller != null) {
         if(pausedValue) {
            this.controller.stop();
            this.previewView.onPause();
         } else {
            this.controller.start();
            this.previewView.onResume();
         }
      }

   }

   public boolean isPaused() {
      return this.paused.get();
   }

   /**
    * Frames are counted from 1, and the first one after a start sends message 2 to uiHandler.
    * Frames go to the renderer only when not paused, with the preview size and conversion type
    * chosen in setupCameraParams. The buffer is always handed back to the camera so the single
    * callback buffer can carry the next frame.
    */
   @Override
   public void onPreviewFrame(byte[] data, CameraHolder camera) {
      if(data != null && camera != null) {
         ++this.frameCount;
         if(this.frameCount == 1L && this.uiHandler != null) {
            this.uiHandler.sendEmptyMessage(2);
         }

         if(!this.paused.get() && this.renderer != null) {
            this.renderer.pushFrame(data, this.previewSize.width, this.previewSize.height, this.colorConvType);
            this.previewView.requestRender();
         }

         camera.addCallbackBuffer(data);
      }
   }

   /**
    * Error code 100 forces a restart of the camera; every other code is ignored.
    */
   @Override
   public void onError(int error, CameraHolder camera) {
      switch(error) {
         case 100:
            this.openCamera(true);
            break;
         default:
            break;
      }
   }

   /**
    * Message 1 comes from switchCamera and opens the camera without restarting a running preview.
    * Message 2 comes from the first preview frame: 200 ms later, if still previewing with a focus
    * controller, it replaces any queued message 2 on the outside handler with one due 2000 ms
    * later.
    */
   @Override
   public boolean handleMessage(Message msg) {
      switch(msg.what) {
         case 1:
            this.openCamera(false);
            break;
         case 2:
            this.uiHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  if(CameraPreviewManager.this.controller != null && CameraPreviewManager.this.previewing) {
                     if(CameraPreviewManager.this.handler != null) {
                        if(CameraPreviewManager.this.handler.hasMessages(2)) {
                           CameraPreviewManager.this.handler.removeMessages(2);
                        }

                        CameraPreviewManager.this.handler.sendEmptyMessageDelayed(2, 2000L);
                     }

                  }
               }
            }, 200L);
            break;
         default:
            break;
      }

      return true;
   }

    /**
     * Opening exceptions are swallowed, leaving camera null and the result false. frontCamera is
     * then reread from CameraHolder, so it reflects the side actually opened.
     */
    private synchronized boolean ensureCamera() {
        if (camera == null) {
            if(this.frontCamera) {
                try {
                    camera = CameraHolder.openFrontCamera();
                } catch (CameraException ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    camera = CameraHolder.openBackCamera();
                } catch (CameraException e) {
                    e.printStackTrace();
                }
            }
            this.frontCamera = CameraHolder.isFrontCamera();
            if (this.frontCamera) {
            }
            setupCameraParams();

        }
        return camera != null;
    }

    /**
     * Waits at most 2000 ms for the open thread, then forgets it even if it is still running.
     */
    public void joinOpenThread(){
       if(openThread != null) {
          try {
             openThread.join(2000);
          } catch (Exception e) {
             e.printStackTrace();
          }
          openThread = null;
       }
    }

   /**
    * Releases the camera before resetting its parameters and clears previewing, so a later
    * ensureCamera opens a fresh camera.
    */
   private synchronized void releaseCamera() {
      if (this.camera != null) {
         camera.release();
         this.camera = null;
      }

      if(this.cameraParams != null) {
         this.cameraParams.reset();
         this.cameraParams = null;
      }

      this.previewing = false;
   }

   /**
    * Acquiring cameraLock waits for any startPreview still inside its locked section. Continuous
    * focus is turned off before the callbacks are detached and the camera is released.
    */
   public synchronized void stopPreviewAndRelease() {
      try {
         this.cameraLock.acquire();
         long startTime = System.currentTimeMillis();
         if (this.controller != null) {
            this.controller.setContinuousEnabled(false);
            this.controller.cancelAutoFocus();
         }

         this.detachCallbacks();
         this.releaseCamera();
         this.cameraLock.release();
         Log.w("1111", "stopPreviewAndFreeCamera time"+ (System.currentTimeMillis()-startTime));
      } catch (InterruptedException e) {
         e.printStackTrace();
         this.cameraLock.release();
      }

   }

    /**
     * For YV12 the Y row is padded to a multiple of 16, and each chroma row to half that, rounded
     * up to 16. For 640×480: 640·480 + 320·480/2·2 = 460800 bytes. For 650 wide, the rows become
     * 656 and 336. Other formats use bits per pixel × width × height / 8, so 12 bits at 640×480
     * also gives 460800. The format variable is reused to hold that byte count. The buffer only
     * grows; a failed allocation leaves it, and the result, null.
     */
    private byte[] allocateFrameBuffer() {
        Size prevSize = this.cameraParams.getPreviewSize();
        int format = this.cameraParams.getPreviewFormat();
        int widthAlign;
        int heightAlign;
        if(format == ImageFormat.YV12) {
           // YV12：Y平面后跟V、U平面，行宽按16对齐
           widthAlign = (int) Math.ceil((double) prevSize.width / 16D) * 16;
           heightAlign = (int) Math.ceil((double) widthAlign / 2D / 16D) * 16;
           format = widthAlign * prevSize.height + heightAlign * prevSize.height / 2 * 2;
        } else {
           heightAlign = ImageFormats.getBitsPerPixel(format) * prevSize.width;
           format = heightAlign * prevSize.height / 8;
        }

        if(this.frameBuffer == null || this.frameBuffer.length < format) {
           try {
              this.frameBuffer = new byte[format];
           } catch (OutOfMemoryError e) {
              this.frameBuffer = null;
           }
        }

       return this.frameBuffer;
    }

   /**
    * Runs on the open thread. It returns true when preview was already running. It fails without
    * touching the camera while paused, and sends message 8 when no camera can be opened or the
    * back camera's preview fails to start (a front camera that fails falls back to the back one).
    */
   final synchronized boolean startPreview() {
      boolean ret = true;
      if (!this.previewing) {
          if (this.paused.get()) {
             ret = false;
          } else if (!this.ensureCamera()) {
              if (this.handler != null) {
                 this.handler.sendEmptyMessage(8);
              }
              ret = false;
          } else {

              // While opening is set, openCamera refuses to start another open thread.
              this.opening.set(true);

              try {
                 this.cameraLock.acquire();

                 try {
                    this.camera.setPreviewDisplay(this.surfaceView.getHolder());

                    this.camera.addCallbackBuffer(this.allocateFrameBuffer());
                    this.camera.setPreviewCallbackWithBuffer(this);
                    this.camera.setErrorCallback(this);

                    this.camera.startPreview();

                    // frameCount is reset here so isPreviewStable waits for more than five frames
                    // from this start.
                    this.previewing = true;
                    this.frameCount = 0L;
                    if (!this.paused.get()) {
                       SharedPrefsUtil.putBoolean("CameraFront", this.frontCamera);
                       if (this.handler != null && this.openNotify) {
                          this.handler.sendEmptyMessage(1);
                       }
                    }

                    this.cameraLock.release();
                 } catch (RuntimeException e) {
                    e.printStackTrace();
                    this.cameraLock.release();
                    // The permit is released before the call because stopPreviewAndRelease
                    // acquires it again.
                    this.stopPreviewAndRelease();
                    if (!this.frontCamera && !this.paused.get() && this.handler != null) {
                       this.handler.sendEmptyMessage(8);
                    }
                 } catch (Exception e) {
                    e.printStackTrace();
                    this.cameraLock.release();
                    this.stopPreviewAndRelease();
                    if (!this.frontCamera && !this.paused.get() && this.handler != null) {
                       this.handler.sendEmptyMessage(8);
                    }
                 }

              } catch (InterruptedException e) {
                 this.cameraLock.release();
                 this.stopPreviewAndRelease();
              }

              this.opening.set(false);
              // The result is whether this attempt left preview running.
              ret = this.previewing;
          }
      }
      return ret;

   }

   /**
    * Only acts while previewing. The renderer's parameters are reset and its pooled frames
    * recycled only when rendererEnabled is true.
    */
   private synchronized void detachCallbacks() {
      if (this.camera != null && this.previewing) {
         this.camera.setPreviewCallback((OnPreviewFrameListener)null);
         this.camera.setPreviewCallbackWithBuffer((OnPreviewFrameListener)null);
         this.camera.setErrorCallback((OnErrorListener)null);
         this.camera.stopPreview();

         if(this.rendererEnabled) {
            previewView.mRenderer.resetParams();

            if(this.renderer != null) {
               this.renderer.recycleAll();
            }
         }

         this.previewing = false;
      }

   }

    /**
     * Skipped while paused or while an open is in progress. A running preview is kept unless
     * restart is true, in which case it is released first. Only one open thread exists at a time,
     * and it clears its own reference when done.
     */
    public synchronized void openCamera(final boolean restart) {
        this.openNotify = true;
        if (!this.paused.get() && !this.opening.get()) {
            if (this.previewing) {
                if (restart) {
                    this.stopPreviewAndRelease();
                } else {
                    return;
                }
            }

            if(this.openThread == null) {
                this.openThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isOpen;
                        try {
                            if (false) {
                                throw (CameraException) null;
                            }
                            isOpen = CameraPreviewManager.this.startPreview();
                        } catch (CameraException e) {
                            e.printStackTrace();
                            if (!CameraPreviewManager.this.paused.get() && CameraPreviewManager.this.handler != null) {
                                CameraPreviewManager.this.handler.sendEmptyMessage(8);
                            }
                            isOpen = false;
                        }

                        // If the front camera fails to open while not paused, this falls back to
                        // the back camera and starts it synchronously on this same thread.
                        if (!isOpen && CameraPreviewManager.this.frontCamera
                                && !CameraPreviewManager.this.paused.get()) {
                            CameraPreviewManager.this.switchCamera(false, true);
                        }

                        CameraPreviewManager.this.openThread = null;
                    }
                });
                this.openThread.setName("openCamera");
                this.openThread.start();
            }
        }
    }

   /**
    * Does nothing on devices without a front camera. On a real switch, paused is held true during
    * the release so frames stop reaching the renderer, and then the earlier value is restored.
    * With sync the preview starts on the caller's thread; otherwise message 1 on uiHandler leads
    * to openCamera(false).
    */
   public synchronized void switchCamera(boolean toFront, boolean sync) {
      if(CameraHolder.hasFrontCamera()) {
         if(this.frontCamera != toFront) {
             boolean wasPaused = this.paused.getAndSet(true);
             this.stopPreviewAndRelease();
             this.paused.set(wasPaused);
             this.frontCamera = toFront;
         }

        if(sync) {
           try {
              if (false) {
                 throw (CameraException) null;
              }
              this.startPreview();
           } catch (CameraException e) {
              e.printStackTrace();
           }
        } else {
            this.uiHandler.sendEmptyMessage(1);
        }
      }

   }

    // 部分机型需要强制使用特定的预览格式
   private int mapImageFormat(int format) {
      switch(DeviceIdentifier.deviceId) {
      case 16777225:
         if(!DeviceUtil.isFormatSupported()) {
            format = 18;
         }
         break;
      case 184549377:
         format = 18;
         break;
      default:
         break;
      }

      return format;
   }

   /**
    * Maps 90 to 0, 180 to 3 and 270 to 2; any other value, including the preference default of -1,
    * gives 1.
    */
   private int rotationToOrientation(int rotation) {
      int orientation = 1;
      switch(rotation) {
      case 90:
         orientation = 0;
         break;
      case 180:
         orientation = 3;
         break;
      case 270:
         orientation = 2;
         break;
      default:
         break;
      }

      return orientation;
   }

    /**
     * NV21 is requested first; the format read back, after device overrides, picks the colour
     * conversion type used by pushFrame. The preview size comes from DeviceStrategy. The saved
     * rotation for the current side goes through rotationToOrientation into the renderer's
     * setHeight. Front cameras get horizontal mirror mode 1, except on one device id, which gets
     * 0.
     */
    private void setupCameraParams() {
        if (this.camera != null) {
            this.cameraParams = camera.getSettings();
            if (this.cameraParams != null) {

                cameraParams.setPreviewFormat(ImageFormat.NV21);

                this.imageFormat = this.mapImageFormat(cameraParams.getPreviewFormat());
                this.colorConvType = CSConvEngine.mapFormat(this.imageFormat);
                cameraParams.setFocusMode("auto");
                cameraParams.setFlashMode("off");
                cameraParams.setMeterMode("meter-average");
            }

            DeviceStrategy strategy = new DeviceStrategy(2);
            this.previewSize = strategy.choosePreviewSize(this.camera);
            strategy.choosePictureSize();

            if (this.previewView != null) {
                int previewRotation = this.frontCamera ? SharedPrefsUtil.getInt("front_preview_rotation",-1) : SharedPrefsUtil.getInt("back_preview_rotation",-1);

                this.previewView.mRenderer.setHeight(this.rotationToOrientation(previewRotation));

                int mirror;
                if(DeviceIdentifier.deviceId == 33591297 && this.frontCamera) {
                    // 该机型的前置摄像头不需要镜像
                    mirror = 0;
                    this.previewView.mRenderer.setMirrorMode(mirror);
                } else {
                    // 前置时做水平镜像
                    mirror = this.frontCamera ? 1 : 0;
                    this.previewView.mRenderer.setMirrorMode(mirror);
                }

            }
        }
    }

}
