/*
 * Runs multi-shot collage capture on top of CaptureFragment. The grid type stored in preferences
 * sets how many shots make one collage. Each shot's preview frame goes to a CollageCaptureHelper,
 * and an indicator image marks which cells are already filled. takePicture() registers this
 * fragment as an observer and then sleeps in a loop until onPictureTaken() has added the frame and
 * set photoTaken. When an interval is configured, the CircleProgress ring calls cartoomEnd() to
 * take the next shot. Finished work comes back as handler messages that either open
 * PhotoPreviewActivity or hand the result to a calling app through onResult(); with a one-cell
 * grid several calls fall through to the superclass.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.util.listener.CaptureCallback;
import com.cydalin.newpowerselfie.phototaker.activity.ActivityStack;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper.PictureItem;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageData;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageListener;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.phototaker.view.CircleProgress;
import com.cydalin.newpowerselfie.phototaker.view.CircleProgress.CartoomEndListener;
import com.cydalin.newpowerselfie.phototaker.view.PreviewSurfaceView;
import com.cydalin.newpowerselfie.wxapi.WXEntryActivity;
import com.cydalin.newpowerselfie.wxapi.WxShareManager;
import com.cydalin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Acts as the capture observer (onPictureTaken), as the collage helper's listener, and as the
 * progress ring's end listener, so one instance coordinates the shot, the data and the interval
 * timer.
 */
