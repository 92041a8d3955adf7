package com.cydalin.newpowerselfie.phototaker.capturemodule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** The camera screen in one of its modes, with the camera's frames and the GL frames a test drives. */
final class ModeScreens {
    private ModeScreens() {}

    /**
     * These keys are cleared before each start, so one test's choices don't carry into the next.
     */
    static final String[] PREFS = {"capture_mode", "multi_grid_type", "frame_type_id", "frame_size", "frame_alpha",
            "frame_rgb", "frame_space", "frame_color", "effect_type_id", "camera_time_length",
            "camera_time_interval_length", "preview_aspect_ratio", "silent", "camera_level_touch"};

    /**
     * Starts the camera screen as on a fresh install (photo mode), no effect, no frame, and presses
     * modeButton (R.id.mode_*, 0 for none); a caller makes it started for a result.
     */
    static ActivityController<PhotoTakerActivity> start(int modeButton, String grid, Intent intent, ComponentName caller) {
        for (String key : PREFS) {
            SharedPrefsUtil.remove(key);
        }
        if (grid != null) {
            SharedPrefsUtil.putString("multi_grid_type", grid);
        }
        // Set to 0 right after clearing, so the screen opens with no effect and no frame rather
        // than with the unset default.
        SharedPrefsUtil.putInt("effect_type_id", 0);
        SharedPrefsUtil.putInt("frame_type_id", 0);
        CameraScreen.roomAndGles2();
        // Robolectric offers no camera until one is registered. Id 0 is the back camera the screen
        // opens.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<PhotoTakerActivity> c = intent == null
                ? Robolectric.buildActivity(PhotoTakerActivity.class)
                : Robolectric.buildActivity(PhotoTakerActivity.class, intent);
        // Set before setup, so the activity already has its caller when it is created.
        if (caller != null) {
            shadowOf(c.get()).setCallingActivity(caller);
        }
        c.setup();
        idle();
        // The camera need not be open when setup returns. The mode buttons are pressed only once
        // CameraHolder has it.
        waitFor(() -> CameraHolder.getInstance() != null);
        if (modeButton != 0) {
            SharedPrefsUtil.putInt("effect_type_id", 0);       // the photo mode saved its own
            c.get().findViewById(modeButton).performClick();
            idle();
        }
        return c;
    }

    static CaptureFragment fragment(PhotoTakerActivity activity) {
        return (CaptureFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_cover);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and the clock) until done holds, for up to 5 s. */
    static void waitFor(BooleanSupplier done) {
        // The limit is wall-clock time. Each round moves the looper's clock 50 ms and sleeps 10 ms
        // so worker threads can post their results.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A camera frame (NV21) of the preview size, left half one colour and right half another. */
    static byte[] nv21(int w, int h, int left, int right) {
        return nv21(w, h, (x, y) -> x < w / 2 ? left : right);
    }

    /** A camera frame (NV21) w x h, each pixel colour.applyAsInt(x, y). */
    static byte[] nv21(int w, int h, IntBinaryOperator colour) {
        // NV21 holds a full-size Y plane, then one interleaved V,U pair per 2x2 block, so w*h*3/2
        // bytes. 8x6 gives 48 + 24 = 72. w and h must be even.
        byte[] f = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = colour.applyAsInt(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // This is BT.601 limited-range luma: pure red gives 16 + 66*255/256 = 16 + 65 =
                // 81.
                f[y * w + x] = (byte) (16 + (66 * r + 129 * g + 25 * b) / 256);
                // Chroma is taken from the top-left pixel of each 2x2 block. Each chroma row holds
                // w bytes and x is even, so i is that block's pair. NV21 puts V before U.
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = w * h + (y / 2) * w + x;
                    f[i] = (byte) (128 + (112 * r - 94 * g - 18 * b) / 256);
                    f[i + 1] = (byte) (128 + (-38 * r - 74 * g + 112 * b) / 256);
                }
            }
        }
        return f;
    }

    /**
     * Stands in for the camera and the GL thread: hands frame[0] to the preview manager as the
     * camera's callback would, and draws it with the screen's renderer, until stopped. The
     * renderer first learns the preview's size, as from its surface.
     */
    static Thread drawLoop(CaptureFragment f, byte[][] frame, boolean[] running) {
        f.listener.onSurfaceChanged(null, f.previewSurface.getWidth(), f.previewSurface.getHeight());
        Thread t = new Thread(() -> {
            // running[0] is the stop switch the caller clears. It is checked once per frame.
            while (running[0]) {
                // The same slot is read every round, so a test changes the picture by replacing
                // frame[0].
                f.captureCallback.onPreviewFrame(frame[0], CameraHolder.getInstance());
                f.listener.onDrawFrame(null);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "gl");
        t.start();
        return t;
    }

    static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * This allows up to 39 per channel, since JPEG and YUV conversion both shift colours.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }
}
