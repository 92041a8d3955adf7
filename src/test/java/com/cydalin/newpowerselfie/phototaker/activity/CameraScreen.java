package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The camera screen on Robolectric's camera: a back camera (zooming up to 30) and a front one, a
 * storage card with room, a GLES 2 device, and preview frames the test makes.
 */
public final class CameraScreen {
    /** SharedPrefsUtil keeps its first instance for the whole run: each test starts and leaves these unset. */
    private static final String[] PREFS = {"CameraFront", "CameraFlash", "preview_aspect_ratio", "silent",
            "camera_level_touch", "capture_mode", "camera_time_length", "effect_type_id", "frame_type_id"};

    private CameraScreen() {}

    static void setUp() throws Exception {
        // Cleared first as well, in case an earlier test stopped before its tearDown.
        for (String key : PREFS) SharedPrefsUtil.remove(key);
        roomAndGles2();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 is the back camera (a new CameraInfo faces back); id 1 is the front one.
        useCameras(new Camera.CameraInfo(), front);
        Camera back = Camera.open(0);
        back.getParameters().set("zoom-supported", "true");
        back.getParameters().set("max-zoom", "30");
        // Released so the screen can open camera 0 itself.
        back.release();
    }

    /** A storage card with room (the shutter needs 5 MiB), a GLES 2 device (the pixel renderer). */
    public static void roomAndGles2() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // The major GLES version sits in the upper 16 bits: 0x20000 is 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
    }

    /** Leaves the camera closed, the prefs unset and one back camera, as the other capture tests expect. */
    static void tearDown() throws Exception {
        CameraHolder.releaseAll();
        for (String key : PREFS) SharedPrefsUtil.remove(key);
        useCameras(new Camera.CameraInfo());
    }

    /**
     * The device's cameras, ids in order. CameraHolder reads the camera list once per process and
     * Robolectric keeps its classes for the whole run, so the list is read again here.
     */
    public static void useCameras(Camera.CameraInfo... cameras) throws Exception {
        ShadowCamera.clearCameraInfo();
        // The camera ids are the array indices.
        for (int i = 0; i < cameras.length; i++) ShadowCamera.addCameraInfo(i, cameras[i]);
        Method load = CameraHolder.class.getDeclaredMethod("loadCameraInfos");
        load.setAccessible(true);
        Field list = CameraHolder.class.getDeclaredField("cameraInfos");
        list.setAccessible(true);
        // The field is static, so the instance argument is null; the freshly loaded list replaces
        // the one CameraHolder read earlier.
        list.set(null, load.invoke(null));
    }

    /**
     * Runs the main looper while worker threads go on, moving its clock on by clockMs each round
     * (0: only what is due now), until done holds; fails after 10 s. The tests' one wait.
     */
    public static void waitFor(long clockMs, BooleanSupplier done) {
        // 1000 rounds of 10 ms make the 10 s limit; the real sleep lets worker threads run while
        // the main looper stands still.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // With clockMs 0, idleFor runs only the work already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * A finger's tap on the grid's item at position: the grid's scroll view brought to the item,
     * then down and up at its middle, where the window shows it.
     */
    public static void tapItem(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // panels shown and laid out
        // The child index is relative to the first visible position; an item that is not laid out
        // gives null here.
        View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // Asks the enclosing scroll view to bring the whole item into view before its window
        // position is read.
        item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the root view so the event goes through the window's own hit test, as a finger's
        // would.
        grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, short enough to be a tap rather than a long press.
        grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the click follows the pressed look
    }

    /** Waits for worker threads (camera open, switch), then runs what they left on the main looper. */
    static void until(BooleanSupplier done) throws InterruptedException {
        waitFor(0, done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen as Android does and waits for its preview and the screen's word of it. */
    static PhotoTakerActivity open() throws InterruptedException {
        PhotoTakerActivity activity = Robolectric.buildActivity(PhotoTakerActivity.class).setup().get();
        until(() -> CameraHolder.getCamera() != null && shadowOf(CameraHolder.getCamera()).isPreviewing());
        // The open thread may still be running after the preview starts; joining it means
        // everything it posts is queued for the idle below.
        activity.captureController.captureSettings.joinOpenThread();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Feeds count preview frames through the camera's preview callback: 640x480 NV21, all red. */
    static void frames(int count) {
        // NV21 layout: a Y plane of 640*480 = 307200 bytes, then 153600 bytes of V/U pairs, one
        // pair per 2x2 block; 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, 0, 640 * 480, (byte) 81);
        // Steps two bytes at a time: each pair is one V value followed by one U value.
        for (int i = 640 * 480; i < nv21.length; i += 2) {
            nv21[i] = (byte) 240;
            nv21[i + 1] = (byte) 90;
        }
        for (int i = 0; i < count; i++) {
            shadowOf(CameraHolder.getCamera()).invokePreviewCallback(nv21);
        }
    }

    /** The picture the camera hands over, a JPEG of one colour. */
    static byte[] jpeg(int color) {
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