public class CollageCaptureFragment
  extends CaptureFragment
  implements CaptureCallback, CollageListener, CartoomEndListener
{
  /**
   * A fixed id makes each showNotification() call replace the earlier notification instead of
   * adding a new one.
   */
  private final int NOTIFICATION_ID = 1999;
  /**
   * Shown inside overlayPanel and holds the current collageHelper, which initCollage() and
   * initViews() both hand it; it is refreshed whenever the overlay opens or the ratio changes.
   */
  private FrameOptionsPanel optionsPanel;
  /**
   * Set from isCollageShareable() when the preview opens; while true, onActivityResult keeps the
   * helper's photos, and resetControls() or onSettingChanged() later clear them.
   */
  private boolean waitingForShare;
  /**
   * Number of cells, the grid width times height, for example 2 x 2 = 4; a value of 1 sends
   * shutter, capture and task building to the superclass.
   */
  private int photoCount;
  /**
   * Shape read from multi_grid_type: width greater than height draws a row, less draws a column,
   * and equal draws a square grid.
   */
  private Size gridSize;
  /**
   * Indicator image currently set on previewImage; applyCaptureMode() replaces it and recycles the
   * old one, and onDestroy() recycles the last one.
   */
  private Bitmap collageBitmap;
  private CollageData collageData;
  private CollageCaptureHelper collageHelper;
  private ImageView previewImage;
  /**
   * Ring animation that times the pause between shots in interval mode; its end calls
   * cartoomEnd().
   */
  private CircleProgress progress;

  private RelativeLayout bottomBar2;

  private RelativeLayout overlayPanel;

  /**
   * Set by onPictureTaken(); takePicture() waits for it.
   */
  private boolean photoTaken = false;

  /**
   * Set when the collage helper accepted the last photo.
   */
  private boolean collageReady = false;
  private Notification notification;
  private NotificationManager notificationManager;

  @Override
  public void onPictureTaken()
  {
    PhotoTakerActivity activity = (PhotoTakerActivity) getActivity();
    // The collage cell is filled from this activity-supplied frame bitmap, together with the
    // current preview size, camera facing, rotation and effect.
    Bitmap bitmap = activity.captureFrameBitmap(false);

    // The facing is passed as 1 for the front camera and 0 otherwise; collageReady records whether
    // the helper accepted the photo, and takePicture() redraws the indicator only in that case.
    if (collageHelper.addPhoto(getPreviewWidth(), getPreviewHeight(), CameraHolder.isFrontCamera() ? 1 : 0, this.photoRotation, this.effectController.effectTypeId, bitmap))
    {
      collageReady = true;
    }

    // The observer is removed after one frame, so each takePicture() call, which re-adds it,
    // yields exactly one photo.
    listener.removeObserver(this);

    // Message 6 has no case here, so the superclass handler processes it after 100 ms.
    handler.sendEmptyMessageDelayed(6, 100);
    // Set last, so the waiting loop in takePicture() resumes only after the photo is added and
    // collageReady holds its final value.
    photoTaken = true;
  }

  /**
   * @return an instance of the class
   */
  public static Fragment newInstance2(CaptureModule source)
  {
    CollageCaptureFragment fragment = new CollageCaptureFragment();
    // previewSource must be set before onCreateView(), which uses it to restore the preferred
    // camera.
    fragment.previewSource = source;
    return fragment;
  }

  /**
   * Draws the grid indicator bitmap.
   * 
   * @param gridSize
   *            Grid size info
   * @param mode
   *            Number of cells already taken
   * @return Indicator bitmap
   */
  private Bitmap createCollageBitmap(Size gridSize, int mode)
  {
    Bitmap active = null; // Cell not taken yet
    Bitmap inactive = null; // Cell already taken
    Bitmap preview = null; // Our output

    // Determine the 'active' and 'inactive' bitmaps

    String aspectRatio = SharedPrefsUtil.getString("preview_aspect_ratio", "1:1");
    // Any ratio other than "4:3", including the default "1:1", uses the square tile pair.
    if ("4:3".equals(aspectRatio))
    {
      active = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_multi11_4x3);
      inactive = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_multi11_null_4x3);
    }
    else
    // 1:1
    {
      active = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_multi11);
      inactive = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_multi11_null);
    }

    // Compose the full preview bitmap

    int padding = ScreenUtil.dp2px(2);

    // Every cell offset comes from the active tile's size, and the inactive tile is drawn at the
    // same offsets.
    int width = active.getWidth();
    int height = active.getHeight();

    if (gridSize.width > gridSize.height) // Horizontal
    {
      // Width is the tiles plus the gaps between them; with 40 px tiles, 4 px padding and 3 photos
      // it is 3*40 + 4*2 = 128, and cells start at 0, 44 and 88.
      preview = Bitmap.createBitmap(width * photoCount + padding * (photoCount - 1), height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(preview);

      for (int i = 0; i < photoCount; i++)
      {
        // mode is the count of cells taken, so indexes below it get the inactive tile; with mode 2
        // of 3, cells 0 and 1 are inactive and cell 2 is active.
        if (mode > i)
        {
          canvas.drawBitmap(inactive, i * (width + padding), 0, null);
        }
        else
        {
          canvas.drawBitmap(active, i * (width + padding), 0, null);
        }
      }

      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    }
    else if (gridSize.width < gridSize.height) // Vertical
    {
      // Height is photoCount*(height+padding) - padding, which equals the tiles plus one gap less
      // than the number of tiles, as in the horizontal case.
      preview = Bitmap.createBitmap(width, (photoCount * (height + padding)) - padding, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(preview);

      for (int i = 0; i < photoCount; i++)
      {
        if (mode > i)
        {
          canvas.drawBitmap(inactive, 0, i * (height + padding), null);
        }
        else
        {
          canvas.drawBitmap(active, 0, i * (height + padding), null);
        }
      }

      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    }
    else
    // Square
    {
      // photoCount is width*height with width equal to height here, so the integer square root
      // gives the side exactly; 3x3 gives 9 and a factor of 3.
      int gridFactor = (int) Math.sqrt((double) photoCount);

      preview = Bitmap.createBitmap(width * gridFactor + padding * (gridFactor - 1), height * gridFactor + padding * (gridFactor - 1), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(preview);

      int index = 0;
      // The outer loop steps downward and the inner loop steps across, so index fills left to
      // right, top to bottom; in a 2x2 grid with mode 3, only the bottom-right cell stays active.
      for (int column = 0; column < gridFactor; column++)
      {
        for (int row = 0; row < gridFactor; row++)
        {
          if (mode > index)
          {
            canvas.drawBitmap(inactive, row * (width + padding), column * (height + padding), null);
          }
          else
          {
            canvas.drawBitmap(active, row * (width + padding), column * (height + padding), null);
          }
          index++;
        }
      }

      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    }

    // Clean up

    active.recycle();
    // The tiles have been drawn into preview, so only preview remains, and the caller owns it.
    inactive.recycle();

    // Return the preview
    return preview;
  }

  @Override
  protected void initViews()
  {
    // The superclass sets up rootView and the shared controls first; the lookups below depend on
    // rootView.
    super.initViews();

    // Initialize other views
    previewImage = (ImageView) rootView.findViewById(R.id.collageView);
    previewImage.setOnClickListener(this);

    progress = (CircleProgress) rootView.findViewById(R.id.circleProgress);
    progress.setCartoomEndListener(this);

    // Needs previewImage already found, since it sets the indicator on it; it runs before
    // optionsPanel exists, so its own setHelper call is skipped and the one below supplies the
    // helper.
    initCollage();

    bottomBar2 = (RelativeLayout) rootView.findViewById(R.id.bottomBar2);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar2.getLayoutParams();
    // Places the second bottom bar 85 dp above the bottom, centred horizontally.
    params.bottomMargin = ScreenUtil.dp2px(80) + ScreenUtil.dp2px(5);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    bottomBar2.setLayoutParams(params);

    optionsPanel = new FrameOptionsPanel(this, rootView);
    optionsPanel.setHelper(collageHelper);
    overlayPanel = (RelativeLayout) rootView.findViewById(R.id.overlayPanel);
    // Stays hidden until the indicator is tapped, which opens it through showPanel().
    overlayPanel.setVisibility(View.GONE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The layout must be inflated before initViews(), which finds every view inside rootView.
    rootView = inflater.inflate(R.layout.capture_collage, container, false);

    initViews();

    if (previewSource != null && captureCallback != null)
    {
      // Switches only when more than one camera exists, the back camera is active and the current
      // camera differs from the preferred one; the preferred camera is then stored as current
      // either way.
      if (CameraHolder.getNumberOfCameras() > 1 && !CameraHolder.isFrontCamera() && previewSource.getCurrentCamera() != previewSource.getPreferredCamera())
      {
        captureCallback.switchCamera(true, false);
      }
      previewSource.setCurrentCamera(previewSource.getPreferredCamera());
    }

    // getCallingActivity() is non-null only when this activity was started for a result; the
    // helper is told so, and handleMessage() and onResult() then deliver to that caller.
    if (getActivity().getCallingActivity() != null) // Started from
                                    // other app
    {
      collageHelper.setCalledFromOtherApp(true);
    }
    else
    {
      collageHelper.setCalledFromOtherApp(false);
    }

    return rootView;
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Releases the last indicator image; earlier ones were recycled in applyCaptureMode().
    if (collageBitmap != null)
    {
      collageBitmap.recycle();
    }

    if(overlayPanel != null){
      overlayPanel.removeAllViews();
      overlayPanel = null;
    }
  }

  @Override
  public int getSceneMode()
  {
    return 9;
  }

  @Override
  public void setButtonDegrees(int degree, int uiRotation, int screenRotation)
  {
    super.setButtonDegrees(degree, uiRotation, screenRotation);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.filter:
      {
        // The filter, effect and frame buttons each toggle their panel: tapping while it is
        // visible closes it.
        if (filterContainer.getVisibility() == View.VISIBLE)
        {
          showPanel(null);
        }
        else
        {
          showPanel(filterContainer);
        }
        break;
      }

      case R.id.button_capture:
      {
        showPanel(null);
        onShutterClick();
        break;
      }

      case R.id.effect:
      {
        showFilterGuide();
        if (effectContainer.getVisibility() == View.VISIBLE)
        {
          showPanel(null);
        }
        else
        {
          // Before the effect panel opens, the selector is moved to the effect currently in use.
          int index1 = FilterManager.indexOfCurrentId(effectController.effectTypeId);
          filterSelector.setSelectedIndex(index1);
          showPanel(effectContainer);
        }
        break;
      }

      case R.id.frame:
      {
        showFrameGuide();
        if (frameContainer.getVisibility() == View.VISIBLE)
        {
          showPanel(null);
        }
        else
        {
          // The frame selector is synced with the stored frame id, default 1, before the panel
          // shows.
          frameType = SharedPrefsUtil.getInt("frame_type_id", 1);
          frameSelector.selectFrame(frameType);
          showPanel(frameContainer);
        }
        break;
      }

      case R.id.collageView:
      {
        // Tapping the grid indicator opens the overlay with the frame options.
        showPanel(overlayPanel);
        optionsPanel.refresh();
      }
        break;

      case R.id.ratio:
      {
        PhotoTakerActivity cap = (PhotoTakerActivity) getActivity();

        String aspectRatio = SharedPrefsUtil.getString("preview_aspect_ratio", "1:1");
        // Toggles between 1:1 and 4:3; any stored value other than "1:1" becomes "1:1".
        if ("1:1".equals(aspectRatio))
        {
          SharedPrefsUtil.putString("preview_aspect_ratio", "4:3");
          ratioButton.setImageResource(R.drawable.full_screen_01);
        }
        else
        // Assume 4:3
        {
          SharedPrefsUtil.putString("preview_aspect_ratio", "1:1");
          ratioButton.setImageResource(R.drawable.full_screen_00);
        }

        // Order matters: the listener learns of the new ratio, the activity lays out the preview
        // again, the options panel refreshes, the indicator is redrawn with the new tile set, and
        // finally the effect controller is given the aspect.
        listener.onParamsChanged();
        cap.layoutPreview();
        optionsPanel.refresh();

        // Update bitmap
        applyCaptureMode(0);

        effectController.dispatchAspect();
      }
        break;

      default:
        super.onClick(v);
        break;
    }
  }

  @Override
  public boolean requestCapture(boolean showGuide, String guideText)
  {
    Message msg = new Message();
    // The capture result is posted rather than handled here so updateFilterGuide() runs on the
    // handler; showGuide travels in arg1 and is returned unchanged.
    msg.what = 70179;
    msg.arg1 = showGuide ? 1 : 0;

    handler.sendMessage(msg);
    return showGuide;
  }

  @Override
  public void openGallery()
  {
    Message msg = new Message();
    // Posted as 70178, which reaches super.openGallery() through showNotificationHelper() on the
    // handler.
    msg.what = 70178;

    handler.sendMessage(msg);
  }

  /*
   * Redraws the grid indicator with the current photo count.
   */
  private void refreshPreview()
  {
    int current = collageHelper.getPhotoCount();
    // Caps the redraw so the indicator never shows more taken cells than the grid has.
    if (current <= photoCount)
    {
      applyCaptureMode(current);
    }
  }

  @Override
  protected void stopCountdown(boolean savePhotos)
  {
    // Controls are re-enabled first, and the countdown view is hidden only if a countdown is in
    // progress.
    setControlsEnabled(true, false);

    if (countdown != 0)
    {
      hideCountdown();
    }

    // Discard taken photo info.

    if (!savePhotos)
    {
      collageHelper.deleteCollage(); // Remove temp collage
      collageHelper.clearPhotos(); // Remove related photos
    }

    // The end listener is detached before stopping, so the ring can no longer call cartoomEnd()
    // and start another shot; takePicture() attaches it again.
    progress.setCartoomEndListener(null);
    progress.stopCartoom();
    progress.setVisibility(View.GONE);

    // The indicator goes back to all empty cells even when savePhotos keeps the photos.
    applyCaptureMode(0);

    // Clearing countdown and timerRunning is what onShutterClick() and stopTimerIfRunning() check
    // to decide whether a press stops a run.
    countdown = 0;
    timerRunning = false;

    updateFrameButton(false);
  }

  @Override
  protected void resetControls(boolean justMultiCamBad)
  {
    // Starting a new capture drops a collage still held for sharing: the pending task, the temp
    // collage and its photos.
    if (waitingForShare)
    {
      discardCollagePhotos();

      collageHelper.deleteCollage(); // Remove temp collage
      collageHelper.clearPhotos(); // Remove related photos

      waitingForShare = false;
    }

    if (justMultiCamBad == true)
    {
      updateFrameButton(true);
    }

    // Marks a capture sequence as running, so in interval mode a second shutter press stops it.
    setControlsEnabled(false, justMultiCamBad);
    timerRunning = true;
  }

  @Override
  protected void onShutterClick()
  {
    // A one-cell grid uses the superclass shutter; otherwise the collage path below runs.
    if (photoCount == 1)
    {
      super.onShutterClick();
    }
    else
    {
      // Start a new collage when the previous one is complete
      if (collageHelper.isComplete())
      {
        collageHelper.clearPhotos();
      }

      // The press is ignored when the collage is already full or the preview is not stable.
      if (collageHelper.getPhotoCount() < photoCount && captureCallback.isPreviewStable())
      {
        // In interval mode, a press while a run is active cancels it and discards its photos;
        // otherwise the frame button is updated and the controls are locked.
        if (SharedPrefsUtil.getInt("camera_time_interval_length", 0) != 0)
        { // Capture with delay
          if (timerRunning)
          {
            // User stops auto taking photo
            stopCountdown(false);
            return;
          }

          updateFrameButton(true);
          resetControls(false);
        }
        else
        { // Capture without delay between individual photos
          // Without an interval, a press during the countdown cancels it and discards the photos.
          if (countdown != 0)
          {
            stopCountdown(false);
            return;
          }
          resetControls(false);
        } // Capture without delay between individual photos

        if (!hasEnoughStorage())
        {
          return;
        }

        // A countdown length above 0 starts a countdown; otherwise the first shot is taken at
        // once.
        timerLength = SharedPrefsUtil.getInt("camera_time_length", 0);
        if (timerLength > 0)
        {
          startCountdown();
        }
        else
        {
          takePicture();
        }
      }
    }
  }

  @Override
  public void takePicture()
  {
    // The superclass path is used only for one cell with a non-collage effect; collage effects go
    // through the helper even with one cell.
    if (photoCount == 1 && !CollageCaptureHelper.isCollageEffect(effectController.effectTypeId))
    {
      super.takePicture();
    }
    else
    {
      // Both flags are reset before the observer is added, so the loop below waits for this shot's
      // onPictureTaken().
      photoTaken = false;
      collageReady = false;

      listener.addObserver(this);

      // Start a new collage when the previous one is complete
      if (collageHelper.isComplete())
      {
        collageHelper.clearPhotos();
      }

      // Returns without a shot when every cell already holds a photo.
      if (collageHelper.getPhotoCount() >= photoCount)
      {
        return;
      }

      // Message 5 has no case here, so the superclass handler processes it.
      handler.sendEmptyMessage(5);

      // Set rotation value calculated from orientation.

      if (CameraHolder.isFrontCamera())
      {
        // An unset key reads as -1, and -1 % 90 is -1 in Java, so the current orientation is used;
        // a stored 270 gives (270+90)%360 = 0, and orientation 0 gives 90.
        int rotation = SharedPrefsUtil.getInt("front_photo_rotation", 0xFFFFFFFF);
        if ((rotation % 90) == 0)
        {
          rotation += 90;
          photoRotation = rotation % 360;
        }
        else
        // Use the current orientation
        {
          photoRotation = (orientation + 90) % 360;
        }
      }
      else
      {
        // Same rule as the front camera, but with the back camera's key.
        int rotation = SharedPrefsUtil.getInt("back_photo_rotation", 0xFFFFFFFF);
        if ((rotation % 90) == 0)
        {
          rotation += 90;
          photoRotation = rotation % 360;
        }
        else
        // Use the current orientation
        {
          photoRotation = (orientation + 90) % 360;
        }
      }

      // The click sound plays only when silent mode is off and the system sound file exists.
      if (!SharedPrefsUtil.getBoolean("silent", false))
      {
        String snapshot = "/system/media/audio/ui/camera_click.ogg";
        File soundFile = new File(snapshot);
        if (soundFile.exists())
        {
          ScreenUtil.playSound(snapshot);
        }
      }

      // The preview surface is switched to render mode 1 for the wait and set back to 0 once the
      // shot is handled.
      if (previewSurface instanceof PreviewSurfaceView)
      {
        ((PreviewSurfaceView) previewSurface).setRenderMode(1);
      }

      // Block until onPictureTaken() has handled the shot
      try
      {
        // Polls every 50 ms until onPictureTaken() sets photoTaken; an interrupt is only logged,
        // and execution continues.
        while (photoTaken == false)
        {
          Thread.sleep(50);
        }
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }

      if (previewSurface instanceof PreviewSurfaceView)
      {
        ((PreviewSurfaceView) previewSurface).setRenderMode(0);
      }

      if (collageReady)
      {
        refreshPreview();
      }

      int timeInterval = SharedPrefsUtil.getInt("camera_time_interval_length", 0);
      // Schedules the next shot while cells remain: the ring runs for 200 + interval*20, for
      // example 400 for an interval of 10, and its end calls takePicture() again, chaining until
      // the grid is full.
      if (timeInterval != 0 && collageHelper.getPhotoCount() < photoCount)
      {
        progress.setVisibility(View.VISIBLE);
        progress.setCartoomEndListener(this);

        progress.startCartoom(200 + timeInterval * 20);
      }

      // Without an interval, the frame button is updated after each single shot.
      if (timeInterval == 0)
      {
        updateFrameButton(false);
      }

      logCaptureSettings();
    }
  }

  @Override
  protected ImageItem buildPhotoTask()
  {
    if (photoCount == 1)
    {
      return super.buildPhotoTask();
    }
    else
    {
      // This local is the "preview" preference, not the previewImage field; it becomes
      // skipEffects.
      boolean previewImage = SharedPrefsUtil.getBoolean("preview", false);
      boolean saveOriginalImage = SharedPrefsUtil.getBoolean("save_original_photo", false);
      boolean showTimeStamp = SharedPrefsUtil.getBoolean("time_stamp", false);

      ImageItem task = ImageItem.create();

      task.effectType = effectController.effectTypeId;
      task.filterId = 0;
      // Collage tasks use fixed rotation 90 and filter 0 and enable cropping, and cropEnabled
      // later selects the collage branches in handleMessage() and onResult().
      task.rotation = 90;
      task.orientation = orientation;
      task.skipEffects = previewImage;
      task.timeStamp = showTimeStamp;
      task.setCropEnabled(true);

      return task;
    }
  }

  /*
   * Builds the collage task when a picture is available, then ends the capture.
   */
  private void updateFilterGuide(int hasPicture)
  {
    // arg1 1 imports the helper's collage into a new task aimed at collageData.outputPath and
    // keeps the photos; any other value discards them.
    if (hasPicture == 1)
    {
      ImageItem photoTask = buildPhotoTask();
      photoTask.setCallback(this);
      photoTask.importFile(collageData.outputPath, collageHelper.getCollage());
      stopCountdown(true);
    }
    else
    {
      stopCountdown(false);
    }

    hideCaptureProgress();
  }

  private void showNotificationHelper()
  {
    super.openGallery();
  }

  private void clearPhotoInfo()
  {
    collageHelper.getPictureItems();
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
      case 3:
      {
        int showGuide = msg.arg1;
        ImageItem photoTask = (ImageItem) msg.obj;
        // Message 3 carries the task in obj and the guide flag in arg1; for a calling app, pending
        // message 1 is dropped and the task is queued with this fragment as listener, so
        // onResult() delivers it.
        if (getActivity().getCallingActivity() != null)
        {
          handler.removeMessages(1);

          collageHelper.setCalledFromOtherApp(true);

          // Attach delivery callback
          ImageManager.getInstance().setListener(this);

          // Process new photo
          ImageManager.getInstance().enqueue(photoTask);
        }
        else
        {
          if (showGuide == 1)
          {
            // Preview path: the capture is finished, the task is kept for later cleanup, and the
            // share lock is computed and passed as imageLock.
            finishCapture(true, true);

            photoTaskHolder = photoTask;
            waitingForShare = isCollageShareable();

            // Open preview

            Intent picturePreviewIntent = new Intent(context, PhotoPreviewActivity.class);

            ArrayList<PictureItem> selectionArrayList;

            // Cropped or collage-effect tasks send every helper picture; otherwise a single item
            // is built from the stored effect (default 153), the stored frame (default 1) and the
            // task's path.
            if (photoTaskHolder.cropEnabled == true || CollageCaptureHelper.isCollageEffect(effectController.effectTypeId))
            {
              selectionArrayList = collageHelper.getPictureItems();
            }
            else
            {
              // Single photo mode
              PictureItem arrLink = collageHelper.getPictureItem();
              arrLink.effectId = SharedPrefsUtil.getInt("effect_type_id", 153);
              arrLink.frameId = SharedPrefsUtil.getInt("frame_type_id", 1);
              arrLink.path = photoTask.getPath();

              selectionArrayList = new ArrayList<PictureItem>();
              selectionArrayList.add(arrLink);
            }

            picturePreviewIntent.putParcelableArrayListExtra("imagePaths", selectionArrayList);
            picturePreviewIntent.putExtra("effectid", photoTask.effectType);
            picturePreviewIntent.putExtra("flip", photoTask.filterId);
            picturePreviewIntent.putExtra("rotate", photoTask.rotation);
            picturePreviewIntent.putExtra("imageLock", waitingForShare);
            // The task reaches the preview activity through this static field, and request code 1
            // is matched in onActivityResult().
            PhotoPreviewActivity.captureSession = photoTask;
            startActivityForResult(picturePreviewIntent, 1);

            AnalyticsTracker.logEventWithKeyValue("Capture", "Capture", "preview");
          }
          else
          {
            finishCapture(true, false);
          }
        }
      }
        break;

      case 12001:
      {
        // Message 12001 carries a map with imagePath, longitude and latitude; both coordinates
        // must be present, since unboxing a null Double throws.
        Map<String, Object> imageInfo = (Map<String, Object>) msg.obj;

        String imagePath = (String) imageInfo.get("imagePath");
        Double longitude = (Double) imageInfo.get("longitude");
        Double latitude = (Double) imageInfo.get("latitude");

        ImageManager.writeLocation(imagePath, 0, longitude.doubleValue(), latitude.doubleValue());
      }
        break;

      case 70177:
      {
        clearPhotoInfo();
      }
        break;

      case 70178:
      {
        showNotificationHelper();
      }
        break;

      case 70179:
      {
        updateFilterGuide(msg.arg1);
      }
        break;

      default:
        super.handleMessage(msg);
        break;
    }
    // Reports every message as handled, including those passed to the superclass.
    return true;
  }

  @Override
  public boolean onProcessed(ImageItem photoTask, boolean saveOnTimeout)
  {
    return super.onProcessed(photoTask, saveOnTimeout);
  }

  @Override
  public boolean onResult(ImageItem photoTask, int resultCode) {
    // Only a calling app takes this branch; an ordinary launch defers to the superclass result.
    ComponentName n = getActivity().getCallingActivity();
    boolean enable = false;
    if (n != null) {
      finishCapture(false, true);

      // A WXEntryActivity caller gets the output path shared with the original intent's extras,
      // and the activity then finishes.
      if (n.getClassName().equals(
          WXEntryActivity.class.getName())) {
        Intent intent = getActivity().getIntent();
        WxShareManager.getInstance(getActivity()).shareImageWithBundle(
            photoTask.getOutputPath(),
            intent.getExtras());
        getActivity().finish();
      } else {
        Intent intent = getActivity().getIntent();
        // Other callers that gave EXTRA_OUTPUT get the image copied there, and the temp files are
        // deleted whether or not the copy ran; RESULT_OK returns the caller's own intent.
        Uri output = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            String path = ActivityStack.getFilePathFromUri(getActivity(), output);
            // Copies to the caller's target unless it resolves into this app's own data directory.
            // The path is already decoded, so it goes to the copy that takes files as they are.
            if (!isInsideAppDataDir(path)) {
              FileUtils.copyFile(new File(photoTask.getOutputPath()), new File(path));
            }
            photoTask.deleteTempFiles();
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    
      // Collage tasks clear the helper's collage and photos; single tasks only release their
      // bitmap.
      if (photoTask.cropEnabled) {
        collageHelper.deleteCollage();
        collageHelper.clearPhotos();
      }
      else {
        BitmapUtils.recycleBitmap(photoTask.bitmap);
      }
      enable = true;
    }
    else {
      enable = super.onResult(photoTask, resultCode);
    }
    return enable;
  }

  /*
   * True when the path resolves into this app's private data directory.
   */
  private boolean isInsideAppDataDir(String path) {
    if (path == null) {
      return false;
    }
    try {
      // Canonical paths resolve ".." and symbolic links before comparing; the separator suffix
      // stops /data/data/app from matching /data/data/appx/file.
      String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    } catch (IOException e) {
      // A path that cannot be resolved counts as inside, so no copy is made.
      return true;
    }
  }

  /*
   * Releases the pending photo task.
   */
  private void discardCollagePhotos()
  {
    // Recycles the held task's bitmap, deletes its temp files and clears the holder; with no held
    // task it does nothing.
    if (photoTaskHolder != null)
    {
      BitmapUtils.recycleBitmap(photoTaskHolder.bitmap);
      photoTaskHolder.deleteTempFiles();
      photoTaskHolder = null;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData)
  {
    switch (requestCode)
    {
      case 1:
        // Returning from the preview always drops the task and the temp collage; the photos stay
        // while waitingForShare, so discardCollagePhotosAll() can still read their effect and
        // frame ids.
        discardCollagePhotos(); // No further need for the collage
        collageHelper.deleteCollage(); // Remove temp collage
        if (!waitingForShare)
        {
          collageHelper.clearPhotos(); // Remove related photos
        }
        break;

      default:
        break;
    }

    super.onActivityResult(requestCode, resultCode, resultData);
  }

  /**
   * Update the grid indicator bitmap.
   * 
   * @param mode
   *            current photo count
   */
  public void applyCaptureMode(int mode)
  {
    // Update the 3x3, 2x2 etc background bitmap
    Bitmap collageTmpBitmap = collageBitmap;
    // The new image is built and shown before the old one is recycled, so the view never holds a
    // recycled bitmap.
    collageBitmap = createCollageBitmap(gridSize, mode);
    if (collageBitmap != null && !collageBitmap.isRecycled())
    {
      previewImage.setImageBitmap(collageBitmap);
    }
    else
    {
      new Throwable(updateFlashIcon());
    }
    collageTmpBitmap.recycle();
  }

  /**
   * Formats the file name and line of this method's own stack frame.
   * 
   * @return "file: Line n"
   */
  public static String updateFlashIcon()
  {
    StackTraceElement[] stackTrace = new Throwable().getStackTrace();
    StackTraceElement currentFrame = stackTrace[0];
    return currentFrame.getFileName() + ": Line " + currentFrame.getLineNumber();
  }

  /**
   * Reads the grid type, draws the indicator and creates the collage helper.
   */
  public void initCollage()
  {
    // Create layout size
    String gridTag = SharedPrefsUtil.getString("multi_grid_type", "2x2");
    // photoCount is the product of the width and height parsed from the tag, which defaults to
    // "2x2".
    gridSize = new Size(gridTag);
    photoCount = gridSize.width * gridSize.height;

    // Create photo selection bitmap
    collageBitmap = createCollageBitmap(gridSize, 0);
    if (collageBitmap != null && !collageBitmap.isRecycled())
    {
      previewImage.setImageBitmap(collageBitmap);
    }
    else
    {
      new Throwable(updateFlashIcon());
    }

    // Create data object

    collageData = new CollageData();
    collageData.columns = gridSize.width;
    collageData.rows = gridSize.height;
    collageData.outputPath = Environment.getExternalStorageDirectory() + "/collage.jpg";
    // One entry per cell, each set to 1.
    collageData.cells = new byte[photoCount];
    for (int i = 0; i < photoCount; i++)
    {
      collageData.cells[i] = 1;
    }

    // Create data layer

    collageHelper = new CollageCaptureHelper(collageData);
    collageHelper.setListener(this);
    // On the first call from initViews() the panel does not exist yet; later calls give it the new
    // helper.
    if (optionsPanel != null)
    {
      optionsPanel.setHelper(collageHelper);
    }

    ((PhotoTakerActivity) getActivity()).updateCameraLevel();
  }

  @Override
  public void showPanel(ViewGroup panel)
  {
    // Opening the overlay hides the zoom bar and bottom bar and locks camera switch, flash and
    // ratio.
    if (panel == overlayPanel)
    {
      hideZoomBar();
      bottomBar.setVisibility(View.GONE);

      cameraSwitchButton.setEnabled(false);
      flashButton.setEnabled(false);
      ratioButton.setEnabled(false);
    }
    else if (panel == null && currentPanel == overlayPanel)
    {
      bottomBar.setVisibility(View.VISIBLE);
      // Closing the overlay unlocks those buttons only when no photo has been taken, so the camera
      // and ratio cannot change during a collage.
      if (collageHelper.getPhotoCount() == 0)
      {
        cameraSwitchButton.setEnabled(true);
        flashButton.setEnabled(true);
        ratioButton.setEnabled(true);
      }
      else
      {
        cameraSwitchButton.setEnabled(false);
        flashButton.setEnabled(false);
        ratioButton.setEnabled(false);
      }
    }

    if (panel == null && currentPanel == filterContainer)
    {
      updateSoundAndLevelButtons();
    }

    // While any panel is open, the indicator is disabled and fully transparent and the control bar
    // is hidden.
    if (panel == null)
    {
      bottomBar2.setEnabled(true);
      bottomBar2.setBackgroundResource(R.drawable.btn_bottom_corner);
      previewImage.setEnabled(true);
      previewImage.setAlpha(0xFF);

      controlBar.setVisibility(View.VISIBLE);
    }
    else
    {
      bottomBar2.setEnabled(false);
      bottomBar2.setBackgroundResource(R.drawable.btn_bottom_corner_hide);
      previewImage.setEnabled(false);
      previewImage.setAlpha(0x00);
      
      controlBar.setVisibility(View.GONE);
    }

    // Called last, so the checks above still see the panel that was open before.
    super.showPanel(panel);
  }

  @Override
  public boolean onSingleTap(MotionEvent e, View view)
  {
    boolean result = false;
    float x = e.getX();
    float y = e.getY();

    // A tap inside the preview closes an open panel rather than being forwarded; taps on other
    // views or outside the preview return false.
    if ((currentPanel != null) && (view == previewSurface) && isInsidePreview(x, y))
    {
      showPanel(null);
    }
    else if (view == previewSurface && isInsidePreview(x, y))
    {
      result = super.onSingleTap(e, view);
    }

    return result;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, View view)
  {
    boolean result = false;

    // Flings reach the superclass only with no panel or the effect or frame panel open; any other
    // panel is closed instead.
    if (currentPanel == null || currentPanel == effectContainer || currentPanel == frameContainer)
    {
      result = super.onFling(e1, e2, velocityX, velocityY, view);
    }
    else
    {
      showPanel(null);
    }

    return result;
  }

  @Override
  public void cartoomEnd()
  {
    progress.setVisibility(View.GONE);

    // The ring ending triggers the next shot until every cell is filled.
    if (collageHelper.getPhotoCount() < photoCount)
    {
      takePicture();
    }
  }

  @Override
  protected void setControlsEnabled(boolean enabled, boolean timerFlag)
  {
    super.setControlsEnabled(enabled, timerFlag);

    // Deal with special controls
    previewImage.setEnabled(enabled);

    // When a non-timer capture disables the controls without an interval set, the indicator stays
    // tappable.
    if (!enabled && !timerFlag)
    {
      if (SharedPrefsUtil.getInt("camera_time_interval_length", 0) == 0)
      {
        previewImage.setEnabled(true);
      }
    }
  }

  @Override
  protected void setAllControlsEnabled(boolean enabled)
  {
    super.setAllControlsEnabled(enabled);

    // Deal with special controls
    previewImage.setEnabled(enabled);
  }

  @Override
  protected void onCountdownEnd()
  {
    if (SharedPrefsUtil.getInt("camera_time_interval_length", 0) == 0)
    {
      if (photoCount > 1)
      {
        previewImage.setEnabled(true);
      }
    }
  }

  public void checkAutoStop()
  {
    // Without an interval, a partly filled collage is stopped and its photos discarded; an empty
    // or full one is left alone.
    if (SharedPrefsUtil.getInt("camera_time_interval_length", 0) == 0)
    {
      if (photoCount > 1 && collageHelper.getPhotoCount() > 0
        && collageHelper.getPhotoCount() < photoCount)
      {
        stopCountdown(false);
      }
    }
  }

  @Override
  public void stopTimerIfRunning()
  {
    // A running countdown is always stopped; otherwise only an active interval run is stopped.
    if (countdown != 0)
    {
      stopCountdown(false);
    }
    else
      // Auto mode with an interval between photos
      if (SharedPrefsUtil.getInt("camera_time_interval_length", 0) != 0)
      {
        if (timerRunning)
        {
          stopCountdown(false);
        }
      }
  }

  /*
   * Clears the 'new' flags of the used effects and frames, removes the photos
   * and shows the notification.
   */
  private void discardCollagePhotosAll()
  {
    // Single mode reads the stored effect and frame; collage mode walks every picture, clearing
    // each effect's new flag and applying each frame.
    if (photoCount == 1)
    {
      int effectId = SharedPrefsUtil.getInt("effect_type_id", 153);
      int frameId = SharedPrefsUtil.getInt("frame_type_id", 1);

      FilterManager.clearItemNewFlag(effectId);
      frameSelector.applyFrame(frameId);
    }
    else
    {
      ArrayList<PictureItem> sharePictureList = collageHelper.getPictureItems();
      for (PictureItem pictureInfo : sharePictureList)
      {
        FilterManager.clearItemNewFlag(pictureInfo.effectId);
        frameSelector.applyFrame(pictureInfo.frameId);
      }
    }

    // Remove temp photos

    collageHelper.clearPhotos();

    // The photos are cleared first, then the notification is shown and the frame button reset.
    showNotification();

    updateFrameButton(false);
  }

  @Override
  public void onSettingChanged(String property, boolean value)
  {
    // For "wxshare", the share lock is always cleared but the photos are discarded only when value
    // is true; any other property acts only when a share is pending and value is true.
    if (property != null && property.compareTo("wxshare") == 0)
    {
      if (waitingForShare)
      {
        waitingForShare = false;

        if (value)
        {
          discardCollagePhotosAll();
        }
      }
    }
    else if (waitingForShare && value)
    {
      waitingForShare = false;
      if (waitingForShare == false)
      {
        discardCollagePhotosAll();
      }
    }
  }

  /*
   * Current time formatted by the system 12/24 hour setting.
   */
  public String getTimeText(Context context)
  {
    ContentResolver cv = context.getContentResolver();

    String strTimeFormat = android.provider.Settings.System.getString(cv, android.provider.Settings.System.TIME_12_24);
    SimpleDateFormat sdf = null;
    // "24" selects 24-hour time; any other value, including unset, gives a 12-hour form such as
    // "PM 03:07".
    if ("24".equals(strTimeFormat))
    {
      sdf = new SimpleDateFormat("HH:mm");
    }
    else
    {
      sdf = new SimpleDateFormat("a hh:mm");
    }
    Date date = new Date();
    return sdf.format(date);
  }

  public void showNotification()
  {
    // The manager and notification are built once and reused, so the time text comes from the
    // first call.
    if (notificationManager == null)
    {
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    if (notification == null)
    {
      notification = new Notification();
      notification.icon = R.drawable.notice_small_icon;
      notification.flags |= 16;
      Intent intent = new Intent(context, PhotoTakerActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Tapping the notification reopens PhotoTakerActivity with CLEAR_TOP, replacing any earlier
      // pending intent.
      notification.contentIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      RemoteViews view = new RemoteViews(getActivity().getPackageName(), R.layout.notification_item);
      notification.contentView = view;

      new StringBuffer();
      view.setTextViewText(R.id.notification_item_left,
        getActivity().getResources().getString(R.string.close_wechat));
      view.setTextViewText(R.id.notification_item_right,
        getActivity().getResources().getString(R.string.powercam_tips));
      view.setTextViewText(R.id.notification_item_time, getTimeText(getActivity()));
    }
    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  /*
   * True when any used effect or frame is locked.
   */
  public boolean isCollageShareable()
  {
    boolean shareable = false;
    // For a collage, the loop stops at the first picture whose effect is new or whose frame is
    // available; a single photo checks the stored effect first, then the stored frame.
    boolean group = (photoCount != 1);

    if (group)
    {
      ArrayList<PictureItem> shareList = collageHelper.getPictureItems();
      for (PictureItem pictureInfo : shareList)
      {
        int pos = FilterManager.indexOfCurrentId(pictureInfo.effectId);
        if (FilterManager.getCurrentItem(pos).isNew)
        {
          shareable = true;
          break;
        }
        if (frameSelector.isFrameAvailable(pictureInfo.frameId))
        {
          shareable = true;
          break;
        }
      }
    }
    else
    {
      int effectId = SharedPrefsUtil.getInt("effect_type_id", 153);
      int pos = FilterManager.indexOfCurrentId(effectId);

      if (FilterManager.getCurrentItem(pos).isNew)
      {
        shareable = true;
      }
      else
      {
        int frameId = SharedPrefsUtil.getInt("frame_type_id", 1);
        shareable = frameSelector.isFrameAvailable(frameId);
      }
    }

    return shareable;
  }

  @Override
  public void refreshLayout()
  {
    // Message 9 has no case here, so the superclass handler processes it after 100 ms.
    handler.sendEmptyMessageDelayed(9, 100);

    ((PhotoTakerActivity) getActivity()).updateCameraLevel();
  }

}
